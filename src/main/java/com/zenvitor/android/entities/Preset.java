/*
 * Base for presets whose stored raw text encodes a set of key/value parameters. Each constructor
 * installs an init callback on a MembersArray keyed by PresetField. That callback reads the
 * sub-version from the raw text, parses the parameters with ParamCodec and hands them to
 * loadParameters, which subclasses extend. Changing the text resets the array, and
 * serializeVersion either rebuilds the text from the fields through buildParameters or returns the
 * raw text unchanged. Copies go through the abstract createCopy, which subclasses implement by
 * filling a fresh instance with copyFields.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.interfaces.ExtendedSettings;
import com.zenvitor.android.entities.interfaces.SettingsEntry;
import com.zenvitor.android.entities.settings.ParametersBase;
import com.zenvitor.android.entities.settings.ReminderSettings;
import com.zenvitor.android.entities.valuemap.NestedValueMap;
import com.zenvitor.android.entities.valuemap.StringEntityMap;

import java.util.HashMap;
import java.util.Map;

public abstract class Preset extends PresetData implements INotifier, ExtendedSettings, SettingsEntry, IContentEntity {
	/**
	 * Keys of the parsed values. loadParameters here sets only AllowOverride, ForumName, Guid,
	 * Recovery, Extras and ExtrasBasic; subclasses set others such as GameType and Game.
	 */
	protected static enum PresetField {
		AllowOverride,
		Recovery,
		ForumName,
		Guid,
		Playback,
		Word,
		Pointer,
		Subtitles,
		Autoforward,
		Play,
		GameType,
		Game,
		Extras,
		ExtrasBasic,
	}
	/**
	 * Holds the parsed value for each PresetField. Its content comes from the init callback in the
	 * constructors, and onTextChanged resets it.
	 */
	private final MembersArray<PresetField> fields;
	
	protected Preset(int skills) {
		super(skills);
		this.fields = new MembersArray<PresetField>(PresetField.class, new MembersArray.IActionInit<PresetField>() {
			@Override
			public void init(final MembersArray<PresetField>.Fields fields) {
				ParamCodec codec = ParamCodec.defaultCodec;
				// The sub-version is recorded before the version check, so it is kept even when
				// parsing is skipped or throws.
				int subVersion = codec.parseSubVersion(getRawText());
				setSubVersion(subVersion);
				// Sub-versions above getParamVersion() are recorded but not parsed, so no field is
				// set. At or below it, any value other than 1 throws. onParametersParsed runs in both
				// cases that do not throw.
				if (subVersion <= getParamVersion())
					switch (subVersion) {
					case 1: {
						Map<String, String> newParams = codec.parse(getRawText());
						loadParameters(newParams, fields);
					}
						break;
					default:
						throw new IllegalArgumentException("parameters version");
					}
				onParametersParsed();
			}
		});
	}

	protected Preset(PresetData preset) {
		super(preset);
		// This installs the same callback as the other constructor, so any change to the parsing
		// steps has to be made in both places.
		this.fields = new MembersArray<PresetField>(PresetField.class, new MembersArray.IActionInit<PresetField>() {
			@Override
			public void init(final MembersArray<PresetField>.Fields fields) {
				ParamCodec codec = ParamCodec.defaultCodec;
				int subVersion = codec.parseSubVersion(getRawText());
				setSubVersion(subVersion);
				if (subVersion <= getParamVersion())
					switch (subVersion) {
					case 1: {
						Map<String, String> newParams = codec.parse(getRawText());
						loadParameters(newParams, fields);
					}
						break;
					default:
						throw new IllegalArgumentException("parameters version");
					}
				onParametersParsed();
			}
		});
	}
	
	public String getGuid(){
		return (String)getField(PresetField.Guid);
	}
	
	/**
	 * Returns the AllowOverride value. After a load it is true unless "Over" says otherwise.
	 */
	public Boolean getEnabled(){
		return (Boolean)getField(PresetField.AllowOverride);
	}

	/**
	 * True for a preset restored from a backup.
	 */
	public boolean isBackup(){
		// Recovery is set only when the key is present, and any value other than TRUE counts as
		// not a backup.
		return Boolean.TRUE.equals(getField(PresetField.Recovery));
	}
	
	@Override
	public void setLabel(String sValue) {
		super.setLabel(sValue);
		// Changing the label drops the cached reminder settings.
		cache = null;
	}
	
	/**
	 * Here override means rebuilding the text from the fields, and serializeVersion does that only
	 * once the field array reports it is initialized.
	 */
	protected Boolean isOverrideEnabled() {
		return fields.isInitialized();
	}
	
	/**
	 * The cast is unchecked: the caller's expected type is only checked when the value is used as
	 * that type.
	 */
	protected <T> T getField(PresetField key) {
		return fields.get(key);
	}
	
	/**
	 * A typed shortcut for fields that hold ParametersBase values, such as GamePreset's Game. A
	 * field of any other type fails with ClassCastException.
	 */
	protected ParametersBase getObjectField(PresetField key) {
		return getField(key);
	}
	
	@Override
	protected void onTextChanged() {
		// Resets the parsed fields so they stop reflecting text that has been replaced.
		fields.reset();
	}
	
	/**
	 * Загрузка новых параметров
	 */
	protected void loadParameters(final Map<String, String> parameters, final MembersArray<PresetField>.Fields fields) {
		// Boolean.valueOf gives true only for "true" in any case. So "Over"="yes" gives false,
		// while a missing key gives true.
		if (parameters.containsKey("Over"))
			fields.set(PresetField.AllowOverride, Boolean.valueOf(parameters.get("Over")));
		else
			fields.set(PresetField.AllowOverride, true);

		// ForumName and Guid default to "" so that buildParameters can always call toString on
		// them.
		if (parameters.containsKey("FN"))
			fields.set(PresetField.ForumName, parameters.get("FN"));
		else
			fields.set(PresetField.ForumName, "");

		if (parameters.containsKey("Guid"))
			fields.set(PresetField.Guid, parameters.get("Guid"));
		else
			fields.set(PresetField.Guid, "");

		// Recovery is left unset when absent rather than set to false.
		if (parameters.containsKey("Recovery"))
			fields.set(PresetField.Recovery, Boolean.valueOf(parameters.get("Recovery")));

		// The input key is "Extra", the same key buildParameters writes. Extras and ExtrasBasic
		// are set only when their keys are present, and they are written back only when non-null,
		// so an absent entry stays absent.
		String extras = parameters.get("Extra");
		if (extras != null)
			fields.set(PresetField.Extras, NestedValueMap.create(null, extras));
		
		String extrasshort = parameters.get("ExtrasBasic");
		if (extrasshort != null)
			fields.set(PresetField.ExtrasBasic, StringEntityMap.create(null, extrasshort));
	}

	/**
	 * Построение новых настроек
	 */
	protected Map<String, String> buildParameters(int caret, DetailLevel detail) {
		// nextCaret nests the extras one level below this preset: from serialize, caret 1 gives 2.
		int nextCaret = caret + 1;
		Map<String, String> parameters = new HashMap<String, String>();
		// The subclass hook runs first, so any FN, Over or Guid entry it adds is overwritten
		// below.
		appendParameters(parameters, caret, detail);
		
		// These three toString calls depend on loadParameters having run, since it sets each of
		// them, using "" or true when the key is absent.
		parameters.put("FN", getField(PresetField.ForumName).toString());
		parameters.put("Over", getField(PresetField.AllowOverride).toString());
		parameters.put("Guid", getField(PresetField.Guid).toString());
		// Recovery is written only when true. A stored false is dropped and reads back as not a
		// backup.
		if (isBackup())
			parameters.put("Recovery", Boolean.TRUE.toString());
		NestedValueMap extras = getExtras();
		if (extras != null)
			parameters.put("Extra", extras.serialize(nextCaret, detail));
		
		StringEntityMap extrasBasic = getExtrasBasic();
		if (extrasBasic != null)
			parameters.put("ExtrasBasic", extrasBasic.serialize(nextCaret, detail));
		return parameters;
	}
	
	/**
	 * Добавить параметры
	 */
	protected void appendParameters(Map<String, String> parameters, int caret, DetailLevel detail) {
	}

	@Override
	public final String serialize(DetailLevel detail) {
		// Trace: serialize calls serializeVersion(1), which calls buildParameters(1, detail). The
		// same 1 is passed to serializeDefault as the sub-version, next to getParamVersion().
		return serializeVersion(1, detail);
	}

	public final String serializeVersion(int subVersion, DetailLevel detail) {
		if (isOverrideEnabled())
			return ParamCodec.serializeDefault(getParamVersion(), buildParameters(subVersion, detail), subVersion);
		else
			return getRawText();
	}

	@Override
	protected void initFields() {
		super.initFields();
	}
	
	/*INotifier*/
	@Override
	public void onNotify(Object sender, NotifierArgs args) {

	}

	public void copyFields(PresetData preset) {
		copyFrom(preset, true);
	}

	/**
	 * bUnique decides whether the version, which is also the stored content source, is taken from
	 * the source; copyFields always passes true. label2 is copied here, and the rest comes from
	 * super.copyFrom.
	 */
	public void copyFrom(PresetData preset, boolean bUnique) {
		if (bUnique)
			setVersion(preset.getVersion());
		label2 = preset.label2;
		super.copyFrom(preset);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns a copy made by createCopy instead of calling Object.clone.
		return copy();
	}
	
	public Preset copy() {
		return createCopy();
	}

	protected abstract Preset createCopy();
	
	private ReminderSettings cache;

	/*Accessors*/
	private NestedValueMap getExtras() {
		return getField(PresetField.Extras);
	}
	
	private StringEntityMap getExtrasBasic() {
		return getField(PresetField.ExtrasBasic);
	}

}
