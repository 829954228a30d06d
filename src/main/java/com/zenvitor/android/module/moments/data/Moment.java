/*
 * Wraps a moment's JSON record. Most getters read their key once on first call and cache the value
 * in a field, and setters update both the field and the JSON. The record nests a MomentLikes under
 * "dynamic" and a MomentContent under "data". copyFrom clears the caches before it swaps in
 * another moment's JSON, so the getters read the new data. copyBasic, copyWithTarget, toSyncJson
 * and toDataJson build smaller or changed JSON forms of the record.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.contracts.IMoment;
import com.zenvitor.android.module.moments.contracts.IMomentItem;
import com.zenvitor.android.module.moments.contracts.MomentItemBase;
import com.zenvitor.chat.data.ChatTime;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Moment extends JsonEntry implements MomentItemBase, IMoment, IMomentItem {
    /**
     * Held in a field and also written to "susp"; no getter in this class reads it back.
     */
    private int suspended = 0;
    private int flags = 0;
	private String id;
	private String uid;
	private Integer type;
	private Integer contentType;
	private Integer state;
    private MomentLikes dynamicData;
	private Date createDate;
    private Date updateDate;
	private Date expireDate;
	private String language;
	private List<String> categories;
	private MomentContent data;
	private String guid;
    private Long targetId;
    private Long targetType;
    private PlaceEntry geoData;
    /**
     * Never filled from JSON: getLocationDetails creates it empty on first use.
     */
    private MomentFlagsEntry extraInfo;

    public void setSuspended(int suspended) {
        this.suspended = suspended;
        put("susp", this.suspended);
    }

    /**
     * Writes only the JSON key; no cached field mirrors "info".
     */
    public void setInfo(int info) {
        put("info", info);
    }

    public Moment() {
		super(new JSONObject());
	}
	
	public Moment(JSONObject jData) {
		super(jData);
	}
	
	@Override
	public int compareTo(String another) {
		return compareId(another);
	}
	
	@Override
	public String getTitle() {
		// Reads "id" once and caches it, so later JSON changes are seen only after copyFrom clears
		// the cache.
		if (id == null)
			id = getString("id");
		return id;
	}

    @Override
    public String getGuid() {
        if (uid == null)
            uid = getString("uid");
        return uid;
    }

	public int getContentType() {
		if (contentType == null) {
			contentType = getInt("ctp");
		}
		return contentType;
	}
	
	@Override
	public int getCount() {
		// Returns the "st" value, the same one that setState2 writes.
		if (state == null)
			state = getInt("st");
		return state;
	}
	
	public Date getCreateDate() {
		if (createDate == null) {
			// If parsing fails, the error is logged and createDate stays null, so this returns
			// null and the next call tries to parse again.
			try {
				createDate = ChatTime.parseDateTime(getString("crdate"));
			} catch (ParseException e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return createDate;
	}
	
	private String getUpdateTime() {
        return getString("update");
    }
	
	@Override
	public List<String> getCategories() {
		if (categories == null) {
			categories = JsonHelper.toStringList(optArray("cats"));
		}
		return categories;
	}

	@Override
	public MomentLikes getLocationInfo() {
        if (dynamicData == null)
            dynamicData = has("dynamic") ? new MomentLikes(getObject("dynamic")) : MomentLikes.empty();
		return dynamicData;
	}

	@Override
	public MomentContent getStatusInfo() {
		if (data == null)
			data = has("data") ? new MomentContent(getObject("data")) : MomentContent.empty();
		return data;
	}
	
	public String getGuid3() {
		if (guid == null)
			guid = getString("guid");
		return guid;
	}

    public long getTargetId() {
        if (targetId == null)
            targetId = optLong("tid", 0L);
        return targetId;
    }

    public long getTargetType() {
        if (targetType == null)
            targetType = optLong("ttp", 0L);
        return targetType;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
        put("tid", targetId);
    }

    public void setTargetType(long targetType) {
        this.targetType = targetType;
        put("ttp", targetType);
    }

    public JSONObject toSyncJson() {
        // Holds only "id" and "update". If a put fails, the error is logged and the partly filled
        // object is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("id", getTitle());
            json.put("update", getUpdateTime());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return json;
    }



    @Override
    public MomentFlagsEntry getLocationDetails() {
        if (extraInfo == null)
            extraInfo = new MomentFlagsEntry();
        return extraInfo;
    }

    @Override
    public void setState(int state) {
        // The int is passed on as a like type, so setState(2) toggles like type "2" (see
        // MomentLikes.toggleLike).
        getLocationInfo().toggleLike(state);
    }

    public void setUid(String uid) {
        // A null or empty uid is ignored and the previous value is kept.
        if (!StringHelper.isEmpty((CharSequence) uid)) {
            this.uid = uid;
            put("uid", (Object) uid);
        }
    }

    public void setType(int type) {
        this.type = type;
        put("tp", type);
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
        put("ctp", contentType);
    }

    public void setState2(int state) {
        this.state = state;
        put("st", state);
    }


    public void setLanguage(String language) {
        this.language = language;
        put("lng", (Object) language);
    }

    public void setCategories(List<String> categories) {
        try {
            this.categories = categories;
            put("cats", new JSONArray(categories));
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    public void setData(MomentContent data) {
        this.data = data;
        // data must not be null, because its JSON form is read straight away.
        put("data", data.toJObject());
    }

    public void setGuid(String guid) {
        this.guid = guid;
        put("guid", (Object) guid);
    }

    public void copyFrom(Moment moment) {
        if (moment != null) {
            // Each cached field is cleared so that the getters read from the incoming JSON. If
            // setJObject then fails, the error is logged and the getters read the JSON that was
            // already held.
            this.id = null;
            this.uid = null;
            this.type = null;
            this.contentType = null;
            this.state = null;
            this.createDate = null;
            this.updateDate = null;
            this.expireDate = null;
            this.language = null;
            this.categories = null;
            this.data = null;
            this.guid = null;
            this.dynamicData = null;
            this.targetId = null;
            this.targetType = null;
            this.geoData = null;
            try {
                setJObject(moment.toJObject());
            } catch (Exception e) {
                AppLogger.logInfo(e);
            }
        }
    }

    public JSONObject toDataJson() {
        JSONObject json = toJObject();
        try {
            // "data" is replaced by the string form of the MomentContent, not by a nested object.
            json.put("data", getStatusInfo().toString());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return json;
    }

    public Moment copyWithTarget() {
        Moment cpy = copyBasic();
        // Starts from copyBasic and adds the target pair; both read 0 when "tid" or "ttp" is
        // missing.
        cpy.put("tid", Long.valueOf(getTargetId()));
        cpy.put("ttp", getTargetType());
        return cpy;
    }

    public Moment copyBasic() {
        // If the id is not numeric, e.g. "ab12", Long.valueOf throws before any put, so the error
        // is logged and the copy is returned empty.
        Moment copy = new Moment();
        try {
            // the id is stored as a number in the copy
            copy.put("id", Long.valueOf(getUid()));
            copy.put("guid", (Object) getGuid3());
            copy.put("uid", (Object) getGuid());
            copy.put("st", getCount());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return copy;
    }

    @Override
    public String getUid() {
        // Returns the "id" value, not "uid".
        return getTitle();
    }

    @Override
    public String getCreatedDate() {
        // Returns the "guid" value.
        return getGuid3();
    }

    public Moment assignFrom(Moment moment) {
        copyFrom(moment);
        return this;
    }

    public int compareId(String id) {
        // Plain string order, so the id "10" sorts before "9"; a missing id makes getUid return
        // null and this throws.
        return getUid().compareTo(id);
    }

    public void setGeoData(PlaceEntry place) {
        // A null place is ignored, so any earlier "geodata" stays.
        if (place != null) {
            this.geoData = place;
            put("geodata", place.toJObject());
        }
    }
}
