/*
 * Lets the user edit a moments feed filter made of languages, categories and a location, all kept
 * in one shared TypedParams, filterState, which comes from the hosting ActivityMomentsFilters or
 * from setFilterState. restoreSelections pushes filterState into the three inner helpers (on
 * resume, reset, setFilterState and a location result). saveSelections pulls languages and
 * categories back (on pause, confirm, back and after a location result); location is written
 * straight into filterState when it is picked or cleared. Confirm and back compare the entry with
 * the config the task runner holds for the feed type; if it differs, the entry is stored, that
 * feed refreshed and queued in FragmentMoments.feedsToRefresh, and the listener is told. The
 * shared dialogContainer field makes the language picker, the location picker and the back prompt
 * do nothing while a dialog stored there is still open.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterLanguagesMultiSelect;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.controllers.MultiSelectController;
import com.zenvitor.android.controllers.IRemoteFileHandler;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.json.TypedParams;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.AppInfoHelpers;
import com.zenvitor.android.help_classes.MomentsFilterEntry;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.MomentFilter;
import com.zenvitor.android.messages.LanguageListItem;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.data.LocationEntry;
import com.zenvitor.android.module.moments.data.PlaceEntry;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.ui.activities.ActivityLocation;
import com.zenvitor.android.ui.activities.ActivityMomentsFilters;
import com.zenvitor.android.ui.custom.ImageViewButton;
import com.zenvitor.android.ui.custom.MyRoundedImageView;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentMomentsFilters extends HPFragment implements View.OnClickListener, IFragmentBase {

	/**
	 * Builds the category tiles itself, in rows inside pnlValues, instead of handing the adapter
	 * to a list view: updateLayout asks the adapter for each tile, sized from the panel width, and
	 * layoutRows wraps the tiles into horizontal rows. The selection lives in the adapter's
	 * selectedKeys set.
	 */
	private static class CategoriesFilter extends ProfileHolder {
		/**
		 * updateLayout calls createItemView directly, and the data set observer registered in
		 * CategoriesFilter rebuilds the rows whenever notifyDataSetChanged runs. getView reads the
		 * enclosing filter's current itemWidth and itemHeight.
		 */
		private class CategoryAdapter extends BaseAdapter {
			/**
			 * One category tile. It is kept in its root view's tag so it can be rebound to another
			 * item, and it listens to that item's flag download to swap the image.
			 */
			private class CategoryItemView implements IRemoteFileHandler {
				private View rootView;
				private MyRoundedImageView image;
				private LanguageListItem item;
				private TextView nameText;
				private View checkView;
				private int itemWidth;
				private int itemHeight;

				/**
				 * createItemView calls this before bind, so onLoaded decodes the downloaded file
				 * at the tile's current size.
				 */
				void setSize(int width, int height) {
					itemWidth = width;
					itemHeight = height;
				}

				public View createView() {
					// The layout is inflated and the click listener attached only once; later
					// calls return the same root view.
					if (rootView == null) {
						rootView = inflater.inflate(R.layout.layout_moment_category_filter, null);
						nameText = (TextView) rootView.findViewById(R.id.txtValue);
						checkView = rootView.findViewById(R.id.imgCheck);
						image = (MyRoundedImageView) rootView.findViewById(R.id.img);
						rootView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The listener reads the item and selectedKeys when the tap
								// happens, so it follows rebinding and any set installed later by
								// setSelectedKeys. Taking a key away is always allowed.
								if (selectedKeys.contains(item.getText())) {
									selectedKeys.remove(item.getText());
									updateCheckState();
								} else {
									// The limit is read on every tap. With a limit of 3 and 3 keys
									// chosen, a fourth tap shows the toast and returns without
									// changing the set.
									int maxSelectionCount = ProgramHelper.getProgramController().getPostSettings().getFilterCategoriesLimit();
									if (selectedKeys.size() >= maxSelectionCount) {
										Toast.makeText(context,
												String.format(ProgramHelper.getContextString(R.string.max_is_up_to_count), String.valueOf(maxSelectionCount)),
												Toast.LENGTH_SHORT)
												.show();
										return;
									}
									selectedKeys.add(item.getText());
									updateCheckState();
								}
							}
						});
					}
					return rootView;
				}

				public void bind(LanguageListItem pItem) {
					// Unsubscribing from the old item keeps a recycled tile from showing another
					// item's flag. pItem must not be null, because addListener is called on it.
					if (item != null)
						item.removeListener(this);
					item = pItem;
					item.addListener(this);
					// The gray placeholder shows until loadFlag reports back through onLoaded,
					// onProgress or onLoadStarted.
					ImageLoaderHelper.displayResource(R.drawable.gray_big, image);
					nameText.setText(pItem.getSearchText());
					item.loadFlag();
					updateCheckState();
				}

				private void updateCheckState() {
					// A tile counts as checked when its item.getText() is in selectedKeys; a
					// checked tile gets the category tint and the check mark.
					if (selectedKeys.contains(item.getText())) {
						image.setTintColor(ProgramHelper.getColorCompat(com.zenvitor.android.common.R.color.lrp_cat_tint_color));
						checkView.setVisibility(View.VISIBLE);
					} else {
						image.setTintColor(null);
						checkView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoaded(RemoteFileArgs args) {
					// A finished download is drawn at itemWidth by itemHeight; anything else falls
					// back to the placeholder figure.
					if (args.isDownloaded())
						ImageLoaderHelper.displayFileSized(args.getFile(), image, itemWidth, itemHeight);
					else
						onLoadStarted();
				}

				@Override
				public void onProgress(int progress) {
					// The int is used as a drawable resource id; onLoadStarted passes the
					// placeholder figure this way.
					ImageLoaderHelper.displayResource(progress, image);
				}

				@Override
				public void onLoadStarted() {
					onProgress(R.drawable.ic_moments_placeholder_figure);
				}
			}

			/**
			 * Filled once in the constructor; its order is the order of the tiles.
			 */
			private List<LanguageListItem> items = new ArrayList<LanguageListItem>();
			private final Context context;
			private final LayoutInflater inflater;
			/**
			 * Keys are compared with item.getText(). setSelectedKeys replaces the whole set.
			 */
			private Set<String> selectedKeys = new HashSet<String>();

			@Override
			public Object getItem(int position) {
				return getItemAt(position);
			}

			private CategoryAdapter(Context context) {
				this.context = context;
				this.inflater = LayoutInflater.from(this.context);

				// Only categories for the dispatcher's language code that are flagged for moments
				// get a tile, in the order the cache returns them.
				for (OptionEntry c : getProfile2().getCacheHelper().getCategoryListFor(getProfile2().getDispatcher().getLanguageCode()))
					if (c.getData().isUseInMoments())
						items.add(new LanguageListItem(getProfile2(), c));
			}

			private Set<String> getSelectedKeys() {
				return selectedKeys;
			}

			/**
			 * The set is installed as given. notifyDataSetChanged reaches the observer, which runs
			 * updateLayout and rebinds every tile with its new check state.
			 */
			private void setSelectedKeys(Set<String> selectedKeys) {
				this.selectedKeys = selectedKeys;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return items.size();
			}

			public LanguageListItem getItemAt(int position) {
				// Returns null for a position past the end.
				return items.size() > position ? items.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				return createItemView(position, itemWidth, itemHeight, view, parent);
			}

			/**
			 * A passed view brings its CategoryItemView along in its tag; without one, a new tile
			 * and view are created and linked through the tag.
			 */
			public View createItemView(int position, int itemWidth, int itemHeight, View view, ViewGroup parent) {
				LanguageListItem item = getItemAt(position);
				CategoryItemView itemView;
				if (view == null) {
					itemView = new CategoryItemView();
					view = itemView.createView();
					view.setTag(itemView);
				} else {
					itemView = (CategoryItemView) view.getTag();
				}
				itemView.setSize(itemWidth, itemHeight);
				itemView.bind(item);
				return view;
			}
		}

		/**
		 * Width the rows were last built for; the global layout listener compares against it.
		 */
		private int panelWidth;
		/**
		 * Stays at 1 until updateLayout first computes real sizes.
		 */
		private int itemWidth = 1;
		private int itemHeight = 1;
		private final int indent = ProgramHelper.getContextResources().getDimensionPixelSize(R.dimen.indent_5);
		private final int minItemSize = ProgramHelper.getContextResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.min_size_moment_edit_category);
		private final int maxItemSize = ProgramHelper.getContextResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.max_size_moment_edit_category);
		private final CategoryAdapter adapter;
		private List<View> itemViews = new ArrayList<View>();
		private View container;
		private LinearLayout valuesPanel;

		private CategoriesFilter(ProfileContext profile, View container) {
			super(profile);
			this.container = container;
			valuesPanel = (LinearLayout) this.container.findViewById(R.id.pnlValues);
			// layoutRows adds views, which causes more layout passes. Checking the width first
			// keeps those passes from rebuilding the rows when the width is unchanged.
			valuesPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (panelWidth != valuesPanel.getWidth())
						updateLayout();
				}
			});
			adapter = new CategoryAdapter(this.container.getContext());
			// Any notifyDataSetChanged, such as the one in setSelectedKeys, rebuilds the rows with
			// the fresh selection.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					updateLayout();
				}
			});
		}

		/**
		 * Height is 60% of width; a width of 200 gives a height of 120. Earlier tile views are
		 * passed back by position, so tiles are reused and only rebound.
		 */
		private void updateLayout() {
			panelWidth = valuesPanel.getWidth();
			itemWidth = calcItemSize(panelWidth, indent);
			itemHeight = (int) (itemWidth * 0.6f);
			List<View> views = new ArrayList<View>(adapter.getCount());
			for (int i = 0; i < adapter.getCount(); ++i) {
				View convertView = i < itemViews.size() ? itemViews.get(i) : null;
				views.add(adapter.createItemView(i, itemWidth, itemHeight, convertView, null));
			}
			itemViews = views;
			layoutRows(views);
		}

		/**
		 * Fills rows greedily. Each tile takes itemWidth plus indent from the remaining space, and
		 * a new row starts once the next tile would drive the space below zero. With panelWidth
		 * 500, itemWidth 150 and indent 10, the space goes 500, 340, 190, 30; the fourth tile
		 * fails 30 - 150 >= 0, so each row holds three tiles.
		 */
		private void layoutRows(List<View> views) {
			valuesPanel.removeAllViews();
			List<List<View>> rows = new ArrayList<List<View>>();

			List<View> row = null;
			int remainingSpace = panelWidth;
			for (int i = 0; i < views.size(); ++i) {
				View view = views.get(i);
				if (remainingSpace - itemWidth < 0) {
					if (row != null && row.size() > 0)
						rows.add(row);
					row = null;
					remainingSpace = panelWidth;
				}
				if (row == null) {
					row = new ArrayList<View>();
				}
				remainingSpace -= itemWidth + indent;
				row.add(view);
			}

			if (row != null && row.size() > 0)
				rows.add(row);

			for (int i = 0; i < rows.size(); ++i) {
				List<View> rowViews = rows.get(i);
				LinearLayout rowLayout = new LinearLayout(ProgramHelper.getContext());
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setDividerDrawable(ProgramHelper.getDrawableCompat(com.zenvitor.android.common.R.drawable.divider_5dp));
				rowLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
				for (View v : rowViews) {
					// The tiles are reused, so each one is still inside a row layout from the last
					// pass. Android refuses to add a view that already has a parent, so it is
					// detached first.
					ViewParent parent = v.getParent();
					if (parent != null)
						((ViewGroup) parent).removeView(v);
					rowLayout.addView(v, itemWidth, itemHeight);
				}
				valuesPanel.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		/**
		 * The first loop pass, i = 1, already decides the result. result is then widthSpace
		 * itself. A panel at least maxItemSize wide gets maxItemSize, and one between the bounds
		 * gets its own width. Larger i only give smaller values, so a panel narrower than
		 * minItemSize, including width 0 before the first layout, ends at minItemSize.
		 */
		private int calcItemSize(int widthSpace, int indent) {
			int minItemsLine = 1;
			int maxItemsPerLine = 10;
			int result;
			for (int i = minItemsLine; i <= maxItemsPerLine; ++i) {
				result = (widthSpace - (i - 1) * indent) / i;
				if (result >= maxItemSize)
					return maxItemSize;
				if (result >= minItemSize && result <= maxItemSize)
					return result;
			}
			// no item count fits the bounds: fall back to the minimal size
			return minItemSize;
		}

		/**
		 * A stored key is kept only if the cache still resolves it to a category flagged for
		 * moments, and the entry's code is what gets selected. The set drops duplicates. An empty
		 * list selects nothing.
		 */
		public void loadSelectedCategories(TypedParams filterState) {
			Set<String> selectedKeys = new HashSet<String>();

			Set<String> rawKeys = new HashSet<String>(filterState.getParams().getFilterValues());
			if (!rawKeys.isEmpty()) {
				for (String key : rawKeys) {
					OptionEntry optionEntry = getProfile2().getCacheHelper().getCategoryItem(key);
					if (optionEntry != null && optionEntry.getData().isUseInMoments()) {
						selectedKeys.add(optionEntry.getCode());
					}
				}
			}

			adapter.setSelectedKeys(selectedKeys);
		}

		/**
		 * The stored list follows the HashSet's iteration order, not the order of the tiles.
		 */
		public void saveSelectedCategories(TypedParams typedParams) {
			List<String> selectedKeys = getSelectedCategories();
			typedParams.getParams().setFilterValues(selectedKeys);
		}

		public List<String> getSelectedCategories() {
			List<String> selectedKeys = new ArrayList<String>(adapter.getSelectedKeys());
			return selectedKeys;
		}
	}

	/**
	 * An inner class, so it works with the fragment's profile, filterState, dialogContainer and
	 * dialogView.
	 */
	private class LanguageFilter implements View.OnClickListener {

		private View container;
		private TextView languagesText;
		private ImageViewButton clearButton;
		private AdapterLanguagesMultiSelect langAdapter;

		LanguageFilter(View container) {
			this.container = container;
			this.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLanguagePicker();
				}
			});
			languagesText = (TextView) this.container.findViewById(R.id.txtValue);
			clearButton = (ImageViewButton) this.container.findViewById(R.id.btnClearLanguage);

			langAdapter = new AdapterLanguagesMultiSelect(this.container.getContext(), getProfile(), 3);
			//filter adapter items which are marked as not available
			List<LanguageEntry> items = getProfile().getCacheHelper().getPrimaryList();
			ArrayList<LanguageItem> result = new ArrayList<LanguageItem>();
			for (LanguageEntry item : items) {
				if (item.getData().isAvailable())
					result.add(new LanguageItem(getProfile(), item, true));
			}
			langAdapter.setItems(result);
		}

		/**
		 * The activity comes from the program controller, not from getActivity. Nothing opens when
		 * another tracked dialog is showing or there is no current activity.
		 */
		private void openLanguagePicker() {
			Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			if (dialogContainer != null || activity == null)
				return;

			MultiSelectController controller = new MultiSelectController(getProfile(), activity, -1);
			controller.setAdapter(langAdapter);
			dialogView = new DialogView(container.getContext());
			dialogView.setTitle(ProgramHelper.getContextString(R.string.language));
			dialogView.setContent(controller.getView());
			dialogView.setColorScheme(DialogView.EColorScheme.Light);
			dialogView.addButton(1, ProgramHelper.getContextString(R.string.cancel), null);
			dialogView.addButton(2, ProgramHelper.getContextString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK commits the picker's choice into the adapter and shows it. filterState
					// only gets it at the next saveSelections.
					langAdapter.commitSelection();
					showLanguages(langAdapter.getSelectedItems());
				}
			});

			dialogContainer = Dialogs.showView(activity, dialogView);
			// The list fills after the first layout, so the dialog takes the screen's width for its names.
			dialogContainer.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Every dismissal, including one after OK, calls reloadItems. It also clears
			// dialogContainer so a picker can open again, and recycles the view.
			dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					langAdapter.reloadItems();
					dialogContainer = null;
					if (dialogView != null) {
						dialogView.recycle();
						dialogView = null;
					}
				}
			});
		}

		/**
		 * With no available languages, the stored labels are left as they are. Codes are
		 * deduplicated through the set, so their order is not kept.
		 */
		private void saveLanguages(TypedParams params) {
			if (langAdapter.getCount() > 0) {
				Set<String> selectedItems = new HashSet<String>();
				for (LanguageItem item : langAdapter.getSelectedItems()) {
					selectedItems.add(item.getCode());
				}
				List<String> result = new ArrayList<String>(selectedItems);
				params.getParams().setFilterLabels(result);
			}
		}

		/**
		 * Replaces the adapter's selection with the stored codes and shows the result. This is
		 * skipped when the adapter has no items.
		 */
		private void loadLanguages(TypedParams params) {
			if (langAdapter.getCount() > 0) {
				Set<String> languageCodes = new HashSet<String>(params.getParams().getFilterLabels());
				langAdapter.setSelectedKeys(languageCodes);
				showLanguages(langAdapter.getSelectedItems());
			}
		}

		/**
		 * Names are joined by five spaces. An empty list hides the text and turns the clear button
		 * back into an unclickable "view more" icon.
		 */
		private void showLanguages(List<LanguageItem> items) {
			if (!items.isEmpty()) {
				StringBuilder langText = new StringBuilder();
				for (int i = 0; i < items.size(); ++i) {
					LanguageItem item = items.get(i);
					langText.append(item.getSearchText());
					if (i + 1 < items.size())
						langText.append("     ");//5 spaces
				}
				languagesText.setText(langText);
				languagesText.setVisibility(View.VISIBLE);
				clearButton.setClickable(true);
				clearButton.setOnClickListener(this);
				clearButton.setImagesResources(R.drawable.ic_close_photo, R.drawable.ic_close_photo);
			} else {
				languagesText.setVisibility(View.GONE);
				languagesText.setText("");
				clearButton.setOnClickListener(null);
				clearButton.setClickable(false);
				clearButton.setImagesResources(R.drawable.ic_view_more_nor, R.drawable.ic_view_more_pre);
			}
		}

		@Override
		public void onClick(View view) {
			// Clearing empties only the language labels in filterState and reloads them, which
			// clears the adapter's selection and the text. Categories and location stay as they
			// are.
			if (view.getId() == clearButton.getId()) {
				filterState.getParams().setFilterLabels(new ArrayList<String>());
				loadLanguages(filterState);
			}
		}
	}

	/**
	 * Location has no view holding its value: picking and clearing write straight into
	 * filterState, and loadLocation redraws from it.
	 */
	private class LocationFilter implements View.OnClickListener {
		private View container;
		private TextView locationText;
		private ImageViewButton clearButton;
		private View valueContainer;

		LocationFilter(View container) {
			this.container = container;
			this.locationText = (TextView) this.container.findViewById(R.id.txtValue);
			this.valueContainer = this.container.findViewById(R.id.pnlValue);
			this.clearButton = (ImageViewButton) this.container.findViewById(R.id.btnClearLocation);
			this.container.setOnClickListener(this);
		}

		private void openLocationPicker() {
			Activity activity = getActivity();
			if (activity == null || dialogContainer != null)
				return;

			// The picker has three outcomes. A message appears if
			// VersionInfoHandler.addListener(null) returns false. An update prompt appears if flag
			// 4096 is set. Otherwise ActivityLocation opens with near-me shown, and its result
			// reaches this fragment's onActivityResult under request code 501. Only the update
			// prompt is tracked in dialogContainer.
			if (!VersionInfoHandler.instance.addListener(null)) {
				Dialogs.showMessage(activity, null, ProgramHelper.getContextString(R.string.sorry_cant_access_content_at_the_moment),
						ProgramHelper.getContextString(R.string.ok), null, null, null, null, null);
			} else if (VersionInfoHandler.instance.hasFlag(4096)) {
				dialogContainer = Dialogs.showMessage(
						activity,
						null,
						ProgramHelper.getContextString(R.string.for_using_location_feature_update_your_build),
						ProgramHelper.getContextString(R.string.ok),
						null,
						null, null,
						ProgramHelper.getContextString(R.string.update),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppInfoHelpers.ApplicationHelper.openUpdatePage();
							}
						}
				);
				// The prompt can only be closed by its buttons. Its dismissal frees
				// dialogContainer so the picker can run again.
				dialogContainer.setCancelable(false);
				dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogContainer = null;
					}
				});
			} else {
				Intent i = new Intent(activity, ActivityLocation.class);
				ActivityLocation.putShowNearMe(i, true);
				FragmentMomentsFilters.this.startActivityForResult(i, 501);
			}
		}
		
		/**
		 * Only an OK result with code 501 is applied. The MomentFilter JSON in the "Tag" extra
		 * supplies the address, the filter item from its location and the filter period from its
		 * position, and then every filter redraws. Any exception, including one from a null data
		 * intent, is logged and swallowed.
		 */
		public void onLocationResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 501) {
					try {
						MomentFilter momentFilter = MomentFilter.fromJson(data.getStringExtra("Tag"));
						MomentsFilterEntry filterEntry = filterState.getParams();
						filterEntry.setAddress(momentFilter.getAddress());
						filterEntry.setFilterItem(momentFilter.getLocation());
						filterEntry.setFilterPeriod(momentFilter.getPosition());
						restoreSelections();
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}
				}
			}
		}

		/**
		 * The shown text follows this order. A filter item shows the entry's address, or the
		 * item's own address if that is empty. Otherwise a filter period shows its address, or
		 * "nearby" when it has none. With neither, location stays null and the value is hidden.
		 */
		public void loadLocation(TypedParams filterState) {
			String location = null;
			MomentsFilterEntry filterEntry = filterState.getParams();
			PlaceEntry filterItem = filterEntry.getFilterItem();
			if (filterItem != null) {
				location = filterEntry.getAddress();
				if (TextUtils.isEmpty(location))
					location = filterItem.getAddress();
			} else {
				LocationEntry filterPeriod = filterEntry.getFilterPeriod();
				if (filterPeriod != null) {
					if (TextUtils.isEmpty(filterPeriod.getAddress()))
						location = ProgramHelper.getContextString(R.string.nearby);
					else
						location = filterPeriod.getAddress();
				}
			}

			showLocation(location);
		}

		/**
		 * The clear button is wired and shows a close icon only while there is text; otherwise it
		 * becomes an unclickable "view more" icon and the value panel is hidden.
		 */
		private void showLocation(String location) {
			if (!TextUtils.isEmpty(location)) {
				locationText.setText(location);
				clearButton.setImagesResources(R.drawable.ic_close_photo, R.drawable.ic_close_photo);
				clearButton.setClickable(true);
				clearButton.setOnClickListener(this);
				valueContainer.setVisibility(View.VISIBLE);
			} else {
				locationText.setText("");
				clearButton.setImagesResources(R.drawable.ic_view_more_nor, R.drawable.ic_view_more_pre);
				clearButton.setOnClickListener(null);
				clearButton.setClickable(false);
				valueContainer.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// This one listener serves both the panel, set in the constructor, and the clear
			// button, wired by showLocation.
			if (v.getId() == container.getId()) {
				openLocationPicker();
			} else if (v.getId() == clearButton.getId()) {
				// All three location fields are cleared together, so loadLocation then finds
				// nothing and hides the value.
				MomentsFilterEntry filterEntry = filterState.getParams();
				filterEntry.setAddress((String)null);
				filterEntry.setFilterItem((PlaceEntry)null);
				filterEntry.setFilterPeriod((LocationEntry)null);
				loadLocation(filterState);
			}
		}
	}

	private View backButton;
	private View resetButton;
	private View confirmButton;
	private TextView titleView;
	private LanguageFilter languageFilter;
	private com.zenvitor.android.ui.fragments.FragmentMomentsFilters.CategoriesFilter categoriesFilter;
	private LocationFilter locationFilter;
	private FilterListener listener;
	/**
	 * Shared by all three helpers, which read and write it in place.
	 */
	private TypedParams filterState;
	/**
	 * Set while a tracked dialog is showing and cleared by each dialog's dismiss listener.
	 */
	private DialogContainer dialogContainer;
	private DialogView dialogView;

	public void setListener(FilterListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_momentsfilters, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host must be ActivityMomentsFilters, or this cast throws. The filters are first
		// filled later, in onResume.
		filterState = ((ActivityMomentsFilters) getActivity()).getFilterData();	
		findViews(view);
		setupViews(view);
	}

	protected void findViews(View view) {
		titleView = (TextView) view.findViewById(R.id.txtHeader);	
		backButton = view.findViewById(R.id.btnBack);
		resetButton = view.findViewById(R.id.btnReset);
		confirmButton = view.findViewById(R.id.btnConfirm);
		languageFilter = new LanguageFilter(view.findViewById(R.id.pnlLanguage));
		locationFilter = new LocationFilter(view.findViewById(R.id.pnlLocation));
		categoriesFilter = new CategoriesFilter(getProfile(), view.findViewById(R.id.pnlCategories));
	}

	protected void setupViews(View view) {
		titleView.setText(ProgramHelper.getContextString(R.string.filter));
		backButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == backButton.getId()) {
			onBackRequested();
		} else if (view.getId() == confirmButton.getId()) {
			confirmChanges();
		} else if (view.getId() == resetButton.getId()) {
			// Reset swaps in an empty entry and redraws every filter. Nothing is stored until
			// confirm or a Yes on back.
			filterState.setParams(MomentsFilterEntry.createEmpty());
			restoreSelections();
		}
	}

	/**
	 * Reads the current UI into filterState, then compares it with the config stored for this feed
	 * type. Only a difference is stored, but the listener is always called and told whether
	 * anything changed.
	 */
	private void confirmChanges() {
		saveSelections();
		MomentsFilterEntry filterParams = filterState.getParams();
		boolean isChanged = !filterParams.equalsEntry(getProfile().getTaskRunner().getConfig(filterState.getType()));
		if (isChanged)
			saveFilterData(filterParams);

		if (listener != null)
			listener.onFilterResult(filterState, isChanged);
	}

	/**
	 * FeedType is parsed from the same type string that keys the stored config. The feed is
	 * refreshed now and also queued for FragmentMoments.
	 */
	private void saveFilterData(MomentsFilterEntry filterParams) {
		FeedType feedType = FeedType.fromString(filterState.getType());
		getProfile().getTaskRunner().putConfig(filterState.getType(), filterParams.copy());
		getProfile().getMomentsModule().getFeed().refreshFeed(feedType);
		FragmentMoments.feedsToRefresh.add(feedType);
	}

	/**
	 * Does nothing while a tracked dialog is open. Unchanged filters go straight to the listener
	 * with false. Changed ones bring up a Yes/No/Cancel prompt: Yes stores them and reports true,
	 * No reports false, and Cancel only closes the prompt.
	 */
	private void onBackRequested() {
		FragmentActivity activity = getActivity();
		if (activity == null || dialogContainer != null)
			return;

		saveSelections();
		// Declared final so the Yes handler can store this same entry.
		final MomentsFilterEntry entryFilter = filterState.getParams();
		boolean isFilterChanged = !entryFilter.equalsEntry(getProfile().getTaskRunner().getConfig(filterState.getType()));
		if (isFilterChanged) {
			dialogContainer = Dialogs.showMessage(
					activity,
					null,
					ProgramHelper.getContextString(R.string.do_you_want_to_save_changes),
					ProgramHelper.getContextString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveFilterData(entryFilter);
							if (listener != null)
								listener.onFilterResult(filterState, true);
						}
					}, 
					ProgramHelper.getContextString(R.string.no), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null)
								listener.onFilterResult(filterState, false);
						}
					},
					ProgramHelper.getContextString(R.string.cancel),
					null
					);
			dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogContainer = null;
				}
			});
		} else {
			if (listener != null)
				listener.onFilterResult(filterState, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the page is shown again, the filters are redrawn from filterState.
		restoreSelections();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Writes languages and categories back whenever the page leaves the foreground, for
		// example while ActivityLocation is open.
		saveSelections();
	}

	/**
	 * Before findViews has run, restoreSelections returns at once, and the state is shown later in
	 * onResume.
	 */
	public void setFilterState(TypedParams filterState) {
		this.filterState = filterState;
		restoreSelections();
	}

	private void saveSelections() {
		// backButton is null until findViews has run and created the helpers, so this guards both
		// save and restore.
		if (filterState == null || backButton == null)
			return;

		languageFilter.saveLanguages(filterState);
		categoriesFilter.saveSelectedCategories(filterState);
	}

	private void restoreSelections() {
		if (filterState == null || backButton == null)
			return;

		languageFilter.loadLanguages(filterState);
		categoriesFilter.loadSelectedCategories(filterState);
		locationFilter.loadLocation(filterState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After the location result is applied, the current language and category selection is
		// written back into filterState too.
		if (requestCode == 501) {
			locationFilter.onLocationResult(requestCode, resultCode, data);
			saveSelections();
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			onBackRequested();
			break;
		}
		return true;
	}

	@Override
	public int getFragmentType() {
		return ActivityMomentsFilters.MomentsFiltersPage.FILTERS.getPageIndex();
	}

	/**
	 * updated is true only when the edited filter was stored as the feed's new config.
	 */
	public interface FilterListener {
		void onFilterResult(TypedParams filterState, boolean updated);
	}
}
