package com.zenvitor.standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in part: file and picture storage (upload and download), and the ping address.
 * A multipart POST (the files server's /api/v1/Upload, or a picture upload naming a container)
 * keeps each file part in memory at /{container}/{file name} (container "files" when none, the
 * upload's name made unique), lowercased as the app builds storage addresses; a GET of a kept path
 * answers its bytes, the avatar sizes (_avatar200/400/600) answering the file itself. A GET of a
 * country's iconUrl in Country.json answers the plain placeholder picture data/flag.png. GET /ping
 * answers 200. Other parts and tests keep or read files with {@link #put} and {@link #get}.
 */
public final class FilesApi implements Part {
    private static final Pattern DISPOSITION = Pattern.compile("filename=\"([^\"]*)\"(?:; container=\"([^\"]*)\")?");
    private final StandIn standIn;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    FilesApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        String type = ex.header("Content-Type");
        if (ex.method.equals("GET") && ex.path.equals("/ping")) {
            ex.json(Json.map());
        } else if (ex.method.equals("POST") && type != null && type.startsWith("multipart/form-data")) {
            List<String> urls = upload(ex, type);
            if (urls.isEmpty())
                return false;
            if (ex.path.endsWith("/api/v1/Upload"))
                ex.json(Json.map("data", Json.map("url", urls.get(0))));
            else
                ex.json(Json.map("data", Json.map("url", urls.get(0), "urls", urls)));
        } else if (ex.method.equals("GET") && get(ex.path) != null) {
            ex.reply = get(ex.path);
            ex.contentType = ex.path.endsWith(".png") ? "image/png" : ex.path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        } else if (ex.method.equals("GET") && isFlag(ex.path)) {
            try {
                ex.reply = Files.readAllBytes(new File(standIn.data, "flag.png").toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ex.contentType = "image/png";
        } else {
            return false;
        }
        return true;
    }

    /** Keeps each file part; returns their addresses. */
    private List<String> upload(Exchange ex, String type) {
        List<String> urls = new ArrayList<String>();
        int at = type.indexOf("boundary=");
        if (at < 0)
            return urls;
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps every byte as one char, so the file bytes come back unchanged.
        String body = new String(ex.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher m = DISPOSITION.matcher(end < 0 ? "" : part.substring(0, end));
            if (!m.find())
                continue;
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            String container = m.group(2) == null || m.group(2).isEmpty() ? "files" : m.group(2);
            String name = container.equals("files") ? UUID.randomUUID().toString().substring(0, 8) + "-" + m.group(1) : m.group(1);
            String path = "/" + container + "/" + name;
            put(path, content.getBytes(StandardCharsets.ISO_8859_1));
            urls.add(standIn.url() + path.toLowerCase());
        }
        return urls;
    }

    /** Whether the path is a country's iconUrl in Country.json. */
    private boolean isFlag(String path) {
        for (Object country : standIn.mirror.list("Country"))
            if (path.equalsIgnoreCase(String.valueOf(((Map<?, ?>) country).get("iconUrl"))))
                return true;
        return false;
    }

    public void put(String path, byte[] bytes) {
        files.put(path.toLowerCase(), bytes);
    }

    /** The bytes kept at the path (or at the path without an avatar size), or null. */
    public byte[] get(String path) {
        byte[] bytes = files.get(path.toLowerCase());
        return bytes != null ? bytes : files.get(path.toLowerCase().replaceFirst("_avatar[246]00(\\.[^./]*)?$", "$1"));
    }
}
