/*
 * Shows a swipeable full-screen pager of image and video previews, started through the static open
 * methods. open stores the list, the selected index and the size and share flags in static fields,
 * then starts the activity. onCreate builds the views, and onResume copies the static list into
 * the adapter and jumps to the stored index. The page listener keeps currentPosition and the "n /
 * total" header in step, while each page's preview listener toggles the share button and the
 * navigation panel. finish clears the static list, so a later launch that skips open finishes at
 * once.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.ui.controls.ControlViewZoomedPager;
import com.zenvitor.android.controllers.preview.ImagePreviewController;
import com.zenvitor.android.controllers.preview.PreviewController;
import com.zenvitor.android.controllers.preview.VideoPreviewController;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityImagePreviewer extends ActivityAppCompatBase implements View.OnClickListener {

	/**
	 * Index of the shown page, shared by open, the page listener and onResume; it is -1 after
	 * finish has run.
	 */
	private static int currentPosition = -1;
	/**
	 * Static so open can hand the list over before the activity exists; null means there is
	 * nothing to show, and onCreate and onResume then finish.
	 */
	private static List<FileSource> images;
	/**
	 * Static, so a panel hidden by a swipe stays hidden in the next preview that is opened.
	 */
	private static boolean navigationVisible = true;
	/**
	 * Time in milliseconds of the last accepted open, used to drop repeat opens that come within
	 * 2000 ms.
	 */
	private static long lastOpenTime;
	private static boolean shareEnabled;
	/**
	 * Passed to each page controller's setCached in instantiateItem.
	 */
	private static boolean originalSize;

	private TextView headerText;
	private View navigationPanel;
	private View closeButton;
	private View shareButton;
	private ViewPager pager;
	private ImagePagerAdapter adapter;
	
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Stored so that onResume returns to this page after the activity is paused and
			// resumed.
			currentPosition = position;
            updateCounter();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
    
    private void updateCounter(){
        // Shows a one-based index over the count; for the third of five items, position 2 gives "3
        // / 5".
        headerText.setText(String.format(Locale.ENGLISH, "%d / %d", currentPosition + 1, adapter.getCount()));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before inflating, so a launch with no images never builds the views that
		// onResume would use.
		if (!finishIfNoImages()) {
			View view = LayoutInflater.from(this).inflate(R.layout.activity_imagepreviewer, null);
			setContentView(view);
			findViews();
			setupPager();
		}
	}

	private void findViews() {
		headerText = (TextView) findViewById(R.id.txtHeader);
		navigationPanel = findViewById(R.id.pnlNavigation);
		closeButton = findViewById(R.id.btnClose);
		shareButton = findViewById(R.id.btnShare);
		pager = (ViewPager) findViewById(R.id.pager);
	}

	private void setupPager() {
		closeButton.setOnClickListener(this);
		pager.addOnPageChangeListener(pageChangeListener);
		// The adapter starts with an empty list; the images are loaded in onResume.
		adapter = new ImagePagerAdapter(pager.getContext());
		pager.setAdapter(adapter);
	}

	private void updateNavigationVisibility() {
		if (navigationPanel != null)
			navigationPanel.setVisibility(navigationVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!finishIfNoImages()) {
			// Starts dimmed; the preview listener brightens it and attaches the click handler once
			// a page reports that loading has ended.
			shareButton.setAlpha(0.37f);
			if(!shareEnabled)
				shareButton.setVisibility(View.GONE);

			updateNavigationVisibility();
			// The adapter keeps its own list, so setting the static images to null in finish does
			// not empty pages already built.
			adapter.setImages(images);
			// If pathSelected was not found in open(), currentPosition is 0, the first item.
			pager.setCurrentItem(currentPosition);
            updateCounter();
		}
	}

	private boolean finishIfNoImages() {
		// An empty or absent list closes the activity; callers use the returned flag to skip view
		// setup.
		boolean finish = images == null || images.size() == 0;
		if (finish)
			finish();
		return finish;
	}
	
	/**
	 * Opens with original size off and sharing on.
	 */
	public static boolean open(Activity activity, List<FileSource> paths,FileSource pathSelected) {
		return open(activity,paths, pathSelected, false, true);
	}

	public static boolean open(Activity activity, List<FileSource> paths, FileSource pathSelected, boolean _originalSize, boolean _shareEnabled) {
		boolean bResult = false;
		long now = System.currentTimeMillis();
		// A stored time later than now (the clock was set back) is reset, so the 2000 ms check
		// cannot keep blocking opens.
		if (lastOpenTime > now)
			lastOpenTime = 0;
		// Rejects a null activity, a null or empty list, and any call within 2000 ms of the last
		// accepted one; a second tap 500 ms after the first returns false and starts nothing.
		if (activity != null && paths != null && paths.size() > 0 && now - lastOpenTime >= 2000) {
			lastOpenTime = now;
			bResult = true;
			originalSize = _originalSize;
            shareEnabled = _shareEnabled;
			images = paths;
			currentPosition = 0;
			for (int i = 0; i < images.size(); i ++) {
				// Matches by reference, not equals, so pathSelected must be the same object as an
				// element of paths; otherwise the first item stays selected.
				if (images.get(i) == pathSelected){
					currentPosition = i;
					break;
				}
			}
			activity.startActivity(new Intent(activity, ActivityImagePreviewer.class));
			activity.overridePendingTransition(-1, -1);
		}
		return bResult;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Every key, back or not, returns true, so no key event reaches the base class.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    	finish();;
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(-1, -1);
		// Resets the shared state, so the next launch has to go through open again.
		currentPosition = -1;
		images = null;
	}

	private class ImagePagerAdapter extends ControlViewZoomedPager.PagerZoomedAdapter {
		private final Context context;
		/**
		 * The adapter's own list, filled by setImages and separate from the activity's static
		 * images field.
		 */
		private final List<FileSource> images;

        private PreviewController.PreviewListener previewListener = new PreviewController.PreviewListener() {
            @Override
            public boolean onLoadingChanged(boolean loading) {
                if (loading) {
                    shareButton.setAlpha(0.37f);
                    shareButton.setOnClickListener(null);
                }
                else {
                    shareButton.setAlpha(1.0f);
                    shareButton.setOnClickListener(ActivityImagePreviewer.this);
                }

                return false;
            }

            @Override
            public void onSwipe(PreviewController preview) {
                // The toggle is kept in the static field, which updateNavigationVisibility then
                // reads.
                navigationVisible = !navigationVisible;
                updateNavigationVisibility();
            }
        };

		private ImagePagerAdapter(Context context, List<FileSource> images){
			this.context = context;
			this.images = images;
		}

		private ImagePagerAdapter(Context context) {
			this(context, new ArrayList<FileSource>());
		}

		public void setImages(List<FileSource> newImages) {
			images.clear();
			images.addAll(newImages);
			notifyDataSetChanged();
		}
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so the
            // setImages call in each onResume recreates the page controllers.
            return POSITION_NONE;
        }
        
		public FileSource getItem(int position) {
			// Returns null past the end of the list instead of throwing.
			return images.size() > position ? images.get(position) : null;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FileSource item = getItem(position);
            PreviewController controller = createController(item);
            // A file type other than image or video gets an empty placeholder view, so the pager
            // still has one view for each position.
            if (controller == null) {
                View empty = new View(context);
                container.addView(empty);
                return tagWithPosition(empty, position);
            }
            controller.setCached(originalSize);
			container.addView(controller.getView());
            controller.setListener(previewListener);
            controller.setModel(item);
			return tagWithPosition(controller.getView(), position);
		}

        // File type 0 is an image, 1 is a video
        private PreviewController createController(FileSource fs){
            PreviewController controller = null;

            if (fs.getFileType() == 0)
                controller = new ImagePreviewController(context);
            else if (fs.getFileType() == 1)
                controller = new VideoPreviewController(context);
            
            return controller;
        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object handed back by instantiateItem is the page view, so it can be cast and
			// removed here.
			View view = (View) object;
			container.removeView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// Matches by view id; the share button gets this listener only after a page reports that
		// loading has ended.
		if (closeButton.getId() == v.getId())
			finish();
		else if (shareButton.getId() == v.getId())
			shareCurrentImage();
	}

	private void shareCurrentImage() {
		// Reads the pager's current item rather than currentPosition; getItem gives null for an
		// index past the end, and that case does nothing.
		FileSource path = adapter.getItem(pager.getCurrentItem());
		if (path != null) {
			if(path.getFileType() == 0)
				ImageHelper.shareImage(path.getFile(), ProgramHelper.getProgramController().getCurrentActivity());
			else if(path.getFileType() == 1)
				ImageHelper.shareVideo(path.getFile(), ProgramHelper.getProgramController().getCurrentActivity());
		}
	}

	@Override
	protected TimedAction createServerClient() {
		// All three parts are built with the current profile from SessionManager.
		return new TimedGroup(SessionManager.getCurrentProfile(), new SessionTimer(SessionManager.getCurrentProfile()), new ProfileTimer(SessionManager.getCurrentProfile()));
	}
}
