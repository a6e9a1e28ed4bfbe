/*
 * Sends the app's HTTP requests through HttpURLConnection. write2Reply, getActivityMsg and
 * uploadFile all go through post, which writes the body, reads the whole reply as UTF-8 text and
 * turns any failure into one MobileError. getAddressImg returns raw bytes, or null.
 */
package com.zenmedor.yaodazi.base.httpConnect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import com.zenmedor.yaodazi.base.MobileError;

/**
 * 向服务器发送请求（POST 请求字符串、上传图片、获取地图图片）
 */
public class UrlWriter {

	/**
	 * 方法功能说明：  向服务地址发送请求字符串，返回响应字符串
	 */
	public static String write2Reply(String rqt, boolean b) throws MobileError {
		// The request text is encoded as UTF-8, matching the charset declared in the header.
		return post(UrlConnect.serverAddress, rqt.getBytes(Charset.forName("UTF-8")), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/**
	 * 方法功能说明：  获取活动聊天的新消息
	 */
	public static String getActivityMsg(String rqt) throws MobileError {
		return post(UrlConnect.getnewMsgUrl, rqt.getBytes(Charset.forName("UTF-8")), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/**
	 * 方法功能说明：  上传图片，返回服务器保存的图片名称
	 */
	public static String uploadFile(byte[] data) throws MobileError {
		return post(UrlConnect.saveImageAddress, data, "image/jpeg");
	}

	/**
	 * 方法功能说明：  获取地图图片，失败时返回null
	 */
	public static byte[] getAddressImg(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			return read(conn.getInputStream());
		} catch (Exception e) {
			return null;
		}
	}

	private static String post(String url, byte[] body, String contentType) throws MobileError {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// The connect timeout is 10 s and the read timeout 20 s.
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			// Connection errors, timeouts and error statuses (getInputStream throws on those) all
			// end up as this same message.
			throw new MobileError("网络异常!");
		}
	}

	/**
	 * Drains the stream until -1 and closes it, so the caller gets the whole body in memory.
	 */
	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		return bos.toByteArray();
	}
}
