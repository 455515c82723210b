package lbs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the location server (another machine) that location/AreaRequester asks for the
 * administrative area of a point: HTTP on 127.0.0.1, GET /service/search/adminByPoint
 * ?location=lon,lat&token=..., answering {"errcode","errmsg","data":{country,province,city}}
 * from a small table of province boxes (errcode 1 outside them, 401 without the gateway
 * signature headers). The app's setting healthcode.area.host points at url().
 */
public final class AreaServer {
    /** name, south, west, north, east (degrees). Shanghai comes before Zhejiang, whose box holds it. */
    private static final Object[][] PROVINCES = {
        {"北京市", 39.4, 115.4, 41.1, 117.5},
        {"上海市", 30.7, 120.85, 31.9, 122.0},
        {"浙江省", 27.0, 118.0, 31.2, 122.9},
        {"广东省", 20.2, 109.6, 25.5, 117.3},
    };
    private final HttpServer server;

    public AreaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service/search/adminByPoint", exchange -> {
            String body;
            int status = 200;
            if (exchange.getRequestHeaders().getFirst("X-AI-GATEWAY-SIGNATURE") == null) {
                status = 401;
                body = "{\"errcode\":401,\"errmsg\":\"unsigned\"}";
            } else {
                body = answer(exchange.getRequestURI().getRawQuery());
            }
            System.out.println("area server: " + exchange.getRequestURI() + " -> " + body);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    static String answer(String query) {
        double lon = Double.NaN, lat = Double.NaN;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("location=")) {
                String[] point = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8).split(",");
                lon = Double.parseDouble(point[0]);
                lat = Double.parseDouble(point[1]);
            }
        }
        for (Object[] p : PROVINCES) {
            if (lat >= (double) p[1] && lon >= (double) p[2] && lat <= (double) p[3] && lon <= (double) p[4]) {
                return "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"country\":\"中国\",\"province\":\"" + p[0]
                        + "\",\"city\":\"" + p[0] + "\"}}";
            }
        }
        return "{\"errcode\":1,\"errmsg\":\"no area at " + lon + "," + lat + "\",\"data\":\"\"}";
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
