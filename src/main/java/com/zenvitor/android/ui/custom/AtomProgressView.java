/*
 * An ImageView that shows one of twelve pull-to-refresh frames, chosen by a progress fraction. The
 * drawable id list is static: it is built on first access and shared by every instance.
 * getFrameForProgress maps the fraction to a list index and loads that frame as a bitmap through
 * ImageLoaderHelper. setProgress simply displays the result.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class AtomProgressView extends ImageView {

    private static List<Integer> statesResources;

    public static List<Integer> getStatesResources() {
        // The list is filled only on the first call; later calls return the same list.
        if (statesResources == null) {
            statesResources = new ArrayList<>();
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0001);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0002);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0003);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0004);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0005);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0006);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0007);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0008);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0009);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0010);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0011);
            statesResources.add(R.drawable.ic_hp_pull_to_refresh_0012);
        }
        return statesResources;
    }

    public AtomProgressView(Context context) {
        super(context);
    }

    public AtomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtomProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(float percent) {
        setImageBitmap(getFrameForProgress(percent));
    }

    public static Bitmap getFrameForProgress(float percent) {
        int maxIndex = getStatesResources().size() - 1;
        // The product is truncated, so with 12 frames (maxIndex 11) a fraction of 0.5 gives 5 and
        // 0.99 gives 10. The last frame is reached only at 1.0.
        int frameIndex = (int) (maxIndex * percent);
        // Fractions above 1 are capped at the last frame; for example, 1.5 gives 16, which becomes
        // 11.
        frameIndex = frameIndex <= maxIndex ? frameIndex : maxIndex;
        return ImageLoaderHelper.loadBitmapFromResource(getStatesResources().get(frameIndex));
    }
}
