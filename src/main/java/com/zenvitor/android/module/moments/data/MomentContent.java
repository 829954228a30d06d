/*
 * Holds a moment's body: text, chat messages, images, audio clips, a location and a style. Each
 * list getter builds its items from the JSON array through JsonHelper.toList and an IListCreator
 * on first use, then caches the list. A missing key gives an empty ArrayList instead of null.
 * Setters write the JSON and most also refresh the cache. level lives only in memory.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.chat.state.MessageEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentContent extends JsonEntry {

    public static MomentContent empty() {
        return new MomentContent(new JSONObject());
    }

    private String text;
    private List<MessageEntry> messages;
    private List<MomentImage> images;
    private LocationEntry geo;
    private List<MomentAudio> audios;
    private Integer style;
    /**
     * Never read from or written to the JSON, so it is lost when the content is rebuilt from JSON.
     */
    private int level;

    /**
     * Package-private, so code outside this package obtains an instance through empty().
     */
    MomentContent(JSONObject json) {
        super(json);
    }

    public MomentContent setGeo(LocationEntry geo) {
        this.geo = geo;
        // geo must not be null, since its JSON form is read at once.
        put("geo", geo.toJObject());
        return this;
    }

    public MomentContent setText(String text) {
        this.text = text;
        put("txt", (Object) text);
        return this;
    }

    public MomentContent setImages(List<MomentImage> images) {
        // A null list leaves any existing "imgs" value in place.
        if (images != null) {
            this.images = images;
            JSONArray jImages = new JSONArray();
            for (MomentImage image : images)
                jImages.put(image.toJObject());
            put("imgs", jImages);
        }
        return this;
    }

    public MomentContent setMessages(JSONArray jMessages) {
        put("msgs", jMessages);
        return this;
    }

    public void setDeviceInfo() {
        // Each call replaces "dinfo" with a fresh DeviceInfoEntry snapshot.
        put("dinfo", new DeviceInfoEntry().toJObject());
    }
	
	public MomentContent setAudios(List<MomentAudio> audios) {
        JSONArray jAudios = new JSONArray();
        // audios must not be null. An empty list writes an empty array.
        this.audios = audios;
        for (MomentAudio audio : audios)
            jAudios.put(audio.toJObject());
        put("audios", jAudios);
		return this;
	}
	
	public LocationEntry getGeo() {
        if (geo == null)
            geo = has("geo") ? new LocationEntry(getObject("geo")) : null;
        return geo;
	}
	
	public List<MessageEntry> getMessages() {
		if (messages == null) {
            if (has("msgs"))
                messages = JsonHelper.toList(getArray("msgs"), new IListCreator() {
                    @Override
                    public MessageEntry createItem(String key,  JSONObject json) {
                        MessageEntry message;
                        try {
                            message = new MessageEntry(json);
                        } catch (Exception e) {
                            LogWriter.logException(e);
                            message = null;
                        }
                        return message;
                    }

                    @Override
                    public List<MessageEntry> createList() {
                        return new ArrayList<MessageEntry>();
                    }
                });
            else
                messages = new ArrayList<MessageEntry>();
		}
		return messages;
	}
	
	public List<MomentAudio> getAudios() {
		if (audios == null) {
            if (has("audios"))
                audios = JsonHelper.toList(getArray("audios"), new IListCreator() {
                    @Override
                    public MomentAudio createItem(String key, JSONObject json) {
                        // Each array element is wrapped directly, without the error handling used
                        // for messages.
                        return new MomentAudio(json);
                    }

                    @Override
                    public List<MomentAudio> createList() {
                        return new ArrayList<MomentAudio>();
                    }
                });
            else
                audios = new ArrayList<MomentAudio>();
        }
		return audios;
	}
	
	public List<MomentImage> getImages() {
		if (images == null) {
            if (has("imgs"))
                images = JsonHelper.toList(getArray("imgs"), new IListCreator() {
                    @Override
                    public MomentImage createItem(String key, JSONObject json) {
                        return new MomentImage(json);
                    }

                    @Override
                    public List<MomentImage> createList() {
                        return new ArrayList<MomentImage>();
                    }
                });
            else
                images = new ArrayList<MomentImage>();
        }
		return images;
	}
	
	public String getText() {
		if (text == null)
            text = getString("txt");
		return text;
	}


    public Integer getStyle() {
        if (style == null)
            style = optInt("style", 0);
        return style;
    }

    public int getLevel() {
        // Only whatever setLevel stored last; it starts at 0.
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
