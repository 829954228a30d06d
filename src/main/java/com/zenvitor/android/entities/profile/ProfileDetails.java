package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.payloads.PayloadEntry;
import com.zenvitor.chat.service.ChatMember;

import java.util.Map;

import org.json.JSONObject;

/**
 * Detailed profile view; ChatMember arrives here both directly and through ProfileView.
 */
public interface ProfileDetails extends ProfileView, com.zenvitor.android.entities.profile.ProfileCountable, ChatMember {
	public int getPrivateTravelCount();
	public int getPrivateSocialTotal();
	public int getPrivateSocialCount();
	public int getPrivateBaseVersion();
	public int getPrivateBaseAge();
	public int getPrivateBaseCountry();
	public int getPrivateBaseRegion();
	public int getPrivateBaseZone();
	public JSONObject getStoreClone();
    public String getPrivateBaseTitle();
    public int getPrivateBaseRank();
    public String getPrivateBaseCity();
    public int getPrivateBaseCount();
    public int getPrivateBaseIndex();
    public int getPrivateBaseLimit();
    public int getPrivateBaseYear();
    public int getPrivateBaseWeight();
    public boolean isPrivateBaseHidden();
    public boolean isPrivateBaseLocked();
    public boolean isPrivateBaseShared();
    public int getPrivateBaseSize();
    public int getPrivateBaseGrade();
    public int getPrivateBaseScore();
    public String getPrivateBaseLabel();
    public int getPrivateBaseLevel();
    public int getPrivateBaseRating();
    public Map<String, PayloadEntry> getPublicSocialEntries();
    /**
     * ConcurrentTranslationStore reads this as a pronunciation-to-meaning fallback; a null map
     * there throws and is only logged.
     */
    public Map<String, String> getPublicSocialMap();
}
