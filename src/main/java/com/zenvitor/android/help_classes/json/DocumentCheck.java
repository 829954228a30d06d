/*
 * Holds the outcome of a document check (two photo references, a document type and an
 * image-chooser code) and converts it to and from a JSON string. toJson always writes result but
 * writes each other field only when it is set, and fromJson reads each key only when it is
 * present, so unset fields come back as null after a round trip. Both methods log any exception
 * and return what they built so far instead of throwing.
 */
package com.zenvitor.android.help_classes.json;

import android.text.TextUtils;

import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class DocumentCheck {

	private String photoFront;
	private String photoYouAndDoc;
	private Integer docType;
	private Integer chooseImageInitiator;
	private boolean result;

	public String getPhotoFront() {
		return photoFront;
	}

	public void setPhotoFront(String photoFront) {
		this.photoFront = photoFront;
	}

	public String getPhotoYouAndDoc() {
		return photoYouAndDoc;
	}

	public void setPhotoYouAndDoc(String photoYouAndDoc) {
		this.photoYouAndDoc = photoYouAndDoc;
	}

	public Integer getDocType() {
		return docType;
	}

	public void setDocType(Integer docType) {
		this.docType = docType;
	}

	public Integer getChooseImageInitiator() {
		return chooseImageInitiator;
	}

	public void setChooseImageInitiator(Integer chooseImageInitiator) {
		this.chooseImageInitiator = chooseImageInitiator;
	}

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public static String toJson(DocumentCheck docCheck) {
		JSONObject obj = new JSONObject();
		try {
			// Written unconditionally; when the key is missing, fromJson's optBoolean falls back
			// to false.
			obj.put("result", docCheck.getResult());

			if (docCheck.getDocType() != null)
				obj.put("docType", docCheck.getDocType());

			// Empty strings are skipped as well as null, so an empty photo reference comes back as
			// null after fromJson.
			if (!TextUtils.isEmpty(docCheck.getPhotoFront()) )
				obj.put("photoFront", docCheck.getPhotoFront());

			if (!TextUtils.isEmpty(docCheck.getPhotoYouAndDoc()))
				obj.put("photoYouAndDoc", docCheck.getPhotoYouAndDoc());

			if (docCheck.getChooseImageInitiator() != null)
				obj.put("chooseImageInitiator", docCheck.getChooseImageInitiator());

		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return obj.toString();
	}

	public static DocumentCheck fromJson(String json) {
		DocumentCheck docCheck = new DocumentCheck();
		try {
			// A null or malformed string throws here; the catch logs it and returns a default
			// object with result false and every other field null.
			JSONObject obj = new JSONObject(json);

			docCheck.result = obj.optBoolean("result");

			if (obj.has("docType"))
				docCheck.docType = obj.optInt("docType");

			if (obj.has("photoFront")) {
				docCheck.photoFront = obj.optString("photoFront");
			}

			if (obj.has("photoYouAndDoc")) {
				docCheck.photoYouAndDoc = obj.optString("photoYouAndDoc");
			}

			if (obj.has("chooseImageInitiator")) {
				docCheck.chooseImageInitiator = obj.optInt("chooseImageInitiator");
			}


		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return docCheck;
	}


}
