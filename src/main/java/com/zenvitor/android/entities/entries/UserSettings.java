/*
 * Mutable server entry holding a record id, four text fields and integer type, state, level and
 * order values, each read and written through plain getters and setters.
 */
package com.zenvitor.android.entities.entries;

public class UserSettings implements IServerEntry {
    private int recordId;
    private String title;
    private String subtitle;
    /**
     * New objects start with type 1, state 0, level 1, order 0 and an empty tag; title, subtitle,
     * imageUrl and iconPath start null.
     */
    private int type = 1;
    private String imageUrl;
    private String iconPath;
    private int state = 0;
    private int level = 1;
    private String tag = "";
    private int order = 0;

    /**
     * The IServerEntry id is the recordId field, and this class has no setId, so setRecordId is
     * the only way to change it.
     */
    @Override
    public int getId() {
        return recordId;
    }

    public void setRecordId(int value) {
        recordId = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        type = value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String value) {
        imageUrl = value;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String value) {
        iconPath = value;
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        state = value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int value) {
        level = value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String value) {
        tag = value;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int value) {
        order = value;
    }
}
