/*
 * Renders a collapsible tutorial section whose children are built lazily. bindData sets the title
 * and a background colour derived from the section's count, clears previously built children and
 * applies the section's read flag as the expanded state. setExpanded writes that flag back and, on
 * first expansion, fills the sub-item panel with a nested section controller for SECTION entries
 * and a news row for everything else. It then either animates or snaps the arrow icon and panel.
 * Tapping the top panel toggles the state and reports the new value with the bound position to
 * SectionListener, which also receives clicks on nested tutorials.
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
import com.zenvitor.android.entities.tutorials.ContentEntry;
import com.zenvitor.android.entities.tutorials.Section;
import com.zenvitor.android.entities.tutorials.Tutorial;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class TutorialSectionView extends ViewController implements View.OnClickListener {
	private Context context;
	private final ProfileContext profile;
	private View rootView;
	private TextView nameText;
	private Section section;
	/**
	 * Expansion runs over 300 ms and collapse over 150 ms, while each half of the arrow icon swap
	 * takes 75 ms.
	 */
	private final int expandDuration = 300;
	private final int collapseDuration = 150;
	private ImageView expandImage;
	private View topPanel;
	private LinearLayout subItemsPanel;
	private final SectionListener listener;
	private int position;

	public TutorialSectionView(Context context, ProfileContext profile, SectionListener listener){
		this.context = context;
		this.profile = profile;
		this.listener = listener;
	}
	
	/**
	 * getView must have been called first, since rootView and the child views are only set up
	 * there.
	 */
	@Override
	public void bindData(ContentEntry entry, int position) {
		section = (Section)entry;
		rootView.setBackgroundColor(ProgramHelper.getColor(section.getCount()));
		nameText.setText(section.getTitle());
		// Clearing the children makes the next expansion rebuild them from the newly bound section
		// instead of showing the previous section's entries.
		subItemsPanel.removeAllViews();
		this.position = position;
		// The read flag doubles as the expanded flag; applying it without animation lets a
		// recycled row appear at once in its saved state.
		setExpanded(section.isRead(), false);
	}
	
	@Override
	public View getView() {
		if (rootView == null){
			rootView = LayoutInflater.from(context).inflate(R.layout.control_tutorial_section, null);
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

	public void setExpanded(boolean set, boolean animate){
		section.setRead(set);
		if (set)
		{
			// Children are built once per bind; later toggles only show or hide the existing
			// panel.
			if (subItemsPanel.getChildCount() == 0){
				for(ContentEntry child : section.getTutorials())
					addChild(child);				
			}
			
			if (animate){
				// The arrow fades out, then the posted runnable swaps in the up arrow and fades it
				// back in, so the image changes only while invisible; the panel expansion starts
				// at the same time.
				AnimatorSet fadeOut  = AnimationHelper.createFadeOutAnimator(expandImage, new AnimationHelper.IAnimationListener() {
					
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
				AnimatorSet fadeOut  = AnimationHelper.createFadeOutAnimator(expandImage, new AnimationHelper.IAnimationListener() {
					
					@Override
					public void onAnimationFinished() {
						expandImage.post(new Runnable() {
							@Override
							public void run() {
								expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_down));
								AnimatorSet set = AnimationHelper.createFadeInAnimator(expandImage, null);
								set.setDuration(75);
								set.start();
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
	
	private void addChild(ContentEntry entry) {
		ViewController itemView = null;
		// Nested sections receive the same SectionListener, so clicks and toggles from any depth
		// reach one handler; news rows wrap it so their selection arrives as onItemClicked.
		if (entry.getContentType() == ContentEntry.ContentType.SECTION)
			itemView = new TutorialSectionView(context, profile, listener);
		else
			itemView= new TutorialNewsView(context, profile, new TutorialNewsView.OnNewsClickListener() {
				
				@Override
				public void onNewsSelected(Tutorial tutorial) {
					if (listener != null)
						listener.onItemClicked(tutorial);
				}
			});
				
		// The view is added before bindData because a nested section's bindData uses fields that
		// only getView sets up; every child is bound with position 0, so nested sections report
		// position 0 when toggled.
		subItemsPanel.addView(itemView.getView());
		itemView.bindData(entry, 0);
	}
	
	//region ..:: events ::..	

	@Override
	public void onClick(View v) {
		if (v.getId() == topPanel.getId()){
			// The current visibility decides the direction, and the listener gets the read flag
			// after setExpanded has updated it, so it reports the new state.
			if (subItemsPanel.getVisibility() == View.VISIBLE){
				setExpanded(false, true);
			}
			else{
				setExpanded(true, true);
			}
			if (listener != null)
				listener.onSectionToggled(section.isRead(), position);
		}
	}
	//endregion
	
	public static interface SectionListener{
		void onItemClicked(Tutorial tutorial);
		void onSectionToggled(boolean expanded, int position);
}
}
