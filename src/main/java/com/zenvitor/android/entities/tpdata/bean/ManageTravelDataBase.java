/*
 * Profile object holding five lists on top of the JSONObject handled by ProfileBase: background
 * entries, travel plans, popular countries, host profiles and travel profiles. Each list lives
 * behind a wrapper built from this instance and from a static PropertyPrototype, which pairs a
 * JSON key with an immutable empty-list default. Every getter and setter here only forwards to its
 * wrapper.
 */
package com.zenvitor.android.entities.tpdata.bean;

import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.HostProfileData;
import com.zenvitor.android.entities.profile.TravelProfileData;
import com.zenvitor.android.entities.tpdata.MemberBackGround;
import com.zenvitor.android.entities.tpdata.MemberManageHost;
import com.zenvitor.android.entities.tpdata.MemberManageTravel;
import com.zenvitor.android.entities.tpdata.MemberPopularCity;
import com.zenvitor.android.entities.tpdata.MemberTravelPlan;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ManageTravelDataBase extends ProfileBase{
	private static final PropertyPrototype<List<BackGroundBean>> BACKGROUND = new PropertyPrototype<List<BackGroundBean>>("background", Collections.<BackGroundBean>emptyList());
	private static final PropertyPrototype<List<TravelPlanBean>> TRAVELPLANS = new PropertyPrototype<List<TravelPlanBean>>("travelPlans", Collections.<TravelPlanBean>emptyList());
	/**
	 * The popular list is stored under the key "popularCountry" and holds PopularCountryBean
	 * items, though its wrapper and accessors use the city wording.
	 */
	private static final PropertyPrototype<List<PopularCountryBean>> POPULARCITIES = new PropertyPrototype<List<PopularCountryBean>>("popularCountry", Collections.<PopularCountryBean>emptyList());
	private static final PropertyPrototype<List<HostProfileData>> HOSTLIST = new PropertyPrototype<List<HostProfileData>>("hostList", Collections.<HostProfileData>emptyList());
	/**
	 * The keys "background" and "travelList" match those in ManageHostDataBase, with the same
	 * element types.
	 */
	private static final PropertyPrototype<List<TravelProfileData>> TRAVELLIST = new PropertyPrototype<List<TravelProfileData>>("travelList", Collections.<TravelProfileData>emptyList());
	private MemberBackGround backGround ;
	private MemberTravelPlan travelPlan ;
	private MemberPopularCity popularCity ;
	private MemberManageHost hostList ;
	private MemberManageTravel travelList ;
	public ManageTravelDataBase(){
		// Builds the same five wrappers as the JSONObject constructor, over an empty object.
		this(new JSONObject());
	}
	public ManageTravelDataBase(JSONObject data) {
		super(data);
		// The wrappers are created only after super(data) returns, so the ProfileBase constructor
		// cannot reach them.
		backGround = new MemberBackGround(BACKGROUND, this);
		travelPlan = new MemberTravelPlan(TRAVELPLANS, this);
		popularCity = new MemberPopularCity(POPULARCITIES, this);
		hostList = new MemberManageHost(HOSTLIST, this);
		travelList = new MemberManageTravel(TRAVELLIST, this);
	}
	
	public void setBackground(List<BackGroundBean> lists){
		backGround.set(lists);
	}
	public  List<BackGroundBean> getBackGround(){
		return backGround.get();
	}
	public void setTravelPlan(List<TravelPlanBean> lists){
		travelPlan.set(lists);
	}
	public  List<TravelPlanBean> getTravelPlan(){
		return travelPlan.get();
	}
	
	
	/**
	 * The setter and getter names differ (setPopularCities and getPopularCity), but both go to the
	 * same wrapper.
	 */
	public void setPopularCities(List<PopularCountryBean> list){
		popularCity.set(list);
	}
	public  List<PopularCountryBean> getPopularCity(){
		return popularCity.get();
	}
	public void setHostList(List<HostProfileData> list){
		hostList.set(list);
	}
	public  List<HostProfileData> getHostList(){
		return hostList.get();
	}
	public void setTravelList(List<TravelProfileData> list){
		travelList.set(list);
	}
	public  List<TravelProfileData> getTravelList(){
		return travelList.get();
	}
}
