/*
 * Shows a phrasebook category header row. The view is inflated on the first getView call and
 * tagged with this controller. On bind, its name label is filled from a SystemCategoryItem. The
 * header keeps no expanded state: setContentOrder and toggleExpanded do nothing, and isExpanded
 * always reports false. getView must run before bind, because bind writes to the label that
 * findViews looks up.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.phrasebook.SystemCategoryItem;
import com.zenvitor.travel.android.R;

import java.util.List;

public class CategoryHeaderController extends PhraseBookItemController {
	private Context context;
	private View view;
	private SystemCategoryItem item;
	private int position;
	private ImageView expandIcon;
	private TextView nameText;
	
	public CategoryHeaderController(Context context, HudRootView headerView) {
		super(headerView);
		this.context = context;
		
	}

	@Override
	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_categoryheader, null);
			view.setTag(this);
			findViews();
		}

		return view;
	}

	private void findViews() {
		expandIcon = (ImageView)view.findViewById(R.id.imgExpandCollapse);
		// The expand/collapse image is cleared, so the header shows no indicator.
		expandIcon.setImageDrawable(null);
		
		nameText = (TextView)view.findViewById(R.id.txtName);
	}

	@Override
	public void bind(CategoryItemBase item, int position) {
		// The cast means that binding any other CategoryItemBase subtype throws
		// ClassCastException.
		this.item = (SystemCategoryItem)item;
		nameText.setText(this.item.getText());
		this.position = position;
	}

	@Override
	public void setContentOrder(boolean animated ,List<EPhraseBookContentOrder> contentOrder) {
		
	}

	@Override
	public void toggleExpanded() {
		
	}

	@Override
	public boolean isExpanded() {
		return false;
	}

}
