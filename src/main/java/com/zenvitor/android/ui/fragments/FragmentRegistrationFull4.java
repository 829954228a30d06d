/*
 * Collects the hosting details of registration page four: one hosting place and four tickable host
 * offers, both stored in a shared RegistrationData. Tapping the place panel opens
 * ActivityGetLocation. On the next onResume, the location carried on the host activity's intent is
 * turned into an IdealTravelBean and written into registration. Each offer tap flips a check image
 * and posts a handler message that rewrites the offer string in registration; onPause writes it
 * again. setRegistration hands in the shared object, and refreshOffers mirrors it into the views
 * once they exist. The back and update buttons pass registration to a RegistrationFull4Listener.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvitor.android.bean.IdealTravelBean;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.json.RegistrationData;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityGetLocation;
import com.zenvitor.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

public class FragmentRegistrationFull4 extends HPFragment implements View.OnClickListener, IFragmentBase {

	/**
	 * Receives registration on back and update; while it is unset, those two buttons do nothing.
	 */
	private RegistrationFull4Listener listener;
	private ScrollView scrollView;
	private View backButton;
	private View updateAccountButton;
	private LinearLayout hostOffer1Layout;
	private LinearLayout hostOffer2Layout;
	private LinearLayout hostOffer3Layout;
	private LinearLayout hostOffer4Layout;
	private RelativeLayout hostingPlacePanel;
	private ImageView hostOffer1Check;
	private ImageView hostOffer2Check;
	private ImageView hostOffer3Check;
	private ImageView hostOffer4Check;
	/**
	 * All four offers start ticked. These flags only seed the check images in initViews; after
	 * that, the state lives in each image's selected flag and in registration.
	 */
	private boolean hostOffer1Selected = true;
	private boolean hostOffer2Selected = true;
	private boolean hostOffer3Selected = true;
	private boolean hostOffer4Selected = true;
	private TextView hostingPlaceText;
	/**
	 * Hosting places built from the last location result. The list is kept across resumes, so once
	 * filled it is written into registration again on every onResume and refreshOffers.
	 */
	private ArrayList<IdealTravelBean> travelBeans;
	/**
	 * Shared with the host through setRegistration; showHostingPlace dereferences it, so it must
	 * be set before onResume runs.
	 */
	private RegistrationData registration;
	private IdealTravelBean selectedTravelBean;

	private static final int HANDLER_CHECK = 0;

	public FragmentRegistrationFull4() {

	}
	/**
	 * Runs saveOffers as its own message, after the click that flipped a box has returned. It is
	 * built with no looper argument, so it posts to the looper of the thread that creates the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_CHECK:
                    saveOffers();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_registration_full_4, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must come first, because setListeners and refreshOffers use the views it
		// finds.
		initViews(view);
		setListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Starts a timed event that onPause ends.
		AnalyticsTracker.logEventTimed("Show Full Reg Page 4", true);

		// The location result is read from the host activity's intent and applied only when the
		// "activity" extra equals the marker the place panel puts on its request.
		Intent intent = getActivity().getIntent();
		if(intent!=null){
			String activity = intent.getStringExtra("activity");
			if (intent.getExtras() != null)
			{
				ActivityGetLocationData locationData = intent.getExtras().getParcelable("location");
				if (activity != null && !"".equals(activity)) {
					if ("registrationfull4".equals(activity)) {
						if (locationData != null) {
							// type: 0 = country, 1 = region, 2 = city, 3 = district
							int type = locationData.getType();
							// Each type fills one more level than the last: 0 keeps the country, 1
							// adds the region, 2 adds the city (read from getCountryCode), 3 adds
							// the district, and unused levels get "". For example, type 2 with
							// address "X", region null and code "Y" gives country "X", province
							// "", city "Y", dist "". An empty address adds nothing, and a new list
							// replaces the old one, so at most one place is kept.
							if (type >= 0) {
								travelBeans = new ArrayList<IdealTravelBean>();
								if (type == 0){
									String countryName = locationData.getAddress();
									selectedTravelBean = new IdealTravelBean();
									if (countryName != null && !countryName.equals("")) {
										selectedTravelBean.setCountry(countryName);
										selectedTravelBean.setProvince("");
										selectedTravelBean.setCity("");
										selectedTravelBean.setDist("");
										selectedTravelBean.setAreaId(locationData.getSource());
										travelBeans.add(selectedTravelBean);
									}
								}
								else if( type == 1){
									String countryName = locationData.getAddress();
									selectedTravelBean = new IdealTravelBean();
									if (countryName != null && !countryName.equals("")) {
										selectedTravelBean.setCountry(countryName);
										String region = locationData.getRegion();
										if (region != null && !"".equals(region))
											selectedTravelBean.setProvince(region);
										else
											selectedTravelBean.setProvince("");
										selectedTravelBean.setCity("");
										selectedTravelBean.setDist("");
										selectedTravelBean.setAreaId(locationData.getSource());
										travelBeans.add(selectedTravelBean);
									}
								}
								else if( type == 2){
									String countryName = locationData.getAddress();
									selectedTravelBean = new IdealTravelBean();
									if (countryName != null && !countryName.equals("")) {
										selectedTravelBean.setCountry(countryName);
										String region = locationData.getRegion();
										if (region != null && !"".equals(region))
											selectedTravelBean.setProvince(region);
										else
											selectedTravelBean.setProvince("");
										String city = locationData.getCountryCode();
										if (city != null && !"".equals(city))
											selectedTravelBean.setCity(city);
										else
											selectedTravelBean.setCity("");
										selectedTravelBean.setDist("");
										selectedTravelBean.setAreaId(locationData.getSource());
										travelBeans.add(selectedTravelBean);
									}
								}
								else if( type == 3){
									String countryName = locationData.getAddress();
									selectedTravelBean = new IdealTravelBean();
									if (countryName != null && !countryName.equals("")) {
										selectedTravelBean.setCountry(countryName);
										String region = locationData.getRegion();
										if (region != null && !"".equals(region))
											selectedTravelBean.setProvince(region);
										else
											selectedTravelBean.setProvince("");
										String city = locationData.getCountryCode();
										if (city != null && !"".equals(city))
											selectedTravelBean.setCity(city);
										else
											selectedTravelBean.setCity("");
										String dist = locationData.getDistrict();
										if (dist != null && !"".equals(dist))
											selectedTravelBean.setDist(dist);
										else
											selectedTravelBean.setDist("");
										selectedTravelBean.setAreaId(locationData.getSource());
										travelBeans.add(selectedTravelBean);
									}
								}
							}
						}
						// Clearing the marker stops a later onResume from applying the same
						// location again.
						intent.putExtra("activity", "");
					}
				}
				// Also runs when no new result arrived, rewriting the places kept from an earlier
				// resume.
				if (travelBeans != null && travelBeans.size() > 0) {
					registration.setHostingPlaces(travelBeans);
				}
			}
		}
		// The place shown is read from registration, not travelBeans, so places set elsewhere show
		// too; the boxes are then reset from the saved offer string.
		showHostingPlace();
		restoreOffers();
	}

	/**
	 * Finds every view and seeds the four checks. Each check image's selected flag is the state
	 * that saveOffers and restoreOffers read and write.
	 */
	private void initViews(View view){
		backButton = view.findViewById(R.id.btnBack);
		scrollView = (ScrollView) view.findViewById(android.support.design.R.id.scrollView);
		updateAccountButton = view.findViewById(R.id.btnUpdateAccount);
		hostingPlacePanel = (RelativeLayout) view.findViewById(R.id.pnlHostingPlace);
		hostingPlaceText = (TextView) view.findViewById(R.id.txtHostingPlace);
		hostOffer1Layout = (LinearLayout) view.findViewById(R.id.ll_num1_host_offer);
		hostOffer2Layout = (LinearLayout) view.findViewById(R.id.ll_num2_host_offer);
		hostOffer3Layout = (LinearLayout) view.findViewById(R.id.ll_num3_host_offer);
		hostOffer4Layout = (LinearLayout) view.findViewById(R.id.ll_num4_host_offer);
		hostOffer1Check = (ImageView) view.findViewById(R.id.iv_check1_host_offer);
		hostOffer2Check = (ImageView) view.findViewById(R.id.iv_check2_host_offer);
		hostOffer3Check = (ImageView) view.findViewById(R.id.iv_check3_host_offer);
		hostOffer4Check = (ImageView) view.findViewById(R.id.iv_check4_host_offer);
		hostOffer1Check.setSelected(hostOffer1Selected);
		hostOffer2Check.setSelected(hostOffer2Selected);
		hostOffer3Check.setSelected(hostOffer3Selected);
		hostOffer4Check.setSelected(hostOffer4Selected);
	}
	private void setListeners() {
		backButton.setOnClickListener(this);
		updateAccountButton.setOnClickListener(this);
		hostOffer1Layout.setOnClickListener(this);
		hostOffer2Layout.setOnClickListener(this);
		hostOffer3Layout.setOnClickListener(this);
		hostOffer4Layout.setOnClickListener(this);
		hostingPlacePanel.setOnClickListener(this);
		// Catches a registration that was set before the views existed.
		refreshOffers();
	}

	/**
	 * Called from setRegistration and setListeners. The backButton test skips the view work until
	 * initViews has run. Offers are restored only while at least one box is ticked, which holds at
	 * start because all four begin ticked.
	 */
	private void refreshOffers()
    {
        if(registration != null && backButton != null)
        {
            if(registration.getHostingPlaces() != null && registration.getHostingPlaces().size()>0)
            {
                showHostingPlace();
            }

            if(hostOffer1Check.isSelected() || hostOffer2Check.isSelected() || hostOffer3Check.isSelected() || hostOffer4Check.isSelected())
                restoreOffers();
        }

        if (travelBeans != null && travelBeans.size() > 0) {
            registration.setHostingPlaces(travelBeans);
        }
    }

	/**
	 * Maps boxes 1 to 4 to ids "1", "2", "4", "8" and joins the ticked ones with commas in box
	 * order. For example, boxes 1, 3 and 4 ticked give "1,4,8".
	 */
	private void saveOffers(){
        ArrayList<String> selectedOffers = new ArrayList<>();
        if(hostOffer1Check.isSelected()) {
            selectedOffers.add("1");
        }
        if(hostOffer2Check.isSelected()) {
            selectedOffers.add("2");
        }
		if(hostOffer3Check.isSelected()) {
			selectedOffers.add("4");
		}
		if(hostOffer4Check.isSelected()) {
			selectedOffers.add("8");
		}
        // With no box ticked an empty offer string is written, replacing the earlier one in
        // registration.
        if (selectedOffers != null && selectedOffers.size() > 0){
            StringBuffer sb = new StringBuffer();
            for (int i=0; i<selectedOffers.size(); i++){
                if (i<selectedOffers.size()-1)
                    sb.append(selectedOffers.get(i)).append(",");
                else
                    sb.append(selectedOffers.get(i));
            }
            String offerId = sb.toString();
            registration.setOfferService(offerId);
       } else {
            registration.setOfferService("");
       }
	}

	@Override
	public void onPause() {
		super.onPause();
        // Ends the event started in onResume, then saves, so the ticks made here are in
        // registration when the page is left.
        AnalyticsTracker.endTimedEvent("Show Full Reg Page 4");
        saveOffers();
	}

	private void showHostingPlace(){
		// The cast needs getHostingPlaces to return an ArrayList or null. Only the first entry
		// is shown.
		ArrayList<IdealTravelBean> list = (ArrayList<IdealTravelBean>) registration.getHostingPlaces();
		// With no places, the text is left as it was.
		if(list!=null && list.size()>0) {
			// The country name is looked up in the profile's country directory, and with no entry
			// or name the text is cleared. Otherwise the most specific non-empty level picks the
			// form. For example, province "B" with empty city and district gives
			// setFullAddressText(name, "B", "", "").
			String countryName = list.get(0).getCountry();
			CountryEntry countryEntry = getProfile().getCountryDirectory().getLanguageItem(countryName);
			if (countryEntry != null && countryEntry.getName() != null) {
				if (list.get(0).getDist() != null && !"".equals(list.get(0).getDist())) {
					DisplayFormatter.setFullAddressText(countryEntry.getName(), list.get(0).getProvince(), list.get(0).getCity(), list.get(0).getDist(), hostingPlaceText);
				} else if (list.get(0).getCity() != null && !"".equals(list.get(0).getCity())) {
					DisplayFormatter.setFullAddressText(countryEntry.getName(), list.get(0).getProvince(), list.get(0).getCity(), "", hostingPlaceText);
				} else if (list.get(0).getProvince() != null && !"".equals(list.get(0).getProvince())) {
					DisplayFormatter.setFullAddressText(countryEntry.getName(), list.get(0).getProvince(), "", "", hostingPlaceText);
				}
				else{
					DisplayFormatter.setFullAddressText(countryEntry.getName(), "", "", "", hostingPlaceText);
				}
			}
			else{
				DisplayFormatter.setFullAddressText("", "", "", "", hostingPlaceText);
			}
		}
	}

	/**
	 * Reverse of saveOffers: each box is ticked when its id is in the list parsed by
	 * DisplayFormatter.toSortedIdList. For example, "2,8" ticks boxes 2 and 4 and unticks 1 and 3.
	 * A null or empty list leaves every box as it was.
	 */
	private void restoreOffers(){
		String offers = getOfferValue();
		if (offers != null){
			ArrayList<String> ints = (ArrayList<String>) DisplayFormatter.toSortedIdList(offers);
			if(ints!=null && ints.size()>0) {
				if (ints.contains("1")) {
					hostOffer1Check.setSelected(true);
				} else
					hostOffer1Check.setSelected(false);
				if (ints.contains("2")) {
					hostOffer2Check.setSelected(true);
				} else
					hostOffer2Check.setSelected(false);
				if (ints.contains("4")) {
					hostOffer3Check.setSelected(true);
				} else
					hostOffer3Check.setSelected(false);
				if (ints.contains("8")) {
					hostOffer4Check.setSelected(true);
				} else
					hostOffer4Check.setSelected(false);
			}
		}
	}

	/**
	 * Gives "" instead of null when there is no registration or no saved offers.
	 */
	private String getOfferValue() {
		return (registration != null && registration.getOfferService() != null) ? registration.getOfferService() : "";
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id. Each offer row flips its check and queues HANDLER_CHECK so
		// the change reaches registration.
		if (v.getId() == updateAccountButton.getId()) {
			// isValid always returns true, so only a missing listener stops the update.
			if (isValid() && listener != null) {
				listener.onUpdateAccount(registration);
			}

		} else if (v.getId() == backButton.getId()) {
			if (listener != null) {
				listener.onBackPressed(registration);
			}

		} else if (v.getId() == hostOffer1Layout.getId()) {
			if (hostOffer1Check.isSelected()) {
				hostOffer1Check.setSelected(false);
			} else {
				hostOffer1Check.setSelected(true);
			}
			handler.sendEmptyMessage(HANDLER_CHECK);
		} else if (v.getId() == hostOffer2Layout.getId()) {
            AnalyticsTracker.logEvent("Optional Full Reg Page 4");
            if (hostOffer2Check.isSelected()) {
                hostOffer2Check.setSelected(false);
            } else {
                hostOffer2Check.setSelected(true);
            }
            handler.sendEmptyMessage(HANDLER_CHECK);
		} else if (v.getId() == hostOffer3Layout.getId()) {
			AnalyticsTracker.logEvent("Optional Full Reg Page 4");
			if (hostOffer3Check.isSelected()) {
				hostOffer3Check.setSelected(false);
			} else {
				hostOffer3Check.setSelected(true);
			}
			handler.sendEmptyMessage(HANDLER_CHECK);
		} else if (v.getId() == hostOffer4Layout.getId()) {
			AnalyticsTracker.logEvent("Optional Full Reg Page 4");
			if (hostOffer4Check.isSelected()) {
				hostOffer4Check.setSelected(false);
			} else {
				hostOffer4Check.setSelected(true);
			}
			handler.sendEmptyMessage(HANDLER_CHECK);
		} else if (v.getId() == hostingPlacePanel.getId()){
            AnalyticsTracker.logEvent("Optional Full Reg Page 4");
            // The marker extra is the value onResume looks for when it reads the location result
            // from the activity intent.
            Intent intent = new Intent(getActivity(), ActivityGetLocation.class);
            intent.putExtra("activity", "registrationfull4");
            getActivity().startActivity(intent);
        }
	}



	private boolean isValid() {
		return true;
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Returns false, so every key, back included, is left to the caller.
		return false;
	}

	public void setListener(RegistrationFull4Listener listener) {
		this.listener = listener;
	}

	public interface RegistrationFull4Listener {
		void onBackPressed(RegistrationData registration);

		void onUpdateAccount(RegistrationData registration);
	}

	@Override
	public int getFragmentType() {
		// Identifies this page as the FULL4 tab of the registration activity.
		return ActivityRegistrationFull.RegistrationTab.FULL4.value;
	}

	/**
	 * Stores the shared object and at once pushes it into the views, if they exist, through
	 * refreshOffers.
	 */
	public void setRegistration(RegistrationData registration) {
		this.registration = registration;
        refreshOffers();
	}
	
}
