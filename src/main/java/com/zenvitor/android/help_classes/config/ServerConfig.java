/*
 * Turns a server description JSON into url strings, a storage endpoint number and a revision,
 * downgrading https: to http: when secure connections are off. It then hands out url holders built
 * from those strings. parse or fromJson builds an instance, and each holder getter creates its
 * holder on first request and caches it, so one parse yields one fixed set of urls. Storage
 * requests choose between the direct storage and CDN holders by a flag, or by comparing a
 * profile's endpoint id with this server's. toString writes the values back as JSON.
 */
package com.zenvitor.android.help_classes.config;

import android.text.TextUtils;

import com.zenvitor.android.help_classes.AppLogger;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {
    /**
     * Compiled on first use by getHttpsPattern and shared by all instances.
     */
    private static Pattern httpsPattern;
    private String session;
    private String travel;
    private String mirror;
    private String mirrorCdn;
    private String storage;
    private String storageCdn;
    /**
     * Taken from storageEndpointNumber, else id, else -1. getUrlBuilder compares profile endpoint
     * ids against it, and ChatUrls receives it as the relay index.
     */
    private int storageEndpointNumber;
    private String ping;
    private String storageDirect;
    private String chat;
    private int revision;
    private String files;

    public static ServerConfig parse(final String json) throws JSONException {
        // Malformed text throws JSONException from the JSONObject constructor; missing keys do
        // not, since fromJson reads with opt calls that default.
        return fromJson(new JSONObject(json));
    }

    public static ServerConfig fromJson(final JSONObject info) {
        final boolean isSecureConnection = AppConfig.instance.isSecureConnection();
        final ServerConfig conf = new ServerConfig();
        // optString returns an empty string for a missing key, so absent urls are empty, never
        // null.
        conf.session = readUrl(info, "session", isSecureConnection);
        conf.mirror = readUrl(info, "mirror", isSecureConnection);
        // An empty or missing mirror falls back to the mirrorServer key.
        if (TextUtils.isEmpty(conf.mirror))
            conf.mirror = readUrl(info, "mirrorServer", isSecureConnection);
        conf.mirrorCdn = readUrl(info, "mirrorCdn", isSecureConnection);
        conf.storage = readUrl(info, "storage", isSecureConnection);
        conf.storageCdn = readUrl(info, "storageCdn", isSecureConnection);
        conf.storageDirect = readUrl(info, "storageDirect", isSecureConnection);
        conf.files = readUrl(info, "files", isSecureConnection);
        conf.ping = readUrl(info, "ping", isSecureConnection);
        conf.travel = readUrl(info, "travel", isSecureConnection);
        conf.chat = readUrl(info, "chat", isSecureConnection);
        conf.storageEndpointNumber = info.optInt("storageEndpointNumber", -1);
        // -1 counts as missing, so an explicit storageEndpointNumber of -1 also falls back to id;
        // for example {"id":2} gives 2, which makes isV4 true.
        if (conf.storageEndpointNumber == -1)
            conf.storageEndpointNumber = info.optInt("id", -1);
        conf.revision = info.optInt("revision", -1);
        return conf;
    }

    // Without a secure connection the first "https:" is downgraded to "http:"
    private static String readUrl(final JSONObject info, final String key, final boolean isSecureConnection) {
        String url = info.optString(key);
        // replaceFirst changes only the first lowercase match: a value starting with https: gets
        // http: instead, a later https: in the same string stays, and HTTPS: in capitals is not
        // matched.
        return isSecureConnection ? url : getHttpsPattern().matcher(url).replaceFirst("http:");
    }

    private static Pattern getHttpsPattern() {
        if (httpsPattern == null)
            httpsPattern = Pattern.compile("https:");
        return httpsPattern;
    }

    private String getSession() {
        return session;
    }

    private String getTravel() {
        return travel;
    }

    private String getMirror() {
        return mirror;
    }

    private String getMirrorCdn() {
        return mirrorCdn;
    }

    private String getStorage() {
        return storage;
    }

    private String getStorageCdn() {
        return storageCdn;
    }

    private String getChat() {
        return chat;
    }

    String getFiles() {
        return files;
    }

    public int getRevision() {
        return revision;
    }

    public String getMirrorUrl(final boolean cdn) {
        return cdn ? getMirrorCdn() : getMirror();
    }

    public String getPing() {
        return ping;
    }

    /**
     * A product folder on the direct storage host, e.g. "https://host" and "pkg/a.zip" give
     * "https://host/pkg/a.zip".
     */
    public String getFileUrl(final String folder) {
        // Trailing slashes on the host and leading slashes on the folder are stripped before one
        // slash joins them, so doubled slashes collapse. A null folder throws
        // NullPointerException.
        return storageDirect.replaceAll("/+$", "") + "/" + folder.replaceAll("^/+", "");
    }

    private VocabUrls mirrorUrls;
    private VocabUrls mirrorCdnUrls;
    private PhrasebookUrls phrasebookUrls;
    private PhrasebookUrls phrasebookCdnUrls;
    private MediaUrls storageUrls;
    private MediaUrls storageCdnUrls;
    private MediaUrls cdnUrls;
    private DeviceUrls sessionUrls;
    private ChatUrls chatUrls;
    private PayloadUrls chatRoutes;
    private InterfaceUrls socialUrls;
    /**
     * Each holder below is built on first request, under this object's lock, from the strings read
     * at parse time, and is then reused; none is ever rebuilt.
     */
    private synchronized MediaUrls getStorageUrlsPlain() {
        if (storageUrls == null)
            storageUrls = new MediaUrls(getStorage());
        return storageUrls;
    }
    private synchronized MediaUrls getStorageCdnUrlsPlain() {
        if (storageCdnUrls == null)
            storageCdnUrls = new MediaUrls(getStorageCdn());
        return storageCdnUrls;
    }
    private synchronized MediaUrls getCdnUrlsPlain() {
        if (cdnUrls == null)
            cdnUrls = new MediaUrls(getStorageCdn());
        return cdnUrls;
    }

    public synchronized DeviceUrls getSessionUrls() {
        if (sessionUrls == null)
            sessionUrls = new DeviceUrls(getSession());
        return sessionUrls;
    }

    public synchronized VocabUrls getMirrorUrls(final boolean cdn) {
        return cdn ? getMirrorCdnUrlsPlain() : getMirrorUrlsPlain();
    }
    private synchronized VocabUrls getMirrorUrlsPlain() {
        if (mirrorUrls == null)
            mirrorUrls = new VocabUrls(this, false);
        return mirrorUrls;
    }
    private synchronized VocabUrls getMirrorCdnUrlsPlain() {
        if (mirrorCdnUrls == null)
            mirrorCdnUrls = new VocabUrls(this, true);
        return mirrorCdnUrls;
    }

    public synchronized PayloadUrls getChatRoutes() {
        if (chatRoutes == null)
            chatRoutes = new PayloadUrls(this);
        return chatRoutes;
    }

    public synchronized InterfaceUrls getSocialUrls() {
        if (socialUrls == null)
            socialUrls = new InterfaceUrls(getTravel());
        return socialUrls;
    }

    public synchronized ChatUrls getChatUrls() {
        // The storage endpoint number doubles as the default relay index, which is used only when
        // the chat url is empty.
        if (chatUrls == null)
            chatUrls = new ChatUrls(getChat(), storageEndpointNumber);
        return chatUrls;
    }

    private synchronized PhrasebookUrls getPhrasebookUrlsPlain() {
        if (phrasebookUrls == null)
            phrasebookUrls = new PhrasebookUrls(this, false);
        return phrasebookUrls;
    }
    private synchronized PhrasebookUrls getPhrasebookCdnUrlsPlain() {
        if (phrasebookCdnUrls == null)
            phrasebookCdnUrls = new PhrasebookUrls(this, true);
        return phrasebookCdnUrls;
    }
    /**
     * Not synchronized itself; the two builders it calls are.
     */
    public PhrasebookUrls getPhrasebookUrls(final boolean cdn) {
        return cdn ? getPhrasebookCdnUrlsPlain() : getPhrasebookUrlsPlain();
    }

    public MediaUrls getStorageUrls(final boolean cdn) {
        MediaUrls urls;
        // Each branch falls back to the storage-CDN holder when its first choice reports an empty
        // name.
        if (cdn) {
            urls = getCdnUrlsPlain();
            if (urls.isNameEmpty())
                urls = getStorageCdnUrlsPlain();
        } else {
            urls = getStorageUrlsPlain();
            if (urls.isNameEmpty())
                urls = getStorageCdnUrlsPlain();
        }
        return urls;
    }

    /**
     * Storage urls for a profile on the given storage endpoint: this server's own storage for its
     * own endpoint, the storage CDN for any other.
     */
    public MediaUrls getUrlBuilder(final int endpointId) {
        // When this server's number is -1 because the JSON had neither key, every real endpoint id
        // differs from it and goes to the CDN side.
        return getStorageUrls(endpointId != getStorageEndpointNumber());
    }

    /**
     * Encodes text for a url, as a path segment or as a query value.
     */
    public TextEncoder getEncoder(final boolean pathSegment) {
        return new TextEncoder(pathSegment);
    }

    @Override
    public String toString() {
        final JSONObject json = new JSONObject();
        try {
            // Writes every key fromJson reads, with the endpoint number under
            // storageEndpointNumber rather than id; mirrorServer is not written.
            json.put("session", session);
            json.put("mirror", mirror);
            json.put("mirrorCdn", mirrorCdn);
            json.put("storage", storage);
            json.put("storageCdn", storageCdn);
            json.put("storageDirect", storageDirect);
            json.put("files", files);
            json.put("ping", ping);
            json.put("storageEndpointNumber", storageEndpointNumber);
            json.put("chat", chat);
            json.put("revision", revision);
            json.put("travel", travel);
        } catch (Exception e) {
            // A failing put is logged, and the JSON built so far is returned.
            AppLogger.logUntaggedError(e);
        }
        return json.toString();
    }

    public int getStorageEndpointNumber() {
        return storageEndpointNumber;
    }

    public boolean isV4() {
        // The -1 left by missing JSON keys gives false here and in isChinaServer.
        return getStorageEndpointNumber() == 2;
    }

    /**
     * Storage endpoint number 1 is the China server, the same index ChatUrls uses for its relays.
     */
    public boolean isChinaServer() {
        return getStorageEndpointNumber() == 1;
    }
}
