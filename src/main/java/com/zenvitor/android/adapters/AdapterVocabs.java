/*
 * Feeds a ListView with vocab items. Disabled items act as section rows with a VocabSectionView,
 * and the rest get a VocabItemView; vocab clicks go to one OnVocabClickListener. When any row
 * reports an expand change, every controller bound so far is notified and every entry's selected
 * flag is cleared. As the list scrolls, a shared header in the placeholder layout shows the
 * primary text of the first visible selected section. Its opacity follows that row's movement, and
 * clicking it collapses the section through the controller stored for its position.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.controllers.VocabItemBase;
import com.zenvitor.android.controllers.VocabItemView;
import com.zenvitor.android.controllers.VocabSectionView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.VocabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterVocabs extends BaseAdapter  {
	private final Context context;
	private final LayoutInflater inflater;
	private final OnVocabClickListener listener;
	private List<VocabItem> entries = new ArrayList<VocabItem>();
	private final RelativeLayout placeHolder;
	/**
	 * Maps each position to its last-bound controller. onExpandChanged uses it to reach every row
	 * bound since setItems, and the header uses it to reach its section.
	 */
	private Map<Integer, VocabItemBase> controllers = new HashMap<Integer, VocabItemBase>(); 
	private VocabHeaderHolder headerHolder;
	private int selectedPosition;
	private final ListView listView;
	private boolean firstLoad;
	
	public AdapterVocabs(Context context, OnVocabClickListener listener, RelativeLayout placeHolderView, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.placeHolder = placeHolderView;
		this.listView = listView;
		listView.setDivider(ProgramHelper.getDrawable(R.drawable.divider_phrases));
		listView.setOnScrollListener( new HeaderScrollListener() );
		
		// Hides the header but keeps it attached, so the next scroll only restores visibility.
		listView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int arg0) {
				placeHolder.setVisibility( View.INVISIBLE );
			}
		});
	}

	/**
	 * Copies the list and clears the controllers, selection and placeholder, so nothing from the
	 * old data survives.
	 */
	public AdapterVocabs setItems(List<VocabItem> tutorials) {
		controllers.clear();
		firstLoad = true;
		selectedPosition = -1;
		placeHolder.setVisibility( View.GONE );
		entries = new ArrayList<VocabItem>(tutorials);
		notifyDataSetChanged();
		return this;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	public VocabItem getEntry(int position) {
		return position >= 0 && entries.size() > position ? entries.get(position) : null;
	}
	
	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Uses the vocab's id when the position is in range and falls back to the position
		// otherwise. Ids therefore stay tied to each vocab across reloads.
		return entries.size() > position ? entries.get(position).getVocab().getId() : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		VocabItem entry = entries.get(position);
		VocabItemBase holder;
		if (convertView == null) {
			// Disabled entries become section rows. getItemViewType uses the same test, so
			// recycled views always match.
			if (entry.isDisabled()) {
				holder = new VocabSectionView(context, new VocabSectionView.VocabSectionListener() {
					@Override
					public void onVocabSelected(VocabItem phrasebook) {
						if (listener != null)
							listener.onItemSelected(phrasebook);
					}
					
					@Override
					public void onSectionToggled(boolean expanded,final int index) {
						// After an expand, the list scrolls to the section index 50 ms later on
						// its own thread.
						if (expanded)
							listView.postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(index);
									listView.smoothScrollToPosition(index);
								}
							}, 50);
					}
					
					@Override
					public void onExpandChanged(boolean expand) {
						if (expand) {
							for(Map.Entry<Integer, VocabItemBase> h : controllers.entrySet())
								h.getValue().onParentToggled(expand);
							for (VocabItem vocab : entries) 
								vocab.setSelected(false);
						}
					}
				});
			}
			else
				holder = new VocabItemView(context, new VocabItemView.VocabItemListener() {
					@Override
					public void onVocabSelected(VocabItem phrasebook) {
						if (listener != null)
							listener.onItemSelected(phrasebook);
					}
					@Override
					public void onExpandChanged(boolean expanded) {
						for(Map.Entry<Integer, VocabItemBase> h : controllers.entrySet())
							h.getValue().onParentToggled(expanded);
						for (VocabItem vocab : entries) 
							vocab.setSelected(false);
					}
				});
			
			convertView = holder.getView();
		} else
			holder = (VocabItemBase) convertView.getTag();
		// A section at position 0 is selected on its first bind after setItems, whether its view
		// is new or recycled. Clearing the flag stops later rebinds from selecting it again.
		if (position == 0 && firstLoad && entry.isDisabled()) {
			firstLoad = false;
			entry.setSelected(true);
		}
		controllers.put(position, holder);
		holder.bind(entry, position);
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		return entries.get(position).isDisabled() ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
	  return 2;
	}
	
	private VocabHeaderHolder getHeaderHolder() {
		if (headerHolder == null)
			headerHolder = new VocabHeaderHolder(context);
		return headerHolder;
	}
	
	private boolean isSectionHeader(int position) {
		VocabItem entry = getEntry(position);
		// A row pins the header only when it is disabled and selected. Out-of-range positions
		// yield false through getEntry's null.
		return entry != null && entry.isDisabled() && entry.isSelected();
	}
	
	// Pins the header of a selected section above the list and fades it out as the section scrolls away.
	private class HeaderScrollListener implements AbsListView.OnScrollListener {
		/**
		 * onScroll ignores calls until the first scroll-state change, and the flag is never reset
		 * afterwards.
		 */
		private boolean scrolled = false;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			scrolled = true;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			if (!scrolled)
				return;
			
			if (isSectionHeader(firstVisibleItem)) {
				VocabHeaderHolder header = getHeaderHolder();
				// The header is added once. Each new first section then retitles it and resets its
				// position, opacity and clickability.
				if (placeHolder.getChildCount() == 0 || selectedPosition != firstVisibleItem) {
					if (placeHolder.getChildCount() == 0)
						placeHolder.addView(header.getHeaderView(), 0,
								new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										(int)context.getResources().getDimension(R.dimen.chat_phrasebook_category_height)));
					header.setTitle(getEntry(firstVisibleItem).getPrimaryText().toString());
					selectedPosition = firstVisibleItem;
					placeHolder.setAlpha(1);
					header.setClickEnabled(true);
				}
				
				if (placeHolder.getVisibility() != View.VISIBLE)
					placeHolder.setVisibility(View.VISIBLE);
				
				header.setClickEnabled(true);
				
				if (controllers.containsKey(selectedPosition)) {
					VocabItemBase controller = controllers.get(selectedPosition);
					if (controller != null) {
						View v = controller.getView();
						
						// With a placeholder height of 60, a row bottom of 90 gives y = 30 and
						// alpha 0.5. A bottom of 40 gives y = -20, clamped to 0, which hides the
						// header and disables its clicks.
						int y = Math.abs(v.getBottom()) - placeHolder.getHeight();
						if (placeHolder.getHeight() > y) {
							if (y < 0) y = 0;
							if (y > 0) {
								float alpha = (float)y / (float)placeHolder.getHeight();
								placeHolder.setAlpha(alpha);
							}
							else if (y == 0) {
								header.setClickEnabled(false);
								placeHolder.setAlpha(0);
							}
							else
								placeHolder.setAlpha(1);
						}
						else if (placeHolder.getHeight() < y) {
							if (header.getHeaderHeight() > y) {
								float alpha = (float)y / (float)placeHolder.getHeight();
								placeHolder.setAlpha(alpha);
							}
							else if (placeHolder.getAlpha() != 1)
								placeHolder.setAlpha(1);
						}
					}
				}
			}
			else if (placeHolder.getChildCount() != 0)
				placeHolder.setVisibility(View.GONE);
		}
	}
	
	private class VocabHeaderHolder implements View.OnClickListener  {
		private Context context;
		private View headerView;
		private TextView titleView;
		private int headerHeight;

		private VocabHeaderHolder(Context context) {
			this.context = context;
		}
		
		public View getHeaderView() {
			if (headerView == null) {
				headerView = LayoutInflater.from(context).inflate(com.zenvitor.travel.android.R.layout.layout_vocabheader, null);
				initViews();
				initIcon();
			}
			return headerView;
		}
		
		/**
		 * Returns the live height when it is non-zero and the cached measured height otherwise. A
		 * zero cache is refilled from the live height.
		 */
		public int getHeaderHeight() {
			int result = headerHeight;
			if (headerView != null) {
				if (result == 0)
					headerHeight = headerView.getHeight();
				result =  headerView.getHeight() == 0 ? headerHeight : headerView.getHeight();
			}
			return result;
		}
		
		private void initViews() {
			titleView = (TextView) headerView.findViewById(com.zenvitor.travel.android.R.id.txtName);
			// Measures without constraints, so a height exists before the header is laid out.
			headerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			headerHeight = headerView.getMeasuredHeight();
		}	
		
		private void initIcon() {
			ImageView icon = (ImageView) headerView.findViewById(com.zenvitor.travel.android.R.id.imgExpandCollapse);
			Bitmap imgArrow = ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_free_chat_arrow_up);
			icon.setImageBitmap(imgArrow);
		}
		
		public void setClickEnabled(boolean enabled) {
			// Disables clicks with a null listener. Does nothing before the header is inflated.
			if (headerView != null)
				headerView.setOnClickListener(!enabled ? null : this);

		}

		public void setTitle(String title) {
			if (titleView != null && title != null) {
				try {
					// Skips setText when the title is unchanged. If the comparison throws, the
					// text is set anyway and the error logged.
					if (!titleView.getText().toString().equals(title))
						titleView.setText(title);
				}
				catch (Exception e) {
					titleView.setText(title);
					AppLogger.logUntaggedError(e);
				}
			}
		}

		// Collapses the section whose header is pinned.
		@Override
		public void onClick(View v) {
			if (controllers.containsKey(selectedPosition)) {
				if (placeHolder != null) {
					placeHolder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					placeHolder.requestLayout();
					placeHolder.scrollTo(0, 0);
					placeHolder.setVisibility(View.GONE);
				}
				((VocabSectionView)controllers.get(selectedPosition)).setExpanded(false, true);
				selectedPosition = -1;
			}
		}
	}
	
	public interface OnVocabClickListener {
		void onItemSelected(VocabItem vocab);
	}
}
