/*
 * Shows a ListView with the current section's header pinned over its top edge. The list fills the
 * layout, and a header container is stacked on top of it. On every scroll, a ScrollListener works
 * out which row lies under the header area and asks the SectionAdapter which section that row
 * belongs to. It then loads that section's header view into the container, or slides and resizes
 * the header while one section gives way to the next. The adapter field, the container and the
 * listener's fields form the state shared across scroll callbacks.
 */
package com.zenvitor.android.controllers.headerListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class HeaderListView extends RelativeLayout {
	private RelativeLayout headerContainer;
	private InternalListView listView;
	private SectionAdapter adapter;

	public HeaderListView(Context context) {
		super(context);
		init(context, null);
	}

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Order matters: the list is added before the header container, so the container is drawn over
	 * the list. Item clicks go to the adapter only once one is set.
	 */
	private void init(Context context, AttributeSet attrs) {
		listView = new InternalListView(getContext(), attrs);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		listView.setLayoutParams(params);
		listView.setOnScrollListener(new ScrollListener());
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (adapter != null)
					adapter.onItemClick(parent, view, position, id);
			}
		});

		addView(listView);

		headerContainer = new RelativeLayout(getContext());
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headerContainer.setLayoutParams(params);

		// Children sit against the container's bottom edge, so the header's lower part stays in
		// view when the container is shorter than the header.
		headerContainer.setGravity(Gravity.BOTTOM);
		addView(headerContainer);
	}

	/**
	 * The same object backs the list and answers the scroll listener's section queries. onScroll
	 * calls it without a null check, so it must be set before the user first scrolls.
	 */
	public void setAdapter(SectionAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	protected class InternalListView extends ListView {
		public InternalListView(Context context, AttributeSet attrset) {
			super(context, attrset);
		}

		@Override
		protected int computeVerticalScrollExtent() {
			return super.computeVerticalScrollExtent();
		}

		@Override
		protected int computeVerticalScrollOffset() {
			return super.computeVerticalScrollOffset();
		}

		@Override
		protected int computeVerticalScrollRange() {
			return super.computeVerticalScrollRange();
		}
	}

	/**
	 * Each callback finds the row under the header area and picks one of three modes. pinSection
	 * shows a fixed header, startTransition moves one header into the next, and forwardScroll
	 * pushes the last header out with its final row.
	 */
	private class ScrollListener implements AbsListView.OnScrollListener {
		/**
		 * -1 means no row has been seen yet, so the first real callback always takes the recompute
		 * path.
		 */
		private int lastItem = -1;
		private int scrollDelta = 0;
		private int section = 0;
		private boolean pinned = false;

		private View currentHeader;
		private View adjacentHeader;
		private boolean transitioning = false;
		private int adjacentHeight;
		private int headerHeight;
		/**
		 * The section whose header was last loaded or is expected next; -1 means none.
		 */
		private int pendingSection = -1;
		private boolean forwardScroll = false;
		/**
		 * Stays false until the first scroll-state change, so the onScroll calls that layout
		 * triggers are ignored.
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
			
			// Account for the list's own header views.
			firstVisibleItem -= listView.getHeaderViewsCount();
			// A negative value means the list's own header views are still at the top, so no
			// section header is shown.
			if (firstVisibleItem < 0) {
				headerContainer.removeAllViews();
				return;
			}
			
			// Load the first header when the list is at the top and none is shown.
			if (visibleItemCount > 0 && firstVisibleItem == 0
					&& headerContainer.getChildAt(0) == null) {
				loadHeader(0);
				pendingSection = 0;
			}

			// Last visible item that still lies under the header area.
			int bottomOfPinnedHeader = visibleEnd(firstVisibleItem,
					visibleItemCount);
			// The section decision is made again only when the row under the header changes. For
			// example, lastItem 4 and now 5 gives scrollDelta +1 (forward), while 5 back to 4
			// gives -1.
			if (totalItemCount > 0 && lastItem != bottomOfPinnedHeader) {
				scrollDelta = bottomOfPinnedHeader - lastItem;
				section = adapter.sectionOf(bottomOfPinnedHeader);
				boolean bottomAtHeader = adapter
						.isHeaderPosition(bottomOfPinnedHeader);
				boolean previousSectionHasHeader = adapter
						.hasHeader(section - 1);
				boolean sectionHasHeader = adapter.hasHeader(section);
				boolean sectionHeaderHasNext = adapter.hasHeader(section + 1);
				boolean atLastInSection = adapter
						.itemInSection(bottomOfPinnedHeader) == adapter
						.getSectionItemCount(section) - 1;
				boolean previousSectionNonEmpty = adapter
						.getSectionItemCount(section - 1) > 0;
				boolean isStickyFromPrevious = adapter
						.itemInSection(bottomOfPinnedHeader) == 0
						&& !sectionHasHeader && previousSectionHasHeader
						&& bottomOfPinnedHeader != firstVisibleItem;
				// True when the last item of a headed section is the first visible row and at
				// least half scrolled off, with no header following. At that point the header is
				// pushed up instead of being replaced.
				boolean pinnedToCurrentSection = atLastInSection
						&& sectionHasHeader && !sectionHeaderHasNext
						&& bottomOfPinnedHeader == firstVisibleItem
						&& Math.abs(listView.getChildAt(0).getTop()) >= listView
								.getChildAt(0).getHeight() / 2;
				forwardScroll = false;
				// The first matching case wins. A header row reached with no header before it is
				// pinned directly, to the previous section when scrolling back. A header row below
				// the top, or the first item of a headerless section after a headed one, starts a
				// transition. Otherwise the section's header is pinned unless it is already
				// loaded.
				if (bottomAtHeader && !previousSectionHasHeader
						&& firstVisibleItem >= 0) {
					pinSection(scrollDelta < 0 ? section - 1 : section);
				} else if (bottomAtHeader && firstVisibleItem > 0
						|| isStickyFromPrevious) {
					if (!previousSectionNonEmpty) {
						pinSection(section - 1);
					}
					startTransition();
				} else if (pinnedToCurrentSection) {
					forwardScroll = true;
				} else if (!(pendingSection == section)) {
					pinSection(section);
				}

				lastItem = bottomOfPinnedHeader;
			}

			// pos is the top of the row under the header area, which measures how far the incoming
			// header row has moved.
			if (pinned) {
				int pos = 0;
				if (bottomOfPinnedHeader >= firstVisibleItem) {
					pos = listView.getChildAt(
							bottomOfPinnedHeader - firstVisibleItem).getTop();
				}

				if (!transitioning)
					// Initiate a transition between two headers.
					prepareTransition(bottomOfPinnedHeader, firstVisibleItem);
				// Transition the header's position, then adjust its visible height.
				int start = 0;
				if (transitioning) {
					// start interpolates the container height between the two headers. With
					// headerHeight 60, adjacentHeight 40, scrollDelta 1 and pos -20: delta = 20,
					// and start = 20*20/60 + 40 = 6 + 40 = 46, using integer division. It stays 0
					// when no transition is running.
					int delta = (headerHeight - adjacentHeight) * scrollDelta;
					start = delta * Math.abs(pos)
							/ (scrollDelta < 0 ? adjacentHeight : headerHeight)
							+ (scrollDelta > 0 ? adjacentHeight : headerHeight);
				}
				// Scroll the section part of the header.
				headerContainer.scrollTo(0, -Math.min(0, pos - (start)));
				// Transition the headers heights.
				if (transitioning && start != headerContainer.getLayoutParams().height) {
					LayoutParams params = (LayoutParams) (scrollDelta < 0 ? adjacentHeader
							.getLayoutParams() : currentHeader.getLayoutParams());
					params.topMargin = start - params.height;
					headerContainer.getLayoutParams().height = start;

					headerContainer.requestLayout();
				}
			}
			
			// Slides the header out with the bottom of the first row. With a container height of
			// 50 and a first row of height 80 at top -50, 30 px are visible, so the header scrolls
			// by 20.
			if (forwardScroll) {
				if(pendingSection != section) {
					loadHeader(section);
					pendingSection = section + 1;
				}
				headerContainer.scrollTo(
						0,
						headerContainer.getLayoutParams().height
								- (listView.getChildAt(0).getHeight() + listView
										.getChildAt(0).getTop()));
			}
		}

		/**
		 * Sets transitioning to false so the next pinned pass calls prepareTransition. Setting
		 * pendingSection to -1 forgets which header is loaded.
		 */
		private void startTransition() {
			pinned = true;
			transitioning = false;
			pendingSection = -1;
		}

		/**
		 * Leaves transition mode and shows one fixed header, recording its section so the same
		 * header is not loaded again.
		 */
		private void pinSection(int section) {
			pinned = false;
			loadHeader(section);
			headerContainer.requestLayout();
			this.pendingSection = section;
		}

		/**
		 * When moving forward, the incoming height is that of the list row under the header area.
		 * When moving back, the previous section's header (clamped to 0) is loaded and the
		 * container is scrolled by the old height. A transition starts only when a current header
		 * exists and both heights are positive.
		 */
		private void prepareTransition(int sectionItemSample, int firstSample) {
			if (scrollDelta > 0) {
				adjacentHeight = sectionItemSample >= firstSample ? listView
						.getChildAt(sectionItemSample - firstSample)
						.getMeasuredHeight() : 0;
			}
			currentHeader = headerContainer.getChildAt(0);
			headerHeight = currentHeader != null ? currentHeader
					.getMeasuredHeight() : headerContainer.getHeight();

			if (scrollDelta < 0) {
				if(pendingSection != section - 1) {
					loadHeader(Math.max(0, section - 1));
					adjacentHeader = headerContainer.getChildAt(0);
				}
				adjacentHeight = headerContainer.getChildCount() > 0 ? headerContainer
						.getChildAt(0).getMeasuredHeight() : 0;
				headerContainer.scrollTo(0, headerHeight);
			}

			transitioning = currentHeader != null && headerHeight > 0
					&& adjacentHeight > 0 ? true : false;
		}

		/**
		 * Replaces at most one child. The header is measured at the container's exact width with
		 * unlimited height, so its height is known before layout and can size the container. A
		 * section without a header collapses the container to 0.
		 */
		private void loadHeader(int section) {
			if (headerContainer.getChildAt(0) != null) {
				headerContainer.removeViewAt(0);
			}
			if (adapter.hasHeader(section)) {
				View header = adapter.getHeaderView(section, null, null);
				header.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				header.measure(MeasureSpec.makeMeasureSpec(
						headerContainer.getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.UNSPECIFIED));
				headerContainer.getLayoutParams().height = header
						.getMeasuredHeight();

				header.scrollTo(0, 0);
				headerContainer.scrollTo(0, 0);
				headerContainer.addView(header, 0);
			} else {
				headerContainer.getLayoutParams().height = 0;
				headerContainer.scrollTo(0, 0);
			}
		}

		/**
		 * Adds up child heights from the first child's top until they pass the header area's
		 * bottom. With a header of 50 and children of height 40 at top -10, then 40: the offset
		 * goes -10 → 30 → 70, so position 2 and the result is first+1. The result is -1 with no
		 * visible items, otherwise at least firstVisibleItem.
		 */
		private int visibleEnd(int firstVisibleItem, int visibleItemCount) {
			if (visibleItemCount == 0)
				return -1;
			int headerHeight = headerContainer.getHeight();
			int position = 0;
			int offset = listView.getChildAt(0).getTop();
			// Count the items that start above the bottom of the header area.
			while (position < visibleItemCount && offset < headerHeight) {
				offset += listView.getChildAt(position).getHeight();
				position++;
			}
			return Math.max(firstVisibleItem, firstVisibleItem + position - 1);
		}
	}
}
