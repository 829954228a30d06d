/*
 * Stores a user alias as the "alias" key of a JSON entry that is serialized into a UserSettings
 * tag string. resolveAlias finds the UserSettings linked to a profile's nickname through the
 * context's EntryManager, parses its tag and falls back to the profile's display name. saveAlias
 * either sends a new account update carrying the alias or rewrites the linked entry's tag and
 * sends an entry update.
 */
package com.zenvitor.android.models.aliases;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.entries.EntryManager;
import com.zenvitor.android.entities.entries.IdentifiedBase;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AliasEntry extends JsonEntry {

	public String getAlias() {
		return getString("alias");
	}

	public AliasEntry setAlias(String value) {
		put("alias", (Object) value);
		return this;
	}

	public static AliasEntry create() {
		return new AliasEntry();
	}

	/**
	 * A null, empty or malformed tag yields an entry with no alias set, and malformed JSON is
	 * logged. Only the alias key is copied, and a missing key becomes "" through optString.
	 */
	public static AliasEntry parse(String tag) {
		AliasEntry entry = AliasEntry.create();
		try {
			JSONObject keyValues = null;
			if (tag != null && !StringHelper.isEmpty((CharSequence) tag))
				keyValues = new JSONObject(tag);
			if (keyValues != null) {
				entry.setAlias(keyValues.optString("alias"));
			}
		} catch (JSONException e) {
			AppLogger.logUntaggedError(e);
		}
		return entry;
	}

    /**
     * A null context or cache, any lookup exception (logged at info level), or an empty alias all
     * fall back to profileView.getDisplayName(). For example, tag {"alias":"Sam"} returns "Sam",
     * while tag {} returns the display name. profileView must be non-null.
     */
    public static String resolveAlias(ProfileView profileView, ProfileContext profileContext) {
        String alias = null;

        try {
            EntryManager entityManager = profileContext != null ? profileContext.getEntityCache() : null;
            if (entityManager != null) {
                UserSettings entry = entityManager.getLinkedEntry(profileContext.getId(), profileView.getNickname());
                alias = aliasOf(entry);
            }
        } catch (Exception e) {
            AppLogger.logInfo(e);
        }

        return StringHelper.isEmpty((CharSequence) alias) ? profileView.getDisplayName() : alias;
    }

	/**
	 * Returns null for a null entry or if parsing throws.
	 */
	public static AliasEntry fromEntry(UserSettings entry) {
		if (null == entry) {
			return null;
		}

		try {
			return AliasEntry.parse(entry.getTag());
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}

		return null;
	}

	private static String aliasOf(UserSettings entry) {
		AliasEntry alias = fromEntry(entry);
		return alias != null ? alias.getAlias() : null;
	}

	/**
	 * profile must be non-null. If the lookup throws, userEntry stays null and the finally block
	 * sends an account update as if no entry existed. An existing tag is re-parsed, so the
	 * rewritten tag holds only the alias key.
	 */
	public static void saveAlias(ProfileView profileView, String value, IdentifiedBase fromUserSource,
			ProfileContext profile) {
		EntryManager entityManager = profile.getEntityCache();
		if (entityManager == null) {
			return;
		}

		UserSettings userEntry = null;
		try {
			userEntry = entityManager.getLinkedEntry(profile.getId(), profileView.getNickname());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (userEntry == null) {
				entityManager.sendAccountUpdate(profile.getId(), profileView, AliasEntry.create().setAlias(value));
			} else {
				userEntry.setTag(AliasEntry.parse(userEntry.getTag()).setAlias(value).toJObject().toString());
				entityManager.sendEntryUpdate(profile.getId(), profileView.getNickname(), userEntry, fromUserSource);
			}
		}
	}
}
