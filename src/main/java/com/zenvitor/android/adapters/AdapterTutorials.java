/*
 * Feeds a ListView with tutorial content entries. It builds a section controller or a news
 * controller for each row and passes tutorial clicks to one OnTutorialClickListener. The
 * constructor hooks the adapter into the given list, and data arrives through setItems. While the
 * list scrolls, a shared header in the placeholder layout takes the title of the first visible
 * section whose read flag is set, and its opacity follows how far that section's row has moved.
 * Clicking the header collapses that section through the controller recorded for its position.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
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
import com.zenvitor.android.controllers.TutorialNewsView;
import com.zenvitor.android.controllers.TutorialSectionView;
import com.zenvitor.android.controllers.ViewController;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.tutorials.ContentEntry;
import com.zenvitor.android.entities.tutorials.ContentEntry.ContentType;
import com.zenvitor.android.entities.tutorials.Section;
import com.zenvitor.android.entities.tutorials.Tutorial;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterTutorials extends BaseAdapter  {
	private final Context context;
	private final ProfileContext environment;
	private final LayoutInflater inflater;
	private final OnTutorialClickListener listener;
	private List<ContentEntry> entries = new ArrayList<ContentEntry>();
	private final RelativeLayout placeHolder;
	/**
	 * Maps each position to the controller getView last bound there. A recycled controller stays
	 * filed under earlier positions until setItems clears the map.
	 */
	private Map<Integer, ViewController> controllers = new HashMap<Integer, ViewController>(); 
	private TutorialHeaderHolder headerHolder;
	/**
	 * Position whose title the header shows, or -1 when none. It is reset by setItems and by a
	 * header click.
	 */
	private int selectedPosition;
	private final ListView listView;
	/**
	 * Set by setItems and cleared once a section view is created for position 0, so that entry is
	 * marked read at most once per load.
	 */
	private boolean firstLoad;
	
	public AdapterTutorials(Context context, ProfileContext environment, OnTutorialClickListener listener, RelativeLayout placeHolderView, ListView listView) {
		this.context = context;
		this.environment = environment;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.placeHolder = placeHolderView;
		this.listView = listView;
		listView.setDivider( ProgramHelper.getDrawable(R.drawable.divider_2dp) );
		listView.setOnScrollListener( new HeaderScrollListener() );
		
		// Any system UI change hides the header but leaves it attached, so a later scroll only has
		// to make it visible again.
		listView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int arg0) {
				placeHolder.setVisibility( View.INVISIBLE );
			}
		});
	}

	/**
	 * Works on a copy of the caller's list and resets all per-load state, so no controller or
	 * header from the previous data is reused.
	 */
	public AdapterTutorials setItems(List<ContentEntry> tutorials) {
		controllers.clear();
		firstLoad = true;
		selectedPosition = -1;
		placeHolder.setVisibility( View.GONE );
		entries = new ArrayList<ContentEntry>(tutorials);
		notifyDataSetChanged();
		return this;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	public ContentEntry getEntry(int position) {
		return position >= 0 && entries.size() > position ? entries.get(position) : null;
	}
	
	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		ContentEntry entry = entries.get(position);
		ViewController holder;
		// Because getItemViewType separates sections from other entries, a recycled view always
		// matches the entry's kind, and its tag is cast back to its controller.
		if (convertView == null) {
			if (entry.getContentType() == ContentType.SECTION) {
				holder = new TutorialSectionView(context, environment, new TutorialSectionView.SectionListener() {
					@Override
					public void onItemClicked(Tutorial tutorial) {
						if (listener != null)
							listener.onItemSelected(tutorial);
					}
					
					@Override
					public void onSectionToggled(boolean expanded,final int index) {
						// The scroll to a newly expanded section is posted 50 ms later on the
						// list's thread. setSelection jumps to it and smoothScrollToPosition then
						// settles it.
						if (expanded)
							listView.postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(index);
									listView.smoothScrollToPosition(index);
								}
							}, 50);
					}
				});
				// This runs only when a section view is newly created at position 0, not when one
				// is recycled. Marking the entry read lets the scroll listener treat it as a
				// header.
				if (position == 0 && firstLoad) {
					firstLoad = false;
					entry.setRead(true);
				}
			}
			else
				holder = new TutorialNewsView(context, environment, new TutorialNewsView.OnNewsClickListener() {
					@Override
					public void onNewsSelected(Tutorial tutorial) {
						if (listener != null)
							listener.onItemSelected(tutorial);
					}
				});
			
			convertView = holder.getView();
		} else
			holder = (ViewController) convertView.getTag();
		controllers.put(position, holder);
		holder.bindData(entry, position);
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		return entries.get(position).getContentType() == ContentType.SECTION ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
	  return 2;
	}
	
	private TutorialHeaderHolder getHeaderHolder() {
		if (headerHolder == null)
			headerHolder = new TutorialHeaderHolder(context);
		return headerHolder;
	}
	
	private boolean isSectionHeader(int position) {
		ContentEntry entry = getEntry(position);
		return entry != null && entry.getContentType() == ContentType.SECTION && entry.isRead();
	}
	
	// Pins the header of an expanded section above the list and fades it out as the section scrolls away.
	private class HeaderScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Stays false until the first scroll-state change and is never reset. Until then, onScroll
		 * calls leave the header alone.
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
				TutorialHeaderHolder header = getHeaderHolder();
				// The header is attached to the placeholder only once. After that, a new first
				// visible section only retitles it, records its position and makes it opaque and
				// clickable.
				if (placeHolder.getChildCount() == 0 || selectedPosition != firstVisibleItem) {
					if (placeHolder.getChildCount() == 0)
						placeHolder.addView(header.getHeaderView(), 0,
								new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										(int)context.getResources().getDimension(R.dimen.list_section)));
					// The cast holds because isSectionHeader confirmed a SECTION entry here.
					header.setTitle(((Section)getEntry(firstVisibleItem)).getTitle());
					selectedPosition = firstVisibleItem;
					placeHolder.setAlpha(1);
					header.setClickEnabled(true);
				}
				
				if (placeHolder.getVisibility() != View.VISIBLE)
					placeHolder.setVisibility(View.VISIBLE);
				
				header.setClickEnabled(true);
				
				if (controllers.containsKey(selectedPosition)) {
					ViewController controller = controllers.get(selectedPosition);
					if (controller != null) {
						View v = controller.getView();
						
						// Example with a placeholder height of 100: a row bottom of 150 gives y =
						// 50 and alpha 0.5. A bottom of 80 gives y = -20, clamped to 0, which
						// makes the header transparent and unclickable.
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
	
	private class TutorialHeaderHolder implements View.OnClickListener  {
		private Context context;
		private View headerView;
		private TextView titleView;
		private int headerHeight;

		private TutorialHeaderHolder(Context context) {
			this.context = context;
		}
		
		public View getHeaderView() {
			if (headerView == null) {
				headerView = LayoutInflater.from(context).inflate(com.zenvitor.travel.android.R.layout.layout_tutorial_header, null);
				initViews();
				initIcon();
			}
			return headerView;
		}
		
		/**
		 * Prefers the laid-out height over the cached one. If measured at 48 and laid out at 56,
		 * it returns 56; before layout, when the height is 0, it returns 48.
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
			headerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			headerHeight = headerView.getMeasuredHeight();
		}	
		
		private void initIcon() {
			ImageView icon = (ImageView) headerView.findViewById(com.zenvitor.travel.android.R.id.imgExpandCollapse);
			ImageLoaderHelper.displayResource(com.zenvitor.travel.android.R.drawable.ic_free_chat_arrow_up, icon);
		}
		
		public void setClickEnabled(boolean enabled) {
			if (headerView != null)
				headerView.setOnClickListener(!enabled ? null : this);

		}

		public void setTitle(String title) {
			if (titleView != null && title != null) {
				try {
					// Sets the text only when it differs, so repeated scroll events don't relayout
					// the header. If the comparison throws, the text is still set and the error
					// logged.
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
				((TutorialSectionView)controllers.get(selectedPosition)).setExpanded(false, true);
				selectedPosition = -1;
			}
		}
	}
	
	public interface OnTutorialClickListener {
		void onItemSelected(Tutorial tutorial);
	}
}
