/*
 * Drives the third step of editing a hosting listing: which guests are allowed (pet, kid, smoke),
 * which sleeping options exist, whether the space is private or public, and a photo gallery with a
 * ten-image limit on adding. The starting state comes from the string extras passed in, or from a
 * draft in the "EditHost" preference group when a "third" marker is present there. The back icon
 * and the bottom button both save that draft. Selections are encoded as comma-separated
 * power-of-two flags and the gallery as a JSON array of {"url":...} objects. The bottom button
 * writes these into the HostModel and opens ActivityEditHostingThirdNew with the same extras.
 * Photos are picked through ActivityImageManager and uploaded through SessionManager; the
 * adapter's item list is the shared gallery state, and pendingImageUrl marks an image to be
 * replaced rather than added.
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
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.common.help_classes.IEventListener;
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
import com.zenvitor.android.help_classes.ImagePicker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.servers.central.FileListCallback;
import com.zenvitor.android.servers.central.TextCallback;
import com.zenvitor.android.ui.fragments.FragmentSettingsEditProfile;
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
 * Also acts as an ImagePicker listener, where only onFileResult does work: it starts a
 * single-image upload that shows a simulated percentage while it runs.
 */
public class ActivityEditHostingSecondNew extends HPActivityBase implements View.OnClickListener, ImagePicker.ImagePickerListener {
    private LinearLayout progressLayout;
    private ImageView progressIcon;
    private TextView progressText;
    private TextView bottomButton, titleView;
    private ImageView backIcon;
    private ImageView kidAllowIcon,petAllowIcon,smokeAllowIcon;
    private TextView bedOption, sofaOption, mattressOption, privateSpaceOption, publicSpaceOption;
    private ImageView leftArrow, rightArrow;
    private IEventListener eventListener;
    Handler handler = new Handler();
    private ProfilePhotoHolder profilePhotoController;
    AdapterHostImages imageAdapter;
    BitmapLoader profileOptions;
    private BottomSheetMenuDialog imageMenu;
    private boolean busy;
    /**
     * Static, so the value is shared by every instance of this activity and outlives any one of
     * them; onFileResult reads it only to choose the analytics action label.
     */
    private static FragmentSettingsEditProfile.ImageSource profileImageSource;
    /**
     * URL of the gallery image being replaced; null or empty means uploaded images are appended.
     * Upload callbacks drop the item with this URL and then clear the field.
     */
    private String pendingImageUrl;
    /**
     * True while a batch from uploadFiles is in flight; its callback sets it back to false.
     */
    private boolean uploading;
    private DialogContainer dialogContainer;
    DialogContainer dialog;
    private HostingInfoBean.HostingProfile hostingProfile;
    /**
     * Scratch list reused by updateGalleryJson and buildGalleryJson; each clears it before filling
     * it from the adapter.
     */
    private ArrayList<String> galleryUrls = new ArrayList<>();
    /**
     * URLs read back from the saved draft's photo JSON; filled by parseGalleryUrls and consumed by
     * pushGalleryToAdapter.
     */
    private ArrayList<String> parsedUrls;
    private String service;
    private String hostCountry;
    private String hostCity;
    private String userLocation;
    private String gender;
    private String guestCount;
    private String propertyName;
    private String address;
    private String phone;
    private String message;
    private String hostFavourites;
    private String hostTypes;
    private String hostAccommodation;
    private String hostId;
    private HostModel hostModel;
    private ArrayList<HostingInfoBean.GalleryUrl> hostingGallery = new ArrayList<>();
    /**
     * Used both as the request code for the next page and as the result code that page returns to
     * signal the whole edit is done. The value 1 equals Activity.RESULT_FIRST_USER, so it can't
     * clash with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    private int editRequestCode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hosting_second_new);
        Intent it = getIntent();
        // The activity must be started with extras: getExtras() returns null otherwise and these
        // reads are unchecked. hostModel read here is later written by applySelections.
        hostingProfile = it.getExtras().getParcelable("mHostingProfile");
        hostingGallery = it.getExtras().getParcelableArrayList("gallery");
        hostModel = it.getExtras().getParcelable("hostModel");
        ProgramHelper.getProgramController().registerActivity(this);

        service = it.getStringExtra("service");
        hostCountry = it.getStringExtra("host_country");
        hostCity = it.getStringExtra("host_city");
        userLocation = it.getStringExtra("user_location");
        gender = it.getStringExtra("gender");
        guestCount = it.getStringExtra("guest_count");
        propertyName = it.getStringExtra("property_name");
        address = it.getStringExtra("address");
        phone = it.getStringExtra("phone");
        message = it.getStringExtra("message");
        // The key spelling "host_favourates" must match the sender and putEditExtras, which
        // forwards it under the same key.
        hostFavourites = it.getStringExtra("host_favourates");
        hostTypes = it.getStringExtra("host_types");
        hostAccommodation = it.getStringExtra("host_accommodation");
        hostId = it.getStringExtra("host_id");

        // initViews must run before setupGallery: it creates imageAdapter through
        // getImageAdapter(), and setupGallery reads that field directly.
        initViews();
        setupGallery();
        for (ImageFileSource source : getImageAdapter().getGalleryTargets()) {
            source.setImageListener(FileImageListener.DEFAULT);
        }
        initListener();
        busy = false;

        // A non-empty "third" value means saveDraft ran earlier, so the toggles and gallery come
        // from the draft instead of the extras. Example: a first visit finds nothing and restores
        // from hostFavourites, hostTypes and hostAccommodation; after leaving with the back icon,
        // the next visit restores from the "allow", "sleep", "sharing" and "phtoto" keys.
        String thirdpage = UiHelper.loadPreferenceIn(ActivityEditHostingSecondNew.this, "EditHost", "third");
        if (thirdpage == null || "".equals(thirdpage)) {
            restoreAllowState(hostFavourites, petAllowIcon, kidAllowIcon, smokeAllowIcon);
            restoreSleepState(hostTypes, bedOption, sofaOption, mattressOption);
            restoreSharingState(hostAccommodation, publicSpaceOption, privateSpaceOption);
        }else
        {
            restoreDraft(ActivityEditHostingSecondNew.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Edit Host Page 3");
    }

    /**
     * Persists the current toggles and gallery under the "EditHost" group and writes "1" under
     * "third", so onCreate later prefers the draft. The keys must match restoreDraft, including
     * the "phtoto" spelling.
     */
    private void saveDraft(Context context){
        String allowval = buildAllowValue();
        String sleepval = buildSleepValue();
        String spaceval = buildSharingValue();
        String photoval = buildGalleryJson();

        UiHelper.savePreferenceIn(context, "EditHost", "1", "third");
        UiHelper.savePreferenceIn(context, "EditHost", allowval, "allow");
        UiHelper.savePreferenceIn(context, "EditHost", sleepval, "sleep");
        UiHelper.savePreferenceIn(context, "EditHost", spaceval, "sharing");
        UiHelper.savePreferenceIn(context, "EditHost", photoval, "phtoto");

    }

    /**
     * Reads the four keys saveDraft wrote. The gallery is replaced only when the saved photo value
     * is non-empty, so a draft saved with an empty gallery leaves the images from the "gallery"
     * extra in place.
     */
    private void restoreDraft(Context context){
        String allowval = UiHelper.loadPreferenceIn(context, "EditHost", "allow");
        String sleepval = UiHelper.loadPreferenceIn(context, "EditHost", "sleep");
        String spaceval = UiHelper.loadPreferenceIn(context, "EditHost", "sharing");
        String photoval = UiHelper.loadPreferenceIn(context, "EditHost", "phtoto");

        parseGalleryUrls(allowval, spaceval, sleepval, photoval);

        restoreAllowState(allowval, petAllowIcon, kidAllowIcon, smokeAllowIcon);
        restoreSleepState(sleepval, bedOption, sofaOption, mattressOption);
        restoreSharingState(spaceval, publicSpaceOption, privateSpaceOption);
    }

    /**
     * Copies the three flag strings and the gallery JSON into hostModel, which the bottom button
     * then hands to the next page. Example: pet and smoke allowed, sofa only, both spaces gives
     * allow "1,-2,4", sleep "2", share "1,2".
     */
    private void applySelections() {
        String allowval = buildAllowValue();
        String spaceval = buildSharingValue();
        String sleepval = buildSleepValue();
        hostModel.setAllow(allowval);
        hostModel.setShare(spaceval);
        hostModel.setSleep(sleepval);
        updateGalleryJson();
    }

    /**
     * Collects each array element's "url"; optString gives "" when the key is missing. If parsing
     * fails midway, the URLs read so far are still pushed and the exception is only printed.
     * Example: [{"url":"a"},{"url":"b"}] yields ["a","b"], which replace the adapter's items. A
     * null or empty photoVal leaves parsedUrls and the adapter untouched.
     */
    private void parseGalleryUrls(String allowval, String spaceval, String sleepval, String photoVal) {

        if (null != photoVal && !"".equals(photoVal)) {
            parsedUrls = new ArrayList<>();

            try {
                JSONArray jsonArray = new JSONArray(photoVal);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_obj = jsonArray.getJSONObject(i);
                    String url = json_obj.optString("url");
                    parsedUrls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pushGalleryToAdapter();
        }
    }

    private void initViews() {
        backIcon = (ImageView)findViewById(R.id.iv_back);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(ProgramHelper.getString(R.string.manage_edit_hosting_details));
        //Prepare for allow part
        kidAllowIcon = (ImageView)findViewById(R.id.iv_allow_kid);
        petAllowIcon = (ImageView)findViewById(R.id.iv_allow_pet);
        smokeAllowIcon = (ImageView)findViewById(R.id.iv_allow_smoke);
        // All three allow icons start selected, and the sleep and sharing options start
        // unselected. restoreAllowState only clears an icon for a negative entry, so a guest type
        // missing from the stored value stays allowed.
        kidAllowIcon.setSelected(true);
        petAllowIcon.setSelected(true);
        smokeAllowIcon.setSelected(true);

        //Sleep options
        bedOption = (TextView)findViewById(R.id.tv_sleep_bed);
        sofaOption = (TextView)findViewById(R.id.tv_sleep_sofa);
        mattressOption = (TextView)findViewById(R.id.tv_sleep_mattress);

        //Space sharing options
        privateSpaceOption = (TextView)findViewById(R.id.tv_private_space);
        publicSpaceOption = (TextView)findViewById(R.id.tv_public_space);

        leftArrow = (ImageView)findViewById(R.id.iv_left);
        rightArrow = (ImageView)findViewById(R.id.iv_right);
        progressLayout = (LinearLayout) findViewById(R.id.ll_show_progress);
        progressIcon = (ImageView) findViewById(R.id.travel);
        progressText = (TextView)findViewById(R.id.tv_progress);
        profilePhotoController = new ProfilePhotoHolder(findViewById(R.id.viewProfilePhoto), getProfileOptions());
        profilePhotoController.hideEditButton(true);
        profilePhotoController.setAdapter(getImageAdapter());

        bottomButton = (TextView)findViewById(R.id.tv_bottom);
    }

    /**
     * Seeds the adapter from the "gallery" extra, skipping null entries and empty URLs. Sizes are
     * unknown here, so width and height are 0. A null or empty list leaves the adapter as it was
     * created.
     */
    private void setupGallery() {
        if (hostingGallery != null && hostingGallery.size() > 0)
        {
            ArrayList<ImageInfo> list1 = new ArrayList<ImageInfo>();

            for (int i = 0; i < hostingGallery.size(); i++)
            {
                if (hostingGallery.get(i) != null && !"".equals(hostingGallery.get(i).url)){
                    list1.add(new ImageInfo(hostingGallery.get(i).url, 0, 0, 0));
                }
            }
            imageAdapter.setItems(list1);
        }
    }

    private void initListener() {
        kidAllowIcon.setOnClickListener(this);
        petAllowIcon.setOnClickListener(this);
        smokeAllowIcon.setOnClickListener(this);
        bedOption.setOnClickListener(this);
        sofaOption.setOnClickListener(this);
        mattressOption.setOnClickListener(this);
        privateSpaceOption.setOnClickListener(this);
        publicSpaceOption.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    // Comma-separated flags (1, 2, 4); unselected options are stored as negative values
    private String buildAllowValue()
    {
        // The loop walks i = 0..2 and looks up 2^i, so keys are visited as 1, 2, 4 whatever the
        // map's order. Each icon always adds one entry, so the result always has three fields.
        // Example: pet on, kid off, smoke on gives [1, -2, 4] and then "1,-2,4".
        Map<Integer, View> map = new HashMap<Integer, View>();
        map.put(1, petAllowIcon);
        map.put(2, kidAllowIcon);
        map.put(4, smokeAllowIcon);
        ArrayList list = new ArrayList();

        for (int i = 0; i < map.size(); i++) {
            int val = (int) Math.pow(2, i);
            if (map.get(val).isSelected()) {
                list.add(val);
            } else {
                list.add(-val);
            }
        }

        String val = "";

        // The join depends only on the list size, and each pass of the loop repeats the same
        // assignment. An empty list would give "".
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.size() == 1) {
                    val = "" + list.get(0);
                } else if (list.size() == 2) {
                    val = list.get(0) + "," + list.get(1);
                } else if (list.size() == 3) {
                    val = list.get(0) + "," + list.get(1) + "," + list.get(2);
                }
            }
        }
        return val;
    }

    // Comma-separated flags (1, 2, 4) of the selected sleep options
    private String buildSleepValue()
    {
        // Unselected options are left out, so the result has zero to three fields: bed and
        // mattress give "1,4", and none gives "".
        Map<Integer, View> map = new HashMap<Integer, View>();
        map.put(1, bedOption);
        map.put(2, sofaOption);
        map.put(4, mattressOption);
        ArrayList list = new ArrayList();

        for (int i = 0; i < map.size(); i++) {
            int val = (int) Math.pow(2, i);
            if (map.get(val).isSelected()) {
                list.add(val);
            }
        }

        String val = "";

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.size() == 1) {
                    val = "" + list.get(0);
                } else if (list.size() == 2) {
                    val = list.get(0) + "," + list.get(1);
                } else if (list.size() == 3) {
                    val = list.get(0) + "," + list.get(1) + "," + list.get(2);
                }
            }
        }
        return val;
    }

    // Comma-separated flags (1 = private, 2 = public) of the selected sharing options
    private String buildSharingValue()
    {
        // Keys are inserted 2 then 1, but the loop looks up 2^0 then 2^1, so private (1) always
        // comes before public (2): both selected gives "1,2", public only gives "2", neither gives
        // "".
        Map<Integer, View> map = new HashMap<Integer, View>();
        map.put(2, publicSpaceOption);
        map.put(1, privateSpaceOption);
        ArrayList list = new ArrayList();

        for (int i = 0; i < map.size(); i++) {
            int val = (int) Math.pow(2, i);
            if (map.get(val).isSelected()) {
                list.add(val);
            }
        }

        String val = "";

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.size() == 1) {
                    val = "" + list.get(0);
                } else if (list.size() == 2) {
                    val = list.get(0) + "," + list.get(1);
                }
            }
        }
        return val;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, asks HttpClientManager to cancel whatever is registered under
        // this activity.
        HttpClientManager.getInstance().cancel(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code showImageSourceMenu uses for ActivityImageManager, and busy is
        // cleared whatever the result. On RESULT_OK the "Tag" extra holds ShareRequest JSON. Paths
        // whose file no longer exists are dropped and the rest are uploaded together. Any
        // exception, such as a null data intent, is logged and nothing is uploaded.
        if (requestCode == 1001){
            setBusyState(false);
            if (resultCode == Activity.RESULT_OK){
                try{
                    ShareRequest shareRequest = ShareRequest.fromJson(data.getStringExtra("Tag"));
                    List<String> urls = shareRequest.getImages();
                    if (urls.size() > 0){
                        List<File> files = new ArrayList<File>();
                        for(String path : urls){
                            File image = new File(path);
                            if (image.exists())
                                files.add(image);
                        }
                        if (!files.isEmpty()){
                            uploadFiles(files);
                        }
                    }
                }catch (Exception e){
                    AppLogger.logUntaggedError(e);
                }
            }
        }

        // The next page returns editRequestCode when the whole edit has finished, so this page
        // passes the same code on and closes. A cancelled result keeps this page open for more
        // edits.
        if (requestCode == editRequestCode && resultCode == editRequestCode) {
            setResult(editRequestCode);
            finish();
        } else if (requestCode == editRequestCode && resultCode == Activity.RESULT_CANCELED) {

        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // The draft is saved before the cancel, so the next visit restores these
                // selections.
                saveDraft(ActivityEditHostingSecondNew.this);
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            // Each toggle case flips the view's selected state. The build*Value methods read that
            // state, so the views are the only record of the user's choices.
            case R.id.iv_allow_pet:
                if (petAllowIcon.isSelected()) {
                    petAllowIcon.setSelected(false);
                } else {
                    petAllowIcon.setSelected(true);
                }
                break;
            case R.id.iv_allow_kid:
                if (kidAllowIcon.isSelected()) {
                    kidAllowIcon.setSelected(false);
                } else {
                    kidAllowIcon.setSelected(true);
                }
                break;
            case R.id.iv_allow_smoke:
                if (smokeAllowIcon.isSelected()) {
                    smokeAllowIcon.setSelected(false);
                } else {
                    smokeAllowIcon.setSelected(true);
                }
                break;
            case R.id.tv_sleep_bed:
                if (bedOption.isSelected()) {
                    bedOption.setSelected(false);
                } else {
                    bedOption.setSelected(true);
                }
                break;
            case R.id.tv_sleep_sofa:
                if (sofaOption.isSelected()) {
                    sofaOption.setSelected(false);
                } else {
                    sofaOption.setSelected(true);
                }
                break;
            case R.id.tv_sleep_mattress:
                if (mattressOption.isSelected()) {
                    mattressOption.setSelected(false);
                } else {
                    mattressOption.setSelected(true);
                }
                break;
            case R.id.tv_private_space:
                if (privateSpaceOption.isSelected()) {
                    privateSpaceOption.setSelected(false);
                } else {
                    privateSpaceOption.setSelected(true);
                }
                break;
            case R.id.tv_public_space:
                if (publicSpaceOption.isSelected()) {
                    publicSpaceOption.setSelected(false);
                } else {
                    publicSpaceOption.setSelected(true);
                }
                break;
            // Order matters: the draft is saved, then applySelections writes the same values into
            // hostModel, and only then is hostModel put in the extras, so the next page sees the
            // current choices. The string extras are forwarded through putEditExtras.
            case R.id.tv_bottom:

                saveDraft(ActivityEditHostingSecondNew.this);

                applySelections();

                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putParcelable("hostModel", hostModel);
                extras.putParcelable("mHostingProfile", hostingProfile);
                intent.putExtras(extras);
                intent.setClass(this, ActivityEditHostingThirdNew.class);
                putEditExtras(intent);
                startActivityForResult(intent, editRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the JSON array by hand from the adapter's URLs in order, inserting each URL as-is
     * between quotes. Two URLs a and b give [{"url":"a"},{"url":"b"}], and one gives
     * [{"url":"a"}]. A null or empty item list sets the gallery to "". galleryUrls is cleared at
     * the end, so it holds nothing between calls.
     */
    private void updateGalleryJson() {
        List<ImageInfo> items = imageAdapter.getGalleryItems();
        galleryUrls.clear();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++){
                ImageInfo imageInfo = items.get(i);
                galleryUrls.add(imageInfo.getUrl());
            }

            if (galleryUrls != null && galleryUrls.size() > 0){
                StringBuffer buffer = new StringBuffer();
                // With more than one URL, the first element opens the array, middle ones add
                // ",{...}", and the last adds its object and closes the array.
                if (galleryUrls.size() > 1) {
                    for (int i = 0; i < galleryUrls.size(); i++){
                        String param = String.format("\"url\":\"%s\"", galleryUrls.get(i));
                        if (i == 0) //at beginning
                        {
                            buffer.append("[{").append(param).append("}");
                        } else if (i > 0 && i < galleryUrls.size() - 1) {
                            buffer.append(",{").append(param).append("}");
                        } else if (i == galleryUrls.size() - 1) {
                            buffer.append(",{").append(param).append("}]");
                        } else {
                            buffer.append("");
                        }
                    }
                } else {
                    String param = String.format("\"url\":\"%s\"", galleryUrls.get(0));
                    buffer.append("[{").append(param).append("}]");
                }
                String galleryJson = buffer.toString();
                hostModel.setGallery(galleryJson);
                galleryUrls.clear();
            }

        } else {
            hostModel.setGallery("");
        }
    }

    /**
     * Only ever selects views and never clears them, so it relies on the options starting
     * unselected; unknown tokens are ignored. Example: "1,4" selects bed and mattress.
     */
    private void restoreSleepState(String sleepval, View bedOption, View sofaOption, View mattressOption) {
        List<String> sleep = DisplayFormatter.splitCommaList(sleepval);
        for (int i = 0; i < sleep.size(); i++) {
            if ("1".equals(sleep.get(i))) {
                bedOption.setSelected(true);
            } else if ("2".equals(sleep.get(i))) {
                sofaOption.setSelected(true);
            } else if ("4".equals(sleep.get(i))) {
                mattressOption.setSelected(true);
            }
        }
    }

    /**
     * Positive entries select the matching icon and negative entries clear it, mirroring the signs
     * from buildAllowValue. Every entry must parse as an int, because Integer.parseInt throws
     * NumberFormatException otherwise and nothing here catches it. Example: "1,-2,4" keeps pet and
     * smoke selected and clears kid. Null or empty input returns early and leaves the defaults.
     */
    private void restoreAllowState(String favourates, ImageView petAllowIcon, ImageView kidAllowIcon, ImageView smokeAllowIcon) {
        if (favourates == null || favourates.length() == 0) {
            return;
        }
        List<String> allows = DisplayFormatter.splitCommaList(favourates.trim());
        for (int i = 0; i < allows.size(); i++) {
            int val = Integer.parseInt(allows.get(i));
            if (val > 0) {
                if (1 == val) {
                    petAllowIcon.setSelected(true);
                } else if (2 == val) {
                    kidAllowIcon.setSelected(true);
                } else if (4 == val) {
                    smokeAllowIcon.setSelected(true);
                }
            } else if (val < 0) {
                if (-1 == val) {
                    petAllowIcon.setSelected(false);
                } else if (-2 == val) {
                    kidAllowIcon.setSelected(false);
                } else if (-4 == val) {
                    smokeAllowIcon.setSelected(false);
                }
            }
        }
    }

    /**
     * Selects public for "2" and private for "1" and never clears, so the options keep whatever
     * initViews or earlier calls set. Example: "1,2" selects both. Null or empty input returns
     * early.
     */
    private void restoreSharingState(String sharingval, View publicSpace, View privateSpace) {
        if (sharingval == null || sharingval.length() == 0) {
            return;
        }
        List<String> sharings = DisplayFormatter.splitCommaList(sharingval.trim());
        for (int i = 0; i < sharings.size(); i++) {
            if ("2".equals(sharings.get(i))) {
                publicSpace.setSelected(true);
            } else if ("1".equals(sharings.get(i))) {
                privateSpace.setSelected(true);
            }
        }
    }

    /**
     * Forwards the string extras under the keys onCreate read them from. The next page therefore
     * gets the values this page received, while the edited selections travel inside hostModel.
     */
    private void putEditExtras(Intent intent) {
        intent.putExtra("service", service);
        intent.putExtra("host_country", hostCountry);
        intent.putExtra("host_city", hostCity);
        intent.putExtra("user_location", userLocation);
        intent.putExtra("gender", gender);
        intent.putExtra("guest_count", guestCount);
        intent.putExtra("property_name", propertyName);
        intent.putExtra("address", address);
        intent.putExtra("phone", phone);
        intent.putExtra("message", message);
        intent.putExtra("host_favourates", hostFavourites);
        intent.putExtra("host_types", hostTypes);
        intent.putExtra("host_accommodation", hostAccommodation);
        intent.putExtra("host_id", hostId);
    }

    @Override
    public void onFilesResult(boolean result, List<File> files, boolean erasable) {
    }

    /**
     * Clears busy, then for an existing file logs which source produced it (only when
     * profileImageSource is set) and starts uploadImage. The "0%" set afterwards is the starting
     * text the simulated progress counts up from.
     */
    @Override
    public void onFileResult(boolean result, File file, boolean erasable) {
        setBusyState(false);
        if (result && file.exists()) {
            if (profileImageSource != null) {
                Map<String, String> eventParam = new HashMap<String, String>();
                if (profileImageSource == FragmentSettingsEditProfile.ImageSource.GALLERY)
                    eventParam.put("Action", "Avatar from Gallery");
                else
                    eventParam.put("Action", "Avatar from Camera");
                AnalyticsTracker.logEventWithParams("Optional Edit Profile", eventParam);
            }
            uploadImage(file);
            progressText.setText("0%");
        }
    }

    /**
     * Uploads the files as one batch with the progress overlay shown, then rebuilds the gallery
     * from the results and selects the first new image.
     */
    private void uploadFiles(List<File> files) {
        uploading = true;
        onLoading(true);
        SessionManager.uploadGallery(new Pair<List<File>, Integer>(files, 4), new FileListCallback() {
            @Override
            public void onFilesReady(List<Pair<File, String>> listFiles) {
                onLoading(false);
                uploading = false;
                // The new list starts from the current items, minus the one matching
                // pendingImageUrl when a replacement is pending. One ImageInfo is then appended
                // for each file that came back with a URL; files with an empty URL go to the error
                // list.
                List<File> error = new ArrayList<File>();
                List<ImageInfo> items = getImageAdapter().getGalleryItems();
                List<ImageInfo> lstItems = new ArrayList<ImageInfo>();
                String profileImage = null;
                //Fill new data.
                if (!TextUtils.isEmpty(pendingImageUrl)) {
                    for (ImageInfo imageInfo : items) {
                        if (!imageInfo.getUrl().equals(pendingImageUrl)) {
                            lstItems.add(imageInfo);
                        }
                    }
                } else {
                    lstItems.addAll(items);
                }
                for (Pair<File, String> pair : listFiles) {
                    File f = pair.first;
                    String url = pair.second;
                    if (TextUtils.isEmpty(url)) {
                        error.add(pair.first);
                        continue;
                    }
                    ImageInfo imageInfo = null;
                    try {
                        // If the bounds can't be read, width and height fall back to 0 and the
                        // image is still added.
                        Rect bound = ImageHelper.getImageBounds(f);
                        imageInfo = new ImageInfo(url, bound.width(), bound.height(), 0);
                    } catch (Exception e) {
                        imageInfo = new ImageInfo(url, 0, 0, 0);
                    }
                    // Keeps the first successful URL, which becomes the adapter's selected item.
                    // Example: results (f1,"u1"), (f2,""), (f3,"u3") append u1 and u3, select u1
                    // and offer a retry for f2.
                    profileImage = TextUtils.isEmpty(profileImage) ? imageInfo.getUrl() : profileImage;
                    lstItems.add(imageInfo);
                }
                // pendingImageUrl is cleared only when the resulting list is non-empty; otherwise
                // the replacement target stays for the next attempt.
                if (!lstItems.isEmpty()) {
                    pendingImageUrl = null;
                    AdapterHostImages adapter = getImageAdapter();
                    adapter.setItems(lstItems);
                    if (!TextUtils.isEmpty(profileImage)) {
                        adapter.setSelectedKey(profileImage);
                    }

                    getImageAdapter().setItems(getImageAdapter().getGalleryItems());
                }
                // Only the failed files are offered for retry, so successful ones are not uploaded
                // twice.
                if (!error.isEmpty()) {
                    showUploadRetry(error);
                }
            }
        }, getProfile());
    }

    @Override
    public void onLoading(boolean busy) {
        if (busy) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    /**
     * Shown on whichever activity the program controller reports as current, and skipped when
     * there is none. Retry calls uploadFiles again with just these files.
     */
    private void showUploadRetry(final List<File> files) {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity != null) {
            Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.cant_upload_avatar), ProgramHelper.getString(R.string.retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadFiles(files);
                        }
                    }, null, null, ProgramHelper.getString(R.string.ok), null);
        }
    }

    /**
     * Lazily creates the gallery adapter with its add button visible and wires the add and image
     * taps. initViews calls it first, which is why other methods can read imageAdapter directly.
     */
    public AdapterHostImages getImageAdapter() {
        if (imageAdapter == null) {
            imageAdapter = new AdapterHostImages(this, getProfile());
            imageAdapter.setAddButtonVisible(true);
            imageAdapter.setListener(new AdapterHostImages.OnImageActionListener() {
                @Override
                public void onAddClick() {
                    onAddImageClick();
                }

                @Override
                public void onImageClick(String url, int position) {
                    // A tap opens the previewer at the tapped position only while dialogContainer
                    // is null. The position must index into getGalleryEntities.
                    if (imageAdapter != null) {
                        if (dialogContainer == null) {
                            List<FileSource> items = imageAdapter.getGalleryEntities();
                            ActivityImagePreviewer.open(ActivityEditHostingSecondNew.this, items, items.get(position), true, false);
                        }
                    }
                }
            });
        }
        return imageAdapter;
    }

    public BitmapLoader getProfileOptions() {
        if (profileOptions == null) {
            profileOptions = new BitmapLoader();
        }
        return profileOptions;
    }

    private void onAddImageClick() {
        tryAddImage(null);
    }


    /**
     * A non-empty imageUrl means a replacement, which skips the ten-image check. With no URL,
     * isImageLimitReached runs and shows its toast when the gallery is full. Because of
     * short-circuiting, that toast appears only when imageUrl is empty.
     */
    private void tryAddImage(final String imageUrl) {
        boolean canAdd = canAddImage() && (!TextUtils.isEmpty(imageUrl) || !isImageLimitReached());
        if (canAdd) {
            // The result of showIfNeeded is reused as canAdd. When it returns true the menu opens
            // at once; otherwise the menu opens only if the guidelines flow later calls
            // onComplete.
            canAdd = GuidelinesDialogs.showIfNeeded(getProfile(), 1, null, ProgramHelper.getProgramController().getCurrentActivity(), new GuidelinesDialogs.GuidelinesCallback() {
                @Override
                public void onComplete() {
                    showImageMenu(imageUrl);
                }
            });

            if (canAdd) {
                showImageMenu(imageUrl);
            }
        }
    }

    /**
     * Records which image is being replaced before the menu opens, so the picker result and the
     * upload callbacks can see it. Does nothing while dialogContainer is set.
     */
    private void showImageMenu(String url) {
        if (dialogContainer == null) {
            pendingImageUrl = url;
            hideKeyboard();
            showImageSourceMenu();
        }
    }

    /**
     * Example: 7 images leave 3 slots. At 10 or more the count is zero or negative, which stops
     * showImageSourceMenu from opening.
     */
    private int remainingImageSlots() {
        return 10 - getImageAdapter().getGalleryCount();
    }

    /**
     * Returns without acting when there is no current activity or a menu is already open, so
     * repeated taps can't stack menus. A replacement is limited to one picked image.
     */
    private void showImageSourceMenu() {
        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null || imageMenu != null) {
            return;
        }
        int maxCount = remainingImageSlots();

        if (!TextUtils.isEmpty(pendingImageUrl)) {
            maxCount = 1;
        }

        if (maxCount > 0) {
            final int boundCount = maxCount;
            imageMenu = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
                @Override
                public void onItemSelected(int index) {
                    // Item 0 is labelled camera and sends source 2; item 1 is gallery and sends
                    // source 1. Both ask for at most boundCount images and come back to
                    // onActivityResult under 1001. Busy is set here and cleared there.
                    if (index == 0) {
                        setBusyState(true);
                        Intent intent = new Intent(activity, ActivityImageManager.class);
                        intent.putExtra("maxCount", boundCount);
                        intent.putExtra("source", 2);
                        startActivityForResult(intent, 1001);
                    } else if (index == 1) {
                        setBusyState(true);
                        Intent intent = new Intent(activity, ActivityImageManager.class);
                        intent.putExtra("maxCount", boundCount);
                        intent.putExtra("source", 1);
                        startActivityForResult(intent, 1001);
                    }
                }

                @Override
                public void onMenuDismissed() {
                    // Clearing the field lets the next tap open a new menu.
                    imageMenu = null;
                }
            });
            imageMenu.addItem(0, R.drawable.ic_chat_camera, ProgramHelper.getString(R.string.camera));
            imageMenu.addItem(1, R.drawable.ic_chat_gallery, ProgramHelper.getString(R.string.gallery));
            try {
                imageMenu.show(activity);
            } catch (Exception e) {
                // Reset so the guard at the top doesn't block every later menu after a failed
                // show.
                imageMenu = null;
                AppLogger.logUntaggedError(e);
            }
        }
    }

    private boolean canAddImage() {
        return true;
    }

    /**
     * When the gallery already holds 10 or more images, shows a toast with the limit and returns
     * true; otherwise returns false with no side effect.
     */
    private boolean isImageLimitReached() {
        if (getImageAdapter().getGalleryCount() >= 10) {
            Toast.makeText(ProgramHelper.getContext(), String.format(ProgramHelper.getString(R.string.max_is_up_to_count), String.valueOf(10)), Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }


    /**
     * Only updates the busy flag through setLoading; the progress overlay is driven separately by
     * onLoading.
     */
    private void setBusyState(boolean busy) {
        if (this != null && this instanceof ActivityEditHostingSecondNew) {
            this.setLoading(busy);
        }
    }

    public void setLoading(boolean value) {
        busy = value;
    }

    /**
     * Offers to upload the same single file again through uploadImage. Like showUploadRetry, it is
     * skipped when there is no current activity.
     */
    private void showAvatarUploadRetry(final File file) {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity != null) {
            Dialogs.showDialog(activity, null, ProgramHelper.getProgramController().getString(R.string.cant_upload_avatar)
                    , ProgramHelper.getProgramController().getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadImage(file);
                        }
                    }, ProgramHelper.getProgramController().getString(R.string.ok), null, null, null);
        }
    }

    /**
     * Simulated percentage shared between progressHandler, which raises it, and the uploadImage
     * callback, which resets it to 0 so the next upload starts from zero.
     */
    int progress = 0;
    /**
     * Each message raises progress by a random step: 5 to 8 below 30, 2 to 5 from 30 to 69, and 1
     * to 3 from 70 up. While the new value is at most 95, it is shown and the next message is
     * scheduled 100 ms later. Once it passes 95 the chain stops and the text holds until the
     * upload ends. Example: 0 goes to 5 to 8 on the first tick.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (progress < 30) {
                progress = progress + (5 + (new Random().nextInt(4)));
            } else if (progress >= 30 && progress < 70) {
                progress = progress + (2 + (new Random().nextInt(4)));
            } else if (progress < 90 && progress >= 70) {
                progress = progress + (1 + (new Random().nextInt(3)));
            } else {
                progress = progress + (1 + (new Random().nextInt(3)));
            }

            switch (msg.what) {
                case 1:
                    // Capping at 95 means the text never shows completion before the real result
                    // arrives; the upload callback sets 100%.
                    if (progress <= 95) {
                        progressText.setText(progress + "%");
                        sendEmptyMessageDelayed(1, 100);
                    }
                    break;
            }
        }
    };

    /**
     * Shows the overlay, starts the spinner and, after a 1 s delay, the simulated progress, then
     * uploads the file. The callback stops the simulation. On a non-empty URL it appends the
     * image, drops the one being replaced when pendingImageUrl is set, and hides the overlay; on
     * an empty URL it offers a retry of the same file. eventListener, when set, gets event 1 with
     * true before the upload and false after.
     */
    private void uploadImage(final File file) {
        if (eventListener != null) {
            eventListener.onEvent(this, 1, true);
        }
        progressLayout.setVisibility(View.VISIBLE);
        final RotateAnimation rotation = AppUtils.startRotation(progressIcon);
        progressHandler.sendEmptyMessageDelayed(1, 1000);
        SessionManager.uploadAvatar(new Pair<File, Integer>(file, 4), new TextCallback() {
            @Override
            public void onTextReceived(String url) {
                progressHandler.removeMessages(1);
                if (!TextUtils.isEmpty(url)) {
                    ImageInfo imageInfo = null;
                    try {
                        Rect bound = ImageHelper.getImageBounds(file);
                        imageInfo = new ImageInfo(url, bound.width(), bound.height(), 0);
                    } catch (Exception e) {
                        imageInfo = new ImageInfo(url, 0, 0, 0);
                    }
                    // The new image goes into the list getGalleryItems returns. The adapter then
                    // receives that list, or a copy without the replaced URL.
                    List<ImageInfo> lstItems = getImageAdapter().getGalleryItems();
                    lstItems.add(imageInfo);

                    if (!TextUtils.isEmpty(pendingImageUrl)) {
                        List<ImageInfo> items = new ArrayList<ImageInfo>();
                        for (ImageInfo existingImage : lstItems) {
                            if (!existingImage.getUrl().equals(pendingImageUrl)) {
                                items.add(existingImage);
                            }
                        }
                        getImageAdapter().setItems(items);
                    } else {
                        getImageAdapter().setItems(lstItems);
                    }
                    pendingImageUrl = null;

                    progressText.setText("100%");
                    // Resetting here, and in the failure branch, makes the next upload's simulated
                    // progress start again from 0.
                    progress = 0;
                    rotation.cancel();
                    progressLayout.setVisibility(View.GONE);
                } else {
                    progress = 0;
                    showAvatarUploadRetry(file);
                    rotation.cancel();
                    progressLayout.setVisibility(View.GONE);
                }

                if (eventListener != null) {
                    eventListener.onEvent(ActivityEditHostingSecondNew.this, 1, false);
                }
            }
        }, getProfile());
    }

    /**
     * Replaces the adapter's items with parsedUrls, skipping null entries, with dimensions 0
     * because sizes are unknown. An empty parsedUrls clears the gallery.
     */
    private void pushGalleryToAdapter() {
        ArrayList<ImageInfo> list1 = new ArrayList<ImageInfo>();
        for (int i = 0; i < parsedUrls.size(); i++) {
            if (parsedUrls.get(i) != null && parsedUrls.size() > 0) {
                list1.add(new ImageInfo(parsedUrls.get(i), 0, 0, 0));
            }
        }
        imageAdapter.setItems(list1);
    }

    /**
     * Produces the same JSON shape as updateGalleryJson but returns it for saveDraft instead of
     * writing hostModel; an empty gallery gives "". It leaves galleryUrls filled, which is
     * harmless because both methods clear it before use.
     */
    private String buildGalleryJson() {
        List<ImageInfo> items = imageAdapter.getGalleryItems();
        galleryUrls.clear();

        String galleryJson = "";
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++){
                ImageInfo imageInfo = items.get(i);
                galleryUrls.add(imageInfo.getUrl());
            }

            if (galleryUrls != null && galleryUrls.size() > 0){
                StringBuffer buffer = new StringBuffer();
                if (galleryUrls.size() > 1) {
                    for (int i = 0; i < galleryUrls.size(); i++){
                        String param = String.format("\"url\":\"%s\"", galleryUrls.get(i));
                        if (i == 0) //at beginning
                        {
                            buffer.append("[{").append(param).append("}");
                        } else if (i > 0 && i < galleryUrls.size() - 1) {
                            buffer.append(",{").append(param).append("}");
                        } else if (i == galleryUrls.size() - 1) {
                            buffer.append(",{").append(param).append("}]");
                        } else {
                            buffer.append("");
                        }
                    }
                } else {
                    String param = String.format("\"url\":\"%s\"", galleryUrls.get(0));
                    buffer.append("[{").append(param).append("}]");
                }
                galleryJson = buffer.toString();
            }

        }
        return galleryJson;
    }

}
