/*
 * Replacement for the two servers that SystemConstants names, the feed API and the account
 * server, which can't be had here. It serves the news and the curated feed 20 items a page from
 * the items it holds, counts upvotes into the items' Likes and keeps the device registrations.
 * Start it by hand as the README says; the tests start their own.
 */
package feedapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class FeedApiServer {

	public static final int PAGE_SIZE = 20;

	private final Gson gson = new Gson();
	private final Map<String, JsonArray> feeds = new HashMap<>();
	private final JsonArray registrations = new JsonArray();
	private final HttpServer server;

	/** Listens on 127.0.0.1 at the port, or a free one for 0. */
	public FeedApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/feed/upvote", this::upvote);
		server.createContext("/api/feed/", this::page);
		server.createContext("/api/account/creategcmuser", this::register);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Replaces the items of one feed, "news" or "curated". */
	public synchronized void setFeed(String name, JsonArray items) {
		feeds.put(name, items.deepCopy());
	}

	public synchronized JsonArray feed(String name) {
		return feeds.getOrDefault(name, new JsonArray()).deepCopy();
	}

	public synchronized JsonArray registrations() {
		return registrations.deepCopy();
	}

	private synchronized void page(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/api/feed/".length());
		String query = exchange.getRequestURI().getQuery();
		if (!feeds.containsKey(name) || null == query || !query.matches("page=\\d+")) {
			answer(exchange, 404, "{}");
			return;
		}
		JsonArray items = feeds.get(name);
		long first = Long.parseLong(query.substring("page=".length())) * PAGE_SIZE;
		JsonArray page = new JsonArray();
		for (long i = first; i < Math.min(items.size(), first + PAGE_SIZE); i++) {
			page.add(items.get((int) i));
		}
		answer(exchange, 200, page.toString());
	}

	/** Takes {"FeedId": …, "UniqueId": …} and adds one to that item's Likes in every feed. */
	private synchronized void upvote(HttpExchange exchange) throws IOException {
		JsonObject vote = body(exchange);
		if (null == vote || !vote.has("FeedId") || !vote.has("UniqueId")) {
			answer(exchange, 400, "{}");
			return;
		}
		int counted = 0;
		for (JsonArray items : feeds.values()) {
			for (JsonElement item : items) {
				JsonObject feedItem = item.getAsJsonObject();
				if (feedItem.get("FeedId").getAsString().equals(vote.get("FeedId").getAsString())) {
					feedItem.addProperty("Likes", feedItem.get("Likes").getAsLong() + 1);
					counted++;
				}
			}
		}
		answer(exchange, 0 == counted ? 404 : 200, "{}");
	}

	/** POST keeps a CreateGCMUserRequest; GET lists those kept. */
	private synchronized void register(HttpExchange exchange) throws IOException {
		if ("GET".equals(exchange.getRequestMethod())) {
			answer(exchange, 200, registrations.toString());
			return;
		}
		JsonObject request = body(exchange);
		if (null == request || !request.has("GCMUser") || !request.has("System")) {
			answer(exchange, 400, "{}");
			return;
		}
		registrations.add(request);
		answer(exchange, 200, "{}");
	}

	private JsonObject body(HttpExchange exchange) {
		try {
			return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Arguments: the port (8080) and a JSON file {"news": [items], "curated": [items]} (stubs/feed.json). */
	public static void main(String[] args) throws IOException {
		FeedApiServer server = new FeedApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		JsonObject data = new Gson().fromJson(Files.readString(Paths.get(args.length > 1 ? args[1] : "stubs/feed.json")), JsonObject.class);
		for (String name : data.keySet()) {
			server.setFeed(name, data.getAsJsonArray(name));
		}
		System.out.println("Feed API on http://127.0.0.1:" + server.port() + "/api/ and account server on http://127.0.0.1:" + server.port() + "/");
	}
}
