package com.zenvitor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own servers, which can't be had here: the account server, the device
 * session, the mirror lists, the travel interface (V1 and V2), the chat relay and moments, and
 * file storage. One plain JDK HTTP server on loopback answers them all by path, whatever host
 * the request names, so the app reaches it either directly (the addresses the login hands out)
 * or as the JVM's HTTP proxy (the fixed addresses in the app). Everything the app writes is kept
 * in memory for the life of the process; nothing is canned but the list files under data/.
 *
 * Run: {@code java -cp target/standin com.zenvitor.standin.StandIn [port] [data folder]}.
 */
public final class StandIn {
    private final HttpServer server;
    public final File data;
    /** Method and path of every request, in order, for the console and for tests. */
    public final List<String> log = new CopyOnWriteArrayList<String>();

    public final AccountApi account;
    public final DeviceApi device;
    public final MirrorApi mirror;
    public final VerifyApi verify;
    public final SettingsApi settings;
    public final TravelApi travel;
    public final TravelSearchApi travelSearch;
    public final ChatApi chat;
    public final MomentsApi moments;
    public final FilesApi files;
    /** Every part, in the order they are asked. */
    private final Part[] parts;

    public StandIn(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        account = new AccountApi(this);
        device = new DeviceApi(this);
        mirror = new MirrorApi(this);
        travel = new TravelApi(this);
        chat = new ChatApi(this);
        moments = new MomentsApi(this);
        verify = new VerifyApi(this);
        settings = new SettingsApi(this);
        travelSearch = new TravelSearchApi(this);
        files = new FilesApi(this);
        parts = new Part[]{account, verify, settings, device, mirror, travelSearch, travel, chat, moments, files};
    }

    public static StandIn start(int port, File data) throws IOException {
        StandIn standIn = new StandIn(port, data);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the login hands out for every server of the account. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StandIn standIn = start(port, data);
        System.out.println("stand-in listening on " + standIn.url() + ", data " + data.getAbsolutePath());
    }

    private void handle(HttpExchange http) throws IOException {
        try {
            URI uri = http.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : http.getRequestHeaders().getFirst("Host");
            Exchange ex = new Exchange(http.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(),
                    http.getRequestHeaders(), Exchange.readAll(http.getRequestBody()));
            log.add(ex.method + " " + ex.path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            try {
                route(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.fail(500, Json.map("error", String.valueOf(e)));
            }
            for (java.util.Map.Entry<String, String> h : ex.replyHeaders.entrySet())
                http.getResponseHeaders().add(h.getKey(), h.getValue());
            http.getResponseHeaders().add("Content-Type", ex.contentType);
            http.sendResponseHeaders(ex.status, ex.reply.length == 0 ? -1 : ex.reply.length);
            if (ex.reply.length > 0) {
                try (OutputStream out = http.getResponseBody()) {
                    out.write(ex.reply);
                }
            }
        } finally {
            http.close();
        }
    }

    private void route(Exchange ex) {
        for (Part part : parts)
            if (part.handle(ex))
                return;
        ex.fail(404, Json.map("error", "not handled: " + ex.path));
    }
}
