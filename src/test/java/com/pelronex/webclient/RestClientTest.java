/*
 * Robolectric tests of RestClient's static calls against a local HttpServer that answers with the
 * request's method, URI and body. The response RestClient stores in its static feed field
 * therefore shows exactly what was sent. Because feed is static and shared, each assertion reads
 * it right after the call that set it.
 */
package com.pelronex.webclient;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestClientTest {

	@Test
	public void postsArgumentsUnderTheirNamesAndKeepsTheBody() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body)
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			RestClient.connect_invite_account(base + "invite_account", "13800000001", "p w", "7",
					new ArrayList<String>(Arrays.asList("13800000002", "13800000003")));
			// Form encoding turns the space of "p w" into +, and each phone of the list is sent as
			// its own receiver_account.
			assertEquals("POST /invite_account username=13800000001&password=p+w&seed_id=7"
					+ "&receiver_account=13800000002&receiver_account=13800000003", RestClient.feed);

			RestClient.connect_pelronex_pay_v2(base + "pelronex_pay_v2", "13800000001", "pw", "12", "123456");
			assertEquals("POST /pelronex_pay_v2 username=13800000001&password=pw&order_id=12&passcode=123456",
					RestClient.feed);

			RestClient.connect_get_profile_img(base + "user_profile?user_id=5");
			// A GET has no body, so the echo ends with the space.
			assertEquals("GET /user_profile?user_id=5 ", RestClient.feed);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void feedIsNullWhenNothingListens() throws Exception {
		int port;
		// Opening and then closing a ServerSocket on port 0 gives a port that nothing listens on
		// afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// feed is set beforehand, so the assert shows that the failed call cleared it to null.
		RestClient.feed = "old";
		try {
			RestClient.connect_sync_user("http://127.0.0.1:" + port + "/sync_user", "13800000001", "pw");
		} catch (Exception expected) {
			// the tasks catch it and read feed
		}
		assertNull(RestClient.feed);
	}
}
