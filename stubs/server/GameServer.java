// Stand-in for the game server (JDK only). Run: java stubs/server/GameServer.java PORT ITEM
// /beacon?id=&uuid= records and prints the beacon; /present?uuid= answers ITEM on a uuid's first
// call of the day and nothing after; /terms is a plain terms page.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
	/** Every request's path and query, in order. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, LocalDate> presentDays = new ConcurrentHashMap<String, LocalDate>();

	public static HttpServer start(int port, final String item) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getQuery());
			requests.add(exchange.getRequestURI().toString());
			String body = "";
			int status = 200;
			if (path.equals("/beacon")) {
				System.out.println("beacon id=" + query.get("id") + " uuid=" + query.get("uuid"));
			} else if (path.equals("/present")) {
				LocalDate today = LocalDate.now();
				if (!today.equals(presentDays.put(String.valueOf(query.get("uuid")), today))) {
					body = item;
				}
			} else if (path.equals("/terms")) {
				body = "<html><head><meta charset=\"utf-8\"></head><body><h1>利用規約</h1></body></html>";
			} else {
				status = 404;
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static Map<String, String> query(String query) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			values.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		return values;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("game server on http://localhost:" + args[0]);
	}
}
