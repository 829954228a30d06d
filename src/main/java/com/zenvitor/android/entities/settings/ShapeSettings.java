/*
 * Pointer display settings: an on flag, a type, a font size, a color, three behaviour flags, a
 * movement mode and an auto delay. The static DEFAULT is built through the private constructor. It
 * supplies the fallback for every key read in parse and the baseline each value is compared with
 * in serialize. The static factories go through createForKey, and create passes empty data. There
 * are two copy paths. assign writes fields directly, builds a new color object and can notify
 * listeners. copyFrom goes through the setters and copies into the existing color object.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.EntityTypes.FontSize;
import com.zenvitor.android.entities.EntityTypes.PlayMode;
import com.zenvitor.android.entities.EntityTypes.SingleDefault;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.interfaces.ColorSettings;
import com.zenvitor.android.entities.interfaces.PtrSettings;

import java.util.HashMap;
import java.util.Map;

public class ShapeSettings extends ParametersBase
	implements PtrSettings
{
	private static final ParamCodec CODEC = new ParamCodec(":", "|");
	/**
	 * DEFAULT is on, with SingleDefault.DEFAULT, SIZE_8, extra click and auto-start on, media off,
	 * AUTO movement and a delay of 0; its color is always BLACK from the constructor.
	 */
	public static final ShapeSettings DEFAULT =
			new ShapeSettings(true, SingleDefault.DEFAULT, FontSize.SIZE_8, true, true, false, PlayMode.AUTO, 0);

	private boolean state;
	private SingleDefault type;
	private FontSize size;
	private ParameterColor color;
	private boolean extClick;
	private boolean atStart;
	private boolean forPic;
	/**
	 * The initializer gives instances made by the public constructor AUTO before any parse runs.
	 */
	private PlayMode movement = PlayMode.AUTO;
	private int delay;
	
	@Override
	public ColorSettings getClearColor() {
		return getColor();
	}

	public ShapeSettings() {
		super();
	}

	/**
	 * Used only to build DEFAULT; the color is not a parameter and is fixed to BLACK.
	 */
	private ShapeSettings(boolean on, SingleDefault type, FontSize size, boolean extClick, boolean atStart, boolean forPic, PlayMode mode, int delay) {
		this.state = on;
		this.type = type;
		this.size = size;
		this.color = ParameterColor.BLACK;
		this.extClick = extClick;
		this.atStart = atStart;
		this.forPic = forPic;
		this.movement = mode;
		this.delay = delay;
	}

	public static ShapeSettings parse(INotifier notifier, String data) {
		return createForKey(new ShapeSettings(), notifier, data);
	}

	public static ShapeSettings create(INotifier notifier) {
		return parse(notifier, "");
	}

	@Override
	public SingleDefault getType() {
		return type;
	}

	@Override
	public void setType(SingleDefault value) {
		type = value;
	}

	@Override
	public boolean isOn() {
		return state;
	}

	@Override
	public void setOn(boolean on) {
		state = on;
	}

	@Override
	public FontSize getSize() {
		return size;
	}

	@Override
	public void setSize(FontSize value) {
		size = value;
	}

	@Override
	public boolean isExtraClick() {
		return extClick;
	}

	@Override
	public void setExtraClick(boolean on) {
		extClick = on;
	}

	@Override
	public boolean isAutoStart() {
		return atStart;
	}

	@Override
	public void setAutoStart(boolean on) {
		atStart = on;
	}

	@Override
	public boolean isShowForMedia() {
		return forPic;
	}

	@Override
	public void setShowForMedia(boolean on) {
		forPic = on;
	}

	@Override
	public PlayMode getMovement() {
		return movement;
	}

	@Override
	public void setMovement(PlayMode value) {
		this.movement = value;
	}

	@Override
	public int getAutoDelay() {
		return delay;
	}

	@Override
	public void setAutoDelay(int value) {
		delay = value;
	}

	public ParameterColor getColor() {
		return color;
	}

	public int getMaxVersion() {
		return 1;
	}

	@Override
	protected ParamCodec getTable() {
		return CODEC;
	}

	@Override
	protected void parse(String data) {
		int version = getTable().parseSubVersion(data);
		setVersion(version);

		// Versions above 1 skip the fields after the version is recorded, keeping the current
		// values.
		if (getMaxVersion() >= version) {
			Map<String, String> fields = getTable().parse(data);
			switch (version) {
			case 1: {
				state = readValue(fields, "State", DEFAULT.isOn(), Boolean.class);
				type =  readValue(fields, "Type", DEFAULT.getType(), SingleDefault.class);
				size =  readValue(fields, "Size", DEFAULT.getSize(), FontSize.class);
				// Without a Clr key, color keeps the object it already has.
				if (fields.containsKey("Clr"))
					color = ParameterColor.createEmpty(getNotifier(), fields.get("Clr"));
				extClick =  readValue(fields, "ExtClk", DEFAULT.isExtraClick(), Boolean.class);
				atStart =  readValue(fields, "AtSt", DEFAULT.isAutoStart(), Boolean.class);
				forPic =  readValue(fields, "ForPic", DEFAULT.isShowForMedia(), Boolean.class);
				movement = PlayMode.AUTO;
				delay =  readValue(fields, "Delay", DEFAULT.getAutoDelay(), Integer.class);
				break; 
			}
			}
		}
	}

	@Override
	protected void setDefaults() {
		// notify is false, so filling in defaults raises no change notification. assign builds a
		// fresh color, so this instance never holds DEFAULT's color object.
		assign(DEFAULT, false);
	}

	@Override
	public String serialize(int nestingLevel, DetailLevel detailsLevel) {
		Map<String, String> fields = new HashMap<String, String>();
		writeHeader(fields, nestingLevel, detailsLevel);

		writeValueIfChanged(fields, "State", isOn(), DEFAULT.isOn());
		writeValueIfChanged(fields, "Type", getType(), DEFAULT.getType());
		writeValueIfChanged(fields, "Size", getSize(), DEFAULT.getSize());
		// Color is written every time, nested one level deeper, while the other keys are compared
		// with DEFAULT first.
		fields.put("Clr", color.serialize(nestingLevel + 1, detailsLevel));

		writeValueIfChanged(fields, "ExtClk", isExtraClick(), DEFAULT.isExtraClick());
		writeValueIfChanged(fields, "AtSt", isAutoStart(), DEFAULT.isAutoStart());
		writeValueIfChanged(fields, "ForPic", isShowForMedia(), DEFAULT.isShowForMedia());
		writeValueIfChanged(fields, "Movement", getMovement(), DEFAULT.getMovement());
		writeValueIfChanged(fields, "Delay", getAutoDelay(), DEFAULT.getAutoDelay());

		return ParamCodec.serializeDefault(getMaxVersion(), fields, nestingLevel);
	}

	/**
	 * A null src is ignored. The color is rebuilt from src's color value and kind rather than
	 * shared. Movement and delay are not touched here, while copyFrom does set them.
	 */
	public void assign(PtrSettings src, boolean notify) {
		if (src != null) {
			state =  src.isOn();
			type =  src.getType();
			size =  src.getSize();
			color = ParameterColor.create(getNotifier(), src.getClearColor().getColor(), src.getClearColor().getColorKind());

			extClick = src.isExtraClick();
			atStart = src.isAutoStart();
			forPic = src.isShowForMedia();

			if (notify)
				notifyChanged();
		}
	}

	@Override
	public void copyFrom(PtrSettings src) {
		if (src != null) {
			setOn(src.isOn());
			setType(src.getType());
			setSize(src.getSize());
			// Copies into the existing color object, so getColor() must already be non-null at
			// this point.
			getColor().copyFrom(src.getClearColor());
			setExtraClick(src.isExtraClick());
			setAutoStart(src.isAutoStart());
			setShowForMedia(src.isShowForMedia());
			setMovement(src.getMovement());
			setAutoDelay(src.getAutoDelay());
		}
	}
}
