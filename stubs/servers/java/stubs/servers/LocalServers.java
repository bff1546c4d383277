// Stand-in for the servers that the app calls, written from the app's callers: one local HTTP
// server (the JDK's com.sun.net.httpserver) on 127.0.0.1 and a free port. Each answer is computed
// from the data files next to this class on the class path (stubs/servers/*.txt):
//   /earthquakes/feed/v1.0/summary/<kind>_<period>.geojson  USGS GeoJSON summary feeds
//   /fires                                                   wildfire incidents (ArcGIS-style JSON)
//   /places                                                  place catalogue; with ?ai=1&... the AI search
//   /search?q=<text>                                         place-name search (Nominatim-style JSON)
package stubs.servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServers {

    static final Pattern FEED = Pattern.compile("(all|significant|\\d+(?:\\.\\d+)?)_(hour|day|week|month)\\.geojson");
    static final List<String> PERIODS = Arrays.asList("hour", "day", "week", "month");
    static final long[] PERIOD_MINUTES = {60, 24 * 60, 7 * 24 * 60, 30 * 24 * 60};
    /** The feed "significant" holds the events of at least this magnitude. */
    static final double SIGNIFICANT = 6.0;

    static final Gson gson = new Gson();
    static HttpServer server;
    /** http://127.0.0.1:port while the server runs. */
    public static String base;

    /** Starts the server once and returns its base address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/earthquakes/feed/v1.0/summary/", LocalServers::feed);
            server.createContext("/fires", LocalServers::fires);
            server.createContext("/places", LocalServers::places);
            server.createContext("/search", LocalServers::search);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            base = null;
        }
    }

    /** The events of the period at or above the kind's magnitude, newest first as the data lists them; 404 for another name. */
    static void feed(HttpExchange ex) throws IOException {
        Matcher m = FEED.matcher(ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length()));
        if (!m.matches()) {
            send(ex, 404, "{}");
            return;
        }
        String kind = m.group(1);
        double minMag = kind.equals("all") ? Double.NEGATIVE_INFINITY : kind.equals("significant") ? SIGNIFICANT : Double.parseDouble(kind);
        long maxAge = PERIOD_MINUTES[PERIODS.indexOf(m.group(2))];
        long now = new Date().getTime();
        List<Object> features = new ArrayList<>();
        for (String[] e : rows("earthquakes.txt", 7)) {
            double age = Double.parseDouble(e[0]), mag = Double.parseDouble(e[1]);
            if (age <= maxAge && mag >= minMag) {
                double[] coordinates = {Double.parseDouble(e[2]), Double.parseDouble(e[3]), Double.parseDouble(e[4])};
                features.add(map("type", "Feature",
                        "properties", map("mag", mag, "place", e[6], "time", now - (long) (age * 60000),
                                "alert", e[5].isEmpty() ? null : e[5], "detail", "M " + e[1] + " - " + e[6]),
                        "geometry", map("type", "Point", "coordinates", coordinates)));
            }
        }
        send(ex, 200, gson.toJson(map("type", "FeatureCollection", "features", features)));
    }

    /** Every incident, its report date its age before now. */
    static void fires(HttpExchange ex) throws IOException {
        long now = new Date().getTime();
        List<Object> features = new ArrayList<>();
        for (String[] f : rows("fires.txt", 7))
            features.add(map("attributes", map("incidentname", f[6], "status", f[5], "state", f[4], "acres", f[1],
                    "latitude", f[2], "longitude", f[3], "datecurrent", now - (long) (Double.parseDouble(f[0]) * 3600000))));
        send(ex, 200, gson.toJson(map("features", features)));
    }

    /** {"data":[length of data, 13 strings a place ...]}, or the AI search when the query has ai. */
    static void places(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if (q.containsKey("ai")) {
            ai(ex, q);
            return;
        }
        List<String> data = new ArrayList<>();
        data.add("");
        for (String[] r : rows("catalogue.txt", 13))
            data.addAll(Arrays.asList(r));
        data.set(0, String.valueOf(data.size()));
        send(ex, 200, gson.toJson(map("data", data)));
    }

    /**
     * {"data":[seconds, N, x, y, "[circle,line,rect]", ...]}: one triple per 100 x 100 pixel cell
     * over width x height, N = 3 x cells, each value 0..1 a function of the cell's place in the
     * requested bounds and of the shape type.
     */
    static void ai(HttpExchange ex, Map<String, String> q) throws IOException {
        long start = new Date().getTime();
        int type = Integer.parseInt(q.get("type")), width = Integer.parseInt(q.get("width")), height = Integer.parseInt(q.get("height"));
        double north = Double.parseDouble(q.get("north")), south = Double.parseDouble(q.get("south"));
        double east = Double.parseDouble(q.get("east")), west = Double.parseDouble(q.get("west"));
        List<String> data = new ArrayList<>(Arrays.asList("", ""));
        for (int y = 0; y < height; y += 100)
            for (int x = 0; x < width; x += 100) {
                double lat = north - (north - south) * (y + 50) / height;
                double lon = west + (east - west) * (x + 50) / width;
                StringBuilder p = new StringBuilder("[");
                for (int k = 0; k < 3; k++)
                    p.append(k > 0 ? "," : "").append(String.format(Locale.ROOT, "%.2f",
                            0.5 + 0.5 * Math.sin(lat * 7.3 + lon * 3.1 + (x + 2 * y) * 0.013 + 2.1 * k + 1.3 * type)));
                data.addAll(Arrays.asList(String.valueOf(x), String.valueOf(y), p.append("]").toString()));
            }
        data.set(1, String.valueOf(data.size() - 2));
        data.set(0, String.valueOf((new Date().getTime() - start) / 1000));
        send(ex, 200, gson.toJson(map("data", data)));
    }

    /** The places whose name holds q, case ignored. */
    static void search(HttpExchange ex) throws IOException {
        String s = query(ex).getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (String[] p : rows("places.txt", 3))
            if (p[2].toLowerCase(Locale.ROOT).contains(s))
                found.add(map("lat", p[0], "lon", p[1], "display_name", p[2]));
        send(ex, 200, gson.toJson(found));
    }

    /** The lines of a data file split at '|', without blank lines and '#' comments. */
    static List<String[]> rows(String name, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(LocalServers.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; )
                if (!line.isEmpty() && !line.startsWith("#"))
                    rows.add(line.split("\\|", fields));
        }
        return rows;
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
