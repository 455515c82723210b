package com.vivo.vcode.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the analytics server (another machine): an HTTP server on 127.0.0.1 at the given
 * port (0: any free one). POST /api/v1/rule/get.do {"moduleId"} answers {"code":0,"data":[config]} with the config
 * put for that module (data left out when there is none); POST /api/v1/data/report* takes a
 * (gzip) JSON upload, keeps and prints it and answers {"code":0}; POST /api/v1/file/upload?fn=
 * takes a file and answers {"code":0,"data":uri}. While accepting is off, uploads get a 500.
 */
public final class AnalyticsServer {
    private final HttpServer server;
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private volatile boolean accepting = true;

    public AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/rule/get.do", this::config);
        server.createContext("/api/v1/data/", this::report);
        server.createContext("/api/v1/file/upload", this::report);
        server.start();
    }

    /** Base URL, e.g. http://127.0.0.1:40123. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void putConfig(String moduleId, String configJson) {
        configs.put(moduleId, configJson);
    }

    public void setAccepting(boolean accepting) {
        this.accepting = accepting;
    }

    /** The bodies received so far, "path body" each. */
    public List<String> getUploads() {
        return uploads;
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        String moduleId = body.replaceAll("(?s).*\"moduleId\"\\s*:\\s*\"([^\"]*)\".*", "$1");
        String config = configs.get(moduleId);
        System.out.println("[analytics server] config request " + body);
        answer(exchange, 200, config == null ? "{\"code\":0}" : "{\"code\":0,\"data\":[" + config + "]}");
    }

    private void report(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        System.out.println("[analytics server] " + exchange.getRequestURI().getPath() + (accepting ? " got " : " refused ") + body);
        if (!accepting) {
            answer(exchange, 500, "{\"code\":500}");
            return;
        }
        uploads.add(exchange.getRequestURI().getPath() + " " + body);
        boolean file = exchange.getRequestURI().getPath().startsWith("/api/v1/file/");
        answer(exchange, 200, file ? "{\"code\":0,\"data\":\"file/" + uploads.size() + "\"}" : "{\"code\":0}");
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
