/*
 * Holds per-user settings in a BaseConfig store named "settings.user" plus the user key, so key
 * "42" opens "settings.user42". Most settings pair a field with a stored key: loadSettings fills
 * the fields from the store with defaults, the getters return the field, and the setters assign
 * the field and write it at once. A second group skips fields and reads or writes the store on
 * each call, some of them scoped per language through formatKey. resetSettings clears the tooltip
 * strings and counters and the community-guidelines value by calling the ordinary setters, so its
 * changes reach the store.
 */
package com.zenvitor.android.help_classes;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.IConvert;
import com.zenvitor.android.common.help_classes.config.BaseConfig;
import com.zenvitor.android.entities.EntityTypes.InputMode;
import com.zenvitor.chat.data.ChatTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserSettings extends BaseConfig {

    /**
     * The fields only cache stored values and hold Java defaults (null, 0, false) until
     * loadSettings runs.
     */
    private String toolTipMainChats;
    private int toolTipMainCount;
    private String userId;
    private String toolTipTextChats;
    private int toolTipTextCount;
    private String toolTipRecordChats;
    private int toolTipRecordCount;
    private int toolTipRecordTranslateCount;
    private String toolTipRecordTranslateChats;
    private String toolTipPhrasebookChats;
    private int toolTipPhrasebookCount;
    private String ttPbLang;
    private int ttPbLangCount;
    private String ttStartGame;
    private int ttStartGameCount;
    private String ttEndGameCtxt;
    private int ttEndGameCtxtCount;
    private String ttGameInvite;
    private int ttGameInviteCount;
    private String ttSwitchToGame;
    private int ttSwitchToGameCount;
    private int momentSmilesCount;
    private String findPalSettings;
    private String momentFilters;
    private int findChatsScroll;
    private int favoritesPosition;
    private int chatReconnectingAttempt;
    private String recentSmiles;
    private long chatStartAutoReconnectingTime;
    /**
     * Loaded from "isNotShowTapToContinue" with a default of true, while most flags here default
     * to false.
     */
    public boolean notShowTapToContinue;
    private boolean showRegistrationComplete;
    /**
     * The field is public, but setForceFindPals is the path that persists it; assigning the field
     * directly changes only this instance.
     */
    public boolean forceFindPals;
    private int communityGuidelines;
    private boolean pbSearchOnce;
    private boolean pbAudioOnce;
    private boolean showLearningLanguageOnce;
    private boolean showTutorialOnce;
    private boolean feedbackOnce;
    private boolean translateOnce;
    private boolean translateAudioOnce;
    private boolean showNewsOnce;
    private boolean showVocabListOnce;
    private boolean sendMirrorMessageOnce;
    private boolean pbCategoryOnce;
    private Date newsDateTime;
    private int chatSearchTab;
    private String dafVersion;
    /**
     * Loaded through getList with a string-to-Long converter and saved with putList under "pmts".
     */
    private List<Long> pmtIds;

    public UserSettings(String userKey) {
        // String concatenation turns a null userKey into the text "null", so all null keys share
        // one store.
        super(ProgramHelper.getAppContext(), "settings." + "user" + userKey);
    }

    public String getToolTipRecordChats() {
        return toolTipRecordChats;
    }

    public void setToolTipRecordChats(String toolTipRecordChats) {
        this.toolTipRecordChats = toolTipRecordChats;
        // The field and the store are updated together, and the key string must stay identical to
        // the one loadSettings reads.
        putString("toolTipRecordChats", this.toolTipRecordChats);
    }

    public int getChatReconnectingAttempt() {
        return chatReconnectingAttempt;
    }

    public void setChatReconnectingAttempt(int chatReconnectingAttempt) {
        this.chatReconnectingAttempt = chatReconnectingAttempt;
        // The stored key starts with a capital letter, matching the read in loadSettings; keys in
        // this class mix cases, so copy them exactly.
        putInt("ChatReconnectingAttempt", chatReconnectingAttempt);
    }

    public int getCommunityGuidelines() {
        return communityGuidelines;
    }

    public void setCommunityGuidelines(int communityGuidelines) {
        // Stored under "CommunityGuidelines" with a load default of 0, the same value
        // resetSettings restores.
        this.communityGuidelines = communityGuidelines;
        putInt("CommunityGuidelines", communityGuidelines);
    }

    public int getToolTipRecordCount() {
        return toolTipRecordCount;
    }

    public void setToolTipRecordCount(int toolTipRecordCount) {
        this.toolTipRecordCount = toolTipRecordCount;
        putInt("toolTipRecordCount", this.toolTipRecordCount);
    }

    public String getToolTipRecordTranslateChats() {
        return toolTipRecordTranslateChats;
    }

    public void setToolTipRecordTranslateChats(String toolTipRecordTranslateChats) {
        this.toolTipRecordTranslateChats = toolTipRecordTranslateChats;
        putString("toolTipRecordTranslateChats", this.toolTipRecordTranslateChats);
    }

    public int getToolTipRecordTranslateCount() {
        return toolTipRecordTranslateCount;
    }

    public void setToolTipRecordTranslateCount(int toolTipRecordTranslateCount) {
        this.toolTipRecordTranslateCount = toolTipRecordTranslateCount;
        putInt("toolTipRecordTranslateCount", this.toolTipRecordTranslateCount);
    }

    public String getToolTipPhrasebookChats() {
        return toolTipPhrasebookChats;
    }

    public void setToolTipPhrasebookChats(String toolTipPhrasebookChats) {
        this.toolTipPhrasebookChats = toolTipPhrasebookChats;
        putString("toolTipPhrasebookChats", this.toolTipPhrasebookChats);
    }

    public String getTtPbLang() {
        return ttPbLang;
    }

    public void setTtPbLang(String ttPbLang) {
        this.ttPbLang = ttPbLang;
        putString("ttPbLang", this.ttPbLang);
    }

    public int getTtPbLangCount() {
        return ttPbLangCount;
    }

    public void setTtPbLangCount(int ttPbLangCount) {
        this.ttPbLangCount = ttPbLangCount;
        putInt("ttPbLangCount", this.ttPbLangCount);
    }

    public String getTtSwitchToGame() {
        return ttSwitchToGame;
    }

    public void setTtSwitchToGame(String ttSwitchToGame) {
        this.ttSwitchToGame = ttSwitchToGame;
        putString("ttSwitchToGame", this.ttSwitchToGame);
    }

    public int getTtSwitchToGameCount() {
        return ttSwitchToGameCount;
    }

    public void setTtSwitchToGameCount(int ttSwitchToGameCount) {
        this.ttSwitchToGameCount = ttSwitchToGameCount;
        putInt("ttSwitchToGameCount", this.ttSwitchToGameCount);
    }

    public String getTtGameInvite() {
        return ttGameInvite;
    }

    public void setTtGameInvite(String ttGameInvite) {
        this.ttGameInvite = ttGameInvite;
        putString("ttGameInvite", this.ttGameInvite);
    }

    public int getTtGameInviteCount() {
        return ttGameInviteCount;
    }

    public void setTtGameInviteCount(int ttGameInviteCount) {
        this.ttGameInviteCount = ttGameInviteCount;
        putInt("ttGameInviteCount", this.ttGameInviteCount);
    }

    public String getTtEndGameCtxt() {
        return ttEndGameCtxt;
    }

    public void setTtEndGameCtxt(String ttEndGameCtxt) {
        this.ttEndGameCtxt = ttEndGameCtxt;
        putString("ttEndGameCtxt", this.ttEndGameCtxt);
    }

    public int getTtEndGameCtxtCount() {
        return ttEndGameCtxtCount;
    }

    public void setTtEndGameCtxtCount(int ttEndGameCtxtCount) {
        this.ttEndGameCtxtCount = ttEndGameCtxtCount;
        putInt("ttEndGameCtxtCount", this.ttEndGameCtxtCount);
    }

    public String getTtStartGame() {
        return ttStartGame;
    }

    public void setTtStartGame(String ttStartGame) {
        this.ttStartGame = ttStartGame;
        putString("ttStartGame", this.ttStartGame);
    }

    public int getTtStartGameCount() {
        return ttStartGameCount;
    }

    public void setTtStartGameCount(int ttStartGameCount) {
        this.ttStartGameCount = ttStartGameCount;
        putInt("ttStartGameCount", this.ttStartGameCount);
    }

    public int getToolTipPhrasebookCount() {
        return toolTipPhrasebookCount;
    }

    public long getChatStartAutoReconnectingTime() {
        return chatStartAutoReconnectingTime;
    }

    public void setChatStartAutoReconnectingTime(long chatStartAutoReconnectingTime) {
        this.chatStartAutoReconnectingTime = chatStartAutoReconnectingTime;
        // Written with putLong and read back with getLong, so the value keeps its full long range.
        putLong("ChatStartAutoReconnectingTime", this.chatStartAutoReconnectingTime);
    }

    public void setFindChatsScroll(int findChatsScroll) {
        this.findChatsScroll = findChatsScroll;
        // Like the other setters, every call issues a putInt, even when the value has not changed.
        putInt("findChatsScroll", this.findChatsScroll);
    }

    public int getFindChatsScroll() {
        return findChatsScroll;
    }

    public void setFavoritesPosition(int favoritesPosition) {
        this.favoritesPosition = favoritesPosition;
        putInt("favoritesPosition", this.favoritesPosition);
    }

    public int getFavoritesPosition() {
        return favoritesPosition;
    }

    public void setToolTipPhrasebookCount(int toolTipPhrasebookCount) {
        this.toolTipPhrasebookCount = toolTipPhrasebookCount;
        putInt("toolTipPhrasebookCount", this.toolTipPhrasebookCount);
    }

    public String getToolTipTextChats() {
        return toolTipTextChats;
    }

    public void setToolTipTextChats(String toolTipTextChats) {
        this.toolTipTextChats = toolTipTextChats;
        putString("toolTipTextChats", this.toolTipTextChats);
    }

    public int getToolTipTextCount() {
        return toolTipTextCount;
    }

    /**
     * Stores momentSmilesCount under "ttMomentSmilesCount", the key that loadSettings reads it
     * from.
     */
    public void setTtMomentSmilesCount(int momentSmilesCount) {
        this.momentSmilesCount = momentSmilesCount;
        putInt("ttMomentSmilesCount", this.momentSmilesCount);
    }

    public void setToolTipTextCount(int toolTipTextCount) {
        this.toolTipTextCount = toolTipTextCount;
        putInt("toolTipTextCount", this.toolTipTextCount);
    }

    public String getToolTipMainChats() {
        return toolTipMainChats;
    }

    public void setToolTipMainChats(String toolTipMainChats) {
        this.toolTipMainChats = toolTipMainChats;
        putString("toolTipMainChats", this.toolTipMainChats);
    }

    public int getToolTipMainCount() {
        return toolTipMainCount;
    }

    public void setToolTipMainCount(int toolTipMainCount) {
        this.toolTipMainCount = toolTipMainCount;
        putInt("toolTipMainCount", this.toolTipMainCount);
    }

    public boolean isShowRegistrationComplete() {
        return showRegistrationComplete;
    }

    public void setShowRegistrationComplete(boolean showRegistrationComplete) {
        this.showRegistrationComplete = showRegistrationComplete;
        // Stored under "isShowRegistrationComplete", with the is- prefix that the field name
        // lacks.
        putBoolean("isShowRegistrationComplete", this.showRegistrationComplete);
    }

    /**
     * Builds per-language keys as base, hyphen, code: base "phraseBookId" with code "en" gives
     * "phraseBookId-en".
     */
    private String formatKey(String base, String code) {
        return String.format("%s-%s", base, code);
    }

    public String getTranslateLocale(String language) {
        // Returns null when nothing is stored for that language, because null is the default here
        // rather than an empty string.
        return getString(formatKey("translateLocaleTo", language), null);
    }

    public void setTranslateLocale(String language, String locale) {
        putString(formatKey("translateLocaleTo", language), locale);
    }

    public boolean isChatInputControlUnset(String language) {
        // -100 marks an unset value; any stored mode, including one written by
        // getChatInputControl, makes this false.
        return getInt(formatKey("chatInputControl", language), -100) == -100;
    }

    public InputMode getChatInputControl(String language) {
        int value = getInt(formatKey("chatInputControl", language), -100);
        InputMode mode;
        // On the first read for a language, the default PHRASE_BOOK is stored, so this getter has
        // a side effect: afterward isChatInputControlUnset returns false for that language.
        if (value == -100) {
            mode = InputMode.PHRASE_BOOK;
            setChatInputControl(language, mode);
        }
        else
            mode = InputMode.fromInt(value);
        return mode;
    }

    public void setChatInputControl(String language, InputMode value) {
        putInt(formatKey("chatInputControl", language), value.value);
    }

    public int getPhraseBookId(String language) {
        // Returns -1 when no phrase book id is stored for the language.
        return getInt(formatKey("phraseBookId", language), -1);
    }

    /**
     * The value comes first and the language second here, unlike setTranslateLocale and
     * setChatInputControl.
     */
    public void setPhraseBookId(int value, String language) {
        putInt(formatKey("phraseBookId", language), value);
    }

    public int getPhraseBookIdGame(String language) {
        // Kept under its own "phraseBookIdGame" key, so the game choice and the ordinary choice
        // for a language do not overwrite each other.
        return getInt(formatKey("phraseBookIdGame", language), -1);
    }

    public void setPhraseBookIdGame(int value, String language) {
        putInt(formatKey("phraseBookIdGame", language), value);
    }

    public Date getNewsDateTime() {
        // Loaded lazily on the first call rather than in loadSettings, then cached in the field
        // for later calls.
        if (newsDateTime == null)
        {
            String strDateTime = getString("newsDateTime", "");
            if (!TextUtils.isEmpty(strDateTime)) {
                try {
                    // A ParseException leaves the field null, which falls through to the default
                    // below.
                    newsDateTime = ChatTime.parseDateTime(strDateTime);
                } catch (ParseException ignored) {
                }
            }

            if (newsDateTime == null) {
                // The fallback is one week before now: called at noon on a Monday, it yields noon
                // on the previous Monday. It is cached but not stored, so a new instance computes
                // it afresh.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.WEEK_OF_YEAR, -1);
                newsDateTime = cal.getTime();
            }
        }
        return newsDateTime;
    }

    public void setNewsDateTime(Date newsDateTime) {
        this.newsDateTime = newsDateTime;
        // Formatted with ChatTime so that ChatTime.parseDateTime in getNewsDateTime can read it
        // back.
        putString("newsDateTime", ChatTime.formatDateTime(this.newsDateTime));
    }

    public boolean isForceFindPals() {
        return forceFindPals;
    }

    public void setForceFindPals(boolean forceFindPals) {
        this.forceFindPals = forceFindPals;
        putBoolean("isForceFindPals", this.forceFindPals);
    }

    public boolean isPBSearchOnce() {
        return pbSearchOnce;
    }

    public void setPBSearchOnce(boolean pbSearchOnce) {
        this.pbSearchOnce = pbSearchOnce;
        putBoolean("isPBSearchOnce", this.pbSearchOnce);
    }

    public boolean isShowLearningLanguageOnce() { return showLearningLanguageOnce; }

    public void setShowLearningLanguageOnce(boolean showLearningLanguageOnce) {
        this.showLearningLanguageOnce = showLearningLanguageOnce;
        putBoolean("isShowLearningLanguageOnce", this.showLearningLanguageOnce);
    }

    public boolean isShowTutorialOnce() {
        return showTutorialOnce;
    }

    public void setShowTutorialOnce(boolean showTutorialOnce) {
        this.showTutorialOnce = showTutorialOnce;
        putBoolean("isShowTutorialOnce", this.showTutorialOnce);
    }

    public boolean isShowNewsOnce() {
        return showNewsOnce;
    }

    public void setShowNewsOnce(boolean showNewsOnce) {
        this.showNewsOnce = showNewsOnce;
        putBoolean("isShowNewsOnce", this.showNewsOnce);
    }

    public boolean isShowVocabListOnce() {
        return showVocabListOnce;
    }

    public void setShowVocabListOnce(boolean showVocabListOnce) {
        this.showVocabListOnce = showVocabListOnce;
        putBoolean("isShowVocabListOnce", this.showVocabListOnce);
    }

    public boolean isSendMirrorMessageOnce() {
        return sendMirrorMessageOnce;
    }

    /**
     * The parameter name differs from the field, but the value is stored under
     * "isSendMirrorMessageOnce" as loadSettings expects.
     */
    public void setSendMirrorMessageOnce(boolean showSendMirrorMessageOnce) {
        this.sendMirrorMessageOnce = showSendMirrorMessageOnce;
        putBoolean("isSendMirrorMessageOnce", this.sendMirrorMessageOnce);
    }

    public boolean isPBCategoryOnce() {
        return pbCategoryOnce;
    }

    public void setPBCategoryOnce(boolean pbCategoryOnce) {
        this.pbCategoryOnce = pbCategoryOnce;
        putBoolean("isPBCategoryOnce", this.pbCategoryOnce);
    }

    public boolean isFeedbackOnce() {
        return feedbackOnce;
    }

    public void setFeedbackOnce(boolean feedbackOnce) {
        this.feedbackOnce = feedbackOnce;
        putBoolean("isFeedbackOnce", this.feedbackOnce);
    }

    public boolean isTranslateOnce() { return translateOnce; }

    public void setTranslateOnce(boolean translateOnce) {
        this.translateOnce = translateOnce;
        putBoolean("isTranslateOnce", this.translateOnce);
    }

    public boolean isTranslateAudioOnce() { return translateAudioOnce; }

    public void setTranslateAudioOnce(boolean translateAudioOnce) {
        this.translateAudioOnce = translateAudioOnce;
        putBoolean("isTranslateAudioOnce", this.translateAudioOnce);
    }

    public String getRecentSmiles() {
        return recentSmiles;
    }

    public void setRecentSmiles(String recentSmiles) {
        this.recentSmiles = recentSmiles;
        // Recent smiles are kept as one string and stored as given, with an empty-string load
        // default.
        putString("RecentSmiles", this.recentSmiles);
    }

    public String getFindPalSettings() { return findPalSettings; }

    public void setFindPalSettings(String searchParams) {
        this.findPalSettings = searchParams;
        // The parameter is named searchParams but is kept as findPalSettings under
        // "FindPalSettings", stored verbatim.
        putString("FindPalSettings", this.findPalSettings);
    }

    public String getMomentFilters() { return momentFilters; }

    public void setMomentFilters(String momentFilters) {
        this.momentFilters = momentFilters;
        // Stored verbatim under "MomentFilters"; loadSettings falls back to an empty string.
        putString("MomentFilters", this.momentFilters);
    }

    public void setTpData(String value) {
        // Goes straight to the store under "TPData" without a backing field.
        putString("TPData", value);
    }

    public void setTpdlStep(int value) {
        putInt("TPDLStep", value);
    }

    /**
     * Read from the store on every call, giving 0 when no step was saved.
     */
    public int getTpdlStep() { return getInt("TPDLStep", 0); }

    /**
     * Whether find-pals searches go into the search history; on until turned off.
     */
    public boolean isSaveSearchText() { return getBoolean("SaveSearchText", true); }

    public void setTpdlLaunchCount(int value) {
        // Stored directly under "TPDLLaunchCount" with no backing field.
        putInt("TPDLLaunchCount", value);
    }


    public int getChatSearchTab() { return chatSearchTab; }

    public void setChatSearchTab(int chatSearchTab) {
        this.chatSearchTab = chatSearchTab;
        // Persisted under "ChatSearchTab" with a load default of 0.
        putInt("ChatSearchTab", this.chatSearchTab);
    }

    public void setVerifyPhoneNumber(String value) {
        putString("VerPhnMbr", value);
    }

    /**
     * The phone verification values bypass any field: each call reads the store and returns an
     * empty string when nothing was saved.
     */
    public String getVerifyPhoneNumber() {
        return getString("VerPhnMbr", "");
    }

    public void setVerifyPhoneLock(String value) {
        putString("VerPhnLock", value);
    }

    public String getVerifyPhoneLock() {
        return getString("VerPhnLock", "");
    }

    public String getDafVersion() {return dafVersion;}

    public void setDafVersion(String value) {
        dafVersion = value;
        // Stored under the short key "daf_v", which loadSettings reads with an empty-string
        // default.
        putString("daf_v", dafVersion);
    }

    public  void setPmtIds(List<Long> pmtIds)
    {
        this.pmtIds = pmtIds;
        // The field keeps the caller's list object itself, so later edits to that list show
        // through getPmtIds.
        putList("pmts", this.pmtIds);
    }

    public List<Long> getPmtIds()
    {
        return pmtIds;
    }

    /**
     * Must run after construction. It overwrites every cached field except newsDateTime, which
     * loads lazily, with the stored value or the default listed here, and this includes direct
     * changes made to the public fields.
     */
    public void loadSettings() {

        {
            ttSwitchToGame = getString("ttSwitchToGame", "");
            ttSwitchToGameCount = getInt("ttSwitchToGameCount", 0);

            userId = getString("userId", "");
            notShowTapToContinue = getBoolean("isNotShowTapToContinue", true);

            forceFindPals = getBoolean("isForceFindPals", false);

            showRegistrationComplete = getBoolean("isShowRegistrationComplete", false);

            feedbackOnce = getBoolean("isFeedbackOnce", false);

            translateOnce = getBoolean("isTranslateOnce", false);

            translateAudioOnce = getBoolean("isTranslateAudioOnce", false);

            pbAudioOnce = getBoolean("isPBAudioOnce", false);

            pbCategoryOnce = getBoolean("isPBCategoryOnce", false);

            pbSearchOnce = getBoolean("isPBSearchOnce", false);

            showVocabListOnce = getBoolean("isShowVocabListOnce", false);

            sendMirrorMessageOnce = getBoolean("isSendMirrorMessageOnce", false);

            showLearningLanguageOnce = getBoolean("isShowLearningLanguageOnce", false);

            showNewsOnce = getBoolean("isShowNewsOnce", false);

            showTutorialOnce = getBoolean("isShowTutorialOnce", false);

            toolTipMainChats = getString("toolTipMainChats", "");
            toolTipMainCount = getInt("toolTipMainCount", 0);

            toolTipTextChats = getString("toolTipTextChats", "");
            toolTipTextCount = getInt("toolTipTextCount", 0);

            toolTipRecordChats = getString("toolTipRecordChats", "");
            toolTipRecordCount = getInt("toolTipRecordCount", 0);

            toolTipRecordTranslateChats = getString("toolTipRecordTranslateChats", "");
            toolTipRecordTranslateCount = getInt("toolTipRecordTranslateCount", 0);

            toolTipPhrasebookChats = getString("toolTipPhrasebookChats", "");
            ttPbLang = getString("ttPbLang", "");
            ttPbLangCount = getInt("ttPbLangCount", 0);
            toolTipPhrasebookCount = getInt("toolTipPhrasebookCount", 0);

            ttStartGame = getString("ttStartGame", "");
            ttGameInviteCount = getInt("ttGameInviteCount", 0);
            ttGameInvite = getString("ttGameInvite", "");
            ttStartGameCount = getInt("ttStartGameCount", 0);
            ttEndGameCtxtCount = getInt("ttEndGameCtxtCount", 0);
            momentSmilesCount = getInt("ttMomentSmilesCount", 0);
            ttEndGameCtxt = getString("ttEndGameCtxt", "");

            findChatsScroll = getInt("findChatsScroll", 0);
            favoritesPosition = getInt("favoritesPosition", 0);

            chatReconnectingAttempt = getInt("ChatReconnectingAttempt", 0);
            chatStartAutoReconnectingTime = getLong("ChatStartAutoReconnectingTime", 0L);

            recentSmiles = getString("RecentSmiles", "");
            findPalSettings = getString("FindPalSettings", "");

            momentFilters = getString("MomentFilters", "");

            communityGuidelines = getInt("CommunityGuidelines", 0);

            chatSearchTab = getInt("ChatSearchTab", 0);
            dafVersion = getString("daf_v", "");
            // Each stored string is converted with Long.valueOf, and an entry that fails to parse
            // comes back as null: "15" gives 15L and "x" gives null.
            pmtIds = getList("pmts", new IConvert<String, Long>() {
                @Override
                public Long convert(String source) {
                    Long value = null;
                    try {
                        value = Long.valueOf(source);
                    } catch (Exception ignored) {
                    }
                    return value;
                }
            });
        }
    }

    /**
     * Restores the tooltip strings to "" and their counters and the community-guidelines value to
     * 0, the same defaults loadSettings uses, writing each through its setter. The once flags,
     * positions, reconnect data and per-language keys are left as they are.
     */
    public void resetSettings() {
        setTtMomentSmilesCount(0);

        setToolTipTextChats("");
        setToolTipTextCount(0);

        setToolTipPhrasebookChats("");
        setToolTipPhrasebookCount(0);

        setToolTipMainChats("");
        setToolTipMainCount(0);

        setToolTipRecordChats("");
        setToolTipRecordCount(0);

        setToolTipRecordTranslateChats("");
        setToolTipRecordTranslateCount(0);

        setTtPbLang("");
        setTtPbLangCount(0);

        setTtStartGame("");
        setTtStartGameCount(0);

        setTtGameInvite("");
        setTtGameInviteCount(0);

        setTtEndGameCtxt("");
        setTtEndGameCtxtCount(0);

        setTtSwitchToGame("");
        setTtSwitchToGameCount(0);

        setCommunityGuidelines(0);
    }
}
