/*
 * Builds a two-tab wallpaper picker with a system list and a custom list, and passes item taps to
 * a WallpaperClickListener as positions. A TabSelector keeps track of the current tab and restyles
 * the two tab buttons. showSource makes the matching list visible and sets the other to INVISIBLE.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class WallpaperChooser {

	private static enum WallpaperSource {
		CUSTOM, SYSTEM
	}

	private Context context;
	private View rootView;
	private TextView customTab;
	private TextView systemTab;
	private ListView systemList;
	private ListView customList;
	private TabSelector tabSelector;
	private WallpaperClickListener clickListener;

	public WallpaperChooser(Context context) {
		this.context = context;
		tabSelector = new TabSelector();
	}

	public void setClickListener(WallpaperClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_chosewallpaper, null);
			// bindViews must run first, since it fills the fields that bindListeners uses.
			bindViews();
			bindListeners();
		}
		return rootView;
	}

	private void bindViews() {
		customTab = (TextView) rootView.findViewById(R.id.btnCustom);
		systemTab = (TextView) rootView.findViewById(R.id.btnSystem);
		customList = (ListView) rootView.findViewById(R.id.lvWallpapersCustom);
		systemList = (ListView) rootView.findViewById(R.id.lvWallpapersSystem);

		tabSelector.registerTab(WallpaperSource.SYSTEM, systemTab);
		tabSelector.registerTab(WallpaperSource.CUSTOM, customTab);
		// This sets only the tab styling. Which list shows at the start is left to the layout
		// until a tab click calls showSource.
		tabSelector.select(WallpaperSource.SYSTEM);
	}

	private void bindListeners() {
		customList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (clickListener != null)
					clickListener.onCustomItemClick(position);
			}
		});
		systemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (clickListener != null)
					clickListener.onSystemItemClick(position);
			}
		});
		// A view holds one click listener, so these replace the listeners that registerTab set in
		// bindViews. A tab click therefore restyles the tabs and swaps the lists together.
		systemTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the tab that is already selected does nothing.
				if (tabSelector.getSelected() != WallpaperSource.SYSTEM) {
					tabSelector.select(WallpaperSource.SYSTEM);
					showSource(WallpaperSource.SYSTEM);
				}
			}
		});
		customTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabSelector.getSelected() != WallpaperSource.CUSTOM) {
					tabSelector.select(WallpaperSource.CUSTOM);
					showSource(WallpaperSource.CUSTOM);
				}
			}
		});
	}

	/**
	 * Both adapter setters need getView to have run, since the lists are found there.
	 */
	public void setSystemAdapter(BaseAdapter adapter) {
		systemList.setAdapter(adapter);
	}

	public void setCustomAdapter(BaseAdapter adapter) {
		customList.setAdapter(adapter);
	}

	public void showSource(WallpaperSource source) {
		if (source == WallpaperSource.CUSTOM) {
			customList.setVisibility(View.VISIBLE);
			systemList.setVisibility(View.INVISIBLE);
		} else if (source == WallpaperSource.SYSTEM) {
			systemList.setVisibility(View.VISIBLE);
			customList.setVisibility(View.INVISIBLE);
		}
	}

	public class TabSelector {
		private Map<WallpaperSource, TextView> tabs = new HashMap<WallpaperSource, TextView>();
		private WallpaperSource selected = WallpaperSource.SYSTEM;

		public void styleTab(TextView view, WallpaperSource source, boolean selected) {
			// Only the background drawable differs between selected and normal, and the text
			// colour is the same gray either way. SYSTEM uses the left drawables and CUSTOM the
			// right ones.
			int background = 0, textColor = ProgramHelper.getColor(R.color.lrp_gray2);
			switch (source) {
			case CUSTOM:
				background = selected ?  R.drawable.btn_gray_right_selected : R.drawable.btn_gray_right_normal;
				break;
			case SYSTEM:
				background = selected ?  R.drawable.btn_gray_left_selected : R.drawable.btn_gray_left_normal;
				break;
			}
			view.setBackgroundResource(background);
			view.setTextColor(textColor);
		}

		public WallpaperSource getSelected() {
			return selected;
		}

		/**
		 * The tag stores the source so that deselectAll and the click listener can read it back
		 * from the view.
		 */
		public void registerTab(final WallpaperSource source, TextView tab) {
			tab.setTag(source);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select((WallpaperSource) v.getTag());
				}
			});
			tabs.put(source, tab);
		}

		/**
		 * Every tab is restyled as normal before the chosen one is marked. The type must have been
		 * registered, or tabs.get returns null.
		 */
		public void select(WallpaperSource type) {
			deselectAll();
			TextView tab = tabs.get(type);
			styleTab(tab, type, true);
			selected = type;
		}

		public void deselectAll() {
			for (TextView tab : tabs.values())
				styleTab(tab, (WallpaperSource) tab.getTag(), false);
		}
	}

	public static interface WallpaperClickListener {
		void onCustomItemClick(int index);

		void onSystemItemClick(int index);
	}
}
