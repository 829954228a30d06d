/*
 * Holds one preset of slide settings plus per-setting tri-state flags that decide which source
 * supplies each setting. A static registry of setting names, built by reflection over SettingInfo
 * annotations on SlideSettings, drives default flags, key naming and lookups. Stored text is
 * parsed into flags, a guid, and category, course, playlist and common sub-presets under the keys
 * Flags, Guid, Cat, Crs, Pl and Common, and buildParams writes the same keys back. An optional
 * delegate overrides the key, the enabled state and the mode, and supplies the settings whose flag
 * is off.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.interfaces.AutoFlipSettings;
import com.zenvitor.android.entities.interfaces.Marker2;
import com.zenvitor.android.entities.interfaces.PlaybackSettings;
import com.zenvitor.android.entities.interfaces.PtrSettings;
import com.zenvitor.android.entities.interfaces.SettingInfo;
import com.zenvitor.android.entities.interfaces.SlideSettings;
import com.zenvitor.android.entities.settings.AutoForwardSettings;
import com.zenvitor.android.entities.settings.PointerSettings;
import com.zenvitor.android.entities.settings.SlideshowSettings;
import com.zenvitor.android.entities.settings.SubtitlesSettings;
import com.zenvitor.android.entities.settings.ValueParser;
import com.zenvitor.android.entities.settings.WordSettings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PresetEntity extends ParamEntity implements SlideSettings
{
    private boolean initialized = true;
    private String category;
    /**
     * Maps each annotated setting name to its handle; it is filled once in the static initializer
     * and shared by all instances.
     */
    private static Map<String, EntityHandle> registry;
    private static final Class<SettingInfo> paramsClass = SettingInfo.class;
    private SlideSettings delegate;
    private EntityTypes.ContentSource mode;
    /**
     * Each settings group is given this preset as its owner.
     */
    private SlideshowSettings nameInfo = new SlideshowSettings(this);
    private AutoForwardSettings stateInfo = new AutoForwardSettings(this);
    private PointerSettings linkInfo = new PointerSettings(this);
    private SubtitlesSettings customInfo = new SubtitlesSettings(this);
    private WordSettings pageInfo = new WordSettings(this);

    static {
        // Runs after paramsClass is assigned, which registerClass compares annotation types
        // against.
        registerAnnotated();
    }

    protected PresetEntity() {
        super(EntityTypes.SkillFlags.READER.flag);
        category = "";
    }

    public PresetEntity(BaseEntity3 m) {
        super(m);
        category = "";
        // Stores the PRESET ordinal as the version, which getPreset maps back to a PresetSource.
        setVersion(EntityTypes.PresetSource.PRESET.ordinal());
    }

    @Override
    public Boolean getEnabled() {
        // Without a delegate, isInherited is true, so the preset reports itself as enabled.
        return delegate != null ? delegate.getEnabled() : Boolean.valueOf(isInherited());
    }

    @Override
    public EntityTypes.ContentSource getItemKind() {
        return delegate != null ? delegate.getItemKind() : EntityTypes.ContentSource.OVERRIDE;
    }

    @Override
    public PlaybackSettings getPlayback()
    {
        return nameInfo;
    }

    @Override
    public WordSettings getWord()
    {
        return pageInfo;
    }

    @Override
    public PtrSettings getPtr()
    {
        return linkInfo;
    }

    @Override
    public SubtitlesSettings getSubtitles() {
        return customInfo;
    }

    @Override
    public AutoFlipSettings getAutoFlip()
    {
        return stateInfo;
    }

    @Override
    public String getKey() {
        return delegate != null ? delegate.getKey() : super.getKey();
    }

    public CategoryPreset getCategory() {
        return getField(FieldKey.Category);
    }

    public CoursePreset getCourse() {
        return getField(FieldKey.Course);

    }

    public Playlist getPlaylist() {
        return getField(FieldKey.Playlist);
    }

    public CategoryPreset getCommon() {
        return getField(FieldKey.Common);

    }

    private Map<String, EntityTypes.TriState> getFlagMap()
    {
        return getField(FieldKey.Flags);
    }


    public EntityTypes.ContentSource getDefaultMode() {
        return delegate != null ? delegate.getItemKind() : mode;
    }

    public EntityTypes.PresetSource getPreset() {
        // The version holds a PresetSource ordinal; a value outside the enum's range makes this
        // index throw.
        return EntityTypes.PresetSource.values()[getVersion()];
    }

    private static void registerAnnotated() {
        registry = new HashMap<String, EntityHandle>();
        registerClass(SlideSettings.class);
    }

    @Override
    protected void initFields() {
        super.initFields();
    }

    public void fillAll(EntityTypes.TriState value, Map<String, EntityTypes.TriState> dict) {
        dict.clear();
        // Read-only settings get one key per content source and the others keep their plain name;
        // for example, a read-only setting named X yields X-cat, X-cs and X-pl.
        for (Map.Entry<String, EntityHandle> m : registry.entrySet()) {
            if (m.getValue().getTarget().readOnly()) {
                dict.put(buildKey(m.getValue().getTarget(), EntityTypes.ContentSource.CATEGORY), value);
                dict.put(buildKey(m.getValue().getTarget(), EntityTypes.ContentSource.COURSE), value);
                dict.put(buildKey(m.getValue().getTarget(), EntityTypes.ContentSource.PLAYLIST), value);
            } else {
                dict.put(m.getKey(), value);
            }
        }
    }

    private void fillDefaults(Map<String, EntityTypes.TriState> dict) {
        fillAll(EntityTypes.TriState.FALSE, dict);
    }


    protected static String buildKey(SettingInfo item, EntityTypes.ContentSource mode) {
        String key = "";
        if (item.readOnly()) {
            // Only CATEGORY, COURSE and PLAYLIST add a suffix; any other mode leaves a read-only
            // setting's key empty.
            switch (mode) {
                case CATEGORY:
                    key = String.format("%s-%s", item.name(), "cat");
                    break;
                case COURSE:
                    key = String.format("%s-%s", item.name(), "cs");
                    break;
                case PLAYLIST:
                    key = String.format("%s-%s", item.name(), "pl");
                    break;
            }
        } else {
            key = item.name();
        }
        return key;
    }

    public <T extends Marker2> T getComponent(Class<T> cls, String key) {
        // When the flag is off and a delegate exists, the delegate supplies the component.
        // Otherwise a read-only setting comes from the sub-preset matching the default mode, and
        // everything else, including other modes, comes from the common one. An unregistered key
        // that reaches the registry lookup causes a NullPointerException.
        if (!isFlagEnabled(key) && delegate != null) {
            return (T) delegate;
        } else if (registry.get(key).getTarget().readOnly() && getDefaultMode() != null) {
            switch (getDefaultMode()) {
                case CATEGORY:
                    return (T) getCategory();
                case COURSE:
                    return (T) getCourse();
                case PLAYLIST:
                    return (T) getPlaylist();
            }
        }
        return (T)getCommon();
    }

    @Override
    protected void readFieldsFrom(Map<String, String> dict, MembersArray<FieldKey>.Fields collector) {
        super.readFieldsFrom(dict, collector);
        Map<String, EntityTypes.TriState> map;
        // Flags is itself a codec string with its own header, so it is parsed separately into
        // tri-states.
        if (dict.containsKey("Flags")) {
            Map<String, String> dict2 = ParamCodec.defaultCodec.parse(dict.get("Flags"));
            map = new HashMap<String, EntityTypes.TriState>(EntityTypes.scaleToLevel(dict2.size()));
            for (Map.Entry<String, String> m : dict2.entrySet())
                map.put(m.getKey(), ValueParser.parse(m.getValue(), EntityTypes.TriState.class));
        } else {
            map = new HashMap<String, EntityTypes.TriState>();
            // Without stored flags, every registered key starts as FALSE.
            fillDefaults(map);
        }
        collector.set(FieldKey.Flags, map);

        String param1 = dict.get("Guid");
        // Missing entries become an empty guid or empty sub-presets, so each field gets a non-null
        // value even when its entry is absent.
        collector.set(FieldKey.Guid, param1 == null ? "" : param1);

        String param3 = dict.get("Cat");
        collector.set(FieldKey.Category, param3 == null ? new CategoryPreset() : new CategoryPreset(param3));

        String param4 = dict.get("Crs");
        collector.set(FieldKey.Course, param4 == null ? new CoursePreset() : new CoursePreset(param4));

        String param5 = dict.get("Pl");
        collector.set(FieldKey.Playlist, param5 == null ? new Playlist() : new Playlist(param5));

        String param6 = dict.get("Common");
        collector.set(FieldKey.Common, param6 == null ? new CategoryPreset() : new CategoryPreset(param6));
    }


    @Override
    protected Map<String, String> buildParams(int subVersion, EntityTypes.DetailLevel detailLevel) {
        Map<String, String> dict = super.buildParams(subVersion, detailLevel);
        // Nested values use generation subVersion + 1 so their separators differ from the outer
        // text's. With subVersion 1 the outer map uses = and ; while the flags use ^ and | under
        // header v02.01. serialize accepts only generations 1 to 5, so subVersion must be 0 to 4.
        int version = subVersion + 1;

        dict.put("Flags", ParamCodec.serialize(getGeneration(), getFlagMap(), new ParamCodec.Formatter<EntityTypes.TriState>() {
            @Override
            public String format(EntityTypes.TriState m) {
                // Each flag is written as its ordinal number.
                return String.valueOf(m.ordinal());
            }
        }, version));
        dict.put("Common", getCommon().serializeVersion(version, detailLevel));
        dict.put("Cat", getCategory().serializeVersion(version, detailLevel));
        dict.put("Crs", getCourse().serializeVersion(version, detailLevel));
        dict.put("Pl", getPlaylist().serializeVersion(version, detailLevel));
        dict.put("Guid", (String) getField(FieldKey.Guid));

        return dict;
    }

    protected boolean isFlagEnabled(String name) {
        // With no delegate, or once dirty, every flag counts as enabled. Otherwise a flag is on
        // only if the delegate is enabled and the flag stored under the setting's key for the
        // default mode is TRUE.
        if ((delegate == null) || isDirty()) {
            return true;
        }
        return isInherited()
                ? getFlagMap().get(buildKey(registry.get(name).getTarget(), getDefaultMode())) == EntityTypes.TriState.TRUE
                : false;
    }

    protected boolean isInherited() {
        return delegate == null || delegate.getEnabled();
    }

    public void copyFrom(PresetEntity m) {
        // A null source is ignored; the flag map is copied into a new map so later flag edits on
        // either preset stay separate.
        if (m != null) {
            getPlayback().copyFrom(m.getPlayback());
            getWord().copyFrom(m.getWord());
            getPtr().copyFrom(m.getPtr());
            getSubtitles().copyFrom(m.getSubtitles());
            getAutoFlip().copyFrom(m.getAutoFlip());
            copyFlags(m);
        }
    }

    private void copyFlags(PresetEntity src) {
        setField(FieldKey.Flags, new HashMap<String, EntityTypes.TriState>(src.getFlagMap()));
    }

    private static void registerClass(Class cls) {
        for (Method method : cls.getDeclaredMethods()) {
            for (Annotation ann : method.getAnnotations()) {
                if (ann.annotationType() == paramsClass) {
                    SettingInfo item = (SettingInfo) ann;
                    // Nested groups with a declared type are scanned recursively; otherwise the
                    // first registration of a name wins.
                    if (item.nested() && !item.type().equals(Void.class)) {
                        registerClass(item.type());
                    } else if (!registry.containsKey(item.name())) {
                        registry.put(item.name(), new EntityHandle(item));
                    }
                }
            }
        }
    }

    @Override
    protected ParamEntity createCopy() {
        // Builds a fresh preset of the same source, then copies the settings groups and flags into
        // it.
        PresetEntity m = create(getPreset());
        m.copyFrom(this);
        return m;
    }

    @Override
    public void onNotify(Object sender, INotifier.NotifierArgs args) {
    }

    public static PresetEntity create(EntityTypes.PresetSource mode) {
        // The version of the instance returned by initialize is set to the requested source's
        // ordinal.
        PresetEntity m = initialize(new PresetEntity());
        m.setVersion(mode.ordinal());
        return m;
    }


}
