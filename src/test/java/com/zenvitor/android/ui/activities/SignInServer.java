package com.zenvitor.android.ui.activities;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.help_classes.config.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loopback stand-in for the account server. The app's default endpoint list is pointed at it, and
 * any other host the app tries (the internet reachability ping) goes to a closed loopback port, so
 * no request leaves the machine.
 */
final class SignInServer {
    final List<String> requests = new CopyOnWriteArrayList<>();
    final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final List<Endpoint> savedEndpoints;
    private final ProxySelector savedSelector;

    SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();

        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
        savedSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost()) ? Collections.singletonList(Proxy.NO_PROXY) : Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });

        List<Endpoint> endpoints = ApiUrls.getDefaultEndpoints();
        savedEndpoints = new ArrayList<>(endpoints);
        endpoints.clear();
        endpoints.add(new Endpoint("Asia", url(), 0));
        reply("/Account/v3/TravelPing", 200, "{}");
        // The language and country lists that the app loads before its main screen.
        reply("/v1/iis/LocLanguages", 200, "[{\"shortName\":\"en\",\"name\":\"English\",\"sortKey\":1}]");
        reply("/v1/iis/Country", 200, "[{\"shortName\":\"gb\",\"name\":\"United Kingdom\",\"sortKey\":1}]");
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void reply(String path, int status, String body) {
        replies.put(path, new Object[]{status, body});
    }

    void stop() {
        List<Endpoint> endpoints = ApiUrls.getDefaultEndpoints();
        endpoints.clear();
        endpoints.addAll(savedEndpoints);
        ProxySelector.setDefault(savedSelector);
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        bodies.put(path, read(exchange.getRequestBody()));
        Object[] reply = replies.get(path);
        int status = reply == null ? 404 : (Integer) reply[0];
        byte[] bytes = (reply == null ? "" : (String) reply[1]).getBytes("utf-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toString("utf-8");
    }
}
