/*
 * Binds one RemoteImageModel into a list-row layout: an optional image panel, a badge, a text view
 * filled from the model's localized body, a colored and styled header line, and, for LINK or YES
 * body types, a visible "more" view plus a click handler. The layout id goes to the
 * ControllerAdvanced base. initViews caches the child views once, and onBind refills every one of
 * them on each bind. The image view is driven by the CommentServerListener callbacks: onStart
 * shows a placeholder drawable, and onRemoteFile shows the downloaded file or falls back to that
 * placeholder. getParent builds a fresh controller with the same profile and click listener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.NewsMessage;
import com.zenvitor.android.messages.RemoteImageModel;
import com.zenvitor.android.servers.chat.CommentServerListener;
import com.zenvitor.travel.android.R;

public class NewsItemController extends ControllerAdvanced<RemoteImageModel> implements CommentServerListener {
	private TextView newsTextView;
	private View moreView;
	private View backImagePanel;
	private ImageView newsImageView;
	private TextView dateView;
	private View badgeView;
	public NewsClickListener clickListener;
	private ProfileContext profile;
		
	public NewsItemController(Context context, ProfileContext profile) {
		super(context, R.layout.layout_li_news);
		this.profile = profile;
	}
	
	public NewsItemController setClickListener(NewsClickListener value) {
		clickListener = value;
		return this;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		newsTextView = (TextView) getView().findViewById(R.id.txtNews);
		backImagePanel = getView().findViewById(R.id.pnlBackImg);
		newsImageView = (ImageView) getView().findViewById(R.id.imgNews);
		badgeView = getView().findViewById(R.id.imgBadgeNew);
		moreView = getView().findViewById(R.id.txtMore);
		dateView = (TextView) getView().findViewById(R.id.txtDate);
	}
	
	@Override
	protected void onBind(RemoteImageModel model) {
		super.onBind(model);
		// Only models with an image show the image panel and have load() called. Otherwise the
		// panel is hidden, so a reused row does not keep showing the previous item's panel.
		if (model.hasImage()){
			backImagePanel.setVisibility(View.VISIBLE);
			model.load();
		}
		else
			backImagePanel.setVisibility(View.GONE);

		// The badge reflects isLoading() at bind time, checked after load() may have been called
		// above. This method does not update it afterwards.
		badgeView.setVisibility(model.isLoading() ? View.VISIBLE : View.GONE);
		dateView.setText(model.getImage().getLocalizedBody(profile));
		NewsMessage.BodyType typeEnum =  model.getImage().getBodyType();
		// Every bind sets the click handler one way or the other. Rows of other body types clear
		// it, so a reused view does not keep the handler of an earlier clickable item.
		if (typeEnum == NewsMessage.BodyType.LINK || typeEnum == NewsMessage.BodyType.YES){
			moreView.setVisibility(View.VISIBLE);
			getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after binding still receives
					// the click; what it receives is the model bound at that moment.
					if (clickListener != null)
						clickListener.onNewsClick(getModel());
				}
			});
		}
		else{
			moreView.setVisibility(View.GONE);
			getView().setOnClickListener(null);
		}
		
		newsTextView.setText(buildNewsText(model));
	}

	/**
	 * Exactly one of these applies: IMPORTANT makes the whole header bold, UPDATE underlines it,
	 * and other types get neither. The color span below applies to every type.
	 */
	private CharSequence buildNewsText(RemoteImageModel p) {
         String src = p.getImage().getSimpleHeader();
         Spannable spannable = new SpannableString(src);
         
         if(p.getImage().getType() == NewsMessage.MessageType.IMPORTANT)
             spannable.setSpan(new StyleSpan(Typeface.BOLD) , 0, src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         else if(p.getImage().getType() == NewsMessage.MessageType.UPDATE)
         	spannable.setSpan(new UnderlineSpan() , 0, src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         
         // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
         // header color must be a valid color string such as "#FF0000".
         spannable.setSpan(new ForegroundColorSpan(Color.parseColor(p.getImage().getHeaderColor())) , 0, src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	@Override
	public IControllerPrototype getParent() {
		// Returns a new, unbound controller instead of this one. The listener is copied once, so a
		// later setClickListener on this instance does not reach the copy.
		NewsItemController controller = new NewsItemController(context, this.profile);
		controller.setClickListener(this.clickListener);
		return controller;
	}
	
	/** INTERFACE IMPLEMENTATION	
	 */

	@Override
	public void onRemoteFile(RemoteFileArgs result) {
    	// A download that did not complete falls back to the same placeholder that onStart shows.
    	if (result.isDownloaded())
    		ImageLoaderHelper.displayFile(result.getFile(), newsImageView);
    	else
    		onStart();
	}

	@Override
	public void onStart(){
		ImageLoaderHelper.displayResource(R.drawable.ic_atom, newsImageView);
	}
	public interface NewsClickListener{
		void onNewsClick(RemoteImageModel p);
	}
}
