package com.zenmedor.yaodazi;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowChoreographer;

import android.os.Looper;

import server.YaodaziServer;

import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;

/**
 * Shared by the tests: one server stand-in for the whole test run (the app is pointed at it
 * through the yaodazi.server setting before UrlConnect is loaded), and the resets of the app's
 * static state that Robolectric keeps from one test to the next.
 */
public class TestSupport {

	private static YaodaziServer server;

	public static synchronized YaodaziServer server() {
		if (server == null) {
			Properties props = new Properties();
			props.setProperty("port", "0");
			server = YaodaziServer.start(props);
			System.setProperty("yaodazi.server", server.getBaseUrl());
			System.setProperty("yaodazi.mapimage", server.getBaseUrl());
			// URL.getContent() gives the stream as on Android (the JVM would give images as AWT sources)
			try {
				URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
					public ContentHandler createContentHandler(String mimetype) {
						return new ContentHandler() {
							public Object getContent(URLConnection connection) throws IOException {
								return connection.getInputStream();
							}
						};
					}
				});
			} catch (Error alreadySet) {
				// one factory per JVM, set from another Robolectric sandbox
			}
		}
		return server;
	}

	/** Starts the server if needed and clears what a previous test left in the app's statics. */
	public static void reset() {
		server().setSetting("version", "1.0");
		server().setSetting("mustUpdate", "0");
		// the swinging logo of the loading dialog animates forever: its frames wait for the clock
		ShadowChoreographer.setPaused(true);
		UrlConnect.member = null;
		YaoDaziApplication.msgNum = 0;
		YaoDaziApplication.activeAddressList = null;
		YaoDaziApplication.resumeActivity = null;
		YaoDaziApplication.mainActivityRunning = false;
	}

	/** Lets the app's worker threads answer, running what they post to the main looper. */
	public static void settle() {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
