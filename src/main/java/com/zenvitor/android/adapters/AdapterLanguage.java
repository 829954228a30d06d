/*
 * Feeds a sectional list of LanguageItem rows drawn through IconTextBinder. setFlags can force the
 * base class's section-header, header and plain-list choices, and each choice is left to the base
 * class when its flag is null. selectLanguage records a code and returns its index, and getView
 * highlights the matching row. createViewForCode builds a standalone row for a language code,
 * preferring the cache over the item list.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.R;
import com.zenvitor.android.controllers.IconTextBinder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.ui.custom.SectionalListView;

import java.util.List;

public class AdapterLanguage extends SectionalListView.SectionalListAdapter<LanguageItem> {
	private final LayoutInflater inflater;
	private String selectedCode;
	private boolean hasSelection;
    private Boolean footerOverride;
    private Boolean headerOverride;
    private Boolean sectionOverride;
    private int itemLayout;

    public AdapterLanguage(Context context, ProfileContext environment, int layout, List<LanguageItem> items) {
        super(environment);
        inflater = LayoutInflater.from(context);
        this.itemLayout = layout;
        setItems(items);
    }

    /**
     * The arguments map in order to hasSectionHeaders, isHeaderVisible and isPlainList; the method
     * returns this for chaining.
     */
    public AdapterLanguage setFlags(Boolean section, Boolean header, Boolean footer) {
        sectionOverride = section;
        footerOverride = footer;
        headerOverride = header;
        return this;
    }

    @Override
    protected boolean hasSectionHeaders() {
        return sectionOverride != null ? sectionOverride : super.hasSectionHeaders();
    }

    @Override
    protected boolean isHeaderVisible() {
        return headerOverride != null ? headerOverride : super.isHeaderVisible();
    }

    @Override
    protected boolean isPlainList() {
        return footerOverride != null ? footerOverride : super.isPlainList();
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

    public View createViewForCode(String shortname, boolean showShort) {
        return createView(shortname, inflater, itemLayout, showShort);
    }

    public View createView(String shortname, LayoutInflater inflater, int layout, boolean showShort) {
        return IconTextBinder.createWithData(inflater, layout, findLanguage(shortname, showShort)).getView();
    }

    /**
     * A cache hit always gives a new LanguageItem built from the cached entry. Otherwise the list
     * is searched by code, and if that also fails the item is built from the null cache result.
     */
    private LanguageItem findLanguage(String shortName, boolean showShort) {
        LanguageItem entity;
        LanguageEntry liCached = getEnvironment().getCacheHelper().getPrimaryItem(shortName);
        if (liCached != null) {
            entity = new LanguageItem(getEnvironment(), liCached, showShort);
        } else {
            entity = null;
            for (LanguageItem item : getItems())
                if (item.getCode().compareTo(shortName) == 0) {
                    entity = item;
                    break;
                }
            if (entity == null)
                entity = new LanguageItem(getEnvironment(), liCached, showShort);
        }
        return entity;
    }

    /**
     * Returns 0 both for a match at index 0 and for an empty or unknown code; hasSelection tells
     * these cases apart. For example, with codes [en, de], "de" gives 1 and a highlight, while
     * "fr" gives 0 and no highlight.
     */
    public int selectLanguage(String code) {
        int position = 0;
        hasSelection = false;
        selectedCode = code;
        if (!TextUtils.isEmpty(selectedCode)) {
            List<LanguageItem> items = getItems();
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).getCode().compareTo(selectedCode) == 0) {
                    position = i;
                    hasSelection = true;
                    break;
                }
        }
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageItem item = getItemAt(position);
		IconTextBinder holder;
		// A recycled row must carry its IconTextBinder as its tag.
		if (convertView == null) {
			holder = IconTextBinder.create(inflater, itemLayout);
		} else {
			holder = (IconTextBinder) convertView.getTag();
		}

		// Highlighting needs a found match, so a code absent from the list highlights nothing.
		if (hasSelection && item.getCode().equals(selectedCode))
			holder.getView().setBackgroundResource(
					R.color.lrp_gray7_transparency);
		else
			holder.getView().setBackgroundResource(com.zenvitor.travel.android.R.color.lrp_white);
		holder.setData(item);
		return holder.getView();
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LanguageItem item = getItemAt(position);
        IconTextBinder holder;
        // Drop-down rows use the spinner layout and are built fresh on every call.
        holder = IconTextBinder.create(inflater, com.zenvitor.travel.android.R.layout.control_icontext_spinner);
        holder.setData(item);
        return holder.getView();
    }

}
