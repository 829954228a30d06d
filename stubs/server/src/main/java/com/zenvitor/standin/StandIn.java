package com.zenvitor.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's own servers, which can't be had here: the account server, the device
 * session, the mirror lists, the travel interface (V1 and V2), the chat relay and moments, file
 * storage, and the connection test. One plain HTTP/1.1 listener on loopback answers them all by path, whatever host
 * the request names, so the app reaches it either directly (the addresses the login hands out)
 * or as the JVM's HTTP proxy (the fixed addresses in the app). Everything the app writes is kept
 * in memory for the life of the process; nothing is canned but the list files under data/ (the
 * relay's translate answers its text as given).
 * Reply headers are written as the parts name them (the relay's "serv" is read lower-case), one
 * request per connection.
 *
 * Run: {@code java -cp target/standin com.zenvitor.standin.StandIn [port] [data folder]}.
 */
public final class StandIn {
    private final ServerSocket server;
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
    public final TestingApi testing;
    /** Every part, in the order they are asked. */
    private final Part[] parts;

    public StandIn(int port, File data) throws IOException {
        this.data = data;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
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
        testing = new TestingApi(this);
        parts = new Part[]{account, verify, settings, device, mirror, travelSearch, travel, testing, chat, moments, files};
    }

    public static StandIn start(int port, File data) throws IOException {
        StandIn standIn = new StandIn(port, data);
        Thread accept = new Thread(standIn::accept, "stand-in");
        accept.setDaemon(true);
        accept.start();
        return standIn;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The address the login hands out for every server of the account. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StandIn standIn = new StandIn(port, data);
        System.out.println("stand-in listening on " + standIn.url() + ", data " + data.getAbsolutePath());
        // serves on this thread, so the process stays up until it is stopped
        standIn.accept();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "stand-in request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            if (request.length < 2)
                return;
            Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0)
                    headers.computeIfAbsent(h.substring(0, colon).trim(), k -> new ArrayList<String>()).add(h.substring(colon + 1).trim());
            }
            URI uri = URI.create(request[1]);
            String host = uri.getHost() != null ? uri.getHost() : first(headers, "Host");
            Exchange ex = new Exchange(request[0], host, uri.getPath() == null ? "" : uri.getPath(), uri.getRawQuery(), headers, body(in, headers));
            log.add(ex.method + " " + ex.path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            try {
                route(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.fail(500, Json.map("error", String.valueOf(e)));
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + " " + (ex.status < 300 ? "OK" : "Error") + "\r\n");
            for (Map.Entry<String, String> h : ex.replyHeaders.entrySet())
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            head.append("Content-Type: ").append(ex.contentType).append("\r\nContent-Length: ").append(ex.reply.length)
                    .append("\r\nConnection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(ex.reply);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away; nothing to answer
        }
    }

    private static String first(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet())
            if (e.getKey().equalsIgnoreCase(name))
                return e.getValue().get(0);
        return null;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                break;
            if (c != '\r')
                out.write(c);
        }
        return out.toString("ISO-8859-1");
    }

    /** The request body: Content-Length bytes, or the chunks of a chunked body. */
    private static byte[] body(InputStream in, Map<String, List<String>> headers) throws IOException {
        String length = first(headers, "Content-Length");
        if (length != null)
            return in.readNBytes(Integer.parseInt(length));
        if (!"chunked".equalsIgnoreCase(first(headers, "Transfer-Encoding")))
            return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0; size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
            out.write(in.readNBytes(size));
            line(in);
        }
        return out.toByteArray();
    }

    private void route(Exchange ex) {
        for (Part part : parts)
            if (part.handle(ex))
                return;
        ex.fail(404, Json.map("error", "not handled: " + ex.path));
    }
}
