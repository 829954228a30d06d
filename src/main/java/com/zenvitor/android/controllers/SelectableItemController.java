/*
 * Binds an ItemModel to a row showing its name and reports taps on the row to an optional listener
 * with the bound model. getParent builds a new instance with the same context, view type and
 * listener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.messages.ItemModel;
import com.zenvitor.travel.android.R;

public class SelectableItemController extends ControllerAdvanced<ItemModel> implements View.OnClickListener {

    private TextView titleText;
    private ItemSelectListener listener;
    /**
     * Kept so getParent can build a new instance with the same view type.
     */
    private int viewType;

    public SelectableItemController(Context context, int viewType) {
        super(context, viewType);
        this.viewType = viewType;
    }

    /**
     * Returns this, so it can be chained after the constructor.
     */
    public SelectableItemController setListener(ItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
	protected void initViews() {
        super.initViews();
        titleText = (TextView)getView().findViewById(R.id.txt);
        getView().setOnClickListener(this);
	}

    @Override
    protected void onBind(ItemModel item) {
        super.onBind(item);
        titleText.setText(item.getName());
    }

	@Override
    public IControllerPrototype getParent() {
        SelectableItemController controller = new SelectableItemController(context, viewType);
        controller.setListener(listener);
        return controller;
	}

    @Override
    public void onClick(View v) {
        // Only clicks on the root view count; with no listener set, the tap is ignored.
        if (v.getId() == getView().getId()) {
            if (listener != null)
                listener.onSelected(getModel());
        }
    }

    public interface ItemSelectListener {
        void onSelected(ItemModel item);
    }
}
