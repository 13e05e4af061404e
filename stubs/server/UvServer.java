/*
 * Stand-in for the UV and postback server, which can't be had here: a small HTTP server on this
 * machine. Start it with: java stubs/server/UvServer.java [port]  (8766 when no port is given).
 *   GET  /uvi?lat=&lon=                 the UV index now: {"value": .., "date": seconds}
 *   GET  /uvi/forecast?lat=&lon=&cnt=N  the next N days, one such object each
 *   POST /postback (adId=..)            keeps the ad id under a new objectId: {"objectId": ".."}
 * Each day's value is the clear-sky UV index at solar noon, from the sun's height for the
 * latitude and the day of the year.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UvServer {

    /** The ad ids sent by postbacks, by the objectId given for each. */
    public static final Map<String, String> postbacks = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/uvi", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            double lat = Double.parseDouble(query.get("lat"));
            long now = Instant.now().getEpochSecond();
            if (exchange.getRequestURI().getPath().endsWith("/forecast")) {
                StringBuilder days = new StringBuilder("[");
                for (int i = 1; i <= Integer.parseInt(query.getOrDefault("cnt", "6")); i++) {
                    days.append(i > 1 ? "," : "").append(reading(lat, now + i * 86400L));
                }
                answer(exchange, days.append("]").toString());
            } else {
                answer(exchange, reading(lat, now));
            }
        });
        server.createContext("/postback", exchange -> {
            String objectId = UUID.randomUUID().toString();
            postbacks.put(objectId, parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("adId"));
            answer(exchange, "{\"objectId\":\"" + objectId + "\"}");
        });
        server.start();
        return server;
    }

    /** The clear-sky UV index at solar noon: 12.5 times the sine of the sun's height to the power 2.42. */
    public static double uvIndex(double lat, long seconds) {
        int day = Instant.ofEpochSecond(seconds).atZone(ZoneOffset.UTC).getDayOfYear();
        double declination = 23.44 * Math.sin(Math.toRadians(360.0 / 365 * (day - 81)));
        double height = 90 - Math.abs(lat - declination);
        return height <= 0 ? 0 : 12.5 * Math.pow(Math.sin(Math.toRadians(height)), 2.42);
    }

    private static String reading(double lat, long seconds) {
        return "{\"value\":" + uvIndex(lat, seconds) + ",\"date\":" + seconds + "}";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
    }
}
