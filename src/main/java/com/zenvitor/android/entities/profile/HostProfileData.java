/*
 * Holds a host listing's manage data as two nested beans: a ManageUserBean under "user" and a
 * ManageListBean under "host". It answers the IManageData getters by reading from those beans.
 * fromJson wraps each JSON sub-object in a new bean and stores it through the setters, and toJson
 * writes both beans back under the same two keys. Person-level getters read the user bean, while
 * getId, getCountry, getProvince, getCity and getService read the host bean. So "country" comes
 * from the host bean, and only the U-prefixed variant (getUCountry) reads the user's country.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.MemberListBean;
import com.zenvitor.android.entities.tpdata.MemberUserBean;
import com.zenvitor.android.entities.tpdata.bean.IManageData;
import com.zenvitor.android.entities.tpdata.bean.ManageListBean;
import com.zenvitor.android.entities.tpdata.bean.ManageUserBean;

import org.json.JSONException;
import org.json.JSONObject;

public class HostProfileData extends ProfileBase implements IManageData
{
	public HostProfileData()
	{
		this(new JSONObject());
	}
	
	private HostProfileData(JSONObject json)
	{
		super(json);
	}
	
	/**
	 * The prototypes are static, so every instance shares the same key-and-default pair objects;
	 * only the member beans below are per instance.
	 */
	private static final PropertyPrototype<ManageUserBean> userKey = new PropertyPrototype<ManageUserBean>("user", new ManageUserBean());
	private static final PropertyPrototype<ManageListBean> hostKey = new PropertyPrototype<ManageListBean>("host", new ManageListBean());

	/**
	 * These field initializers run after ProfileBase's constructor returns, so nothing in that
	 * constructor can reach hostBean or userBean.
	 */
	private MemberListBean hostBean = new MemberListBean(hostKey, this);
	private MemberUserBean userBean = new MemberUserBean(userKey, this);
	
	public JSONObject toJson() throws JSONException
	{
		// Builds a fresh object rather than returning the one given to ProfileBase, so the output
		// holds only the "user" and "host" keys.
		JSONObject joData = new JSONObject();
		
		joData.put("user", getUser().toJson());
		joData.put("host", getHost().toJson());
		
		return joData;
	}
	
	/**
	 * Returns null for null input. Otherwise optJSONObject yields null for an absent or non-object
	 * key, and that null goes to the bean constructor unchanged.
	 */
	public static HostProfileData fromJson(JSONObject joCurrentManage)
	{
		HostProfileData manageData = null;
		if(joCurrentManage != null)
		{
			// The instance starts over an empty JSONObject; the parsed sub-objects reach it only
			// through the setters below.
			manageData = new HostProfileData();
			
			JSONObject joHost = joCurrentManage.optJSONObject("host");
			manageData.setHost(new ManageListBean(joHost));			
			JSONObject joUser = joCurrentManage.optJSONObject("user"); 
			manageData.setUser(new ManageUserBean(joUser));
		}
		
		return manageData;
	}
	
	public ManageListBean getHost()
	{
    	return hostBean.get();
    }
    public void setHost(ManageListBean value)
    {
    	this.hostBean.set(value);
    }
	public ManageUserBean getUser()
	{
		return userBean.get();
	}
	public void setUser(ManageUserBean value)
	{
		this.userBean.set(value);
	}

	/**
	 * Getters from here through getFluentLang delegate to the user bean; getUserId maps to the
	 * user bean's getId.
	 */
	@Override
	public String getFirstName() { return getUser().getFirstName(); }

	@Override
	public String getUserId() { return getUser().getId(); }

	@Override
	public String getUCountry() { return getUser().getCountry(); }

	@Override
	public String getUProvince() { return getUser().getProvince(); }

	@Override
	public String getUCity() { return getUser().getCity(); }

	@Override
	public String getLocation() { return getUser().getLocation(); }

	@Override
	public String getBirthday() { return getUser().getBirthday(); }

	@Override
	public String getGender() {	return getUser().getGender(); }

	@Override
	public String getLastOnline() { return getUser().getLastOnline(); }

	@Override
	public String getAvartarUrl() { return getUser().getAvartarUrl(); }

	@Override
	public String getTimeZone() { return getUser().getTimeZone(); }

	@Override
	public String getOnlineStatus()	{ return getUser().getOnlineStatus(); }

	@Override
	public String getAuthFlag()	{ return getUser().getAuthFlag(); }

	@Override
	public String getIsVip() { return getUser().getIsVip(); }

	@Override
	public String getFluentLang() { return getUser().getFluentLang(); }

	/**
	 * From here down the getters delegate to the host bean, so getId is the host listing's id
	 * while getUserId is the user's.
	 */
	@Override
	public String getId() {	return getHost().getId(); }

	@Override
	public String getCountry() { return getHost().getCountry(); }

	@Override
	public String getProvince() { return getHost().getProvince(); }

	@Override
	public String getCity() { return getHost().getCity(); }

	@Override
	public String getService() { return getHost().getService(); }
	
}
