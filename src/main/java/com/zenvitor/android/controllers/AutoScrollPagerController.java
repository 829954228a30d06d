/*
 * Drives a looping ViewPager that advances by itself every 7000 ms and mirrors the current page in
 * a row of dot images. The constructor finds the pager and the dots panel inside the given root
 * view and registers this object as the pager's page-change listener. setAdapter must run before
 * selectPage, because every position goes through the adapter's startPosition, getRealCount and
 * toRealPosition. One Handler holds the pending step. Each step animates the pager, the
 * animation's finish callback queues the next step, and any drag or settle cancels the timer until
 * the pager is idle again.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.adapters.LoopPagerAdapter;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.travel.android.R;

public class AutoScrollPagerController implements ViewPager.OnPageChangeListener, AnimationHelper.IAnimationListener {
	/**
	 * Returns false, so the long press is never consumed. bindListeners attaches this one shared
	 * instance to the pager, the dots panel and the root view.
	 */
	private static final View.OnLongClickListener noLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}


	};
	private final Context context;
	private final ViewPager pager;
	private final LinearLayout dotsPanel;
	private final View rootView;
	private LoopPagerAdapter adapter;

	
	private Handler handler = new Handler();
	/**
	 * Runs the pager scroll animation through AnimationHelper with this controller as its
	 * listener, so onAnimationFinished schedules the following step.
	 */
	private Runnable autoScrollRunnable = new Runnable(){
		@Override
		public void run() {
			AnimationHelper.animatePagerScroll(pager, 225, 1, AutoScrollPagerController.this);
		}
	};
	
	public AutoScrollPagerController(View view){
		
		this.context = view.getContext();
		rootView = view;
		pager = (ViewPager)view.findViewById(R.id.pager);
		dotsPanel = (LinearLayout)view.findViewById(R.id.pagingDotsPanel);
		bindListeners();
	}

	@Override
	public void onAnimationFinished() {
		startAutoScroll();
	}


	
	/************************************************************************ 
	 * PUBLIC METHODS
	 ***********************************************************************/

	public View getRootView() {
		return rootView;
	}
	
	private void bindListeners(){
		pager.addOnPageChangeListener(this);
		pager.setOnLongClickListener(noLongClickListener);
		dotsPanel.setOnLongClickListener(noLongClickListener);
		rootView.setOnLongClickListener(noLongClickListener);
	}
	
	public void setAdapter(LoopPagerAdapter value){
		adapter = value;
		pager.setAdapter(adapter);
		// Resets to the first real page and rebuilds the dots, so a new adapter with a different
		// page count gets a matching indicator.
		selectPage(0);
	}
	
	public void selectPage(int position){
		// The adapter is dereferenced here, so setAdapter must have run first. Real page 0 sits at
		// startPosition, so with a startPosition of 500 and position 2 the pager jumps, without
		// animation, to item 502.
		pager.setCurrentItem(adapter.startPosition + position, false);
		buildDots(adapter.getRealCount());
	}
	
	public void startAutoScroll(){
		// Cancels any pending step first, so repeated calls from onResume, idle callbacks or
		// finished animations never leave two runnables queued. Each call restarts the full 7000
		// ms delay.
		stopAutoScroll();
		handler.postDelayed(autoScrollRunnable, 7000);
	}
	
	public void stopAutoScroll(){
		handler.removeCallbacks(autoScrollRunnable);
	}
	
	public void onResume(){
		startAutoScroll();
	}
	
	public void onPause(){
		stopAutoScroll();
	}
	
	/************************************************************************ 
	 * PRIVATE METHODS
	 ***********************************************************************/
	
	private void buildDots(int count){
		// Old dots are removed on every rebuild. With a count of 0 or 1 no dots are created and
		// the panel is hidden.
		dotsPanel.removeAllViews();
		if (count > 1){
			for(int i=0; i<count; i++){
				ImageView imageView = new ImageView(pager.getContext());
				imageView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_pagination));
				int px = pager.getContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.pagination_item_size_8);
				dotsPanel.addView(imageView, new LinearLayout.LayoutParams(px, px));
			}
			dotsPanel.setVisibility(View.VISIBLE);
			// Marks the dot for the page already showing, since onPageSelected is only called when
			// the page later changes.
			updateDots(adapter.toRealPosition(pager.getCurrentItem()));
		}
		else
			dotsPanel.setVisibility(View.GONE);
	}
	
	private void updateDots(int position){
		for(int i=0; i<dotsPanel.getChildCount(); i++){
			ImageView dot = (ImageView) dotsPanel.getChildAt(i);
			// The bitmap of every dot is set again on each change. Only the dot whose index equals
			// the real position gets the active image, so an out-of-range position leaves all dots
			// inactive.
			dot.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(position == i ? R.drawable.ic_startscreen_pagination_active : R.drawable.ic_startscreen_pagination));
		}
	}
	


	/************************************************************************ 
	 * CALLBACKS
	 ***********************************************************************/
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Pager positions run over the adapter's looping range. toRealPosition folds them back to
		// a dot index.
		updateDots(adapter.toRealPosition(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging or settling cancels the pending step, so no scheduled scroll fires during a
		// user swipe. Returning to idle restarts the full delay.
		if (state == ViewPager.SCROLL_STATE_IDLE)
			startAutoScroll();
		else
			stopAutoScroll();
	}
}
