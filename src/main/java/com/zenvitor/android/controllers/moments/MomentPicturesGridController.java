/*
 * Builds a three-column grid of picture cells from a list of image presenters, with a new
 * MomentPictureController per item sized from the container width. The width is cached in a static
 * field shared by every grid; until it is known, layoutGrid waits on a global layout listener that
 * stores the width and lays out again. Each cell reports taps back here, and the grid opens the
 * image previewer on the current activity with all items and the tapped one.
 */
package com.zenvitor.android.controllers.moments;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvitor.android.common.R;
import com.zenvitor.android.controllers.IValueView;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.module.moments.playback.ImagePresenter;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;

import java.util.ArrayList;
import java.util.List;

class MomentPicturesGridController implements IValueView, MomentPictureController.PictureClickListener {
	
	/**
	 * Static, so the first grid to see a nonzero width sets it for all later grids; once nonzero,
	 * layoutGrid uses it without reading the container's own width.
	 */
	private static int sWidth = 0;
	private FrameLayout container;
	private final Context context;
	private final InputController servers;
	private OnGlobalLayoutListener layoutListener;
	private final int spacing;
	private List<ImagePresenter> items;
	
	@Override
	public void setValue(Object value){
		setItems((List<ImagePresenter>)value);
	}
	
	@Override
	public Object getValue(){
		return getItems();
	}
	
	MomentPicturesGridController(Context context, InputController servers){
		this.context = context;
		this.servers = servers;
		spacing = ProgramHelper.getResources().getDimensionPixelSize(R.dimen.indent_2);	
        container = new FrameLayout(context);
        container.setTag(this);
	}
	
	private OnGlobalLayoutListener getLayoutListener(){
		if (layoutListener == null){
			layoutListener = new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int nWidth = container.getWidth();
					if (nWidth > 0){
						// Removes itself after the first nonzero width, so the deferred layout
						// runs only once.
						container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
						sWidth = nWidth;
						layoutGrid();
					}
				}
			};
		}
		return layoutListener;
	}
	
	@Override
	public View getView() {
		return container;
	}
	
	public void setItems(List<ImagePresenter> items){
		// Each call replaces every cell; items must be non-null once the width is known, since
		// layoutGrid reads its size.
		this.items = items;
        layoutGrid();
	}
	
	public List<ImagePresenter> getItems(){
		return items;
	}
	
	private void layoutGrid(){
		// All old cells are dropped; each layout builds new controllers for every item.
		container.removeAllViews();
		
		// The container width is cached; until it is known, wait for the first layout pass
		if (sWidth == 0){
			sWidth = container.getWidth();
			if (sWidth == 0){
				container.getViewTreeObserver().addOnGlobalLayoutListener(getLayoutListener());
				return;
			}
		}
		
		if (items.size() > 0){
			LinearLayout gridContainer = new LinearLayout(context);
			gridContainer.setOrientation(LinearLayout.VERTICAL);
			gridContainer.setDividerDrawable(ProgramHelper.getDrawable(R.drawable.divider_2dp));
			gridContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			
			// Three columns of cells with a 4:3 aspect ratio
			int columns = 3;
			// With width 1080 and spacing 6: (1080 - 12) / 3 = 356 wide and (int)(356 * 0.75) =
			// 267 high; any leftover pixels from the division are unused.
			int cellW = (sWidth - spacing * (columns - 1)) / columns;
			int cellH = (int)(cellW * 0.75f);
			LinearLayout horisontalContainer = null;
			for (int i = 0; i < items.size(); i++) {
				// Every third item starts a new row, so the last row may hold just one or two
				// cells.
				if (i % columns == 0)
					horisontalContainer = null;
				
				if (horisontalContainer == null){
					horisontalContainer = new LinearLayout(context);
					horisontalContainer.setOrientation(LinearLayout.HORIZONTAL);
					horisontalContainer.setDividerDrawable(ProgramHelper.getDrawable(R.drawable.divider_2dp));
					horisontalContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
					gridContainer.addView(horisontalContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				
				ImagePresenter picture = items.get(i);
				MomentPictureController controller = new MomentPictureController(context, servers);
				controller.setClickListener(this);
				horisontalContainer.addView(controller.getView(), new LinearLayout.LayoutParams(cellW, cellH));
				// The size must be set before setItem, since binding can start the load that
				// displays at this size.
				controller.setSize(cellW, cellH);
				controller.setItem(picture);
			}
			container.addView(gridContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Runs even with no items, so the emptied container is laid out again.
		container.requestLayout();
		container.invalidate();
	}

	@Override
	public void onImageClick(ImageFileSource message) {
		Activity activity = ProgramHelper.getActivityTracker().getCurrentActivity();
		// With no current activity the tap is ignored; the previewer gets a new list of all items
		// as FileSource plus the tapped one.
		if (activity != null)
			ActivityImagePreviewer.open(activity, new ArrayList<FileSource>(items), message);
	}
}
