/*
 * Runs the start-screen pager: five pages built from string and drawable resources, placed in a
 * BoundlessPagerAdapter, with a dot indicator and a separate image layer whose views cross-fade as
 * pages move. The constructor finds the views and calls setupPager, which installs the adapter,
 * this listener and this page transformer, then jumps to the adapter's startPosition. Auto-scroll
 * is a delayed Handler chain: each step animates the pager, and onAnimationFinished queues the
 * next step only while the root is visible. onPageSelected logs swipe direction for moves not
 * caused by the controller, and it fires onLastPageReached once when the pager gets one page short
 * of a full cycle from the start.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvitor.android.adapters.BoundlessPagerAdapter;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.messages.ChatGroupHeaderModel;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartScreenPagerController implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer, AnimationHelper.IAnimationListener {

	private final ViewPager pager;
	private final LinearLayout dotsPanel;
	private final Context context;
	private final RelativeLayout imagesPanel;
	private final RelativeLayout rootView;
	/**
	 * One image view per adapter position, created on demand in getPageView and added to
	 * imagesPanel. Nothing here removes entries, so the panel gains one view for each new position
	 * transformed.
	 */
	private final Map<Integer, ImageView> imageViews = new HashMap<Integer, ImageView>();
	/**
	 * The last selected pager position, compared with the new one to tell swipe direction.
	 */
	private int currentPosition = 0;
	private BoundlessPagerAdapter adapter;
	/**
	 * Once true, whether passed to the constructor or set on reaching the last page,
	 * onLastPageReached is not fired again.
	 */
	private boolean finished = false;
	private PagerFinishedListener listener;
	
	private Handler handler = new Handler();
	private Runnable autoScrollRunnable = new Runnable(){
		@Override
		public void run() {
			// Set before the animation, so the page change it causes is not logged as a user
			// swipe. onAnimationFinished clears it.
			suppressEvents = true;
			AnimationHelper.animatePagerScroll(pager, 225, 1, StartScreenPagerController.this);
		}
	};
	private boolean suppressEvents;

	public StartScreenPagerController(View view, boolean was_finished){
		
		this.context = view.getContext();
		this.finished = was_finished;
		rootView = (RelativeLayout) view;
		pager = (ViewPager)view.findViewById(R.id.pager);
		imagesPanel = (RelativeLayout)view.findViewById(R.id.pnlImages);
		dotsPanel = (LinearLayout)view.findViewById(R.id.pagingDotsPanel);
		setupPager();
	}

	@Override
	public void onAnimationFinished() {
		suppressEvents = false;
		// Restarts only while the root is visible, so an animation that ends after setVisibility
		// hid the pager does not re-arm the timer.
		if (rootView.getVisibility() == View.VISIBLE)
			startAutoScroll();
	}


	
	/************************************************************************ 
	 * PUBLIC METHODS
	 ***********************************************************************/
	
	public void setListener(PagerFinishedListener value){
		listener = value;
	}
	
	public void startAutoScroll(){
		stopAutoScroll();
		handler.postDelayed(autoScrollRunnable, 7000);
	}
	
	public void stopAutoScroll(){
		handler.removeCallbacks(autoScrollRunnable);
	}
	
	/**
	 * Builds the adapter on the first call and caches it. setupPager, buildDots and onPageSelected
	 * all get the same instance. Only an exact "zh-CN" match picks the cn drawable set, so "zh-TW"
	 * or "zh" use the default images. The string resources are the same for both sets.
	 */
	private BoundlessPagerAdapter createAdapter(){
		if (adapter == null) {
			List<ChatGroupHeaderModel> items = new ArrayList<ChatGroupHeaderModel>();
			// The cast selects the ProfileContext overload for the null argument.
			String lang = AppLanguageHelper.getUserLanguage((ProfileContext) null);
			if (lang.compareTo("zh-CN") == 0) {
				items.add(new ChatGroupHeaderModel(context.getString(R.string.header_get_started_1),
						context.getString(R.string.second_header_get_started_1), "", R.drawable.ic_startscreen_screen_cn_01).setAlignment(Gravity.CENTER));
				items.add(new ChatGroupHeaderModel(context.getString(R.string.header_get_started_2),
						context.getString(R.string.second_header_get_started_2), "", R.drawable.ic_startscreen_screen_cn_02).setAlignment(Gravity.CENTER));
				items.add(new ChatGroupHeaderModel(context.getString(R.string.header_get_started_3),
						context.getString(R.string.second_header_get_started_3), "", R.drawable.ic_startscreen_screen_cn_03).setAlignment(Gravity.CENTER));
				items.add(new ChatGroupHeaderModel(context.getString(R.string.header_get_started_4),
						context.getString(R.string.second_header_get_started_4), "", R.drawable.ic_startscreen_screen_cn_04).setAlignment(Gravity.CENTER));
				items.add(new ChatGroupHeaderModel(context.getString(R.string.header_get_started_5),
						context.getString(R.string.second_header_get_started_5), "", R.drawable.ic_startscreen_screen_cn_05).setAlignment(Gravity.CENTER));
			}
			else {
				items.add(new ChatGroupHeaderModel(context.getString(R.string.header_get_started_1),
						context.getString(R.string.second_header_get_started_1), "", R.drawable.ic_startscreen_screen_01).setAlignment(Gravity.CENTER));
				items.add(new ChatGroupHeaderModel(context.getString(R.string.header_get_started_2),
						context.getString(R.string.second_header_get_started_2), "", R.drawable.ic_startscreen_screen_02).setAlignment(Gravity.CENTER));
				items.add(new ChatGroupHeaderModel(context.getString(R.string.header_get_started_3),
						context.getString(R.string.second_header_get_started_3), "", R.drawable.ic_startscreen_screen_03).setAlignment(Gravity.CENTER));
				items.add(new ChatGroupHeaderModel(context.getString(R.string.header_get_started_4),
						context.getString(R.string.second_header_get_started_4), "", R.drawable.ic_startscreen_screen_04).setAlignment(Gravity.CENTER));
				items.add(new ChatGroupHeaderModel(context.getString(R.string.header_get_started_5),
						context.getString(R.string.second_header_get_started_5), "", R.drawable.ic_startscreen_screen_05).setAlignment(Gravity.CENTER));
			}
			adapter = new BoundlessPagerAdapter(context, items);
		}
		return adapter;
	}
	
	/**
	 * Ties the timer to visibility, so a hidden start screen never scrolls by itself.
	 */
	public void setVisibility(int value){
		rootView.setVisibility(value);
		if (value == View.VISIBLE)
			startAutoScroll();
		else
			stopAutoScroll();
	}

	
	/************************************************************************ 
	 * PRIVATE METHODS
	 ***********************************************************************/
	
	private void setupPager(){
		pager.setAdapter(createAdapter());
		pager.addOnPageChangeListener(this);
		pager.setPageTransformer(true, this);
		// Brackets the initial jump, so an onPageSelected call that setCurrentItem triggers logs
		// no swipe. currentPosition is set first, so the direction check would see no move anyway.
		suppressEvents = true;
		// At the start position the last-page check gives 0 >= realCount - 1, which is false for
		// five pages, so the jump cannot set finished.
		currentPosition = createAdapter().startPosition; 
		pager.setCurrentItem(currentPosition, false);
		suppressEvents = false;
		buildDots(createAdapter().getRealCount());
	}
	
	private void buildDots(int count){
		dotsPanel.removeAllViews();
		for(int i=0; i<count; i++){
			ImageView imageView = new ImageView(pager.getContext());
			imageView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_pagination));
			int px = pager.getContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.pagination_item_size_8);
			dotsPanel.addView(imageView, new LinearLayout.LayoutParams(px, px));
		}
		// Marks the dot for the page already showing.
		updateDots(createAdapter().toRealPosition(pager.getCurrentItem()));
	}
	
	private void updateDots(int position){
		for(int i=0; i<dotsPanel.getChildCount(); i++){
			ImageView dot = (ImageView) dotsPanel.getChildAt(i);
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
		if (!suppressEvents){
			// Direction comes from comparing pager positions. Moving from 102 to 101 logs "Swipe
			// Back", and the same position logs nothing.
			if (currentPosition > position){
				Map<String,String> params = new HashMap<String, String>();
				params.put("Action", "Swipe Back");
				AnalyticsTracker.logEventWithParams("Action Get Started", params);
			}else if (currentPosition < position){
				Map<String,String> params = new HashMap<String, String>();
				params.put("Action", "Swipe Forward");
				AnalyticsTracker.logEventWithParams("Action Get Started", params);
			}
		}
		
		currentPosition = position;
		// The distance is measured from startPosition in either direction. With a real count of 5
		// the threshold is 4, so starting at 100 both 104 and 96 count as the last page.
		if (!finished && Math.abs(position - createAdapter().startPosition) >= createAdapter().getRealCount() - 1){
			finished = true;
			if (listener!= null)
				listener.onLastPageReached();
		}
		updateDots(createAdapter().toRealPosition(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE)
			startAutoScroll();
		else
			stopAutoScroll();
	}
	
	@Override
	public void transformPage(View page, float position) {
		// Each page's tag must be an Integer position. It keys the image layer, not the page
		// itself, and it is the layer's image view whose alpha is changed here.
		ImageView imgView = getPageView((Integer)page.getTag());
		// Pages a full width or more off center get alpha 0 and the centered page gets alpha 1.
		// Between them the fade is linear, so an offset of -0.25 gives alpha 0.75.
		if (position <= -1.0F || position >= 1.0F) {
			imgView.setAlpha(0.0F);
		} else if (position == 0.0F) {
			imgView.setAlpha(1.0F);
		} else {
			imgView.setAlpha(1.0F - Math.abs(position));
		}
	}
	
	private ImageView getPageView(int position) {
		// Creates the image on first use, full-size and fully transparent, so it stays hidden
		// until transformPage sets its alpha.
		if (!imageViews.containsKey(position) || imageViews.get(position) == null) {
			ImageView imgView = new ImageView(context);
			imgView.setAlpha(0.0F);
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The position is looked up directly in the adapter with getItem and the item's image
			// resource is loaded.
			imgView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(adapter.getItem(position).getImageResId()));
			imagesPanel.addView(imgView,  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			imageViews.put(position, imgView);
		}
		return imageViews.get(position);
	}
	
	public interface PagerFinishedListener{
		void onLastPageReached();
	}

}
