/*
 * Lazily loads and caches a user profile for a moments view, reloading it through the subclass's
 * createProfile whenever the held TimedValue is missing or expired. An async load reports back
 * through profileListener, which replaces the value, drops the cached name and country item, and
 * notifies the attached view. The view is held by a soft reference and also receives image-loading
 * events forwarded from imageListener. Subclasses supply createProfile and the key under which the
 * moments feed tracks interaction status and likes.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.text.TextUtils;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.controllers.moments.MomentsView;
import com.zenvitor.android.controllers.moments.MomentsViewCallbacks;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileProxyLoader;
import com.zenvitor.android.entities.profile.loading.TimedValue;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.module.moments.BusyTracker;
import com.zenvitor.android.servers.chat.CommentServerListener;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.travel.android.R;

import java.lang.ref.SoftReference;

public abstract class ProfileModel extends AdvancedModel {
    /**
     * Soft, so a dropped view is not kept alive; every access checks for null.
     */
    private SoftReference<MomentsView> controller = new SoftReference<>(null);
    /**
     * Holds the latest profile and its expiry; replaced by loadProfile or by an async result.
     */
    private TimedValue profileHolder;
    private CountryItem countryItem;
    private String cachedName;
    private final Context context;
    private final InputController server;
    private FileImageListener imageListener = new FileImageListener() {
        @Override
        public void onStart() {
            // The base listener runs first, and the event is then forwarded to the view if one is
            // attached.
            super.onStart();
            CommentServerListener controller = getController();
            if (controller != null)
                controller.onStart();
        }

        @Override
        public void onRemoteFile(RemoteFileArgs eventArgs) {
            super.onRemoteFile(eventArgs);
            // Only finished downloads are forwarded to the view.
            if (eventArgs.isDownloaded()) {
                CommentServerListener controller = getController();
                if (controller != null)
                    controller.onRemoteFile(eventArgs);
            }
        }
    };

    private final ProfileProxyLoader.LoadCallback profileListener = new ProfileProxyLoader.LoadCallback() {
        @Override
        public void onLoaded(TimedValue value) {
            ProfileModel.this.onProfileChanged(value);
        }
    };

    ProfileModel(Context context, InputController server, int counter) {
        super(counter);
        this.context = context;
        this.server = server;
    }

    public Context getContext() {
        return context;
    }

    public InputController getServer() {
        return server;
    }

    protected ProfileContext getProfile() {
        return getServer().getProfile();
    }

    ProfileProxyLoader getProfileProvider() {
        return getProfile().getMomentsModule().getUserProfile();
    }

    private void onProfileChanged(TimedValue value) {
        // Clearing the caches makes the next getter rebuild the name and country from the new
        // value.
        cachedName = null;
        countryItem = null;
        profileHolder = value;
        MomentsView controller = getController();
        // Calls showError on the attached view, if there is one.
        if (controller != null)
            controller.showError();
    }

    public String getDisplayName() {
        // Deleted or banned profiles show a fixed string instead of their own name.
        return isDeleted() ? ProgramHelper.getString(R.string.user_was_deleted_or_banned) : loadProfile().getDisplayName();
    }

    private String getSecondaryName() {
        return loadProfile().getAvatarUrl();
    }


    public CountryItem getCountryItem() {
        ProfileAccessor profile = loadProfile();
        String cc = profile.getNationality();
        // Built once per profile value, and only when a nationality is set and the cache knows
        // that country; onProfileChanged resets it.
        if (countryItem == null && !TextUtils.isEmpty(cc)) {
            ProfileContext profileContext = getServer().getProfile();
            CountryEntry countryEntry = profileContext.getCacheHelper().getLanguageItem(cc);
            if (countryEntry != null)
                countryItem = new CountryItem(profileContext, countryEntry);
        }
        return countryItem;
    }

    private ProfileAccessor loadProfile() {
        if (profileHolder == null || profileHolder.isExpired()) {
            // The expired value is passed to createProfile, or null on first use.
            profileHolder = createProfile(profileListener, profileHolder != null ? profileHolder.getValue() : null);
        }
        // May return null; several getters below map that case to 0 or an empty name.
        ProfileAccessor profile = profileHolder.getValue();
        return profile;
    }

    public String getFormattedName() {
        if (cachedName == null) {
            ProfileAccessor profile = loadProfile();
            // A null profile caches an empty name, which stays until onProfileChanged clears it.
            cachedName = profile != null ? profile.getDisplayName() : "";
        }
        return cachedName;
    }

    public int getLevel() {
        ProfileAccessor profile = loadProfile();
        return profile == null ? 0 : profile.getUserLevel();
    }

    public int getRating() {
        ProfileAccessor profile = loadProfile();
        return profile.getUserLevel();
    }

    public int getPrivileges() {
        ProfileAccessor profile = loadProfile();
        return profile == null ? 0 : profile.getPrivileges();
    }

    public int getGenderValue() {
        ProfileAccessor profile = loadProfile();
        return profile == null ? 0 : profile.getUserGender();
    }

    public String getAgeText() {
        return ProfileHelper.computeAge(loadProfile().getBirthday());
    }

    public void setController(MomentsView controller) {
        this.controller = new SoftReference<>(controller);
    }

    protected MomentsView getController() {
        return this.controller.get();
    }

    public void detachServer(CommentServerListener value) {
        // Only the view currently attached is detached; any other listener leaves it in place.
        if (value.equals(controller.get())) {
            controller = new SoftReference<>(null);
        }
    }

    public boolean canInteract() {
        ProfileAccessor profile = loadProfile();
        // Requires flag value 128 on the profile, and always returns false in developer mode.
        return ProfileHelper.hasFlags(profile, 128) && !AppConfig.instance.getNetworkConfig().isDeveloperMode();
    }

    public void loadImage() {
        try {
            ProfileContext profileContext = getProfile();
            // Loads the image at the profile's avatar URL and reports through imageListener.
            profileContext.getAppHelper().getImageServer().loadImage(getSecondaryName(), imageListener);
        } catch (Exception err) {
            // On failure the view still receives onStart, and the error is logged.
            imageListener.onStart();
            AppLogger.logUntaggedError(err);
        }
    }

    public String getTitle() {
        return getDisplayName();
    }

    public BusyTracker.Status2 getInteractionState() {
        return getProfile().getMomentsModule().getFeed().getStatus(getKey());
    }

    public void setLiked(boolean value) {
        getProfile().getMomentsModule().getFeed().checkAndLoad(getKey(), value);
    }

    public void notifyUpdated() {
        MomentsView controller = getController();
        if (controller != null)
            controller.hideError();
    }

    public void notifyMomentsChanged() {
        // Assumes the attached view also implements MomentsViewCallbacks.
        MomentsViewCallbacks callbacks = (MomentsViewCallbacks) getController();
        if (callbacks != null) {
            callbacks.onStop();
        }
    }

    public boolean isDeleted() {
        ProfileAccessor profile = loadProfile();
        // A null profile counts as not deleted.
        return profile != null && ProfileHelper.isDefaultOrFlagged(profile);
    }

    protected abstract TimedValue createProfile(ProfileProxyLoader.LoadCallback profileListener, ProfileAccessor current);

    protected abstract String getKey();
}
