/*
 * Lists travel destinations, with each row showing a country flag and a location label built from
 * country, province, city and district. Country names and flags come from the profile
 * environment's cache helper. A flag that loads later replaces the row's image only if it still
 * matches the row's country. In edit mode, rows show a delete button that removes the visit and
 * reports its area id to a FragmentRegistrationFull3 host. canRemoveLast decides whether the final
 * visit may be deleted.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.IdealTravelBean;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.fragments.FragmentRegistrationFull3;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterTravelVisit extends BaseAdapter {
	@Override
	public Object getItem(int position) {
		return getVisitAt(position);
	}
	private final Context context;
	private HPFragment fragment;
	private final boolean editMode;
	private final boolean canRemoveLast;
	private final LayoutInflater inflater; 
	private List<IdealTravelBean> visits = new ArrayList<IdealTravelBean>();
	private ProfileContext environment;
	private final int layoutId;

    public AdapterTravelVisit(ProfileContext env
            , Context ctx
            , boolean editMode
            , boolean canRemoveLast
            , int layoutId
            , HPFragment fragment) {
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        this.environment = env;
        this.layoutId = layoutId;
        this.editMode = editMode;
        this.canRemoveLast = canRemoveLast;
        this.fragment = fragment;
    }

    private ProfileContext getEnvironment(){
		return environment;
	}
	
	public	void	addVisit(IdealTravelBean visit) {
		this.visits.add(visit);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first entry equal to the visit; nothing changes if it is not in the list.
	 */
	public	void	removeVisit(IdealTravelBean visit) {
		visits.remove(visit);
		notifyDataSetChanged();
	}
	
	/**
	 * Copies the list, so later add or remove calls do not change the caller's list.
	 */
	public	void	setVisits(List<IdealTravelBean> visits) {
		this.visits = new ArrayList<IdealTravelBean>(visits);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visits.size();
	}
	
	public IdealTravelBean	getVisitAt(int position) {
		// A position past the end gives null.
		return (visits.size() > position) ? visits.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final IdealTravelBean visit = getVisitAt(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.bind(visit);
		return convertView;
	}

	public class ViewHolder implements OnClickListener {
		private View rootView;
		private IdealTravelBean visit;
		private ImageView imageView;
		private TextView labelView;
		private View	deleteButton;
		private CountryEntry country;

		public View getView() {
			if (rootView == null) {
				rootView = inflater.inflate(layoutId, null);
				findViews();
			}

			return rootView;
		}
		
		public void bind(final IdealTravelBean visit) {
			this.visit = visit;
			ListManager listManager = getEnvironment().getCacheHelper();
			// The visit's country is looked up in the cache; with no match, the label and flag are
			// left as they were.
			country = listManager.getLanguageItem(visit.getCountry());
			if (country != null) {
                showLocation(country.getName(), visit.getProvince(), visit.getCity(), visit.getDist(), labelView);

                // The image shown now is what the cache returns right away; the callback may
                // replace it once a download finishes.
                imageView.setImageDrawable(
                        listManager.getLanguageImage(country.getShortName(), new BitmapLoader.BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(BitmapDrawable bitmap, RemoteImageArgs args) {
                                // The holder may have been bound to another country by the time
                                // the bitmap arrives, so the bitmap is shown only if its URL
                                // contains the current country's icon.
                                if (ViewHolder.this.country != null && args.getUrl().contains(ViewHolder.this.country.getIcon()))
                                    imageView.setImageDrawable(bitmap);
                            }
                        }));
            }

			if (editMode) {
				// The delete button appears in edit mode when more than one visit exists or the
				// last one may be removed. Otherwise it is hidden and its listener cleared, so a
				// recycled row cannot delete.
				if (visits.size() > 1 || canRemoveLast) {
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(this);
				}else {
					deleteButton.setVisibility(View.GONE);
					deleteButton.setOnClickListener(null);
				}
			}else {
				deleteButton.setVisibility(View.GONE);
				deleteButton.setOnClickListener(null);
			}
		}
		
		private void findViews() {
			imageView = (ImageView) rootView.findViewById(R.id.imgVisit);
			labelView = (TextView) rootView.findViewById(R.id.txtVisit);
			deleteButton = rootView.findViewById(R.id.btnDelete);
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == deleteButton.getId()) {
				// With one visit left and canRemoveLast false, a toast refuses the deletion.
				if (getCount() == 1 && !canRemoveLast) {
	    			Toast.makeText(context, context.getString(R.string.you_cant_remove_last_item), Toast.LENGTH_SHORT).show();
	    		}else {
	    			// Deletion happens only inside FragmentRegistrationFull3 and only for a visit
	    			// with a non-empty area id. The visit is removed from the list, and a message
	    			// with arg1 set to 1 and the area id as obj goes to the fragment's visit
	    			// handler. In any other fragment the click does nothing.
	    			if (fragment instanceof FragmentRegistrationFull3) {
	    				Handler handler = ((FragmentRegistrationFull3)fragment).getVisitHandler();
	    				Message msg = new Message();
	    				msg.arg1 = 1;
	    				if (visit != null && visit.getAreaId() != null && !"".equals(visit.getAreaId())) {
	    					removeVisit(visit);
							msg.obj = visit.getAreaId();
							handler.sendMessage(msg);
						}
		    		}
				}
			}
		}
	}

	/**
	 * Returns the adapter's own list, so changes made through it do not call notifyDataSetChanged.
	 */
	public	List<IdealTravelBean>	getVisits() {
		return visits;		
	}
	
	/**
	 * Builds the label from the most specific non-empty part, with the broader parts in
	 * parentheses. When country is set but province is empty, only the country is shown and city
	 * and district are dropped. Examples: dist "A", city "B", province "C" and country "D" give "A
	 * (B, C, D)"; only city "B" gives "B"; all empty gives an empty label.
	 */
	private void showLocation(String country, String province, String city, String dist, TextView txtView){
		if (country != null && !"".equals(country)){
			if (province != null && !"".equals(province)){
				if (city != null && !"".equals(city)){
					if (dist != null && !"".equals(dist)){
						txtView.setText(dist + " (" + city + ", " + province + ", " + country + ")");
					}else {
						txtView.setText(city + " (" + province + ", " + country + ")");
					}
				}else {
					txtView.setText(province + " (" + country + ")");
				}
			}else {
				txtView.setText(country);
			}
		}else if (province != null && !"".equals(province)){
			if (city != null && !"".equals(city)){
				if (dist != null && !"".equals(dist)){
					txtView.setText(dist + " (" + city + ", " + province + ")");
				}else {
					txtView.setText(city + " (" + province + ")");
				}
			}else {
				txtView.setText(province);
			}
		}else if (city != null && !"".equals(city)){
			if (dist != null && !"".equals(dist)){
				txtView.setText(dist + " (" + city + ")");
			}else {
				txtView.setText(city);
			}
		}else if (dist != null && !"".equals(dist)){
			txtView.setText(dist);
		}else {
			txtView.setText("");
		}
	}
	
}
