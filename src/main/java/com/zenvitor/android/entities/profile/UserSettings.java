package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.payloads.PayloadEntry;
import com.zenvitor.android.entities.profile.item.IntegerField;
import com.zenvitor.android.entities.profile.item.IntegerProperty;
import com.zenvitor.android.entities.profile.item.OptStringField;
import com.zenvitor.android.entities.profile.item.PayloadMapProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Notification, payload and display settings. Unlike AccountProfile, properties are bound in the
 * constructor body rather than in field initializers; the no-arg constructor binds them to empty
 * JSON.
 */
public class UserSettings extends ProfileBase {
	private static final PropertyPrototype<Map<String, PayloadEntry>> payloadsKey = new PropertyPrototype<Map<String, PayloadEntry>>("payloads", new HashMap<String, PayloadEntry>());
	/**
	 * The second argument is the prototype's default: sound 1, melody "sp0", vibration 1, script
	 * mode 1.
	 */
	private static final IntegerField notifyWithSoundKey = intP("notifyWithSound", 1);
	private static final StringField notifySoundMelodyKey = strP("notifySoundMelody", "sp0");
	private static final IntegerField notifyWithVibrationKey = intP("notifyWithVibration", 1);
	private static final StringField newsUpdateDateKey = strP("newsUpdateDate");
	private static final PropertyPrototype<Map<String, String>> vocabBindingsKey = new PropertyPrototype<Map<String, String>>("vocabBindings", new HashMap<String, String>());
	private static final IntegerField showBannersKey = intP("showBanners");
	private static final IntegerField scriptModeKey = intP("scriptMode", 1);
	private static final IntegerField pbSelectedKey = intP("pbSelected");
		
	private IntegerProperty notifyWithVibration;
	private PayloadMapProperty payloads;
	private IntegerProperty notifyWithSound;
	private StringProperty notifySoundMelody;
	private StringProperty newsUpdateDate;
	private OptStringField vocabBindings;
	private IntegerProperty showBanners;
	private IntegerProperty scriptMode;
	private IntegerProperty pbSelected;
	
	/**
	 * Binds every property to empty JSON, so each accessor reads its default.
	 */
	private UserSettings() {
		this(new JSONObject());
	}

	private UserSettings(JSONObject json) {
		super(json);

		// Properties stay unbound when no JSON is given
		if (json == null || "".equals(json))
			return;

		notifyWithVibration = bind(notifyWithVibrationKey);
		// Payloads and vocab bindings are built with this as owner instead of going through bind.
		payloads = new PayloadMapProperty(payloadsKey, this);
		notifyWithSound = bind(notifyWithSoundKey);
		notifySoundMelody = bind(notifySoundMelodyKey);
		newsUpdateDate = bind(newsUpdateDateKey);
		vocabBindings = new OptStringField(vocabBindingsKey, this);
		showBanners = bind(showBannersKey);
		scriptMode = bind(scriptModeKey);
		pbSelected = bind(pbSelectedKey);
	}

	/**
	 * Null, empty or malformed JSON is logged and yields the instance from the no-arg constructor,
	 * which reads the defaults. Never returns null.
	 */
	public static UserSettings parse(String json) {
		if (!StringHelper.isEmpty((CharSequence) json)) {
			try {
				return new UserSettings( new JSONObject(json));
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		return new UserSettings();
	}
	
	/**
	 * Returns the prototype's default map when no payloads are stored.
	 */
	public Map<String, PayloadEntry> getPayloads() {
		return payloads != null ? payloads.get() : null;
	}

	public void setPayloads(Map<String, PayloadEntry> map) {
		payloads.set(map);
	}
	
	public Map<String, String> getVocabBindings() {
		return vocabBindings.get();
	}

	public void setVocabBindings(Map<String, String> map) {
		vocabBindings.set(map);
	}
	
	public int getNotifyWithSound() {
		return notifyWithSound.get();
	}
	
	public void setNotifyWithSound(int value) {
		notifyWithSound.set(value);
	}
	
	public int getNotifyWithVibration() {
		return notifyWithVibration.get();
	}
	
	public void setNotifyWithVibration(int value) {
		notifyWithVibration.set(value);
	}
	
	public String getNotifySoundMelody() {
		return notifySoundMelody.get();
	}
	
	public void setNotifySoundMelody(String value) {
		notifySoundMelody.set(value);
	}
}
