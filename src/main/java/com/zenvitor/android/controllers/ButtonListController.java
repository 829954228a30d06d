/*
 * Binds an ItemModel to a list row that holds a single button, applies fixed top and bottom
 * padding, and passes taps on the button to a ButtonClickListener. The base class drives the
 * steps: initViews looks up the button, onBind applies the model, and initListeners sets the
 * padding and the click handler. getParent returns a new controller with the same padding and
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

public class ButtonListController extends ControllerAdvanced<ItemModel> {
    private TextView textView;

    private ButtonClickListener listener;
    private int paddingTop;
    private int paddingBottom;
	
	public ButtonListController(Context context, int paddingTop, int paddingBottom) {
		super(context, R.layout.layout_li_button);

        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
	}

    public ButtonListController setListener(ButtonClickListener listener) {
        this.listener = listener;
        return this;
    }
	
	@Override
	protected void initViews() {
		super.initViews();
		
		textView = (TextView)getView().findViewById(R.id.btnView);
	}

	@Override
	protected void onBind(ItemModel o) {
		super.onBind(o);

        // The model's count doubles as a background drawable resource id. Zero means no override,
        // so the row keeps the background from its layout.
        if (o.getCount() != 0)
		    textView.setBackgroundResource(o.getCount());
        textView.setText(o.getName());
    }

	@Override
	protected void initListeners() {
		super.initListeners();

        // Padding goes on the inherited root view, and left and right padding are forced to zero.
        view.setPadding(0, paddingTop, 0, paddingBottom);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if (listener != null)
                    listener.onButtonClick(model);
			}
		});
	}
		
	@Override
	public IControllerPrototype getParent() {
		ButtonListController controller = new ButtonListController(context, paddingTop, paddingBottom);
        controller.setListener(listener);
        return controller;
	}

    public interface ButtonClickListener {
        void onButtonClick(ItemModel model);
    }


}
