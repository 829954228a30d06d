/*
 * Wraps one JSON object describing a chat or phrasebook item and exposes its keys through typed
 * getters and setters built on the JsonEntry base. Plain values are read and written directly;
 * nested objects are wrapped in model classes such as CallParams, EntriesText or TextEntries,
 * which are rebuilt on every call. The titles, images, audios and unls objects are instead wrapped
 * once and kept in fields, and their setters clear that field before writing so the next getter
 * rebuilds from the new JSON. Many setters return this so calls can be chained.
 */
package com.zenvitor.chat.model;

import android.util.SparseArray;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.common.serialization.models.JTitle;
import com.zenvitor.chat.data.AnswerList;
import com.zenvitor.chat.data.TextEntries;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhrasebookEntry extends JsonEntry {
    // Builds a sparse array of roles keyed by their id
    private static final ISparseCreator<IdEntry> roleCreator = new ISparseCreator<IdEntry>() {
        @Override
        public SparseArray<IdEntry> create() {
            return new SparseArray<IdEntry>();
        }

        @Override
        public void add(SparseArray<IdEntry> arr, JSONObject obj) {
            // Each role object becomes an IdEntry whose id serves as the array key.
            IdEntry idEntry = new IdEntry(obj);
            // SparseArray.put replaces an existing key, so when two roles share an id the later
            // one in the array wins.
            arr.put(idEntry.getId(), idEntry);
        }
    };
    /**
     * Lazily built wrappers of the matching JSON keys; null means not built yet or cleared by a
     * setter.
     */
    private TitleMap titleCache;
    private FileMap imageCache;
    private AudioMap audioCache;
    private VideoMap smallIconCache;
    /**
     * Holds the unls object once read; it is never null after the first getUrl call.
     */
    private JSONObject unlsCache;

    public PhrasebookEntry() {
    }

    /**
     * Wraps the given object; the cache fields start null and fill on first access.
     */
    public PhrasebookEntry(JSONObject jobj) throws JSONException {
        super(jobj);
    }

    public void setText(String value) throws JSONException {
        put("text", (Object) value);
    }

    public AudioMap getAudios() {
        // Later calls return the same AudioMap instance, so every caller shares one wrapper until
        // setAudios clears it.
        if (audioCache == null)
            audioCache = new AudioMap(getJObject("audios"));
        return audioCache;
    }

    public <T extends MediaInfo> void setAudios(AudioMap value) throws JSONException {
        // Clearing the cache first makes getAudios rebuild from the new audios object instead of
        // returning the old wrapper.
        audioCache = null;
        put("audios", value.toJObject());
    }

    public void setTranslation(TranslationInfo value) throws JSONException {
        put("translation", value.toJObject());
    }

    /**
     * Parsed anew on each call rather than cached.
     */
    public TranslationInfo getTranslation() {
        return TranslationInfo.fromJson(getJObject("translation"));
    }

    public void setFrwData(UserChatTime value) throws JSONException {
        put("frw_data", value.toJObject());
    }

    public void setSticker(StickerRef value) throws JSONException {
        put("sticker", value.toJObject());
    }

    public StickerRef getSticker() {
        return StickerRef.fromJson(getJObject("sticker"));
    }

    /**
     * Call parameters and call limits share the params key, so setCallParams and setCallLimits
     * overwrite each other and both getters parse whichever object was stored last.
     */
    public void setCallParams(CallParams value) throws JSONException {
        put("params", value.toJObject());
    }

    public CallParams getCallParams() {
        return CallParams.fromJson(getJObject("params"));
    }

    /**
     * Replaces whatever setCallParams stored under params.
     */
    public void setCallLimits(CallLimits value) throws JSONException {
        put("params", value.toJObject());
    }

    /**
     * When params was written by setCallParams, which has no limit key, getLimit on the result is
     * 0.
     */
    public CallLimits getCallLimits() {
        return CallLimits.fromJson(getJObject("params"));
    }

    public void setPbId(int value) throws JSONException {
        put("pb_id", value);
    }

    public int getPbId() {
        return getInt("pb_id");
    }

    public void setQueNum(int value) throws JSONException {
        put("que_num", value);
    }

    public int getQueNum() {
        return getInt("que_num");
    }

    public void setReason(int value) throws JSONException {
        put("reason", value);
    }

    public int getReason() {
        return getInt("reason");
    }

    public int getBubbleStyle() {
        return getInt("bs");
    }

    public PhrasebookEntry setDuration(long value) throws JSONException {
        put("duration", value);
        return this;
    }

    public void setCatId(int value) throws JSONException {
        put("cat_id", value);
    }

    public int getCatId() {
        return getInt("cat_id");
    }

    public void setUsersPhraseStyle(IntMap value) throws JSONException {
        put("users_phrase_style", value.toJObject());
    }

    public IntMap getUsersPhraseStyle() {
        // A new IntMap is built from users_phrase_style on every call; nothing is cached.
        return new IntMap(getJObject("users_phrase_style"));
    }

    public void setPbName(EntriesText value) throws JSONException {
        put("pb_name", value.toJson());
    }

    public EntriesText getPbName() {
        return new EntriesText(getJObject("pb_name"));
    }

    public void setUsersLng(TextEntries value) throws JSONException {
        put("users_lng", value.toJson());
    }

    public TextEntries getUsersLng() {
        return new TextEntries(getJObject("users_lng"));
    }

    public void setCatNameByUser(TextEntries value) throws JSONException {
        put("cat_name_by_user", value.toJson());
    }

    public TextEntries getCatNameByUser() {
        return new TextEntries(getJObject("cat_name_by_user"));
    }

    public void setPhrsByUsers(JSONObject value) throws JSONException {
        put("phrs_by_users", value);
    }

    public JSONObject getPhrsByUsers() {
        return getJObject("phrs_by_users");
    }

    public void setMetaQuestions(AnswerList value) throws JSONException {
        put("meta_questions", value.toJsonArray());
    }

    /**
     * meta_questions is stored as a JSON array, not an object, so it is read back with getJArray.
     */
    public AnswerList getMetaQuestions() {
        return new AnswerList(getJArray("meta_questions"));
    }

    public void setCatName(EntriesText value) throws JSONException {
        put("cat_name", value.toJson());
    }

    public EntriesText getCatName() {
        return new EntriesText(getJObject("cat_name"));
    }

    public void setPbLocale(String value) throws JSONException {
        put("pb_locale", (Object) value);
    }

    public String getPbLocale() {
        return getString("pb_locale");
    }

    public void setUserLang(String value) throws JSONException {
        put("user_lang", (Object) value);
    }

    public int getType() {
        return getInt("type");
    }

    public void setType(int value) throws JSONException {
        put("type", value);
    }

    public String getGuid() {
        return getString("guid");
    }

    public void setGuid(String value) throws JSONException {
        put("guid", (Object) value);
    }

    public String getUserLang() {
        return getString("user_lang");
    }

    public void setGameId(int value) throws JSONException {
        put("game_id", value);
    }

    public int getGameId() {
        return getInt("game_id");
    }

    public void setGStatus(int value) throws JSONException {
        put("g_status", value);
    }

    public void setGameMn(int value) throws JSONException {
        put("game_mn", value);
    }

    public int getGameMn() {
        return getInt("game_mn");
    }

    public void setScore(JSONObject value) throws JSONException {
        put("score", value);
    }

    public JSONObject getScore() {
        return getJObject("score");
    }

    public void setPhraseStyle(int value) throws JSONException {
        put("phrase_style", value);
    }

    public int getPhraseStyle() {
        return getInt("phrase_style");
    }

    public void setQueCount(int value) throws JSONException {
        put("que_count", value);
    }

    public int getQueCount() {
        return getInt("que_count");
    }

    public int getRelGameId() {
        return optInt("rel_game_id", 0);
    }
    public PhrasebookEntry setRelGameId(int value) throws JSONException {
        put("rel_game_id", value);
        return this;
    }
    public void setPhrase(PhrasebookItem value) throws JSONException {
        put("phrase", value.toJObject());
    }
    public void setLinkUrl(String value) throws JSONException {
        put("link_url", value);
    }
    public void setLinkImage(String value) throws JSONException {
        put("link_image", value);
    }
    public void setLinkWidth(int value) throws JSONException {
        put("link_width", value);
    }
    public void setLinkHeight(int value) throws JSONException {
        put("link_height", value);
    }
    public SparseArray<IdEntry> getRoles() throws JSONException {
        return JsonHelper.toSparseArray(getJArray("roles"), roleCreator);
    }
    public int getEmotype() {
        return optInt("emotype", 0);
    }
    public PhrasebookEntry setEmotype(int value) throws JSONException {
      put("emotype", value);
      return this;
    }
    /**
     * dec_id, phr_index and pmnum default to -1 when absent, while the other opt-read numbers here
     * default to 0.
     */
    public int getDecId() {
        return optInt("dec_id", -1);
    }
    public PhrasebookEntry setDecId(int value) throws JSONException {
        put("dec_id", value);
        return this;
    }
    public int getPhrIndex() {
        return optInt("phr_index", -1);
    }
    public PhrasebookEntry setPhrIndex(int value) throws JSONException {
        put("phr_index", value);
        return this;
    }
    public int getPmNumber() {
        return optInt("pmnum", -1);
    }
    public PhrasebookEntry setPmnum(int value) throws JSONException {
        put("pmnum", value);
        return this;
    }
    public TitleMap getTitles() {
        // Like images and audios, titles are wrapped once, and getTitle goes through this cache.
        if (titleCache == null)
            titleCache = new TitleMap(getJObject("titles"));
        return titleCache;
    }
    public void setSmallIcons(VideoMap value) throws JSONException {
        smallIconCache = null;
        put("small_icons", value.toJObject());
    }
    public FileMap getImages() {
        if (imageCache == null)
            imageCache = new FileMap(getJObject("images"));
        return imageCache;
    }
    public <T extends ImageInfo> void setImages(FileMap value) throws JSONException {
        // Clearing imageCache first keeps getImages from returning the wrapper of the replaced
        // images object.
        imageCache = null;
        put("images", value.toJObject());
    }
    /**
     * Converts the locale-to-title map with JsonHelper.toJson and clears titleCache so getTitles
     * and getTitle see the new titles.
     */
    public <T extends JTitle> void setTitles(Map<String, T> lngTts) throws JSONException {
        titleCache = null;
        put("titles", JsonHelper.toJson(lngTts));
    }
    /**
     * Never returns null: a locale with no title gets a new empty JTitle, which is only returned
     * and not stored in titles.
     */
    public JTitle getTitle(String locale) {
        JTitle entry = getTitles().getEntry(locale);
        return entry == null ? new JTitle() : entry;
    }
    public EntriesText getMainLngs() {
        return new EntriesText(getJObject("main_lngs"));
    }
    /**
     * Returns an empty string, not null, when ref_name is absent.
     */
    public String getRefName() {
        return optString("ref_name", "");
    }
    public void setMainLngs(EntriesText mainLngs) throws JSONException {
        put("main_lngs", mainLngs.toJson());
    }
    // The "unls" object is read once and cached
    public String getUrl(String locale) {
        if (unlsCache == null) {
            unlsCache = getJObject("unls");
            // An absent unls object is replaced by an empty one, so later lookups need no null
            // check and return an empty string for every locale.
            if (unlsCache == null)
                unlsCache = new JSONObject();
        }
        return unlsCache.optString(locale);
    }
    public void setUnls(Map<String, String> unls) throws JSONException {
        // Clearing the cache makes the next getUrl read the newly written unls object.
        unlsCache = null;
        put("unls", new JSONObject(unls));
    }
    public void setSrtp(int value) throws JSONException {
        put("srtp", value);
    }
    public int getAudio() {
        return optInt("audio", 0);
    }
    /**
     * has tells a stored 0 from an absent key, which getAudio alone cannot since both read as 0;
     * isDelStateUser, isDelState and isFailedUpload work the same way.
     */
    public boolean isAudio() {
        return has("audio");
    }
    /**
     * Writing audio, even as 0, makes isAudio return true.
     */
    public PhrasebookEntry setAudio(int value) throws JSONException {
        put("audio", value);
        return this;
    }
    public PhrasebookEntry setDelStateUser(int value) throws JSONException {
        put("del_state_user", value);
        return this;
    }
    public int getDelStateUser() {
        return optInt("del_state_user", 0);
    }
    public boolean isDelStateUser() {
        return has("del_state_user");
    }
    public PhrasebookEntry setFrw(int value) throws JSONException {
        put("is_frw", value);
        return this;
    }
    public PhrasebookEntry setDelState(int value) throws JSONException {
        put("del_state", value);
        return this;
    }
    public int getDelState() {
        return optInt("del_state", 0);
    }
    public boolean isDelState() {
        return has("del_state");
    }
    public int getFailedUpload() {
        return optInt("failed_upload", 0);
    }
    public boolean isFailedUpload() {
        return has("failed_upload");
    }
    public PhrasebookEntry setFailedUpload(int value) throws JSONException {
        put("failed_upload", value);
        return this;
    }
    public PhrasebookEntry setEndpoints(String value) throws JSONException {
        put("endpoints", (Object) value);
        return this;
    }
    public PhrasebookEntry setPbIcon(String value) throws JSONException {
        put("pb_icon", (Object) value);
        return this;
    }
    public PhrasebookEntry setPbIcon2x(String value) throws JSONException {
        put("pb_icon2x", (Object) value);
        return this;
    }
    /**
     * Reads as 0 when timestamp is absent.
     */
    public long getTimestamp() {
        return optLong("timestamp", 0L);
    }
    public PhrasebookEntry setTimestamp(long value) {
        // Any exception from put is caught here so the method can return this without declaring
        // JSONException; on failure no error reaches the caller.
        try {
            put("timestamp", value);
        } catch (Exception e) {
        }
        return this;
    }
    public void setStep(int value) throws JSONException {
        put("step", value);
    }
    public int getStep() {
        return optInt("step", 0);
    }
    public EntriesText getTexts() {
        return new EntriesText(getJObject("texts"));
    }
    public void setTexts(EntriesText value) throws JSONException {
        put("texts", value.toJson());
    }
    public EntriesText getHeaders() {
        return new EntriesText(getJObject("headers"));
    }
    /**
     * getLinks and getLinkRefs both read the links object, wrapping it as a RegexMap or a
     * ButtonsMap respectively.
     */
    public RegexMap getLinks() {
        return new RegexMap(getJObject("links"));
    }
    public ImagesMap getImgs() {
        return new ImagesMap(getJObject("imgs"));
    }
    public ButtonsMap getLinkRefs() {
        return new ButtonsMap(getJObject("links"));
    }
    public EntriesText getComments() {
        return new EntriesText(getJObject("comments"));
    }
    public void setComments(EntriesText value) throws JSONException {
        put("comments", value.toJson());
    }
    public void setAnswerState(int value) throws JSONException {
        put("answer_state", value);
    }
    public int getAnswerState() {
        return optInt("answer_state", 0);
    }
    public void setQueSaltIx(List<Integer> value) throws JSONException {
        // A null list leaves any stored que_salt_ix untouched rather than removing it.
        if (value != null) {
            JSONArray jarr = new JSONArray();
            // Integers are appended in list order, so each keeps its index in the stored array.
            for (Integer i : value)
                jarr.put(i);
            put("que_salt_ix", jarr);
        }
    }
    public List<Integer> getQueSaltIx() {
        // Returns null both when que_salt_ix is absent and when converting it fails, so callers
        // cannot tell the two apart.
        if (has("que_salt_ix")) {
            try {
                return JsonHelper.toIntegerList(getJArray("que_salt_ix"));
            } catch (Exception e) {
            }
        }
        return null;
    }
    public int getTxtAttr() {
        // Falls back to the flags of TextFlags.NONE, which is built from 0, when txt_attr is
        // absent.
        return optInt("txt_attr", TextFlags.NONE.getFlags());
    }
    public void setTxtAttr(int value) throws JSONException {
        // Only positive values are written; 0 or a negative value leaves any existing txt_attr in
        // place, so this cannot clear stored flags.
        if (value > 0)
            put("txt_attr", value);
    }
    public int getAfs() {
        return getInt("afs");
    }
    /**
     * An advert is shown only for 1; a missing "visibility" reads as 0.
     */
    public int getVisibility() {
        return optInt("visibility", 0);
    }
    public int getPosition() {
        return optInt("position", 0);
    }
}
