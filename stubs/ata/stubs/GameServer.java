/*
 * Each path is registered through route(). For paths that need a session, its handler looks up the
 * account from the SquidAuthToken header after removing "Bearer id=". It then runs the route's
 * answer while holding the server's lock, so the account, session and room maps are only touched
 * under that lock. An answer goes out as JSON with status 200; a Refused becomes its own status
 * and any other exception 500, both as an object with a single "exception" field. start() makes
 * the server once and returns that same one on later calls, whatever port they name.
 */
package ata.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server: a small HTTP server on this machine's loopback address that
 * answers the paths the app calls, from the data files in stubs/data, the app's bundled tech tree
 * and what each request carries. Accounts and sessions live in memory. The app's start and the
 * tests start it with start(port), on the port that the manifest's ata.core.server_port names. It
 * also stands in for the media server, serving the files in stubs/data/media.
 */
public class GameServer {

	private static GameServer running;

	private final HttpServer server;
	/** Accounts by refresh token, sessions' accounts by access token. */
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private int lastUserId;
	/** Slot machine rooms by id; players holds the ids of the users who joined. */
	private final Map<Integer, JSONObject> rooms = new HashMap<Integer, JSONObject>();
	private int lastRoomId;
	private static final int ROOM_SEATS = 5;

	/** An answer that is not 200, with the message the app shows. */
	private static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private interface Route {
		Object answer(Map<String, String> params, JSONObject user) throws Exception;
	}

	public static synchronized GameServer start(int port) throws IOException {
		if (running == null) {
			running = new GameServer(port);
		}
		return running;
	}

	private GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		route("/game/login/", false, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) throws Exception {
				return login(params.get("refresh_token"));
			}
		});
		route("/game/logout/", true, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) {
				sessions.values().remove(user);
				return true;
			}
		});
		route("/game/push/register_device/", true, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) throws JSONException {
				user.put("push_token", params.get("token"));
				return true;
			}
		});
		route("/game/push/acknowledge/", true, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) throws JSONException {
				user.accumulate("acknowledged_batches", Integer.valueOf(params.get("batch_id")));
				return true;
			}
		});
		// Not the app's: hands a message to the push service for the user's registered device
		// (user_id; the other parameters are the message), as the game's back office would.
		route("/game/push/send/", false, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) throws Exception {
				String userId = params.remove("user_id");
				for (JSONObject account : accounts.values()) {
					if (String.valueOf(account.get("id")).equals(userId) && account.has("push_token")
							&& PushService.push(account.getString("push_token"), params)) {
						return true;
					}
				}
				throw new Refused(404, "No device registered for user " + userId);
			}
		});
		route("/game/android_store/get_products/", true, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) throws Exception {
				JSONArray products = new JSONArray();
				for (JSONObject product : products()) {
					if (!params.containsKey("product_type")
							|| params.get("product_type").equals(product.optString("product_type"))) {
						products.put(product);
					}
				}
				return products;
			}
		});
		route("/game/android_store/purchase_product/", true, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) throws Exception {
				String productId = new JSONObject(params.get("signed_data")).getString("productId");
				for (JSONObject product : products()) {
					if (product.getString("product_id").equals(productId)) {
						JSONObject bank = user.getJSONObject("bank_account");
						bank.put("points", bank.getLong("points") + product.getLong("points"));
						return new JSONObject().put("product_id", productId).put("points", bank.getLong("points"));
					}
				}
				throw new Refused(400, "Unknown product " + productId);
			}
		});
		route("/game/android_store/verify_app/", true, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) {
				// The licence server's half of the check: it refuses whatever it is sent.
				return false;
			}
		});
		route("/game/slots/purchase_machine/", true, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) throws Exception {
				JSONObject machine = techTreeEntry("slot_rule_sets", Integer.parseInt(params.get("rule_set_id")));
				int level = machine.getInt("unlock_achievement_level");
				JSONObject achievement = achievement(user, machine.getInt("unlock_achievement_id"));
				long price = techTreeEntry("achievement_sets", achievement.getInt("id"))
						.getJSONArray("levels").getJSONObject(level - 1).getLong("purchase_price");
				JSONObject bank = user.getJSONObject("bank_account");
				if (bank.getLong("points") < price) {
					throw new Refused(400, "You need more chips to buy " + machine.getString("name") + ".");
				}
				bank.put("points", bank.getLong("points") - price);
				achievement.put("level", Math.max(level, achievement.optInt("level")));
				return new JSONObject().put("user_achievements", new JSONArray().put(achievement));
			}
		});
		route("/game/slots/join_room/", true, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) throws Exception {
				int ruleSetId = Integer.parseInt(params.get("rule_set_id"));
				JSONObject machine = techTreeEntry("slot_rule_sets", ruleSetId);
				if (achievement(user, machine.getInt("unlock_achievement_id")).optInt("level")
						< machine.getInt("unlock_achievement_level")) {
					throw new Refused(403, machine.getString("name") + " is locked.");
				}
				JSONObject room = params.containsKey("room_id") ? rooms.get(Integer.valueOf(params.get("room_id")))
						: openRoom(ruleSetId);
				if (room == null) {
					throw new Refused(404, "This room has closed.");
				}
				JSONArray players = room.getJSONArray("players");
				boolean seated = false;
				for (int i = 0; i < players.length(); i++) {
					seated |= players.getInt(i) == user.getInt("id");
				}
				if (!seated) {
					players.put(user.getInt("id"));
				}
				return room;
			}
		});
		route("/game/cross_promo/get_cross_promos", false, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) throws Exception {
				JSONArray promos = new JSONArray();
				for (JSONObject promo : crossPromos()) {
					JSONArray channels = promo.getJSONArray("channel_ids");
					for (int i = 0; i < channels.length(); i++) {
						if (String.valueOf(channels.getInt(i)).equals(params.get("channel_id"))) {
							promos.put(promo);
						}
					}
				}
				return promos;
			}
		});
		route("/game/cross_promo/on_click", true, new Route() {
			public Object answer(Map<String, String> params, JSONObject user) throws Exception {
				for (JSONObject promo : crossPromos()) {
					if (String.valueOf(promo.getInt("id")).equals(params.get("cross_promo_id"))) {
						// The store passes the referrer on to the promoted game.
						String referrer = "channel_id=" + params.get("channel_id") + "&clicked_view=" + params.get("clicked_view");
						return new JSONObject().put("url", promo.getString("link") + "&referrer=" + URLEncoder.encode(referrer, "UTF-8"));
					}
				}
				throw new Refused(404, "Unknown promo " + params.get("cross_promo_id"));
			}
		});
		media(server);
		server.start();
		// The app's media client calls port 80 of the manifest's ata.core.media_url: the files are
		// served there too when this process may bind it (as root) and no other process holds it.
		try {
			HttpServer media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			media(media);
			media.start();
		} catch (IOException e) {
			System.err.println("GameServer: no media on port 80 (" + e + ")");
		}
	}

	/**
	 * The media server: the files under stubs/data/media by their path (promo images, machines'
	 * assets).
	 */
	private static void media(HttpServer server) {
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Path media = Paths.get("stubs", "data", "media").toAbsolutePath();
				Path file = media.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
				if (file.startsWith(media) && Files.isRegularFile(file)) {
					send(exchange, 200, Files.readAllBytes(file), "application/octet-stream");
				} else {
					send(exchange, 404, ("No file " + file.getFileName()).getBytes(StandardCharsets.UTF_8), "text/plain");
				}
			}
		});
	}

	/**
	 * A room of the machine with a free seat, or a new one.
	 */
	private JSONObject openRoom(int ruleSetId) throws JSONException {
		for (JSONObject room : rooms.values()) {
			if (room.getInt("rule_set_id") == ruleSetId && room.getJSONArray("players").length() < ROOM_SEATS) {
				return room;
			}
		}
		JSONObject room = new JSONObject().put("id", ++lastRoomId).put("rule_set_id", ruleSetId)
				.put("players", new JSONArray());
		rooms.put(lastRoomId, room);
		return room;
	}

	/**
	 * The user's achievement of the set, added at level 0 when the user has none.
	 */
	private static JSONObject achievement(JSONObject user, int id) throws JSONException {
		JSONArray achievements = user.getJSONArray("achievements");
		for (int i = 0; i < achievements.length(); i++) {
			if (achievements.getJSONObject(i).getInt("id") == id) {
				return achievements.getJSONObject(i);
			}
		}
		JSONObject added = new JSONObject().put("id", id).put("level", 0);
		achievements.put(added);
		return added;
	}

	/**
	 * An entry of the game's tech tree, the same data the app bundles.
	 */
	private static JSONObject techTreeEntry(String list, int id) throws Exception {
		JSONArray entries = new JSONObject(new String(Files.readAllBytes(Paths.get("src", "main", "res", "raw", "techtree.json")),
				StandardCharsets.UTF_8)).getJSONArray(list);
		for (int i = 0; i < entries.length(); i++) {
			if (entries.getJSONObject(i).getInt("id") == id) {
				return entries.getJSONObject(i);
			}
		}
		throw new Refused(404, "Unknown " + list + " entry " + id);
	}

	private synchronized JSONObject login(String refreshToken) throws Exception {
		JSONObject user;
		if (refreshToken == null) {
			refreshToken = UUID.randomUUID().toString();
			user = new JSONObject(read("user.json")).put("id", ++lastUserId);
			accounts.put(refreshToken, user);
		} else if ((user = accounts.get(refreshToken)) == null) {
			throw new Refused(403, "This account is not known. Please reinstall the app.");
		}
		String accessToken = UUID.randomUUID().toString();
		sessions.put(accessToken, user);
		return new JSONObject()
				.put("refresh_token", refreshToken)
				.put("access_token", accessToken)
				.put("mac_key", UUID.randomUUID().toString())
				.put("server_time", System.currentTimeMillis() / 1000)
				.put("user", user);
	}

	private static JSONObject[] products() throws Exception {
		return objects("products.json");
	}

	private static JSONObject[] crossPromos() throws Exception {
		return objects("cross_promos.json");
	}

	private static JSONObject[] objects(String dataFile) throws Exception {
		JSONArray array = new JSONArray(read(dataFile));
		JSONObject[] objects = new JSONObject[array.length()];
		for (int i = 0; i < objects.length; i++) {
			objects[i] = array.getJSONObject(i);
		}
		return objects;
	}

	static String read(String dataFile) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs", "data", dataFile)), StandardCharsets.UTF_8);
	}

	/**
	 * A session path needs the access token that the app's session client sends.
	 */
	private void route(String path, final boolean session, final Route route) {
		server.createContext(path, new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int status = 200;
				Object answer;
				try {
					JSONObject user = null;
					if (session) {
						String header = String.valueOf(exchange.getRequestHeaders().getFirst("SquidAuthToken"));
						synchronized (GameServer.this) {
							user = sessions.get(header.replace("Bearer id=", ""));
						}
						if (user == null) {
							throw new Refused(401, "Your session has ended. Please log in again.");
						}
					}
					synchronized (GameServer.this) {
						answer = route.answer(params(exchange), user);
					}
				} catch (Refused e) {
					status = e.status;
					answer = exception(e.getMessage());
				} catch (Exception e) {
					status = 500;
					answer = exception(String.valueOf(e));
				}
				send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
			}
		});
	}

	private static JSONObject exception(String message) {
		try {
			return new JSONObject().put("exception", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String form = exchange.getRequestURI().getRawQuery();
		if (form == null) {
			form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			if (!pair.isEmpty()) {
				String[] parts = pair.split("=", 2);
				params.put(URLDecoder.decode(parts[0], "UTF-8"),
						parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
		}
		return params;
	}
}
