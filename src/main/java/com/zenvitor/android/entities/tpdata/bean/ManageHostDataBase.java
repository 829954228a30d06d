/*
 * Profile object holding four lists on top of the JSONObject handled by ProfileBase: background
 * entries, host plans and two lists of travel profiles. Each list is reached through a wrapper
 * built from a static PropertyPrototype, which pairs a JSON key with a default, and from this
 * instance. The getters and setters here only forward to those wrappers.
 */
package com.zenvitor.android.entities.tpdata.bean;

import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.TravelProfileData;
import com.zenvitor.android.entities.tpdata.MemberBackGround;
import com.zenvitor.android.entities.tpdata.MemberHostPlan;
import com.zenvitor.android.entities.tpdata.MemberManageTravel;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ManageHostDataBase extends ProfileBase{
	/**
	 * Keys and defaults are static and shared by all instances; each default is an immutable empty
	 * list from Collections.emptyList().
	 */
	private static final PropertyPrototype<List<BackGroundBean>> BACKGROUND = new PropertyPrototype<List<BackGroundBean>>("background", Collections.<BackGroundBean>emptyList());
	private static final PropertyPrototype<List<HostPlanBean>> HOSTPLANS = new PropertyPrototype<List<HostPlanBean>>("hostPlans", Collections.<HostPlanBean>emptyList());
	private static final PropertyPrototype<List<TravelProfileData>> TRAVELLIST = new PropertyPrototype<List<TravelProfileData>>("travelList", Collections.<TravelProfileData>emptyList());
	private static final PropertyPrototype<List<TravelProfileData>> SURROUNDLIST = new PropertyPrototype<List<TravelProfileData>>("surroundList", Collections.<TravelProfileData>emptyList());
	private MemberBackGround backGround ;
	private MemberHostPlan hostPlan ;
	private MemberManageTravel hostList ;
	private MemberManageTravel surroundList ;
	
	public ManageHostDataBase(){
		// Delegates to the JSONObject constructor with an empty object, so both paths build the
		// same four wrappers.
		this(new JSONObject());
	}
	
	public ManageHostDataBase(JSONObject data) {
		super(data);
		// The wrappers exist only after super(data) returns, so nothing reached from the
		// ProfileBase constructor can use them.
		backGround = new MemberBackGround(BACKGROUND, this);
		hostPlan = new MemberHostPlan(HOSTPLANS, this);
		// The field hostList is bound to the "travelList" key and backs getTravelList and
		// setTravelList.
		hostList = new MemberManageTravel(TRAVELLIST, this);
		surroundList = new MemberManageTravel(SURROUNDLIST, this);
	}
	public void setBackground(List<BackGroundBean> lists){
		backGround.set(lists);
	}
	public  List<BackGroundBean> getBackGround(){
		return backGround.get();
	}
	public void setHostPlan(List<HostPlanBean> lists){
		hostPlan.set(lists);
	}
	public  List<HostPlanBean> getHostPlan(){
		return hostPlan.get();
	}
	public void setTravelList(List<TravelProfileData> list){
		hostList.set(list);
	}
	public  List<TravelProfileData> getTravelList(){
		return hostList.get();
	}
	
	public void setSurroundList(List<TravelProfileData> list){
		surroundList.set(list);
	}
	public  List<TravelProfileData> getSurroundList(){
		return surroundList.get();
	}
	
}
