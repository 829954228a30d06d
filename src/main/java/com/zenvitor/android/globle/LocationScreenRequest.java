/*
 * Carries everything needed to open a location screen, and then opens it. Callers fill the fields
 * through setters or the public fields, then call navigate. navigate reads location to choose
 * between picking a place ("location") and viewing a saved point ("location_look"). Within each
 * mode, the profile's server option and PatchTask's map checks choose between ActivityLocation,
 * the Google-based screens or a map-unavailable notice. from decides which extras and parcelables
 * go with the Intent, and pick results come back to the calling activity's onActivityResult.
 */
package com.zenvitor.android.globle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvitor.android.bean.ChooseHostProfle;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.ui.activities.ActivityGoogleNavigation;
import com.zenvitor.android.ui.activities.ActivityInviteWithAccommodation;
import com.zenvitor.android.ui.activities.ActivityLocationGoogle;
import com.zenvitor.android.ui.activities.ActivityMyRequestBooking;
import com.zenvitor.android.ui.tpactivities.ActivityLocation;

public class LocationScreenRequest {
    /**
     * Only its simple name is sent, as activity_name; in "location" mode it must be set, since
     * getSimpleName is called on it.
     */
    public Class<?> targetActivity;
    /**
     * 从准备去那里。
     */
    public String from = null;
    public String billId;
    public String billUserId;
    public String locationTag;
    public String location;
    public String avatar;
    /**
     * Request code for every startActivityForResult here except the Google pick branch with
     * from_edit_host, which passes 0. There is no setter, so it stays 1.
     */
    private int requestCode = 1;
    public HostModel hostModel;
    public HostingInfoBean.HostingProfile hostingProfile;
    /**
     * Read only in "location_look" mode; without it navigate returns without opening anything.
     */
    private TPLocationBean locationBean;
    /**
     * Sent as the "info" parcelable in the cases that also send tag.
     */
    private ChooseHostProfle.ChooseHost chooseHost;
    private String tag;

    /**
     * 导航并显示地址
     */
    public void navigate(ProfileContainer container, Activity activity) {

        // location must be non-null, since equals is called on it; any value other than the two
        // handled ones makes the method do nothing. In this mode container must hold a profile
        // with an option.
        if (getLocation().equals("location")) {
            // A profile on the China server always uses the app's own ActivityLocation, whatever
            // the map checks would say.
            if (container.getProfile().getOption().isChinaServer()) {
                Intent intent = new Intent(activity, ActivityLocation.class);
                intent.putExtra("location", location);
                intent.putExtra("activity_name", targetActivity.getSimpleName());
                intent.putExtra("from", from);
                intent.putExtra("bill_id", billId);
                intent.putExtra("bill_user_id", billUserId);
                intent.putExtra("locationTag", locationTag);
                intent.putExtra("my_avatar", avatar);
                if (getFrom() != null
                        && getFrom().equals("from_edit_host")) {
                    Bundle b = new Bundle();
                    // The target is matched by simple name. For ActivityInviteWithAccommodation
                    // the screen gets tag, plus the chosen host as "info", instead of the host
                    // model and hosting profile.
                    if (!targetActivity.getSimpleName().equals(ActivityInviteWithAccommodation.class.getSimpleName())) {
                        b.putParcelable("hostModel", getHostModel());
                        b.putParcelable("mHostingProfile", getHostingProfile());
                    } else {
                        intent.putExtra("tag", getTag());
                        b.putParcelable("info", getChooseHost());
                    }
                    intent.putExtras(b);
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else if (PatchTask.isMapAvailable(activity) && PatchTask.isAppInstalled("com.google.android.apps.maps")) {
                Intent intent = new Intent(activity, ActivityLocationGoogle.class);
                intent.putExtra("my_avatar", avatar);
                intent.putExtra("locationTag", locationTag);
                intent.putExtra("activity_name", targetActivity.getSimpleName());
                intent.putExtra("bill_id", billId);
                intent.putExtra("locationTag", locationTag);
                intent.putExtra("from", from);
                if (getFrom() != null
                        && getFrom().equals("from_edit_host")) {
                    Bundle b = new Bundle();
                    b.putParcelable("hostModel", getHostModel());
                    b.putParcelable("mHostingProfile", getHostingProfile());
                    intent.putExtras(b);
                    // This branch passes 0, not requestCode, so the caller's onActivityResult sees
                    // code 0 for an edit-host pick.
                    activity.startActivityForResult(intent, 0);
                } else if (getFrom() != null
                        && getFrom().equals("from_bill_adress")) {
                    intent.putExtra("tag", getTag());
                    Bundle b = new Bundle();
                    b.putParcelable("info", getChooseHost());
                    intent.putExtras(b);
                    activity.startActivityForResult(intent, requestCode);

                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else if (PatchTask.isMapAvailable(activity)) {
                PatchTask.showMapUnavailable(activity);
            } else {
                // The map check fails: falls back to ActivityLocation with the same extras and
                // parcelables as the China-server branch.
                Intent intent = new Intent(activity, ActivityLocation.class);
                intent.putExtra("location", getLocation());
                intent.putExtra("activity_name", getTargetActivity().getSimpleName());
                intent.putExtra("from", getFrom());
                intent.putExtra("bill_id", getBillId());
                intent.putExtra("bill_user_id", getBillUserId());
                intent.putExtra("locationTag", getLocationTag());
                intent.putExtra("my_avatar", getAvatar());
                if (getFrom() != null
                        && getFrom().equals("from_edit_host")) {
                    Bundle b = new Bundle();
                    if (!getTargetActivity().getSimpleName().equals(ActivityInviteWithAccommodation.class.getSimpleName())) {
                        b.putParcelable("hostModel", getHostModel());
                        b.putParcelable("mHostingProfile", getHostingProfile());
                    } else {
                        intent.putExtra("tag", getTag());
                        b.putParcelable("info", getChooseHost());
                    }
                    intent.putExtras(b);
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }

            }
        }else if(getLocation().equals("location_look")){
            TPLocationBean bean = getLocationBean();
            if(bean == null)
                return;
            // Location type 1 uses ActivityLocation and reports ActivityMyRequestBooking as the
            // calling screen, whatever targetActivity holds; other types need the map check.
            if(bean.getLocationType() == 1) {
                Intent intent = new Intent(activity,ActivityLocation.class);
                intent.putExtra("location", "location_look");
                intent.putExtra("activity_name", ActivityMyRequestBooking.class.getSimpleName());
                intent.putExtra("from", getFrom());
                intent.putExtra("my_avatar", getAvatar());
                Bundle b = new Bundle();
                b.putParcelable("location_result", bean);
                intent.putExtras(b);
                activity.startActivity(intent);
            }
            else if (PatchTask.isMapAvailable(activity)) {
                Intent intent = new Intent(activity,ActivityGoogleNavigation.class);
                intent.putExtra("my_avatar", getAvatar());
                intent.putExtra("from", getFrom());
                Bundle b = new Bundle();
                b.putParcelable("location_result", bean);
                intent.putExtras(b);
                activity.startActivity(intent);
            }else {
                PatchTask.showMapUnavailable(activity);
            }
        }

    }

    public Class<?> getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(Class<?> targetActivity) {
        this.targetActivity = targetActivity;
    }

    public String getFrom() {
        return from;
    }


    public void setFrom(String from) {
        this.from = from;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillUserId() {
        return billUserId;
    }

    public void setBillUserId(String billUserId) {
        this.billUserId = billUserId;
    }

    public String getLocationTag() {
        return locationTag;
    }

    public void setLocationTag(String locationTag) {
        this.locationTag = locationTag;
    }

    public String getLocation() {
        return location;
    }

    /**
     * navigate acts only on "location" and "location_look".
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public HostModel getHostModel() {
        return hostModel;
    }

    public void setHostModel(HostModel hostModel) {
        this.hostModel = hostModel;
    }

    public HostingInfoBean.HostingProfile getHostingProfile() {
        return hostingProfile;
    }

    public void setHostingProfile(HostingInfoBean.HostingProfile hostingProfile) {
        this.hostingProfile = hostingProfile;
    }
    public void setLocationBean(TPLocationBean locationBean) {
        this.locationBean = locationBean;
    }
    public TPLocationBean getLocationBean() {
        return this.locationBean;
    }
    public void setChooseHost(ChooseHostProfle.ChooseHost mInfo) {
        this.chooseHost = mInfo;
    }

    public ChooseHostProfle.ChooseHost getChooseHost() {
        return chooseHost;
    }

    /**
     * Sent as the tag extra only together with the chooseHost parcelable.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }
}
