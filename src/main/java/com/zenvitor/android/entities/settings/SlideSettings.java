/*
 * Slide playback settings: a slide count, a word order, rotation, a category bitmask, two
 * background colors, audio, word and reduce flags, an import-option bitmask and a nested UnitList
 * play mode. The sound, picture-sound, video and picture accessors, and the keep-voice accessors,
 * read and write single bits of categoryFlags and mediaOptions. DEFAULT is built in the static
 * block; it supplies the fallback for each key in parse and the baseline for each key in
 * serialize. parse reads the keys only for version 1 and hands nested text to ParameterColor and
 * UnitList. setDefaults copies DEFAULT field by field without notification. The public copyFrom
 * copies through the setters into the existing nested objects.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.CategoryFlags;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.EntityTypes.ImportOption;
import com.zenvitor.android.entities.EntityTypes.OrderType;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.interfaces.ColorSettings;
import com.zenvitor.android.entities.interfaces.PlayModeSettings;
import com.zenvitor.android.entities.interfaces.PlaybackSettings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class SlideSettings extends ParametersBase implements PlaybackSettings {
	private static final ParamCodec DELIMITERS = new ParamCodec(":", "|");

	public static final SlideSettings DEFAULT;
	static {
		// The duplicate is held as PlayModeSettings and cast back to UnitList, which is the type
		// the constructor takes.
		PlayModeSettings mode = UnitList.DEFAULT.duplicate();
		EnumSet<CategoryFlags> cats = EnumSet.of(CategoryFlags.ALL_CATEGORIES);
		EnumSet<ImportOption> opts = EnumSet.of(ImportOption.NONE);
		// The constructor turns the enum sets into int bitmasks, so DEFAULT starts with only
		// ALL_CATEGORIES and NONE set.
		DEFAULT = new SlideSettings((UnitList)mode, 1, OrderType.ACCORDING, true, cats, ParameterColor.WHITE, true, true, true, opts);
	}

	private UnitList mode;
	private int slides;
	private OrderType order;
	private boolean rotate;
	/**
	 * Built with CategoryFlags.toFlags and tested bit by bit in hasCategory.
	 */
	private int categoryFlags;
	private ParameterColor backgroundColor;
	private ParameterColor backMarkColor;
	private boolean force;
	private boolean wordPic;
	private boolean wordVid;
	private boolean reduce;
	/**
	 * Built with ImportOption.toFlags; it has no public getter, so serialize and parse read
	 * DEFAULT's value through the field directly.
	 */
	private int mediaOptions;

	@Override
	public PlayModeSettings getPlayMode() {
		return mode;
	}

	@Override
	public int getSlidesCount() {
		return slides;
	}

	@Override
	public void setSlidesCount(int count) {
		slides = count;
	}

	@Override
	public OrderType getWordsOrder() {
		return order;
	}

	@Override
	public void setWordsOrder(OrderType value) {
		order = value;
	}

	@Override
	public boolean isRotateMedia() {
		return rotate;
	}

	@Override
	public void setRotateMedia(boolean on) {
		rotate = on;
	}

	@Override
	public boolean isAllowSound() {
		// Holds only when every bit of the flag is set; see hasCategory.
		return hasCategory(CategoryFlags.AUDIO_NORMAL);
	}

	@Override
	public void setAllowSound(boolean on) {
		setCategory(CategoryFlags.AUDIO_NORMAL, on);
	}

	@Override
	public boolean isAllowPicSound() {
		return hasCategory(CategoryFlags.PICTURE_AUDIO);
	}

	@Override
	public void setAllowPicSound(boolean on) {
		setCategory(CategoryFlags.PICTURE_AUDIO, on);
	}

	@Override
	public boolean isAllowVideo() {
		return hasCategory(CategoryFlags.VIDEO);
	}

	@Override
	public void setAllowVideo(boolean on) {
		setCategory(CategoryFlags.VIDEO, on);
	}

	@Override
	public boolean isAllowPicture() {
		return hasCategory(CategoryFlags.PICTURE);
	}

	@Override
	public void setAllowPicture(boolean on) {
		setCategory(CategoryFlags.PICTURE, on);
	}

	@Override
	public ColorSettings getBackColor() {
		return backgroundColor;
	}

	@Override
	public ColorSettings getBackMediaColor() {
		return backMarkColor;
	}

	@Override
	public boolean isForceAudio() {
		return force;
	}

	@Override
	public void setForceAudio(boolean on) {
		force = on;
	}

	@Override
	public boolean isWordWithPicture() {
		return wordPic;
	}

	@Override
	public void setWordWithPicture(boolean on) {
		wordPic = on;
	}

	@Override
	public boolean isWordWithVideo() {
		return wordVid;
	}

	@Override
	public void setWordWithVideo(boolean on) {
		wordVid = on;
	}

	@Override
	public boolean isReduceIfLarge() {
		return reduce;
	}

	@Override
	public void setReduceIfLarge(boolean on) {
		reduce = on;
	}

	@Override
	public boolean isKeepVoice() {
		return hasOption(ImportOption.KEEP_VOICE);
	}

	@Override
	public void setKeepVoice(boolean on) {
		setOption(ImportOption.KEEP_VOICE, on);
	}

	private SlideSettings(UnitList mode, int slides, OrderType order,
			boolean rotate, EnumSet<CategoryFlags> cats, ParameterColor bkColor,
			boolean isForce, boolean isWordPic, boolean isWordVid, EnumSet<ImportOption> options) {
		this.mode = mode;
		this.slides = slides;
		this.order = order;
		this.rotate = rotate;
		backMarkColor = bkColor;
		// Both color fields start out referring to the same object that was passed in.
		backgroundColor = backMarkColor;
		force = isForce;
		categoryFlags = CategoryFlags.toFlags(cats);
		// reduce is set to true whatever the arguments are.
		reduce = true;
		wordPic = isWordPic;
		wordVid = isWordVid;
		mediaOptions = ImportOption.toFlags(options);
	}

	public SlideSettings() {
		super();
	}

	public int getCategoryFlags() {
		return categoryFlags;
	}

	public int getMaxVersion() {
		return 1;
	}

	@Override
	protected ParamCodec getTable() {
		return DELIMITERS;
	}

	@Override
	public String serialize(int nestingLevel, DetailLevel detailsLevel) {
		Map<String, String> fields = new HashMap<String, String>();
		writeHeader(fields, nestingLevel, detailsLevel);

		writeValueIfChanged(fields, "Slides", slides, DEFAULT.getSlidesCount());
		writeValueIfChanged(fields, "Orde", order, DEFAULT.getWordsOrder());
		writeValueIfChanged(fields, "Rotate", rotate, DEFAULT.isRotateMedia());
		writeValueIfChanged(fields, "CatFlag", categoryFlags, DEFAULT.getCategoryFlags());
		writeValueIfChanged(fields, "Force", force, DEFAULT.isForceAudio());
		writeValueIfChanged(fields, "WordPic", wordPic, DEFAULT.isWordWithPicture());
		writeValueIfChanged(fields, "WordVid", wordVid, DEFAULT.isWordWithVideo());
		writeValueIfChanged(fields, "Reduce", reduce, DEFAULT.isReduceIfLarge());
		writeValueIfChanged(fields, "MOpt", mediaOptions, DEFAULT.mediaOptions);
		// The colors and the mode are written every time, each nested one level deeper than this
		// object.
		fields.put("BColor", backgroundColor.serialize(nestingLevel + 1, detailsLevel));
		fields.put("BMColor", backMarkColor.serialize(nestingLevel + 1, detailsLevel));
		fields.put("Mode", mode.serialize(nestingLevel + 1, detailsLevel));

		return ParamCodec.serializeDefault(getMaxVersion(), fields, nestingLevel);
	}

	@Override
	protected void writeHeader(Map<String, String> fields, int nestingLevel, DetailLevel detailsLevel) {
		super.writeHeader(fields, nestingLevel, detailsLevel);
		// Only at FULL detail, and true only when both word flags are set; wordPic true with
		// wordVid false gives false.
		if (detailsLevel == DetailLevel.FULL)
			writeValueIfChanged(fields, "PicWord", isWordWithPicture() && isWordWithVideo(), false);
	}

	@Override
	protected void parse(String data) {
		int version = getTable().parseSubVersion(data);
		setVersion(version);

		if (getMaxVersion() >= version) {
			Map<String, String> fields = getTable().parse(data);

			switch (version) {
			case 1: {
				slides = readValue(fields, "Slides", DEFAULT.getSlidesCount(), Integer.class);
				order = readValue(fields, "Orde", DEFAULT.getWordsOrder(), OrderType.class);
				rotate = readValue(fields, "Rotate", DEFAULT.isRotateMedia(), Boolean.class);
				categoryFlags = readValue(fields, "CatFlag", DEFAULT.getCategoryFlags(), Integer.class);
				force = readValue(fields, "Force", DEFAULT.isForceAudio(), Boolean.class);
				reduce = readValue(fields, "Reduce", DEFAULT.isReduceIfLarge(), Boolean.class);
				wordPic = readValue(fields, "WordPic", DEFAULT.isWordWithPicture(), Boolean.class);
				wordVid = readValue(fields, "WordVid", DEFAULT.isWordWithVideo(), Boolean.class);
				// DEFAULT.mediaOptions is read through the field because no getter exists for it.
				mediaOptions = readValue(fields, "MOpt", DEFAULT.mediaOptions, Integer.class);
				
				// Must follow the WordPic and WordVid reads, because PicWord overrides both.
				// WordPic=true, WordVid=false and PicWord=false leave both flags false.
				if (fields.containsKey("PicWord"))
					wordVid = wordPic = readValue(fields, "PicWord", true, Boolean.class);
				
				if (!reduce)		// a stored false is always switched back on
					setReduceIfLarge(true);

				// Without a BColor key, backgroundColor keeps its current object.
				if (fields.containsKey("BColor"))
					backgroundColor = ParameterColor.createEmpty(getNotifier(), fields.get("BColor"));

				// Without BMColor a new color is built from DEFAULT's value and kind, so this
				// instance does not hold DEFAULT's object.
				if (fields.containsKey("BMColor"))
					backMarkColor = ParameterColor.createEmpty(getNotifier(), fields.get("BMColor"));
				else
					backMarkColor = ParameterColor.create(getNotifier(), DEFAULT.getBackMediaColor().getColor(), 
							DEFAULT.getBackMediaColor().getColorKind());

				// Without a Mode key, mode keeps its current object.
				if (fields.containsKey("Mode"))
					mode = UnitList.create(getNotifier(), fields.get("Mode"));
				
				break;
			}
			}
		}
	}

	@Override
	protected void setDefaults() {
		copyFrom(DEFAULT, false);
	}

	/**
	 * Acts only on a SlideSettings source, because it reads that class's two bitmasks; any other
	 * source is left unapplied. The colors are rebuilt as new objects, and mode is replaced by a
	 * freshly created UnitList instead of being copied from src.
	 */
	void copyFrom(PlaybackSettings src, boolean notify) {
		if (src instanceof SlideSettings) {
			slides = src.getSlidesCount();
			order = src.getWordsOrder();
			rotate = src.isRotateMedia();
			categoryFlags = ((SlideSettings)src).getCategoryFlags();
			force = src.isForceAudio();
			wordPic = src.isWordWithPicture();
			wordVid = src.isWordWithVideo();
			reduce = src.isReduceIfLarge();
			mediaOptions = ((SlideSettings)src).mediaOptions;

			backgroundColor = ParameterColor.create(getNotifier(), src.getBackColor().getColor(), src.getBackColor().getColorKind());
			backMarkColor = ParameterColor.create(getNotifier(), src.getBackMediaColor().getColor(), src.getBackMediaColor().getColorKind());
			mode = UnitList.create(getNotifier());
			
			if (notify)
				notifyChanged();
		}
	}

	private boolean hasCategory(CategoryFlags cat) {
		// Compares the masked bits with the whole flag, so a multi-bit flag needs all of its bits
		// set. Flag 0b0110 against mask 0b0100 gives false.
		return ((categoryFlags & cat.flag) == cat.flag);
	}

	/**
	 * Sets the bits with OR, clears them with AND NOT, and leaves the mask unchanged when it
	 * already matches value.
	 */
	private void setCategory(CategoryFlags cat, boolean value) {
		boolean enabled = hasCategory(cat);
		if (value && !enabled)
			categoryFlags |= cat.flag;
		else if (!value && enabled)
			categoryFlags &= ~cat.flag;
	}

	private boolean hasOption(ImportOption option) {
		return ((mediaOptions & option.flag) == option.flag);
	}

	/**
	 * Same set and clear logic as setCategory, applied to mediaOptions.
	 */
	private void setOption(ImportOption option, boolean on) {
		boolean enabled = hasOption(option);
		if (on && !enabled)
			mediaOptions |= option.flag;
		else if (!on && enabled)
			mediaOptions &= ~option.flag;
	}

	@Override
	public void copyFrom(PlaybackSettings value) {
		// Goes through the setters, so from the two masks only the four exposed category bits and
		// KEEP_VOICE are copied; other bits in this object's masks stay as they were. The mode and
		// the colors are copied into the existing objects.
		getPlayMode().copyFrom(value.getPlayMode());
		
		setSlidesCount(value.getSlidesCount());
		setWordsOrder(value.getWordsOrder());
		setRotateMedia(value.isRotateMedia());
		setAllowSound(value.isAllowSound());
		setAllowPicSound(value.isAllowPicSound());
		setAllowVideo(value.isAllowVideo());
		setAllowPicture(value.isAllowPicture());
		
		getBackColor().copyFrom(value.getBackColor());
		getBackMediaColor().copyFrom(value.getBackMediaColor());

		setWordWithPicture(value.isWordWithPicture());
		setWordWithVideo(value.isWordWithVideo());
		setReduceIfLarge(value.isReduceIfLarge());
		setForceAudio(value.isForceAudio());
		setKeepVoice(value.isKeepVoice());
	}

	public static SlideSettings parse(INotifier notifier, String value) {
		return createForKey(new SlideSettings(), notifier, value);
	}

}
