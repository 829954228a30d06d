/*
 * Multi-select adapter for LanguageItem entries; all behaviour comes from AdapterMultiSelect, and
 * maxSelectionCount is passed straight through to it.
 */
package com.zenvitor.android.adapters;

import android.content.Context;

import com.zenvitor.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.LanguageItem;

public class AdapterLanguagesMultiSelect extends AdapterMultiSelect<LanguageItem> {
    public AdapterLanguagesMultiSelect(Context context, ProfileContext environment, int maxSelectionCount) {
        super(context, environment, maxSelectionCount);
    }
}
