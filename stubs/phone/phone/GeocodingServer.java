/*
 * Stand-in for the Google Geocoding web service (reverse geocoding,
 * GET http://maps.googleapis.com/maps/api/geocode/json?latlng=LAT,LNG&sensor=true),
 * which cynoria.bodyguard.util.Geocoder calls. A stand-in written for this project, for tests only.
 *
 * A small HTTP server inside the test JVM, on 127.0.0.1 port 80. The test JVM is started with
 * -Djdk.net.hosts.file=<stubs>/hosts, which maps maps.googleapis.com to 127.0.0.1, so the app's
 * URL stays as written. Answers, from the entries of stubs/data/addresses.txt
 * (lines "lat|lng|formatted address|type[,type...]"):
 *   - the nearest entry within RADIUS_KM: {"status":"OK","results":[{"formatted_address":...,
 *     "types":[...],"geometry":{"location":{"lat":..,"lng":..}}}]}
 *   - none within RADIUS_KM: {"status":"ZERO_RESULTS","results":[]}
 *   - latlng missing or not two numbers: {"status":"INVALID_REQUEST","results":[]}
 *   - any other path: HTTP 404.
 *
 * start() is idempotent and stop() stops it. There is one server per JVM: under Robolectric each
 * sandbox loads its own copy of this class, so every copy hands the work to the copy loaded by
 * the system class loader, and a server started from one test class is reused by the next.
 */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GeocodingServer {

    /** The host name the app asks; stubs/hosts (-Djdk.net.hosts.file) points it at this machine. */
    public static final String HOST = "maps.googleapis.com";
    public static final int PORT = 80;
    public static final String PATH = "/maps/api/geocode/json";
    /** Entries farther than this from the queried point are not returned. */
    public static final double RADIUS_KM = 5.0;
    /** Data file of the stand-in addresses, relative to the stubs folder. */
    public static final String DATA_FILE = "data/addresses.txt";

    /** One line of the data file. */
    public static final class Entry {
        public final double lat;
        public final double lng;
        public final String address;
        public final List<String> types;

        Entry(double lat, double lng, String address, List<String> types) {
            this.lat = lat;
            this.lng = lng;
            this.address = address;
            this.types = types;
        }
    }

    // State of the copy loaded by the system class loader (the only one that runs a server).
    private static HttpServer server;
    private static List<Entry> entries = Collections.emptyList();

    private GeocodingServer() {
    }

    // ------------------------------------------------------------------ public API

    /**
     * Starts the server on 127.0.0.1:80 with the entries of stubs/data/addresses.txt. Does nothing
     * when it is already running in this JVM. Throws IllegalStateException when the port is held
     * by something else or the data file cannot be read.
     */
    public static void start() {
        delegate("startHere");
    }

    /** Stops the server (no-op when not running); requests then fail to connect. */
    public static void stop() {
        delegate("stopHere");
    }

    /** Whether the server is running in this JVM. */
    public static boolean isRunning() {
        return (Boolean) delegate("isRunningHere");
    }

    /** The stubs folder: system property "stubs.dir" (set by the build), else "stubs". */
    public static File stubsDir() {
        return new File(System.getProperty("stubs.dir", "stubs"));
    }

    /** The data file, stubs/data/addresses.txt. */
    public static File dataFile() {
        return new File(stubsDir(), DATA_FILE);
    }

    /** Parses an addresses file ("lat|lng|formatted address|type[,type...]", '#' comments). */
    public static List<Entry> readEntries(File file) {
        List<Entry> result = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                String[] fields = trimmed.split("\\|", -1);
                if (fields.length != 4) {
                    throw new IllegalArgumentException(file + ":" + lineNo + ": expected lat|lng|address|type, got: " + line);
                }
                List<String> types = new ArrayList<>();
                for (String type : fields[3].split(",")) {
                    if (!type.trim().isEmpty()) {
                        types.add(type.trim());
                    }
                }
                result.add(new Entry(Double.parseDouble(fields[0].trim()), Double.parseDouble(fields[1].trim()),
                        fields[2].trim(), types));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read addresses data file " + file.getAbsolutePath(), e);
        }
        return result;
    }

    /** The nearest entry within RADIUS_KM of the point, or null. */
    public static Entry nearest(List<Entry> candidates, double lat, double lng) {
        Entry best = null;
        double bestKm = Double.MAX_VALUE;
        for (Entry entry : candidates) {
            double km = distanceKm(lat, lng, entry.lat, entry.lng);
            if (km <= RADIUS_KM && km < bestKm) {
                best = entry;
                bestKm = km;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in kilometres. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ one server per JVM

    /** Runs the named method on the system class loader's copy of this class, else on this one. */
    private static Object delegate(String method) {
        Class<?> target = GeocodingServer.class;
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (GeocodingServer.class.getClassLoader() != system) {
            try {
                target = Class.forName(GeocodingServer.class.getName(), true, system);
            } catch (ClassNotFoundException | LinkageError e) {
                target = GeocodingServer.class;
            }
        }
        try {
            Method m = target.getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(null);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void startHere() {
        if (server != null) {
            return;
        }
        entries = readEntries(dataFile());
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName(HOST), PORT), 0);
        } catch (BindException e) {
            throw new IllegalStateException("GeocodingServer: " + HOST + ":" + PORT
                    + " is already in use by something other than this server (binding port 80 also needs root)", e);
        } catch (IOException e) {
            throw new IllegalStateException("GeocodingServer: cannot listen on " + HOST + ":" + PORT, e);
        }
        created.createContext("/", GeocodingServer::handle);
        created.setExecutor(null);
        created.start();
        server = created;
    }

    private static synchronized void stopHere() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static synchronized boolean isRunningHere() {
        return server != null;
    }

    private static synchronized List<Entry> currentEntries() {
        return entries;
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!PATH.equals(path)) {
                send(exchange, 404, "text/plain; charset=UTF-8", "Not found: " + path);
                return;
            }
            if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=UTF-8", "Only GET");
                return;
            }
            String latlng = queryParameter(exchange.getRequestURI().getRawQuery(), "latlng");
            double[] point = parseLatLng(latlng);
            String body;
            if (point == null) {
                body = "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
            } else {
                Entry entry = nearest(currentEntries(), point[0], point[1]);
                body = entry == null ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}" : okJson(entry);
            }
            send(exchange, 200, "application/json; charset=UTF-8", body);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static double[] parseLatLng(String latlng) {
        if (latlng == null) {
            return null;
        }
        String[] parts = latlng.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String okJson(Entry entry) {
        StringBuilder json = new StringBuilder();
        json.append("{\"status\":\"OK\",\"results\":[{\"formatted_address\":").append(quote(entry.address));
        json.append(",\"types\":[");
        for (int i = 0; i < entry.types.size(); i++) {
            json.append(i == 0 ? "" : ",").append(quote(entry.types.get(i)));
        }
        json.append("],\"geometry\":{\"location\":{\"lat\":").append(String.format(Locale.ROOT, "%.7f", entry.lat));
        json.append(",\"lng\":").append(String.format(Locale.ROOT, "%.7f", entry.lng)).append("}}}]}");
        return json.toString();
    }

    /**
     * JSON string literal; non-ASCII characters are written as \\uXXXX escapes so the reply is pure
     * ASCII and reads the same whatever charset the client decodes it with.
     */
    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
