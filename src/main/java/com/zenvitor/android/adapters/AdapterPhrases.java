/*
 * Lists a phrasebook mixing system rows, categories and phrases, each drawn by a controller picked
 * by item type. It also pins a header over the list while the top visible row is an expanded
 * category. setItems resets all per-list state: the holders map, the selected position, the
 * overlay and the first-hint flag. getView records each position's controller in holders, which
 * the scroll listener, the header click, releaseViews and hasExpandedCategory read. The scroll
 * listener inflates the header into placeHolder once, rebinds it when the top category changes,
 * and fades it by the category row's bottom edge. scrollToPhrase expands a matching category
 * before scrolling to it.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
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
import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase.ECategoryItemType;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.controllers.CategoryHeaderController;
import com.zenvitor.android.controllers.CategoryItemController;
import com.zenvitor.android.controllers.PhraseBookItemController;
import com.zenvitor.android.controllers.PhraseItemController;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.entities.phrasebook.SystemCategoryItem;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.servers.mode.PhraseBookSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdapterPhrases extends BaseAdapter {
	private final HudRootView hudRoot;
	private final LayoutInflater inflater;
	private List<CategoryItemBase> items = new ArrayList<CategoryItemBase>();
	private final ListView listView;
	private final Context context;
	private PhraseBookSource pbContext;
	/**
	 * Maps each list position to the last controller bound there. Entries are not removed when a
	 * view is recycled for another position, so one controller can sit under several keys until
	 * setItems clears the map.
	 */
	private Map<Integer, PhraseBookItemController> holders = new HashMap<Integer, PhraseBookItemController>();
	/**
	 * Read once from a dimension resource and passed to bindItem for non-category rows.
	 */
	private int indent = (int) ProgramHelper.getResources().getDimension(R.dimen.chat_input_control_indent5);
	private final PhraseListener listener;
	private final RelativeLayout placeHolder;
	/**
	 * This is the position of the category shown in the pinned header; -1 means none is shown.
	 */
	private int selectedPosition;
	/**
	 * Allows a category at position 0 to be expanded automatically once per setItems call, subject
	 * to the chat-settings counter.
	 */
	private boolean firstHintPending;
	private CategoryHeader categoryHeader;
	private boolean keepExpanded;
	
	public AdapterPhrases(Context context, HudRootView viewHud, PhraseListener listener, PhraseBookSource pbContext, RelativeLayout placeHolder, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		hudRoot = viewHud;
		this.pbContext = pbContext;
		this.placeHolder = placeHolder;
		this.listView = listView;
		// A list view keeps a single scroll listener, so this replaces any listener set before.
		this.listView.setOnScrollListener(new ScrollListener());
		
		this.listView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Any system UI visibility change hides the pinned header.
				AdapterPhrases.this.placeHolder.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public void setItems(List<CategoryItemBase> items) {
		setItems(items, false);
	}
	
	public void setItems(List<CategoryItemBase> items, boolean keepExpanded) {
		this.keepExpanded = keepExpanded;
		// In developer mode a summary row is inserted at index 0 of the caller's own list before
		// it is copied. For example, two categories with 3 and 4 sub-items plus one loose phrase
		// give "[8 phrases, 2 sections]".
		if (AppConfig.instance.getNetworkConfig().isDeveloperMode() && items.size() > 0) {
			Pair<Integer, Integer> ip = countSections(items);
			String text = String.format("[%s phrases, %s sections]", String.valueOf(ip.first), String.valueOf(ip.second));
			items.add(0, new SystemCategoryItem(null, text));
		}
		// Old controllers and the selected position refer to the previous list, so they are
		// dropped before the new items are copied in.
		holders.clear();
		selectedPosition = -1;
		placeHolder.setVisibility(View.GONE);
		this.items.clear();
		firstHintPending = true;
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	private Pair<Integer, Integer> countSections(List<CategoryItemBase> items) {
		// Each category counts as one section and adds its sub-item count to phrases; system rows
		// count toward neither.
		int phrases = 0, sections = 0;
		for (CategoryItemBase item : items) {
			if (item.getItemType() == ECategoryItemType.CATEGORY) {
				sections++;
				phrases += ((PhraseCategory)item).getSubItems().size();
			} else if (item.getItemType() == ECategoryItemType.PHRASE) {
				phrases++;
			}
		}
		return new Pair<Integer, Integer>(phrases, sections);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public CategoryItemBase getItemAt(int position) {
		// Bounds-checked, unlike getView and getItemViewType, which index items directly.
		return position >= 0 && items.size() > position ? 
				items.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void releaseViews() {
		// Collapses every controller in holders that reports itself expanded.
		for (Map.Entry<Integer, PhraseBookItemController> entry : holders.entrySet()) {
			if (entry.getValue().isExpanded())
				entry.getValue().toggleExpanded();
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final CategoryItemBase item = items.get(position);
		PhraseBookItemController holder = null;
		ChatSettings chatSettings;
		// The phrasebook source is attached to the item every time its view is requested, before
		// binding.
		item.setContext(pbContext);
		
		// ListView only passes back a convertView of the same view type, so the tag's controller
		// always matches the item type.
		if (view == null) {
			switch (item.getItemType()) {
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
					public void onCategoryToggled(boolean isExpand, int pos) {
						if (isExpand) {
							// Selection is posted 80 ms later rather than run inside the toggle
							// callback.
							final int posChildFirst = pos;
							listView.postDelayed(new Runnable(){
								@Override
								public void run() {
									listView.setSelection(posChildFirst);
								}}, 80);
						}
					}
					
					@Override
					public void onPhraseStateChanged(boolean state) {
						if (listener != null)
							listener.onSelectionChanged(state);
					}
					
					@Override
					public void onChildrenChanged() {
						AdapterPhrases.this.notifyDataSetChanged();
					}
				});
				
				chatSettings = pbContext.getProfile2().getChatSettings();
				// Auto-expands the first category only when its view is first created and the
				// chat-settings counter is below 2. Counter 0 expands and becomes 1, 1 expands and
				// becomes 2, and 2 leaves the category closed with the flag still pending.
				if (position == 0 && firstHintPending) {
					if (chatSettings.getExpandCategory() < 2) {
						chatSettings.incrementExpandCategory();
						firstHintPending = false;
						((PhraseCategory) item).expanded = true;
					}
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
					public void onPhraseStateChanged(boolean state) {
						if (listener != null)
							listener.onSelectionChanged(state);
					}
					
					@Override
					public void onChildrenChanged() {
						AdapterPhrases.this.notifyDataSetChanged();
					}
				});
				break;
			}			
			view = holder.getView();
		} else {
			holder = (PhraseBookItemController) view.getTag();		
		}
		
		holders.put(position, holder);
				
		// Categories bind with their position only; other rows get the indent as a side inset and
		// also as a top inset only for row 0.
		if (item.getItemType() == ECategoryItemType.CATEGORY)
			holder.bind(item, position);
		else
			holder.bindItem(item, position, indent, position == 0 ? indent : 0);
			
		return view;
	}
	
	@Override
	public int getItemViewType (int position) {
		// Each type's getValue must fall between 0 and getViewTypeCount minus 1 for ListView
		// recycling to work.
		return items.get(position).getItemType().getValue();
	}
	
	@Override 
	public int getViewTypeCount() {
		return ECategoryItemType.values().length;
	}
		
	private class ScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Stays false until the first scroll-state change, so onScroll calls from the initial
		 * layout are ignored; nothing sets it back to false.
		 */
		private boolean scrolling = false;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			scrolling = true;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (!scrolling)
				return;
			
			if (isCategoryAt(firstVisibleItem)) {
				final CategoryHeader header = getCategoryHeader();
				// The header is rebound only when the overlay is still empty or a different
				// category has reached the top.
				if (placeHolder.getChildCount() == 0 || selectedPosition != firstVisibleItem) {
					if (placeHolder.getChildCount() == 0) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(				
								RelativeLayout.LayoutParams.MATCH_PARENT,
								(int) context.getResources().getDimension(R.dimen.chat_phrasebook_category_height));
						// The header view is added to placeHolder only once and reused afterwards.
						placeHolder.addView(header.getView(), 0, lp);
					}
					
					PhraseCategory category = (PhraseCategory) getItemAt(firstVisibleItem);
										
					String text = category.getText();
					// In developer mode the title gets the sub-item count, as in "Food [12]".
					if (AppConfig.instance.getNetworkConfig().isDeveloperMode())
						text = String.format(Locale.ENGLISH, "%s [%d]", text, category.getSubItems().size());
					
					header.bind(text, category.getBitmap());						
										
					selectedPosition = firstVisibleItem;
					
					placeHolder.setAlpha(1f);
					header.setClickable(true);
				}
				
				if (placeHolder.getVisibility() != View.VISIBLE)
					placeHolder.setVisibility(View.VISIBLE);
				
				header.setClickable(true);
				
				if (holders.containsKey(selectedPosition)) {					
					PhraseBookItemController holder = holders.get(selectedPosition);
					if (holder != null) {
						// This indent is the category row's bottom minus the overlay height. With
						// a 60 px overlay, a bottom at 90 gives 30, so alpha is 0.5. A bottom at
						// 40 gives -20, clamped to 0, which hides the header and stops clicks.
						int indent = Math.abs(holder.getView().getBottom()) - placeHolder.getHeight();												
						if (placeHolder.getHeight() > indent) {
							if (indent < 0) indent = 0;
							if (indent > 0) {
								float alpha = (float) indent / (float)placeHolder.getHeight();
								placeHolder.setAlpha(alpha);
							} else if ( indent == 0) {
								header.setClickable(false);
								placeHolder.setAlpha(0f);
							}
							else
								placeHolder.setAlpha(1f);
						} else {
							// When the row bottom lies more than the overlay height down, the
							// ratio is used only if the header is taller than indent; otherwise
							// full opacity is restored.
							if (placeHolder.getHeight() < indent) {
								if (header.getHeight() > indent) {
									float alpha = Float.valueOf(indent) / Float.valueOf(placeHolder.getHeight());
									placeHolder.setAlpha(alpha);
								} else if (placeHolder.getAlpha() != 1f) {
									placeHolder.setAlpha(1f);
								}								
							}
						}
					}
				}
			} else {
				// Once the top row is not an expanded category, the overlay is hidden if it was
				// ever filled.
				if (placeHolder.getChildCount() != 0)
					placeHolder.setVisibility(View.GONE);
			}
		}		
	}
	
	public boolean hasExpandedCategory() {
		// Returns true as soon as any recorded controller reports itself expanded.
		boolean hasExpanded = false;
		for (PhraseBookItemController item: holders.values()) {
			hasExpanded = item.isExpanded();
			if (hasExpanded)
				break;
		}
		
		return hasExpanded;
	}

	private boolean isCategoryAt(int position) {
		CategoryItemBase item = getItemAt(position);
		// Only expanded categories get the pinned header.
		return item != null && 
			   item.getItemType() == ECategoryItemType.CATEGORY &&
			   ((PhraseCategory)item).expanded;
	}
	
	private CategoryHeader getCategoryHeader() {
		if (categoryHeader == null)		
			categoryHeader = new CategoryHeader(context);
		return categoryHeader;
	}
	
	public void scrollToPhrase(SpannedPhrase phrase) {
		if (phrase != null) {
			findPhrase(null, -1, items, phrase);
		}
	}
	
	// Searches top-level phrases and the sub-items of categories, then scrolls to the match
	private boolean findPhrase(PhraseCategory category, int categoryPosition, List<CategoryItemBase> list, SpannedPhrase phrase) {
		boolean found = false;
		for (int index = 0; index < list.size(); index++) {
			CategoryItemBase item = list.get(index);
			if (item.getItemType() == ECategoryItemType.PHRASE) {
				SpannedPhrase candidate = (SpannedPhrase) item;
				// Loose phrases match on target language and id. Phrases inside a category are
				// found with indexOf, which uses equals.
				if (candidate.getTargetLang() == phrase.getTargetLang() && candidate.getId() == phrase.getId()) {
					showPosition(category, categoryPosition, index);
					return true;
				}
			} else if (item.getItemType() == ECategoryItemType.CATEGORY) {
				int indexOf = ((PhraseCategory) item).getSubItems().indexOf(phrase);
				if (indexOf >= 0) {
					showPosition((PhraseCategory) item, index, indexOf);
					return true;
				}
			}
		}
		// Returns false when nothing matches, because a match returns true directly.
		return found;
	}
	
	private void showPosition(PhraseCategory category, final int categoryPosition, int position) {
		// For a phrase inside a category, the category is expanded and refreshed, and after 150 ms
		// the list scrolls to the category row rather than the phrase's index within it.
		if (category != null) {
			category.expanded = true;
			notifyDataSetChanged();
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// The runnable runs later, outside any caller, so a selection failure is
						// logged instead of thrown.
						listView.setSelection(categoryPosition);
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}
				}
			}, 150L);
		} else {
			// For a loose phrase, the position is its index in items, selected at once.
			listView.setSelection(position);
		}
	}
	
	public static interface PhraseListener {
		void onPhraseSelected(SpannedPhrase phrase);
		void onSelectionChanged(boolean state);
	}
	
	private class CategoryHeader implements View.OnClickListener {
		private View headerView;
		private Context context;
		private TextView titleText;
		private ImageView categoryIcon;
		/**
		 * Height measured when the header is inflated. getHeight falls back to it while the
		 * laid-out view still reports 0.
		 */
		private int headerHeight;
		
		private CategoryHeader(Context context) {
			this.context = context;
		}
		
		public View getView() {
			if (headerView == null) {
				headerView = LayoutInflater.from(context).inflate(com.zenvitor.travel.android.R.layout.layout_categoryheader, null);
				this.findViews();
				setupArrow();
			}
			return headerView;
		}
		
		public int getHeight() {
			int height = 0;
			if (headerView != null) {
				if (headerHeight == 0)
					headerHeight = headerView.getHeight();
				height = headerView.getHeight() == 0 ? headerHeight :  headerView.getHeight(); 
			} else {
				height = headerHeight;
			}
			return height;
		}
		
		private void findViews() {
			titleText = (TextView) headerView.findViewById(com.zenvitor.travel.android.R.id.txtName);		
			categoryIcon = (ImageView) headerView.findViewById(com.zenvitor.travel.android.R.id.imgCategory);
			// Measuring with UNSPECIFIED gives the header a height before it is attached to the
			// overlay.
			headerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			headerHeight = headerView.getMeasuredHeight();
		}
		
		private void setupArrow() {
			ImageLoaderHelper.displayResource(com.zenvitor.travel.android.R.drawable.ic_free_chat_arrow_up,
					(ImageView) headerView.findViewById(com.zenvitor.travel.android.R.id.imgExpandCollapse));
		}
		
		public void setClickable(boolean clickable) {
			if (headerView != null) {
				// The listener is removed when the header is faded to zero alpha, so an invisible
				// header takes no taps.
				headerView.setOnClickListener(!clickable ? null : this);
			}
		}
		
		public void bind(String text, Bitmap categoryIconBitmap) {
			try {
				// The title is set only when the text differs from what is already shown.
				if (titleText != null && text != null  && !titleText.getText().toString().equals(text))
					titleText.setText(text);

				if (categoryIcon != null) {
					categoryIcon.setImageBitmap(categoryIconBitmap);
					categoryIcon.setVisibility(categoryIconBitmap == null ? View.GONE : View.VISIBLE);
				}
			}
			catch (Exception e) {
				// On any exception the title is set directly and the error is logged.
				titleText.setText(text);
				AppLogger.logUntaggedError(e);
			}			
		}

		@Override
		public void onClick(View v) {
			// Collapses the category under selectedPosition, hides and resets the overlay, and
			// sets selectedPosition to -1 so the next scroll rebinds the header.
			if (holders.containsKey(selectedPosition)) {
				if (placeHolder != null) {
					placeHolder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					placeHolder.requestLayout();
					placeHolder.scrollTo(0, 0);
					placeHolder.setVisibility(View.GONE);			
				}
				
				((CategoryItemController) holders.get(selectedPosition)).setExpanded(false, true);
				selectedPosition = -1;
			}
			
		}
	}
	
}
