package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in, written for this project, for the geocoding server that util/Geocoder asks for the
 * address of a position: a small HTTP server in the test JVM answering
 * GET /maps/api/geocode/json?latlng=LAT,LNG with the nearest entry of stubs/data/addresses.txt
 * ("lat|lng|address|type,type"), or ZERO_RESULTS when none lies within 5 km. Geocoder's URL stays as
 * written: the test JVM gets -Djdk.net.hosts.file=stubs/hosts, which points the server's host name
 * at this machine, and the server listens there on port 80. Robolectric loads this class once per
 * sandbox, so the one running server of the JVM is kept in the system properties.
 */
public final class GeocodingServer {

	/** The host name Geocoder asks. */
	public static final String HOST = "maps.googleapis.com";
	private static final String RUNNING = "phone.geocoding.server";

	private GeocodingServer() {
	}

	/** Starts the server, unless it already runs in this JVM. */
	public static synchronized void start() {
		if (System.getProperties().get(RUNNING) != null)
			return;
		List<String[]> entries = new ArrayList<>();
		File file = new File(System.getProperty("stubs.dir", "stubs"), "data/addresses.txt");
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
				if (!line.isBlank() && !line.startsWith("#"))
					entries.add(line.split("\\|"));
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
			server.createContext("/maps/api/geocode/json", exchange -> answer(exchange, entries));
			server.start();
			System.getProperties().put(RUNNING, server);
		} catch (IOException e) {
			throw new IllegalStateException("the geocoding stand-in cannot start", e);
		}
	}

	/** Stops the server: requests then fail to connect. */
	public static synchronized void stop() {
		Object server = System.getProperties().remove(RUNNING);
		if (server != null)
			((HttpServer) server).stop(0);
	}

	private static void answer(HttpExchange exchange, List<String[]> entries) throws IOException {
		String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		String[] position = query.replaceAll(".*latlng=([^&]*).*", "$1").split(",");
		double lat = Double.parseDouble(position[0]);
		double lng = Double.parseDouble(position[1]);
		String[] nearest = null;
		double nearestKm = 5;
		for (String[] entry : entries) {
			double km = distanceKm(lat, lng, Double.parseDouble(entry[0]), Double.parseDouble(entry[1]));
			if (km <= nearestKm) {
				nearest = entry;
				nearestKm = km;
			}
		}
		// The answer holds only formatted_address and types. The Google Geocoding API also returns
		// address_components, geometry and place_id for each result.
		String body = nearest == null ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"
				: "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + json(nearest[2]) + "\",\"types\":[\""
						+ String.join("\",\"", nearest[3].split(",")) + "\"]}]}";
		byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A JSON string body in ASCII, since Geocoder reads the answer in the default charset. */
	private static String json(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray())
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return out.toString();
	}

	/** Great-circle distance in km. */
	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}
