/*
 * Runs the third step of an add-hosting flow. The user toggles allow, sleeping-location and
 * sharing options and manages a gallery of uploaded photos, and the screen then hands a HostModel
 * on to ActivityAddHostingForth. Selections are saved to and restored from the "addHost"
 * preference group as comma-separated codes plus a JSON-style photo list, and the same codes are
 * written into the HostModel before the next step starts. A photo goes from the source chooser
 * dialog through ImagePicker (camera or system pick, then crop) into onFileResult, which uploads
 * the file and adds the returned URL to the shared AdapterProfileImages. While an upload runs, a
 * Handler shows a simulated percentage.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controllers.ImagePreview;
import com.zenvitor.android.controllers.ImageSourceControl;
import com.zenvitor.android.controllers.ProfilePhotoHolder;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.GuidelinesDialogs;
import com.zenvitor.android.help_classes.crop.PatchStep;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ImagePicker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.servers.central.TextCallback;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.fragments.FragmentSettingsEditProfile;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddHostingThird extends HPActivityBase implements
		View.OnClickListener, ImagePicker.ImagePickerListener {

	/**
	 * Read from the intent extras under "hostModel". It receives this screen's codes and is then
	 * forwarded to the next step under the same key.
	 */
	private HostModel hostModel;

	private ImageView kidIcon;
	private ImageView petIcon;
	private ImageView smokeIcon;
	private LinearLayout locationOption1Layout;
	private LinearLayout locationOption2Layout;
	private LinearLayout locationOption3Layout;
	private ImageView locationCheck1;
	private ImageView locationCheck2;
	private ImageView locationCheck3;
	private LinearLayout shareOption1Layout;
	private LinearLayout shareOption2Layout;
	private ImageView shareCheck1;
	private ImageView shareCheck2;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private ImageView backButton;
	private TextView bottomButton;
	/**
	 * Used as the request code for the next step and also as the result code meaning the flow is
	 * finished. Its value of 1 is also one of the picker request codes, so onActivityResult uses
	 * isAwaitingNextStep to tell the two apart.
	 */
	private int nextRequestCode = 1;
	/**
	 * Set just before the next step is started and cleared on every activity result, so a later
	 * picker result with request code 1 reaches the picker again.
	 */
	private boolean isAwaitingNextStep;

	private LinearLayout progressLayout;
	private ProfilePhotoHolder profilePhotoController;
	private ImageView spinnerIcon;
	private TextView progressText;
	/**
	 * Scratch list that fillGalleryModel and buildPhotoValue each clear and refill from the
	 * adapter before building a photo string.
	 */
	private ArrayList<String> currentUrls = new ArrayList<String>();
	private ArrayList<HostingInfoBean.GalleryUrl> galleryUrlBeans = new ArrayList<HostingInfoBean.GalleryUrl>();
	private IEventListener loadingListener;
	/**
	 * Holds whichever dialog is open, either the source chooser or the image preview. While it is
	 * non-null, neither kind can be opened; the dismiss listeners reset it to null.
	 */
	private DialogContainer dialogContainer;
	AdapterProfileImages imageAdapter;
	/**
	 * URL of the photo being replaced, set when the chooser opens (null for a plain add). After a
	 * successful upload, any entry with this URL is filtered out of the adapter and the field is
	 * reset.
	 */
	private String replacedUrl;
	/**
	 * Set only when a restored draft contains photos; refreshGalleryList turns it into adapter
	 * items.
	 */
	private ArrayList<String> galleryUrls;
	private DialogView chooserView;
	/**
	 * Set by both chooser actions before the picker is launched and read by onFileResult to choose
	 * the analytics action. Because it is static, it outlives a single instance of the activity.
	 */
	private static FragmentSettingsEditProfile.ImageSource pictureSource;
	private boolean isPicking;
	private static boolean isCropping;
	ImagePreview imagePreview;
	BitmapLoader imageStore;
	ImageSourceControl sourceChooser;
	ImagePicker imagePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hosting_third);

		bindViews();
		readHostFromIntent();
		// saveDraft always stores "1" under "third", so a non-empty value means this step was
		// saved before.
		String value = UiHelper.loadPreferenceIn(this, "addHost", "third");
		if (value != null && !"".equals(value)) {
			// bindViews must run first: restoring touches the views, and refreshGalleryList needs
			// the adapter that bindViews creates.
			restoreDraft(this);
		}
		setClickListeners();
		// Registers this screen as the current activity; tryPickImage and showSourceChooser later
		// read it back from the controller to host their dialogs.
		ProgramHelper.getProgramController().setCurrentActivity(this);
	}

	private void readHostFromIntent() {
		Intent intent = getIntent();
		Bundle values = intent.getExtras();
		// Requires the starting intent to carry extras; getExtras returns null when there are
		// none, and the call below would then fail.
		hostModel = values.getParcelable("hostModel");
	}

	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		kidIcon = (ImageView) this.findViewById(R.id.iv_allow_kid);
		petIcon = (ImageView) this.findViewById(R.id.iv_allow_pet);
		smokeIcon = (ImageView) this.findViewById(R.id.iv_allow_smoke);
		// All three allow options start selected, so a draft can only clear them through negative
		// codes.
		kidIcon.setSelected(true);
		petIcon.setSelected(true);
		smokeIcon.setSelected(true);
		locationOption1Layout = (LinearLayout) this
				.findViewById(R.id.ll_num1_location);
		locationOption2Layout = (LinearLayout) this
				.findViewById(R.id.ll_num2_location);
		locationOption3Layout = (LinearLayout) this
				.findViewById(R.id.ll_num3_location);
		locationCheck1 = (ImageView) this.findViewById(R.id.iv_check1_location);
		locationCheck2 = (ImageView) this.findViewById(R.id.iv_check2_location);
		locationCheck3 = (ImageView) this.findViewById(R.id.iv_check3_location);
		shareOption1Layout = (LinearLayout) this
				.findViewById(R.id.ll_num1_share);
		shareOption2Layout = (LinearLayout) this
				.findViewById(R.id.ll_num2_share);
		shareCheck1 = (ImageView) this.findViewById(R.id.iv_check1_share);
		shareCheck2 = (ImageView) this.findViewById(R.id.iv_check2_share);
		leftArrow = (ImageView) this.findViewById(R.id.iv_left);
		rightArrow = (ImageView) this.findViewById(R.id.iv_right);
		progressLayout = (LinearLayout) this
				.findViewById(R.id.ll_show_progress);
		spinnerIcon = (ImageView) this.findViewById(R.id.travel);
		progressText = (TextView) this.findViewById(R.id.tv_progress);
		progressLayout.setVisibility(View.GONE);
		// Both getters lazily create one shared instance, so the photo holder and the rest of this
		// activity work on the same adapter and bitmap loader.
		profilePhotoController = new ProfilePhotoHolder(this.findViewById(R.id.viewProfilePhoto), initFacebook());
		profilePhotoController.setEditable(true);
		profilePhotoController.setAdapter(redirectToSplashIfNeeded());
		profilePhotoController.setEditable(true);

		bottomButton = (TextView) findViewById(R.id.tv_bottom);

	}

	private void restoreSelections(String allow, String share,
			String location, String imagesValue) {
		// Allow codes are signed: a positive code selects an option and a negative one clears it.
		// For example, "1,-2,4" selects pet, clears kid and selects smoke.
		ArrayList<String> allowValue = (ArrayList<String>) DisplayFormatter.splitCommaList(allow);
		if (allowValue != null && allowValue.size() != 0) {
			for (int i = 0; i < allowValue.size(); i++) {
				if (("1").equals(allowValue.get(i))) {
					petIcon.setSelected(true);
				} else if (("2").equals(allowValue.get(i))) {
					kidIcon.setSelected(true);
				} else if (("4").equals(allowValue.get(i))) {
					smokeIcon.setSelected(true);
				} else if (("-1").equals(allowValue.get(i))) {
					petIcon.setSelected(false);
				} else if (("-2").equals(allowValue.get(i))) {
					kidIcon.setSelected(false);
				} else if (("-4").equals(allowValue.get(i))) {
					smokeIcon.setSelected(false);
				}

			}
		}
		// Share and location codes are matched by substring rather than parsed, and they can only
		// select. Share code 2 maps to shareCheck1 and code 1 to shareCheck2, mirroring
		// buildShareCode; for example, "1,2" selects both.
		if (share != null && !"".equals(share)) {
			if (share.contains("2")) {
				shareCheck1.setSelected(true);
			}
			if (share.contains("1")) {
				shareCheck2.setSelected(true);
			}

		}
		if (location != null && !"".equals(location)) {
			if (location.contains("1")) {
				locationCheck1.setSelected(true);
			}
			if (location.contains("2")) {
				locationCheck2.setSelected(true);
			}
			if (location.contains("4")) {
				locationCheck3.setSelected(true);
			}

		}

		// The photo value is a JSON array of objects with a "url" field. If parsing fails partway,
		// the URLs read so far are kept and the list is still refreshed.
		if (imagesValue != null && !"".equals(imagesValue)) {
			galleryUrls = new ArrayList<String>();
			try {
				JSONArray jsonArray = new JSONArray(imagesValue);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String url = obj.optString("url");
					galleryUrls.add(url);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			refreshGalleryList();
		}

	}

	private void setClickListeners() {
		kidIcon.setOnClickListener(this);
		petIcon.setOnClickListener(this);
		smokeIcon.setOnClickListener(this);
		locationOption1Layout.setOnClickListener(this);
		locationOption2Layout.setOnClickListener(this);
		locationOption3Layout.setOnClickListener(this);
		shareOption1Layout.setOnClickListener(this);
		shareOption2Layout.setOnClickListener(this);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		backButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpClientManager.getInstance().cancel(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the picking flag whenever the screen comes back to the foreground, including
		// after the picker or crop screen closes.
		isPicking = false;
		AnalyticsTracker.logEvent("Add Host Page 3");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// While the next step is open, its result with request code 1 is switched on -1, so it
		// skips the picker cases below.
		boolean fromNextStep = requestCode == nextRequestCode && isAwaitingNextStep;
		isAwaitingNextStep = false;
		switch (fromNextStep ? -1 : requestCode) {
			case 1:
			case 2:
			case 4:
			case PatchStep.REQUEST_CROP:
				// Loading is marked on before the result is handed to ImagePicker, which reports
				// back through onFileResult; if the hand-off throws, loading is cleared and the
				// error is logged.
				setLoadingState(true, true);
				try {
					getImagePicker().onActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
					setLoadingState(false, false);
					AppLogger.logUntaggedError(e);
				}
				break;
		}
		// nextRequestCode is 1, so a result from the next step is kept out of the picker case
		// above while that step is open. A result code of 1 from that step is passed up and this screen finishes too.
		if (requestCode == nextRequestCode && resultCode == nextRequestCode) {
			setResult(nextRequestCode);
			finish();
		} else if (requestCode == nextRequestCode && resultCode == RESULT_CANCELED
				&& data != null) {

		}
	}

	private void refreshGalleryList() {
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		// Each URL becomes an ImageInfo with zero width and height, because the sizes are not
		// stored in the draft; null entries are skipped.
		for (int i = 0; i < galleryUrls.size(); i++) {
			if (galleryUrls.get(i) != null && galleryUrls.size() > 0) {
				list.add(new ImageInfo(galleryUrls.get(i), 0, 0, 0));
			}
		}
		imageAdapter.setAvatars(list);
	}

	@Override
	public void onBackPressed() {
		// Unlike the back icon, the system back button does not save a draft before leaving.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	// Each option is keyed by a power of two; unselected allow options are stored negated.
	private String buildAllowCode() {
		Map<Integer, View> icons = new HashMap<Integer, View>();
		icons.put(1, petIcon);
		icons.put(2, kidIcon);
		icons.put(4, smokeIcon);
		List<Integer> selectedHint = new ArrayList<Integer>();
		int mask;
		for (int i = 0; i < icons.size(); i++) {
			// Loop index 0, 1, 2 gives masks 1, 2, 4, so the map keys must be exactly those powers
			// of two. Every option adds either its mask or its negation, so the result always has
			// three parts; for example, pet on, kid off, smoke on gives "1,-2,4".
			mask = (int) Math.pow((double) 2, (double) i);
			if (icons.get(mask).isSelected()) {
				selectedHint.add(mask);
			} else {
				selectedHint.add(-mask);
			}
		}
		String result = "";
		if (selectedHint != null) {
			// Each pass rebuilds the whole string from the list, so the output is the same as a
			// single join of all its entries.
			for (int i = 0; i < selectedHint.size(); i++) {
				if (selectedHint.size() == 1) {
					result = result + selectedHint.get(0);
				} else if (selectedHint.size() == 2) {
					result = selectedHint.get(0) + "," + selectedHint.get(1);
				} else if (selectedHint.size() == 3) {
					result = selectedHint.get(0) + "," + selectedHint.get(1)
							+ "," + selectedHint.get(2);
				}
			}
		}
		return result;

	}

	private String buildLocationCode() {

		Map<Integer, View> locations = new HashMap<Integer, View>();

		locations.put(1, locationCheck1);
		locations.put(2, locationCheck2);
		locations.put(4, locationCheck3);

		List<Integer> selectedHint = new ArrayList<Integer>();

		int mask;
		// Only selected locations are added; if none are selected the result is "". For example,
		// the first and third options selected gives "1,4".
		for (int i = 0; i < locations.size(); i++) {
			mask = (int) Math.pow((double) 2, (double) i);
			if (locations.get(mask).isSelected()) {
				selectedHint.add(mask);
			}
		}

		String result = "";
		if (selectedHint != null) {
			for (int i = 0; i < selectedHint.size(); i++) {
				if (selectedHint.size() == 1) {
					result = result + selectedHint.get(0);
				} else if (selectedHint.size() == 2) {
					result = selectedHint.get(0) + "," + selectedHint.get(1);
				} else if (selectedHint.size() == 3) {
					result = selectedHint.get(0) + "," + selectedHint.get(1)
							+ "," + selectedHint.get(2);
				}
			}
		}

		return result;

	}

	private String buildShareCode() {
		Map<Integer, View> shares = new HashMap<Integer, View>();

		// The keys are swapped relative to the view order. Masks are visited as 1 then 2, so with
		// both options selected the result is "1,2", with shareCheck2 listed first.
		shares.put(2, shareCheck1);
		shares.put(1, shareCheck2);

		List<Integer> selectedHint = new ArrayList<Integer>();

		int mask;
		for (int i = 0; i < shares.size(); i++) {
			mask = (int) Math.pow((double) 2, (double) i);
			if (shares.get(mask).isSelected()) {
				selectedHint.add(mask);
			}
		}

		String result = "";
		if (selectedHint != null) {
			for (int i = 0; i < selectedHint.size(); i++) {
				if (selectedHint.size() == 1) {
					result = result + selectedHint.get(0);
				} else if (selectedHint.size() == 2) {
					result = selectedHint.get(0) + "," + selectedHint.get(1);
				}
			}
		}
		return result;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				// Saves the draft before leaving so the selections come back the next time this
				// step opens.
				saveDraft(this);
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.iv_allow_pet:
				if (petIcon.isSelected()) {
					petIcon.setSelected(false);
				} else {
					petIcon.setSelected(true);
				}
				break;
			case R.id.iv_allow_kid:
				if (kidIcon.isSelected()) {
					kidIcon.setSelected(false);
				} else {
					kidIcon.setSelected(true);
				}
				break;
			case R.id.iv_allow_smoke:
				if (smokeIcon.isSelected()) {
					smokeIcon.setSelected(false);
				} else {
					smokeIcon.setSelected(true);
				}
				break;
			case R.id.tv_bottom:
				// Saves the draft, writes the gallery and option codes into hostModel, then starts
				// the next step for a result. The flag is set before the launch so that the
				// returned result is recognised.
				saveDraft(this);
				Intent intent = new Intent();
				Bundle values = new Bundle();

				saveHostToBundle(hostModel, values, "hostModel");
				intent.putExtras(values);
				intent.setClass(this, ActivityAddHostingForth.class);
				isAwaitingNextStep = true;
				startActivityForResult(intent, nextRequestCode);
				break;
			case R.id.iv_controler_back:
				showExitConfirm();
				break;

			case R.id.ll_num1_location:
				if (locationCheck1.isSelected()) {
					locationCheck1.setSelected(false);
				} else {
					locationCheck1.setSelected(true);
				}
				break;
			case R.id.ll_num2_location:
				if (locationCheck2.isSelected()) {
					locationCheck2.setSelected(false);
				} else {
					locationCheck2.setSelected(true);
				}
				break;
			case R.id.ll_num3_location:
				if (locationCheck3.isSelected()) {
					locationCheck3.setSelected(false);
				} else {
					locationCheck3.setSelected(true);
				}
				break;
			case R.id.ll_num1_share:
				if (shareCheck1.isSelected()) {
					shareCheck1.setSelected(false);
				} else {

					shareCheck1.setSelected(true);
				}
				break;
			case R.id.ll_num2_share:
				if (shareCheck2.isSelected()) {
					shareCheck2.setSelected(false);
				} else {

					shareCheck2.setSelected(true);
				}
				break;
		}
	}

	/**
	 * Builds the same string as buildPhotoValue and stores it on the model. One URL gives
	 * [{"url":"a"}]; three give "[{..}" for the first, ",{..}" for the middle one and ",{..}]" for
	 * the last. An empty gallery stores "".
	 */
	private void fillGalleryModel(HostModel hostModel, Bundle values, String id) {
		List<ImageInfo> uriList =imageAdapter.getAvatars();
		currentUrls.clear();
		if (uriList != null && uriList.size() > 0) {
			for (int i = 0; i < uriList.size(); i++) {
				ImageInfo info = uriList.get(i);
				currentUrls.add(info.getUrl());
			}
			if (currentUrls != null && currentUrls.size() > 0) {
				StringBuffer values1 = new StringBuffer();
				if (currentUrls.size() > 1) {
					for (int i = 0; i < currentUrls.size(); i++) {
						String galleryUrl = String.format("\"url\":\"%s\"",
								currentUrls.get(i));
						if (i == 0) {
							values1.append("[{").append(galleryUrl)
									.append("}");
						} else if (i > 0 && i < currentUrls.size() - 1) {
							values1.append(",{").append(galleryUrl)
									.append("}");
						} else if (i == currentUrls.size() - 1) {
							values1.append(",{").append(galleryUrl)
									.append("}]");
						} else {
							values1.append("");
						}
					}
				} else {
					String galleryUrl = String.format("\"url\":\"%s\"",
							currentUrls.get(0));
					values1.append("[{").append(galleryUrl).append("}]");
				}
				hostModel.setGallery(values1.toString());
			} else {
				hostModel.setGallery("");
			}
		} else {
			hostModel.setGallery("");
		}
	}

	private void showExitConfirm() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(ProgramHelper.getString(R.string.prompt_message));
		alert.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
		alert.setPositiveButton(ProgramHelper.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears the whole "addHost" preference group, then returns
						// nextRequestCode so that the calling step finishes too, in the same way
						// onActivityResult handles it here.
						UiHelper.clearPreferencesIn(ActivityAddHostingThird.this, "addHost");
						dialog.dismiss();
						setResult(nextRequestCode);
						finish();
					}
				});
		alert.setNegativeButton(ProgramHelper.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.create().show();
	}

	private void uploadImage(final File file) {

		if (loadingListener != null)
			loadingListener.onEvent(this, 1, true);
		progressLayout.setVisibility(View.VISIBLE);
		final RotateAnimation rotation = AppUtils.startRotation(spinnerIcon);
		// Restarts the simulated progress ticks, with the first one after one second; any tick
		// left over from an earlier upload is removed first.
		progressHandler.removeMessages(1);
		progressHandler.sendEmptyMessageDelayed(1, 1000);
		SessionManager.uploadAvatar(new Pair<File, Integer>(file, 4),
								new TextCallback() {
									@Override
									public void onTextReceived(String text) {
										// A non-empty reply is taken as the uploaded image URL.
										// The image size is read from the local file, and 0×0 is
										// used if that fails.
										if (!TextUtils.isEmpty(text)) {

											ImageInfo image;
											try {
												Rect bounds = ImageHelper
														.getImageBounds(file);
												image = new ImageInfo(text,
														bounds.width(),
														bounds.height(), 0);
											} catch (Exception exp) {
												image = new ImageInfo(text, 0, 0, 0);
											}
											// The new image is appended to the adapter's own list.
											// When replacing, the old URL is filtered out, so the
											// new photo ends up last rather than in the old
											// position.
											List<ImageInfo> list = redirectToSplashIfNeeded().getAvatars();
											list.add(image);

											if (!TextUtils.isEmpty(replacedUrl)) {
												List<ImageInfo> filtereds = new ArrayList<ImageInfo>();

												for (ImageInfo mage : list) {
													if (!mage.getUrl()
															.equals(replacedUrl))
														filtereds.add(mage);
												}
												redirectToSplashIfNeeded().setAvatars(filtereds);

											} else {
												redirectToSplashIfNeeded().setAvatars(list);

											}
											replacedUrl = null;
											progressText.setText("100%");
											// Resets the counter so the next upload's simulated
											// progress starts from zero.
											progressPercent = 0;
											rotation.cancel();
											progressLayout.setVisibility(View.GONE);
										} else {
											progressPercent = 0;
											// replacedUrl is left set on failure, so choosing
											// retry re-uploads the same file and still replaces
											// the original photo.
											showUploadError(file);
											rotation.cancel();
											progressLayout.setVisibility(View.GONE);
										}
										// Stops the progress ticks whether the upload succeeded or
										// failed.
										progressHandler.removeMessages(1);
										if (loadingListener != null)
											loadingListener.onEvent(ActivityAddHostingThird.this, 1, false);
									}
								},
						getProfile()
						);

	}

	/**
	 * Lazily creates the single gallery adapter in edit mode. Add goes to tryPickImage(null), and
	 * editing a photo goes to tryPickImage with its URL so that the upload replaces it.
	 */
	public AdapterProfileImages redirectToSplashIfNeeded() {
		if (imageAdapter == null) {
			imageAdapter = new AdapterProfileImages(this, getProfile());
			imageAdapter.setEditMode(true);
			imageAdapter.setCallback(new AdapterProfileImages.Callback() {
				@Override
				public void onAddClick() {
					onAddPhotoClicked();
				}

				@Override
				public void onEditAvatar(String imageUrl) {
					tryPickImage(imageUrl);
				}

				@Override
				public void onAvatarClick(String imageUrl, int position) {
					if (imageAdapter != null) {
						// A preview opens only when no other dialog is showing and the gallery has
						// items. Its dismiss listener releases the preview and clears both fields
						// so that a later tap can open it again.
						if (dialogContainer == null) {
							List<ImageFileSource> files = imageAdapter.getGalleryItems();
							if (imagePreview == null && files.size() > 0) {
								imagePreview = new ImagePreview(ActivityAddHostingThird.this, files,
										files.get(position), true, true).setListener(new ImagePreview.ImagePreviewListener() {
									@Override
									public void onImageChanged(ImageFileSource file) {

									}

									@Override
									public void onClose() {
										if (dialogContainer != null)
											dialogContainer.dismiss();
									}
								});
								View view = imagePreview.getView();
								DialogView dialogView = new DialogView(ActivityAddHostingThird.this);
								dialogView.setContent(view);
								dialogView
										.setColorScheme(DialogView.EColorScheme.Transparent);
								dialogView.setOutlinePadding(0);
								dialogView.setContainerPadding(0);
								dialogContainer = Dialogs.showWithStyle(ActivityAddHostingThird.this, dialogView,
												com.zenvitor.android.common.R.style.dialogBackDark2);
								dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
									public void onDismiss(DialogInterface dialog) {
										if (ActivityAddHostingThird.this.imagePreview != null) {
											ActivityAddHostingThird.this.imagePreview.release();
											ActivityAddHostingThird.this.imagePreview = null;
											ActivityAddHostingThird.this.dialogContainer = null;
										}
									}
								});
							}
						}
					}
				}

				@Override
				public boolean isSelectable() {
					return isUploadAllowed();
				}
			});
		}
		return imageAdapter;
	}


	/**
	 * Lazily creates a single BitmapLoader shared with the photo holder.
	 */
	public BitmapLoader initFacebook() {
		if (imageStore == null) {
			imageStore = new BitmapLoader();
		}
		return imageStore;
	}

	private int progressPercent = 0;
	// Simulates upload progress, slowing down as it approaches completion.
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int accelerator;
			if (progressPercent < 30) {

				accelerator = new Random().nextInt(4) + 5;
				progressPercent += accelerator;
			} else if (progressPercent >= 30 && progressPercent < 70) {

				accelerator = new Random().nextInt(4) + 2;
				progressPercent += accelerator;
			} else if (progressPercent < 90 && progressPercent >= 70) {

				accelerator = new Random().nextInt(3) + 1;
				progressPercent += accelerator;
			} else {
				accelerator = new Random().nextInt(3) + 1;
				progressPercent += accelerator;
			}
			switch (msg.what) {
				case 1:
					if (progressPercent > 95) {
					} else {
						progressText.setText(progressPercent + "%");
						sendEmptyMessageDelayed(1, 100);
					}
					break;

			}
		}
	};

	private void onAddPhotoClicked() {
		tryPickImage(null);
	}

	private void tryPickImage(final String imageUrl) {

		if (isUploadAllowed()) {
			// Only new photos are refused when the gallery is full; replacing an existing photo is
			// allowed at any count.
			if (TextUtils.isEmpty(imageUrl) && isGalleryFull())
				return;

			// When showIfNeeded returns true the chooser opens at once; otherwise the guidelines
			// callback opens it on completion.
			if (GuidelinesDialogs.showIfNeeded(
					getProfile(),
					1,
					null,
					ProgramHelper.getProgramController().getCurrentActivity(),
					new GuidelinesDialogs.GuidelinesCallback() {
						@Override
						public void onComplete() {
							showSourceChooser(imageUrl);
						}
					}
			))
				showSourceChooser(imageUrl);
		}
	}

	private void showSourceChooser(final String imageUrl) {
		// Does nothing while another dialog is open. replacedUrl is always overwritten, so a plain
		// add clears any earlier replace target.
		if (dialogContainer == null) {
			final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			if (activity == null)
				return;

			ActivityAddHostingThird.this.replacedUrl = imageUrl;
			chooserView = new DialogView(activity);
			chooserView.setContent(getServerClient().getView());
			chooserView.addButton(1, getApplication().getString(R.string.cancel), null);
			chooserView.setTitle(ProgramHelper.getContext().getString(R.string.choose_source));
			dialogContainer = Dialogs.show(activity, chooserView);
			dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					ActivityAddHostingThird.this.chooserView.release();
					ActivityAddHostingThird.this.chooserView = null;
					ActivityAddHostingThird.this.dialogContainer = null;
				}
			});
		}
	}

	private boolean isUploadAllowed() {
		return true;
	}

	private boolean isGalleryFull() {
		// The limit is 10 photos; reaching it shows a toast with the limit and blocks the add.
		if (redirectToSplashIfNeeded().getAvatarCount() >= 10) {

			Toast.makeText(
							ProgramHelper.getContext(),
							String.format(ProgramHelper.getString(R.string.max_is_up_to_count),
									String.valueOf(10)), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * Lazily creates the source chooser. Each action first dismisses the chooser dialog, marks
	 * loading and then launches the picker: the camera with an aspect lock, the system gallery
	 * without one. Any failure clears loading and is logged.
	 */
	public ImageSourceControl getServerClient() {
		if (sourceChooser == null) {
			sourceChooser = new ImageSourceControl();
			sourceChooser.setListener(new ImageSourceControl.ImageSourceListener() {
				@Override
				public void onPhoto() {
					if (dialogContainer != null)
						dialogContainer.dismiss();

					try {
						ImagePicker imagePicker = getImagePicker();
						setLoadingState(true, true);
						pictureSource = FragmentSettingsEditProfile.ImageSource.GALLERY;
						imagePicker.setAspectLock(true).takePhoto();
					} catch (Exception e) {
						setLoadingState(false, false);
						AppLogger.logUntaggedError(e);
					}
				}

				@Override
				public void onGallery() {
					if (dialogContainer != null)
						dialogContainer.dismiss();

					try {
						ImagePicker imagePicker = getImagePicker();
						setLoadingState(true, true);
						pictureSource = FragmentSettingsEditProfile.ImageSource.GALLERY;
						imagePicker.setAspectLock(false).pickFromSystem();
					} catch (Exception e) {
						setLoadingState(false, false);
						AppLogger.logUntaggedError(e);
					}
				}
			});
		}
		return sourceChooser;
	}

	/**
	 * Built once and reused, because ImagePicker also receives the later activity results.
	 * Captures are cropped to 1280 and saved as JPEG, with temp files prefixed by the user id and
	 * placed in the profile's temp directory. Callers catch the declared exception.
	 */
	public ImagePicker getImagePicker() throws Exception {
		if (imagePicker == null) {
			ImagePicker.StorageConfig config = new ImagePicker.StorageConfig() {
				@Override
				public String getPrefix() {
					return getProfile().getUserId();
				}

				@Override
				public File getTempDir() {
					return getProfile().getMediaCache().getTempDir();
				}
			};

			imagePicker = new ImagePicker(this, config, this)
					.setEditAfterCapture(false)
					.setCropAfterCapture(true)
					.setFileName(StoragePaths.getTempPath())
					.setCropSize(1280, Bitmap.CompressFormat.JPEG);
		}
		return imagePicker;
	}

	private void setLoadingState(final boolean picking, final boolean cropping) {
		if (this != null && this instanceof ActivityAddHostingThird) {
			setPicking(picking);
			setCropping(cropping);
		}
	}

	public void setPicking(boolean isPicking) {
		this.isPicking = isPicking;
	}

	public void setCropping(boolean isCropping) {
		ActivityAddHostingThird.isCropping = isCropping;
	}

	private void showUploadError(final File file) {
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity == null)
			return;

		Dialogs.showMessage(activity, null,
						ProgramHelper
								.getProgramController()
								.getString(
										R.string.cant_upload_avatar),
						ProgramHelper
								.getProgramController()
								.getString(R.string.retry),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								uploadImage(file);
							}
						},
						ProgramHelper
								.getProgramController()
								.getString(R.string.ok), null,
						null, null);
	}

	@Override
	public void onFilesResult(boolean success, List<File> files, boolean isCanceled) {

	}

	@Override
	public void onFileResult(boolean success, File file, boolean isCanceled) {
		// Loading is cleared first, and only a successful result whose file exists is uploaded.
		setLoadingState(false, false);

		if (success && file.exists()) {
			if (pictureSource != null) {
				Map<String, String> params = new HashMap<String, String>();
				if (pictureSource == FragmentSettingsEditProfile.ImageSource.GALLERY) {
					params.put("Action", "Avatar from Gallery");
				} else {
					params.put("Action", "Avatar from Camera");
				}

				AnalyticsTracker.logEventWithParams("Optional Edit Profile", params);
			}

			uploadImage(file);
			// Set after the upload starts; the first simulated tick arrives one second later and
			// replaces it.
			progressText.setText("0%");
		}
	}

	@Override
	public void onLoading(boolean isloading) {

	}

	/**
	 * The gallery is filled first, then the three codes; the location code is stored as the
	 * model's sleep value. The model is put into the bundle only after all of these changes.
	 */
	private void saveHostToBundle(HostModel hostModel, Bundle values, String id) {
		fillGalleryModel(hostModel, values, id);
		String allowCode = buildAllowCode();
		String shareCode = buildShareCode();
		String locationCode = buildLocationCode();
		hostModel.setAllow(allowCode);
		hostModel.setShare(shareCode);
		hostModel.setSleep(locationCode);
		values.putParcelable(id, hostModel);

	}

	/**
	 * Package-private so that SecondaryDialogDismissListener can reset it when that dialog closes.
	 */
	DialogContainer secondaryDialog;

	private void saveDraft(final Context context) {
		String allow = buildAllowCode();
		String sleep = buildLocationCode();
		String share = buildShareCode();
		String images = buildPhotoValue();
		// These keys, including "third" and "phtoto", must match the ones restoreDraft and
		// onCreate read, or the draft will not come back.
		UiHelper.savePreferenceIn(context, "addHost", "1", "third");
		UiHelper.savePreferenceIn(context, "addHost", allow, "allow");
		UiHelper.savePreferenceIn(context, "addHost", sleep, "sleep");
		UiHelper.savePreferenceIn(context, "addHost", share, "sharing");
		UiHelper.savePreferenceIn(context, "addHost", images, "phtoto");
	}

	private void restoreDraft(final Context context) {
		String allow = UiHelper.loadPreferenceIn(context, "addHost", "allow");
		String sleep = UiHelper.loadPreferenceIn(context, "addHost", "sleep");
		String share = UiHelper.loadPreferenceIn(context, "addHost", "sharing");
		String images = UiHelper.loadPreferenceIn(context, "addHost", "phtoto");
		restoreSelections(allow, share, sleep, images);
	}

	/**
	 * Produces the same array format that fillGalleryModel writes and restoreSelections parses; an
	 * empty adapter gives "".
	 */
	private String buildPhotoValue() {
		List<ImageInfo> uriList = imageAdapter.getAvatars();
		currentUrls.clear();
		if (uriList != null && uriList.size() > 0) {
			for (int i = 0; i < uriList.size(); i++) {
				ImageInfo info = uriList.get(i);
				currentUrls.add(info.getUrl());
			}
			if (currentUrls != null && currentUrls.size() > 0) {
				StringBuffer values = new StringBuffer();
				if (currentUrls.size() > 1) {
					for (int i = 0; i < currentUrls.size(); i++) {
						String galleryUrl = String.format("\"url\":\"%s\"",
								currentUrls.get(i));
						if (i == 0) {
							values.append("[{").append(galleryUrl)
									.append("}");
						} else if (i > 0 && i < currentUrls.size() - 1) {
							values.append(",{").append(galleryUrl)
									.append("}");
						} else if (i == currentUrls.size() - 1) {
							values.append(",{").append(galleryUrl)
									.append("}]");
						} else {
							values.append("");
						}
					}
				} else {
					String galleryUrl = String.format("\"url\":\"%s\"",
							currentUrls.get(0));
					values.append("[{").append(galleryUrl).append("}]");
				}
				return values.toString();
			}
		}
		return "";
	}
}
