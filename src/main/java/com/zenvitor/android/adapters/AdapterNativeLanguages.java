/*
 * Shows a profile's spoken languages in a list, one row per language, with a flag, a translated
 * name, a rating label and a delete button that appears only in edit mode. The adapter owns the
 * list. addLanguage, removeLanguage and setLanguages change it and call notifyDataSetChanged, so
 * the list view rebinds rows through getView. Each row's ViewHolder is built once, stored as the
 * view's tag, and rebound to whichever language sits at that position when the row is reused. The
 * name and flag come from the environment's cache helper. A flag that loads later is applied only
 * if the row still shows the same language.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RatingLabels;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.ViewRating;
import com.zenvitor.android.ui.fragments.FragmentRegistrationFull3;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterNativeLanguages extends BaseAdapter {

	/**
	 * These constants are compared with showSource in onRatingChanged to pick the analytics event
	 * name. Any value other than SOURCE_EDIT_PROFILE is logged under the registration event.
	 */
	public static int SOURCE_EDIT_PROFILE = 0;
	public static int SOURCE_REGISTRATION = 1;
	
	private final boolean isEditMode;
	/**
	 * When false, the last remaining row hides its delete button, and a click at that point shows
	 * a toast instead of removing the language.
	 */
	private final boolean isCanRemoveLast;
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * setLanguages swaps in a copy of the caller's list, so later changes to that list do not show
	 * here.
	 */
	private List<MomentFilter> languages = new ArrayList<MomentFilter>();
	private final int layoutId;
	private ProfileContext environment;
	private HPFragment fragment; // This is to check if we want to call the handler or not in Reg screen
	
	private int showSource;	
	
	private ProfileContext getEnvironment() { return environment; }
	
	/**
	 * This constructor leaves fragment null, so a deletion never sends a handler message.
	 */
	public AdapterNativeLanguages(ProfileContext environment, Context context, boolean isEditMode, boolean isCanRemoveLast, int layoutId, int showSource) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);	
		this.showSource = showSource;
		this.environment = environment;
		
		this.layoutId = layoutId;
		this.isEditMode = isEditMode;
		this.isCanRemoveLast = isCanRemoveLast;
	}
	public AdapterNativeLanguages(ProfileContext environment, Context context, boolean isEditMode, boolean isCanRemoveLast, int layoutId, int showSource, HPFragment instance) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);	
		this.showSource = showSource;
		this.environment = environment;
		
		this.layoutId = layoutId;
		this.isEditMode = isEditMode;
		this.isCanRemoveLast = isCanRemoveLast;
		this.fragment = instance;
	}
	
	/**
	 * Builds a read-only adapter: edit mode and removing the last item are both off, so every
	 * delete button stays hidden.
	 */
	public AdapterNativeLanguages(ProfileContext environment, Context context, int showSource) {
		this(environment,
				context,
				false, 
				false, 
				R.layout.layout_settings_value_native_language,
				showSource,
				null);
	}
	
	public void addLanguage(MomentFilter languageSelected) {
		languages.add(languageSelected);
		notifyDataSetChanged();
	}
	
	public void removeLanguage(MomentFilter language) {
		// Removes the first element equal to the argument. If there is none, the list is unchanged
		// but rows are still refreshed.
		languages.remove(language);				
		notifyDataSetChanged();
	}
	
	public void setLanguages(List<MomentFilter> languages) {
		this.languages = new ArrayList<MomentFilter>(languages);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return languages.size();
	}
	
	public MomentFilter getLanguageAt(int position) {
		// Returns null past the end; a negative position still reaches get and throws.
		return languages.size() > position ? 
				languages.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getLanguageAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when a language is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MomentFilter language = getLanguageAt(position);
		ViewHolder holder = null;
		
		if (view == null) {
			holder = new ViewHolder();
			view = holder.createView();
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.bind(language);
		
		return view;
	}

	/**
	 * This is the live list, and changing it directly does not call notifyDataSetChanged.
	 */
	public List<MomentFilter> getLanguages() {
		return languages;
	}
	
	public class ViewHolder implements View.OnClickListener, ViewRating.OnRatingChangeListener {
		private LanguageEntry languageInfo;		
		private MomentFilter language;
		private ImageView flagImage;
		private TextView nameText;
		private TextView experienceText;
		private View view;
		private View deleteButton;
		
		/**
		 * Sets any non-null drawable without checking what the row shows; bind replaces it on
		 * every call with a callback that checks.
		 */
		private BitmapLoader.BitmapCallback imageCallback = new BitmapLoader.BitmapCallback(){

			@Override
			public void onBitmapLoaded(BitmapDrawable bd, RemoteImageArgs params) {
				if (bd != null)
					flagImage.setImageDrawable(bd);
			}
		};
		
		public View createView() {
			if (view == null) {
				view = inflater.inflate(layoutId, null);
				findViews();
			}
			return view;
		}
		
		public void bind(MomentFilter l) {
			language = l;
			// The cache lookup uses the language's locale. When it returns null, only the flag is
			// cleared and the name keeps its previous text.
			languageInfo = getEnvironment().getCacheHelper().getPrimaryItem(l.getLocale());
			
			if (languageInfo != null) {
				nameText.setText(AppLanguageHelper.getTranslatedText(languageInfo, 
						getEnvironment().getDispatcher().getCurrentLocale(), true));
				
				// Each bind makes a new callback that remembers the short name it asked for. The
				// drawable returned by getPrimaryImage is shown at once.
				imageCallback = createImageCallback(languageInfo.getShortName());
				flagImage.setImageDrawable(environment.getCacheHelper().getPrimaryImage(languageInfo.getShortName(), imageCallback));
			} else {
				flagImage.setImageDrawable(null);
			}
			
			// The experience label is optional in the layout; findViewById returns null when the
			// layout lacks it.
			if (experienceText != null)
				experienceText.setText(RatingLabels.getRatingLabel(l.getRating(), context));
			
			if (isEditMode) {
				// For example, in edit mode with one language and isCanRemoveLast false, the
				// button is gone; with two languages it is visible and wired to this holder.
				if (languages.size() > 1 || isCanRemoveLast) {
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(this);
				} else {
					deleteButton.setVisibility(View.GONE);
					deleteButton.setOnClickListener(null);
				}
			} else {
				deleteButton.setVisibility(View.GONE);
				deleteButton.setOnClickListener(null);
			}
		}
		
		private BitmapLoader.BitmapCallback createImageCallback(final String requestedName) {
			return new BitmapLoader.BitmapCallback(){

				@Override
				public void onBitmapLoaded(BitmapDrawable bd, RemoteImageArgs params) {
					// Drops late images for a recycled row. If the row was rebound from one
					// language to another before a load finished, requestedName no longer matches
					// languageInfo's short name and the image is ignored.
					if (bd != null && languageInfo != null && requestedName != null
							&& requestedName.equals(languageInfo.getShortName()))
						flagImage.setImageDrawable(bd);
				}
			};
		}
		
		private void findViews() {
			// The name and flag sit inside the valueLanguage sub-layout, while the experience
			// label and delete button are looked up in the whole row.
			View valueLayout = view.findViewById(R.id.valueLanguage);
			flagImage = (ImageView) valueLayout.findViewById(R.id.imgValue);
			nameText = (TextView) valueLayout.findViewById(R.id.txtValue);
			experienceText = (TextView) view.findViewById(R.id.txtLanguageExperience);
			deleteButton = view.findViewById(R.id.btnDelete);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == deleteButton.getId()) {
				// The last-item rule is checked again at click time because the count may have
				// changed since the row was bound.
				if (getCount() == 1 && !isCanRemoveLast) {
					Toast.makeText(context, ProgramHelper.getString(R.string.you_cant_remove_last_item), Toast.LENGTH_SHORT).show();
				} else {					
					// The language is removed first, and then the registration fragment's speak
					// handler is sent a message with arg1 set to 1.
					removeLanguage(language);		
					if (fragment != null) {
						if (fragment instanceof FragmentRegistrationFull3) {
							FragmentRegistrationFull3 instance = (FragmentRegistrationFull3)fragment;
							Handler handler = instance.getSpeakHandler();
							Message msg = new Message();
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
		
		@Override
		public void onRatingChanged(int rating) {
			Map<String, String> eventNamesMap = new HashMap<String, String>();
			eventNamesMap.put("Action", "Change rating for SL");
			if (showSource == SOURCE_EDIT_PROFILE)
			{
				AnalyticsTracker.logEventWithParams("Action Edit Profile", eventNamesMap);
			}
			else
				AnalyticsTracker.logEventWithParams("Optional Full Reg Page 3", eventNamesMap);

			language.setRating(rating);
		}
	}
}
