/*
 * Reads and writes an audio clip's "url" and "duration" keys, caching each value after the first
 * read; the setters return this so calls can be chained.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class MomentAudio extends JsonEntry {

    public MomentAudio() {
        super(new JSONObject());
    }

    public MomentAudio(JSONObject json) {
        super(json);
    }

    public static MomentAudio empty() {
        return new MomentAudio(new JSONObject());
    }

    private String url;
    private Integer duration;
	
	public int getDuration() {
		if (duration == null)
            try {
                // On failure the error is logged, the field stays null and 0 is returned, so the
                // next call reads the key again.
                duration = getInt("duration");
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
		return duration != null ? duration : 0;
	}

    public MomentAudio setDuration(int duration) {
        this.duration = duration;
        put("duration", duration);
        return this;
    }
	
	public String getUrl() {
        if (url == null)
            url = getString("url");
		return url;
	}

    public MomentAudio setUrl(String url) {
        this.url = url;
        // Quotes are stripped only in the JSON: setUrl("\"a.mp3\"") stores a.mp3 under "url" while
        // getUrl returns the quoted string, because the field keeps the argument as given.
        put("url", (Object) this.url.replace("\"", ""));
        return this;
    }

}
