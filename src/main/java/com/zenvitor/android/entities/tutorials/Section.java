/*
 * Parses a tutorial section from JSON, including its nested list of tutorials. The constructor
 * recovers from three failures by logging and substituting a default. A missing tutorials object
 * becomes an empty object, a failing list parse becomes an empty list, and an unparsable creation
 * date becomes the epoch date. Each nested tutorial object becomes a Tutorial through
 * TutorialListCreator.
 */
package com.zenvitor.android.entities.tutorials;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.chat.data.ChatTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Section extends ContentEntry {

    private int id;
    private String language;
    private String title;
    private Date creationDate;
    private List<Tutorial> tutorials;
    private int totalCount;
    /**
     * Set from outside through setCount; it is separate from totalCount, which is read from the
     * JSON.
     */
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public Section(JSONObject obj) {
        super(obj);
        JSONObject tutorials;
        try {
            // getJSONObject throws when "tutorials" is absent or not an object, which leads to the
            // catch with totalCount 0.
            tutorials = obj.getJSONObject("tutorials");
            totalCount = tutorials.optInt("count");
        } catch (Exception ex) {
            tutorials = new JSONObject();
            totalCount = 0;
            AppLogger.logUntaggedError(ex);
        }
        try {
            // Runs even after that fallback, and then reads "items" from the empty object.
            this.tutorials = JsonHelper.parseList(tutorials.optJSONArray("items"), new TutorialListCreator());
        } catch (Exception ex) {
            this.tutorials = new ArrayList<>();
            AppLogger.logUntaggedError(ex);
        }
        try {
            creationDate = ChatTime.parseDateTime(getString("date_creation"));
        } catch (ParseException e) {
            // The epoch, 0 ms, marks a date that could not be parsed.
            creationDate = new Date(0);
            AppLogger.logUntaggedError(e);
        }
        language = getString("lng");
        id = getInt("id");
        // Only title has a default here; lng and id are read without one.
        title = optString("title", "");
    }

    @Override
    public ContentType getContentType() {
        return ContentType.SECTION;
    }

    public List<Tutorial> getTutorials() {
        return tutorials;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Factory handed to JsonHelper.parseList: createItem turns each item object into a Tutorial,
     * and createTutorial does not use the table name. createList returns a new ArrayList on each
     * call.
     */
    private static class TutorialListCreator implements JsonEntry.IListCreator {
        @Override
        public Object createItem(String table, JSONObject obj) {
            return createTutorial(table, obj);
        }

        @Override
        public List<Tutorial> createList() {
            return new ArrayList<Tutorial>();
        }

        public Tutorial createTutorial(String table, JSONObject entry) {
            return new Tutorial(entry);
        }
    }
}
