/*
 * Fills a story row from a RemoteImageModel with its header, short body and formatted creation
 * date, plus an image area that is hidden when the story has no image. The row registers itself as
 * the bound model's listener, so the result of a download comes back through onRemoteFile. onStart
 * paints the placeholder both before loading and when a file is reported as not downloaded.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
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
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.ui.custom.travel_view.RoundImageView;
import com.zenvitor.travel.android.R;

/**
 * Row for one story in a list. Taps are forwarded only for LINK and YES stories. The image is
 * loaded asynchronously and arrives through onRemoteFile.
 */
public class StoryItemController extends ControllerAdvanced<RemoteImageModel> implements CommentServerListener {

	private ProfileContext profile;
	ImageView imageView;
	TextView titleView, bodyView, dateView;
	public StoryClickListener clickListener;

	public interface  StoryClickListener{
		void onStoryClicked(RemoteImageModel item);
	}

	public StoryItemController(Context context, ProfileContext profile) {
		super(context, R.layout.item_story);
		this.profile = profile;
	}

	public StoryItemController setListener(StoryClickListener clickListener){
		this.clickListener = clickListener;
		return this;
	}

	@Override
	protected void initViews() {
		super.initViews();
		imageView = (RoundImageView) getView().findViewById(R.id.iv_image);
		titleView = (TextView) getView().findViewById(R.id.tv_story_title);
		bodyView = (TextView) getView().findViewById(R.id.tv_story_short_body);
		dateView = (TextView) getView().findViewById(R.id.tv_story_date);
	}

	@Override
	protected void onBind(RemoteImageModel story) {
		// Unregisters this row from the story it showed before, so that story's file callbacks no
		// longer reach this reused image view.
		if (model != null && model != story)
			model.setListener(null);
		super.onBind(story);
		story.setListener(this);

		titleView.setText(story.getImage().getSimpleHeader());
		bodyView.setText(story.getImage().getShortBody());

		if (story.hasImage()) {
			imageView.setVisibility(View.VISIBLE);
			// The placeholder is shown first so the previous story's image does not stay visible
			// while this one loads.
			onStart();
			story.load();
		} else {
			imageView.setVisibility(View.GONE);
		}

		dateView.setText(DateFormatter.formatDate(story.getImage().getCreationDateText().toString()));

		NewsMessage.BodyType type = story.getImage().getBodyType();
		if(type == NewsMessage.BodyType.LINK || type == NewsMessage.BodyType.YES)
			getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads model when the tap happens, so the story bound at that moment is the
					// one reported.
					if(clickListener != null)
						clickListener.onStoryClicked(model);
				}
			});
		else
			getView().setOnClickListener(null);
	}

	@Override
	public IControllerPrototype getParent() {
		// Returns a fresh row with the same profile and click listener; the bound model is not
		// carried over.
		StoryItemController item = new StoryItemController(context, profile);
		item.setListener(clickListener);
		return item;
	}

	@Override
	public void onRemoteFile(RemoteFileArgs args) {
		if (args.isDownloaded())
			ImageLoaderHelper.displayFile(args.getFile(), imageView);
		else {
			onStart();
		}
	}

	@Override
	public void onStart() {
		ImageLoaderHelper.displayResource(R.drawable.icon_story_placeholder, imageView);
	}

}
