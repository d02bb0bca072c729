/*
 * Tests RemoteClient and RemoteOAuthClient against a JDK HttpServer on a loopback port whose
 * single handler answers with whatever status and body the path names. Each call goes through
 * call, which waits for the Result callback and asserts it fired once. The tests cover how answers
 * of each JSON kind are wrapped, server and network failures, request encoding for POST and GET,
 * binary answers, ResponseHooks, and the OAuth header, MAC and nonce. ResponseHooks is reset
 * before each test so a hook registered in one does not run in another.
 */
package ata.core.clients;

import static ata.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Base64;

import ata.TestSupport.Result;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientTest {

	/**
	 * Named bodies; a body segment not named here is sent as it stands, so 200/true answers the
	 * literal true.
	 */
	private static final Map<String, String> BODIES = Map.of(
			"object", "{\"a\":1}", "string", "\"hi\"", "list", "[1,2]", "refusal", "{\"exception\":\"No chips\"}",
			"bonus", "{\"bonus\":{\"chips\":5}}", "bonus-list", "{\"bonus\":[1]}", "other", "{\"other\":1}",
			"broken", "{\"broken\":{}}", "empty", "");

	private HttpServer server;
	private RemoteClient client;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes a free port, read back below when the clients are built.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The path names the status and the body: /200/true answers 200 with the body true.
		server.createContext("/", exchange -> {
			// Splitting /404/object with a limit of 3 gives an empty first part, then 404 and
			// object; the limit keeps any further slashes inside the body part.
			String[] parts = exchange.getRequestURI().getPath().split("/", 3);
			byte[] body = BODIES.getOrDefault(parts[2], parts[2]).getBytes(StandardCharsets.UTF_8);
			// echo answers with what the request carried: its method, its query (the string null
			// when absent), its form body and its SquidAuthToken header.
			if (parts[2].equals("echo")) {
				body = new JSONObject(Map.of("method", exchange.getRequestMethod(),
						"query", String.valueOf(exchange.getRequestURI().getQuery()),
						"form", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
						"auth", String.valueOf(exchange.getRequestHeaders().getFirst("SquidAuthToken"))))
						.toString().getBytes(StandardCharsets.UTF_8);
			}
			// A length of -1 tells HttpServer that no body follows, which the empty answer needs.
			exchange.sendResponseHeaders(Integer.parseInt(parts[1]), body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		client = new RemoteClient("localhost", server.getAddress().getPort());
		ResponseHooks.reset();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Result<JSONObject> call(Client client, String path, Bundle params) {
		Result<JSONObject> result = new Result<JSONObject>();
		client.performRemoteCall(path, params, result);
		waitFor(result::done);
		assertEquals(1, result.calls);
		return result;
	}

	private JSONObject answer(String path) {
		return call(client, path, null).value;
	}

	@Test
	public void answersOfEveryKindReachTheCallbackAsObjects() throws JSONException {
		assertEquals(1, answer("200/object").getInt("a"));
		// Answers that are not objects come wrapped: a string under "string" with its quotes kept,
		// an array under "array", a boolean under "boolean", null as an empty object and 0x1F as
		// 31 under "int".
		assertEquals("\"hi\"", answer("200/string").getString("string"));
		assertEquals(2, answer("200/list").getJSONArray("array").length());
		assertTrue(answer("200/true").getBoolean("boolean"));
		assertEquals(false, answer("200/false").getBoolean("boolean"));
		assertEquals(0, answer("200/null").length());
		assertEquals(31, answer("200/0x1F").getLong("int"));

		String invalid = "The server sent an answer that could not be read. Please try again.";
		// Both 1.5 and an empty body fail with the unreadable-answer message.
		assertEquals(invalid, call(client, "200/1.5", null).failure.friendlyMessage);
		assertEquals(invalid, call(client, "200/empty", null).failure.friendlyMessage);

		// A server "exception" fails even with 200; any other status fails with the answer kept.
		RemoteClient.ServerFailure refused = (RemoteClient.ServerFailure) call(client, "200/refusal", null).failure;
		assertEquals("No chips", refused.friendlyMessage);
		assertEquals(200, refused.statusCode);
		RemoteClient.ServerFailure missing = (RemoteClient.ServerFailure) call(client, "404/object", null).failure;
		assertEquals(404, missing.statusCode);
		assertEquals(1, missing.response.getInt("a"));

		Result<JSONObject> down = new Result<JSONObject>();
		// With the server stopped the connection fails, and that reaches the callback as a failure
		// with the unreachable message.
		server.stop(0);
		client.performRemoteCall("200/true", down);
		waitFor(down::done);
		assertTrue(down.failure.friendlyMessage.startsWith("Unable to reach the server."));
	}

	@Test
	public void requestsCarryTheirParametersAndBinaryAnswersArrive() throws Exception {
		Bundle params = new Bundle();
		params.putString("name", "a b");
		params.putInt("count", 3);
		JSONObject posted = call(client, "200/echo", params).value;
		assertEquals("POST", posted.getString("method"));
		// Form values are URL-encoded, so the space in a b arrives as +.
		assertTrue(posted.getString("form").contains("name=a+b"));
		assertTrue(posted.getString("form").contains("count=3"));

		// A GET client sends the same parameters in the query string instead of the body.
		RemoteClient media = new RemoteClient("http", "localhost", server.getAddress().getPort(), RemoteClient.Method.GET);
		JSONObject fetched = call(media, "200/echo", params).value;
		assertEquals("GET", fetched.getString("method"));
		assertTrue(fetched.getString("query").contains("count=3"));

		Result<InputStream> binary = new Result<InputStream>();
		media.performBinaryRemoteCall("200/PNGDATA", binary);
		waitFor(binary::done);
		// Binary calls hand back the raw body, so the bytes of PNGDATA arrive unchanged.
		assertArrayEquals("PNGDATA".getBytes(StandardCharsets.UTF_8), binary.value.readAllBytes());
	}

	@Test
	public void hooksRunOnEveryJsonSuccessBeforeTheCallback() throws JSONException {
		final List<String> seen = new ArrayList<String>();
		ResponseHooks.register("bonus", new ResponseHooks.Hook() {
			public void responseHookTriggered(JSONObject section) throws JSONException {
				seen.add(section.has("bonus") ? "root" : "section " + section.getInt("chips"));
			}

			public String friendlyName() {
				return "bonus";
			}
		});
		// The hook gets the value under its key when that is an object (chips 5), the whole answer
		// when it is not (the list), and is not called when the key is absent.
		answer("200/bonus");
		answer("200/bonus-list");
		answer("200/other");
		assertEquals(List.of("section 5", "root"), seen);

		ResponseHooks.register("broken", new ResponseHooks.Hook() {
			public void responseHookTriggered(JSONObject section) throws JSONException {
				section.getString("missing");
			}

			public String friendlyName() {
				return "gift";
			}
		});
		// A hook that fails makes the answer a failure only.
		Result<JSONObject> result = call(client, "200/broken", null);
		// The failure message names the hook by its friendlyName, not by its key.
		assertEquals("The server sent gift data that could not be read. Please try again.", result.failure.friendlyMessage);
	}

	@Test
	public void oauthClientSendsItsTokenAndSignsRequests() throws Exception {
		RemoteOAuthClient oauth = new RemoteOAuthClient("localhost", server.getAddress().getPort(), "tok", "secret");
		assertEquals("Bearer id=tok", call(oauth, "200/echo", null).value.getString("auth"));

		// The expected MAC is HMAC-SHA256 keyed with the secret over method, timestamp, path with
		// a leading slash, host, nonce and body, each ending in a newline, plus one more empty
		// line, encoded as Base64 without line breaks; a path given without its slash signs the
		// same.
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String expected = Base64.encodeToString(
				mac.doFinal("POST\n1700000000\n/game/login\nlocalhost\nn1\na=1\n\n".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		assertEquals(expected, oauth.computeRequestMac("n1", "1700000000", "game/login", "POST", "a=1"));
		assertEquals(expected, oauth.computeRequestMac("n1", "1700000000", "/game/login", "POST", "a=1"));

		String nonce = oauth.generateNonce();
		// A nonce is digits, a colon and 1 to 26 characters from 0-9 and a-v, and two calls give
		// different nonces.
		assertTrue(nonce, nonce.matches("\\d+:[0-9a-v]{1,26}"));
		assertNotEquals(nonce, oauth.generateNonce());
	}
}
