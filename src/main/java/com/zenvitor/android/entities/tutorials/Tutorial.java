/*
 * Parses one tutorial from JSON and loads its thumbnail image on request. Required fields are read
 * with getString/getInt, optional ones fall back to defaults, and numeric codes are mapped to
 * BodyType and Importance. loadImage asks the profile's server client for the thumbnail and routes
 * the callbacks through an internal FileImageListener. That listener forwards start and
 * finished-download events to a CommentServerListener held only by a SoftReference. setProfile and
 * setListener must run before loadImage, because loadImage reads the profile and getListener
 * dereferences listenerRef. clearListener detaches the listener.
 */
package com.zenvitor.android.entities.tutorials;

import android.text.TextUtils;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.chat.CommentServerListener;
import com.zenvitor.chat.data.ChatTime;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class Tutorial extends ContentEntry {

    public enum BodyType {
        NO(0),
        YES(1),
        LINK(2);

        public final int code;

        BodyType(int code) {
            this.code = code;
        }

        /**
         * Linear scan over the three constants; a code with no match, such as 3, throws
         * IllegalArgumentException, so a bad has_body value makes the constructor throw.
         */
        public static BodyType fromInt(int code) {
            BodyType ctype = null;
            for (BodyType c : BodyType.values()) {
                if (c.code == code) {
                    ctype = c;
                    break;
                }
            }
            if (ctype == null)
                throw new IllegalArgumentException("EBodyType - fromInt");
            return ctype;
        }
    }

    public enum Importance {
        NORMAL(0),
        IMPORTANT(1),
        UPDATE(2);

        public final int code;

        Importance(int code) {
            this.code = code;
        }

        /**
         * Same lookup for Importance; the constructor passes 0 when "type" is missing, which maps
         * to NORMAL.
         */
        public static Importance fromInt(int code) {
            Importance ctype = null;
            for (Importance c : Importance.values()) {
                if (c.code == code) {
                    ctype = c;
                    break;
                }
            }
            if (ctype == null)
                throw new IllegalArgumentException("EType - fromInt");
            return ctype;
        }
    }

    private Date creationDate;
    private String language;
    private BodyType bodyType;
    private Importance importance;
    private String simpleHeader;
    private String htmlHeader;
    private String url;
    private String colorHeader;
    private String imageUrl;
    private String thumbUrl;
    private int sectionId;
    private String referenceName;

    /**
     * A soft reference lets the garbage collector reclaim the listener; after that get() returns
     * null and events are dropped.
     */
    private SoftReference<CommentServerListener> listenerRef;
    /**
     * Bridges image callbacks to the current listener. onRemoteFile forwards only when args report
     * the file as downloaded, while onStart forwards every time.
     */
    private FileImageListener imageListener = new FileImageListener() {

        @Override
        public void onRemoteFile(RemoteFileArgs args) {
            super.onRemoteFile(args);
            if (args.isDownloaded()) {
                CommentServerListener l = getListener();
                if (l != null)
                    l.onRemoteFile(args);
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            CommentServerListener l = getListener();
            if (l != null)
                l.onStart();
        }

    };

    public Tutorial(JSONObject entry) {
        super(entry);
        try {
            creationDate = ChatTime.parseDateTime(getString("date_creation"));
        } catch (ParseException e) {
            creationDate = new Date(0);
            AppLogger.logUntaggedError(e);
        }
        language = getString("lng");
        // has_body has no default and must be 0, 1 or 2.
        bodyType = BodyType.fromInt(getInt("has_body"));
        importance = Importance.fromInt(optInt("type", 0));
        simpleHeader = getString("simple_header");
        htmlHeader = getString("html_header");
        url = getString("url");
        // Defaults are a black header colour, an empty image URL (which makes hasImage false),
        // section -1 and an empty reference name.
        colorHeader = optString("color_header", "#000000");
        imageUrl = optString("img_url", "");
        sectionId = optInt("section_id", -1);
        referenceName = optString("reference_name", "");
    }

    @Override
    public ContentType getContentType() {
        return ContentType.TUTORIAL;
    }

    public void setListener(CommentServerListener listener) {
        listenerRef = new SoftReference<>(listener);
    }

    /**
     * TextUtils.isEmpty treats null and "" the same way, so either means no image.
     */
    public boolean hasImage() {
        return !TextUtils.isEmpty(getImageUrl());
    }

    /**
     * With an image, it requests the thumbnail and returns. With no image, or if the request
     * throws, it calls onStart directly so the listener still receives a start event.
     */
    public void loadImage() {
        if (hasImage()) {
            String thumb = getThumbUrl();
            try {
                // The thumbnail path is turned into a full URL by the profile's registry before
                // the request is queued with imageListener.
                getProfile().getServerClient().getImageListeners().request(new RemoteImageArgs(getProfile().getRegistry().getFileUrl(thumb)), imageListener);
                return;
            } catch (Exception ex) {
                AppLogger.logUntaggedError(ex);
            }
        }
        imageListener.onStart();
    }

    // Inserts the "_w200" suffix before the extension; falls back to the full image URL.
    private String getThumbUrl() {
        // Computed once and then cached, e.g. "img/a.png" becomes "img/a_w200.png". With no dot,
        // lastIndexOf returns -1 and insert throws, which leads to the catch.
        if (thumbUrl == null) {
            try {
                thumbUrl = new StringBuilder(getImageUrl()).insert(getImageUrl().lastIndexOf("."), "_w200").toString();
            } catch (Exception err) {
                thumbUrl = getImageUrl();
            }
        }
        return thumbUrl;
    }

    protected CommentServerListener getListener() {
        return listenerRef.get();
    }

    /**
     * Detaches only when the given listener equals the stored one, so a caller holding an older
     * listener cannot drop a newer one.
     */
    public void clearListener(CommentServerListener listener) {
        if (listener.equals(listenerRef.get()))
            listenerRef = new SoftReference<CommentServerListener>(null);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getColorHeader() {
        return colorHeader;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    public Importance getImportance() {
        return importance;
    }

    public String getSimpleHeader() {
        return simpleHeader;
    }

    public String getUrl() {
        return url;
    }

    public String getReferenceName() {
        return referenceName;
    }
}
