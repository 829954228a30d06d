/*
 * Base reply for the main post calls, adding typed reads of error code, time, commands, chat
 * pieces and maintenance rules on the inherited json object. Most getters read json directly; only
 * getMaintenance falls back to the error body text when json is null. withError also treats a
 * missing json object as an error, so checking it first lets callers avoid reading an absent
 * object.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.help_classes.TimeConverter;
import com.zenvitor.android.common.rest.response.ResponsePost;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.common.servers.session.JCommand;
import com.zenvitor.android.entities.notification.ChatEntry;
import com.zenvitor.android.entities.notification.IChatEntry;
import com.zenvitor.android.help_classes.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPostResponse extends ResponsePost {

	protected MainPostResponse(int code, Map<String, List<String>> headers, byte[] body)
			throws UnsupportedEncodingException, JSONException {
		super(code, headers, body);
	}

    public MainPostResponse(int code, String body) {
        super(code, body);
    }

    public static MainPostResponse create(int code, Map<String, List<String>> headers,	byte[] body) throws UnsupportedEncodingException, JSONException {
		return new MainPostResponse(code, headers, body);
	}
	
	/**
	 * The rule under "maintenance" in the reply, or in the error text of a failed one; null when
	 * there is none.
	 */
	public MaintenanceRule getMaintenance() {
		JSONObject source = json;
		// When the body did not give a JSON object, the error text is tried as JSON; text that
		// cannot be parsed yields null.
		if (source == null && getErrorBody() != null) {
			try {
				source = new JSONObject(getErrorBody());
			} catch (JSONException e) {
				return null;
			}
		}
		JSONObject rule = source != null ? source.optJSONObject("maintenance") : null;
		return rule != null ? new MaintenanceRule(rule) : null;
	}

	public int getErrorCode() {
		// 0 when "err" is missing or not numeric.
		return json.optInt("err");
	}
		
	public long getTime() {
        long time = 0;
		try {
            // The "time" string goes through TimeConverter; any exception is logged and leaves 0
            // as the result.
            time = TimeConverter.parseTime(json.optString("time"));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
        return time;
	}

    public String getHpDevId() {
        return json.optString("hpdevid");
    }

    public String getMm() {
        return json.optString("mm");
    }

    public List<IChatEntry> getPieces() {
        // Each element of "pieces" is turned into a ChatEntry by fromJson with the "Ls" argument.
        return JsonHelper.parseList(json.optJSONArray("pieces"),
                new JsonEntry.IListCreator<IChatEntry>() {
            @Override
            public List<IChatEntry> createList() {
                return new ArrayList<IChatEntry>();
            }

            @Override
            public ChatEntry createItem(String sGuid, JSONObject json) {
                return ChatEntry.fromJson(json, "Ls");
            }
        });
    }

    public List<JCommand> getCommands() {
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

    @Override
    public boolean withError() {
        // A reply whose json is null counts as an error even when the base check passes.
        return super.withError() || json == null;
    }
}
