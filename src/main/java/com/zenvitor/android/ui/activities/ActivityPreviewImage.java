/*
 * Full-screen image viewer that pages through a shared list of ImageItem objects with swipes.
 * showWithOptions stores the list, the starting item and the load and share flags in static fields
 * and then starts the activity, which reads those fields in onCreate and onResume. PreviewPager
 * builds each page from a pooled view, shows a preview drawable first, then requests the full file
 * and replaces the preview with the decoded bitmap. A per-page serial number makes callbacks from
 * pages that are no longer shown do nothing. A busy flag lets only one page change run at a time,
 * until its slide animation ends.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.FlipperGestureFilter;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.ControlZoomImageView;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.model.ImageItem;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ActivityPreviewImage extends ActivityAppCompatBase implements View.OnClickListener {

    /**
     * Static, so the caller's list is handed to the activity without going through the Intent; the
     * activity reads it in place.
     */
    private static List<ImageItem> items;
    /**
     * -1 means no page is selected; finish resets it to -1.
     */
    private static int currentIndex = -1;
    private static ImageItem currentItem;
    /**
     * Time of the last accepted open, used to ignore repeated open requests within 2000 ms.
     */
    private static long lastOpenTime;
    // static vars
    private static boolean skipImageLoad;
    private static boolean shareEnabled;
    /**
     * Static, so hiding the navigation panel with a tap persists across later openings of the
     * viewer.
     */
    private static boolean navVisible = true;

    public static boolean show(Activity ui, List<ImageItem> images, ImageItem firstImage) {
        return showWithOptions(ui, images, firstImage, false, true);
    }

    /**
     * Returns true only when the viewer is started. The start item is found by reference (==), not
     * equals, so if firstImage is not in the list, currentIndex and currentItem keep their earlier
     * values. Example: an open accepted at t=10000 makes a call at t=11500 return false, because
     * 1500 < 2000.
     */
    public static boolean showWithOptions(Activity ui, List<ImageItem> images, ImageItem firstImage, boolean skipLoad, boolean share) {
        boolean res = false;
        long now = System.currentTimeMillis();
        // A stored time later than now, such as after a clock change, is cleared so the 2000 ms
        // check cannot block opening.
        if (lastOpenTime > now)
            lastOpenTime = 0;
        if (ui != null && images != null && images.size() > 0 && (now - lastOpenTime) >= 2000) {
            res = true;
            lastOpenTime = now;
            skipImageLoad = skipLoad;
            shareEnabled = share;
            items = images;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == firstImage) {
                    currentItem = items.get(i);
                    currentIndex = i;
                    break;
                }
            }
            Intent viewer = new Intent(ui, ActivityPreviewImage.class);
            ui.startActivity(viewer);
            ui.overridePendingTransition(-1, -1);
        }
        return res;
    }
    // END static vars

    private TextView txtHeader;
    private RelativeLayout pnlContent;
    private ControlSpriteAnimator progress;
    private FrameLayout fl_progress;
    private ImageView iv_progress;
    private RotateAnimation animprocess;

    private PreviewPager pager;
    private View pnlNavigation;
    private View btnClose;
    private View btnShare;

    private void updateNavVisibility() {
        if (pnlNavigation != null)
            pnlNavigation.setVisibility(navVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true, and finishes the activity, when the static list is null or empty; callers stop
     * their own setup when it returns true.
     */
    private boolean existsItems() {
        boolean res = false;
        if (items == null || items.size() == 0) {
            res = true;
            finish();
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (existsItems())
            return;
        // Inflated with a null parent and then set as the whole content view.
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_preview_image, null));
        initViews();
        initPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (existsItems())
            return;
        // Direction 0 keeps the current index, so each resume builds a fresh page for it. If
        // currentIndex is still -1, moveIndex wraps it to the last item.
        pager.showPage(0, false);
    }

    private void initViews() {
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        pnlContent = (RelativeLayout) findViewById(com.zenvitor.android.common.R.id.pnlContent);
        pnlNavigation = findViewById(R.id.pnlNavigation);
        btnClose = findViewById(R.id.btnClose);
        btnShare = findViewById(R.id.btnShare);

        pnlContent.setBackgroundColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_black));
        progress = (ControlSpriteAnimator) findViewById(R.id.progress);
        // The progress tag is a Boolean meaning "full image still loading"; swapPage reads it to
        // decide whether to restart the spinner after a slide.
        progress.setTag(true);
        progress.setVisibility(View.GONE);
        fl_progress = (FrameLayout) findViewById(R.id.fl_progress);
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        // The spinner starts at once and is hidden only when a full image or a fallback preview is
        // delivered.
        showProgress(fl_progress, iv_progress);
    }

    private void showProgress(FrameLayout v, ImageView iv) {
        v.setVisibility(View.VISIBLE);
        // A new animation is made on each call; hideProgress cancels only the most recent one.
        animprocess = AppUtils.createRotationAnimation();
        animprocess.start();
        iv.setAnimation(animprocess);
    }

    private void hideProgress(FrameLayout v) {
        if (animprocess != null)
            animprocess.cancel();
        v.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all key presses are consumed here; only Back has an
        // effect.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
        // Resetting the index makes a later open without a matching start item begin from the
        // wrap-around case in moveIndex.
        currentIndex = -1;
    }

    @Override
    public void onClick(View view) {
        if (btnClose.getId() == view.getId())
            finish();
        else if (btnShare.getId() == view.getId())
            shareCurrent();
    }

    private void shareCurrent() {
        // Reads the item at the static currentIndex, which is null when the index is out of range.
        ImageItem image = pager.currentItem();
        if (image != null)
            ImageHelper.shareImage(image.getFile(), ProgramHelper.getProgramController().getCurrentActivity());
    }

    private void initPager() {
        pager = new PreviewPager();
        btnClose.setOnClickListener(this);
        // The share button starts dimmed and without a click listener; buildPage's callbacks set
        // full alpha and attach the listener once an image has been delivered.
        btnShare.setAlpha(0.37f);
        if (!shareEnabled)
            btnShare.setVisibility(View.GONE);
        updateNavVisibility();
    }

    private class PreviewPager extends FlipperGestureFilter.FlipperGestureFilterListener implements FlipperGestureFilter.IFlipperGestureFilterListener {

        /**
         * Pooled page views. Each view's tag is a Boolean: true means it is on screen, false means
         * it is free. obtainPageView returns the first free view and inflates a new one only when
         * every pooled view is in use.
         */
        private final List<View> viewPool = new ArrayList<>();
        private View currentView;
        private boolean busy;
        private int pageIndex = -1;
        /**
         * Incremented for each built page. Load callbacks capture the value at build time and
         * ignore results once it has changed.
         */
        private int pageSerial;

        private View obtainPageView() {
            for (View v : viewPool) {
                if (v.getTag() != null && !(Boolean) v.getTag())
                    return v;
            }
            View v = LayoutInflater.from(ActivityPreviewImage.this).inflate(com.zenvitor.android.common.R.layout.layout_imagepreview, null);
            v.setTag(false);
            viewPool.add(v);
            return v;
        }

        private ImageItem currentItem() {
            return currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex) : null;
        }

        private View buildPage(int index) {
            pageIndex = index;
            // Example: page 3 is built with serial 5, then a swipe builds page 4 with serial 6; a
            // late callback for page 3 sees 5 != 6 and does nothing.
            final int serial = ++pageSerial;
            // A one-element array, so the anonymous listener below can change the flag.
            final boolean[] handled = new boolean[1];
            View view = obtainPageView();
            ImageItem item = items.get(index);
            currentItem = item;
            final ControlZoomImageView imageView = (ControlZoomImageView) view.findViewById(com.zenvitor.android.common.R.id.img_control_zoom);
            // Pooled views keep their zoom state from earlier pages, so the state is reset before
            // reuse.
            imageView.reset();
            final Size size = item.getSize();
            // A missing size or a zero dimension counts as unknown.
            if (size == null || size.getWidth() == 0 || size.getHeight() == 0) {
                // image size unknown: don't resize the image to an original size
                imageView.setOriginalSizeCustom(true);
            } else {
                imageView.setOriginalSizeCustom(false);
                imageView.setOriginalSize(size.toRect());
            }
            // Zooming stays locked until the full bitmap has been decoded, when the success branch
            // unlocks it.
            imageView.setLockZoom(true);
            progress.setTag(true);
            imageView.setListener(this);
            if (!skipImageLoad) {
                // The drawable returned here is shown at once; the callback swaps in the loaded
                // preview only if this page is still current.
                imageView.setImageDrawable(item.getPreview(new BitmapLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(BitmapDrawable drawable, RemoteImageArgs args) {
                        if (serial == pageSerial && pageIndex == currentIndex && drawable != null) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                }));
            } else
                imageView.setImageDrawable(null);
            item.loadFile(new FileListener() {
                @Override
                public void onRemoteFile(RemoteFileArgs args) {
                    super.onRemoteFile(args);
                    // Results are dropped if another page was built since, if the index moved, or
                    // if a result for this page was already handled.
                    if (serial != pageSerial || pageIndex != currentIndex || handled[0])
                        return;
                    // After the first handled result, later deliveries for this page are dropped.
                    handled[0] = true;

                    if (args.isSuccess()) {
                        // With an unknown size, 0 x 0 is passed to decodeBitmap.
                        int widthPx = 0;
                        int heightPx = 0;
                        if (size != null) {
                            widthPx = size.getWidth();
                            heightPx = size.getHeight();
                        }
                        Bitmap bitmap = ImageHelper.decodeBitmap(ProgramHelper.getContext().getResources(), args.getFile().getAbsolutePath(), widthPx, heightPx);
                        BitmapDrawable bmpDrawable = new BitmapDrawable(ProgramHelper.getContext().getResources(), bitmap);
                        imageView.setImageDrawable(bmpDrawable);
                        imageView.setLockZoom(false);

                        btnShare.setAlpha(1f);
                        btnShare.setOnClickListener(ActivityPreviewImage.this);

                        progress.setTag(false);
                        hideProgress(fl_progress);
                    } else {
                        // On failure a toast is shown and the preview is requested again. Share is
                        // enabled and the spinner hidden only if that preview callback delivers a
                        // drawable.
                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.couldnt_load_image), Toast.LENGTH_SHORT).show();
                        imageView.setImageDrawable(item.getPreview(new BitmapLoader.BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(BitmapDrawable drawable, RemoteImageArgs bargs) {
                                if (serial == pageSerial && pageIndex == currentIndex && drawable != null) {
                                    imageView.setImageDrawable(drawable);
                                    btnShare.setAlpha(1f);
                                    btnShare.setOnClickListener(ActivityPreviewImage.this);

                                    progress.setTag(false);
                                    hideProgress(fl_progress);
                                }
                            }
                        }));
                    }
                }
            });
            return view;
        }

        private void showPage(int direction, boolean animate) {
            if (!busy) {
                // busy is cleared either right here for a change without animation, or in
                // swapPage's end callback, which blocks swipes during the slide.
                busy = true;

                btnShare.setAlpha(0.37f);
                // The button is dimmed and stays inert until the new page's image has
                // loaded.
                btnShare.setOnClickListener(null);

                // This local shadows the field of the same name; buildPage sets the field.
                int pageIndex = moveIndex(direction);
                // The header is 1-based. For example, index 0 of 5 items shows "1 / 5".
                txtHeader.setText(String.format(Locale.ENGLISH, "%d / %d", pageIndex + 1, itemCount()));

                View pageView = buildPage(pageIndex);
                pageView.setTag(true); // mark as using
                // Adding at child index 0 puts the new page behind the views already in the panel.
                pnlContent.addView(pageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                if (currentView != null) {
                    if (animate) {
                        final View previousPage = currentView;
                        currentView = pageView;
                        // Direction -1 slides backward; any other direction slides forward.
                        swapPage(previousPage, pageView, direction == -1 ? false : true);
                    } else { // without animating
                        final View previousPage = currentView;
                        currentView = pageView;
                        pnlContent.removeView(previousPage);
                        // Setting the tag to false returns the removed view to the pool for reuse.
                        previousPage.setTag(false); // mark as unused
                        busy = false;
                    }
                } else {
                    currentView = pageView;
                    busy = false;
                }
            }
        }

        /**
         * After a 200 ms slide, the old view is removed and returned to the pool in a Runnable
         * posted to its message queue, and only then is busy cleared.
         */
        private void swapPage(final View out, View in, boolean leftRight) {
            if (leftRight) {
                AnimationHelper.slideForward(out, in, new AnimationHelper.IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        out.post(new Runnable() {
                            @Override
                            public void run() {
                                // restart the progress animation while the image is still loading
                                if ((Boolean) progress.getTag()) {
                                    showProgress(fl_progress, iv_progress);
                                }
                                pnlContent.removeView(out);
                                out.setTag(false);
                                busy = false;
                            }
                        });
                    }
                }, 200);
            } else {
                AnimationHelper.slideBackward(out, in, new AnimationHelper.IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        out.post(new Runnable() {
                            @Override
                            public void run() {
                                // restart the progress animation while the image is still loading
                                if ((Boolean) progress.getTag()) {
                                    showProgress(fl_progress, iv_progress);
                                }
                                pnlContent.removeView(out);
                                out.setTag(false);
                                busy = false;
                            }
                        });
                    }
                }, 200);
            }
        }

        /**
         * @return new index
         */
        private int moveIndex(int direction) {
            // Wraps at both ends. With 5 items, index 4 plus 1 gives 0, and index 0 minus 1 gives
            // 4.
            currentIndex += direction;
            if (currentIndex < 0)
                currentIndex = itemCount() - 1;
            else if (currentIndex >= itemCount())
                currentIndex = 0;
            return currentIndex;
        }

        private int itemCount() {
            return items.size();
        }

        @Override
        public void onSingleTap() {
            // Toggles the static flag, so the choice also applies to later openings.
            navVisible = !navVisible;
            updateNavVisibility();
        }

        @Override
        public void onDoubleTap() {

        }

        @Override
        public void onSwipeLeft() {
            // A single item cannot be swiped, and a swipe during a running change is ignored.
            if (!busy && itemCount() != 1)
                pager.showPage(1, true);
        }

        @Override
        public void onSwipeRight() {
            if (!busy && itemCount() != 1)
                pager.showPage(-1, true);
        }

        @Override
        public void onLongPress() {
            if (!busy && btnClose != null) {
            }
        }
    }
}
