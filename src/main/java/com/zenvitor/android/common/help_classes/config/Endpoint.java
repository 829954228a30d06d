/*
 * Models a server endpoint with an address, a name, a type, compatibility bits, a location code
 * and an optional list of EndpointMeta entries, and round-trips it through JSON. The JSON
 * constructor and toJson use the same keys, so copy produces an independent object by serializing
 * and reparsing. Errors are logged rather than thrown: bad input leaves default or partial fields,
 * and a failed toJson yields an empty string. The display name is built on first use and then
 * cached.
 */
package com.zenvitor.android.common.help_classes.config;

import android.text.TextUtils;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Endpoint implements INamedItem {

	/**
	 * The JSON constructor passes this factory to JsonHelper.parseList to build each element of
	 * the endpoints array, and jsonName is ignored.
	 */
	public static final JsonEntry.IListCreator<EndpointMeta> metaCreator = new JsonEntry.IListCreator<EndpointMeta>() {
		@Override
		public EndpointMeta createItem(String jsonName, JSONObject members) {
			return createMeta(jsonName, members);
		}

		@Override
		public List<EndpointMeta> createList() {
			return new ArrayList<>();
		}

		public EndpointMeta createMeta(String jsonName, JSONObject members) {
			return new EndpointMeta(members);
		}
	};

    /**
     * A type equal to this value marks an automatically chosen endpoint, which changes isAuto and
     * the display name.
     */
    private static final int TYPE_AUTO = -1;
    private String mAddress;
    private String mName;
	private int mType = 0;
	private String mDisplayName;
    private int mCompatibilities;
    /**
     * Stays null when the key is absent or the list was never set, and toJson then omits the
     * endpoints key.
     */
    private List<EndpointMeta> mEndpoints;
	private int mLocation;

	public Endpoint(String name, String address, int location) {
		this(name, address, location, 0);
	}

	/**
	 * These constructors leave compatibilities at 0 and endpoints at null.
	 */
	public Endpoint(String name, String address, int location, int type) {
		this.mAddress = address;
		this.mName = name;
		this.mType = type;
		this.mLocation = location;
	}

	public Endpoint(String json) {
		// Missing keys fall back to empty strings and zeros. On an exception, fields assigned
		// before it keep their values and later ones stay at defaults, so invalid JSON leaves
		// address and name null and type 0.
		try {
			JSONObject members = new JSONObject(json);
            mAddress = members.optString("address", "");
            mName = members.optString("name", "");
            mType = members.optInt("type", 0);
            mCompatibilities = members.optInt("compatibilities", 0);
			mLocation = members.optInt("location", 0);
			JSONArray endpoints = members.optJSONArray("endpoints");
			if(endpoints != null)
	            mEndpoints = JsonHelper.parseList(endpoints, metaCreator);
		} catch (Exception e) {
			LogWriter.logException(e);
		}
	}
	
	public List<EndpointMeta> getEndpoints() {
		return mEndpoints;
	}

	public boolean isAuto() {
		return getType() == TYPE_AUTO;
	}
	
	public int getType() {
		return mType;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public String getDisplayName() {
		// Name and type have no setters, so the cached text cannot go stale. With type -1 and name
		// "EU" it is "Auto (EU)", with type -1 and an empty name it is "Auto", and with type 0 and
		// name "EU" it is "Endpoint EU".
		if(mDisplayName == null) {
			String displayName = getName();
			if(isAuto()) {
				if(TextUtils.isEmpty(displayName))
                    mDisplayName = "Auto";
				else
                    mDisplayName = String.format("Auto (%s)", displayName);
			}
			else
				mDisplayName = String.format("Endpoint %s", displayName);
		}
		return mDisplayName;
	}
	
	public int getCompatibilities() {
		return mCompatibilities;
	}
	
	public void setCompatibilities(int compatibilities) {
		mCompatibilities = compatibilities;
	}
	
	public void setEndpoints(List<EndpointMeta> endpoints) {
		mEndpoints = endpoints;
	}

	public String getUrl() {
		return getAddress();
	}

	public boolean hasAddress() {
		return !TextUtils.isEmpty(getAddress());
	}
	
	public String getName() {
		return mName;
	}

	public boolean isLocation1() {
		return mLocation == 1;
	}

	public boolean isLocation2() {
		return mLocation == 2;
	}

	public boolean isLocation0() {
		return mLocation == 0;
	}

	public boolean isLocation3() {
		return mLocation == 3;
	}

	public int getLocation() {
		return mLocation;
	}

	public String toJson() {
		String json;
		try {
			JSONObject members = new JSONObject();
			members.put("address", getAddress());
			members.put("name", getName());
			members.put("type", getType());
			members.put("compatibilities", getCompatibilities());
			members.put("location", getLocation());
			if(mEndpoints != null) {
				JSONArray endpoints = new JSONArray();
				for(EndpointMeta endpoint : mEndpoints)
					endpoints.put(endpoint.toJson());
				members.put("endpoints", endpoints);
			}
			json = members.toString();
		} catch (Exception e) {
			LogWriter.logException(e);
			json = "";
		}
		return json;
	}

	@Override
	public String getItemName() {
		return getDisplayName();
	}
	
	/**
	 * If toJson fails, the copy is built from an empty string, which fails to parse and leaves the
	 * copy with defaults.
	 */
	public Endpoint copy() {
		return new Endpoint(toJson());
	}
	
	/**
	 * Immutable description of one server entry inside an endpoint, read from and written back to
	 * a JSON object with the same keys.
	 */
	public static class EndpointMeta {
		private final Compatibilities compatibilities;
        private final int id;
        private final String name;
        private final String mirrorServer;
        private final String mirrorCdn;
		private final String storage;
		private final String storageCdn;

		public EndpointMeta(JSONObject members) {
			compatibilities = new Compatibilities(members.optInt("compatibilities", 0));
			id = members.optInt("id", 0);
            // optString without a default yields an empty string for a missing key, so these
            // string fields are never null.
            name = members.optString("name");
            mirrorServer = members.optString("mirrorServer");
			mirrorCdn = members.optString("mirrorCdn");
			storage = members.optString("storage");
			storageCdn = members.optString("storageCdn");
		}
		
		public JSONObject toJson() throws JSONException {
			JSONObject memebers = new JSONObject();
			// Stores the raw int flags so the constructor can rebuild an equal Compatibilities
			// from the number.
			memebers.put("compatibilities", compatibilities.getFlags());
			memebers.put("id", id);
			memebers.put("name", name);
			memebers.put("mirrorServer", mirrorServer);
			memebers.put("mirrorCdn", mirrorCdn);
			memebers.put("storage", storage);
			memebers.put("storageCdn", storageCdn);
			return memebers;
		}
		
		@Override
		public String toString() {
			String json;
			// Keeps toString from throwing: a serialization error is logged and an empty string is
			// returned.
			try {
				json = toJson().toString();
			} catch (Exception e) {
				LogWriter.logException(e);
				json = "";
			}
			return json;
		}

		public Compatibilities getCompatibilities() {
			return compatibilities;
		}
		
		public int getId() {
			return id;
		}
		
		public String getStorageCdn() {
			return storageCdn;
		}
	}

}
