/*
 * Drives one step of a hosting-listing form: guests allowed (pets, kids, smoking), sleeping
 * arrangements, shared or private space, and a photo gallery of up to 10 images. Toggle views hold
 * their choices as their selected state, which build methods turn into comma-separated codes and a
 * JSON gallery string. That state is written to the "addHost" preferences on the back arrow and on
 * next, and read back in onCreate when the "third" flag is set. Picked photos go through
 * ActivityImageManager and the upload calls into the image adapter. Next copies the values into
 * the HostModel and starts ActivityAddHostingFourthNew, finishing this screen when that step
 * returns the matching result code.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterHostImages;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.controllers.ProfilePhotoHolder;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.GuidelinesDialogs;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ImagePicker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.servers.central.FileListCallback;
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

/**
 * new UI page3
 */
public class ActivityAddHostingSecondNew extends HPActivityBase implements View.OnClickListener,
		ImagePicker.ImagePickerListener {
	/**
	 * True from the start of a gallery upload until its callback runs.
	 */
	private boolean uploading;
	/**
	 * While non-null, image previews and the picker menu are not opened.
	 */
	private DialogContainer dialogContainer;
	/**
	 * Set to null by SecondDialogDismissListener when its dialog is dismissed.
	 */
	DialogContainer dialogContainerSecond;

	private TextView sleepBedView, sleepSofaView,
			sleepMattressView;
	private TextView privateSpaceView, publicSpaceView;

	private ImageView leftArrowView, rightArrowView;

	private TextView titleView, bottomView;
	private ImageView backView;

	/**
	 * Non-null while the camera/gallery menu is showing, which stops a second menu from opening;
	 * cleared on dismiss or when show throws.
	 */
	private BottomSheetMenuDialog bottomSheetMenu;
	/**
	 * Set true when ActivityImageManager is launched, and false on its result and on every
	 * onResume.
	 */
	private boolean inProgress;

	private ProfilePhotoHolder profileController;
	BitmapLoader profilePhotoModel;
	AdapterHostImages imageAdapter;


	/**
	 * Used both as the request code for the fourth step and as the result code that tells this
	 * step to finish too.
	 */
	private int nextStepRequestCode = 1;

	private HostModel hostModel;
	private IEventListener eventListener;
	private static FragmentSettingsEditProfile.ImageSource avatarSource;
	/**
	 * URL of an image being replaced; it is removed from the gallery once an upload succeeds, and
	 * it limits the picker to one image. Null means a plain add.
	 */
	private String pendingImageUrl;

	/**
	 * bindViews must run before loadDraft, because restoring sets selection on the toggle views
	 * and fills the image adapter that bindViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_hosting_second_new);

		ActivityStack.register(this, "ActivityAddHostingSecondNew");

		bindViews();

		loadHostModel();

		// A draft is restored only when the "third" flag is non-empty; saveDraft writes "1" there.
		String isThirdStep=UiHelper.loadPreferenceIn(this, "addHost", "third");
		if(isThirdStep!=null&&!"".equals(isThirdStep)){
			loadDraft(this);
		}

		bindClickListeners();

		ProgramHelper.getProgramController().setCurrentActivity(this);
	}

	/**
	 * Needs the intent to carry extras with a "hostModel" parcelable; with no extras, getExtras
	 * returns null and the lookup throws.
	 */
	private void loadHostModel() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		this.hostModel = bundle.getParcelable("hostModel");
	}

	private void bindViews() {
		backView = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(ProgramHelper.getString(R.string.manage_edit_hosting_details));

		allowKidView = (ImageView) findViewById(R.id.iv_allow_kid);
		allowPetView = (ImageView) findViewById(R.id.iv_allow_pet);
		allowSmokeView = (ImageView) findViewById(R.id.iv_allow_smoke);
		// All three allow toggles start selected, so a new listing allows everything until a draft
		// or the user turns one off.
		allowKidView.setSelected(true);
		allowPetView.setSelected(true);
		allowSmokeView.setSelected(true);
		sleepBedView = (TextView) findViewById(R.id.tv_sleep_bed);
		sleepSofaView = (TextView) findViewById(R.id.tv_sleep_sofa);
		sleepMattressView = (TextView) findViewById(R.id.tv_sleep_mattress);
		privateSpaceView = (TextView) findViewById(R.id.tv_private_space);
		publicSpaceView = (TextView) findViewById(R.id.tv_public_space);
		leftArrowView = (ImageView) findViewById(R.id.iv_left);
		rightArrowView = (ImageView) findViewById(R.id.iv_right);
		progressLayout = (LinearLayout) findViewById(R.id.ll_show_progress);
		travelIcon = (ImageView) findViewById(R.id.travel);
		progressText = (TextView) findViewById(R.id.tv_progress);

		progressLayout.setVisibility(View.GONE);

		profileController = new ProfilePhotoHolder(findViewById(R.id.viewProfilePhoto), getProfilePhotoModel());
		profileController.hideEditButton(true);
		profileController.setAdapter(getImageAdapter());
		profileController.setEditable(true);

		bottomView = (TextView) findViewById(R.id.tv_bottom);
	}


	private ImageView allowKidView, allowSmokeView, allowPetView;
	private ArrayList<String> imageUrls;
	/**
	 * The allow string is a comma list where a positive code selects a toggle and its negative
	 * clears it (1 pet, 2 kid, 4 smoke). For example, "-1,2,-4" leaves only kids on. Share and
	 * sleep are matched with contains on the raw string, so "1,4" selects bed and mattress. The
	 * photo string is a JSON array of objects with a "url" field.
	 */
	@SuppressWarnings("unchecked")
	private void restoreSelections(String allow, String share, String sleep,
			String addPhoto) {

		ArrayList<String> allowSaved = (ArrayList<String>) DisplayFormatter.splitCommaList(allow);
		if(allowSaved != null && allowSaved.size()!= 0){
			for(int i= 0; i < allowSaved.size(); i++ ){
				if("1".equals(allowSaved.get(i))){
					allowPetView.setSelected(true);
				}else if("2".equals(allowSaved.get(i))){
					allowKidView.setSelected(true);
				}else if("4".equals(allowSaved.get(i))){
					allowSmokeView.setSelected(true);
				}else if("-1".equals(allowSaved.get(i))){
					allowPetView.setSelected(false);
				}else if("-2".equals(allowSaved.get(i))){
					allowKidView.setSelected(false);
				}else if("-4".equals(allowSaved.get(i))){
					allowSmokeView.setSelected(false);
				}
			}
		}

		if(share!=null&&!"".equals(share)){
			if(share.contains("2")){
				publicSpaceView.setSelected(true);
			}
			if(share.contains("1")){
				privateSpaceView.setSelected(true);
			}
		}

		if(sleep!=null&&!"".equals(sleep)){
			if(sleep.contains("1")){
				sleepBedView.setSelected(true);
			}
			if(sleep.contains("2")){
				sleepSofaView.setSelected(true);
			}
			if(sleep.contains("4")){
				sleepMattressView.setSelected(true);
			}
		}

		if(addPhoto!=null&&!"".equals(addPhoto)){
			imageUrls= new ArrayList<>();
			// If parsing fails, the URLs read before the bad entry are kept and the adapter is
			// still refreshed.
			try {

				JSONArray jArry = new JSONArray(addPhoto);
				for (int i = 0; i < jArry.length(); i++) {
					JSONObject job = jArry.getJSONObject(i);
					String url = job.optString("url");
					imageUrls.add(url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			updateImageAdapter();
		}

	}


	/**
	 * Every toggle, the back icon and the next button are routed to onClick.
	 */
	private void bindClickListeners() {
		allowKidView.setOnClickListener(this);
		allowPetView.setOnClickListener(this);
		allowSmokeView.setOnClickListener(this);

		sleepBedView.setOnClickListener(this);
		sleepSofaView.setOnClickListener(this);
		sleepMattressView.setOnClickListener(this);

		publicSpaceView.setOnClickListener(this);
		privateSpaceView.setOnClickListener(this);
		leftArrowView.setOnClickListener(this);
		rightArrowView.setOnClickListener(this);

		backView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending HTTP requests tied to this activity so their callbacks do not reach a
		// destroyed screen.
		HttpClientManager.getInstance().cancel(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		inProgress = false;
		AnalyticsTracker.logEvent("Add Host Page 3");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1001) {
			markInProgress(false);
			if (resultCode == RESULT_OK) {
				try {
					ShareRequest shareRequest = ShareRequest.fromJson(intent.getStringExtra("Tag"));
					List<String> paths = shareRequest.getImages();
					if (paths.size() > 0) {
						List<File> files = new ArrayList<File>();
						for (String path: paths) {
							File file = new File(path);
							if (file.exists())
								files.add(file);
						}
						if (!files.isEmpty())
							uploadImages(files);
					}
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		}
		// Result code 1 is a custom value, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
		// Passing it up lets the whole chain of steps close.
		if (requestCode == nextStepRequestCode && resultCode == nextStepRequestCode) {
			setResult(nextStepRequestCode);
			finish();
		}else if(requestCode == nextStepRequestCode && resultCode == RESULT_CANCELED&&intent!=null){
		}
	}

	/**
	 * Empty URLs are skipped, and dimensions are passed as 0 because they are unknown for restored
	 * images.
	 */
	private void updateImageAdapter() {
		ArrayList<ImageInfo> listItems = new ArrayList<ImageInfo>();
		for (int i = 0; i < imageUrls.size(); i++) {
			if(!TextUtils.isEmpty(imageUrls.get(i)))
			listItems.add(new ImageInfo(imageUrls.get(i), 0, 0, 0));
		}
		imageAdapter.setItems(listItems);
	}



	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();

	}

	/**
	 * The loop visits keys 1, 2 and 4 in that order (pet, kid, smoke), and every toggle
	 * contributes +k or -k, so the result always has three codes. For example, pet on, kid off and
	 * smoke on gives "1,-2,4". The join depends only on the list size, so every pass writes the
	 * same string.
	 */
	private String buildAllowValue() {
		HashMap<Integer, View> map = new HashMap<Integer, View>();
		map.put(2, allowKidView);
		map.put(1, allowPetView);
		map.put(4, allowSmokeView);
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (int i = 0; i < map.size(); i++) {
			int k = (int) Math.pow(2, i);
			View v = map.get(k);
			if (v.isSelected()) {
				values.add(k);
			}else{
				values.add(-k);
			}
		}

		String allowValue;
		if (values != null) {
			allowValue = "";
			for (int i = 0; i < values.size(); i++) {
				if (values.size() == 1) {
					allowValue = "" + values.get(0);
				} else if (values.size() == 2) {
					allowValue = values.get(0) + "," + values.get(1);
				} else if (values.size() == 3) {
					allowValue = values.get(0) + "," + values.get(1) + ","
							+ values.get(2);
				}
			}
		} else {
			allowValue = "";
		}
		return allowValue;
	}

	/**
	 * Only selected arrangements are listed, in the order bed (1), sofa (2), mattress (4). Bed
	 * plus mattress gives "1,4", and nothing selected gives "".
	 */
	private String buildSleepValue() {
		HashMap<Integer, View> arrangementSingerHotelMap = new HashMap<Integer, View>();
		arrangementSingerHotelMap.put(1, sleepBedView);
		arrangementSingerHotelMap.put(2, sleepSofaView);
		arrangementSingerHotelMap.put(4, sleepMattressView);
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (int j = 0; j < arrangementSingerHotelMap.size(); j++) {
			int i = (int) Math.pow(2, j);
			View view = arrangementSingerHotelMap.get(i);
			if (view.isSelected()) {
				values.add(i);
			}
		}

		String arrangementSingerHotel;
		if (values != null) {
			arrangementSingerHotel = "";
			for (int i = 0; i < values.size(); i++) {
				if (values.size() == 1) {
					arrangementSingerHotel = "" + values.get(0);
				} else if (values.size() == 2) {
					arrangementSingerHotel = values.get(0) + ","
							+ values.get(1);
				} else if (values.size() == 3) {
					arrangementSingerHotel = values.get(0) + ","
							+ values.get(1) + "," + values.get(2);
				}
			}
		} else {
			arrangementSingerHotel = "";
		}
		return arrangementSingerHotel;
	}

	/**
	 * Keys are visited as 1 (private) then 2 (public), and only selected ones are kept. Both
	 * selected gives "1,2", only public gives "2", and none gives "".
	 */
	private String buildSharingValue() {
		HashMap<Integer, View> sharingMap = new HashMap<Integer, View>();
		sharingMap.put(2, publicSpaceView);
		sharingMap.put(1,privateSpaceView );
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (int i = 0; i < sharingMap.size(); i++) {
			int k = (int) Math.pow(2, i);
			View v = sharingMap.get(k);
			if (v.isSelected()) {
				values.add(k);
			}
		}

		String sharing;
		if (values != null) {
			sharing = "";
			for (int i = 0; i < values.size(); i++) {
				if (values.size() == 1) {
					sharing = "" + values.get(0);
				} else if (values.size() == 2) {
					sharing = values.get(0) + "," + values.get(1);
				}
			}
		} else {
			sharing = "";
		}
		return sharing;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				// Saving before finishing lets a later visit restore these choices in onCreate.
				saveDraft(this);
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.iv_allow_pet:
				if (allowPetView.isSelected()) {
					allowPetView.setSelected(false);
				} else {
					allowPetView.setSelected(true);
				}
				break;
			case R.id.iv_allow_kid:
				if (allowKidView.isSelected()) {
					allowKidView.setSelected(false);
				} else {
					allowKidView.setSelected(true);
				}
				break;
			case R.id.iv_allow_smoke:
				if (allowSmokeView.isSelected()) {
					allowSmokeView.setSelected(false);
				} else {
					allowSmokeView.setSelected(true);
				}
				break;

			case R.id.tv_sleep_bed:
				if (sleepBedView.isSelected()) {
					sleepBedView.setSelected(false);
				} else {
					sleepBedView.setSelected(true);
				}
				break;
			case R.id.tv_sleep_sofa:
				if (sleepSofaView.isSelected()) {
					sleepSofaView.setSelected(false);
				} else {
					sleepSofaView.setSelected(true);
				}
				break;
			case R.id.tv_sleep_mattress:
				if (sleepMattressView.isSelected()) {
					sleepMattressView.setSelected(false);
				} else {
					sleepMattressView.setSelected(true);
				}
				break;
			case R.id.tv_private_space:
				if (privateSpaceView.isSelected()) {
					privateSpaceView.setSelected(false);
				} else {
					privateSpaceView.setSelected(true);
				}
				break;
			case R.id.tv_public_space:
				if (publicSpaceView.isSelected()) {
					publicSpaceView.setSelected(false);
				} else {
					publicSpaceView.setSelected(true);
				}
				break;

			case R.id.tv_bottom:

				AnalyticsTracker.logEvent("Next step2\uff08Have accommodation\uff09");
				//save the third step
				saveDraft(this);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				// Writes the gallery and the allow, share and sleep codes into the same HostModel
				// instance before it is parcelled for the next step.
				putHostModel(hostModel, bundle, "hostModel");

				intent.putExtras(bundle);
				intent.setClass(this, ActivityAddHostingFourthNew.class);
				startActivityForResult(intent, nextStepRequestCode);
				break;
		}

	}

	/**
	 * Scratch list shared by fillGallery and buildGalleryJson, which clear it before each use.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	private TextView progressText;
	private LinearLayout progressLayout;
	private ImageView travelIcon;
	/**
	 * Simulated upload percentage advanced by progressHandler; reset to 0 when an upload ends.
	 */
	private int progressValue=0;

	/**
	 * Builds the JSON by hand in the form [{"url":"a"},{"url":"b"}]. With three URLs, index 0
	 * appends "[{…}", index 1 appends ",{…}", and the last appends ",{…}]". A single URL takes the
	 * else branch. An empty gallery sets "".
	 */
	private void fillGallery(HostModel model, Bundle bundle, String string) {
		List<ImageInfo> imageInfos = imageAdapter.getGalleryItems();

		imageUrlList.clear();
		if (imageInfos != null && imageInfos.size() > 0) {
			for (int i = 0; i < imageInfos.size(); i++) {
				ImageInfo imageInfo = imageInfos.get(i);
				imageUrlList.add(imageInfo.getUrl());
			}

			if (imageUrlList != null && imageUrlList.size() > 0) {
				StringBuffer sb = new StringBuffer();
				if (imageUrlList.size() > 1) {
					for (int i = 0; i < imageUrlList.size(); i++) {
						String content = String.format("\"url\":\"%s\"",
								imageUrlList.get(i));
						if (i == 0) {
							sb.append("[{").append(content).append("}");
						} else if (i > 0 && i < imageUrlList.size() - 1) {
							sb.append(",").append("{").append(content)
									.append("}");
						} else if (i == imageUrlList.size() - 1) {
							sb.append(",").append("{").append(content)
									.append("}]");
						} else {
							sb.append("");
						}
					}
				} else {

					String content = String.format("\"url\":\"%s\"",
							imageUrlList.get(0));
					sb.append("[{").append(content).append("}]");
				}
				model.setGallery(sb.toString());

			} else {
				model.setGallery("");
			}
		} else {
			model.setGallery("");
		}
	}



	/**
	 * Sends the files with the constant 4 through uploadGallery and shows the base progress
	 * indicator. The callback receives one (file, url) pair per file, and an empty URL marks that
	 * file for retry.
	 */
	private void uploadImages(List<File>files) {
		uploading = true;
		onLoading(uploading);
		SessionManager.uploadGallery(new Pair<List<File>, Integer>(files, 4), new FileListCallback() {
			@Override
			public void onFilesReady(List<Pair<File,String>> fileList) {
				onLoading(false);
				uploading = false;
				List<File> imagesToRetry = new ArrayList<File>();

				List<ImageInfo> imageInfos = getImageAdapter().getGalleryItems();
				List<ImageInfo> newImageInfos = new ArrayList<ImageInfo>();

				// Drops the image being replaced, if any, before the new uploads are appended.
				if (!TextUtils.isEmpty(pendingImageUrl)) {
					for (ImageInfo imageInfo : imageInfos) {
						if (!imageInfo.getUrl().equals(pendingImageUrl)) {
							newImageInfos.add(imageInfo);
						}
					}
				} else {
					newImageInfos.addAll(imageInfos);
				}

				// the first uploaded image becomes the selected one
				String selectedUrl = null;
				for (Pair<File,String> fileRec: fileList) {

					File file = fileRec.first;
					String url = fileRec.second;
					if (TextUtils.isEmpty(url)) {
						imagesToRetry.add(fileRec.first);
					} else {
						ImageInfo imageInfo;
						try {
							// Width and height come from the local file; if reading its bounds
							// fails, 0×0 is stored instead.
							Rect rect = ImageHelper.getImageBounds(file);
							imageInfo = new ImageInfo(url, rect.width(), rect.height(), 0);
						} catch (Exception e) {
							imageInfo = new ImageInfo(url, 0, 0, 0);
						}
						// Only the first successful URL becomes the selected key.
						selectedUrl = TextUtils.isEmpty(selectedUrl) ? imageInfo.getUrl() : selectedUrl;
						newImageInfos.add(imageInfo);
					}
				}

				// The adapter and the pending URL are left unchanged when nothing remains to show.
				if (!newImageInfos.isEmpty()) {
					pendingImageUrl = null;
					AdapterHostImages adapter = getImageAdapter();
					adapter.setItems(newImageInfos);
					if (!TextUtils.isEmpty(selectedUrl))
						adapter.setSelectedKey(selectedUrl);

					getImageAdapter().setItems(getImageAdapter().getGalleryItems());
				}

				if (!imagesToRetry.isEmpty())
					showUploadRetryForList(imagesToRetry);
			}
		}, getProfile());
	}

	/**
	 * Uploads a single file through uploadAvatar and shows a spinning icon with a simulated
	 * percentage. The listener receives event 1 with true at the start and false when the callback
	 * finishes, whether or not the upload succeeded.
	 */
	private void uploadImage(final File file) {
		if (eventListener != null)
			eventListener.onEvent(this, 1, true);
		progressLayout.setVisibility(View.VISIBLE);
		final RotateAnimation anim = AppUtils.startRotation(travelIcon);


		// Clearing queued ticks first keeps only one tick chain running; the first tick comes
		// after 1 s.
		progressHandler.removeMessages(1);
		progressHandler.sendEmptyMessageDelayed(1, 1000);


		SessionManager.uploadAvatar(new Pair<File, Integer>(file, 4), new TextCallback() {
			@Override
			public void onTextReceived(String url) {

				if (!TextUtils.isEmpty(url)) {
					ImageInfo avatarInfo;
					try {
						Rect rect = ImageHelper.getImageBounds(file);
						avatarInfo = new ImageInfo(url, rect.width(), rect.height(), 0);
					} catch (Exception e) {
						avatarInfo = new ImageInfo(url, 0, 0, 0);
					}
					// The new image is appended to the list returned by getGalleryItems, minus the
					// image being replaced, and set back on the adapter.
					List<ImageInfo> imageInfos =getImageAdapter().getGalleryItems();
					imageInfos.add(avatarInfo);
					if (!TextUtils.isEmpty(pendingImageUrl)) {
						List<ImageInfo> newImageInfos=new ArrayList<ImageInfo>();
						for (ImageInfo imageInfo : imageInfos) {
							if (!imageInfo.getUrl().equals(pendingImageUrl)) {
								newImageInfos.add(imageInfo);
							}
						}
						getImageAdapter().setItems(newImageInfos);
					}else{
						getImageAdapter().setItems(
								imageInfos);
					}

					pendingImageUrl = null;

				/*
				 * the picture reached the server: finish and hide the
				 * progress indicator
				 */
					progressText.setText("100%");
					progressHandler.removeMessages(1);
					progressValue=0;
					anim.cancel();
					progressLayout.setVisibility(View.GONE);


				} else {
					// On an empty URL the ticks stop, the counter resets and a retry dialog offers
					// to upload the same file again.
					progressHandler.removeMessages(1);
					progressValue=0;
					showUploadRetryForFile(file);
					anim.cancel();
					progressLayout.setVisibility(View.GONE);
				}
				if (eventListener != null)
					eventListener.onEvent(ActivityAddHostingSecondNew.this, 1, false);
			}
		}, getProfile());
	}

	/**
	 * Creates the adapter lazily with the add button shown. The add tile opens the picker, and
	 * tapping an image opens the previewer on that position unless a dialog container is present.
	 */
	public AdapterHostImages getImageAdapter() {
		if (imageAdapter == null) {
			imageAdapter = new AdapterHostImages(this, getProfile());
			imageAdapter.setAddButtonVisible(true);
			imageAdapter.setListener(new AdapterHostImages.OnImageActionListener() {
				@Override
				public void onAddClick() {
					showImagePicker();

				}

				@Override
				public void onImageClick(String key, int position) {
					if (imageAdapter != null && dialogContainer == null) {
						List<FileSource> entities = imageAdapter.getGalleryEntities();
						ActivityImagePreviewer.open(ActivityAddHostingSecondNew.this, entities, entities.get(position), true, false);
					}
				}
			});
		}
		return imageAdapter;
	}

	public BitmapLoader getProfilePhotoModel() {
		if (profilePhotoModel == null) {
			profilePhotoModel = new BitmapLoader();
		}
		return profilePhotoModel;
	}

	private void showImagePicker() {
		pickImageIfAllowed(null);
	}

	/**
	 * The dialog is shown on the program's current activity; with none, the failed files are
	 * dropped without a prompt. Retry re-sends the whole list.
	 */
	private void showUploadRetryForList(final List<File> files) {
		Activity ca = ProgramHelper.getProgramController().getCurrentActivity();
		if (ca != null) {
			Dialogs.showDialog(ca, null, ProgramHelper.getString(R.string.cant_upload_avatar),
					ProgramHelper.getString(R.string.retry),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							uploadImages(files);
						}
					},
					null, null, ProgramHelper.getString(R.string.ok), null);
		}
	}

	private boolean canAddImage() {

		return true;

	}	private void pickImageIfAllowed(final String imageUrl) {
		if (!(canAddImage())) {
			return;
		}
		if (!(TextUtils.isEmpty(imageUrl) && checkMaxImages())) {
			if (GuidelinesDialogs.showIfNeeded(getProfile(),
					1,
					null,
					ProgramHelper.getProgramController().getCurrentActivity(),
					new GuidelinesDialogs.GuidelinesCallback() {
						@Override
						public void onComplete() {
							setPendingAndPick(imageUrl);
						}
					})) {
				setPendingAndPick(imageUrl);
			}
		}
	}

	/**
	 * Does nothing while a dialog container is present, so the pending URL is only set when the
	 * menu can open.
	 */
	private void setPendingAndPick(String imageUrl) {
		if (dialogContainer == null) {
			pendingImageUrl = imageUrl;
			hideKeyboard();
			showImageSourceMenu();
		}
	}
	/**
	 * For example, 7 images leave 3 slots; this is the maxCount passed to the image manager.
	 */
	private int remainingImageSlots() {
		return 10 - (getImageAdapter().getGalleryCount());
	}

	/**
	 * A replacement always allows exactly one image, and with no slots left no menu is shown. Item
	 * 0 (camera) launches with source 2 and item 1 (gallery) with source 1; both return through
	 * request 1001 in onActivityResult.
	 */
	private void showImageSourceMenu() {
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity != null && bottomSheetMenu == null) {
			int maxCount = remainingImageSlots();
			if (!TextUtils.isEmpty(pendingImageUrl)) maxCount = 1;
			if (maxCount > 0) {
				final int max = maxCount;

				bottomSheetMenu = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
					@Override
					public void onItemSelected(int itemId) {
						if (itemId == 0) {
							markInProgress(true);
							Intent intent = new Intent(activity, ActivityImageManager.class);
							intent.putExtra("maxCount", max);
							intent.putExtra("source", 2);
							startActivityForResult(intent, 1001);
						} else if (itemId == 1) {
							markInProgress(true);
							Intent intent = new Intent(activity, ActivityImageManager.class);
							intent.putExtra("maxCount", max);
							intent.putExtra("source", 1);
							startActivityForResult(intent, 1001);
						}
					}

					@Override
					public void onMenuDismissed() {
						bottomSheetMenu = null;
					}
				});
				bottomSheetMenu.addItem(0, R.drawable.ic_chat_camera, ProgramHelper.getString(R.string.camera));
				bottomSheetMenu.addItem(1, R.drawable.ic_chat_gallery, ProgramHelper.getString(R.string.gallery));
				try {
					bottomSheetMenu.show(activity);
				} catch (Exception e) {
					bottomSheetMenu = null;
					AppLogger.logUntaggedError(e);
				}
			}
		}
	}

	/**
	 * Returns true, and shows a toast naming the limit, when the gallery already holds 10 or more
	 * images.
	 */
	private boolean checkMaxImages() {
		if (getImageAdapter().getGalleryCount() >= 10) {
			Toast.makeText(ProgramHelper.getContext(), String.format(ProgramHelper.getString(R.string.max_is_up_to_count), String.valueOf(10)), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private void markInProgress(boolean inProgress) {
		if (this != null && this instanceof ActivityAddHostingSecondNew) {
			setInProgress(inProgress);
		}
	}
	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}

	/**
	 * Retrying re-runs uploadImage on the same file, which restarts the progress display.
	 */
	private void showUploadRetryForFile(final File file) {
		Activity ca = ProgramHelper.getProgramController().getCurrentActivity();
		if (ca != null) {

			Dialogs.showDialog(ca,
					null,
					ProgramHelper.getProgramController().getString(R.string.cant_upload_avatar),
					ProgramHelper.getProgramController().getString(R.string.retry),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							uploadImage(file);
						}
					},
					 ProgramHelper.getProgramController().getString(R.string.ok), null, null, null);

		}
	}
	@Override
	public void onFilesResult(boolean success, List<File> file, boolean fromCamera) {

	}

	@Override
	public void onFileResult(boolean success, File file, boolean fromCamera) {
		markInProgress(false);
		//upload image
		if (success && file.exists()) {
			if (avatarSource != null) {
				Map<String, String> params = new HashMap<String, String>();
				if (avatarSource == FragmentSettingsEditProfile.ImageSource.GALLERY) {
					params.put("Action", "Avatar from Gallery");
				} else {
					params.put("Action", "Avatar from Camera");
				}
				AnalyticsTracker.logEventWithParams("Optional Edit Profile", params);
			}
			uploadImage(file);
			progressText.setText("0%");
		}
	}
	@Override
	public void onLoading(boolean loading) {
		if (loading) {
			this.showProgress();
		} else {
			this.dismissProgress();
		}
	}
	/**
	 * Each tick adds a random step that shrinks as progress grows: 5–8 below 30, 2–5 from 30 to
	 * 69, and 1–3 from 70 on. A new tick is scheduled every 100 ms while the value is at most 95.
	 * After that the text holds its last value until the upload callback sets "100%". For example,
	 * 0 → 6 → 13 → … → 31 → 34.
	 */
	private Handler progressHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressValue < 30) {
				int valu = new Random().nextInt(4) + 5;
				progressValue = valu + progressValue;
			} else if (progressValue >= 30 && progressValue < 70) {
				int valu = new Random().nextInt(4) + 2;
				progressValue = valu + progressValue;
			} else if (progressValue < 90 && progressValue >= 70) {
				int valu = new Random().nextInt(3) + 1;
				progressValue = valu + progressValue;
			} else {
				int valu = new Random().nextInt(3) + 1;
				progressValue = valu + progressValue;
			}

			switch (msg.what) {
				case 1:
				/*
				 * keep advancing the simulated progress until it nears completion
				 */
					if (progressValue <= 95) {
						progressText.setText(progressValue + "%");
						sendEmptyMessageDelayed(1, 100);
					}
					break;

			}
		}
	};

	/**
	 * Bundle and key are only used to store the filled model; the values come from the current
	 * view states and gallery.
	 */
	private void putHostModel(HostModel hostModel, Bundle bundle, String key) {

		fillGallery(hostModel, bundle, key);
		String allow = buildAllowValue();
		String share = buildSharingValue();
		String sleep = buildSleepValue();

		hostModel.setAllow(allow);
		hostModel.setShare(share);
		hostModel.setSleep(sleep);

		bundle.putParcelable(key, hostModel);
	}

	/**
	 * Values go under the "addHost" preferences with the keys allow, sleep, sharing and "phtoto",
	 * and "third" is set to "1" so onCreate knows to restore. The gallery key must stay spelled
	 * the same as in loadDraft.
	 */
	private void saveDraft(Context hostingContext) {
		String allow=buildAllowValue();
		String sleep=buildSleepValue();
		String share=buildSharingValue();
		String gallery=buildGalleryJson();
		UiHelper.savePreferenceIn(hostingContext, "addHost", "1", "third");
		UiHelper.savePreferenceIn(hostingContext, "addHost", allow, "allow");
		UiHelper.savePreferenceIn(hostingContext, "addHost", sleep, "sleep");
		UiHelper.savePreferenceIn(hostingContext, "addHost", share, "sharing");
		UiHelper.savePreferenceIn(hostingContext, "addHost", gallery, "phtoto");
	}

	private void loadDraft(Context hostingContext) {
		String allow = UiHelper.loadPreferenceIn(hostingContext, "addHost", "allow");
		String sleep = UiHelper.loadPreferenceIn(hostingContext, "addHost", "sleep");
		String share = UiHelper.loadPreferenceIn(hostingContext, "addHost", "sharing");
		String gallery=UiHelper.loadPreferenceIn(hostingContext, "addHost", "phtoto");
		restoreSelections(allow,share,sleep,gallery);
	}

	/**
	 * Same JSON format as fillGallery, but the string is returned rather than stored, and an empty
	 * gallery gives "". It reads imageAdapter directly, so it relies on bindViews having created
	 * it.
	 */
	private String buildGalleryJson() {
		List<ImageInfo> imageInfos = imageAdapter.getGalleryItems();
		String galleryJson="";

		imageUrlList.clear();
		if (imageInfos != null && imageInfos.size() > 0) {
			for (int i = 0; i < imageInfos.size(); i++) {
				ImageInfo imageInfo = imageInfos.get(i);
				imageUrlList.add(imageInfo.getUrl());
			}

			if (imageUrlList != null && imageUrlList.size() > 0) {
				StringBuffer sb = new StringBuffer();
				if (imageUrlList.size() > 1) {
					for (int i = 0; i < imageUrlList.size(); i++) {
						String content = String.format("\"url\":\"%s\"",
								imageUrlList.get(i));
						if (i == 0) {
							sb.append("[{").append(content).append("}");
						} else if (i > 0 && i < imageUrlList.size() - 1) {
							sb.append(",").append("{").append(content)
									.append("}");
						} else if (i == imageUrlList.size() - 1) {
							sb.append(",").append("{").append(content)
									.append("}]");
						} else {
							sb.append("");
						}
					}
				} else {

					String content = String.format("\"url\":\"%s\"",
							imageUrlList.get(0));
					sb.append("[{").append(content).append("}]");
				}
				galleryJson= sb.toString();
			}
		}
		return galleryJson;
	}
}
