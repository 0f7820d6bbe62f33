/*
 * Sends requests through UE3JavaHttp.ProcessRequest and checks the
 * NativeCallback_FHttpResponseInit the engine gets: request id, error flag, status code and body.
 * A local HttpServer echoes the method, the X-Player and Content-Type headers and the body, so the
 * response shows what was sent. Headers are passed as one string of name=value pairs split by
 * semicolons.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaHttpTest
{
	@Before
	public void launch()
	{
		Engine.clear();
		Robolectric.buildActivity(UE3JavaApp.class).setup();
	}

	@Test
	public void requestEndsInTheEngineWithCodeAndBody() throws Exception
	{
		// Port 0 lets the system pick a free port, read back later through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/score", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Player") + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body).getBytes(StandardCharsets.UTF_8);
			// The exact length is declared because the whole answer is written in one call.
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		try {
			new UE3JavaHttp().ProcessRequest(42, "{\"score\":7}", "POST",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/score", "X-Player=batman;Content-Type=application/json");
			Engine.Call call = Until.engineGets("NativeCallback_FHttpResponseInit");
			assertEquals("NativeCallback_FHttpResponseInit(42, false, 200, POST batman application/json {\"score\":7})", call.toString());

			// a GET sends no body, and an empty header string sets no header
			Engine.clear();
			new UE3JavaHttp().ProcessRequest(43, "", "GET", "http://127.0.0.1:" + server.getAddress().getPort() + "/score", "");
			// Headers that weren't sent read back as null, and the empty body leaves a trailing
			// space.
			assertEquals("NativeCallback_FHttpResponseInit(43, false, 200, GET null null )",
					Until.engineGets("NativeCallback_FHttpResponseInit").toString());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void unreachableServerEndsInErrorAfterTheRetries() throws Exception
	{
		// Nothing listens on port 1 of localhost, so every attempt fails.
		new UE3JavaHttp().ProcessRequest(7, "x", "POST", "http://127.0.0.1:1/none", "Accept=text/plain");
		Engine.Call call = Until.engineGets("NativeCallback_FHttpResponseInit");
		// Once the retries fail, the callback reports error true, status 400 and an empty body.
		assertEquals("NativeCallback_FHttpResponseInit(7, true, 400, )", call.toString());
	}
}
