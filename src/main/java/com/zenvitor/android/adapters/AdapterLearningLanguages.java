/*
 * Shows a list of MomentFilter learning languages; each row has a flag and a name translated into
 * the dispatcher's language, both looked up in the cache by locale. Rows are recycled with their
 * LanguageHolder kept in the tag. In edit mode a row's delete button appears only while more than
 * one item is present. A tap on that button still refuses to remove the last item and shows a
 * toast instead.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterLearningLanguages extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final ProfileContext environment;
	private final boolean editMode;
	private List<MomentFilter> items = new ArrayList<MomentFilter>();

	public AdapterLearningLanguages(ProfileContext environment, Context context) {
		this(environment, context, false);
	}

	public AdapterLearningLanguages(ProfileContext environment, Context context, boolean editMode) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.environment = environment;
		this.editMode = editMode;
	}

    @Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public void addItem(MomentFilter item) {
		this.items.add(item);
		this.notifyDataSetChanged();
	}

	public void removeItem(MomentFilter item) {
		this.items.remove(item);
		this.notifyDataSetChanged();
	}

	private ProfileContext getEnvironment() {
		return environment;
	}

	public void setItems(List<MomentFilter> items) {
		// The list is copied, so later changes to the caller's list do not reach the adapter.
		this.items = new ArrayList<MomentFilter>(items);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public MomentFilter getItemAt(int position) {
		return this.items.size() > position ? this.items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MomentFilter item = getItemAt(position);
		LanguageHolder holder;
		if (convertView == null) {
			holder = new LanguageHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (LanguageHolder) convertView.getTag();
		}
		holder.bind(item);
		return convertView;
	}

	public class LanguageHolder implements View.OnClickListener {
		private MomentFilter language;
		private View rootView;
		private ImageView flagImage;
		private TextView nameText;
		private View deleteButton;
		private LanguageEntry languageInfo;

		/**
		 * Create language view.
		 */
		public View getView() {
			if (rootView == null) {
				rootView = inflater.inflate(
						R.layout.layout_settings_value_learning_language, null);
				findViews();
			}
			return rootView;
		}

		/**
		 * Bind item to the view.
		 */
		public void bind(MomentFilter language) {
			this.language = language;
			ProfileContext env = AdapterLearningLanguages.this.getEnvironment();
			// Looks up the cached language entry for this filter's locale; a null result leaves
			// the row without a flag.
			languageInfo = env.getCacheHelper().getPrimaryItem(language.getLocale());
			if (languageInfo != null) {
				nameText.setText(AppLanguageHelper.getTranslatedText(languageInfo, AdapterLearningLanguages.this.getEnvironment().getDispatcher().getLanguageCode(), true));
				// imageCallback is passed along so that a bitmap loaded later can be applied
				// through onBitmapLoaded.
				flagImage.setImageDrawable(env.getCacheHelper().getPrimaryImage(languageInfo.getShortName(), imageCallback));
			} else {
				flagImage.setImageBitmap(null);
			}

			if (AdapterLearningLanguages.this.editMode) {
				// The delete button stays hidden when there is a single item, so the last language
				// cannot be removed from its row.
				if (AdapterLearningLanguages.this.items.size() > 1) {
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

		private void findViews() {
			View language = rootView.findViewById(R.id.valueLanguage);
			flagImage = (ImageView) language.findViewById(R.id.imgValue);
			nameText = (TextView) language.findViewById(R.id.txtValue);
			deleteButton = rootView.findViewById(R.id.btnDelete);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == deleteButton.getId()) {
				// The count is checked again at tap time because it may have fallen since this row
				// was bound.
				if (AdapterLearningLanguages.this.getCount() == 1) {
					Toast.makeText(
							AdapterLearningLanguages.this.context,
							ProgramHelper.getContextString(R.string.you_cant_remove_last_item),
							Toast.LENGTH_SHORT).show();
				} else {
					AdapterLearningLanguages.this.removeItem(language);
				}
			}
		}

		/**
		 * Callback on loading bitmap
		 */
		private BitmapLoader.BitmapCallback imageCallback = new BitmapLoader.BitmapCallback() {

			@Override
			public void onBitmapLoaded(BitmapDrawable bitmap,
					RemoteImageArgs args) {
				// Only a non-null bitmap replaces the flag; the callback belongs to this holder,
				// so it writes to this holder's flagImage.
				if (bitmap != null)
					flagImage.setImageDrawable(bitmap);
			}
		};
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<MomentFilter> getItems() {
		return items;
	}
}
