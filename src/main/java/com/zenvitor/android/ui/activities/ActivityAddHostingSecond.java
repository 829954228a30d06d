/*
 * Drives the second step of adding a host entry: the user picks services with four check icons, a
 * gender preference with two icons, and an area through a location picker. A picked area fills a
 * HostModel and triggers checkCityState, whose server status sets cityStatus and alreadyCreated; a
 * positive status blocks going on and shows a notice naming the area. The bottom button saves a
 * draft to the "addHost" preference store, checks the inputs, then sends the model to the third or
 * fourth step. Results from that step come back through onActivityResult, which closes this screen
 * when the child reports the flow as finished.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityAddHostingSecond extends HPActivityBase implements View.OnClickListener {

	private ImageView backIcon;
	private TextView locationText,bottomButton,noticeText;
	private ImageView check2Icon,check3Icon,check4Icon,check5Icon;
	private LinearLayout offer2Layout,offer3Layout,offer4Layout,offer5Layout;
	/**
	 * Request code for the next step. It is also the result code this screen returns to end the
	 * whole flow, both when a child reports 1 and when confirmExit is accepted.
	 */
	private int nextRequestCode=1;
	/**
	 * Request code for the location picker, kept apart from nextRequestCode so onActivityResult
	 * can tell a picked area from a finished step.
	 */
	private final int locationRequestCode=2;
	/**
	 * Result sent upward on cancel; it equals Activity.RESULT_CANCELED, which is 0.
	 */
	private final int cancelResultCode=0;
	private LinearLayout areaLayout,noticeLayout;
	
	private LinearLayout manLayout,womanLayout;
	private ImageView manIcon,womanIcon;
	
	/**
	 * Last status from checkCityState. It stays -1 until a response arrives, so onResume reads no
	 * block on first start.
	 */
	private int cityStatus=-1;
	private HostModel hostModel;
	/**
	 * True while the chosen area already has a host entry; the bottom button reads it to refuse
	 * going on.
	 */
	private boolean alreadyCreated;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hosting_second);
		bindViews();
		// The model is fresh on each creation; the draft restores only the service and gender
		// icons, not the location.
		hostModel=new HostModel();
		String second=UiHelper.loadPreferenceIn(ActivityAddHostingSecond.this, "addHost", "second");
		// restoreDraft runs only if saveDraft has stored its "second" marker. Otherwise the
		// "addHost" draft store is wiped.
		if(second!=null&&!"".equals(second))
			restoreDraft(ActivityAddHostingSecond.this);
		else
			UiHelper.clearPreferencesIn(ActivityAddHostingSecond.this, "addHost");
		setListeners();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Taken from the last status on every resume, so a block from an earlier check stays while
		// the screen is shown again. A later checkCityState response sets it again.
		alreadyCreated=cityStatus>0;
		AnalyticsTracker.logEvent("Add Host Page 2");
	}
	private void bindViews() {
		noticeLayout=(LinearLayout) findViewById(R.id.ll_notice);
		noticeText=(TextView) findViewById(R.id.tv_notice);
		backIcon=(ImageView) findViewById(R.id.iv_controler_back);
		offer2Layout=(LinearLayout) findViewById(R.id.ll_num2_host_offer);
		offer3Layout=(LinearLayout) findViewById(R.id.ll_num3_host_offer);
		offer4Layout=(LinearLayout) findViewById(R.id.ll_num4_host_offer);
		offer5Layout=(LinearLayout) findViewById(R.id.ll_num5_host_offer);
		check2Icon=(ImageView) findViewById(R.id.iv_check2_host_offer);
		check3Icon=(ImageView) findViewById(R.id.iv_check3_host_offer);
		check4Icon=(ImageView) findViewById(R.id.iv_check4_host_offer);
		check5Icon=(ImageView) findViewById(R.id.iv_check5_host_offer);
		// All four services start selected. restoreDraft in onCreate may overwrite this, which is
		// why bindViews must run before it.
		check2Icon.setSelected(true);
		check3Icon.setSelected(true);
		check4Icon.setSelected(true);
		check5Icon.setSelected(true);
		
		manIcon=(ImageView) findViewById(R.id.iv_man);
		womanIcon=(ImageView) findViewById(R.id.iv_woman);
		manLayout=(LinearLayout) findViewById(R.id.lt_man);
		womanLayout=(LinearLayout) findViewById(R.id.lt_woman);
		areaLayout=(LinearLayout) findViewById(R.id.ll_area);
		locationText=(TextView) findViewById(R.id.tv_location);
		bottomButton=(TextView) findViewById(R.id.tv_bottom);
	}

	private void setListeners() {
		backIcon.setOnClickListener(this);
		offer2Layout.setOnClickListener(this);
		offer3Layout.setOnClickListener(this);
		offer4Layout.setOnClickListener(this);
		offer5Layout.setOnClickListener(this);
		manLayout.setOnClickListener(this);
		womanLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Saves the draft before returning the cancel result, so reopening the screen restores the
		// same icon choices.
		case R.id.tv_bottom_left:
			saveDraft(ActivityAddHostingSecond.this);
			setResult(cancelResultCode);
			finish();
			break;
		case R.id.tv_bottom:
			// The draft is stored on every press before any check, so even a rejected attempt
			// keeps the current icons.
			saveDraft(ActivityAddHostingSecond.this);
			if(alreadyCreated)
				Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.already_created_host), Toast.LENGTH_SHORT).show();
			else
			{
				// If the location text still shows the placeholder string, no area has been picked
				// yet; the text is trimmed before the comparison.
				if(locationText.getText()==null||ProgramHelper.getString(R.string.country_to_city).equals((locationText.getText().toString().trim())))
					Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.add_hosting_notice), Toast.LENGTH_SHORT).show();
				else{
					// At least one of the four services must be selected.
					if(!check2Icon.isSelected()&&!check3Icon.isSelected()&&!check4Icon.isSelected()&&!check5Icon.isSelected())
					{
						Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
					}else{
						// The second service decides the route: if it is selected the model goes
						// to the third step, otherwise to the fourth. Either way putHostInBundle
						// first writes the service and gender encodings into the model, which
						// travels as the top-level extra "hostModel".
						if(check2Icon.isSelected())
						{
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							putHostInBundle(hostModel,bundle,"hostModel");
							intent.putExtras(bundle);
							intent.setClass(ActivityAddHostingSecond.this, ActivityAddHostingThird.class);
							startActivityForResult(intent, nextRequestCode);	
						}else
						{
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							putHostInBundle(hostModel,bundle,"hostModel");
							intent.putExtras(bundle);
							intent.setClass(ActivityAddHostingSecond.this, ActivityAddHostingForth.class);
							startActivityForResult(intent, nextRequestCode);
						}
					}
				}
			}
			break;
			
		case R.id.ll_area:
			// The picker's answer comes back under locationRequestCode and is handled in
			// onActivityResult.
			startActivityForResult(new Intent(this,ActivityGetLocation.class), locationRequestCode);
			break;
		
		case R.id.lt_man:
			if(manIcon.isSelected())
				manIcon.setSelected(false);
			else{manIcon.setSelected(true);}
			break;
		case R.id.lt_woman:
			if(womanIcon.isSelected())
				womanIcon.setSelected(false);
			else{womanIcon.setSelected(true);}
			break;
		case R.id.iv_controler_back:
			confirmExit();
			break;
		// Turning the second service back on empties the model's share, gallery, sleep and allow
		// fields through clearOptionalFields; turning it off leaves those fields as they are.
		case R.id.ll_num2_host_offer:
			if(check2Icon.isSelected())
				check2Icon.setSelected(false);
			else{
				check2Icon.setSelected(true);
				clearOptionalFields(true);
			}
			break;
		case R.id.ll_num3_host_offer:
			if(check3Icon.isSelected())
				check3Icon.setSelected(false);
			else{
				check3Icon.setSelected(true);
			}
			break;
		case R.id.ll_num4_host_offer:
			if(check4Icon.isSelected())
				check4Icon.setSelected(false);
			else{
				check4Icon.setSelected(true);
			}
			break;
		case R.id.ll_num5_host_offer:
			if(check5Icon.isSelected())
				check5Icon.setSelected(false);
			else{
				check5Icon.setSelected(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The cancel result is set before super.onBackPressed, which finishes the activity and
		// delivers that result.
		setResult(cancelResultCode);
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child returning 1 means the flow finished, so this screen passes 1 up and closes. A
		// child returning 0 is ignored, and the user stays here.
		if(requestCode==nextRequestCode&&resultCode==nextRequestCode)
		{
			setResult(nextRequestCode);
			finish();
		}else if(requestCode==nextRequestCode&&resultCode==cancelResultCode)
		{
		}else if(requestCode==locationRequestCode&&resultCode==RESULT_OK&&data!=null)
		{
			// The picker returns its result under the extra "location"; a null data intent is
			// filtered out by the condition above.
			ActivityGetLocationData locationData=data.getParcelableExtra("location");
			if(locationData!=null)
			{
				// The level sets how many fields are kept: 0 keeps the country only, 1 adds the
				// province, 2 adds the city and 3 adds the district. A negative level or an empty
				// address changes nothing. A level above 3 sets only the country and sends no
				// check.
				int lev=locationData.getType();
				if(lev>=0&&locationData.getAddress()!=null&&!"".equals(locationData.getAddress()))
				{
					String country=locationData.getAddress();
					hostModel.setCountry(country);
					if(lev==0)
					{
						// Country level: province, city and district are blanked so that a deeper
						// earlier pick does not linger in the model.
						DisplayFormatter.setLocationPairText(locationData.getAddressLine(), "", "", "", locationData.getCity(), "", "", "", locationText);
						hostModel.setProvince("");
						hostModel.setCity("");
						hostModel.setDist("");
						hostModel.setAreaId(locationData.getSource());
						// Each level branch ends with checkCityState using the same fields it
						// stored, so the block flag follows the latest pick.
						checkCityState(country, "", "", "", locationData.getSource()); 
						
					}else if(lev==1)
					{
						String country1=locationData.getCountry();
						String province=locationData.getRegion();
						String addressLine1=locationData.getAddressLine();
						String addressLine2=locationData.getRegion();
						String addressLine3="";
						String addressLine4="";
						
						String city1=locationData.getCity();
						String postCode=locationData.getCountry();
						String city2="";
						String disc="";
						DisplayFormatter.setLocationPairText(addressLine1, addressLine2, addressLine3, addressLine4, city1, postCode, city2, disc, locationText);
						hostModel.setProvince(province);
						hostModel.setCity("");
						hostModel.setDist("");
						hostModel.setAreaId(locationData.getSource());
						checkCityState(country, province, "", "", locationData.getSource());
					}else if(lev==2)
					{
						String country1=locationData.getCountry();
						String province=locationData.getRegion();
						String postionCode=locationData.getPostalCode();
						// At this level the city stored in the model comes from getCountryCode,
						// while the postal code only feeds the display text.
						String city=locationData.getCountryCode();
						
						String addressLine1=locationData.getAddressLine();
						String addressLine2=locationData.getRegion();
						String addressLine3=locationData.getCountryCode();
						String addressLine4="";
						
						String city1=locationData.getCity();
						String postCode=locationData.getCountry();
						String city2=locationData.getPostalCode();
						String disc="";
						DisplayFormatter.setLocationPairText(addressLine1, addressLine2, addressLine3, addressLine4, city1, postCode, city2, disc, locationText);
						hostModel.setProvince(province);
						hostModel.setCity(city);
						hostModel.setDist("");
						hostModel.setAreaId(locationData.getSource());
						checkCityState(country, province, city, "",locationData.getSource());
					}else if(lev==3)
					{
						String addressLine1=locationData.getAddressLine();
						String addressLine2=locationData.getRegion();
						String addressLine3=locationData.getCountryCode();
						String addressLine4=locationData.getDistrict();
						
						String city1=locationData.getCity();
						String postCode=locationData.getCountry();
						String city2=locationData.getPostalCode();
						String formattedAddress=locationData.getFormattedAddress();
						DisplayFormatter.setLocationPairText(addressLine1, addressLine2, addressLine3, addressLine4, city1, postCode, city2, formattedAddress, locationText);
						hostModel.setProvince(locationData.getRegion());
						hostModel.setCity(locationData.getCountryCode());
						hostModel.setDist(locationData.getDistrict());
						hostModel.setAreaId(locationData.getSource());
						checkCityState(country, locationData.getRegion(), locationData.getCountryCode(), locationData.getDistrict(), locationData.getSource()); 
					}
				}
			}
		}
	}
	// Asks the server whether a host entry already exists for the chosen area
	public void checkCityState(final String country,final String province,final String city,final String county,final String areaId)
	{
		// The signature is built from the profile and the action name "CheckProfileCity", which is
		// also sent as the action parameter.
		String sign=DisplayFormatter.buildSignature(getProfile(), "CheckProfileCity");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session id is added only when it is present and non-empty.
		if (AppUtils.getSessionId(ActivityAddHostingSecond.this) != null&& !"".equals(AppUtils.getSessionId(ActivityAddHostingSecond.this)))
			params.put("session", AppUtils.getSessionId(ActivityAddHostingSecond.this));
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
		.tag(this)
		.param("signature", sign, new boolean[0])
		.param("action", "CheckProfileCity", new boolean[0])
		.param("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
		.param("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
		.param("country", country, new boolean[0])
		.param("province", province, new boolean[0])
		.param("city", city, new boolean[0])
		.param("county", county, new boolean[0])
		.param("AreaId", areaId, new boolean[0])
		.param("flag", "host", new boolean[0])
		.param("mark", "add", new boolean[0])
		.execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
				@Override
				public void onResponse(boolean isFromCache,CheckCityStateBean result, Request request,	Response response) {
					if(response!=null){
						if(response.isSuccessful()){
							if(result!=null&&result.status!=null){
								// The status must be an integer string, because Integer.parseInt
								// throws NumberFormatException otherwise. Any value above 0
								// blocks: "1" blocks, while "0" or "-1" allow.
								cityStatus=Integer.parseInt(result.status);
								if(cityStatus>0){alreadyCreated=true;}
								else{
										alreadyCreated=false;
								}
								bottomButton.setOnClickListener(ActivityAddHostingSecond.this);
								if(alreadyCreated){
									noticeLayout.setVisibility(View.VISIBLE);
									CountryEntry ce = getProfile().getCacheHelper().getLanguageItem(country);
									// The notice names the most specific non-empty part, followed
									// by the country name from the cache. City "Lyon" in "France"
									// gives "Lyon (France)". An empty city with province "Ontario"
									// gives "Ontario (Canada)". If both are empty, only the
									// country name is shown.
									if(city!=null&&!"".equals(city))
										noticeText.setText(city+" ("+ce.getName()+")");
									else{
										if(province!=null&&!"".equals(province))
										{
											noticeText.setText(province+" ("+ce.getName()+")");
										}else{
											noticeText.setText(ce.getName());
										}
									}
								}else{
									noticeLayout.setVisibility(View.GONE);
									// When the area is not blocked, the model receives the checked
									// values again, matching what onActivityResult stored.
									hostModel.setCountry(country);
									hostModel.setProvince(province);
									hostModel.setCity(city);
									hostModel.setDist(county);
								}		
							}
						}else{
							// A failed HTTP response, or a null one, only shows a network error;
							// cityStatus and alreadyCreated keep their earlier values. A null
							// result or status changes nothing.
							Toast.makeText(ActivityAddHostingSecond.this.getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						}	
				} else {
						Toast.makeText(ActivityAddHostingSecond.this.getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}				
		});
	}

	

	@Override
	protected void onChildTitleChanged(Activity childActivity,
			CharSequence title) {
	}

	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ProgramHelper.getString(R.string.prompt_message));
		builder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
		builder.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming discards the draft, so the next onCreate finds no "second"
						// marker and starts fresh. The result is 1, the same code onActivityResult
						// treats as a finished flow.
						UiHelper.clearPreferencesIn(ActivityAddHostingSecond.this, "addHost");
						setResult(nextRequestCode);
						finish();
					}
				});
		builder.setNegativeButton(ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});
		builder.create().show();
	}
	public void putHostInBundle(HostModel hostModel,Bundle bundle,String key){
		// Encodes the four service icons and the two gender icons through UiHelper, then updates
		// the model in place before placing it in the bundle.
		String service=UiHelper.encodeFlags(check2Icon,check3Icon,check4Icon,check5Icon);
		String sex=UiHelper.encodeSelection(manIcon, womanIcon);
		hostModel.setService(service);
		hostModel.setSex(sex);
		bundle.putParcelable(key, hostModel);
	}
	
	private void saveDraft(Context context){
		String service=UiHelper.encodeFlags(check2Icon,check3Icon,check4Icon,check5Icon);
		String sex=UiHelper.encodeSelection(manIcon, womanIcon);
		// onCreate checks the "second" marker to decide between restoring the draft and clearing
		// the store.
		UiHelper.savePreferenceIn(context, "addHost", "1", "second");
		UiHelper.savePreferenceIn(context, "addHost", service ,"service");
		UiHelper.savePreferenceIn(context, "addHost", sex ,"sex");
		
	}
	
	private void restoreDraft(Context context){
		String service=UiHelper.loadPreferenceIn(context, "addHost", "service");
		String sex=UiHelper.loadPreferenceIn(context, "addHost", "sex");
		// The saved strings are applied to the same icons in the same order saveDraft encoded
		// them; if the order differed, the choices would land on the wrong icons.
		UiHelper.applyBitmaskToImages(service,check2Icon,check3Icon,check4Icon,check5Icon);
		UiHelper.applySelection(sex, manIcon, womanIcon);
	}
	
	
	private void clearOptionalFields(Boolean sugget){
		// Only a true argument clears the fields; the one call site passes true.
		if(sugget){
			hostModel.setShare("");
			hostModel.setGallery("");
			hostModel.setSleep("");
			hostModel.setAllow("");
		}	
	}
}
