/*
 * Plain holder for one item: an index, a name, a title and a URL, each with a getter and setter
 * and no checks. index reads 0 and the strings read null until set.
 */
package com.zenvitor.android.loader.subsidy;

public class ItemInfo {
    private int index;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
