/*
 * Plays a list of drawable resources as a looping frame animation on an ImageView, spreading a
 * total duration evenly across the frames. setFrames must be called before start, because start
 * reads the frame array. The animation stops itself when the view is not shown.
 */
package com.zenvitor.android.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvitor.android.help_classes.ImageLoaderHelper;

@SuppressLint("AppCompatCustomView")
public class ImageViewAnimator extends ImageView {
    private int frames[];
    private int frameIndex;
    private int duration;
    private Handler handler = new Handler();
    private Runnable frameRunnable;

	public ImageViewAnimator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewAnimator(Context context) {
        this(context, null);
	}

    public ImageViewAnimator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Stops any running loop first so the old runnable never indexes the new array; a later start
     * begins at frame 0.
     */
    public void setFrames(int duration, int[] frames){
        stop();

        this.duration = duration;
        this.frames = frames;
        this.frameIndex = 0;
    }

    /**
     * Does nothing while a loop is running. Each frame lasts duration divided by the frame count,
     * by integer division, e.g. 1000 ms over 3 frames gives 333 ms.
     */
    public void start(){
        if (frameRunnable != null)
            return;

        frameIndex = 0;
        // an empty frame list is stopped by the runnable below
        int timeFrame = frames.length == 0 ? 0 : duration / frames.length;

        frameRunnable = new Runnable() {
            @Override
            public void run() {
                if (isShown()) {
                    if (frames.length == 0)
                        stop();
                    else {
                        // Wraps back to the first frame after the last one.
                        if (frameIndex >= frames.length)
                            frameIndex = 0;
                        Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(frames[frameIndex++]);
                        setImageBitmap(bitmap);
                        handler.postDelayed(frameRunnable, timeFrame);
                    }
                } else {
                    stop();
                }
            }
        };

        // Shows the first frame at once; later frames come from the delayed posts.
        frameRunnable.run();
    }

    public void stop(){
        // Clearing the runnable lets start run again.
        if (frameRunnable != null){
            handler.removeCallbacks(frameRunnable);
            frameRunnable = null;
        }
    }
}
