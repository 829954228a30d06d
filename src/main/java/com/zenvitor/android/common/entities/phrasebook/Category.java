/*
 * Category node of the phrase tree. It keeps child items parsed from the JSON "subItems" array
 * through a factory that the caller supplies. Book and context calls are passed down to every
 * child, so one call at the root reaches the whole subtree. A parse failure leaves an empty child
 * list and is logged, not thrown.
 */
package com.zenvitor.android.common.entities.phrasebook;

import android.graphics.Bitmap;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class Category extends CategoryItemBase implements ICategory {

    protected List<CategoryItemBase> subItems;

    protected Category()
    {
        subItems = new ArrayList<>();
    }

    protected Category(JSONObject members, IListCreator<CategoryItemBase> factory)
    {
        super(members);
        try {
            // Runs after super(members) has taken the JSON that the array is read from.
            subItems = JsonHelper.parseList(getArray("subItems"), factory);
        }
        catch(Exception e)
        {
            subItems = new ArrayList<>();
            LogWriter.logError("_members is: " + this.toString(), e);
        }
    }

    public List<CategoryItemBase> getSubItems() {
        return subItems;
    }

    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public ECategoryItemType getItemType() {
        return ECategoryItemType.CATEGORY;
    }

    @Override
    public void setBook(IPhraseBook book) {
        // Only the children receive the book; the category keeps none of its own.
        for(CategoryItemBase item : getSubItems()) {
            item.setBook(book);
        }
    }

    @Override
    public void setContext(IPhraseContext context)
    {
        super.setContext(context);
        for(CategoryItemBase item: getSubItems())
            item.setContext(context);
    }

    @Override
    public String getDisplayText() {
        return getText();
    }
}
