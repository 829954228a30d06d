/*
 * Drives one credentials login for a profile and reports the outcome to a Listener as a nickname
 * or a failure. startLogin registers this object with the credentials authorizer and calls signIn.
 * The authorizer answers through onResult, which forwards login, account-info or account-detail
 * data to SessionManager with accountListener. The loaded account then picks the path: an invalid
 * status fails, a registered account goes to checkProfileState, and an unregistered one to
 * registerUser. checkProfileState either completes and saves the profile and then authorizes
 * again, or loads the cache, fills language defaults and reports the nickname. A State field lets
 * the sign and register steps each run once per login.
 */
package com.zenvitor.android.analytics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.authorize.AuthorizeFactory;
import com.zenvitor.android.authorize.CredentialsAuthorize;
import com.zenvitor.android.common.authorize.AccountInfo;
import com.zenvitor.android.common.authorize.IAuthorizeListener;
import com.zenvitor.android.common.help_classes.MyDate;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.AccountProfile;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.AuthParams;
import com.zenvitor.android.help_classes.HashUtils;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.RegistrationData;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.rest.ResponseFetcher;
import com.zenvitor.android.rest.request.LoginRequest;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.central.CentralListener;
import com.zenvitor.android.servers.central.TextCallback;
import com.zenvitor.travel.android.R;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginFlow implements IAuthorizeListener {
    /**
     * The three allow methods are asked before auto sync, sign-in and registration. Answering
     * false stops the flow there without calling onResult or onFailure.
     */
    public interface Listener {
        void onResult(String nickname);
        void onFailure();
        boolean allowAutoSign();
        boolean allowSignIn();
        boolean allowRegister();
    }

    private Listener listener;
    private String userName;
    private String password;
    /**
     * Built lazily by createProfileDraft and reused until startLogin clears it.
     */
    private RegistrationData profileDraft;
    private AuthParams userInfo;
    /**
     * Set by registerUser. Once true, checkProfileState skips the auto-sync branch and takes the
     * cache-load branch.
     */
    private boolean registering;
    /**
     * Path of the generated avatar JPEG, reused by later calls. It is not cleared by startLogin,
     * and it stays null after a failed write so the next call tries again.
     */
    private String cachedAvatarPath;
    /**
     * Guards signInUser and registerUser so each runs at most once until startLogin sets LOGIN
     * again.
     */
    private State state;
    private ProfileContext profile;

    public void startLogin(ProfileContext profile, String userName, String password, Listener listener) {
        this.profile = profile;
        this.registering = false;
        this.userName = userName;
        this.password = password;
        this.listener = listener;
        // Clearing both cached objects makes getUserInfo and createProfileDraft rebuild them for
        // this login.
        userInfo = null;
        profileDraft = null;
        state = State.LOGIN;
        CredentialsAuthorize authorize = (CredentialsAuthorize) AuthorizeFactory.getInstance().getCredentialsAuthorize();
        // Registers this object before signIn so the authorizer's responses reach onResult.
        authorize.authorize(this);
        try {
            authorize.signIn(userName, "");
        } catch (Exception e) {
            // Only a throw from signIn is reported here; a throw from obtaining or casting the
            // authorizer above reaches the caller.
            AppLogger.logUntaggedError(e);
            if (listener != null)
                listener.onFailure();
        }
    }

    //region IAuthorizeListener
    @Override
    public void onResult(Class cls, int responseCode, Object params) {
        // Codes 1, 2 and 3 carry a LoginRequest, a ResponseFetcher and a ProfileDetails
        // respectively. Any other code is ignored and nothing is reported.
        if (responseCode == 1)
            SessionManager.fetchLogin((LoginRequest) params, accountListener);
        else if (responseCode == 2)
            SessionManager.fetchAccountInfo((ResponseFetcher) params, accountListener);
        else if (responseCode == 3)
            SessionManager.fetchAccountDetails((ProfileDetails) params, accountListener);
    }

    @Override
    public Activity getActivity() {
        return ProgramHelper.getProgramController().getActivity();
    }
    //endregion

    //region CentralListener
    private CentralListener accountListener = new CentralListener() {
        @Override
        public void onAccountLoaded(AccountInfo accountInfo) {
            try {
                if (!accountInfo.getStatus().isValid()) {
                    if (listener != null)
                        listener.onFailure();
                }
                else if (accountInfo.isRegistered())
                    checkProfileState();
                else
                    registerUser();
            }
            catch (Exception e) {
                // Any exception, for example from a null account or status, reports failure
                // instead of leaving the callback.
                if (listener != null)
                    listener.onFailure();
            }
        }
    };
    //endregion

    private ProfileContext getProfile() {
        return profile;
    }

    /**
     * Builds credentials once from the login arguments with a constant name, and caches them until
     * startLogin clears the field.
     */
    public AuthParams getUserInfo() {
        if (userInfo == null) {
            userInfo = new AuthParams();
            userInfo.setEmail(userName);
            userInfo.setPass1(password);
            userInfo.setName("androiduser");
        }
        return userInfo;
    }

    /**
     * Builds a default registration once and returns the same object afterwards. The profile
     * argument is only used on that first build, to create the avatar file. The defaults are a
     * male gender, the fallback language for learning and speaking, and USA as location and
     * nationality.
     */
    public RegistrationData createProfileDraft(ProfileContext profile) {
        if (profileDraft == null) {
            profileDraft = new RegistrationData();
            profileDraft.setBirthDate(new MyDate(1990, 0, 1));
            // Stores null when the avatar file could not be written.
            profileDraft.setPhotoLocal(getAvatarPath(profile));
            profileDraft.setGender(EntityTypes.Gender.MALE);
            profileDraft.setLearnLang(AppLanguageHelper.getFallbackLanguage());

            MomentFilter speakLang = new MomentFilter();
            speakLang.setLocale(AppLanguageHelper.getFallbackLanguage());
            speakLang.setType(1);
            speakLang.setRating(5);
            List<MomentFilter> speakLangs = new ArrayList<MomentFilter>();
            speakLangs.add(speakLang);
            profileDraft.setSpeakLangs(speakLangs);

            profileDraft.setLocation("USA");
            profileDraft.setNationality("USA");
        }
        return profileDraft;
    }

    /**
     * Decodes the bundled avatar drawable and writes it as a JPEG at quality 10 into a temp file
     * in the profile's user media folder. The absolute path is then cached.
     */
    private String getAvatarPath(ProfileContext profile) {
        if (cachedAvatarPath == null) {
            try {
                Bitmap avatar = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_avatar_male);
                File avatarFile = createTempAvatarFile(profile, ".jpg");
                FileOutputStream fos = new FileOutputStream(avatarFile);
                try {
                    avatar.compress(Bitmap.CompressFormat.JPEG, 10, fos);
                    fos.flush();
                } finally {
                    // Closing in finally releases the stream even when compress or flush throws.
                    fos.close();
                }
                cachedAvatarPath = avatarFile.getAbsolutePath();
            } catch (Exception e) {
                // Any failure leaves the path null and is only logged. This includes
                // createTempFile rejecting a display name shorter than three characters.
                cachedAvatarPath = null;
                AppLogger.logUntaggedError(e);
            }
        }
        return cachedAvatarPath;
    }

    private File createTempAvatarFile(ProfileContext profile, String extention) throws Exception {
        // The display name becomes the temp file prefix and the extension its suffix. Java inserts
        // a unique random part between them.
        return File.createTempFile(profile.getDisplayName(), extention, profile.getMediaCache().getUserMedia());
    }

    private void checkProfileState() {
        // With no profile the flow moves to signInUser. Otherwise the profile's details are
        // wrapped into a ProfileUpdate, and a null update ends the flow here without any callback.
        if (profile == null) {
            signInUser();
        } else {
            final ProfileUpdate update = SessionManager.wrapItem(profile.getDetails());
            if (update != null)
                if (!registering && update.getPrivateRegState() == 1) {
                    if (listener != null && !listener.allowAutoSign())
                        return;
                    syncProfile(profile, update);
                }
                else
                    getProfile().getCacheHelper().loadAll(new MultiListCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            // A failed cache load reports failure.
                            if (success) {
                                // Defaults are filled before the nickname is reported, so a throw
                                // while filling or sending them reports failure instead of a
                                // result.
                                try {
                                    fillProfileDefaults(update);
                                    if (listener != null)
                                        listener.onResult(update.getNickname());
                                } catch (Exception e) {
                                    AppLogger.logUntaggedError(e);
                                    if (listener != null)
                                        listener.onFailure();
                                }
                            } else if (listener != null)
                                listener.onFailure();
                        }
                    });
        }
    }

    /**
     * Completes the update from the draft with fillProfile; a null result fails. When the draft
     * has a local photo but no photo URL, the photo is uploaded first and the returned text is
     * stored with setPhone before ensureLocation and the save. Otherwise those two steps run at
     * once.
     */
    private void syncProfile(ProfileContext profile, ProfileUpdate update) {
        try {
            RegistrationData profileDraft = createProfileDraft(profile);
            final ProfileUpdate profileUpdate = profileDraft.fillProfile(update, profile);
            if (profileUpdate != null) {
                String photoLocal = profileDraft.getPhotoLocal();
                if (!TextUtils.isEmpty(photoLocal) && TextUtils.isEmpty(profileDraft.getPhotoUrl())) {
                    SessionManager.uploadAvatar(new Pair<File, Integer>(new File(photoLocal), 4), new TextCallback() {
                        @Override
                        public void onTextReceived(String text) {
                            // An empty upload response reports failure and skips the save.
                            if (!TextUtils.isEmpty(text)) {
                                try {
                                    profileUpdate.setPhone(text);
                                    ensureLocation(profileUpdate);
                                    saveProfileAndSignIn(profileUpdate);
                                } catch (Exception e) {
                                    if (listener != null)
                                        listener.onFailure();
                                    AppLogger.logUntaggedError(e);
                                }

                            } else if (listener != null)
                                listener.onFailure();
                        }
                    }, getProfile());
                } else {
                    ensureLocation(profileUpdate);
                    saveProfileAndSignIn(profileUpdate);
                }
            } else {
                if (listener != null)
                    listener.onFailure();
            }
        } catch (Exception e) {
            // Covers throws from building the draft, fillProfile and starting the upload. Errors
            // inside the upload callback are handled there.
            if (listener != null)
                listener.onFailure();
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Runs SessionManager.updateItem on ThreadPools.EXECUTOR and yields false if it throws. On
     * true, onPostExecute registers this object with the credentials authorizer again. On false it
     * reports failure.
     */
    private void saveProfileAndSignIn(ProfileUpdate profile) {
        new AsyncTask<ProfileUpdate, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(ProfileUpdate... params) {
                Boolean res = false;
                try {
                    ProfileUpdate update = params[0];
                    res = SessionManager.updateItem(update);
                }
                catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }
                return res;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    try {
                        CredentialsAuthorize authorize = (CredentialsAuthorize) AuthorizeFactory.getInstance().getCredentialsAuthorize();
                        authorize.authorize(LoginFlow.this);
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                        if (listener != null)
                            listener.onFailure();
                    }
                } else if (listener != null)
                    listener.onFailure();
            }
        }.executeOnExecutor(ThreadPools.EXECUTOR, profile);
    }

    /**
     * Copies the four language entries from the update, fills each missing one with a default and
     * removes duplicate locales. Only when something changed does it write all four back and send
     * the update through SessionManager. Nothing is sent when both lists hold unique locales and
     * both single entries are set.
     */
    private void fillProfileDefaults(ProfileUpdate profile) throws Exception {
        List<MomentFilter> learnLangs = new ArrayList<MomentFilter>(profile.getLangsNative());
        List<MomentFilter> speakLangs = new ArrayList<MomentFilter>(profile.getLangsLearn());
        MomentFilter currentLoc = profile.getLangsTransl();
        MomentFilter invationLang = profile.getLangsPb();

        // An empty locale on the first entry counts like an empty list, so the default is appended
        // after any existing entries.
        String firstLearnLang = learnLangs.size() == 0 ? "": learnLangs.get(0).getLocale();
        String currentLocation = currentLoc == null ? "" : currentLoc.getLocale();
        String firstSpeakLang = speakLangs.size() == 0 ? "" : speakLangs.get(0).getLocale();
        String invationLocation = invationLang == null ? "" : invationLang.getLocale();
        // Default for an empty learn list, and the basis for the invitation language in that case.
        String learnLang = AppLanguageHelper.getSupportedDefaultLanguage();
        boolean changeAppLang = false;
        if (TextUtils.isEmpty(firstLearnLang)) {
            MomentFilter filter = new MomentFilter();
            filter.setLocale(learnLang);
            filter.setRating(5);
            filter.setType(1);
            learnLangs.add(filter);
            changeAppLang = true;
        }
        else {
            Set<String> dups = new HashSet<String>();
            List<MomentFilter> tmp = new ArrayList<MomentFilter>();
            boolean wereDups = false;
            // Keeps the first entry for each locale, in order. For example, locales [a, b, a]
            // become [a, b] and mark a change.
            for(MomentFilter filter : learnLangs) {
                if(dups.add(filter.getLocale()))
                    tmp.add(filter);
                else
                    wereDups = true;
            }
            if (wereDups) {
                learnLangs = new ArrayList<MomentFilter>(tmp);
                // Either way the first locale, which deduplication never drops, becomes the basis
                // for the invitation language.
                learnLang = firstLearnLang;
                changeAppLang = true;
            }
            else
                learnLang = firstLearnLang;
        }
        if (TextUtils.isEmpty(invationLocation)) {
            // The learn language is used only when AppLanguageHelper has a translation for it;
            // otherwise the fallback language is used.
            String invlang = learnLang;
            if (!AppLanguageHelper.hasTranslation(invlang, getProfile()))
                invlang = AppLanguageHelper.getFallbackLanguage();
            invationLang = new MomentFilter();
            invationLang.setLocale(invlang);
            invationLang.setType(4);
            changeAppLang = true;
        }
        // Same handling as the learn list, but the default uses the fallback language and type 2.
        if (TextUtils.isEmpty(firstSpeakLang)) {
            String speakLang = AppLanguageHelper.getFallbackLanguage();
            MomentFilter filter = new MomentFilter();
            filter.setLocale(speakLang);
            filter.setRating(5);
            filter.setType(2);
            speakLangs.add(filter);
            changeAppLang = true;
        }
        else {
            Set<String> dups = new HashSet<String>();
            List<MomentFilter> tmp = new ArrayList<MomentFilter>();
            boolean wereDups = false;
            for(MomentFilter filter : speakLangs) {
                if (dups.add(filter.getLocale()))
                    tmp.add(filter);
                else
                    wereDups = true;
            }
            if (wereDups) {
                speakLangs = new ArrayList<MomentFilter>(tmp);
                changeAppLang = true;
            }
        }
        if (TextUtils.isEmpty(currentLocation)) {
            currentLoc = new MomentFilter();
            // Here profile is the parameter, while getProfile() returns the flow's ProfileContext
            // used for the translation lookup.
            currentLoc.setLocale(AppLanguageHelper.getTranslation(profile.getAppLang(), getProfile()));
            currentLoc.setRating(5);
            currentLoc.setType(3);
            changeAppLang = true;
        }
        // One flag covers every change, so a change to any entry rewrites all four with their
        // copies.
        if (changeAppLang) {
            profile.setPublicBaseLocationList(learnLangs);
            profile.setPublicBaseLocations(speakLangs);
            profile.setPublicBaseCurrentLocation(currentLoc);
            profile.setPublicBaseLocation(invationLang);
            SessionManager.sendItem(profile);
        }
    }

    /**
     * Keeps the phone value and the public avatar list consistent. A non-empty phone is appended
     * as an ImageInfo with zeros unless an entry with an equal URL exists. An empty phone takes
     * the first entry's URL when that is non-empty. For example, phone p with avatars [q] gives
     * [q, p], and an empty phone with [q] sets the phone to q. The list is written back in every
     * case.
     */
    private void ensureLocation(ProfileUpdate profileUpdate) {
        List<ImageInfo> media = new ArrayList<ImageInfo>(profileUpdate.getPublicAvatars());
        String phone = profileUpdate.getPhone();
        if (!TextUtils.isEmpty(phone))
            if (media.size() == 0)
                media.add(new ImageInfo(phone, 0, 0, 0));
            else {
                boolean found = false;
                for(ImageInfo info : media)
                    if (info.getUrl().compareTo(phone) == 0) {
                        found = true;
                        break;
                    }
                if (!found)
                    media.add(new ImageInfo(phone, 0, 0, 0));
            }
        else if (media.size() > 0) {
            String url = media.get(0).getUrl();
            if (!TextUtils.isEmpty(url))
                profileUpdate.setPhone(url);
        }
        profileUpdate.setPublicBaseList(media);
    }

    /**
     * Runs at most once per login: state is set before the allowRegister check, so a refusal ends
     * the flow silently and a repeat call returns at once. It marks the flow as registering, then
     * builds an AccountProfile from getUserInfo. It registers this listener and passes that
     * profile to loginWithSavedProfile.
     */
    private void registerUser() {
        if (state == State.REGISTER)
            return;

        state = State.REGISTER;
        registering = true;
        if (listener != null && !listener.allowRegister())
            return;

        try {
            AuthParams userInfo = getUserInfo();
            AccountProfile profileInfo = userInfo.buildProfileInfo();

            CredentialsAuthorize authorize = (CredentialsAuthorize) AuthorizeFactory.getInstance().getCredentialsAuthorize();
            authorize.authorize(this);
            authorize.loginWithSavedProfile(profileInfo);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            if (listener != null)
                listener.onFailure();
        }
    }

    /**
     * Runs at most once per login, like registerUser. It calls the authorizer's register with the
     * user name and a value computed by HashUtils.hashWithSalt from the user name and password.
     */
    private void signInUser() {
        if (state == State.SIGN)
            return;
        state = State.SIGN;
        if (listener != null && !listener.allowSignIn())
            return;
        CredentialsAuthorize authorize = (CredentialsAuthorize) AuthorizeFactory.getInstance().getCredentialsAuthorize();
        authorize.authorize(this);
        try {
            authorize.register(userName, HashUtils.hashWithSalt(userName, password));
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            if (listener != null)
                listener.onFailure();
        }
    }

    /**
     * startLogin sets LOGIN, and signInUser and registerUser set SIGN and REGISTER to run only
     * once.
     */
    private enum State {
        LOGIN,
        SIGN,
        REGISTER,
        LOAD_CATALOGS
    }
}
