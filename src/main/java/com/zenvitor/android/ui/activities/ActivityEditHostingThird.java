/*
 * Third step of a hosting-details edit flow: it shows allow, sleep-location and sharing toggles
 * plus a photo gallery, then hands the result to ActivityEditHostingForth. onCreate reads the
 * profile, gallery and string extras, binds the views and applies the incoming flag strings. When
 * a saved "third" marker exists in the "EditHost" preferences, the intent flags are skipped and
 * onResume restores the saved state instead. Each toggle is kept only as a View's selected state;
 * the encode methods turn these into comma lists, which saveToPrefs stores and collectSettings
 * writes into hostModel before the next step starts. Photos are picked through
 * ActivityImageManager, uploaded via SessionManager and held in the lazily built photo adapter,
 * which the add path limits to 10 images.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.controllers.ProfilePhotoHolder;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.GuidelinesDialogs;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.servers.central.FileListCallback;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditHostingThird extends HPActivityBase implements View.OnClickListener {

	/**
	 * URL of the gallery photo that the next upload replaces; null or empty means new photos are
	 * appended. It is cleared after an upload that yields at least one URL.
	 */
	private String replaceUrl;

	private ImageView backButton;
	private TextView bottomButton ;

	/**
	 * Value 1, used both as the request code for the next step and as the result code that closes
	 * this step.
	 */
	private int okResultCode = 1;
	/**
	 * Each icon's selected state is the stored setting: onClick toggles it and encodeAllowFlags
	 * reads it.
	 */
	private ImageView allowKidIcon,allowPetIcon,allowSmokeIcon;
	private LinearLayout locationRow1,locationRow2,locationRow3;
	private LinearLayout shareRow1,shareRow2;
	/**
	 * Checks inside the location rows; clicking a row toggles its check, and encodeSleepFlags
	 * reads them.
	 */
	private ImageView locationCheck1,locationCheck2,locationCheck3;
	/**
	 * shareCheck1 maps to value 2 and shareCheck2 to value 1, in both encodeShareFlags and
	 * applyShareFlags.
	 */
	private ImageView shareCheck1, shareCheck2;

	private TextView titleText;
	private HostModel hostModel;
	private String service, hostCountry, hostCity, userLocation,gender, guestCount, propertyName, addressText, phoneText, messageText,favouritesText, typesText,accommodationText,hostId;
	private BottomSheetMenuDialog photoMenu;
	private ProfilePhotoHolder profilePhotoHolder;
	/**
	 * Replaced in onCreate by the intent's "gallery" list, which may be null.
	 */
	private ArrayList<HostingInfoBean.GalleryUrl> galleryItems = new ArrayList<HostingInfoBean.GalleryUrl>();
	/**
	 * Scratch list shared by buildGalleryJson and buildPhotoJson; each clears it before filling
	 * it.
	 */
	private ArrayList<String> galleryUrlStrings = new ArrayList<String>();
	private boolean uploading;
	private LinearLayout progressLayout;
	private ImageView rotatingIcon;
	private TextView progressText;
	private DialogContainer dialogContainer;
	private ImageView galleryLeft, galleryRight;
	private HostingInfoBean.HostingProfile hostingProfile;
	/**
	 * URLs parsed from the saved photo JSON in restorePreferences.
	 */
	private ArrayList<String> galleryUrls;
	/**
	 * Set back to null by ActivityEditHostingThirdDismissListener when its dialog is dismissed.
	 */
	DialogContainer activeDialog;
	AdapterProfileImages photoAdapter;
	private boolean editMode;
	/**
	 * Set after the first onResume, so saved preferences are restored at most once per instance.
	 */
	private boolean prefsRestored;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hosting_third);
		Intent intent = getIntent();
		// The launching intent must carry extras; getExtras returns null otherwise and these calls
		// would throw.
		hostingProfile = intent.getExtras().getParcelable("mHostingProfile");
		galleryItems = intent.getExtras().getParcelableArrayList("gallery");
		hostModel = intent.getExtras().getParcelable("hostModel");
		ProgramHelper.getProgramController().register(this);

		service = intent.getStringExtra("service");
		hostCountry = intent.getStringExtra("host_country");
		hostCity = intent.getStringExtra("host_city");
		userLocation = intent.getStringExtra("user_location");
		gender = intent.getStringExtra("gender");
		guestCount = intent.getStringExtra("guest_count");
		propertyName = intent.getStringExtra("property_name");
		addressText = intent.getStringExtra("address");
		phoneText = intent.getStringExtra("phone");
		messageText = intent.getStringExtra("message");
		favouritesText = intent.getStringExtra("host_favourates");
		typesText = intent.getStringExtra("host_types");
		accommodationText = intent.getStringExtra("host_accommodation");
		hostId = intent.getStringExtra("host_id");
		// bindViews must run before loadGallery: it creates photoAdapter through getPhotoAdapter,
		// and loadGallery uses the field directly.
		bindViews();
		loadGallery();
		// Gives every gallery item the adapter now holds the FileImageListener.EMPTY2 listener.
		for(ImageFileSource photo : getPhotoAdapter().getGalleryItems()) photo.setImageListener(FileImageListener.EMPTY2);
		setClickListeners();
	}
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Edit Host Page 3");
		editMode = false;
		// The "third" marker is written by saveToPrefs. When it is present, the saved state
		// replaces the intent values. This runs only on the first resume, so later returns keep
		// the current edits.
		String checkPrefs = UiHelper.loadPreferenceIn(this, "EditHost", "third");
		if(!prefsRestored && checkPrefs !=null && !"".equals(checkPrefs)){
			restoreFromPrefs(this);
		}
		prefsRestored = true;

	}

	/**
	 * Writes the current toggle states into hostModel as comma lists, then rebuilds its gallery
	 * JSON from the adapter.
	 */
	private void collectSettings() {
		String allow,share,sleep;
		allow = encodeAllowFlags();
		share = encodeShareFlags();
		sleep = encodeSleepFlags();

		hostModel.setAllow(allow);
		hostModel.setShare(share);
		hostModel.setSleep(sleep);

		buildGalleryJson();

	}
	/**
	 * Here only photo is parsed, as a JSON array of objects whose "url" values become the gallery;
	 * restoreFromPrefs applies the flag strings itself. A null or empty photo leaves the gallery
	 * unchanged.
	 */
	private void restorePreferences(String allow, String share, String sleep, String photo) {
		if(photo !=null && !"".equals(photo)){
			galleryUrls = new ArrayList<String>();
			try {
				JSONArray galleryArray = new JSONArray(photo);
				for(int i =0;i<galleryArray.length();i++){
					JSONObject jobject = galleryArray.getJSONObject(i);
					String url = jobject.optString("url");
					galleryUrls.add(url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateGalleryFromUrls();
		}
	}
	private void bindViews() {
		allowKidIcon = (ImageView) findViewById(R.id.iv_allow_kid);
		allowPetIcon = (ImageView) findViewById(R.id.iv_allow_pet);
		allowSmokeIcon = (ImageView) findViewById(R.id.iv_allow_smoke);
		// Allow icons start selected, so a value missing from the incoming list means allowed;
		// only negative entries clear them.
		allowKidIcon.setSelected(true);
		allowPetIcon.setSelected(true);
		allowSmokeIcon.setSelected(true);
		locationRow1 = (LinearLayout) findViewById(R.id.ll_num1_location);
		locationRow2 = (LinearLayout) findViewById(R.id.ll_num2_location);
		locationRow3 = (LinearLayout) findViewById(R.id.ll_num3_location);
		locationCheck1 = (ImageView) findViewById(R.id.iv_check1_location);
		locationCheck2= (ImageView) findViewById(R.id.iv_check2_location);
		locationCheck3= (ImageView) findViewById(R.id.iv_check3_location);

		shareRow1 = (LinearLayout) findViewById(R.id.ll_num1_share);
		shareRow2 = (LinearLayout) findViewById(R.id.ll_num2_share);
		shareCheck1 = (ImageView) findViewById(R.id.iv_check1_share);
		shareCheck2= (ImageView) findViewById(R.id.iv_check2_share);

		galleryLeft = (ImageView) findViewById(R.id.iv_left);
		galleryRight = (ImageView) findViewById(R.id.iv_right);
		progressLayout = (LinearLayout) findViewById(R.id.ll_show_progress);
		rotatingIcon = (ImageView) findViewById(R.id.travel);
		progressText = (TextView) findViewById(R.id.tv_progress);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(ProgramHelper.getString(R.string.edit_hosting_details));
		profilePhotoHolder = new ProfilePhotoHolder(findViewById(R.id.viewProfilePhoto), getBitmapLoader());
		profilePhotoHolder.hideEditButton(true);
		profilePhotoHolder.setAdapter(getPhotoAdapter());
		backButton = (ImageView) findViewById(R.id.iv_back);
		bottomButton = (TextView) findViewById(R.id.tv_bottom);

		// When saved state exists the intent flags are skipped, because onResume applies the saved
		// ones.
		String checkPrefs = UiHelper.loadPreferenceIn(this, "EditHost", "third");
		if(checkPrefs ==null || "".equals(checkPrefs)) {
			// The order pet, kid, smoke matches bit values 1, 2, 4 in encodeAllowFlags.
			applySignedFlags(favouritesText, allowPetIcon, allowKidIcon, allowSmokeIcon);
			applyIntFlags(typesText, locationCheck1, locationCheck2, locationCheck3);
			applyShareFlags(accommodationText, shareCheck1, shareCheck2);
		}
	}

	private void loadGallery() {
		// Null entries and empty URLs are skipped; a null or empty list leaves the adapter
		// untouched.
		if(galleryItems !=null && galleryItems.size()>0) {
			ArrayList<ImageInfo> profileImages = new ArrayList<>();
			for (int i = 0; i < galleryItems.size(); i++) {
				if(galleryItems.get(i) != null && !"".equals(galleryItems.get(i).url)) {
					profileImages.add(new ImageInfo(galleryItems.get(i).url, 0, 0, 0));
				}
			}
			photoAdapter.setAvatars(profileImages);
		}
	}

	private void setClickListeners() {
		allowKidIcon.setOnClickListener(this);
		allowPetIcon.setOnClickListener(this);
		allowSmokeIcon.setOnClickListener(this);
		locationRow1.setOnClickListener(this);
		locationRow2.setOnClickListener(this);
		locationRow3.setOnClickListener(this);

		shareRow1.setOnClickListener(this);
		shareRow2.setOnClickListener(this);

		galleryLeft.setOnClickListener(this);
		galleryRight.setOnClickListener(this);
		backButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);

	}

	// Each option is written as its bit value, negated when it is not selected
	private String encodeAllowFlags() {
		// The 2^i loop visits keys 1, 2, 4 in that order, so the output is always pet, kid, smoke.
		// For example, pet on, kid off and smoke on gives "1,-2,4".
		HashMap<Integer, View> flags = new HashMap<Integer, View>();
		flags.put(1, allowPetIcon);
		flags.put(2, allowKidIcon);
		flags.put(4, allowSmokeIcon);
		List<Integer> set = new ArrayList<Integer>();
		for (int i = 0; i < flags.size(); i++) {
			int key = (int) Math.pow(2, i);
			boolean isClicked = flags.get(key).isSelected();
			if (isClicked) {
				set.add(key);
			} else {
				set.add(-key);
			}
		}

		// The string is chosen by list size; here all three signed entries are always present, so
		// the three-item form is used.
		String result = "";
		if (set != null) {
			for (int j = 0; j < set.size(); j++) {

				if (set.size() == 1) {
					result = "" + set.get(0);

				} else if (set.size() == 2) {
					result = set.get(0) + "," + set.get(1);

				} else if (set.size() == 3) {
					result = set.get(0) + "," + set.get(1) + "," + set.get(2);
				}
			}
		}
		return result;

	}

	/**
	 * Lists only the selected location checks, in ascending order of 1, 2, 4. Checks 1 and 3 give
	 * "1,4", and none gives an empty string.
	 */
	private String encodeSleepFlags() {
		HashMap<Integer, View> flags = new HashMap<Integer, View>();
		flags.put(1, locationCheck1);
		flags.put(2, locationCheck2);
		flags.put(4, locationCheck3);

		List<Integer> set = new ArrayList<Integer>();
		for (int i = 0; i < flags.size(); i++) {
			int key = (int) Math.pow(2, i);
			boolean isClicked = flags.get(key).isSelected();
			if (isClicked) {
				set.add(key);
			}
		}

		String result = "";
		if (set != null) {
			for (int j = 0; j < set.size(); j++) {

				if (set.size() == 1) {
					result = "" + set.get(0);

				} else if (set.size() == 2) {
					result = set.get(0) + "," + set.get(1);

				} else if (set.size() == 3) {
					result = set.get(0) + "," + set.get(1) + "," + set.get(2);
				}
			}
		}
		return result;

	}

	/**
	 * Keys are visited as 1 then 2, so shareCheck2 (1) comes before shareCheck1 (2). Both selected
	 * gives "1,2", only shareCheck1 gives "2", and none gives "".
	 */
	private String encodeShareFlags() {
		HashMap<Integer, View> flags = new HashMap<Integer, View>();
		flags.put(2, shareCheck1);
		flags.put(1, shareCheck2);

		List<Integer> set = new ArrayList<Integer>();
		for (int i = 0; i < flags.size(); i++) {
			int key = (int) Math.pow(2, i);
			boolean isClicked = flags.get(key).isSelected();
			if (isClicked) {
				set.add(key);
			}
		}

		String result = "";
		if (set != null) {
			for (int j = 0; j < set.size(); j++) {

				if (set.size() == 1) {
					result = "" + set.get(0);

				} else if (set.size() == 2) {
					result = set.get(0) + "," + set.get(1);

				}
			}
		}
		return result;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests that HttpClientManager still holds for this activity.
		HttpClientManager.getInstance().cancel(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The next step finished with code 1: pass the same code back and close this step too.
		if (requestCode == okResultCode && resultCode == okResultCode) {
			setResult(okResultCode);
			finish();
		}else if (requestCode == okResultCode && resultCode == RESULT_CANCELED) {

		} else if(requestCode == 1001) {
			// Picking is over, so edit mode is cleared whatever the result.
			markEditMode(false);
			if (resultCode == RESULT_OK) {
				try {
					// The picked file paths come back as JSON in the "Tag" extra; any exception
					// here, including from a missing extra, is logged and the pick is ignored.
					ShareRequest request = ShareRequest.fromJson(data.getStringExtra("Tag"));
					List<String> images = request.getImages();
					if (images.size() > 0) {
						List<File> files = new ArrayList<File>();
						for (String image : images) {
							File file = new File(image);
							// Paths that no longer exist are dropped; nothing is uploaded if none
							// remain.
							if(file.exists())
								files.add(file);
						}

						if (files.isEmpty() == false) {
							uploadPhotos(files);
						}
					}
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);

				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		// Unlike the back icon, the system back key cancels without saving preferences.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				// Saves the toggles and photos first, so reopening this step restores them.
				saveToPrefs(this);
				this.setResult(RESULT_CANCELED);
				finish();
				break;
			// Each toggle case flips the selected state, which is the only record of the setting
			// until it is encoded.
			case R.id.iv_allow_pet:
				if(allowPetIcon.isSelected()) allowPetIcon.setSelected(false);
				else allowPetIcon.setSelected(true);
				break;
			case R.id.iv_allow_kid:
				if(allowKidIcon.isSelected()) allowKidIcon.setSelected(false);
				else allowKidIcon.setSelected(true);
				break;
			case R.id.iv_allow_smoke:
				if(allowSmokeIcon.isSelected()) allowSmokeIcon.setSelected(false);
				else allowSmokeIcon.setSelected(true);
				break;

			case R.id.iv_controler_back:
				confirmExit();
				break;


			case R.id.ll_num1_location:
				if(locationCheck1.isSelected()) locationCheck1.setSelected(false);
				else locationCheck1.setSelected(true);
				break;
			case R.id.ll_num2_location:
				if(locationCheck2.isSelected()) locationCheck2.setSelected(false);
				else locationCheck2.setSelected(true);
				break;
			case R.id.ll_num3_location:
				if(locationCheck3.isSelected()) locationCheck3.setSelected(false);
				else locationCheck3.setSelected(true);
				break;

			case R.id.ll_num1_share:
				if(shareCheck1.isSelected()) shareCheck1.setSelected(false);
				else shareCheck1.setSelected(true);
				break;
			case R.id.ll_num2_share:
				if(shareCheck2.isSelected()) shareCheck2.setSelected(false);
				else shareCheck2.setSelected(true);
				break;

			case R.id.tv_bottom:
				// saveToPrefs runs before collectSettings; both rebuild the gallery JSON from the
				// adapter, one into preferences and one into hostModel.
				saveToPrefs(this);
				collectSettings();
				Intent finalStepIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("hostModel", hostModel);
				bundle.putParcelable("mHostingProfile", hostingProfile);
				finalStepIntent.putExtras(bundle);
			    // Request code 1 lets onActivityResult recognise the next step's reply.
			    finalStepIntent.setClass(this, ActivityEditHostingForth.class);
				// The original text extras are forwarded unchanged; the edited flags travel only
				// inside hostModel.
				putIntentExtras(finalStepIntent);
				startActivityForResult(finalStepIntent, okResultCode);
				break;

			default:
				break;
		}
	}

	/**
	 * Stores the adapter's URLs in hostModel as a JSON array of url objects; URLs a and b give
	 * [{"url":"a"},{"url":"b"}]. An empty adapter sets the gallery to an empty string.
	 */
	private void buildGalleryJson() {
		List<ImageInfo> itemList = photoAdapter.getAvatars();
		galleryUrlStrings.clear();
		String galleryJson = "";
		if(itemList != null && itemList.size()>0) {
			for(int i =0;i<itemList.size();i++) {
				ImageInfo toAdd = itemList.get(i);
				galleryUrlStrings.add(toAdd.getUrl());
			}
			if (galleryUrlStrings != null && galleryUrlStrings.size() > 0) {
				StringBuffer jsonBuilder = new StringBuffer();
				String jsonObject = "";
				// With several URLs the loop opens the array on the first and closes it on the
				// last; a single URL takes the else branch, because it is both first and last.
				if(galleryUrlStrings.size() > 1) {
					for (int i = 0; i < galleryUrlStrings.size(); i++) {
						jsonObject = String.format("\"url\":\"%s\"", galleryUrlStrings.get(i));
						if (i == 0) {
							jsonBuilder.append("[{").append(jsonObject).append("}");
						} else if (i > 0 && i < galleryUrlStrings.size() - 1) {
							jsonBuilder.append(",{").append(jsonObject).append("}");
						} else if (i == galleryUrlStrings.size() - 1) {
							jsonBuilder.append(",{").append(jsonObject).append("}]");
						} else {
							jsonBuilder.append("");
						}
					}
				} else {
					jsonObject = String.format("\"url\":\"%s\"", galleryUrlStrings.get(0));
					jsonBuilder.append("[{").append(jsonObject).append("}]");
				}
				galleryJson = jsonBuilder.toString();
				hostModel.setGallery(galleryJson);
				galleryUrlStrings.clear();
			}
		} else {
			hostModel.setGallery("");
		}
	}

	/**
	 * Selects a check for each "1", "2" or "4" in the comma list. It never deselects, so unlisted
	 * checks keep their current state.
	 */
	private void applyIntFlags(String typesText, ImageView check1, ImageView check2, ImageView check3) {
		ArrayList<String> list = (ArrayList<String>) DisplayFormatter.splitCommaList(typesText);
		for (int i = 0; i < list.size(); i++) {
			if ("1".equals(list.get(i))) {
				check1.setSelected(true);
			} else if ("2".equals(list.get(i))) {
				check2.setSelected(true);
			} else if ("4".equals(list.get(i))) {
				check3.setSelected(true);
			}
		}
	}

	/**
	 * Reads the signed form written by encodeAllowFlags: positive values select and negative
	 * values deselect, and other values are ignored. Null or empty input changes nothing, and each
	 * entry must parse as an integer for Integer.parseInt.
	 */
	private void applySignedFlags(String favouritesText, ImageView check1, ImageView check2, ImageView check3) {
		if (favouritesText == null || favouritesText.length() == 0)
			return;

		ArrayList<String> list = (ArrayList<String>) DisplayFormatter.splitCommaList(favouritesText.trim());
		for (int i = 0; i < list.size(); i++) {
			int flag = Integer.parseInt(list.get(i));
			if (flag > 0) {
				if (1 == flag) {
					check1.setSelected(true);
				} else if (2 == flag) {
					check2.setSelected(true);
				} else if (4 == flag) {
					check3.setSelected(true);
				}
			} else if (flag < 0) {
				if (-1 == flag) {
					check1.setSelected(false);
				} else if (-2 == flag) {
					check2.setSelected(false);
				} else if (-4 == flag) {
					check3.setSelected(false);
				}
			}
		}
	}

	/**
	 * Value 2 selects check1 and value 1 selects check2, matching encodeShareFlags; this method
	 * only selects and never clears.
	 */
	private void applyShareFlags(String typesText, ImageView check1, ImageView check2) {
		if (typesText == null || typesText.length() == 0)
			return;

		ArrayList<String> list = (ArrayList<String>) DisplayFormatter.splitCommaList(typesText.trim());
		for (int i = 0; i < list.size(); i++) {

			if ("2".equals(list.get(i))) {
				check1.setSelected(true);
			} else if ("1".equals(list.get(i))) {
				check2.setSelected(true);
			}
		}
	}

	/**
	 * Copies every string read in onCreate under the same key, so the next step receives the same
	 * inputs this one did.
	 */
	private void putIntentExtras(Intent finalStepIntent) {
		finalStepIntent.putExtra("service",service);
		finalStepIntent.putExtra("host_country",hostCountry);
		finalStepIntent.putExtra("host_city",hostCity);
		finalStepIntent.putExtra("user_location",userLocation);
		finalStepIntent.putExtra("gender",gender);
		finalStepIntent.putExtra("guest_count",guestCount);
		finalStepIntent.putExtra("property_name",propertyName);
		finalStepIntent.putExtra("address",addressText);
		finalStepIntent.putExtra("phone",phoneText);
		finalStepIntent.putExtra("message",messageText);
		finalStepIntent.putExtra("host_favourates",favouritesText);
		finalStepIntent.putExtra("host_types",typesText);
		finalStepIntent.putExtra("host_accommodation",accommodationText);
		finalStepIntent.putExtra("host_id", hostId);


	}

	/**
	 * Asks before leaving. OK finishes with code 1, the same code onActivityResult passes back
	 * when the next step succeeds.
	 */
	private void confirmExit() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(ProgramHelper.getString(R.string.prompt_message));
		dialog.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
		dialog.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				setResult(okResultCode);
				finish();

			}
		});
		dialog.setNegativeButton(ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}

		});

		dialog.create().show();
	}

	/**
	 * Creates the adapter on the first call and wires its callbacks. bindViews makes the first
	 * call, so code that reads photoAdapter directly must run after it.
	 */
	public AdapterProfileImages getPhotoAdapter() {
		if(photoAdapter == null) {
			photoAdapter = new AdapterProfileImages(this, getProfile());
			photoAdapter.setEditMode(true);
			photoAdapter.setCallback(new AdapterProfileImages.Callback() {
				@Override
				public void onAddClick() {
					onAddPhoto();
				}

				@Override
				public void onEditAvatar(String url) {
					// Editing an avatar starts a replacement pick for that URL.
					addPhoto(url);
				}

				@Override
				public void onAvatarClick(String url, int position) {
					// Opens the previewer over all gallery items, starting at the tapped one, only
					// while dialogContainer is null.
					if (photoAdapter != null && dialogContainer == null) {
						List<ImageFileSource> items = photoAdapter.getGalleryItems();
						List<FileSource> files = new ArrayList<FileSource>();
						files.addAll(items);
						ActivityImagePreviewer.open(ActivityEditHostingThird.this, files, items.get(position), true, true);
					}
				}

				@Override
				public boolean isSelectable() {
					return canEdit();
				}
			});
		}
		return photoAdapter;
	}

	/**
	 * Created lazily by getBitmapLoader and passed to the profile photo holder.
	 */
	BitmapLoader bitmapLoader;


	public BitmapLoader getBitmapLoader() {
		if(bitmapLoader == null) {
			bitmapLoader = new BitmapLoader();
		}
		return bitmapLoader;
	}

	private void onAddPhoto() {
		addPhoto(null);
	}

	/**
	 * A replacement (non-empty URL) skips the 10-photo limit check, since it removes one photo for
	 * each one it adds. When showIfNeeded returns true the menu opens at once; the callback's
	 * onComplete also opens it.
	 */
	private void addPhoto(final String replaceUrl) {
		if (!canEdit())
			return;

		if (!TextUtils.isEmpty(replaceUrl) || !isLimitReached()) {
			if (GuidelinesDialogs.showIfNeeded(getProfile(), 1, null, ProgramHelper.getProgramController().getCurrentActivity(), new GuidelinesDialogs.GuidelinesCallback() {
				@Override
				public void onComplete() {
					startPhotoPick(replaceUrl);
				}
			})) {
				startPhotoPick(replaceUrl);
			}
		}
	}

	private void startPhotoPick(String replaceUrl) {
		if (dialogContainer == null) {
			// Kept for the upload callback, which removes the avatar with this URL once a new one
			// uploads.
			this.replaceUrl = replaceUrl;
			hideKeyboard();

			showPhotoMenu();
		}
	}

	@Override
	protected void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The back icon's window token only identifies the window whose keyboard is hidden.
		manager.hideSoftInputFromWindow(backButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private boolean canEdit() {
		return true;
	}

	/**
	 * With 7 photos there are 3 free slots, so it returns false; with 10 it shows the limit toast
	 * and returns true.
	 */
	private boolean isLimitReached() {
		if (remainingSlots() > 0)
			return false;
		Toast.makeText(ProgramHelper.getContext(), String.format(ProgramHelper.getString(R.string.max_is_up_to_count), String.valueOf(10)), Toast.LENGTH_SHORT).show();
		return true;
	}

	private int remainingSlots(){
		// Goes negative if the adapter holds more than 10; isLimitReached and showPhotoMenu both
		// treat 0 or less as full.
		return 10 - getPhotoAdapter().getAvatarCount();
	}
	private void showPhotoMenu() {
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		// The null check stops a second menu from opening; photoMenu is reset when the menu is
		// dismissed or fails to show.
		if (activity != null && photoMenu == null) {
			int limit = remainingSlots();
			// A replacement asks for exactly one image, whatever the number of free slots.
			if (!TextUtils.isEmpty(replaceUrl))
				limit = 1;

			if (limit <= 0)
				return;

			final int _limit = limit;
			photoMenu = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
				@Override
				public void onMenuDismissed() {
					photoMenu = null;
				}

				@Override
				public void onItemSelected(int actionId) {
					// Both items open ActivityImageManager with request code 1001 and the slot
					// limit; item 0 (camera) sends source 2 and item 1 (gallery) sends source 1.
					if (actionId == 0) {
						markEditMode(true);
						Intent intent = new Intent(activity, ActivityImageManager.class);
						intent.putExtra("maxCount", _limit);
						intent.putExtra("source", 2);
						ActivityEditHostingThird.this.startActivityForResult(intent, 1001);
					} else if (actionId == 1) {
						markEditMode(true);
						Intent intent = new Intent(activity, ActivityImageManager.class);
						intent.putExtra("maxCount", _limit);
						intent.putExtra("source", 1);
						ActivityEditHostingThird.this.startActivityForResult(intent, 1001);
					}
				}
			});

			photoMenu.addItem(0, R.drawable.ic_chat_camera, ProgramHelper.getString(R.string.camera));
			photoMenu.addItem(1, R.drawable.ic_chat_gallery, ProgramHelper.getString(R.string.gallery));

			try {
				photoMenu.show(activity);
			} catch (Exception e) {
				photoMenu = null;
				AppLogger.logUntaggedError(e);
			}
		}
	}


	/**
	 * editMode is true while ActivityImageManager is open; it is cleared when that result arrives
	 * or on the next onResume.
	 */
	private void markEditMode(boolean edit) {
		if(this != null) {
			if(this instanceof ActivityEditHostingThird) {
				this.setEditMode(edit);
			}
		}
	}


	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Retry uploads only the files that failed, not the whole batch.
	 */
	private void showUploadError(final List<File> files) {
		Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity != null) {
			Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.cant_upload_avatar), ProgramHelper.getString(R.string.retry), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					uploadPhotos(files);
				}
			}, null, null, ProgramHelper.getString(R.string.ok), null);
		}
	}

	private void uploadPhotos(List<File> files) {

		// uploading stays true until the callback runs. The simulated progress starts after one
		// second, then progressHandler ticks every 100 ms.
		uploading = true;
		final RotateAnimation rotation = AppUtils.startRotation(rotatingIcon);
		progressLayout.setVisibility(View.VISIBLE);
		progressHandler.sendEmptyMessageDelayed(1,1000);

		Pair<List<File>,Integer> uploadObject = new Pair<List<File>, Integer>(files, 4);
		SessionManager.uploadGallery(uploadObject, new FileListCallback() {
			@Override
			public void onFilesReady(List<Pair<File, String>> photo) {
				uploading = false;
				List<File> badFiles = new ArrayList<File>();
				List<ImageInfo> avatars = getPhotoAdapter().getAvatars();

				List<ImageInfo> fixedAvatars = new ArrayList<ImageInfo>();
				boolean uploaded = false;
				// The old photo is replaced only if at least one file got a URL, so a fully failed
				// upload keeps both the old photo and replaceUrl for a retry.
				for(Pair<File, String> image : photo) {
					if (!TextUtils.isEmpty(image.second))
						uploaded = true;
				}
				// Avatars a and b, with replaceUrl b and one new URL c, give a and c.
				if (!TextUtils.isEmpty(replaceUrl) && uploaded) {
					for(ImageInfo avatar : avatars) {
						if (!avatar.getUrl().equals(replaceUrl))
							fixedAvatars.add(avatar);
					}
				} else {
					fixedAvatars.addAll(avatars);
				}

				for(Pair<File, String> image : photo) {
					File file = image.first;
					String url = image.second;
					// An empty URL marks a failed file, which goes to the retry list.
					if (TextUtils.isEmpty(url)) {
						badFiles.add(image.first);
						continue;
					}

					ImageInfo avatar;
					try {
						// If reading the file's bounds throws, the avatar is stored with zero size
						// instead.
						Rect bounds = ImageHelper.getImageBounds(file);
						avatar = new ImageInfo(url, bounds.width(), bounds.height(), 0);
					} catch(Exception e) {
						avatar = new ImageInfo(url, 0, 0, 0);
					}

					fixedAvatars.add(avatar);
				}

				// When no avatars remain at all, the adapter is left unchanged.
				if (!fixedAvatars.isEmpty()) {
					if (uploaded)
						replaceUrl = null;
					getPhotoAdapter().setAvatars(fixedAvatars);
				}

				if (!badFiles.isEmpty()) {
					showUploadError(badFiles);
				}
				// Stops the simulated progress: it removes pending ticks and resets the counter,
				// so the next upload starts from 0.
				progressText.setText("100%");
				progressHandler.removeMessages(1);
				progress=0;
				rotation.cancel();
				progressLayout.setVisibility(View.GONE);
			}
		}, getProfile());
	}

	/**
	 * Stores a "third" marker, which onResume and bindViews check, plus the three flag strings and
	 * the photo JSON. In these calls the value comes before the key, and the photo key "phtoto"
	 * must match the one in restoreFromPrefs.
	 */
	private void saveToPrefs(Context context) {
		String allow = encodeAllowFlags();
		String sleep = encodeSleepFlags();
		String sharing = encodeShareFlags();
		String photo = buildPhotoJson();
		UiHelper.savePreferenceIn(context,"EditHost","1","third");
		UiHelper.savePreferenceIn(context,"EditHost",allow,"allow");
		UiHelper.savePreferenceIn(context,"EditHost",sleep,"sleep");
		UiHelper.savePreferenceIn(context,"EditHost",sharing,"sharing");
		UiHelper.savePreferenceIn(context,"EditHost",photo,"phtoto");
	}

	/**
	 * Reloads what saveToPrefs stored: photos go through restorePreferences, then the three flag
	 * strings are applied to their views. Signed allow flags are fully restored; location and
	 * share checks can only be selected, never cleared.
	 */
	private void restoreFromPrefs(Context context) {

		String allow = UiHelper.loadPreferenceIn(context, "EditHost", "allow");
		String sleep = UiHelper.loadPreferenceIn(context, "EditHost", "sleep");
		String sharing = UiHelper.loadPreferenceIn(context, "EditHost", "sharing");
		String photo = UiHelper.loadPreferenceIn(context, "EditHost", "phtoto");
		restorePreferences(allow, sharing, sleep, photo);
		applySignedFlags(allow, allowPetIcon, allowKidIcon, allowSmokeIcon);
		applyIntFlags(sleep, locationCheck1, locationCheck2, locationCheck3);
		applyShareFlags(sharing, shareCheck1, shareCheck2);
	}

	/**
	 * Builds the same JSON as buildGalleryJson but returns it instead of storing it in hostModel.
	 * It returns "" for an empty adapter, which restorePreferences skips.
	 */
	private String buildPhotoJson() {
		List<ImageInfo> itemList = photoAdapter.getAvatars();
		galleryUrlStrings.clear();
		String galleryJson = "";
		if(itemList != null && itemList.size()>0) {
			for(int i =0;i<itemList.size();i++) {
				ImageInfo toAdd = itemList.get(i);
				galleryUrlStrings.add(toAdd.getUrl());
			}
			if (galleryUrlStrings != null && galleryUrlStrings.size() > 0) {
				StringBuffer jsonBuilder = new StringBuffer();
				String jsonObject = "";
				if(galleryUrlStrings.size() > 1) {
					for (int i = 0; i < galleryUrlStrings.size(); i++) {
						jsonObject = String.format("\"url\":\"%s\"", galleryUrlStrings.get(i));
						if (i == 0) {
							jsonBuilder.append("[{").append(jsonObject).append("}");
						} else if (i > 0 && i < galleryUrlStrings.size() - 1) {
							jsonBuilder.append(",{").append(jsonObject).append("}");
						} else if (i == galleryUrlStrings.size() - 1) {
							jsonBuilder.append(",{").append(jsonObject).append("}]");
						} else {
							jsonBuilder.append("");
						}
					}
				} else {
					jsonObject = String.format("\"url\":\"%s\"", galleryUrlStrings.get(0));
					jsonBuilder.append("[{").append(jsonObject).append("}]");
				}
				galleryJson = jsonBuilder.toString();
			}
		}
		return galleryJson;
	}

	/**
	 * Percentage shown during an upload; reset to 0 when the upload callback finishes.
	 */
	int progress = 0;
	// Simulated upload progress that slows down as it nears 95%
	private Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Below 30 each tick adds 5 to 8, from 30 to 69 it adds 2 to 5, and from 70 up it adds
			// 1 to 3. For example, 28 plus 6 gives 34.
			if(progress<30){
				int randomInt = new Random().nextInt(4) + 5;
				progress = progress + randomInt;
			} else if(progress>=30 && progress<70){
				int randomInt = new Random().nextInt(4) +2 ;
				progress = progress + randomInt;
			} else if(progress<90 && progress>=70){
				int randomInt = new Random().nextInt(3) +1 ;
				progress = progress + randomInt;
			} else{
				int randomInt = new Random().nextInt(3) +1 ;
				progress = progress + randomInt;
			}
			switch(msg.what) {
				case 1:
					// Once the value passes 95 the text keeps its last value and ticks stop, until
					// the upload callback writes 100%.
					if(progress<=95) {
						progressText.setText("" + progress + "%");
						sendEmptyMessageDelayed(1, 100);
					}
					break;
				default:
					break;
			}
		}
	};
	Handler uiHandler = new Handler();

	/**
	 * Replaces the adapter's images with galleryUrls, skipping null entries; sizes are unknown, so
	 * width and height are 0.
	 */
	private void updateGalleryFromUrls() {
		ArrayList<ImageInfo> profileImages = new ArrayList<>();
		for (int i = 0; i < galleryUrls.size(); i++) {
			if (galleryUrls.get(i) != null && (galleryUrls.size()>0)) {
				profileImages.add(new ImageInfo(galleryUrls.get(i), 0, 0, 0));
			}
		}
		photoAdapter.setAvatars(profileImages);
	}

}
