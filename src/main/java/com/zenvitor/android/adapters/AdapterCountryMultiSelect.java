/*
 * Multi-select country adapter that only fixes the item type to CountryItem and passes the
 * selection limit on to AdapterMultiSelect.
 */
package com.zenvitor.android.adapters;

import android.content.Context;

import com.zenvitor.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.CountryItem;

public class AdapterCountryMultiSelect extends AdapterMultiSelect<CountryItem>{

	public AdapterCountryMultiSelect(Context context,
			ProfileContext environment, int maxSelectedItems) {
		super(context, environment, maxSelectedItems);
	}

}
