/*
 * Shows a full-screen, swipeable gallery of ImageFileSource items, one page per image, with an "n
 * / total" title, a loading spinner, a close control and an optional share control. The view is
 * inflated lazily on the first getView() call, which also creates the ImagePageHandler that builds
 * and swaps page views. Page views are recycled from a pool. Each image is downloaded through a
 * listener set when its page is created, and only the most recently requested page may apply its
 * download result. Swipes move forward or back with wrap-around, and a swipe down acts as the
 * close control. The listener hears every page change and the close.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.FlipperGestureFilter;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.ControlZoomImageView;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePreview implements View.OnClickListener {
	private ImagePreviewListener listener;
	private View rootView;
	private LayoutInflater inflater;
	private TextView titleView;
	private RelativeLayout contentLayout;
	private View closeButton;
	private View shareButton;
	private ControlSpriteAnimator progressView;
	private boolean clearImage;
	private boolean shareEnabled;
	private ImagePageHandler flipper;
	private List<ImageFileSource> images;
	/**
	 * setImages only changes this when currImage is found in the list.
	 */
	private int currentIndex = -1;
	private ImageFileSource currentImage;
	private Context context;

	public interface ImagePreviewListener {
		void onImageChanged(final ImageFileSource image);

		void onClose();
	}

	public ImagePreview(Context context, final List<ImageFileSource> images, ImageFileSource currImage, boolean clearImage, boolean shareEnabled) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.clearImage = clearImage;
		this.shareEnabled = shareEnabled;
		setImages(images, currImage);
	}

	/**
	 * Matches currImage by reference (==), not by equals. If it is absent, currentIndex and
	 * currentImage keep their previous values: -1 and null on first use, so the first page shown
	 * is the last image. Once the view exists, the page at the current index is rebuilt without
	 * animation.
	 */
	public void setImages(final List<ImageFileSource> images, ImageFileSource currImage) {
		this.images = images;
		for (int i = 0; i < this.images.size(); i++) {
			ImageFileSource img = this.images.get(i);
			if (img == currImage) {
				currentImage = this.images.get(i);
				currentIndex = i;
				break;
			}
		}
		if (flipper != null)
			flipper.showPage(0, false);
	}

	public ImagePreview setListener(final ImagePreviewListener listener) {
		this.listener = listener;
		return this;
	}

	public View getView() {
		if (rootView == null) {
			// Inflation and the page handler are deferred to the first call and happen once, so
			// setImages before that only records the list.
			rootView = inflater.inflate(R.layout.control_imagepreview, null);
			initViews();
			initFlipper();
		}
		return rootView;
	}

	// *******************  Init UI START
	private void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.txtHeader);
		contentLayout = (RelativeLayout) rootView.findViewById(com.zenvitor.android.common.R.id.pnlContent);
		closeButton = rootView.findViewById(R.id.btnClose);
		shareButton = rootView.findViewById(R.id.btnShare);

		contentLayout.setBackgroundResource(com.zenvitor.android.common.R.drawable.back_dark);

		progressView = (ControlSpriteAnimator) rootView.findViewById(R.id.progress);
		progressView.setProgressStyle(LoadingStyle.createDefault());
		// A tag of true means an image is still loading, and page transitions read it to decide
		// whether to show the spinner again.
		progressView.setTag(true);
		progressView.startAnimation();
	}

	private void initFlipper() {
		flipper = new ImagePageHandler();
		closeButton.setOnClickListener(this);
		// Share starts dimmed and without a click listener, and becomes active only when a
		// downloaded image is shown.
		shareButton.setAlpha(.37f);
		// Direction 0 shows the page at currentIndex itself, with no animation because there is no
		// previous page.
		flipper.showPage(0, false);
		if (!shareEnabled)
			shareButton.setVisibility(View.GONE);
	}

	// *******************  Init UI END
	public void release() {
	}

	// ******************* HELPERS START
	private class ImagePageHandler extends FlipperGestureFilter.FlipperGestureFilterListener {
		/**
		 * Pool of inflated page views: the tag of each is true while it is on screen and false
		 * while it is free for reuse.
		 */
		private final List<View> pageViews = new ArrayList<View>();
		private View currentView;
		private boolean animating;
		/**
		 * Index of the page whose download may still update the UI; -1 once that result has been
		 * applied.
		 */
		private int pendingIndex = -1;

		// A page view's tag tells whether it is in use
		private View obtainPageView() {
			// Returns the first free view, and otherwise inflates a new one and adds it to the
			// pool, so the pool grows only when every view is in use.
			for (View inner : pageViews) {
				if (inner.getTag() != null && (Boolean) inner.getTag() == false)
					return inner;
			}
			View result = inflater.inflate(R.layout.layout_imagepreview, null);
			result.setTag(false);
			pageViews.add(result);
			return result;
		}

		private ImageFileSource getCurrentImage() {
			// Returns null when the index is out of range, which shareImage checks.
			if (currentIndex < 0 || currentIndex >= images.size())
				return null;
			return images.get(currentIndex);
		}

		private View createPage(final int index) {
			// Set first so that a download finishing for an earlier page no longer matches and is
			// ignored.
			pendingIndex = index;
			View result = obtainPageView();
			final ImageFileSource IMAGE = images.get(index);
			currentImage = IMAGE;
			// The listener hears of the change as soon as the page is built, before its bitmap has
			// arrived.
			if (listener != null)
				listener.onImageChanged(currentImage);
			final ControlZoomImageView IMG = (ControlZoomImageView) result.findViewById(R.id.img);
			IMG.reset();
			final Size SIZE = IMAGE.getImageFile();
			// With a known non-zero size, the zoom view is given the original bounds; otherwise
			// the custom-size flag is set instead.
			if (SIZE != null && SIZE.getWidth() != 0 && SIZE.getHeight() != 0) {
				IMG.setOriginalSizeCustom(false);
				IMG.setOriginalSize(SIZE.toRect());
			} else
				IMG.setOriginalSizeCustom(true);
			// Zoom stays locked until the bitmap is decoded.
			IMG.setLockZoom(true);
			progressView.setTag(true); // for animation
			IMG.setListener(this);
			// With clearImage set, the recycled view's previous picture is removed so it is not
			// shown while the new one loads.
			if (clearImage)
				IMG.setImageDrawable(null);
			IMAGE.setImageListener(new FileImageListener() {
				@Override
				public void onRemoteFile(RemoteFileArgs e) {
					super.onRemoteFile(e);
					// Only the latest requested page applies the result, and resetting
					// pendingIndex makes it apply once.
					if (pendingIndex == index) {
						pendingIndex = -1;
						if (e.isDownloaded()) {
							// Zero width and height are passed when the image size is unknown.
							int width = 0;
							int height = 0;
							if (SIZE != null) {
								width = SIZE.getWidth();
								height = SIZE.getHeight();
							}
							BitmapDrawable drawable = new BitmapDrawable(context.getResources(), ImageHelper.decodeRotatedFile(context.getResources(), e.getFile().getAbsolutePath(), width, height));
							IMG.setImageDrawable(drawable);
							IMG.setLockZoom(false);
							// Share becomes usable only now, when a loaded file is behind it.
							shareButton.setAlpha(1);
							shareButton.setOnClickListener(ImagePreview.this);
							progressView.setTag(false); // for animation
							progressView.setVisibility(View.GONE);
						} else {
							// On a failed download the progress tag stays true and share stays
							// disabled; only a toast reports it.
							Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.couldnt_load_image), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			return result;
		}

		private void showPage(int dir, boolean animate) {
			// Calls made while a transition is running are dropped, not queued.
			if (animating)
				return;
			animating = true;

			shareButton.setAlpha(.37f);
			shareButton.setOnClickListener(null);

			final int INDEX = moveIndex(dir);
			// Shows the 1-based position: index 2 of 5 images gives "3 / 5".
			titleView.setText(String.format("%d / %d", INDEX + 1, getImageCount()));
			View pageView = createPage(INDEX);
			pageView.setTag(true);
			// Added at child index 0, beneath the current page, so the outgoing page stays on top
			// until it is removed.
			contentLayout.addView(pageView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (currentView != null) {
				if (animate) {
					final View outgoing = currentView;
					final View incoming = pageView;
					currentView = pageView;
					// dir 1 and dir 0 slide to the left, and dir -1 slides to the right.
					transitionPages(outgoing, incoming, dir != -1);
				} else {
					View outgoing = currentView;
					currentView = pageView;
					// Without animation, the old page is removed and returned to the pool at once.
					contentLayout.removeView(outgoing);
					outgoing.setTag(false);
					animating = false;
				}
			} else {
				currentView = pageView;
				animating = false;
			}
		}

		private void transitionPages(final View outgoing, View incoming,
				boolean left) {
			if (left) {
				AnimationHelper.playSlideToLeftAndFromRight(outgoing, incoming,
						new AnimationHelper.IAnimationListener() {
							@Override
							public void onAnimationFinished() {
								// Cleanup is posted to the outgoing view's queue so it runs after
								// the animation callback returns.
								outgoing.post(new Runnable() {
									@Override
									public void run() {
										// The spinner comes back if the new page's image is still
										// loading.
										boolean progress = (Boolean) progressView.getTag();
										if (progress) {
											progressView.setVisibility(View.VISIBLE);
											progressView.startAnimation();
										}
										contentLayout.removeView(outgoing);
										outgoing.setTag(false);
										// Clearing the flag is what lets the next swipe or
										// showPage call through.
										animating = false;
									}
								});
							}
						}, 200);
			} else {
				// Same cleanup as the left slide, for the opposite direction.
				AnimationHelper.playSlideToRightAndFromLeft(outgoing, incoming,
						new AnimationHelper.IAnimationListener() {
							@Override
							public void onAnimationFinished() {
								outgoing.post(new Runnable() {
									@Override
									public void run() {
										boolean progress = (Boolean) progressView.getTag();
										if (progress) {
											progressView.setVisibility(View.VISIBLE);
											progressView.startAnimation();
										}
										contentLayout.removeView(outgoing);
										outgoing.setTag(false);
										animating = false;
									}
								});
							}
						}, 200);
			}
		}

		private int moveIndex(int moveDelta) {
			// Wraps around both ends: with 5 images, index 4 + 1 becomes 0 and index 0 - 1 becomes
			// 4.
			currentIndex += moveDelta;
			if (currentIndex < 0)
				currentIndex = getImageCount() - 1;
			else if (currentIndex >= getImageCount())
				currentIndex = 0;
			return currentIndex;
		}

		private int getImageCount() {
			return images.size();
		}

		@Override
		public void onSingleTap() {

		}

		@Override
		public void onSwipeUp() {

		}

		@Override
		public void onSwipeLeft() {
			// A single image never pages. A swipe left moves forward and a swipe right moves back.
			if (!animating && getImageCount() != 1)
				showPage(1, true);
		}

		@Override
		public void onSwipeRight() {
			if (!animating && getImageCount() != 1)
				showPage(-1, true);
		}

		@Override
		public void onSwipeDown() {
			// A swipe down closes the gallery by simulating a click on the close control, which
			// reaches onClick and then the listener.
			if (!animating && closeButton != null)
				closeButton.performClick();
		}
	}

	// ******************* HELPERS END

	// *******************  Events START
	@Override
	public void onClick(View v) {
		// The share branch can only fire after a loaded image has reattached the click listener.
		if (closeButton.getId() == v.getId()) {
			if (listener != null)
				listener.onClose();
		} else if (shareButton.getId() == v.getId())
			shareImage();
	}

	private void shareImage() {
		// Shares the file at currentIndex using the current activity.
		ImageFileSource image = flipper.getCurrentImage();
		if (image != null)
			ImageHelper.shareImage(image.getFile(), ProgramHelper.getInstance().getCurrentActivity());
	}
	// *******************  Events END
}
