/*
 * Edits a list of MomentImage as a grid of square thumbnails that can be deleted or reordered by
 * long-press drag, exposed as an IValueView. setImages keeps the given list and wraps each image
 * in an ImagePresenter for the adapter. Adapter changes and container width changes call relayout,
 * which picks a square size between minSize and maxSize, builds fresh CloseContainer views and
 * packs them into rows. ReorderDragListener swaps the pressed thumbnail for a translucent
 * placeholder and re-lays the rows as the pointer moves. When the drag ends it restores the view
 * and hands the final order to the adapter. Deleting and reordering both rewrite the list given to
 * setImages in place.
 */
package com.zenvitor.android.controllers.moments;

import android.content.ClipData;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.controllers.CloseContainer;
import com.zenvitor.android.controllers.IValueView;
import com.zenvitor.android.help_classes.AdapterOrdering;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.module.moments.data.MomentImage;
import com.zenvitor.android.module.moments.playback.ImagePresenter;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class MomentImageGridController implements IValueView {
	private final Context context;
	private final InputController session;
	private LinearLayout container;
	private ImageAdapter adapter;
	private List<MomentImage> images;
	/**
	 * Used only in the width arithmetic. The visible gaps between items and rows come from the
	 * divider drawables.
	 */
	private final int spacing = ProgramHelper.getResources().getDimensionPixelSize(R.dimen.indent_5);
	private final int minSize = ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.min_size_moment_edit_image);
	private final int maxSize = ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.max_size_moment_edit_image);
	/**
	 * Container width at the last relayout. setImages resets it to 0 so that, if relayout is
	 * skipped during a drag or before measurement, the next global layout pass still rebuilds the
	 * grid.
	 */
	private int lastWidth;
	/**
	 * Side length of each square thumbnail, recomputed on every relayout from the container width.
	 */
	private int itemSize;
	private boolean editable;
	private ReorderDragListener dragListener;
	
	public MomentImageGridController(Context context, InputController session) {
		this.context = context;
		this.session = session;
		this.container = new LinearLayout(this.context);
		this.container.setTag(this);
		this.container.setOrientation(LinearLayout.VERTICAL);
		this.container.setDividerDrawable(ProgramHelper.getDrawable(com.zenvitor.android.common.R.drawable.divider_5dp));
		this.container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		editable = true;
		// Must exist before any relayout, since relayout reads its dragging flag.
		dragListener = new ReorderDragListener(this.container);
		setupAdapter();
	}
	
	@Override
	public View getView() {
		return this.container;
	}
	
	@Override
	public void setValue(Object value) {
		// Unchecked cast. The value must be a List<MomentImage>, and that list object is kept and
		// later changed by deletes and reorders.
		setImages((List<MomentImage>)value);
	}
	
	@Override
	public Object getValue() {
		return getImages();
	}
	
	public void setImages(List<MomentImage> images) {
		this.images = images;
		// A null list throws here at size().
		List<ImagePresenter> imagePresenters = new ArrayList<>(this.images.size());
		for (MomentImage image : this.images)
			imagePresenters.add(new ImagePresenter(image, this.session));
		lastWidth = 0;
		adapter.setItems(imagePresenters);
	}
	
	public List<MomentImage> getImages() {
		return this.images;
	}
	
	private void setupAdapter() {
		adapter = new ImageAdapter();
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				relayout();
			}
		});
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (lastWidth != container.getWidth())
					relayout();
			}
		});
	}
	
	private void relayout() {
		// While a drag is running, the listener arranges the rows itself. A rebuild here would
		// throw away the placeholder arrangement.
		if (dragListener.dragging)
			return;
		if (container.getWidth() == 0)
			return;
		if (editable)
			container.setOnDragListener(dragListener);
		
		lastWidth = container.getWidth();
		itemSize = computeItemSize(lastWidth, spacing);
		List<View> items = new ArrayList<>(adapter.getCount());
		for (int i=0; i < adapter.getCount(); ++i)
			items.add(adapter.createView(i, itemSize, null, null));
		layoutItems(items);
	}
	
	private int computeItemSize(int width, int spacing) {
		int calcSize = minSize;
		
		// Tries 10 columns down to 1 and returns the first size within [minSize, maxSize], so the
		// most columns that still meet minSize win. Example: width 500, spacing 5, min 80, max
		// 150. Ten columns give 45 and six give 79, both too small; five give (500 − 20) / 5 = 96,
		// which is accepted. If no column count fits, minSize is returned.
		for(int i=10; i >= 1; --i) {
			calcSize = (width - (i - 1) * spacing) / i;
			if (calcSize >= minSize && calcSize <= maxSize)
				return calcSize;
		}
		
		return minSize;
	}
	
	private void layoutItems(List<View> items) {
		layoutRows(itemSize, spacing, items);
	}
	
	private void layoutRows(int itemSize, int spacing, List<View> items) {
		// Remove exisiting rows
		container.removeAllViews();
		
		int maxWidth = container.getWidth();

		// Split views into rows that fit the container width
		List<List<View>> rows = new ArrayList<>();
		List<View> lastRow = null;
		int remainedWidth = maxWidth;
		for(int i=0; i < items.size(); ++i) {
			View item = items.get(i);
			
			// Same greedy wrapping as the category rows, but with a fixed item size. With width
			// 500, size 96 and spacing 5, remainedWidth goes 500, 399, 298, 197, 96, −5, so the
			// sixth item starts a new row and each row holds 5.
			if (remainedWidth - itemSize < 0) {
				if (lastRow != null && lastRow.size() > 0)
					rows.add(lastRow);
				lastRow = null;
				remainedWidth = maxWidth;
			}
			
			if (lastRow == null)
				lastRow = new ArrayList<>();
			remainedWidth -= itemSize + spacing;
			lastRow.add(item);
		}
		
		// Add last if exists
		if (lastRow != null && lastRow.size() > 0)
			rows.add(lastRow);
		
		// Create LinearLayouts for each row
		for(int i=0; i < rows.size(); ++i) {
			List<View> rowItems = rows.get(i);
			
			LinearLayout rowLayout = new LinearLayout(ProgramHelper.getContext());
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setDividerDrawable(ProgramHelper.getDrawable(com.zenvitor.android.common.R.drawable.divider_5dp));
			rowLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

			// Add items to linear layout 
			for(View item : rowItems) {
				// During a drag, the views passed in are still inside the current rows, the
				// placeholder included. A view with a parent must be detached before it can be
				// added to a new row.
				ViewParent parent = item.getParent();
				if (parent != null)
					((ViewGroup)parent).removeView(item);
				rowLayout.addView(item, itemSize, itemSize);
				// Long-press hooks are attached only on normal layouts. During a drag the views
				// are reused from the earlier layout, and the placeholder has no CloseContainer
				// tag.
				if (!dragListener.dragging && editable) {
					Object tag = item.getTag();
					if (tag instanceof CloseContainer)
						((CloseContainer)tag).setLongClickListener(dragListener);
			}
		}

			
			// Add linear layout to body layout
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			container.addView(rowLayout, params);
		}
		
	}
	
	private class ImageAdapter extends AdapterOrdering {
		private List<ImagePresenter> items = new ArrayList<>();
		
		
		/**
		 * Removes the same index from the shared images list and from the presenters, then
		 * relayouts. The indices stay aligned because every relayout recreates the views with
		 * fresh positions.
		 */
		private CloseContainer.CloseListener deleteListener = new CloseContainer.CloseListener() {
			@Override
			public void onClose(CloseContainer sender) {
				images.remove(sender.getPosition());
				items.remove(sender.getPosition());
				notifyDataSetChanged();
			}
		};
		
		public void setItems(List<ImagePresenter> items) {
			// Copied, so later deletes and reorders change this list and not the caller's.
			this.items = new ArrayList<>(items);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		public ImagePresenter getImage(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getImage(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Only the grid's own createView call gets the computed size. Through this method,
			// views get minSize.
			return createView(position, minSize, view, parent);
		}
		
		public View createView(int position, int itemSize, View view, ViewGroup parent) {
			ImagePresenter imagePresenter = getImage(position);
			
			// Create viewer image view
			MomentPictureController imageController = new MomentPictureController(context, session);
			imageController.setSize(itemSize, itemSize);
			
			CloseContainer closeContainer = new CloseContainer(context);
			closeContainer.setListener(deleteListener);
			closeContainer.setContent(imageController);
			closeContainer.setValue(imagePresenter);
			closeContainer.setPosition(position);
			return closeContainer.getView();
		}

		@Override
		public void orderViews(List<View> views) {
			List<ImagePresenter> itemsSorted = new ArrayList<>(views.size());
			List<MomentImage> imagesSorted = new ArrayList<>(views.size());
			for (View view : views) {
				// Each view must carry an IValueView tag. The placeholder has none, which is why
				// restoreDragged runs before the views are collected.
				ImagePresenter imagePresenter = (ImagePresenter)((IValueView)view.getTag()).getValue();
				itemsSorted.add(imagePresenter);
				imagesSorted.add(imagePresenter.getSource());
			}
			
			// Updated in place, so anyone holding the list from getImages or setImages sees the
			// new order.
			images.clear();
			images.addAll(imagesSorted);
			
			setItems(itemsSorted);
		}
	}
	
	private class ReorderDragListener implements View.OnDragListener, View.OnLongClickListener {
		// Drag state
		private boolean dragging;
		/**
		 * Set once the placeholder has actually moved. It decides whether the final order is
		 * committed to the adapter.
		 */
		private boolean changed;
		private final LinearLayout container;
		/**
		 * Translucent view showing a snapshot of the dragged thumbnail. While a drag is active,
		 * its tag holds the dragged view.
		 */
		private final View placeholder;
		
		
		private ReorderDragListener(LinearLayout container) {
			this.container = container;
			placeholder = new View(ProgramHelper.getContext());
			placeholder.setAlpha(.5f);
		}

		@Override
		public boolean onDrag(View view, DragEvent e) {
			switch (e.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				// Rebuilds the full item order with the placeholder moved next to the item under
				// the pointer. Rows not under the pointer are copied as they are.
				// placeholderPosition records where the placeholder was, and
				// placeholderResolvedPosition where it would go.
				List<View> reorderedList = new ArrayList<>();				
				boolean addedAsSibling = false;
				int placeholderPosition = -1;
				int positionCounter = 0;
				int placeholderResolvedPosition = -1;
				
				// Place the placeholder next to the item under the drag point
				for (int row = 0; row < container.getChildCount(); ++row) {
					ViewGroup rowLayout = (ViewGroup)container.getChildAt(row);
					Rect rowBounds = new Rect(rowLayout.getLeft(), rowLayout.getTop(), rowLayout.getRight(), rowLayout.getBottom());
					// Drag coordinates are relative to the container, and row bounds are in the
					// same coordinate space.
					if (!rowBounds.contains((int)e.getX(), (int)e.getY())) {
						// Add all to results
						for (int item=0; item < rowLayout.getChildCount(); ++item) {
							View rowItem = rowLayout.getChildAt(item);
							if (!rowItem.equals(placeholder))
								reorderedList.add(rowItem);
							else
								placeholderPosition = positionCounter;
							positionCounter++;
						}
						continue;
					}
					
					for (int item=0; item < rowLayout.getChildCount(); ++item) {
						View rowItem = rowLayout.getChildAt(item);

						boolean placeholderViewItem = rowItem.equals(placeholder);
						if (placeholderViewItem)
							placeholderPosition = positionCounter;

						float dx = 0;
						// Pointer inside an item: the nearer edge picks the side. Pointer on the
						// placeholder itself: nothing moves. Pointer left of an item: insert
						// before it. Pointer past the last item of the row: insert after it. Only
						// the first match counts.
						if (rowItem.getLeft() < e.getX() && e.getX() < rowItem.getRight())
							if (placeholderViewItem)
								return true;
							else {
								float dxLeft = e.getX() - rowItem.getLeft();
								float dxRight = rowItem.getRight() - e.getX();
								dx = dxLeft <= dxRight ? -1 : 1;
							}
						else if (rowItem.getLeft() >= e.getX())
							dx = -1;
						else if (rowItem.getRight() <= e.getX() && item + 1 >= rowLayout.getChildCount())
							dx = 1;
						
						// Add before item
						if (dx < 0 && !addedAsSibling) {
							placeholderResolvedPosition = reorderedList.size();
							reorderedList.add(placeholder);
							addedAsSibling = true;
						}

						if (!placeholderViewItem)
							reorderedList.add(rowItem);
						
						// Add after item
						if (dx > 0 && !addedAsSibling) {
							placeholderResolvedPosition = reorderedList.size();
							reorderedList.add(placeholder);
							addedAsSibling = true;
						}
						
						positionCounter++;
					}
				}
				
				// Rebuild rows for new list
				if (addedAsSibling && placeholderPosition != placeholderResolvedPosition) {
					changed = true;
					layoutItems(reorderedList);
				}
				
				break;
			case DragEvent.ACTION_DROP:
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				// Puts the dragged view back where the placeholder stands, then reads the final
				// order row by row.
				restoreDragged();
				List<View> reorderedList2 = new ArrayList<>();
				int position = 0;
				for (int row = 0; row < container.getChildCount(); ++row) {
					ViewGroup rowLayout = (ViewGroup)container.getChildAt(row);
					for (int item=0; item < rowLayout.getChildCount(); ++item) {
						View rowItem = rowLayout.getChildAt(item);
						reorderedList2.add(rowItem);
						position++;
					}
				}
				
				// Cleared before orderViews so the adapter's notifyDataSetChanged can relayout,
				// since relayout returns early while dragging is true.
				dragging = false;
				if(changed) {
					changed = false;
					adapter.orderViews(reorderedList2);
				}
				
				break;
			}
			
			return true;
		}

		@Override
		public boolean onLongClick(View view) {
		    // With one image there is nothing to reorder. The long click is then not consumed and
		    // no drag starts.
		    if (adapter.getCount() > 1) {
                // The placeholder shows a bitmap capture of the pressed view.
                placeholder.setBackground(new BitmapDrawable(ProgramHelper.getResources(), AnimationHelper.captureView(view)));
                changed = false;
                dragging = true;
                vibrate();

                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                // startDragAndDrop is available from Android N. Older versions use startDrag. The
                // pressed view is passed as the drag's local state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.startDragAndDrop(data, shadowBuilder, view, 0);
                } else {
                    view.startDrag(data, shadowBuilder, view, 0);
                }
                // The pressed view leaves its row, and the placeholder takes its index and size.
                // The placeholder's tag remembers the view for restoreDragged.
                replaceWithPlaceholder(view);
                return true;
            }
            return false;
		}
		
		private boolean restoreDragged() {		
			View dragged = (View)placeholder.getTag();
			// Returns false when no drag put a view aside, so a second ACTION_DRAG_ENDED does
			// nothing.
			if (dragged == null)
				return false;
			
			// Restore dragged
			ViewGroup parent = (ViewGroup)placeholder.getParent();
			for(int i=0; i < parent.getChildCount(); ++i) {
				if (parent.getChildAt(i).equals(placeholder)) {
					parent.removeViewAt(i);
					// The view returns at the placeholder's index with the placeholder's current
					// width and height.
					parent.addView(dragged, i, new LinearLayout.LayoutParams(placeholder.getWidth(), placeholder.getHeight()));
					placeholder.setTag(null);
					return true;
				}
			}
			
			return false;
		}
		
		private boolean replaceWithPlaceholder(View view) {
			ViewGroup parent = (ViewGroup)view.getParent();
			for(int i=0; i < parent.getChildCount(); ++i) {
				if (parent.getChildAt(i).equals(view)) {
					parent.removeViewAt(i);
					parent.addView(placeholder, i, new LinearLayout.LayoutParams(view.getWidth(), view.getHeight()));
					placeholder.setTag(view);
					return true;
				}
			}
			
			return false;
		}
		
		private void vibrate() {
			try {
				// Any exception from getting the service or vibrating is logged and not thrown, so
				// the drag still starts.
				Vibrator v = (Vibrator) ProgramHelper.getContext().getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(100);
	    	} catch (Exception e) {
	    		AppLogger.logUntaggedError(e);
			}
		}
	}
}
