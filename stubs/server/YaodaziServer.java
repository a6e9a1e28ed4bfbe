// Stands in for the app's backend: the HTTP side of the stand-in server (settings, the
// action_name/header/param/data transport, image upload and download, the APK download, main).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YaodaziServer {

	static final String GROUP_SEPARATOR = "#*@^";

	private final Properties settings = new Properties();
	private final Store store = new Store();
	private final Actions actions;
	private final Gson gson = new Gson();
	private HttpServer http;
	private ExecutorService executor;
	private String baseUrl;

	private YaodaziServer(Properties p) {
		settings.putAll(p);
		actions = new Actions(store, this);
	}

	/** Starts with the defaults, server.properties (if found) and then the overrides; port 0 = a free port. */
	public static YaodaziServer start(Properties overrides) {
		Properties p = loadSettings();
		if (overrides != null) {
			p.putAll(overrides);
		}
		YaodaziServer server = new YaodaziServer(p);
		try {
			server.open();
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stand-in server: " + e.getMessage(), e);
		}
		return server;
	}

	public static void main(String[] args) {
		Properties overrides = new Properties();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0) {
				overrides.setProperty(arg.substring(0, eq).trim(), arg.substring(eq + 1).trim());
			}
		}
		YaodaziServer server = start(overrides);
		System.out.println(server.getBaseUrl());
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public void setSetting(String key, String value) {
		settings.setProperty(key, value);
	}

	String setting(String key) {
		return settings.getProperty(key, "").trim();
	}

	private static Properties loadSettings() {
		Properties p = new Properties();
		p.setProperty("port", "8090");
		p.setProperty("host", "127.0.0.1");
		p.setProperty("version", "1.0");
		p.setProperty("mustUpdate", "0");
		p.setProperty("apk", "");
		try {
			InputStream in = YaodaziServer.class.getResourceAsStream("server.properties");
			File file = new File("stubs/server/server.properties");
			if (in == null && file.isFile()) {
				in = new FileInputStream(file);
			}
			if (in != null) {
				try {
					p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			System.err.println("server.properties not read: " + e.getMessage());
		}
		return p;
	}

	private void open() throws IOException {
		String host = setting("host");
		if (host.length() == 0) {
			host = "127.0.0.1";
		}
		int port = Integer.parseInt(setting("port").length() == 0 ? "0" : setting("port"));
		http = HttpServer.create(new InetSocketAddress(host, port), 50);
		executor = Executors.newFixedThreadPool(4);
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain; charset=UTF-8", bytes("server error"));
				} finally {
					ex.close();
				}
			}
		});
		http.start();
		baseUrl = "http://" + host + ":" + http.getAddress().getPort();
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String r = queryValue(ex.getRequestURI().getRawQuery(), "r");
		if (path.endsWith("/index.php") && "site/saveimage".equals(r)) {
			byte[] data = readAll(ex.getRequestBody());
			if (data.length == 0) {
				send(ex, 400, "text/plain; charset=UTF-8", bytes("empty upload"));
				return;
			}
			String name;
			synchronized (store) {
				name = store.addImage(data);
			}
			send(ex, 200, "text/plain; charset=UTF-8", bytes(name));
		} else if (path.endsWith("/index.php")
				&& ("mobile/mobileservice".equals(r) || "mobile/getnewmessage".equals(r))) {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			send(ex, 200, "application/json; charset=UTF-8", bytes(service(body)));
		} else if (path.startsWith("/upload/")) {
			byte[] data;
			synchronized (store) {
				data = store.images.get(path.substring("/upload/".length()));
			}
			if (data == null) {
				send(ex, 404, "text/plain; charset=UTF-8", bytes("not found"));
			} else {
				boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
				send(ex, 200, png ? "image/png" : "image/jpeg", data);
			}
		} else if (path.equals("/staticimage")) {
			// stands in for the map image service too: a plain placeholder picture
			send(ex, 200, "image/png", mapImage());
		} else if (path.equals("/download/yaodazi.apk")) {
			send(ex, 200, "application/vnd.android.package-archive", apkBytes());
		} else {
			send(ex, 404, "text/plain; charset=UTF-8", bytes("not found"));
		}
	}

	private static byte[] mapImage() throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, 0xB5D99C);
			}
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** One request body to its reply: a result object (single) or an array of them (group). */
	String service(String body) {
		String action = formValue(body, "action_name");
		String param = formValue(body, "param");
		String data = formValue(body, "data");
		if (action == null || param == null || data == null) {
			return gson.toJson(failure("E09", "请求格式错误"));
		}
		action = action.trim();
		param = param.trim();
		if ("group".equals(param)) {
			String[] names = action.split(",");
			String[] parts = new String[names.length];
			int from = 0;
			for (int i = 0; i < names.length; i++) {
				int end = i == names.length - 1 ? -1 : data.indexOf(GROUP_SEPARATOR, from);
				if (end < 0) {
					parts[i] = from <= data.length() ? data.substring(from) : "";
					from = data.length() + 1;
				} else {
					parts[i] = data.substring(from, end);
					from = end + GROUP_SEPARATOR.length();
				}
			}
			JsonArray results = new JsonArray();
			for (int i = 0; i < names.length; i++) {
				results.add(call(names[i].trim(), parts[i]));
			}
			return gson.toJson(results);
		}
		return gson.toJson(call(action, data));
	}

	private JsonObject call(String action, String data) {
		if ("true".equals(setting("log"))) {
			System.out.println("action " + action + " " + data);
		}
		try {
			JsonElement content;
			synchronized (store) {
				content = actions.run(action, data);
			}
			JsonObject result = new JsonObject();
			result.addProperty("result_type", 1);
			result.add("content", content);
			return result;
		} catch (Actions.Fail f) {
			return failure(f.code, f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return failure("E09", "数据格式错误");
		}
	}

	private static JsonObject failure(String code, String msg) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("msg", msg);
		JsonObject result = new JsonObject();
		result.addProperty("result_type", 0);
		result.add("error", error);
		return result;
	}

	private byte[] apkBytes() throws IOException {
		String apk = setting("apk");
		if (apk.length() > 0 && new File(apk).isFile()) {
			InputStream in = new FileInputStream(apk);
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		}
		// an empty zip archive: the end-of-central-directory record alone
		byte[] zip = new byte[22];
		zip[0] = 'P';
		zip[1] = 'K';
		zip[2] = 5;
		zip[3] = 6;
		return zip;
	}

	private static String queryValue(String query, String key) {
		if (query == null) {
			return null;
		}
		String[] pairs = query.split("&");
		for (String pair : pairs) {
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1);
			}
		}
		return null;
	}

	/** A field of an application/x-www-form-urlencoded body, decoded; null when missing or malformed. */
	private static String formValue(String body, String key) {
		String raw = queryValue(body, key);
		try {
			return raw == null ? null : URLDecoder.decode(raw, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
