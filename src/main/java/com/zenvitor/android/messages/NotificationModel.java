/*
 * A ProfileModel row for one moment notification held as IMomentDetails. The author name is the
 * profile key, while createProfile loads the profile deferred, using the post's guid. The row's
 * texts are built lazily and cached: getBodyFormatted turns the message into spanned text with
 * smiles and mentions, and getActionFormatted picks a localized phrase from the notification type.
 * Mention clicks and moment changes go to the controller, cast to MomentsDetailCallbacks, when one
 * is attached.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.spannable.IMentionSpanListener;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.MentionReplacer;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.module.moments.contracts.IMomentDetails;
import com.zenvitor.android.module.moments.data.MomentEntry;
import com.zenvitor.android.controllers.moments.MomentsDetailCallbacks;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileProxyLoader;
import com.zenvitor.android.entities.profile.loading.TimedValue;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.travel.android.R;

import java.util.Date;

public class NotificationModel extends ProfileModel implements IMentionSpanListener {
	private IMomentDetails post;
	private CharSequence bodyText;
	private CharSequence actionText;
	
	public NotificationModel(Context context, InputController server, int id) {
		super(context, server, id);
	}

	/**
	 * Sets the post on this instance and returns it; withPost(MomentEntry) uses this overload on a
	 * fresh model.
	 */
	public NotificationModel withPost(IMomentDetails value) {
		post = value;
		return this;
	}
	
	public String getSecondaryName() {
		return post.getLastDateText();
	}
	
	@Override
	protected String getKey() {
		return post.getAuthorName();
	}
	
	/**
	 * Returns the post's guid; createProfile uses it as the key for the deferred profile load.
	 */
	public String loadProfile() {
		return post.getGuid();
	}
	
	public String getSubtitle() {
		return post.getPlaceId();
	}
	
	public String getDateText() {
		// Formats the post date against the current time on every call, so this text is not
		// cached.
		return DateHelper.formatRelativeOrNow(new Date(), post.getDate());
	}

	@Override
	protected TimedValue createProfile(
			ProfileProxyLoader.LoadCallback callback,
			ProfileAccessor accessor) {
		return getProfileProvider().loadProfileDeferred(loadProfile(), callback, accessor);
	}

	public IMomentDetails getPost() {
		return post;
	}

	public NotificationModel withPost(MomentEntry value) {
		// The cast selects the IMomentDetails overload; without it the call would resolve to this
		// same MomentEntry overload and recurse.
		return new NotificationModel(getContext(), getServer(), getModelId()).withPost((IMomentDetails)value);
	}
	
	// Applies smile spans first, then mention spans; the result is cached
	public CharSequence getBodyFormatted() {
		// Computed on the first call only; afterwards the cached value is returned.
		if (bodyText == null) {
			String text = getPost().getMessage();
			// A null or empty message caches an empty string.
			if (TextUtils.isEmpty(text))
				bodyText = "";
			else {
				SpannableStringBuilder sb = new SpannableStringBuilder(text);
				// Smile spans are applied to the builder first, then mention spans on top, so the
				// returned text carries both.
				TextFormatter.applySpans(sb, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
				// This model is passed to MentionReplacer as the IMentionSpanListener whose
				// onMentionClicked is implemented below.
				bodyText = TextFormatter.applySpans(sb, MentionReplacer.mentionPattern, new MentionReplacer(this));
			}
		}
		return bodyText;
	}
	
	public CharSequence getActionFormatted() {
		if (actionText == null) {
			// Types 1, 2 and 3 map to the follow, like and comment phrases; any other type caches
			// an empty string.
			switch(getPost().getType()) {
			case 1:
				actionText = ProgramHelper.getString(R.string.started_following_you);
				break;
			case 2:
				actionText = ProgramHelper.getString(R.string.likes_your_post);
				break;
			case 3:
				actionText = ProgramHelper.getString(R.string.commented_on_your_post);
				break;
			default:
				actionText = "";
			}
		}
		return actionText;
	}

	@Override
	public void notifyMomentsChanged() {
		// With no controller attached, the refresh is skipped.
		MomentsDetailCallbacks controller = (MomentsDetailCallbacks)getController();
		if (controller != null)
			controller.onRefresh();
	}

	@Override
	public void onMentionClicked(Object mention) {
		MomentsDetailCallbacks controller = (MomentsDetailCallbacks)getController();
		// The mention object is cast to String before it is handed to setText.
		if (controller != null)
			controller.setText((String) mention);
		
	}
}
