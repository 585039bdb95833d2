// Stand-in for the ad server (the ad host of com.my.target): a small HTTP server on 127.0.0.1.
//
// API (data shipped in stubs/src/test/resources/adserver/):
//   GET  /mobile/<slot>/?format=..&<device params>  -> slots/<slot>.json (or .xml, a bundle); 404 for an unknown slot
//        1001 html (html_wrapper + mraid.js)   1002 html without html_wrapper   1003 fullscreen
//        1004 fullscreen whose image is missing 1005 promo with cards   1006 additionalData -> 1005
//        1007 slider (3 banners, one image missing)   1008 slider without banners   1009 bundle (XML)
//   GET  /img/<name>  -> img/<name> (PNG); 404 when missing
//   GET  /stat/...    -> 200, recorded (trackers)
//   POST /error/      -> 200, body recorded (ErrorReporter)
// start() is idempotent and returns the base address. It listens on the port of the setting
// "target_ad_host" (18071); when that port is taken it takes a free one and points the setting at it.
// "%HOST%" in a slot file is replaced with the base address (for addresses the SDK takes as they are).
// requests() and errors() give what it has received.
package adserver;

import com.my.target.SettingsHolder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class AdServer {

    public static final int PORT = 18071;

    private static final List<String> REQUESTS = new ArrayList<>();
    private static final List<String> ERRORS = new ArrayList<>();
    private static volatile String base;

    private AdServer() {
    }

    public static synchronized String start() {
        if (base != null) {
            SettingsHolder.getInstance().setAdHost(base);
            return base;
        }
        HttpServer server;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            try {
                server = HttpServer.create(new InetSocketAddress(loopback, PORT), 16);
            } catch (BindException e) {
                server = HttpServer.create(new InetSocketAddress(loopback, 0), 16);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Ad server stand-in cannot start", e);
        }
        server.createContext("/", AdServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread thread = new Thread(r, "ad-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        int port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port + "/";
        SettingsHolder.getInstance().setAdHost(base);
        return base;
    }

    public static synchronized List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }

    public static synchronized List<String> errors() {
        return new ArrayList<>(ERRORS);
    }

    private static synchronized void record(List<String> list, String entry) {
        list.add(entry);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        record(REQUESTS, exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
        byte[] body = null;
        String type = "text/plain";
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/error/")) {
            record(ERRORS, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } else if (path.startsWith("/mobile/")) {
            String slot = path.substring("/mobile/".length()).replace("/", "");
            body = resource("slots/" + slot + ".json");
            type = "application/json";
            if (body != null) {
                body = new String(body, StandardCharsets.UTF_8).replace("%HOST%", base).getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                body = resource("slots/" + slot + ".xml");
                type = "text/xml";
            }
            status = body != null ? 200 : 404;
        } else if (path.startsWith("/img/")) {
            body = resource("img/" + path.substring("/img/".length()));
            type = "image/png";
            status = body != null ? 200 : 404;
        } else if (!path.startsWith("/stat/")) {
            status = 404;
        }
        if (body == null) {
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] resource(String name) throws IOException {
        if (name.contains("..")) {
            return null;
        }
        try (InputStream in = AdServer.class.getResourceAsStream("/adserver/" + name)) {
            return in != null ? readAll(in) : null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
