/*
 * Reads a news message from a JSON object once, during construction, through the JsonEntry
 * accessors; the getters then return the stored values. When the creation date fails to parse, it
 * becomes the epoch and the error is logged, so construction still succeeds. An unknown body-type
 * or message-type code makes fromInt throw IllegalArgumentException, which ends construction.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.chat.data.ChatTime;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class NewsMessage extends JsonEntry {
	
	public enum MessageType {
		NORMAL(0), 
		IMPORTANT(1),
		UPDATE(2);
		public final int code;
		private MessageType(int code) {
			this.code = code;
		}
		/**
		 * Linear search over the three values; any code other than 0, 1 or 2 throws.
		 */
		public static MessageType fromInt(int code){
			for (MessageType m : values())
				if (m.code == code)
					return m;
			throw new IllegalArgumentException("EType - fromInt");
		}
	}
	
	public enum BodyType {
		NO(0),
		YES(1),
		LINK(2);
		public final int code;
		private BodyType(int code) {
			this.code = code;
		}
		/**
		 * Same lookup as MessageType: codes 0 to 2 map to NO, YES and LINK, and any other code
		 * throws.
		 */
		public static BodyType fromInt(int code){
			for (BodyType m : values())
				if (m.code == code)
					return m;
			throw new IllegalArgumentException("EBodyType - fromInt");
		}
	}
	
	private Date creationDate;
	private String creationDateText;	
	private String localizedBody;
	private String language;
	private BodyType hasBody;
	private String simpleHeader;
	private String htmlHeader;
	private String referenceName;
	private MessageType type;
	private String url;
	private String headerColor;
	private String imageUrl;
	private String shortBody;

	public NewsMessage(JSONObject jsonObj) {
		super(jsonObj);
		try {
			// The raw text is kept before parsing, so getCreationDateText still returns it when
			// parsing fails.
			creationDateText = getString("date_creation");
			creationDate = ChatTime.parseDateTime(getString("date_creation"));			
		} catch (ParseException e) {
			// Date(0) stands for the epoch, so a message with a bad date sorts as the oldest when
			// ordered by date.
			creationDate = new Date(0);
			AppLogger.logError("_members is: " + super.toString(), e);
		}
		referenceName = getStringOrDefault("reference_name", "");
		language = getString("lng");
		// has_body has no default, so its value must be one of the BodyType codes.
		hasBody = BodyType.fromInt(getInt("has_body"));
		// A missing type field defaults to 0, which maps to NORMAL.
		type = MessageType.fromInt(getIntOrDefault("type", 0));
		simpleHeader = getString("simple_header");
		htmlHeader = getString("html_header");
		url = getString("url");
		// A missing header colour falls back to black, and a missing image url falls back to an
		// empty string.
		headerColor = getStringOrDefault("color_header", "#000000");
		imageUrl = getStringOrDefault("img_url", "");
		shortBody = getString("short_body");
	}

	public Date getCreationDate() {
		return creationDate;
	}
	
	public String getCreationDateText() {
		return creationDateText;
	}

	public String getLocalizedBody(ProfileContext profile) {
		// The result is cached on the first call, so later calls return the first language's text
		// even when they pass a different profile. The value is the creation date formatted as a
		// short date, not a body text.
		if (localizedBody == null) {
			localizedBody = ChatTime.getInstance()
					.formatShortDate(getCreationDate(), AppLanguageHelper.getUserLanguage(profile));
		}
		return localizedBody;
	}
	
	public String getReferenceName() {
		return referenceName;
	}	
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getHeaderColor() {
		return headerColor;
	}
	
	public BodyType getBodyType(){
		return hasBody;
	}

	public MessageType getType() {
		return type;
	}
	
	public String getSimpleHeader(){
		return simpleHeader;
	}
	
	public String getUrl() {
		return url;
	}

	public String getShortBody() {
		return shortBody;
	}
}
