/*
 * Holds a profile's values in one JSON-backed store and gives typed access to them through field
 * descriptors. Subclasses build descriptors with the static factories (strP, intP and the list
 * factories), wrap them into properties bound to this object, and register cached fields by key.
 * get, getArray, getObject and getString read from the store. put writes to the store and records
 * the name in an optional monitor set, while flush writes without recording it. applyFrom copies
 * only the names another profile's monitor recorded, copyFrom copies every member, and both reset
 * this object's registered field of the same name. Each public method is synchronized on the
 * instance.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.entities.profile.item.AuthStatusListField;
import com.zenvitor.android.entities.profile.item.AuthStatusListProperty;
import com.zenvitor.android.entities.profile.item.BillListField;
import com.zenvitor.android.entities.profile.item.BillListProperty;
import com.zenvitor.android.entities.profile.item.BillLog;
import com.zenvitor.android.entities.profile.item.BillOperationListField;
import com.zenvitor.android.entities.profile.item.BillOperationListProperty;
import com.zenvitor.android.entities.profile.item.GalleryListField;
import com.zenvitor.android.entities.profile.item.GalleryListProperty;
import com.zenvitor.android.entities.profile.item.HostSummaryListField;
import com.zenvitor.android.entities.profile.item.HostSummaryListProperty;
import com.zenvitor.android.entities.profile.item.IntegerField;
import com.zenvitor.android.entities.profile.item.IntegerProperty;
import com.zenvitor.android.entities.profile.item.KeyedCache;
import com.zenvitor.android.entities.profile.item.MomentFilterListField;
import com.zenvitor.android.entities.profile.item.MomentFilterListProperty;
import com.zenvitor.android.entities.profile.item.RatedItemListField;
import com.zenvitor.android.entities.profile.item.RatedItemListProperty;
import com.zenvitor.android.entities.profile.item.ReviewListField;
import com.zenvitor.android.entities.profile.item.ReviewListProperty;
import com.zenvitor.android.entities.profile.item.ReviewRecord;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringListField;
import com.zenvitor.android.entities.profile.item.StringListProperty;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.entities.profile.item.StringSet;
import com.zenvitor.android.entities.profile.item.TravelCountListField;
import com.zenvitor.android.entities.profile.item.TravelCountListProperty;
import com.zenvitor.android.entities.profile.item.TravelPlanListField;
import com.zenvitor.android.entities.profile.item.TravelPlanListProperty;
import com.zenvitor.android.entities.profile.item.TravelPlanSummaryListField;
import com.zenvitor.android.entities.profile.item.TravelPlanSummaryListProperty;
import com.zenvitor.android.entities.profile.item.TravelRecordListField;
import com.zenvitor.android.entities.profile.item.TravelRecordListProperty;
import com.zenvitor.android.entities.profile.item.UserReviewListField;
import com.zenvitor.android.entities.profile.item.UserReviewListProperty;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.RatedItem;
import com.zenvitor.chat.model.TravelPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProfileBase {
    /**
     * Registered cached fields, keyed by getKey(). Registering a second field with the same key
     * replaces the first. applyMember looks fields up here by member name, so only a field whose
     * key equals a member name is ever reset by a copy.
     */
    private final Map<String, KeyedCache> _fields = new HashMap<String, KeyedCache>();
    /**
     * The one store that every read, write, copy and toString goes through. It is fixed at
     * construction.
     */
    private final JsonBacked _source;
    /**
     * An optional set of member names changed through put or copyFrom. It stays null until
     * setMonitor is called, and while it is null no change is recorded.
     */
    private StringSet _monitor;

    /**
     * Wraps the payload string in a JsonBacked store. This constructor is package-private, so only
     * classes in this package can build a profile from a string.
     */
    ProfileBase(String payload) {
        _source = new JsonBacked(payload);
    }

    protected ProfileBase(JSONObject data) {
        _source = new JsonBacked(data);
    }

    protected ProfileBase() {
        this("");
    }

    private JsonBacked getSource() {
        return _source;
    }

    /**
     * Returns its argument, so a subclass can register a field and assign it in one expression.
     */
    public synchronized <V extends KeyedCache> V register(V field) {
        _fields.put(field.getKey(), field);
        return field;
    }

    private StringSet getMonitor() {
        return _monitor;
    }

    /**
     * Each wrapField overload pairs a descriptor with this profile, so the property reads and
     * writes through this object. Every call creates a new property object.
     */
    protected IntegerProperty wrapField(IntegerField field) {
        return new IntegerProperty(field, this);
    }

    protected StringProperty wrapField(StringField field) {
        return new StringProperty(field, this);
    }

    protected MomentFilterListProperty wrapField(MomentFilterListField field) {
        return new MomentFilterListProperty(field, this);
    }

    protected RatedItemListProperty wrapField(RatedItemListField field) {
        return new RatedItemListProperty(field, this);
    }

    protected GalleryListProperty wrapField(GalleryListField field) {
        return new GalleryListProperty(field, this);
    }

    protected TravelRecordListProperty wrapField(TravelRecordListField field) {
        return new TravelRecordListProperty(field, this);
    }

    protected TravelPlanSummaryListProperty wrapField(TravelPlanSummaryListField field) {
        return new TravelPlanSummaryListProperty(field, this);
    }

    protected UserReviewListProperty wrapField(UserReviewListField field) {
        return new UserReviewListProperty(field, this);
    }

    protected BillOperationListProperty wrapField(BillOperationListField field) {
        return new BillOperationListProperty(field, this);
    }

    protected BillListProperty wrapField(BillListField field) {
        return new BillListProperty(field, this);
    }

    protected ReviewListProperty wrapField(ReviewListField field) {
        return new ReviewListProperty(field, this);
    }

    protected AuthStatusListProperty wrapField(AuthStatusListField field) {
        return new AuthStatusListProperty(field, this);
    }

    protected TravelCountListProperty wrapField(TravelCountListField field) {
        return new TravelCountListProperty(field, this);
    }

    protected HostSummaryListProperty wrapField(HostSummaryListField field) {
        return new HostSummaryListProperty(field, this);
    }

    protected TravelPlanListProperty wrapField(TravelPlanListField field) {
        return new TravelPlanListProperty(field, this);
    }

    protected StringListProperty wrapField(StringListField field) {
        return new StringListProperty(field, this);
    }

    /**
     * bind exists for only four descriptor kinds (int, string, user-review list and gallery list),
     * and each one simply forwards to the matching wrapField.
     */
    protected IntegerProperty bind(IntegerField field) {
        return wrapField(field);
    }

    protected StringProperty bind(StringField field) {
        return wrapField(field);
    }

    protected UserReviewListProperty bind(UserReviewListField field) {
        return wrapField(field);
    }

    protected GalleryListProperty bind(GalleryListField field) {
        return wrapField(field);
    }

    /**
     * Reads by the field's name and passes the field's default for the store to use as the
     * fallback. For example, a field made by intP(name) supplies 0.
     */
    public synchronized int get(IntegerField field) {
        return getSource().getInt(field.getName(), field.getDefaultValue());
    }

    /**
     * Like the int overload, it passes the descriptor's own default value to the store's
     * getStringOrDefault.
     */
    public synchronized String get(StringField field) {
        return getSource().getStringOrDefault(field.getName(), field.getDefaultValue());
    }

    /**
     * These raw accessors take a bare name and pass no default, so what they return for an absent
     * member depends on JsonBacked alone.
     */
    public synchronized JSONArray getArray(String name) {
        return getSource().getArray(name);
    }

    public synchronized JSONObject getObject(String name) {
        return getSource().getObject(name);
    }

    public synchronized String getString(String name) {
        return getSource().getString(name);
    }

    /**
     * The order is write, then record. The value goes into the store first, and only then is the
     * name added to the monitor, so applyFrom on another profile can copy the new value.
     */
    public synchronized void put(String name, Object value) {
        flush(name, value);
        apply(name);
    }

    /**
     * Follows the same two steps as the Object overload, but writes through the store's putInt.
     */
    public synchronized void put(String name, int value) {
        flush(name, value);
        apply(name);
    }

    /**
     * Writes to the store without touching the monitor. A change made here is therefore not picked
     * up by another profile's applyFrom, though copyFrom still copies it.
     */
    public synchronized void flush(String name, Object value) {
        getSource().putValue(name, value);
    }

    public synchronized void flush(String name, int value) {
        getSource().putInt(name, value);
    }

    /**
     * Does nothing when no monitor is attached. Adding a name that is already present depends on
     * the StringSet behaviour.
     */
    private void apply(String name) {
        StringSet monitor = getMonitor();
        if (monitor != null) {
            monitor.add(name);
        }
    }

    /**
     * The package-private short form. The two-argument overload below is protected, so subclasses
     * outside this package can choose their own default.
     */
    static StringField strP(String name) {
        return new StringField(name, "");
    }

    protected static StringField strP(String name, String defaultValue) {
        return new StringField(name, defaultValue);
    }

    /**
     * The one-argument form uses 0 as the default.
     */
    static IntegerField intP(String name) {
        return new IntegerField(name, 0);
    }

    static IntegerField intP(String name, int defaultValue) {
        return new IntegerField(name, defaultValue);
    }

    /**
     * Each list factory below passes the property name and the default items straight to the
     * matching list-field constructor, with no copying or checks of its own.
     */
    static MomentFilterListField langP(String property, List<MomentFilter> items) {
        return new MomentFilterListField(property, items);
    }

    static RatedItemListField counP(String property, List<RatedItem> items) {
        return new RatedItemListField(property, items);
    }

    static GalleryListField gallP(String property, List<GalleryFlags> defaultItems) {
        return new GalleryListField(property, defaultItems);
    }

    static TravelRecordListField hostP(String property, List<TravelRecord> defaultItems) {
        return new TravelRecordListField(property, defaultItems);
    }

    static TravelPlanSummaryListField travP(String property, List<TravelPlanSummary> defaultItems) {
        return new TravelPlanSummaryListField(property, defaultItems);
    }

    static UserReviewListField revP(String property, List<UserReview> defaultItems) {
        return new UserReviewListField(property, defaultItems);
    }

    static BillOperationListField billP(String property, List<BillOperation> defaultItems) {
        return new BillOperationListField(property, defaultItems);
    }

    static BillListField biMeP(String property, List<BillLog> defaultItems) {
        return new BillListField(property, defaultItems);
    }

    static ReviewListField reviewP(String property, List<ReviewRecord> defaultItems) {
        return new ReviewListField(property, defaultItems);
    }

    static AuthStatusListField hoscP(String property, List<AuthStatus> defaultItems) {
        return new AuthStatusListField(property, defaultItems);
    }

    static TravelCountListField tracP(String property, List<TravelCount> defaultItems) {
        return new TravelCountListField(property, defaultItems);
    }

    static HostSummaryListField lashP(String property, List<HostSummary> defaultItems) {
        return new HostSummaryListField(property, defaultItems);
    }

    static TravelPlanListField lastP(String property, List<TravelPlan> defaultItems) {
        return new TravelPlanListField(property, defaultItems);
    }

    static StringListField strListP(String property, List<String> defaultItems) {
        return new StringListField(property, defaultItems);
    }

    /**
     * Copies one raw value from src's store into dst's store. It then calls reset() on dst's
     * registered field with the same key, if there is one, so that field is told its member
     * changed. Fields registered under other keys are left as they are.
     */
    private static void applyMember(ProfileBase dst, ProfileBase src, String memberName) {
        Object value = src.getSource().getRaw(memberName);
        dst.getSource().putValue(memberName, value);
        KeyedCache field = dst._fields.get(memberName);
        if (field != null)
            field.reset();
    }

    /**
     * Builds a new mutable list with the one item, or an empty list when the item is null. For
     * example, toArgsList(x) gives [x] and toArgsList(null) gives [].
     */
    static <TItem> List<TItem> toArgsList(TItem defaultItem) {
        List<TItem> result = new ArrayList<TItem>();
        if (defaultItem != null)
            result.add(defaultItem);
        return result;
    }

    /**
     * Calls flush() on every registered field. The HashMap gives no fixed order, so the fields are
     * flushed in an unspecified order.
     */
    synchronized void flush() {
        for (Map.Entry<String,KeyedCache> entry : _fields.entrySet()) {
            entry.getValue().flush();
        }
    }

    /**
     * Attaches the set that put, the int put and copyFrom record names into. Passing null stops
     * the recording.
     */
    final synchronized void setMonitor(StringSet monitor) {
        _monitor = monitor;
    }

    /**
     * Copies from src only the names recorded in src's monitor, and returns at once when src has
     * no monitor or an empty one. The names stay in src's monitor, because nothing here clears it.
     * A caller that wants only newer changes next time must clear it or attach a new set.
     */
    synchronized void applyFrom(ProfileBase src) {
        StringSet monitor = src.getMonitor();
        if (monitor == null || monitor.isEmpty())
            return;
        for (String memberName : monitor) {
            applyMember(this, src, memberName);
        }
    }

    /**
     * Copies every member name that src's store iterates. Each name is recorded in this object's
     * own monitor, not in src's, so a later applyFrom from this object passes the changes on. A
     * null src is ignored.
     */
    synchronized void copyFrom(ProfileBase src) {
        if (src == null)
            return;
        Iterator<String> membersIt = src.getSource().iterator();
        StringSet monitor = getMonitor();
        while (membersIt.hasNext()) {
            String memberName = membersIt.next();
            applyMember(this, src, memberName);
            if (monitor != null) {
                monitor.add(memberName);
            }
        }
    }

    public synchronized JSONObject deepClone() {
        return getSource().copyJson();
    }

    public synchronized JSONObject getMembers() {
        return getSource().getJson();
    }

    @Override
    public synchronized String toString() {
        return getSource().toString();
    }
}
