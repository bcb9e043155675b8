/*
 * Stand-in for the game's ranking server, which this machine cannot reach: a loopback HTTP server
 * with RankingScreen's four addresses. POST id.cgi counts one more id and GET id.txt tells the
 * count; POST cgi.cgi takes a record of 25 characters (name 6, score 9, id 10) and replaces the
 * record with the same id or adds it, lowest score first; GET data.txt gives the records one after
 * another (four spaces when there is none). start() points the game at it through the system
 * property ranking.dataUrl, which RankingScreen reads.
 */
package com.telrozo.dungeondive.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RankingServer {
	public int counter;
	public final List<String> records = new ArrayList<>();
	HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
		System.setProperty("ranking.dataUrl",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/sp/app/dungeondive/");
	}

	/** Stops answering; the game keeps the address, so its calls fail as with no network. */
	public void stop() {
		server.stop(0);
	}

	synchronized void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply = "";
		if (path.endsWith("/id.cgi")) counter++;
		else if (path.endsWith("/id.txt")) reply = "" + counter;
		else if (path.endsWith("/cgi.cgi") && body.length() == 25 && body.substring(6, 15).matches("[0-9]+")) {
			records.removeIf(record -> record.substring(15).equals(body.substring(15)));
			records.add(body);
			records.sort(Comparator.comparing(record -> record.substring(6, 15)));
		} else if (path.endsWith("/data.txt")) reply = records.isEmpty() ? "    " : String.join("", records);
		else {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
