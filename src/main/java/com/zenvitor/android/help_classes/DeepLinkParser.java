/*
 * Turns Android launch intents into LaunchArgs values that say what the app was started to show or
 * receive. fromIntent first tries share intents (one text, one image or several images) and, if
 * none matches, reads the intent's data URI. A URI with scheme travelpal or palapp whose host key
 * is open or direct has its action, subaction and subaction1 query words mapped to numeric codes
 * through static string-to-int tables. Each table is built lazily and held behind a SoftReference,
 * so the garbage collector can drop it and its getter rebuilds it on the next lookup. LaunchArgs
 * can also be written to JSON and read back.
 */
package com.zenvitor.android.help_classes;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class DeepLinkParser {

	/**
	 * Lazily built tables from query-parameter words to numeric codes, shared by all callers; any
	 * of them may be cleared by the garbage collector, after which its getter builds a fresh map.
	 */
	private static SoftReference<Map<String, Integer>> mainSections;
	private static SoftReference<Map<String, Integer>> news_sections;
	private static SoftReference<Map<String, Integer>> settings_sections;
	private static SoftReference<Map<String, Integer>> shop_sections;
	private static SoftReference<Map<String, Integer>> feed_sections;
	private static SoftReference<Map<String, Integer>> activity_sections;
	private static SoftReference<Map<String, Integer>> account_sections;
	private static SoftReference<Map<String, Integer>> help_sections;
	private static SoftReference<Map<String, Integer>> verification_sections;
	private static SoftReference<Map<String, Integer>> tutorial_sections;
	private static SoftReference<Map<String, Integer>> search_sections;

	/**
	 * Returns the reference, not the map, so callers must call get() and handle null if the map is
	 * collected after this check. Codes here become the action value, and 4, 5, 9, 10, 10009 and
	 * 10010 decide which second-level table lookupSubAction reads.
	 */
	public static SoftReference<Map<String, Integer>> getMainSections() {
		if (mainSections == null || mainSections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("chat", 1);
			map.put("game", 3);
			map.put("settings", 4);
			map.put("profile", 2);
			map.put("discover", 5);
			map.put("update", 6);
			map.put("invite", 7);
			map.put("tpguide", 8);
			map.put("stickers", 9);
			map.put("host", 10009);
			map.put("travel", 10010);
			map.put("moments", 10);
			mainSections = new SoftReference<Map<String, Integer>>(map);
		}

		return mainSections;
	}

	/**
	 * A later put with an existing key replaces the earlier value, so notifications ends up as
	 * 10013 and trustandcconfirm as 11. The codes 10 and 11 are the subaction values that
	 * lookupSubAction1 routes to the verification table.
	 */
	public static SoftReference<Map<String, Integer>> getSettingsSections() {
		if (settings_sections == null || settings_sections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("manageaccount", 1);
			map.put("notifications", 2);
			map.put("language", 3);
			map.put("about", 4);
			map.put("developeroptions", 5);
			map.put("ignored_list", 6);
			map.put("trash_settings", 7);
			map.put("profile_settings", 8);
			map.put("invite", 9);
			map.put("accountmanagement", 10008);
			map.put("about_needhelp", 10012);
			map.put("notifications", 10013);
			map.put("pbsettings", 10014);
			map.put("invitefriends", 10015);
			map.put("reviews", 10016);

			map.put("profile", 2);
			settings_sections = new SoftReference<Map<String, Integer>>(map);
			map.put("trustandcconfirm", 10);
			map.put("trustandcconfirm", 11);
			settings_sections = new SoftReference<Map<String, Integer>>(map);
		}
		return settings_sections;
	}

	/**
	 * Second-level table read when the action code is 5 (discover).
	 */
	public static SoftReference<Map<String, Integer>> getNewsSections() {
		if (news_sections == null || news_sections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("audiopacks", 4);
			map.put("learning", 6);
			map.put("news", 1);
			map.put("tutorials", 5);
			news_sections = new SoftReference<Map<String, Integer>>(map);
		}
		return news_sections;
	}

	/**
	 * Second-level table read when the action code is 9 (stickers).
	 */
	public static SoftReference<Map<String, Integer>> getShopSections() {
		if (shop_sections == null || shop_sections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("shop", 1);
			shop_sections = new SoftReference<Map<String, Integer>>(map);
		}
		return shop_sections;
	}

	/**
	 * Second-level table read when the action code is 10 (moments).
	 */
	public static SoftReference<Map<String, Integer>> getFeedSections() {
		if (feed_sections == null || feed_sections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("create", 1);
			map.put("followed", 2);
			map.put("popular", 3);
			map.put("all", 4);
			map.put("notice", 5);
			map.put("profile", 6);
			feed_sections = new SoftReference<Map<String, Integer>>(map);
		}
		return feed_sections;
	}

	/**
	 * Third-level table read by lookupSubAction1 when the subaction code is 5 or 6.
	 */
	public static SoftReference<Map<String, Integer>> getActivitySections() {
		if (activity_sections == null || activity_sections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("follows", 1);
			map.put("comments", 2);
			map.put("likes", 3);
			map.put("moments", 4);
			activity_sections = new SoftReference<Map<String, Integer>>(map);
		}
		return activity_sections;
	}

	/**
	 * Third-level table read by lookupSubAction1 when the subaction code is 10 or 11.
	 */
	public static SoftReference<Map<String, Integer>> getVerificationSections() {
		if (verification_sections == null || verification_sections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("docverification", 3);
			map.put("starreduser", 20);
			map.put("phoneverification", 2);
			map.put("emailverification", 1);
			verification_sections = new SoftReference<Map<String, Integer>>(map);
		}
		return verification_sections;
	}

	/**
	 * Third-level table read by lookupSubAction1 when the subaction code is 1.
	 */
	public static SoftReference<Map<String, Integer>> getAccountSections() {
		if (account_sections == null || account_sections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("changemail", 1);
			map.put("changepassword", 2);
			account_sections = new SoftReference<Map<String, Integer>>(map);
		}
		return account_sections;
	}

	/**
	 * Third-level table read by lookupSubAction1 when the subaction code is 4.
	 */
	public static SoftReference<Map<String, Integer>> getHelpSections() {
		if (help_sections == null || help_sections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("license", 1);
			map.put("needhelp", 2);
			help_sections = new SoftReference<Map<String, Integer>>(map);
		}
		return help_sections;
	}

	/**
	 * Second-level table read when the action code is 10009 (host).
	 */
	public static SoftReference<Map<String, Integer>> getTutorialSections() {
		if (tutorial_sections == null || tutorial_sections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("seetutorial", 10011);
			tutorial_sections = new SoftReference<Map<String, Integer>>(map);
		}
		return tutorial_sections;
	}

	/**
	 * Second-level table read when the action code is 10010 (travel).
	 */
	public static SoftReference<Map<String, Integer>> getSearchSections() {
		if (search_sections == null || search_sections.get() == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("search_hosts", 10017);
			map.put("search_travelers", 10018);
			search_sections = new SoftReference<Map<String, Integer>>(map);
		}
		return search_sections;
	}

	/**
	 * Returns null for a null intent, or when it is neither a matching share intent nor carries a
	 * data URI that parseDeepLink accepts. Share data takes priority: an ACTION_SEND intent with
	 * its extra present gives a share result even if it also has a data URI.
	 */
	public static LaunchArgs fromIntent(Intent intent) {
		LaunchArgs result = null;
		if (intent != null) {
			result = parseSendIntent(intent);
			if (result == null) {
				Uri uri = intent.getData();
				result = fromUri(uri);
			}
		}
		return result;
	}

	private static LaunchArgs parseSendIntent(Intent intent) {
		LaunchArgs result = null;
		String action = intent.getAction();
		String type = intent.getType();
		if (TextUtils.isEmpty(action) || type == null)
			return null;

		if (Intent.ACTION_SEND.equals(action)) {
			if ("text/plain".equals(type)) {
				String text = intent.getStringExtra(Intent.EXTRA_TEXT);
				result = text != null ? new LaunchArgs(1, null, null, text) : null;
			} else if (type.startsWith("image/") || type.compareTo("*/*") == 0) {
				Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				result = imageUri != null ? new LaunchArgs(2, null, imageUri, null) : null;
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			if (type.startsWith("image/") || type.compareTo("*/*") == 0) {
				ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				result = imageUris != null ? new LaunchArgs(3, imageUris, null, null) : null;
			}
		}
		return result;
	}

	/**
	 * Entry point for a bare URI; a null or unmatched URI gives null.
	 */
	public static LaunchArgs fromUri(Uri uri) {
		LaunchArgs result = parseDeepLink(uri);
		return result;
	}

	private static LaunchArgs parseDeepLink(Uri uri) {
		LaunchArgs result = null;

		if (uri != null) {
			String scheme = uri.getScheme();
			if (!TextUtils.isEmpty(scheme) && (scheme.equals("travelpal") || scheme.equals("palapp"))) {
				String subdomain = extractDomainKey(uri);
				if (!TextUtils.isEmpty(subdomain)) {
					if (subdomain.compareTo("open") == 0)
						result = parseOpenLink(uri);
					else if (subdomain.compareTo("direct") == 0)
						result = parseDirectLink(uri);
				}
			}
		}
		return result;
	}

	/**
	 * Direct links use action, subaction and an optional stickerpack name; subaction1, id and
	 * owner are not read. Any exception while parsing is logged and turns into a null result
	 * instead of propagating.
	 */
	private static LaunchArgs parseDirectLink(Uri uri) {
		LaunchArgs result = null;
		try {
			String action = uri.getQueryParameter(LaunchArgs.ACTION);
			String subaction = uri.getQueryParameter(LaunchArgs.SUBACTION);
			String stickerpack = uri.getQueryParameter(LaunchArgs.STICKERPACK);

			int nAction = lookupAction(action);
			int nSubAction = lookupSubAction(nAction, subaction);

			result = new LaunchArgs(nAction, nSubAction, stickerpack);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return result;
	}

	private static LaunchArgs parseOpenLink(Uri uri) {
		LaunchArgs result = null;
		try {
			String action = uri.getQueryParameter(LaunchArgs.ACTION);
			String subaction = uri.getQueryParameter(LaunchArgs.SUBACTION);
			String subaction1 = uri.getQueryParameter(LaunchArgs.SUBACTION1);
			String id = uri.getQueryParameter(LaunchArgs.ID);
			String owner = uri.getQueryParameter(LaunchArgs.OWNER);

			int nAction = lookupAction(action);
			int nSubAction = lookupSubAction(nAction, subaction);
			// subaction1 is resolved from the numeric subaction alone, not from which table
			// produced it, so subaction 1 selects the account table under any action.
			int nSubAction1 = lookupSubAction1(nSubAction, subaction1);

			result = new LaunchArgs(nAction, nSubAction, nSubAction1, id, owner);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return result;
	}

	/**
	 * Unknown or null action words map to 0, since HashMap.get returns null for an absent key,
	 * including null.
	 */
	private static int lookupAction(String action) {
		Map<String, Integer> sections;
		// Calls the getter again until get() is non-null, covering a collection between the
		// getter's check and this read.
		do {
			sections = getMainSections().get();
		} while (sections == null);
		Integer nAction = sections.get(action);
		int result = nAction != null ? nAction : 0;
		return result;
	}

	/**
	 * An empty or null subaction gives 0 without touching any table, and so does an action with no
	 * second-level table. Example: action 10 with subaction popular reads the feed table and
	 * returns 3; an unknown word there also gives 0.
	 */
	private static int lookupSubAction(int action, String subaction) {
		int result = 0;
		if (TextUtils.isEmpty(subaction))
			return result;

		if (action == 5) {
			Map<String, Integer> sections;
			do {
				sections = getNewsSections().get();
			} while (sections == null);
			Integer nSubAction = sections.get(subaction);
			result = nSubAction != null ? nSubAction : result;
		} else {
			if (action == 4) {
				Map<String, Integer> sections;
				do {
					sections = getSettingsSections().get();
				} while (sections == null);
				Integer nSubAction = sections.get(subaction);
				result = nSubAction != null ? nSubAction : result;
			} else if (action == 9) {
				Map<String, Integer> sections;
				do {
					sections = getShopSections().get();
				} while (sections == null);
				Integer nSubAction = sections.get(subaction);
				result = nSubAction != null ? nSubAction : result;
			} else if (action == 10009) {
				Map<String, Integer> sections;
				do {
					sections = getTutorialSections().get();
				} while (sections == null);
				Integer nSubAction = sections.get(subaction);
				result = nSubAction != null ? nSubAction : result;
			} else if (action == 10010) {
				Map<String, Integer> sections;
				do {
					sections = getSearchSections().get();
				} while (sections == null);
				Integer nSubAction = sections.get(subaction);
				result = nSubAction != null ? nSubAction : result;
			} else if (action == 10) {
				Map<String, Integer> sections;
				do {
					sections = getFeedSections().get();
				} while (sections == null);
				Integer nSubAction = sections.get(subaction);
				result = nSubAction != null ? nSubAction : result;
			}
		}
		return result;
	}

	/**
	 * Dispatches on the numeric subaction: 1 to account, 4 to help, 10 and 11 to verification, 5
	 * or 6 to activity; any other value or an empty word gives 0. Example: subaction 11 with
	 * subaction1 phoneverification returns 2.
	 */
	private static int lookupSubAction1(int subaction, String subaction1) {
		int result = 0;
		if (TextUtils.isEmpty(subaction1))
			return result;

		if (subaction == 1) {
			Map<String, Integer> sections;
			do {
				sections = getAccountSections().get();
			} while (sections == null);
			Integer nSubAction = sections.get(subaction1);
			result = nSubAction != null ? nSubAction : result;
		} else if (subaction == 4) {
			Map<String, Integer> sections;
			do {
				sections = getHelpSections().get();
			} while (sections == null);
			Integer nSubAction = sections.get(subaction1);
			result = nSubAction != null ? nSubAction : result;
		} else if (subaction == 10) {
			Map<String, Integer> sections;
			do {
				sections = getVerificationSections().get();
			} while (sections == null);
			Integer nSubAction = sections.get(subaction1);
			result = nSubAction != null ? nSubAction : result;
		} else if (subaction == 11) {
			Map<String, Integer> sections;
			do {
				sections = getVerificationSections().get();
			} while (sections == null);
			Integer nSubAction = sections.get(subaction1);
			result = nSubAction != null ? nSubAction : result;
		} else if (subaction == 5 || subaction == 6) {
			Map<String, Integer> sections;
			do {
				sections = getActivitySections().get();
			} while (sections == null);
			Integer nSubAction = sections.get(subaction1);
			result = nSubAction != null ? nSubAction : result;
		}

		return result;
	}

	private static String extractDomainKey(Uri uri) {
		String subdomain = null;
		try {
			String host = uri.getHost();
			if (!TextUtils.isEmpty(host)) {
				subdomain = host.replaceAll("^www\\.", "");
				int nPos = subdomain.lastIndexOf('.');
				if (nPos >= 0) {
					// Searches backwards from just before the last dot for the dot before it; a
					// last dot at index 0 gives fromIndex -1, which finds nothing and leaves the
					// host as it is.
					nPos = subdomain.lastIndexOf('.', nPos - 1);
					if (nPos >= 0)
						subdomain = subdomain.substring(nPos + 1, subdomain.length());
				}
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			subdomain = null;
		}
		return subdomain;
	}

	// --------------------------------------------------------------------------------------------

	public enum LaunchType {

		/**
		 * Each code is the value toJson writes and fromCode reads back, so JSON written earlier
		 * only parses back to the same type while these codes stay unchanged.
		 */
		HELLO_PAL_OPEN(0), HELLO_PAL_DIRECT(1), SHARE_TO_HELLO_PAL(2);

		public final int code;

		private LaunchType(int code) {
			this.code = code;
		}

		/**
		 * Linear search over the constants; an unknown code throws IllegalArgumentException
		 * instead of returning null.
		 */
		public static LaunchType fromCode(int launchtype) {
			LaunchType launchArgsType = null;
			for (LaunchType t : values()) {
				if (t.code == launchtype) {
					launchArgsType = t;
					break;
				}
			}
			if (launchArgsType == null)
				throw new IllegalArgumentException("ELaunchArgsType - fromInt");
			return launchArgsType;
		}
	}

	// --------------------------------------------------------------------------------------------

	public static class LaunchArgs {

		/**
		 * Query parameter names read by parseDirectLink and parseOpenLink, which can use these
		 * private constants because the outer class encloses LaunchArgs.
		 */
		private static final String ACTION = "action";
		private static final String SUBACTION = "subaction";
		private static final String SUBACTION1 = "subaction1";
		private static final String ID = "id";
		private static final String OWNER = "owner";
		private static final String STICKERPACK = "stickerpack";

		// common information
		private final LaunchType type;

		// information for app link
		private int action;
		/**
		 * Fields a constructor does not set for its type keep their defaults of 0 or null; for
		 * example a share result has action 0 and a direct link has subAction1 0.
		 */
		private int subAction;
		private int subAction1;
		private String id;
		private String ownerId;
		private String stickerPack;

		// information for shared content
		private int shareType;
		private ArrayList<Uri> images;
		private Uri image;
		private String text;

		/**
		 * Used only by fromJson, which sets the type from its code and then fills the other fields
		 * itself.
		 */
		private LaunchArgs(LaunchType type) {
			this.type = type;
		}

		/**
		 * shareType 1, 2 or 3 from parseSendIntent tells whether text, image or images holds the
		 * shared content.
		 */
		public LaunchArgs(int shareType, ArrayList<Uri> images, Uri image, String text) {
			this.type = LaunchType.SHARE_TO_HELLO_PAL;
			this.shareType = shareType;
			this.images = images;
			this.image = image;
			this.text = text;
		}

		/**
		 * Of the three public constructors, only this one sets subAction1, id and ownerId.
		 */
		public LaunchArgs(int action, int subaction, int subaction1, String id, String owner) {
			this.type = LaunchType.HELLO_PAL_OPEN;
			this.action = action;
			this.subAction = subaction;
			this.subAction1 = subaction1;
			this.id = id;
			this.ownerId = owner;
		}

		/**
		 * Of the three public constructors, only this one sets stickerPack.
		 */
		public LaunchArgs(int action, int subaction, String stickerPack) {
			this.type = LaunchType.HELLO_PAL_DIRECT;
			this.action = action;
			this.subAction = subaction;
			this.stickerPack = stickerPack;
		}

		public String getStickerPack() {
			return stickerPack;
		}

		public int getShareType() {
			return shareType;
		}

		public ArrayList<Uri> getImages() {
			return images;
		}

		public Uri getImage() {
			return image;
		}

		public String getText() {
			return text;
		}

		public int getAction() {
			return action;
		}

		public int getSubAction1() {
			return subAction1;
		}

		public int getSubAction() {
			return subAction;
		}

		public String getId() {
			return id;
		}

		public String getOwnerId() {
			return ownerId;
		};

		public LaunchType getType(){
			return this.type;
		}

		// --------------------------------------------------------------------------------------------

		public static JSONObject toJson(LaunchArgs orig) throws JSONException {
			// Int fields are always written, even when 0, while strings and URIs are written only
			// when non-null, with URIs stored as their string form. put can throw JSONException,
			// which the method passes on to its caller.
			JSONObject result = new JSONObject();
			result.put("type", orig.type.code);
			result.put("action", orig.action);
			result.put("subAction", orig.subAction);
			result.put("subAction1", orig.subAction1);
			result.put("shareType", orig.shareType);

			if(orig.id != null){
				result.put("id", orig.id);
			}
			if(orig.ownerId != null){
				result.put("ownerId", orig.ownerId);
			}
			if(orig.stickerPack != null){
				result.put("stickerPack", orig.stickerPack);
			}
			if(orig.text != null){
				result.put("text", orig.text);
			}
			if(orig.image != null){
				result.put("image", orig.image.toString());
			}
			// The images list is stored under the key multiImages, one URI string per element, in
			// list order.
			if(orig.images != null){
				JSONArray images = new JSONArray();
				for(Uri uri: orig.images){
					images.put(uri.toString());
				}
				result.put("multiImages", images);
			}
			return result;
		}

		public static LaunchArgs fromJson(JSONObject orig) {
			// Rebuilds a LaunchArgs from toJson output. A missing type reads as 0 and so becomes
			// HELLO_PAL_OPEN, an unknown type code throws IllegalArgumentException from fromCode,
			// and missing int fields read as 0.
			LaunchArgs result = new LaunchArgs(LaunchType.fromCode(orig.optInt("type")));
			result.action = orig.optInt("action");
			result.subAction = orig.optInt("subAction");
			result.subAction1= orig.optInt("subAction1");
			result.shareType= orig.optInt("shareType");

			// has() keeps absent strings null, matching toJson, which leaves out null fields
			// instead of writing them.
			if(orig.has("id")){
				result.id = orig.optString("id");
			}
			if(orig.has("ownerId")){
				result.ownerId = orig.optString("ownerId");
			}
			if(orig.has("stickerPack")){
				result.stickerPack = orig.optString("stickerPack");
			}
			if(orig.has("text")){
				result.text = orig.optString("text");
			}
			if(orig.has("image")){
				result.image = Uri.parse(orig.optString("image"));
			}
			// URIs are rebuilt with Uri.parse from their stored strings, in the order they were
			// written.
			if(orig.has("multiImages")){
				result.images = new ArrayList<Uri>();
				JSONArray jsonImages = orig.optJSONArray("multiImages");
				for(int i=0; i < jsonImages.length(); ++i){
					result.images.add(Uri.parse(jsonImages.optString(i)));
				}
			}
			return result;
		}
	}
}
