/*
 * Shows one vocabulary entry as a row with a name, an optional expandable summary, a pick button
 * and play icons that follow the entry's audio state. bind registers this view with the item and
 * unregisters it from any previous item, then restores the expanded flag without animation, fills
 * the text and applies the current audio state. After that, onAudioStateChanged pushes new states
 * in. onClick routes taps: the top panel and name expand or collapse when there is a summary and
 * toggle playback otherwise, the play icon, summary and bottom panel toggle playback, and the pick
 * button reports the item to VocabItemListener. While playing, the active play icon pulses through
 * alternating fade animators until stopAnimation clears the playing flag.
 */
package com.zenvitor.android.controllers;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.media.EPlayPosition;
import com.zenvitor.android.common.models.vocabs.IViewVocab;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.messages.VocabItem;
import com.zenvitor.travel.android.R;

public class VocabItemView extends VocabItemBase implements View.OnClickListener, IViewVocab {
	private Context context;
	private View rootView;
	private ImageView expandImage;
	private TextView nameText;
	private ImageView pickButton;
	private View topPanel;
	private View bottomPanel;
	private ImageView playTopImage;
	private ImageView playBottomImage;
	private TextView summaryText;
	private LinearLayout infoPanel;
	private VocabItemListener listener;
	private VocabItem vocab;
	/**
	 * Length in milliseconds of the bottom panel's expand and collapse.
	 */
	private final int animDuration = 150;
	/**
	 * True only between showPlaying and the next stopAnimation; animatePlayIcon checks it to
	 * decide whether to chain another fade.
	 */
	private boolean playing;
	/**
	 * Current fade of the pulse, kept so stopAnimation can cancel it; null when no pulse runs.
	 */
	private AnimatorSet animator;
	private View loadProgressTop;
	private View loadProgressBottom;
	private View playTopPanel;
	private View playBottomPanel;
	
	public VocabItemView(Context context, VocabItemListener listener){
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView() {
		if (rootView == null){
			rootView = LayoutInflater.from(context).inflate(R.layout.control_vocabitem, null);
			rootView.setTag(this);
			findViews();
			setListeners();
		}
		return rootView;
	}
	
	private void findViews(){
		expandImage = (ImageView) rootView.findViewById(R.id.imgExpandCollapse);
		nameText = (TextView) rootView.findViewById(R.id.txtName);
		pickButton = (ImageView) rootView.findViewById(R.id.btnPick);
		playTopImage = (ImageView) rootView.findViewById(R.id.imgPlayTop);
		playBottomImage = (ImageView) rootView.findViewById(R.id.imgPlayBottom);
		loadProgressTop = rootView.findViewById(R.id.loadProgressTop);
		loadProgressBottom = rootView.findViewById(R.id.loadProgressBottom);
		infoPanel = (LinearLayout) rootView.findViewById(R.id.pnlInfo);
		summaryText = (TextView) rootView.findViewById(R.id.txtSummary);
		topPanel = rootView.findViewById(R.id.pnlTop);
		bottomPanel = rootView.findViewById(R.id.pnlBottom);
		playTopPanel = rootView.findViewById(R.id.pnlPlayTop);
		playBottomPanel = rootView.findViewById(R.id.pnlPlayBottom);
	}
	
	private void setListeners(){
		// The top panel's tag holds whether the row has a summary to expand. It starts false, is
		// rewritten on every updateContent, and onClick unboxes it to route taps.
		topPanel.setTag(false);
		bottomPanel.setOnClickListener(this);
		summaryText.setOnClickListener(this);
		topPanel.setOnClickListener(this);
		nameText.setOnClickListener(this); 
		playTopImage.setOnClickListener(this);
		pickButton.setOnClickListener(this);
		// This listener consumes every event by returning true, so the button's normal click
		// detection never fires and performClick on ACTION_UP is what delivers the pick to
		// onClick. ACTION_DOWN shows the white-on-green pressed look; UP and CANCEL restore the
		// normal look, and CANCEL does not pick.
		pickButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					pickButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_pick));
					pickButton.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_white);
					pickButton.performClick();
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					pickButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_pick_white));
					pickButton.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_green);
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					pickButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_pick));
					pickButton.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_white);
				}
				
				return true;
			}
		});
	}

	@Override
	public void bind(VocabItem vocab, int position) {
		// Unregistering from the previous item keeps its audio state changes from reaching this
		// reused row.
		if (this.vocab != null)
			this.vocab.clearView(this);
		this.vocab = vocab;
		this.vocab.setView(this);
		// Restores the selected flag saved on the item, without animation, so the row appears at
		// once in its saved expanded state.
		setExpanded(this.vocab.selected, false);
		updateContent();
		
		updateAudioState(this.vocab.getAudioState());
	}

	@Override
	public void onParentToggled(boolean value) {
		// Only a true value acts, collapsing this row with animation; false leaves it unchanged.
		if (value)
			setExpanded(false, true);
	}	
	
	@Override
	public void onToggled(boolean value) {
		if (value)
			setExpanded(false, true);
	}
	
	// region ..:: properties ::..
	private void setExpanded(boolean set, boolean animate){
		// Storing the flag on the item lets the expanded state survive rebinding.
		vocab.selected = set;
		if (set){
			topPanel.setBackgroundResource(com.zenvitor.android.common.R.drawable.chat_phrase_back_expand);
			expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_up_sub));
			
			if (animate)
				AnimationHelper.expand(bottomPanel, animDuration);
			else
				bottomPanel.setVisibility(View.VISIBLE);
		}
		else{
			topPanel.setBackgroundResource(com.zenvitor.android.common.R.drawable.chat_phrase_back);
			expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_down_sub));
			if (animate)
				AnimationHelper.collapse(bottomPanel, animDuration);
			else
				bottomPanel.setVisibility(View.GONE);
		}
	}
	
	private void updateContent(){
		CharSequence name = vocab.getPrimaryText();		
		CharSequence summary = vocab.getSecondaryText();
		// With no summary the arrow is hidden but keeps its space, and the false tag makes taps on
		// the top panel or name toggle audio instead of expanding.
		if (TextUtils.isEmpty(summary)){
			expandImage.setVisibility(View.INVISIBLE); 
			topPanel.setTag(false);
		}
		else{
			topPanel.setTag(true);
			expandImage.setVisibility(View.VISIBLE);
			summaryText.setText(summary, TextView.BufferType.SPANNABLE);
		}
		
		// Local entries get a bold italic name, with both spans covering the whole name.
		if (vocab.getVocab().isLocal()){
			SpannableStringBuilder span = new SpannableStringBuilder(name);
			span.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new StyleSpan(Typeface.ITALIC), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameText.setText(span);
		}
		else
			nameText.setText(name, TextView.BufferType.SPANNABLE);
		
		// The play position picks which play panel is visible; any other value hides both.
		if (vocab.getPlayPosition() == EPlayPosition.BOTTOM){
			playBottomPanel.setVisibility(View.VISIBLE);
			playTopPanel.setVisibility(View.INVISIBLE);
		}
		else if (vocab.getPlayPosition() == EPlayPosition.TOP){
			playBottomPanel.setVisibility(View.INVISIBLE);
			playTopPanel.setVisibility(View.VISIBLE);
		}
		else{
			playBottomPanel.setVisibility(View.INVISIBLE);
			playTopPanel.setVisibility(View.INVISIBLE);
		}
	}
	
	private void updateAudioState(EAudioState audioState){
		// PAUSED only stops the pulse and leaves the icons as they were; a state with no case does
		// nothing except the invalidate.
		switch (audioState) {
		case NONE:
			showIdle();
			break;
		case PLAYING:
			showPlaying();
			break;
		case PAUSED:
			stopAnimation();
			break;
		case STOPPED:
			showStopped();
			break;
		}
		
		getView().invalidate();
	}
	
	/**
	 * In the NONE state the load progress indicators take the place of the play icons.
	 */
	private void showIdle(){
		loadProgressTop.setVisibility(View.VISIBLE);
		loadProgressBottom.setVisibility(View.VISIBLE);
		playTopImage.setVisibility(View.INVISIBLE);
		playBottomImage.setVisibility(View.INVISIBLE);
		
		stopAnimation();
	}
	
	private void showPlaying(){
		loadProgressTop.setVisibility(View.INVISIBLE);
		loadProgressBottom.setVisibility(View.INVISIBLE);
		playTopImage.setVisibility(View.VISIBLE);
		playBottomImage.setVisibility(View.VISIBLE);
		playTopImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_audio));
		playBottomImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_audio));
		
		// Any running pulse is cancelled before playing is set true, because stopAnimation clears
		// the flag; reversing the two calls would stop the new pulse at once.
		stopAnimation();
		playing = true;
		animatePlayIcon(true);
	}
	
	private void showStopped(){
		loadProgressTop.setVisibility(View.INVISIBLE);
		loadProgressBottom.setVisibility(View.INVISIBLE);
		playTopImage.setVisibility(View.VISIBLE);
		playBottomImage.setVisibility(View.VISIBLE);
		playTopImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_play));
		playBottomImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_play));
		
		stopAnimation();
	}
	
	
	/**
	 * Each fade lasts 400 ms, and its finish callback starts the opposite fade, so the icon pulses
	 * out and in until playing is false. When that callback finds playing false, it posts a reset
	 * of the active icon to full alpha so the icon does not stay faded.
	 */
	private void animatePlayIcon(final boolean animate){
		if (playing == false)
			return;
		
		if (animate)
		{
			animator = AnimationHelper.createFadeOutProgressAnimator(activePlayView(), new AnimationHelper.IAnimationListener() {
				
				@Override
				public void onAnimationFinished() {
					animatePlayIcon(!animate);
					if (playing == false)
						activePlayView().post(new Runnable() {
							
							@Override
							public void run() {
								activePlayView().setAlpha(1.0f);
							}
						});
				}
			});
		}
		else
		{
			animator = AnimationHelper.createFadeInProgressAnimator(activePlayView(), new AnimationHelper.IAnimationListener() {
				
				@Override
				public void onAnimationFinished() {
					animatePlayIcon(!animate);
					if (playing == false)
						activePlayView().post(new Runnable() {
							
							@Override
							public void run() {
								activePlayView().setAlpha(1.0f);
							}
						});
				}
			});
		}
		
		animator.setDuration(400);
		animator.start();
	}
	
	private View activePlayView(){
		// The bottom icon is active only while the bottom panel is visible, that is while the row
		// is expanded; otherwise the top icon pulses.
		return (bottomPanel.getVisibility() == View.VISIBLE) ? playBottomImage : playTopImage;
	}
	
	private void stopAnimation(){
		playing = false;
		if (animator != null){
			animator.cancel();
			animator = null;
		}
		
		// Both icons return to full alpha in case the cancelled fade left one dimmed.
		playBottomImage.setAlpha(1.0f);
		playTopImage.setAlpha(1.0f);
	}
	//endregion
	
	//region ..:: events ::..	

	@Override
	public void onClick(View v) {
		// This branch covers the top panel and name when the row has a summary; the listener hears
		// the new expanded value before the animation starts.
		if (((Boolean)topPanel.getTag() == true) && 
		   (v.getId() == topPanel.getId() || v.getId() == nameText.getId()))
		{
			if (bottomPanel.getVisibility() == View.VISIBLE)
			{
				if (listener != null)
					listener.onExpandChanged(false);
				setExpanded(false, true);
			}
			else
			{
				if (listener != null)
					listener.onExpandChanged(true);
				setExpanded(true, true);
			}
		}
		else if (v.getId() == playTopImage.getId() ||
				 v.getId() == bottomPanel.getId() ||
				 v.getId() == summaryText.getId() || 
				   (((Boolean)topPanel.getTag() == false) && 
				   (v.getId() == topPanel.getId() || 
				    v.getId() == nameText.getId())))
		{
			// Only PLAYING and STOPPED toggle playback; taps during NONE or PAUSED do nothing.
			if (vocab.getAudioState() == EAudioState.PLAYING)
				vocab.stopAudio();
			else if (vocab.getAudioState() == EAudioState.STOPPED)
				vocab.playAudio();
		}
		else if (v.getId() == pickButton.getId()){
			if (listener != null)
				listener.onVocabSelected(vocab);
		}
	}
	//endregion

	public interface VocabItemListener{
		void onVocabSelected(VocabItem vocabItem);
		void onExpandChanged(boolean value);
	}
	
	@Override
	public void onAudioStateChanged(EAudioState audioState) {
		updateAudioState(audioState);
	}
}
