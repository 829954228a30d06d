/*
 * Keeps text display options: a media-type flag set, a picture-over mode, picture and random audio
 * flags, a position, a description, a right-to-left flag and a font group id. These go to and from
 * a key/value string through a ParamCodec built with ':' and '|'. serialize writes a header and
 * then each field with DEFAULT's value beside it, and parse reads each key back with DEFAULT's
 * value as the fallback, so DEFAULT is the reference in both directions. create builds an empty
 * instance and hands it, with the string, to createForKey.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class TextSettings extends ParametersBase
{
	private static final ParamCodec codec = new ParamCodec(":", "|");

	/**
	 * DEFAULT holds flags from MIXED alone, picture mode BY_AUDIO, picAudio false, randomAudio
	 * true, position ANY, an empty description, rtl false and font group 0; setDefaults copies
	 * these into an instance.
	 */
	public static final TextSettings DEFAULT = new TextSettings(EnumSet.of(EntityTypes.MediaType.MIXED), EntityTypes.PictureMode.BY_AUDIO, false, true);
	private int flags;
	private EntityTypes.PictureMode overMode;
	private boolean picAudio;
	private boolean randomAudio;
	private EntityTypes.Position position;
	private String description;
	private boolean rtl;
	private int fontGroupId;
	private EntityTypes.Priority layoutMode = EntityTypes.Priority.NORMAL;


	private TextSettings(EnumSet<EntityTypes.MediaType> flags, EntityTypes.PictureMode overMode, boolean picAudio, boolean randomAudio)
	{
		this.flags = EntityTypes.MediaType.toFlags(flags);
		this.overMode = overMode;
		this.picAudio = picAudio;
		this.randomAudio = randomAudio;
		this.position = EntityTypes.Position.ANY;
		this.description = "";
		this.rtl = false;
		this.fontGroupId = 0;
	}

	/**
	 * Fields start at Java defaults (flags 0, references null) until setDefaults or parse fills
	 * them; only layoutMode has an initializer.
	 */
	public TextSettings(){
	}

	/**
	 * The format version this class writes, and the highest one parse will read.
	 */
	public int getSubVersion()
	{
		return 1;
	}

	@Override
	protected ParamCodec getTable() { return codec; }

	@Override
	public String serialize(int version, EntityTypes.DetailLevel detailLevel)
	{
		HashMap<String, String> table = new HashMap<String, String>();
		// The header records the caller's version and detail level before any field is written.
		writeHeader(table, version, detailLevel);
		// Each call receives DEFAULT's value along with the field so the two can be compared.
		writeValueIfChanged(table, "FntGrpID", fontGroupId, DEFAULT.getFontGroupId());
		writeValueIfChanged(table, "Mode", flags, DEFAULT.flags);
		writeValueIfChanged(table, "Over", overMode, DEFAULT.getOverMode());
		writeValueIfChanged(table, "PicA", picAudio, DEFAULT.isPicAudio());
		writeValueIfChanged(table, "RandA", randomAudio, DEFAULT.isRandomAudio());
		writeValueIfChanged(table, "Position", position, DEFAULT.getPosition().value);
		// description is escaped before writing, and parse applies ParamCodec.unescape after
		// reading as the reverse step.
		writeValueIfChanged(table, "Descr", ParamCodec.escape(description), DEFAULT.getDescription());
		writeValueIfChanged(table, "RTL", rtl, DEFAULT.isRtl());
		// The table is tagged with format version 1 from getSubVersion.
		return ParamCodec.serializeDefault(getSubVersion(), table, version);
	}

	@Override
	protected void parse(String s)
	{
		int version = getTable().parseSubVersion(s);
		setVersion(version);
		// A newer version, e.g. 2, returns before any key is read, so the fields keep their
		// earlier values and only the version is recorded.
		if (getSubVersion() < version)
			return;
		Map<String, String> table = getTable().parse(s);
		// Only version 1 has a case; any other version that passes the guard, e.g. 0, reads no key
		// either.
		switch (version)
		{
			case 1:
				// Each read passes DEFAULT's value as the fallback for its key.
				fontGroupId = readValue(table, "FntGrpID", DEFAULT.getFontGroupId(), Integer.class);
				flags = readValue(table, "Mode", DEFAULT.flags, Integer.class);
				overMode = readValue(table, "Over", DEFAULT.getOverMode(), EntityTypes.PictureMode.class);
				randomAudio = readValue(table, "RandA", DEFAULT.isRandomAudio(), Boolean.class);
				picAudio = readValue(table, "PicA", DEFAULT.isPicAudio(), Boolean.class);
				position = readValue(table, "Position", DEFAULT.getPosition(), EntityTypes.Position.class);
				description = ParamCodec.unescape(readValue(table, "Descr", DEFAULT.getDescription(), String.class));
				rtl = readValue(table, "RTL", DEFAULT.isRtl(), Boolean.class);
				break;
		}
	}

	@Override
	protected void setDefaults()
	{
		// bNotify is false here, so resetting to the defaults sends no change notification.
		copyFrom(DEFAULT, false);
	}

	public EntityTypes.PictureMode getOverMode()
	{
		return overMode;
	}

	public boolean isPicAudio()
	{
		return picAudio;
	}

	public boolean isRandomAudio()
	{
		return randomAudio;
	}

	public EntityTypes.Position getPosition()
	{
		return position;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isRtl()
	{
		return rtl;
	}

	public int getFontGroupId()
	{
		return fontGroupId;
	}

	void copyFrom(TextSettings other, boolean bNotify)
	{
		// A null source leaves this object untouched and sends no notification.
		if (other == null)
			return;
		this.fontGroupId = other.getFontGroupId();
		this.flags = other.flags;
		this.overMode = other.getOverMode();
		this.picAudio = other.isPicAudio();
		this.randomAudio = other.isRandomAudio();
		this.position = other.getPosition();
		this.description = other.getDescription();
		this.rtl = other.isRtl();
		// Notification is sent once, after every field is copied, and only when bNotify is true.
		if (bNotify)
			notifyChanged();
	}

	public static TextSettings createDefault(INotifier notifier)
	{
		// Delegates to create with an empty string, taking the same createForKey path as any other
		// input.
		return create(notifier, "");
	}

	public static TextSettings create(INotifier notifier, String s)
	{
		TextSettings data = new TextSettings();
		return createForKey(data, notifier, s);
	}

}
