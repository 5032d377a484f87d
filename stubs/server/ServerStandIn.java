/*
 * Stand-in for the server, on this machine at the app's server_url setting. It gives an account
 * that shows its token, user id and device id a base URL on itself for the account's country,
 * and keeps the prepare reports and deactivations that reach that base URL.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerStandIn implements HttpHandler {
    public final List<Map<String, String>> prepares = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> deactivations = new CopyOnWriteArrayList<Map<String, String>>();

    private final HttpServer server;
    private final String address;

    public ServerStandIn(String serverUrl) throws IOException {
        URI uri = URI.create(serverUrl);
        address = serverUrl;
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body = "";
        if (path.equals("/baseurl")) {
            if (isEmpty(params.get("accessToken")) || isEmpty(params.get("userId")) || isEmpty(params.get("did"))) {
                status = 403;
            } else {
                body = address + "/" + params.get("countryCode").toLowerCase();
            }
        } else if (path.endsWith("/prepare")) {
            prepares.add(params);
        } else if (path.endsWith("/deactivate")) {
            deactivations.add(params);
        } else {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
