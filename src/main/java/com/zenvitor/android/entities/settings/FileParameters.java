/*
 * Describes a file reference (a path, an own flag and a tag) and stores it as a key/value string
 * through ParamCodec with the "$" and "|" separators. createWithKey loads the string, or DEFAULT
 * when it is empty, and then attaches an IElementNotifier. getResolvedPath needs that notifier to
 * place an own file under the element's name. Paths pass through ParamCodec.escape on serialize
 * and ParamCodec.unescape on parse.
 */
package com.zenvitor.android.entities.settings;

import android.text.TextUtils;

import com.zenvitor.android.common.entities.interfaces.IElementNotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileParameters extends ParametersBase {
    private static final ParamCodec SEPARATORS = new ParamCodec("$", "|");
    public static final FileParameters DEFAULT = new FileParameters("", true);

    private String path;
    private boolean own;
    private String tag;

    private FileParameters(String path, boolean own) {
        this.path = path;
        this.own = own;
        this.tag = "";
    }

    public FileParameters() {
    }

    public static FileParameters createWithKey(IElementNotifier notifier, String key) {
        FileParameters parameters = new FileParameters();
        return createForKey(parameters, notifier, key);
    }

    public static FileParameters create(IElementNotifier notifier) {
        return createWithKey(notifier, "");
    }

    /**
     * A null or empty path gives ""; otherwise the last path segment is returned, e.g.
     * "media/a/photo.png" gives "photo.png".
     */
    public String getFileName() {
        return !TextUtils.isEmpty(path) ? org.apache.commons.io.FilenameUtils.getName(this.path) : "";
    }

    /**
     * An own file is joined under the notifier's element name: element "deck1" and path "img.png"
     * give the absolute form of "deck1/img.png", resolved against the working directory when
     * relative. This requires a non-null IElementNotifier. Other paths are returned as stored.
     */
    public String getResolvedPath() {
        return this.own ? new File(((IElementNotifier)getNotifier()).getElementName(), this.path).getAbsolutePath() : this.path;
    }

    public boolean isOwn() {
        return own;
    }

    public String getTag() {
        return tag;
    }

    public int getLatestVersion() {
        return 1;
    }

    @Override
    protected ParamCodec getTable() {
        return SEPARATORS;
    }

    @Override
    public String serialize(int version, EntityTypes.DetailLevel level) {
        final Map<String, String> map = new HashMap<>();
        writeHeader(map, version, level);
        // The path is escaped before it is compared with the default, so the stored text is the
        // escaped form that parse later unescapes.
        writeValueIfChanged(map, "Path", ParamCodec.escape(this.path), DEFAULT.path);
        writeValueIfChanged(map, "Own", own, DEFAULT.isOwn());
        writeValueIfChanged(map, "Tag", tag, DEFAULT.getTag());
        return ParamCodec.serializeDefault(getLatestVersion(), map, version);
    }

    @Override
    protected void parse(String data) {
        final int version = getTable().parseSubVersion(data);
        setVersion(version);
        if (getLatestVersion() >= version) {
            Map<String, String> map = getTable().parse(data);
            switch (version) {
                case 1:
                    this.path = ParamCodec.unescape(readValue(map, "Path", DEFAULT.path, String.class));
                    this.own = readValue(map, "Own", DEFAULT.isOwn(), Boolean.class);
                    this.tag = readValue(map, "Tag", DEFAULT.getTag(), String.class);
                    break;
            }
        }
    }

    @Override
    protected void setDefaults() {
        // Copies DEFAULT's three fields; during load no notifier is attached yet.
        copyFrom(DEFAULT);
    }

    public void copyFrom(FileParameters other) {
        assignFrom(other, true);
    }

    /**
     * A null source leaves the fields unchanged. The private path field can be read directly
     * because both objects are of this class.
     */
    void assignFrom(FileParameters other, boolean notifyListeners) {
        if (other != null) {
            this.path = other.path;
            this.own = other.isOwn();
            this.tag = other.getTag();
        }
    }
}
