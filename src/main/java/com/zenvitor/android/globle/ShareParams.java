/*
 * Collects the name, type, id, title and description of a share through setters only. The class
 * has no getters or other methods, so it just stores what it is given.
 */
package com.zenvitor.android.globle;

public class ShareParams {
    private String name;
    private String type;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String title;
    private String description;


}
