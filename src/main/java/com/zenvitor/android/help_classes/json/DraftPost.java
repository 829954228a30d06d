/*
 * Holds the post a user is writing: text, address, interests, place and position, images, audios,
 * chat messages and a few location-search flags. It converts the post to and from JSON with short
 * keys. jsonBuilder and fromJson mirror each other, and each catches any failure, logs it and
 * returns what was built so far. save and load keep the draft per profile through the inner
 * DraftStore, which writes a file in the user's media folder and records its MD5 hash in the
 * profile settings, so load only accepts an unchanged file. The flags askLocPerm, srchNear,
 * currLoc and naddr appear in toJson output but are removed before saving.
 */
package com.zenvitor.android.help_classes.json;

import android.text.TextUtils;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.Md5Hasher;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.module.moments.data.LocationEntry;
import com.zenvitor.android.module.moments.data.MomentAudio;
import com.zenvitor.android.module.moments.data.MomentImage;
import com.zenvitor.android.module.moments.data.PlaceEntry;
import com.zenvitor.chat.model.MessageEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DraftPost {
    private String text;
    private String address;
    private List<String> interests;
    private PlaceEntry location;
    private LocationEntry position;
    private List<MomentImage> images;
    private List<MomentAudio> audios;
    private List<MessageEntry> messages;
    /**
     * Created on the first save or load and kept afterwards, so later calls use the profile given
     * the first time.
     */
    private DraftStore store;
    private boolean askLocPerm;
    private boolean nearbySearch;
    private LocationEntry currentLocation;
    private String nearAddress;
    private int suspicion = 0;

    public List<MessageEntry> getMessages() {
        return messages;
    }

    public List<MomentAudio> getAudios() {
        return audios;
    }

    public List<MomentImage> getImages() {
        return images;
    }

    /**
     * The media lists start as null and are created on the first add; setMedia stores the caller's
     * lists, or nulls, as given.
     */
    public void addImage(MomentImage image) {
        if(images == null)
            images = new ArrayList<>();
        images.add(image);
    }

    public void addAudio(MomentAudio audio) {
        if(audios == null)
            audios = new ArrayList<>();
        audios.add(audio);
    }

    public void addMessage(MessageEntry message) {
        if(messages == null)
            messages = new ArrayList<>();
        messages.add(message);
    }

    public boolean hasImages() {
        return images != null && !images.isEmpty();
    }

    public boolean hasAudios() {
        return audios != null && !audios.isEmpty();
    }

    public boolean hasMessages() {
        return messages != null && !messages.isEmpty();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as no text.
     */
    public boolean hasText() {
        return !TextUtils.isEmpty(text);
    }

    public int getSuspicion() {
        return suspicion;
    }

    public void setSuspicion(int value) {
        suspicion = value;
    }

    public void setMedia(List<MomentImage> images, List<MomentAudio> audios, List<MessageEntry> messages) {
        this.images = images;
        this.audios = audios;
        this.messages = messages;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isAskLocPerm() {
        return askLocPerm;
    }

    public void setAskLocPerm(boolean askLocPerm) {
        this.askLocPerm = askLocPerm;
    }

    public LocationEntry getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(LocationEntry currentLocation) {
        this.currentLocation = currentLocation;
    }

    public boolean isNearbySearch() {
        return nearbySearch;
    }

    public void setNearbySearch(boolean nearbySearch) {
        this.nearbySearch = nearbySearch;
    }

    public String getNearAddress() {
        return nearAddress;
    }

    public void setNearAddress(String nearAddress) {
        this.nearAddress = nearAddress;
    }

    /**
     * Creates and stores an empty list when none is set, so callers can add to the returned list;
     * hasInterests does not create one.
     */
    public List<String> getInterests() {
        if (interests == null)
            interests = new ArrayList<>();
        return interests;
    }

    public void setInterests(List<String> target) {
        interests = target;
    }

    public boolean hasInterests() {
        return (interests != null) && !interests.isEmpty();
    }

    /**
     * Only messages, text, audios and images count, so a draft with just an address, place or
     * interests is still empty.
     */
    public boolean isEmpty() {
        return !hasMessages() && !hasText() && !hasAudios() && !hasImages();
    }

    /**
     * True when there are no interests, or exactly one that equals the account's default interest.
     * Example: ["x"] with default "x" gives true, and ["x","y"] gives false.
     */
    public boolean isSelfOnly() {
        boolean result = !hasInterests();
        if (!result && interests.size() == 1)
            result = interests.get(0).equals(ProgramHelper.getProgramController().getAccount().getDefaultInterest());
        return result;
    }

    public PlaceEntry getLocation() {
        return location;
    }

    public void setLocation(PlaceEntry target) {
        location = target;
    }

    public LocationEntry getPosition() {
        return position;
    }

    public void setPosition(LocationEntry target) {
        position = target;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String target) {
        address = target;
    }

    public static String toJson(DraftPost draft) {
        return jsonBuilder(draft).toString();
    }

    /**
     * getInterests is called below, so serializing a draft with no interests leaves it holding an
     * empty list.
     */
    private static JSONObject jsonBuilder(DraftPost draft) {
        JSONObject jroot = new JSONObject();
        try {
            jroot.put("askLocPerm", draft.isAskLocPerm());
            LocationEntry loc = draft.getCurrentLocation();
            // Optional values are written only when present. Objects and naddr need to be
            // non-null, address, text and lists need to be non-empty, and the two flags and susp
            // are always written.
            if (loc != null)
                jroot.put("currLoc", loc.toJObject());
            jroot.put("srchNear", draft.isNearbySearch());
            String naddr = draft.getNearAddress();
            if (naddr != null)
                jroot.put("naddr", naddr);
            jroot.put("susp", draft.getSuspicion());

            String address = draft.getAddress();
            if (!TextUtils.isEmpty(address))
                jroot.put("address", address);
            String text = draft.getText();
            if (!TextUtils.isEmpty(text))
                jroot.put("text", text);

            LocationEntry le = draft.getPosition();
            if (le != null)
                jroot.put("pos", le.toJObject());
            PlaceEntry pe = draft.getLocation();
            if (pe != null)
                jroot.put("loc", pe.toJObject());

            List<String> interests = draft.getInterests();
            if (interests != null && !interests.isEmpty())
                jroot.put("interests", JsonHelper.toJsonArray(interests));

            List<MessageEntry> messages = draft.getMessages();
            if (messages != null && !messages.isEmpty()) {
                JSONArray ja = new JSONArray();
                for (MessageEntry messageEntry : messages)
                    ja.put(messageEntry.getPayload().toJObject());
                jroot.put("messages", ja);
            }

            List<MomentAudio> audios = draft.getAudios();
            if (audios != null && !audios.isEmpty()) {
                JSONArray ja = new JSONArray();
                for (MomentAudio audioEntry : audios)
                    ja.put(audioEntry.toJObject());
                jroot.put("audios", ja);
            }

            List<MomentImage> images = draft.getImages();
            if (images != null && !images.isEmpty()) {
                JSONArray ja = new JSONArray();
                for (MomentImage imageEntry : images)
                    ja.put(imageEntry.toJObject());
                jroot.put("images", ja);
            }
        } catch (Exception e) {
            // The keys added before a failure remain, so a partial object is returned.
            AppLogger.logUntaggedError(e);
        }
        return jroot;
    }

    public static DraftPost fromJson(String json) {
        // Invalid JSON yields a default draft. After any failure, fields read earlier keep their
        // values and the rest keep defaults, so susp, which is read last, stays 0.
        DraftPost result = new DraftPost();
        try {
            JSONObject jroot = new JSONObject(json);
            // optBoolean gives false for a missing key.
            result.askLocPerm = jroot.optBoolean("askLocPerm");
            if (jroot.has("currLoc"))
                result.currentLocation = new LocationEntry(jroot.optJSONObject("currLoc"));
            result.nearbySearch = jroot.optBoolean("srchNear");
            if (jroot.has("naddr"))
                result.nearAddress = jroot.optString("naddr");

            if (jroot.has("text"))
                result.text = jroot.optString("text");
            if (jroot.has("address"))
                result.address = jroot.optString("address");
            if (jroot.has("pos"))
                result.position = new LocationEntry(jroot.optJSONObject("pos"));
            if (jroot.has("loc"))
                result.location = new PlaceEntry(jroot.optJSONObject("loc"));

            if (jroot.has("interests")) {
                JSONArray ja = jroot.optJSONArray("interests");
                result.interests = JsonHelper.toStringList(ja);
            }

            if (jroot.has("messages")) {
                JSONArray ja = jroot.optJSONArray("messages");
                // Each item goes through parseEntry, which logs a failing item and returns null
                // for it instead of ending the whole parse.
                result.messages = JsonHelper.parseList(ja, new JsonEntry.IListCreator() {
                    @Override
                    public List<MessageEntry> createList() {
                        return new ArrayList<MessageEntry>();
                    }

                    @Override
                    public Object createItem(String key, JSONObject jitem) {
                        return parseEntry(key, jitem);

                    }

                    public MessageEntry parseEntry(String key, JSONObject jitem) {
                        MessageEntry result = null;
                        try {
                            result = MessageEntry.fromMessageData(new com.zenvitor.chat.state.MessageEntry(jitem));
                        } catch (Exception ex) {
                            AppLogger.logUntaggedError(ex);
                        }
                        return result;
                    }
                });
            }
            if (jroot.has("audios")) {
                JSONArray ja = jroot.optJSONArray("audios");
                result.audios = JsonHelper.parseList(ja, new JsonEntry.IListCreator() {
                    @Override
                    public List<MomentAudio> createList() {
                        return new ArrayList<MomentAudio>();
                    }

                    @Override
                    public Object createItem(String key, JSONObject jitem) {
                        return parseEntry(key, jitem);
                    }

                    public MomentAudio parseEntry(String key, JSONObject jitem) {
                        MomentAudio result = null;
                        try {
                            result = new MomentAudio(jitem);
                        } catch (Exception ex) {
                            AppLogger.logUntaggedError(ex);
                        }
                        return result;
                    }
                });
            }
            if (jroot.has("images")) {
                JSONArray ja = jroot.optJSONArray("images");
                result.images = JsonHelper.parseList(ja, new JsonEntry.IListCreator() {
                    @Override
                    public List<MomentImage> createList() {
                        return new ArrayList<MomentImage>();
                    }

                    @Override
                    public Object createItem(String key, JSONObject jitem) {
                        return parseEntry(key, jitem);
                    }

                    public MomentImage parseEntry(String key, JSONObject jitem) {
                        MomentImage result = null;
                        try {
                            result = new MomentImage(jitem);
                        } catch (Exception ex) {
                            AppLogger.logUntaggedError(ex);
                        }
                        return result;
                    }
                });
            }

            // optInt falls back to 0 if the value can't be read as a number.
            if (jroot.has("susp"))
                result.suspicion = jroot.optInt("susp", 0);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return result;
    }

    /**
     * Writes the draft when it has content or targets interests other than the default one alone;
     * otherwise it removes any saved draft. Example: no text or media with interests ["a","b"] is
     * saved, while no text or media with only the default interest clears the store. false for
     * saveDraftFile always clears.
     */
    public void save(ProfileContext profile, boolean saveDraftFile) {
        if (store == null)
            store = new DraftStore(profile);
        if (saveDraftFile && (!isEmpty() || !isSelfOnly())) {
            JSONObject jroot = jsonBuilder(this);
            // Location-search state is not saved; only toJson output carries these keys.
            jroot.remove("askLocPerm");
            jroot.remove("srchNear");
            jroot.remove("currLoc");
            jroot.remove("naddr");
            store.save(jroot.toString());
        } else
            store.clear();
    }

    /**
     * Returns a new draft built from the file, or null when nothing valid is stored. This object's
     * fields are not changed, and the new draft has no store of its own.
     */
    public DraftPost load(ProfileContext profile) {
        if (store == null)
            store = new DraftStore(profile);
        String data = store.load();
        return TextUtils.isEmpty(data) ? null : fromJson(data);
    }

    /**
     * Inner class, so each store belongs to a DraftPost. The file name is fixed, so each profile
     * media folder holds one saved draft.
     */
    public class DraftStore extends ProfileHolder {
        private final File file;

        public DraftStore(ProfileContext profile) {
            super(profile);
            file = new File(profile.getMediaCache().getUserMedia(), ".hp_post");
        }

        public void clear() {
            if (file.exists())
                file.delete();
            // An empty hash marks that no draft is saved, and load checks it first.
            this.getProfile2().getSettings().setDraftHash("");
        }

        public void save(String data) {
            // Clearing first means a failed write or hash leaves the hash empty, so load then
            // reports no draft instead of reading a half-written file.
            clear();
            try {
                FileUtils.writeStringToFile(file, data);
                // The hash is taken from the file as written, which is what load later compares
                // against.
                String hash = new Md5Hasher().hashFile(file);
                this.getProfile2().getSettings().setDraftHash(hash);
            } catch (Exception ex) {
                AppLogger.logUntaggedError(ex);
            }
        }

        // Returns the saved draft only if the file still matches the stored hash.
        public String load() {
            String hashorg = this.getProfile2().getSettings().getDraftHash();
            // A missing hash or a missing file both mean no draft.
            if (TextUtils.isEmpty(hashorg) || !file.exists())
                return "";
            try {
                String hashchk = new Md5Hasher().hashFile(file);
                if (hashorg.equals(hashchk))
                    return FileUtils.readFileToString(file);
            } catch (Exception ex) {
                AppLogger.logUntaggedError(ex);
                // Any read or hash error also clears the stored hash, so later loads skip the file
                // until the next save.
                this.getProfile2().getSettings().setDraftHash("");
            }
            return "";
        }
    }
}
