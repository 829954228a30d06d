/*
 * Multi-select adapter for LanguageListItem entries; all behaviour comes from AdapterMultiSelect,
 * and maxSelectionCount is passed straight through to it.
 */
package com.zenvitor.android.adapters;

import android.content.Context;

import com.zenvitor.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.LanguageListItem;

public class AdapterInterestMultiSelect extends AdapterMultiSelect<LanguageListItem> {
    public AdapterInterestMultiSelect(Context context, ProfileContext environment, int maxSelectionCount) {
        super(context, environment, maxSelectionCount);
    }
}
