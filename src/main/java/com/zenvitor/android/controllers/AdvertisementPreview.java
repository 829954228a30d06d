/*
 * Builds an advertisement card from a layout: a header, a note, an image pager and a column of
 * action buttons, plus a close control. Callers create it with a context, add getView() to their
 * own hierarchy, then call bindAdvertisement to fill it. startPaging and stopPaging drive the
 * pager's automatic scrolling, and setPage jumps to a page. Each action button carries its
 * ButtonItem as its view tag. A tap resolves the current activity and hands the item to
 * handleAction, which opens a link, dials a number or shows a toast. A tap on the close control is
 * forwarded to the OnCloseListener if one is set.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.LoopPagerAdapter;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.android.messages.AdvertisementItem;
import com.zenvitor.chat.model.ButtonsMap.ButtonItem;
import com.zenvitor.travel.android.R;

import java.util.List;

public class AdvertisementPreview implements View.OnClickListener {
	private final Context context;
	private AdvertisementItem advertisement;
	private TextView headerView;
	private TextView noteView;
	private final View rootView;
	private LinearLayout buttonsLayout;
	private AutoScrollPagerController pagingView;
	private View closeButton;
	private OnCloseListener listener;

	public interface OnCloseListener {
		void onClose();
	}
	
	public AdvertisementPreview(Context context) {
		this.context = context;
		// Inflated with a null parent, so the caller must attach getView() itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_preview_advertisement, null);
		initViews();
	}
	
	public View getView() {
		return rootView;
	}
	
	// *******************  Init UI START
	private void initViews ()
	{
		headerView = (TextView)rootView.findViewById(R.id.txtHeader);
		noteView = (TextView)rootView.findViewById(R.id.txtNote);
		// The pager panel is wrapped by its own controller, and setAdapter, selectPage and the
		// auto-scroll calls all go through it.
		pagingView = new AutoScrollPagerController(rootView.findViewById(R.id.pnlPaging));
		buttonsLayout = (LinearLayout)rootView.findViewById(R.id.pnlButtons);
		closeButton =  rootView.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(this);
	}
	// *******************  Init UI END
	
	public void setListener(OnCloseListener listener) { this.listener = listener; }
	
	public void bindAdvertisement (AdvertisementItem advertisement) {
		// A null advertisement leaves the current content and buttons unchanged.
		if (advertisement != null) {
			this.advertisement = advertisement;
			// Pager height comes from the header size, or from the footer size when the header is
			// empty; see updatePagingHeight.
			updatePagingHeight(this.advertisement.getHeaderRange(), this.advertisement.getFooterRange());
			final String HEADER = this.advertisement.getSubtitle();
			headerView.setText(HEADER);
			// Empty or null text hides the view instead of leaving a blank line.
			headerView.setVisibility(TextUtils.isEmpty(HEADER) ? View.GONE : View.VISIBLE);
			final String NOTE = this.advertisement.getLocalizedTitle();
			noteView.setText(NOTE);
			noteView.setVisibility(TextUtils.isEmpty(NOTE) ? View.GONE : View.VISIBLE);
			// Old buttons are cleared so rebinding replaces the previous set instead of appending
			// to it.
			buttonsLayout.removeAllViews();
			List<ButtonItem> buttons = this.advertisement.getPairs();
			if (buttons.size() > 0) {
				for(ButtonItem btn : buttons) {
					View btnControl = createButton(context, btn);
					btnControl.setOnClickListener(buttonClickListener);
	                // Each button fills the row width and wraps its height, giving one stacked
	                // column.
	                LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	                buttonsLayout.addView(btnControl, prms);
				}
				buttonsLayout.setVisibility(View.VISIBLE);
			} else
				buttonsLayout.setVisibility(View.GONE);
			// A new adapter replaces the images each time an advertisement is bound.
			pagingView.setAdapter(new LoopPagerAdapter(context, this.advertisement.loadImages()));
		}
	}
	
	// Pager height is 3/4 of the usable width unless the image size gives another one
	private void updatePagingHeight(Size header, Size footer) {
		final float k = 0.75F;
		final View pnvPaging = pagingView.getRootView();		
		final ViewGroup.LayoutParams prms = pnvPaging.getLayoutParams();
		final int INDENT = ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_30);
		// Usable width is the screen width minus the indent dimension.
		final int W = My.Device.getScreenWidth() - INDENT;
		int h = (int)(W * k);
		// The header size wins, and the footer size is used only when the header size is empty.
		Size us = !header.isEmpty() ? header : footer;
		// The image size overrides the 3/4 rule only when it asks for a taller pager. With W =
		// 1000, h starts at 750. A size of 800 x 1200 gives 750 < 1200, so useK = 1000 / 800 =
		// 1.25 and h = 1500, keeping the image's aspect ratio at full width. A size of 2000 x 600
		// keeps h at 750.
		if (!us.isEmpty() && h < us.getHeight()) {
			float useK = W / (float)us.getWidth();
			h = (int)(useK * us.getHeight());
		}
		prms.height = h;
		pnvPaging.setLayoutParams(prms);		
	}
	
	public void setPage (int pageIndex) {
		pagingView.selectPage(pageIndex);
	}
	
	
	// ***************** Static HELPERS START
	public static View createButton(Context context, ButtonItem btn) {
		LayoutInflater inflater = LayoutInflater.from(context);
		TextView btnControl = (TextView)inflater.inflate(R.layout.layout_button_advertisement, null);
		btnControl.setText(btn.getText());
		btnControl.setTag(btn);
		// Style 1 gets the highlighted background with white bold text, and any other style value
		// falls back to the default look.
		switch(btn.getStyle()) {
		case 1:
			btnControl.setBackgroundResource(R.drawable.btn_advertisement_important);
			btnControl.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
			btnControl.setTypeface(btnControl.getTypeface(), Typeface.BOLD);
			break;
		default:
			btnControl.setBackgroundResource(R.drawable.btn_advertisement_default);
			btnControl.setTextColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_purple1));
			break;
		}
		return btnControl;
	}
	
	public static void handleAction(Activity activity, ButtonItem button) {
		try {
			// Type 0 opens the button's link. Type 1 dials the text of its link entries when that
			// text is not empty. Any other type shows a "not supported" toast.
			switch(button.getType()) {
			case 0:
				My.Application.openLink(activity, button.getLink());
				break;
			case 1:
				String number = button.getLinkEntries().getText();
				if (!TextUtils.isEmpty(number))
					My.Application.callPhone(activity, number);
				break;
			default:
				Toast.makeText(activity, ProgramHelper.getString(R.string.not_supported_link), Toast.LENGTH_SHORT).show();				
				break;
			}
		}catch(Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	// ***************** Static HELPERS END	
	
	private  final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The current activity is needed to open links or dial, so with none the tap does
			// nothing.
			final Activity ACTIVITY = ProgramHelper.getInstance().getCurrentActivity();
			if (ACTIVITY != null) {
				Object obj = v.getTag();
				if (obj instanceof ButtonItem)
					handleAction(ACTIVITY, (ButtonItem)obj);
			}
	     }
	};

	// *******************  Events START
	@Override
	public void onClick(View view) {
		// Compares view IDs, so only the close control triggers onClose, and only when a listener
		// is set.
		if (closeButton.getId() == view.getId() && listener != null)
			listener.onClose();
	}
	
	public void startPaging () {
		pagingView.startAutoScroll();
	}
	
	public void stopPaging () {
		pagingView.stopAutoScroll();
	}
	// *******************  Events END
}
