/*
 * Tests HttpUtil's GET and POST paths. The first test points it at the server from
 * Screen.startServer and at a bundled asset. The second test starts a JDK HttpServer that replies
 * with the method, Content-Type and body it received, so the whole request can be checked as one
 * string.
 */
package com.peldedex.android.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldedex.android.video.Screen;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Test
	public void getsAUrlOrABundledAsset() throws Exception {
		Screen.startServer();
		HttpUtil http = new HttpUtil(RuntimeEnvironment.getApplication());
		String feed = http.doGet("http://gdata.youtube.com/feeds/api/standardfeeds/most_recent_Sports?v=2", null);
		assertTrue(feed, feed.startsWith("<?xml") && feed.contains("<yt:videoid>"));
		// An unknown feed gives an empty string, not an exception.
		assertEquals("", http.doGet("http://gdata.youtube.com/feeds/api/no_such_feed", null));

		InputStream font = RuntimeEnvironment.getApplication().getAssets().open("res/fonts/Sansation/Sansation_Regular.ttf");
		// A path that starts with a slash is read from the app's assets, and its length is
		// compared with the asset stream's available count.
		assertEquals(font.available(), http.doGet("/res/fonts/Sansation/Sansation_Regular.ttf", null).length());
	}

	@Test
	public void postsABodyAndReturnsTheReply() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress below.
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/echo", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String reply = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ " " + new String(body, "UTF-8");
			exchange.sendResponseHeaders(200, reply.length());
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply.getBytes("UTF-8"));
			}
		});
		echo.start();
		try {
			String url = "http://localhost:" + echo.getAddress().getPort() + "/echo";
			String reply = new HttpUtil(RuntimeEnvironment.getApplication()).doRequest(url, null, "POST",
					"q=video&page=2".getBytes("UTF-8"));
			assertEquals("POST application/x-www-form-urlencoded q=video&page=2", reply);
			// Text after the pipe is sent as the form body, with the space encoded as +.
			reply = new HttpUtil(RuntimeEnvironment.getApplication()).doRequest(url + "|q=hot dog&page=2", null, "POST");
			assertEquals("POST application/x-www-form-urlencoded q=hot+dog&page=2", reply);
		} finally {
			// stop(0) shuts the server down without waiting, and it runs even when an assertion
			// fails.
			echo.stop(0);
		}
	}
}
