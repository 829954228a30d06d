/*
 * Renders one tutorial as a list row: getView inflates the layout once and caches its child views,
 * and bindData fills them from a Tutorial. On each bind, bindData moves this controller's listener
 * registration from the previously bound tutorial to the new one. An image, when the tutorial has
 * one, arrives later through onRemoteFile, which shows the downloaded file or falls back to the
 * placeholder drawn by onStart. Rows whose body type is LINK or YES get a tap handler that
 * forwards the tutorial to OnNewsClickListener, and the header text is styled by importance and
 * coloured from the tutorial's header colour string.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.tutorials.ContentEntry;
import com.zenvitor.android.entities.tutorials.Tutorial;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.servers.chat.CommentServerListener;
import com.zenvitor.travel.android.R;

/**
 * Row controller for one Tutorial entry. It registers itself on the bound tutorial so image-load
 * results come back through onRemoteFile.
 */
public class TutorialNewsView extends ViewController implements CommentServerListener {
	private Context context;
	private final ProfileContext profile;
	private View rootView;
	/**
	 * May be null; the click handler checks it before forwarding a selection.
	 */
	private OnNewsClickListener listener;
	private TextView newsText;
	private ImageView newsImage;
	private View backgroundPanel;
	private View moreView;
	private TextView dateView;
	/**
	 * Tutorial currently bound, kept so the next bind can unregister from it and so the click
	 * handler acts on it.
	 */
	private Tutorial tutorial;
	
	public TutorialNewsView(Context context, ProfileContext profile, OnNewsClickListener listener)
	{
		this.context = context;
		this.profile = profile;
		this.listener = listener;
	}

	@Override
	public View getView()
	{
		if (rootView == null)
		{
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_tutorial, null);
			rootView.setTag(this);
			findViews();
		}
		return rootView;
	}
	
	@Override
	public void bindData(ContentEntry entry, int position) {
		// A reused row must stop listening to its old tutorial, or a late image result for that
		// tutorial would be drawn into this row.
		if (tutorial != null)
			tutorial.clearListener(this);
			
		tutorial = (Tutorial)entry;
		tutorial.setListener(this);
		if (tutorial.hasImage()){
			backgroundPanel.setVisibility(View.VISIBLE);
			// The listener is set before the load starts, so the result of loadImage can reach
			// onRemoteFile.
			tutorial.loadImage();
		}
		else{
			backgroundPanel.setVisibility(View.GONE);
		}
		
		
		
		Tutorial.BodyType bodyType = tutorial.getBodyType();
		// Only LINK and YES bodies make the row clickable; for any other type the handler is set
		// to null, so a recycled row does not keep the previous tutorial's handler.
		if (bodyType == Tutorial.BodyType.LINK || bodyType == Tutorial.BodyType.YES){
			moreView.setVisibility(View.VISIBLE);
			getView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onNewsSelected(tutorial);
				}
			});
		}
		else
		{
			moreView.setVisibility(View.GONE);
			getView().setOnClickListener(null);
		}

		newsText.setText(buildSpannedText(tutorial));
	}
	
	private CharSequence buildSpannedText(Tutorial item) {
		
		String text = item.getSimpleHeader();
		Spannable spannable = new SpannableString(text);
		// Importance and colour are read from the bound tutorial field while the text comes from
		// item; the one caller passes that same tutorial. IMPORTANT makes the whole header bold,
		// UPDATE underlines it, and other values add no style.
		if (tutorial.getImportance() == Tutorial.Importance.IMPORTANT){
			StyleSpan sp = new StyleSpan(Typeface.BOLD);
			spannable.setSpan(sp, 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if (tutorial.getImportance() == Tutorial.Importance.UPDATE){
			UnderlineSpan us = new UnderlineSpan();
			spannable.setSpan(us, 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The colour span always covers the full header; Color.parseColor throws
		// IllegalArgumentException if the header colour string cannot be parsed.
		ForegroundColorSpan sp1 = new ForegroundColorSpan(Color.parseColor(tutorial.getColorHeader()));
		spannable.setSpan(sp1, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
        return spannable;
	}

	private void findViews(){
		newsText = (TextView)getView().findViewById(R.id.txtNews);
		backgroundPanel = getView().findViewById(R.id.pnlBackImg);
		newsImage = (ImageView) getView().findViewById(R.id.imgNews);
		moreView = getView().findViewById(R.id.txtMore);
		dateView = (TextView) getView().findViewById(R.id.txtDate);
		// INVISIBLE rather than GONE hides the date but keeps its space in the layout.
		dateView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRemoteFile(RemoteFileArgs args) {
		// A download that did not complete shows the same placeholder as onStart.
		if(args.isDownloaded())
			ImageLoaderHelper.displayFile(args.getFile(), newsImage);
		else
			onStart();
	}
	
	@Override
	public void onStart(){
		ImageLoaderHelper.displayResource(R.drawable.ic_atom, newsImage);
	}


	public interface OnNewsClickListener {
		void onNewsSelected(Tutorial tutorial);
	}
}
