/*
 * Shows a phrase book as a ListView of category headers, expandable categories and phrases,
 * keeping a filtered visible list over all loaded items. setItems loads the data and setFilter
 * picks which of those items stay visible; both rebuild the visible list and refresh the ListView.
 * getView builds or reuses a controller per row and records it by position; the scroll listener,
 * header click and updateViews use that map later. When an expanded category scrolls to the top, a
 * copy of its header is pinned in a placeholder layout and faded out as the category row leaves
 * the screen.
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
import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.controllers.CategoryHeaderController;
import com.zenvitor.android.controllers.CategoryItemController;
import com.zenvitor.android.controllers.PhraseBookItemController;
import com.zenvitor.android.controllers.PhraseItemController;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.servers.chat.ChatRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AdapterPhrasesGame extends BaseAdapter {

	/**
	 * All loaded items in load order; filter indexes refer to positions in this list.
	 */
	private List<CategoryItemBase> allItems = new ArrayList<CategoryItemBase>();
	/**
	 * Rows the ListView actually shows; every position passed by the ListView indexes this list.
	 */
	private List<CategoryItemBase> visibleItems = new ArrayList<CategoryItemBase>();
	/**
	 * Last controller bound at each list position, filled in getView; a recycled controller can
	 * stay under several positions.
	 */
	private Map<Integer, PhraseBookItemController> viewsByPosition = new HashMap<Integer, PhraseBookItemController>();
	
	private final Context context;
	private final OnPhraseActionListener listener;
	
	private final HudRootView hudRoot;
	private ChatRoom chatRoom;
	private final RelativeLayout placeHolder;
	private final ListView listView;
	/**
	 * Set again on each setItems call and cleared once the first category has been auto-expanded.
	 */
	private boolean expandFirstCategory;

	public AdapterPhrasesGame(Context context, HudRootView hudRoot, OnPhraseActionListener listener, ChatRoom chatRoom, RelativeLayout placeHolder, ListView parentListView) {
		this.context = context;
		this.listener = listener;
		this.hudRoot = hudRoot;
		this.chatRoom = chatRoom;
		this.placeHolder = placeHolder;
		this.listView = parentListView;
		// The scroll listener drives the pinned category header in the placeholder.
		listView.setOnScrollListener(new HeaderScrollListener());
		listView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Hides the pinned header on a system UI change; the next qualifying scroll shows
				// it again.
				placeHolder.setVisibility(View.INVISIBLE);
			}
		});
	}

	private boolean orderEnabled;
	private List<EPhraseBookContentOrder> contentOrder;

	/**
	 * Refreshes rows only when the flag or the order list changes, so repeated calls with the same
	 * settings cost nothing.
	 */
	public void setContentOrder(boolean enabled, List<EPhraseBookContentOrder> order) {
		boolean hasChanges = false;
		if (orderEnabled != enabled) {
			orderEnabled = enabled;
			hasChanges = true;
		}
		if (!isSameOrder(contentOrder, order)) {
			contentOrder = order;
			hasChanges = true;
		}
		if (hasChanges)
			notifyDataSetChanged();
	}

	/**
	 * Two null lists count as equal and null versus non-null as different; otherwise lists must
	 * match in size and hold the same constants in the same order.
	 */
	private boolean isSameOrder(List<EPhraseBookContentOrder> l1, List<EPhraseBookContentOrder> l2) {
		if (l1 == null != (l2 == null))
			return false;
		if (l1 != null) {
			if (l1.size() != l2.size())
				return false;
			for (int i = 0; i < l1.size(); ++i)
				if (l1.get(i) != l2.get(i))
					return false;
		}
		return true;
	}

	/**
	 * Only top-level visible phrases are returned; phrases inside categories are not collected.
	 */
	public List<SpannedPhrase> getPhrases() {
		List<SpannedPhrase> lPhrases = new ArrayList<SpannedPhrase>();
		for(CategoryItemBase citem : visibleItems)
			if (citem.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE)
				lPhrases.add((SpannedPhrase) citem);		
		return lPhrases;
	}
	
	/**
	 * Resets the row map and pinned header state because old positions no longer describe the new
	 * data; the current filter is kept and applied to the new items.
	 */
	public void setItems(List<CategoryItemBase> items) {
		viewsByPosition.clear();
		headerPosition = -1;
		placeHolder.setVisibility(View.GONE);
		allItems.clear();
		expandFirstCategory = true;
		allItems.addAll(items);
		applyFilter();
	}

	private List<Integer> filterIndexes;

	/**
	 * Passing null removes filtering and shows every item.
	 */
	public void setFilter(List<Integer> indexes) {
		if (isFilterChanged(filterIndexes, indexes)) {
			filterIndexes = indexes;
			applyFilter();
		}
	}

	/**
	 * Indexes past the end of allItems are skipped, e.g. filter [0, 3, 7] over 5 items shows items
	 * 0 and 3 in that order.
	 */
	private void applyFilter() {
		if (filterIndexes == null) {
			visibleItems.clear();
			visibleItems.addAll(allItems);
		} else {
			List<CategoryItemBase> filtered = new ArrayList<CategoryItemBase>();
			for(int i : filterIndexes)
				if (i < allItems.size())
					filtered.add(allItems.get(i));
			visibleItems.clear();
			visibleItems.addAll(filtered);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	/**
	 * Returns null instead of throwing for positions outside the visible list.
	 */
	public CategoryItemBase getItemAt(int position) {
		return position >= 0 && visibleItems.size() > position
				? visibleItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The identity set makes each distinct controller toggle once, even when recycling left it
	 * under several positions.
	 */
	public void updateViews() {
		Set<PhraseBookItemController> toggled = Collections.newSetFromMap(new IdentityHashMap<PhraseBookItemController, Boolean>());
		for (Map.Entry<Integer, PhraseBookItemController> ent : viewsByPosition.entrySet()) {
			PhraseBookItemController view = ent.getValue();
			if (toggled.add(view))
				view.toggleExpanded();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CategoryItemBase citem = visibleItems.get(position);
		// Each item gets the current chat room before it is bound.
		citem.setContext(chatRoom);
		PhraseBookItemController holder = null;
		if (convertView == null) {
			switch (citem.getItemType()) {
			case SYSTEM:
				holder = new CategoryHeaderController(context, hudRoot);
				break;
			case CATEGORY:
				holder = new CategoryItemController(context, hudRoot, new CategoryItemController.CategoryItemListener() {
					@Override
					public void onPhraseSelected(SpannedPhrase phrase) {
						if (listener != null)
							listener.onPhraseSelected(phrase);
					}
					
					@Override
					public void onCategoryToggled(boolean expanded, final int pos) {
						if(expanded) {
							listView.postDelayed(new Runnable() {				
								@Override
								public void run() {
									listView.setSelection(pos);
								}
							}, 80);
						}
					}
					
					@Override
					public void onPhraseStateChanged(boolean speakerActive) {
						if (listener != null)
							listener.onStateChanged(speakerActive);
					}
					
					@Override
					public void onChildrenChanged() {
						notifyDataSetChanged();
					}
				});
				ChatSettings appSettings = chatRoom.getProfile2().getChatSettings();
				// The first category is opened automatically only a limited number of times
				if(position == 0 && expandFirstCategory && appSettings.getExpandCategory() < 2) {	
					appSettings.incrementExpandCategory();
					expandFirstCategory = false;
					((PhraseCategory)citem).expanded = true;
				}
				break;
			case PHRASE:
				holder = new PhraseItemController(context, hudRoot, new PhraseItemController.PhraseItemListener() {
					@Override
					public void onPhraseSelected(SpannedPhrase phrase) {
						if (listener != null)
							listener.onPhraseSelected(phrase);
					}
					
					@Override
					public void onPhraseStateChanged(boolean inUse) {
						if (listener != null)
							listener.onStateChanged(inUse);
					}
					
					@Override
					public void onChildrenChanged() {
						notifyDataSetChanged();
					}
				});
			}
			// New rows take their view from the controller; recycled rows recover the controller
			// from the view tag.
			convertView = holder.getView();
		} else {
			holder = (PhraseBookItemController) convertView.getTag();
		}
		// Stored after creation or reuse so the header and scroll logic can find the controller
		// now showing this position.
		viewsByPosition.put(position, holder);
		holder.setContentOrder(orderEnabled, contentOrder);

		if (citem.getItemType() == CategoryItemBase.ECategoryItemType.CATEGORY) {
			holder.bind(citem, position);
		} else {
			// Non-category rows get the base indent, and the top row also gets the same value as
			// extra spacing.
			holder.bindItem(citem, position, indent, position == 0 ? indent : 0);
		}
		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// The returned value must fall between 0 and getViewTypeCount() minus 1, or ListView
		// recycling breaks.
		return visibleItems.get(position).getItemType().getValue();
	}

	@Override
	public int getViewTypeCount() {
		return CategoryItemBase.ECategoryItemType.values().length;
	}

	/**
	 * Visible position of the category whose header is pinned, or -1 when none is.
	 */
	private int headerPosition;
	private CategoryHeader headerHolder;
	/**
	 * Read once through the program controller when the adapter is constructed.
	 */
	private int indent = (int) ProgramHelper.getProgramController().getResources().getDimension(R.dimen.chat_input_control_indent5);

	/**
	 * Inflated view that copies the title and icon of the pinned category; clicking it collapses
	 * that category.
	 */
	private class CategoryHeader implements View.OnClickListener {
		private Context context;
		private View headerView;
		private ImageView iconView;
		private TextView nameView;
		private int measuredHeight;

		private CategoryHeader(Context context) {
			this.context = context;
		}

		/**
		 * Inflates lazily on first use and reuses the same view afterwards.
		 */
		public View getOrCreateView() {
			if (headerView == null) {
				headerView = LayoutInflater.from(context).inflate(com.zenvitor.travel.android.R.layout.layout_categoryheader, null);
				bindViews();
				setupArrow();
			}
			return headerView;
		}

		/**
		 * Before layout the view height is 0, so the height measured at inflation is used; once
		 * laid out, the real height wins.
		 */
		public int getHeaderHeight() {
			int height = measuredHeight;
			if (headerView != null) {
				if (measuredHeight == 0)
					measuredHeight = headerView.getHeight();
				if (headerView.getHeight() == 0)
					height = measuredHeight;
				else
					height = headerView.getHeight();
			}
			return height;
		}

		private void bindViews() {
			nameView = (TextView) headerView.findViewById(com.zenvitor.travel.android.R.id.txtName);
			iconView = (ImageView) headerView.findViewById(com.zenvitor.travel.android.R.id.imgCategory);
			// Measuring unspecified gives a height before the header is attached anywhere.
			headerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			measuredHeight = headerView.getMeasuredHeight();
		}

		//region Setup

		private void setupArrow() {
			ImageView imgArrow = (ImageView) headerView.findViewById(com.zenvitor.travel.android.R.id.imgExpandCollapse);
			ImageLoaderHelper.displayResource(com.zenvitor.travel.android.R.drawable.ic_free_chat_arrow_up, imgArrow);
		}

		//endregion

		//region Properties

		public void setClickEnabled(boolean enabled) {
			if (headerView == null)
				return;
			if (!enabled)
				headerView.setOnClickListener(null);
			else
				headerView.setOnClickListener(this);
		}

		/**
		 * The title is set only when it differs, avoiding needless text relayout; a null bitmap
		 * hides the icon.
		 */
		public void setTitleAndIcon(String title, Bitmap iconBitmap) {
			try {
				if (nameView != null && title != null && !nameView.getText().toString().equals(title))
					nameView.setText(title);
	
				if (iconView != null) {
					iconView.setImageBitmap(iconBitmap);
					iconView.setVisibility(iconBitmap == null ? View.GONE : View.VISIBLE);
				}
			}
			catch(Exception ex) {
				nameView.setText(title);
				AppLogger.logUntaggedError(ex);
			}
		}

		//endregion

		@Override
		public void onClick(View v) {
			// Acts only if a controller is known for the pinned position; it resets and hides the
			// placeholder, collapses that category with the flag true, and clears the pinned
			// position.
			if (viewsByPosition.containsKey(headerPosition)) {
				if (placeHolder != null) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					placeHolder.setLayoutParams(params);
					placeHolder.requestLayout();
					placeHolder.scrollTo(0, 0);
					placeHolder.setVisibility(View.GONE);
				}
				
				((CategoryItemController) viewsByPosition.get(headerPosition)).setExpanded(false, true);			
				headerPosition = -1;
			}
		}
	}

	/**
	 * True as soon as any recorded row controller reports itself expanded.
	 */
	public boolean hasActiveView() {
		boolean viewExists = false;
		for (PhraseBookItemController view : viewsByPosition.values()) {
			viewExists = view.isExpanded();
			if (viewExists)
				break;
		}
		return viewExists;
	}

	private boolean isExpandedCategoryAt(int position) {
		CategoryItemBase item = getItemAt(position);
		return item != null && item.getItemType() == CategoryItemBase.ECategoryItemType.CATEGORY && ((PhraseCategory) item).expanded;
	}

	private CategoryHeader getHeaderView() {
		if (headerHolder == null)
			headerHolder = new CategoryHeader(context);
		return headerHolder;
	}

	/**
	 * A null phrase is ignored.
	 */
	public void selectPhrase(SpannedPhrase phrase) {
		if(phrase != null)
			findAndSelect(null, -1,visibleItems,phrase);
	}

	/**
	 * Top-level phrases match by target language and id; inside categories one level deep,
	 * sub-items match through indexOf, i.e. equals. The first match wins and later items are not
	 * checked.
	 */
	private boolean findAndSelect(PhraseCategory parentCategory, int parentPosition, List<CategoryItemBase> items, SpannedPhrase toSel) {
		boolean res = false;
		for (int i=0;i<items.size();i++) {
			CategoryItemBase item = items.get(i);
			if(item.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE) {	
				SpannedPhrase phrase = (SpannedPhrase)item;
				if (phrase.getTargetLang() == toSel.getTargetLang() && phrase.getId() == toSel.getId()) {
					selectPosition(parentCategory, parentPosition,i);
					return true;
				}
			} else  if(item.getItemType() == CategoryItemBase.ECategoryItemType.CATEGORY) {
				PhraseCategory category = (PhraseCategory)item; 
				int idx = category.getSubItems().indexOf(toSel);
				if(idx>=0) {
					selectPosition(category, i,idx);
					return true;
				}
			}			
		}

		return res;
	}

	/**
	 * For a phrase inside a category, position is the category row and position2 the sub-item
	 * index; the category is expanded and refreshed, then after 150 ms the list scrolls to the
	 * category row. For a top-level phrase, position2 is its row.
	 */
	private void selectPosition(final PhraseCategory parentCategory, final int position, final int position2) {		
		if (parentCategory != null) {
			parentCategory.expanded = true;
			notifyDataSetChanged();
			// The delay lets the refreshed list lay out the expanded rows before the selection is
			// set.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						listView.setSelection(position);
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}

				}
			}, 150);
		}
		else {
			listView.setSelection(position2);
		}
	}

	// Pins the header of the expanded category on top and fades it out as the category scrolls away
	private class HeaderScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Becomes true on the first scroll state change, so onScroll calls from the initial layout
		 * do not pin a header.
		 */
		private boolean scrolled = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			scrolled = true;
		}

		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (!scrolled)
				return;

			if (isExpandedCategoryAt(firstVisibleItem)) {
				final CategoryHeader headerHolder = getHeaderView();
				// The header is added to the placeholder once and rebound only when a different
				// category reaches the top.
				if (placeHolder.getChildCount() == 0 || headerPosition != firstVisibleItem) {
					if (placeHolder.getChildCount() == 0) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) context
								.getResources().getDimension(R.dimen.chat_phrasebook_category_height));
						placeHolder.addView(headerHolder.getOrCreateView(), 0, params);
					}
					PhraseCategory item = (PhraseCategory) getItemAt(firstVisibleItem);
					String title = item.getText();
					headerHolder.setTitleAndIcon(
							AppConfig.instance.getNetworkConfig().isDeveloperMode() ?
									String.format(Locale.ENGLISH, "%s [%d]", title, item.getSubItems().size()) : title, item.getBitmap());
					headerPosition = firstVisibleItem;
					placeHolder.setAlpha(1.0f);
					headerHolder.setClickEnabled(true);
				}
				if (placeHolder.getVisibility() != View.VISIBLE) {
					placeHolder.setVisibility(View.VISIBLE);
				}

				headerHolder.setClickEnabled(true);
				if (viewsByPosition.containsKey(headerPosition)) {			
					PhraseBookItemController view = viewsByPosition.get(headerPosition);
					if (view != null) {
						// Distance between the category row's bottom edge and the placeholder
						// height drives the fade.
						int anim = Math.abs(view.getView().getBottom()) - placeHolder.getHeight();
						// Example with placeholder height 60: bottom 90 gives anim 30 and alpha
						// 30/60 = 0.5; bottom 60 or 40 gives anim 0 after clamping, so the header
						// is fully transparent and stops taking clicks.
						if (placeHolder.getHeight() > anim) {
							anim = anim < 0 ? 0 : anim;
							if (anim > 0) {
								float alpha = (float)anim/placeHolder.getHeight();
								placeHolder.setAlpha(alpha);
							} else if (anim == 0) {
								headerHolder.setClickEnabled(false);
								placeHolder.setAlpha(0);
							} else {
								placeHolder.setAlpha(1);
							}
						} else if (placeHolder.getHeight() < anim) {
							// When anim is above the placeholder height, the alpha formula applies
							// only while the header height exceeds anim; otherwise the header is
							// fully opaque.
							if (headerHolder.getHeaderHeight() > anim) {
								float alpha = (float)anim/placeHolder.getHeight();
								placeHolder.setAlpha(alpha);
							} else {
								if (placeHolder.getAlpha() != 1) {
									placeHolder.setAlpha(1);
								}
							}
						}
					}
				}
			} else {
				// Any other row at the top hides the pinned header.
				if (placeHolder.getChildCount() != 0)
					placeHolder.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Null versus non-null counts as a change; otherwise lists differ when sizes differ or any
	 * pair of elements fails the != comparison.
	 */
	private boolean isFilterChanged(List<Integer> indexes1, List<Integer> indexes2) {
		boolean res = false;
		if (indexes1 == null != (indexes2 == null))
			res = true;
		else if (indexes1 != null) {
			if (indexes1.size() == indexes2.size()) {
				for (int i = 0; i < indexes1.size(); i++) {
					if (indexes1.get(i) != indexes2.get(i)) {
						res = true;
						break;
					}
				}
			} else
				res = true;
		}
		return res;
	}

	/**
	 * Receives phrase selections and speaker or in-use state changes forwarded from row
	 * controllers.
	 */
	public interface OnPhraseActionListener {
		public void onPhraseSelected(SpannedPhrase phrase);

		public void onStateChanged(boolean speakerActive);
	}
}
