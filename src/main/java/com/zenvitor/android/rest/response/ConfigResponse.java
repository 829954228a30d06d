/*
 * Reads the configuration reply using the json object inherited from MainPostResponse. Each getter
 * reads one field when called and falls back to a fixed default when the field is missing. The
 * nested "commands" and "ecfg" blocks become JCommand and SessionEntry objects. ServiceInfo is a
 * separate JsonEntry wrapper that reads its fields lazily and caches them.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.help_classes.Version;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.common.servers.session.JCommand;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.session.connection.SessionEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse extends MainPostResponse {

	protected ConfigResponse(int code, Map<String, List<String>> headers, byte[] body)
			throws UnsupportedEncodingException, JSONException {
		super(code, headers, body);
	}

    public ConfigResponse(int code, String body) {
        super(code, body);
    }

    /**
     * Factory over the protected byte-body constructor; the public String constructor builds an
     * instance directly.
     */
    public static ConfigResponse create2(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return new ConfigResponse(code, headers, body);
	}
	
	public String getToken() {
		return json.optString("token");
	}

	public String getVerInfo() {
		// Returns the nested "verinfo" object serialised back to JSON text, or null when the key
		// is missing or is not an object.
		JSONObject verinfo = json.optJSONObject("verinfo");
		return verinfo != null ? verinfo.toString() : null;
	}
	
    @Override
    public List<JCommand> getCommands() {
        // Each element of the "commands" array becomes a JCommand in a new ArrayList; what a
        // missing array yields is up to JsonHelper.parseList.
        return JsonHelper.parseList(json.optJSONArray("commands"),
                new JsonEntry.IListCreator<JCommand>() {
            @Override
            public List<JCommand> createList() {
                return new ArrayList<JCommand>();
            }

            @Override
            public JCommand createItem(String strArray, JSONObject jArray) {
                return new JCommand(jArray);
            }
        });
    }
	
	public int getRevEndpoint(){
		// -1 when "revendpoint" is absent or not numeric.
		return json.optInt("revendpoint", -1);
	}
	
	/**
	 * Defaults for a missing key: 6 here, 7 for both phr getters and 1 for interests.
	 */
	public int getCdnRevCat(){
		return json.optInt("cdnrevcat", 6);
	}
	
	public int getCdnRevPhr(){
		return json.optInt("cdnrevphr", 7);
	}
	
	public int getCdnRevPhrF(){
		return json.optInt("cdnrevphrf", 7);
	}
	
	public int getCdnInterests(){
		return json.optInt("cdninterests", 1);
	}

    @Override
    public String getHpDevId() {
        return json.optString("hpdevid");
    }
    public String getLastMarker() {
        return json.optString("lmarker");
    }

    /**
     * Any exception from the SessionEntry constructor is logged and swallowed, so callers see null
     * both for a missing block and for a malformed one.
     */
    public SessionEntry getEcfg(){
        JSONObject ecfgJson = json.optJSONObject("ecfg");
        if (ecfgJson != null)
            try {
                return new SessionEntry(ecfgJson);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        return null;
    }

    public static class ServiceInfo extends JsonEntry{
        private Integer svcFeatures;
        private Integer rules;
        private Version lastVersion;

        public ServiceInfo(){}
        public ServiceInfo(JSONObject json){
            super(json);
        }
        /**
         * Reads "rules" on the first call with 0 as the default, and later calls return the cached
         * value.
         */
        public Integer getRules() {
            if (rules == null)
                rules = readInt("rules", 0);
            return rules;
        }
        public Integer getSvcFeatures() {
            if (svcFeatures == null)
                svcFeatures = readInt("svcfeatures", 0);
            return svcFeatures;
        }
        public Version getLastVersion() {
            // Parses "lastver" once; any failure, such as a missing or malformed string, caches
            // Version(0) so later calls skip the parse.
            if (lastVersion==null)
                try {
                    lastVersion = Version.parse(readString("lastver"));
                } catch (Exception e){
                    lastVersion = new Version(0);
                }
            return lastVersion;
        }
    }
}
