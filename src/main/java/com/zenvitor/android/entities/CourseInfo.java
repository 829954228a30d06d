/*
 * Holds course metadata and a playlist of items: ids, name, license, revisions, freeze flag,
 * timestamp, state and time limits. The metadata converts to and from a parameter string through a
 * ParamCodec built with "#" and "!". serialize compares each field against the DEFAULT instance.
 * parse reads sub-version 1 fields, falling back to DEFAULT values for missing keys, then parses
 * the timestamp. setDefaults, duplicate and clone all copy state through copyFrom, which rebuilds
 * the playlist.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.settings.ParametersBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;

public class CourseInfo extends ParametersBase {
    private static final ParamCodec codec = new ParamCodec("#", "!");
    /**
     * Baseline values for serialize and parse: empty strings, revision 0, no size limit, a limit
     * of 1 day, and not regenerated. frozen is false, freezedRev is 0 and state is ENABLE. Its
     * dateTime is the moment the class is initialised.
     */
    private static CourseInfo DEFAULT = new CourseInfo("", "", "", "", 0, "",
            true, 1, false);
    private static final String KEY_IS_REGENERATED = "IsRegenerated";
    private static final String KEY_ID = "ID";
    private static final String KEY_NAME = "Name";
    private static final String KEY_GUID = "Guid";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_LICENSE = "Lic";
    private static final String KEY_REV = "Rev";
    private static final String KEY_FREEZE = "IsFreeze";
    private static final String KEY_FREEZARED_REV = "FreezedRev";
    private static final String KEY_DATETIME = "DateTime";
    private static final String KEY_STATE = "State";
    private static final String KEY_COURSE_NO_LIMIT = "IsCourseNoLimit";
    private static final String KEY_COURSE_LIMIT_DAYS = "CourseLimitDays";
    private String name;
    private String guid;
    private String id;
    private String description;
    private String license;
    private int rev;
    private int freezedRev;
    private boolean frozen;
    private Date dateTime;
    private boolean courseNoLimit;
    private int courseLimitDays;
    private boolean flagRegenerated;
    private CourseEntity owner;
    private boolean regenerated = true;
    private final List<PlaylistItem> playlistItems = new ArrayList<PlaylistItem>();
    private int state = CourseState.ENABLE.value;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning goes through duplicate, so the copy gets its own Date and new playlist items
        // instead of sharing references.
        return this.duplicate();
    }

    private CourseInfo() {
    }

    /**
     * dateTime starts as the current time, and state starts as ENABLE.
     */
    private CourseInfo(String id, String name, String guid, String desc, int rev, String lic, boolean courseNoLimit, int courseLimitDays, boolean isRegenerated) {
        this.id = id;
        this.name = name;
        this.guid = guid;
        this.description = desc;
        this.license = lic;
        this.rev = rev;
        this.dateTime = new Date();
        this.state = CourseState.ENABLE.value;
        this.courseNoLimit = courseNoLimit;
        this.courseLimitDays = courseLimitDays;
        this.flagRegenerated = isRegenerated;
    }

    void setOwner(CourseEntity owner) {
        this.owner = owner;
    }

    public String getName() {
        return this.name;
    }

    public String getGuid() {
        return this.guid;
    }

    public boolean isRegenerated() {
        return flagRegenerated;
    }

    public String getId() {
        return this.id;
    }

    public String getDescription() {
        return this.description;
    }

    public String getLicense() {
        return this.license;
    }

    public int getRev() {
        return this.rev;
    }

    public boolean isFrozen() {
        return this.frozen;
    }

    public int getFreezedRev() {
        return this.freezedRev;
    }

    public List<PlaylistItem> getItems() {
        return this.playlistItems;
    }

    /**
     * serialize tags its output with this value, and parse does not read any sub-version above it.
     */
    public int getSubVersion() {
        return 1;
    }

    @Override
    protected ParamCodec getTable() {
        return codec;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public boolean isCourseNoLimit() {
        return courseNoLimit;
    }

    public int getCourseLimitDays() {
        return courseLimitDays;
    }

    @Override
    public String serialize(final int ver, DetailLevel detailLevel) {
        final Map<String, String> fields = new HashMap<String, String>();
        super.writeHeader(fields, ver, detailLevel);

        // The literal false equals DEFAULT.isRegenerated(), because DEFAULT is built with false.
        writeValueIfChanged(fields, KEY_IS_REGENERATED, isRegenerated(), false);
        writeValueIfChanged(fields, KEY_ID, getId(), CourseInfo.DEFAULT.getId());
        // Name, description and license are escaped before writing, and parse unescapes exactly
        // these three fields.
        writeValueIfChanged(fields, KEY_NAME, ParamCodec.escape(getName()), CourseInfo.DEFAULT.getName());
        writeValueIfChanged(fields, KEY_GUID, getGuid(), CourseInfo.DEFAULT.getGuid());
        writeValueIfChanged(fields, KEY_DESCRIPTION, ParamCodec.escape(getDescription()), CourseInfo.DEFAULT.getDescription());
        writeValueIfChanged(fields, KEY_LICENSE, ParamCodec.escape(getLicense()), CourseInfo.DEFAULT.getLicense());
        writeValueIfChanged(fields, KEY_REV, getRev(), CourseInfo.DEFAULT.getRev());
        writeValueIfChanged(fields, KEY_FREEZE, isFrozen(), CourseInfo.DEFAULT.isFrozen());
        writeValueIfChanged(fields, KEY_FREEZARED_REV, getFreezedRev(), CourseInfo.DEFAULT.getFreezedRev());
        // The formatted date string is compared against null rather than a DEFAULT value.
        writeValueIfChanged(fields, KEY_DATETIME, formatDateTime(), null);
        writeValueIfChanged(fields, KEY_STATE, this.state, CourseInfo.DEFAULT.state);
        writeValueIfChanged(fields, KEY_COURSE_LIMIT_DAYS, getCourseLimitDays(), CourseInfo.DEFAULT.getCourseLimitDays());
        writeValueIfChanged(fields, KEY_COURSE_NO_LIMIT, isCourseNoLimit(), CourseInfo.DEFAULT.isCourseNoLimit());

        return ParamCodec.serializeDefault(this.getSubVersion(), fields, ver);
    }

    private String formatDateTime() {
        final SimpleDateFormat formatter = CourseInfo.createDateFormat();
        return formatter.format(this.getDateTime());
    }

    @Override
    protected void parse(final String parameters) {
        // The sub-version is stored even when it is newer. In that case parse returns with every
        // field left unchanged.
        final int subVersion = this.getTable().parseSubVersion(parameters);
        this.setVersion(subVersion);
        if (subVersion > this.getSubVersion()) {
            return;
        }
        final Map<String, String> properties = this.getTable().parse(parameters);
        switch (subVersion) {
            case 1: {
                // Each field falls back to the DEFAULT value when its key is missing from the
                // parsed map.
                this.flagRegenerated = this.<Boolean>readValue(properties, KEY_IS_REGENERATED, false, Boolean.class);
                this.id = this.<String>readValue(properties, KEY_ID, CourseInfo.DEFAULT.getId(), String.class);
                String val = this.<String>readValue(properties, KEY_NAME, CourseInfo.DEFAULT.getName(), String.class);
                this.name = ParamCodec.unescape(val);
                this.guid = this.<String>readValue(properties, KEY_GUID, CourseInfo.DEFAULT.getGuid(), String.class);
                val = this.<String>readValue(properties, KEY_DESCRIPTION, CourseInfo.DEFAULT.getDescription(), String.class);
                this.description = ParamCodec.unescape(val);
                val = this.<String>readValue(properties, KEY_LICENSE, CourseInfo.DEFAULT.getLicense(), String.class);
                this.license = ParamCodec.unescape(val);
                this.rev = this.<Integer>readValue(properties, KEY_REV, CourseInfo.DEFAULT.getRev(), Integer.class);
                this.frozen = this.<Boolean>readValue(properties, KEY_FREEZE, CourseInfo.DEFAULT.isFrozen(), Boolean.class);
                this.freezedRev = this.<Integer>readValue(properties, KEY_FREEZARED_REV, CourseInfo.DEFAULT.getFreezedRev(), Integer.class);
                this.state = this.<Integer>readValue(properties, KEY_STATE, CourseInfo.DEFAULT.state, Integer.class);
                this.courseNoLimit = this.<Boolean>readValue(properties, KEY_COURSE_NO_LIMIT, CourseInfo.DEFAULT.isCourseNoLimit(), Boolean.class);
                this.courseLimitDays = this.<Integer>readValue(properties, KEY_COURSE_LIMIT_DAYS, CourseInfo.DEFAULT.getCourseLimitDays(), Integer.class);
                boolean hasError = false;
                try {
                    final SimpleDateFormat formatter = CourseInfo.createDateFormat();
                    // If "DateTime" is absent, the "Date" key is tried instead. If both are
                    // absent, parsing "" throws, and the catch block sets the time to now.
                    if (properties.containsKey(KEY_DATETIME)) {
                        this.dateTime = formatter.parse(this.<String>readValue(properties, KEY_DATETIME, "", String.class));
                    } else {
                        this.dateTime = formatter.parse(this.<String>readValue(properties, "Date", "", String.class));
                    }
                } catch (Exception ex) {
                    // When the date can't be parsed, dateTime becomes the current time and the
                    // local-zone step below is skipped.
                    this.dateTime = new Date();
                    hasError = true;
                }
                if (hasError)// Не получилось разобрать дату, выходим, так как мы уже ставим текущую
                    return;
                // Дата имеет формат GMT, вся дата в локальном формате
                final SimpleDateFormat localFormatter = CourseInfo.createLocalDateFormat();
                // Formats the instant in the device's zone, then parses it back in that same zone,
                // so the result is kept at one-second precision.
                final String dataValue = localFormatter.format(this.dateTime);
                try {
                    this.dateTime = localFormatter.parse(dataValue);
                } catch (ParseException ex2) {
                    this.dateTime = new Date();
                }
            }
        }
    }

    @Override
    protected void setDefaults() {
        // Resets every field and clears the playlist without raising a change notification.
        this.copyFrom(CourseInfo.DEFAULT, false);
    }

    public CourseInfo duplicate() {
        final CourseInfo copy = new CourseInfo();
        copy.copyFrom(this, false);
        return copy;
    }

    /**
     * A null source is ignored. from.dateTime must not be null, because it is cloned. Playlist
     * items are rebuilt as new PlaylistItem objects belonging to this instance. notifyChanged runs
     * only when notify is true.
     */
    void copyFrom(final CourseInfo from, final boolean notify) {
        if (from == null) {
            return;
        }
        this.id = from.getId();
        this.name = from.getName();
        this.guid = from.getGuid();
        this.description = from.getDescription();
        this.license = from.getLicense();
        this.rev = from.getRev();
        this.frozen = from.isFrozen();
        this.freezedRev = from.getFreezedRev();
        this.dateTime = (Date) from.dateTime.clone();
        this.state = from.state;
        this.courseNoLimit = from.isCourseNoLimit();
        this.courseLimitDays = from.getCourseLimitDays();
        this.flagRegenerated = from.isRegenerated();
        this.playlistItems.clear();
        for (PlaylistItem item : from.getItems())
            this.playlistItems.add(new PlaylistItem(item.getTitle(), item.getIndex(), item.getUrl(), item.getKind()));

        if (notify)
            this.notifyChanged();
    }

    /**
     * Uses the pattern "dd MM yyyy HH:mm:ss" with a fixed SimpleTimeZone whose ID is "UTC". A new
     * formatter on each call means no SimpleDateFormat instance is shared between callers.
     */
    private static SimpleDateFormat createDateFormat() {
        final SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
        format.setTimeZone(new SimpleTimeZone(2, "UTC"));
        return format;
    }

    private static SimpleDateFormat createLocalDateFormat() {
        final SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
        // Same pattern as createDateFormat, but uses the device's current default time zone.
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        return format;
    }

    /**
     * Starts from an empty instance and lets the base class createForKey fill it from the string
     * and attach the notifier.
     */
    public static CourseInfo fromString(INotifier notifier, final String parameters) {
        CourseInfo ci = new CourseInfo();
        return createForKey(ci, notifier, parameters);
    }

    static public enum CourseState {
        NONE(0),
        DISABLE(1),
        ENABLE(2),
        /**
         * ALL is the bit mask 1 | 2 = 3, covering both DISABLE and ENABLE.
         */
        ALL(DISABLE.value | ENABLE.value);

        public final int value;

        private CourseState(int val) {
            this.value = val;
        }
    }

    /**
     * This is an inner class, so each item is tied to a CourseInfo instance.
     */
    public class PlaylistItem implements Comparable {
        private final int position;
        private final String url;
        private final String title;
        private final int kind;

        public PlaylistItem(final String title, final int position, final String url, int kind) {
            this.position = position;
            this.url = url;
            this.title = title;
            this.kind = kind;
        }

        public String getTitle() {
            return this.title;
        }

        public int getIndex() {
            return this.position;
        }

        public String getUrl() {
            return this.url;
        }

        public int getKind() {
            return kind;
        }

        @Override
        public int compareTo(Object another) {
            PlaylistItem otherItem = (another instanceof PlaylistItem ? (PlaylistItem) another : null);
            // Items sort by ascending index, so index 2 compared with index 5 gives -3. Any object
            // that is not a PlaylistItem compares as less (-1).
            return otherItem != null ? getIndex() - otherItem.getIndex() : -1;
        }
    }
}
