/*
 * Renders a collapsible vocabulary group whose child rows are built on first expansion. bind sets
 * the name, drops any previously built children and applies the item's selected flag without
 * animation. setExpanded stores the flag on the item and builds a nested group view for disabled
 * children and a VocabItemView for the rest, skipping children not translated into the phrase
 * book's language. It then animates or snaps the arrow and panel. A top panel tap toggles the
 * group and reports the new state and bound position to VocabSectionListener, which also receives
 * picks and expand changes from the rows.
 */
package com.zenvitor.android.controllers;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.messages.VocabItem;
import com.zenvitor.travel.android.R;

public class VocabSectionView extends VocabItemBase implements View.OnClickListener {
	private Context context;
	private View rootView;
	private TextView nameText;
	private VocabItem vocab;
	
	/**
	 * Expansion takes 300 ms and collapse 150 ms; each half of the arrow swap takes 75 ms.
	 */
	private final int expandDuration = 300;
	private final int collapseDuration = 150;
	private ImageView expandImage;
	private View topPanel;
	private LinearLayout subItemsPanel;
	private final VocabSectionListener listener;
	private int position;

	public VocabSectionView(Context context, VocabSectionListener listener){
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView() {
		if (rootView == null){
			rootView = LayoutInflater.from(context).inflate(R.layout.control_vocab_parent, null);
			rootView.setTag(this);
			findViews();
			setListeners();
		}
		return rootView;
	}

	
	private void findViews(){
		expandImage = (ImageView) rootView.findViewById(R.id.imgExpandCollapse);
		nameText = (TextView) rootView.findViewById(R.id.txtName);
		topPanel = rootView.findViewById(R.id.pnlTop);
		subItemsPanel = (LinearLayout) rootView.findViewById(R.id.pnlCategorySubItems);
	}
	
	private void setListeners(){
		topPanel.setOnClickListener(this);
	}

	@Override
	public void bind(VocabItem vocab, int position) {
		this.vocab = vocab;
		nameText.setText(this.vocab.getPrimaryText());
		// Without this, a recycled group would keep the previous item's rows, since children are
		// only built while the panel is empty.
		subItemsPanel.removeAllViews();
		this.position = position; 
		setExpanded(this.vocab.isSelected(), false);
	}
	
	@Override
	public void onParentToggled(boolean value) {
		// Each child view's tag is its controller, set in getView, which is what the cast relies
		// on. A true value collapses leaf rows and recurses through nested groups; false is
		// ignored.
		if (value)
			for (int i = 0; i < subItemsPanel.getChildCount(); i++)
				((VocabItemBase)subItemsPanel.getChildAt(i).getTag()).onParentToggled(value);
	}

	public void setExpanded(boolean set, boolean animate){
		vocab.setSelected(set);
		if (set)
		{
			if (subItemsPanel.getChildCount() == 0){
				// Filtering uses the group's own phrase book language, so a group with no
				// translated children expands to an empty panel.
				for(VocabItem child : vocab.getChildren()){
					if (child.isTranslated(vocab.getPhraseBook().getLanguage()))
						addChild(child);
				}
			}
			
			if (animate){
				// The arrow fades out over 75 ms, then the posted runnable swaps in the up arrow
				// and fades it in, while the panel expansion runs alongside.
				AnimatorSet fadeOut = AnimationHelper.createFadeOutAnimator(expandImage, new AnimationHelper.IAnimationListener() {
					
					@Override
					public void onAnimationFinished() {
						expandImage.post(new Runnable() {
							
							@Override
							public void run() {
								expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_up));
								AnimatorSet fadeIn = AnimationHelper.createFadeInAnimator(expandImage, null);
								fadeIn.setDuration(75);
								fadeIn.start();
							}
						});
					}
				});
				fadeOut.setDuration(75);
				fadeOut.start();
				
				AnimationHelper.expand(subItemsPanel, expandDuration);
			}
			else
			{
				expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_up));
				subItemsPanel.setVisibility(View.VISIBLE);
			}
				
		}
		else
		{
			
			if (animate){
				AnimatorSet fadeOut = AnimationHelper.createFadeOutAnimator(expandImage, new AnimationHelper.IAnimationListener() {
					
					@Override
					public void onAnimationFinished() {
						expandImage.post(new Runnable() {
							
							@Override
							public void run() {
								expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_down));
								AnimatorSet fadeIn = AnimationHelper.createFadeInAnimator(expandImage, null);
								fadeIn.setDuration(75);
								fadeIn.start();
							}
						});
					}
				});
				fadeOut.setDuration(75);
				fadeOut.start();
				AnimationHelper.collapse(subItemsPanel, collapseDuration);
			}
			else
			{
				expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_down));
				subItemsPanel.setVisibility(View.GONE);
			}
				
		}		
	}
	
	private void addChild(VocabItem child) {
		VocabItemBase itemView = null;
		// Disabled children are treated as groups and get the same listener; enabled ones become
		// rows whose callbacks forward to it.
		if (child.isDisabled())
			itemView= new VocabSectionView(context, listener);
		else
			itemView= new VocabItemView(context, new VocabItemView.VocabItemListener() {
								
								@Override
								public void onVocabSelected(VocabItem vocabItem) {
									if (listener != null)
										listener.onVocabSelected(vocabItem);
								}

								@Override
								public void onExpandChanged(boolean value) {
									if (listener != null)
										listener.onExpandChanged(value);
								}
							});
				
		// The view is added first because bind relies on child views that only getView looks up;
		// nested children are bound with position 0.
		subItemsPanel.addView(itemView.getView());
		itemView.bind(child, 0);
	}
	
	//region ..:: events ::..	

	@Override
	public void onClick(View v) {
		if (v.getId() == topPanel.getId()){
			// Direction comes from the panel's current visibility, and the flag is read after
			// setExpanded, so the listener gets the new state.
			if (subItemsPanel.getVisibility() == View.VISIBLE){
				setExpanded(false, true);
			}
			else{
				setExpanded(true, true);
			}
			if (listener != null)
				listener.onSectionToggled(vocab.isSelected(), position);
		}
	}
	//endregion
	
	public static interface VocabSectionListener extends VocabItemView.VocabItemListener{
		/**
		 * Adds group toggles to the row callbacks, so one listener covers the whole tree.
		 */
		void onSectionToggled(boolean expanded, int position);
	}
}
