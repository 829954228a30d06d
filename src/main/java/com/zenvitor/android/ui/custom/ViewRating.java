/*
 * Shows an integer rating as a horizontal row of star ImageViews, with two ways to edit it.
 * setEditMode makes each star clickable, and a click sets the rating to that star's 1-based tag.
 * setEditModeDialog makes the whole view clickable, and a click opens a dialog holding a second
 * ViewRating in star edit mode, whose value is copied back when OK is pressed. Both paths end in
 * setRating and notify the OnRatingChangeListener. Star size and spacing come from XML attributes,
 * with dimension resources as fallback.
 */
package com.zenvitor.android.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.AppResources;
import com.zenvitor.android.common.R;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;

import java.util.HashMap;
import java.util.Map;

public class ViewRating extends LinearLayout implements View.OnClickListener {
    /**
     * Sets how many stars are created and which tag marks the last star when margins are assigned.
     */
    public final int starCount = 5;
    public int starSize;
    public int starSpace;
    /**
     * Keys run from 1 to starCount and match each star's tag.
     */
    public Map<Integer, ImageView> starViews = new HashMap<Integer, ImageView>();
    /**
     * Keyed by drawable resource id, so each instance holds at most two entries: filled and gray.
     */
    public Map<Integer, BitmapDrawable> starDrawables = new HashMap<Integer, BitmapDrawable>();
    private boolean editMode;
    private ViewRating dialogRatingView;
    private DialogContainer dialogContainer;
    private DialogView dialogView;
    private OnRatingChangeListener listener;
    private boolean editInDialog;
    private int rating;

    public ViewRating(Context context) {
        this(context, null);
    }

    public ViewRating(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewRating(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A negative id, such as View.NO_ID, is replaced by 0.
        if (this.getId() < 0)
            this.setId(0);

        readAttributes(attrs);
        createStarViews();
    }

    public void setListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Index 0 of the styleable gives the star size and index 1 the spacing. Missing attributes
     * default to rating_image_size_20 and rating_image_margin_2. If reading the attributes throws,
     * the same defaults are read through ProgramHelper's context.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            try {
                TypedArray a = getContext().getTheme().obtainStyledAttributes(
                        attrs,
                        AppResources.Styleable.ViewRating,
                        0, 0);
                try {
                    starSize = a.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.rating_image_size_20));
                    starSpace = a.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.rating_image_margin_2));
                } finally {
                    // Recycling inside finally releases the TypedArray even when reading a
                    // dimension throws.
                    a.recycle();
                }
            } catch (Exception e) {
                starSize = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.rating_image_size_20);
                starSpace = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.rating_image_margin_2);
            }
        } else {
            starSize = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.rating_image_size_20);
            starSpace = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.rating_image_margin_2);
        }
    }

    private void createStarViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < starCount; i++) {
            final ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setTag(i + 1);
            // The outer edges get no margin. For example, starSpace 2 gives left/right margins of
            // 0/2, 2/2, 2/2, 2/2 and 2/0, so adjacent stars end up 4 px apart.
            int leftMargin = i == 0 ? 0 : starSpace;
            int rightMargin = (i + 1) == starCount ? 0 : starSpace;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(starSize, starSize);
            lp.setMargins(leftMargin, 0, rightMargin, 0);
            addView(iv, lp);
            starViews.put(i + 1, iv);
        }
    }

    /**
     * Applies the new size and spacing to the existing stars with the same outer-edge rule as
     * creation. The starSize and starSpace fields are not updated.
     */
    public void setDimensions(int size, int space) {
        for (Map.Entry<Integer, ImageView> kvp : starViews.entrySet()) {
            ImageView iv = kvp.getValue();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lp.width = size;
            lp.height = size;

            if ((Integer) iv.getTag() == 1) {
                lp.setMargins(0, 0, space, 0);
            } else if ((Integer) iv.getTag() == starCount) {
                lp.setMargins(space, 0, 0, 0);
            } else {
                lp.setMargins(space, 0, space, 0);
            }
            iv.setLayoutParams(lp);
        }
    }

    public int getRating() {
        return rating;
    }

    /**
     * A star is filled when its key is at most rate. For example, rate 3 fills stars 1 to 3 and
     * grays 4 and 5; 0 grays all stars, and anything above 5 fills all of them. The stored rating
     * is not clamped.
     */
    public void setRating(int rate) {
        rating = rate;
        for (Map.Entry<Integer, ImageView> kvp : starViews.entrySet())
            kvp.getValue().setImageDrawable(getStarDrawable(kvp.getKey() <= rate));

    }

    /**
     * Each of the two bitmaps is loaded at most once per ViewRating and then reused for every
     * star.
     */
    private BitmapDrawable getStarDrawable(boolean visible) {
        int id = visible ? com.zenvitor.travel.android.R.drawable.ic_settings_star : com.zenvitor.travel.android.R.drawable.ic_settings_star_gray;
        if (!starDrawables.containsKey(id))
            starDrawables.put(id, new BitmapDrawable(this.getResources(), ImageLoaderHelper.loadBitmapFromResource(id)));
        return starDrawables.get(id);
    }

    /**
     * Does nothing when the mode is unchanged. Turning the mode off sets a null listener, so the
     * stars stop responding.
     */
    public void setEditMode(boolean value) {
        if (editMode != value) {
            editMode = value;
            OnClickListener listener = editMode ? this : null;
            for (Map.Entry<Integer, ImageView> kvp : starViews.entrySet()) {
                kvp.getValue().setOnClickListener(listener);
            }
        }
    }

    /**
     * The listener goes on this view itself, not on the stars, so a click reaches onClick with no
     * tag and opens the dialog.
     */
    public void setEditModeDialog(boolean value) {
        if (editInDialog != value) {
            editInDialog = value;
            OnClickListener listener = editInDialog ? this : null;
            setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View v) {
        // Star views carry their rating as tag; the view itself has no tag and opens the dialog
        if (v.getTag() != null) {
            setRating((Integer) v.getTag());
            if (listener != null)
                listener.onRatingChanged((Integer) v.getTag());
        } else if (v.getId() == this.getId()) {
            showEditDialog();
        }
    }

    /**
     * Returns early while an earlier dialog is still open, because dialogContainer is cleared only
     * in the dismiss listener. Also returns early when there is no current Activity.
     */
    private void showEditDialog() {
        if (dialogContainer != null)
            return;

        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        final View view = LayoutInflater.from(getContext()).inflate(com.zenvitor.travel.android.R.layout.layout_ratingdialog, null);
        // The inner ViewRating has no listener of its own, so the outer view sees its changes only
        // through the OK button.
        dialogRatingView = (ViewRating) view.findViewById(com.zenvitor.travel.android.R.id.viewRating);
        dialogRatingView.setEditMode(true);
        dialogRatingView.setRating(getRating());

        dialogView = new DialogView(getContext());
        dialogView.setTitle(getContext().getString(com.zenvitor.travel.android.R.string.edit_rating));
        dialogView.setContent(view);
        dialogView.addButton(1, getContext().getString(com.zenvitor.travel.android.R.string.cancel), null);
        dialogView.addButton(2, getContext().getString(com.zenvitor.travel.android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is applied and the listener notified only when the dialog value
                // differs. Cancel was added with a null listener and changes nothing.
                if (dialogRatingView != null && getRating() != dialogRatingView.getRating()) {
                    setRating(dialogRatingView.getRating());
                    if (listener != null)
                        listener.onRatingChanged(dialogRatingView.getRating());
                }
            }
        });

        dialogContainer = Dialogs.show(activity, dialogView);
        // Releases dialogView and clears all three dialog fields, which lets the next
        // showEditDialog open a new dialog.
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogView != null) {
                    dialogView.release();
                    dialogView = null;
                }

                if (dialogContainer != null) {
                    dialogContainer = null;
                }

                dialogRatingView = null;
            }
        });
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }
}
