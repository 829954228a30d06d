/*
 * Lists search items in an ArrayAdapter, inflating control_search_item for each row and writing
 * the item's text into searchItem.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zenvitor.android.common.entities.ISearchItem;
import com.zenvitor.travel.android.R;

public class AdapterSearch extends ArrayAdapter<ISearchItem>
{
	public AdapterSearch(Context context)
	{
		super(context, R.layout.control_search_item, R.id.searchItem);
	}
}
