/*
 * Stand-in for the OpenWeatherMap service that WeatherLib 1.6.0 calls, which can't be reached here:
 * an HTTP server on 127.0.0.1 that answers the library's calls (current weather and daily forecast
 * by city id, cities near coordinates, cities matching a name) from stubs/weather-data.txt, in the
 * units asked for. start() points the JVM's http.proxyHost and http.proxyPort at it.
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WeatherServiceStub {
    private static final long DAY = 24 * 60 * 60;
    private final List<String[]> cities = new ArrayList<>();
    private final Map<String, List<String[]>> readings = new HashMap<>();

    /** Starts the server once per JVM and points the JVM's http proxy at it. */
    public static synchronized void start() throws IOException {
        if (System.getProperty("http.proxyPort") != null) {
            return;
        }
        final WeatherServiceStub stub = new WeatherServiceStub();
        for (final String line : Files.readAllLines(Paths.get("stubs", "weather-data.txt"))) {
            final String[] f = line.split("\\|");
            if (f[0].equals("city")) {
                stub.cities.add(f);
            } else if (f[0].equals("reading")) {
                stub.readings.computeIfAbsent(f[1], id -> new ArrayList<>()).add(f);
            }
        }
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final Map<String, String> q = new HashMap<>();
        for (final String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            final String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        final String path = exchange.getRequestURI().getPath();
        final String units = q.getOrDefault("units", "");
        final String[] city = cities.stream().filter(c -> c[1].equals(q.get("id"))).findFirst().orElse(null);
        String body = null;
        if (path.endsWith("/find") && q.containsKey("q")) {
            final String name = q.get("q").toLowerCase(Locale.ROOT);
            body = cityList(cities.stream().filter(c -> c[2].toLowerCase(Locale.ROOT).contains(name)));
        } else if (path.endsWith("/find") && q.containsKey("lat")) {
            final double lat = Double.parseDouble(q.get("lat"));
            final double lon = Double.parseDouble(q.get("lon"));
            body = cityList(cities.stream().sorted(Comparator.comparingDouble(c -> distance(c, lat, lon)))
                    .limit(Long.parseLong(q.getOrDefault("cnt", "3"))));
        } else if (city != null && path.endsWith("/weather")) {
            final String[] r = readings.get(city[1]).get(0);
            // Sunrise, sunset, wind speed and direction, and cloud cover are always 0 in this
            // stub, whereas the live service reports measured values for the city.
            body = String.format("{\"coord\":%s,\"sys\":{\"country\":\"%s\",\"sunrise\":0,\"sunset\":0},\"weather\":%s,"
                    + "\"main\":{\"temp\":%s,\"temp_min\":%s,\"temp_max\":%s,\"humidity\":%s,\"pressure\":%s},"
                    + "\"wind\":{\"speed\":0,\"deg\":0},\"clouds\":{\"all\":0},\"id\":%s,\"name\":\"%s\"}",
                    coord(city), city[3], condition(r), temp(r[7], units), temp(r[8], units), temp(r[9], units),
                    r[10], r[11], city[1], city[2]);
        } else if (city != null && path.endsWith("/forecast/daily")) {
            final long today = System.currentTimeMillis() / 1000 / DAY * DAY;
            final List<String[]> days = readings.get(city[1]);
            final List<String> list = new ArrayList<>();
            for (int i = 0; i < Math.min(Integer.parseInt(q.getOrDefault("cnt", "3")), days.size()); i++) {
                final String[] r = days.get(i);
                final String t = temp(r[7], units);
                // Night, evening and morning temperatures all repeat the day value here, and wind
                // and clouds are 0, where the live forecast gives separate values for each.
                list.add(String.format("{\"dt\":%d,\"temp\":{\"day\":%s,\"min\":%s,\"max\":%s,\"night\":%s,\"eve\":%s,"
                        + "\"morn\":%s},\"pressure\":%s,\"humidity\":%s,\"weather\":%s,\"speed\":0,\"deg\":0,\"clouds\":0}",
                        today + i * DAY, t, temp(r[8], units), temp(r[9], units), t, t, t, r[11], r[10], condition(r)));
            }
            body = String.format("{\"city\":{\"id\":%s,\"name\":\"%s\",\"coord\":%s,\"country\":\"%s\",\"population\":0},"
                    + "\"cnt\":%d,\"list\":[%s]}", city[1], city[2], coord(city), city[3], list.size(), String.join(",", list));
        }
        final byte[] bytes = (body == null ? "{\"cod\":\"404\",\"message\":\"city not found\"}" : body)
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The squared distance in degrees, the longitude shrunk by the latitude's cosine. */
    private static double distance(final String[] city, final double lat, final double lon) {
        final double dLat = Double.parseDouble(city[4]) - lat;
        final double dLon = (Double.parseDouble(city[5]) - lon) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLon * dLon;
    }

    /** Kelvin as read, or in the units asked for. */
    private static String temp(final String kelvin, final String units) {
        final double k = Double.parseDouble(kelvin);
        final double t = units.equals("imperial") ? (k - 273.15) * 9 / 5 + 32 : units.equals("metric") ? k - 273.15 : k;
        return String.format(Locale.ROOT, "%.2f", t);
    }

    private static String coord(final String[] city) {
        return "{\"lat\":" + city[4] + ",\"lon\":" + city[5] + "}";
    }

    private static String condition(final String[] r) {
        return String.format("[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}]", r[3], r[4], r[5], r[6]);
    }

    private static String cityList(final Stream<String[]> found) {
        return "{\"list\":[" + found.map(c -> String.format("{\"id\":%s,\"name\":\"%s\",\"coord\":%s,\"sys\":{\"country\":\"%s\"}}",
                c[1], c[2], coord(c), c[3])).collect(Collectors.joining(",")) + "]}";
    }
}
