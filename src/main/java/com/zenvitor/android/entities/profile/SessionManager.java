/*
 * Keeps process-wide session state in static fields and routes profile and account work through
 * the binder of a bound SessionService. Three atomic references are shared by all methods: the
 * cached server info, the key of the account being logged in, and the binder itself. Synchronous
 * methods look up the binder, call through to its session, log any exception and fall back to null
 * or false. The fetch and upload methods run their request in an AsyncTask on ThreadPools.executor
 * and hand the result to a callback on the main thread. Until startSessionService has bound and
 * onServiceConnected has stored the binder, binder-based calls do nothing or return null or false.
 */
package com.zenvitor.android.entities.profile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.authorize.AuthorizeSession;
import com.zenvitor.android.cache.media.RemoteMediaCache;
import com.zenvitor.android.common.authorize.AccountInfo;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.common.rest.response.ErrorResponse;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.AvatarThumbnails;
import com.zenvitor.android.help_classes.LiveStatusLabels;
import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.help_classes.config.ServerConfig;
import com.zenvitor.android.help_classes.TransferFiles;
import com.zenvitor.android.messages.ServerInfo;
import com.zenvitor.android.rest.ResponseFetcher;
import com.zenvitor.android.rest.request.ChangeEmailRequest;
import com.zenvitor.android.rest.request.ChangePasswordRequest;
import com.zenvitor.android.rest.request.EmailRequest;
import com.zenvitor.android.rest.request.VerifyEmailRequest;
import com.zenvitor.android.rest.request.LoginRequest;
import com.zenvitor.android.rest.request.PhoneVerifyRequest;
import com.zenvitor.android.rest.request.RevisionRequest;
import com.zenvitor.android.rest.response.AccountStatusResponse;
import com.zenvitor.android.rest.response.AttachPhoneResponse;
import com.zenvitor.android.rest.response.BasicJsonResponse;
import com.zenvitor.android.rest.response.EmptyJsonResponse;
import com.zenvitor.android.rest.response.EndpointResponse;
import com.zenvitor.android.rest.response.ResultResponse;
import com.zenvitor.android.rest.response.SuccessResponse;
import com.zenvitor.android.servers.ServerCallback;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.central.CentralListener;
import com.zenvitor.android.servers.central.FileListCallback;
import com.zenvitor.android.servers.central.TextCallback;
import com.zenvitor.android.servers.central.auth.AuthTokens;
import com.zenvitor.android.servers.central.files.AvatarFiles;
import com.zenvitor.android.servers.central.files.MediaFileRequest;
import com.zenvitor.android.servers.session.connection.SessionEntry;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import android.support.v4.content.LocalBroadcastManager;

/**
 * All members are static; callers use the class itself as the single access point and never create
 * an instance.
 */
public class SessionManager {

    /**
     * Filled lazily by getSessionInfo from the configured central endpoint, and replaced by
     * setSessionInfo when the server reports available info.
     */
    private final static AtomicReference<ServerInfo> sessionInfoRef = new AtomicReference<ServerInfo>();
    /**
     * Set by beginLogin to the id of the account being logged in. currentApi resolves the profile
     * by this key and falls back to the configured user id when it is empty. clearAccountKey
     * clears it only when the caller passes the same key.
     */
    private final static AtomicReference<String> accountKeyRef = new AtomicReference<String>();
    /**
     * Holds the binder between onServiceConnected and onServiceDisconnected. While it is null,
     * every binder-based method skips its work.
     */
    private final static AtomicReference<SessionService.SessionBinder> serviceRef = new AtomicReference<SessionService.SessionBinder>();

    /**
     * One shared connection object is reused for every bind, so the callbacks below are the only
     * writers of serviceRef.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast relies on SessionService returning its own SessionBinder from onBind;
                // the stored binder is what every later call goes through.
                serviceRef.set((SessionService.SessionBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the binder makes the next getApi call start and bind the service again.
            serviceRef.set(null);
        }
    };

    /**
     * Synchronized serializes callers, but serviceRef is only set when onServiceConnected arrives
     * later, so calls made before the connection completes each start and bind again.
     */
    public static synchronized void startSessionService(final Context context) {
        if (serviceRef.get() == null) {
            Intent intent = new Intent();
            intent.setAction("StartStream");
            intent.setClass(context, SessionService.class);
            // startService keeps the service running on its own with the "StartStream" action; the
            // separate bind below is what delivers the binder.
            context.startService(intent);

            Intent intent2 = new Intent();
            intent2.setAction("BIND");
            intent2.setClass(context, SessionService.class);
            // BIND_AUTO_CREATE creates the service if it is not running yet. The binder arrives
            // asynchronously through serviceConnection.
            context.bindService(intent2, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public static SessionService.SessionBinder getService() {
        return serviceRef.get();
    }

    /**
     * Starts the service when no binder is present, but still returns currentApi at once, which is
     * null until the connection has completed. If reading the binder throws, the error is logged
     * and the start is tried again.
     */
    public static ProfileContainer getApi() {
        try {
            SessionService.SessionBinder binder = getService();
            if (binder == null) {
                startSessionService(ContextHelper.getApplication());
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            startSessionService(ContextHelper.getApplication());
        }
        return currentApi();
    }

    private static ProfileContainer currentApi() {
        return getApiForAccount(accountKeyRef.get());
    }

    /**
     * An empty id falls back to the configured user id. The result is null when both ids are
     * empty, when no binder is bound, or when the session lookup throws.
     */
    private static ProfileContainer getApiForAccount(String userId) {
        if(StringHelper.isEmpty(userId))
            userId = AppConfig.instance.getUserId();

        ProfileContainer account = null;
        SessionService.SessionBinder binder = getService();
        if (!StringHelper.isEmpty(userId) && binder != null) {
            try {
                account = binder.getSession().getProfile(userId);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return account;
    }

    /**
     * Wraps a plain profile into an update built on a clone of its store, so edits do not touch
     * the original. A null profile gives null, and a failed clone is logged and gives null.
     * Passing a ProfileUpdate throws IllegalArgumentException, which sits outside the try and
     * reaches the caller.
     */
    public static ProfileUpdate wrapItem(ProfileDetails profile) {
        ProfileUpdate state = null;
        if (profile != null) {
            if (profile instanceof ProfileUpdate)
                throw new IllegalArgumentException();
            try {
                state = new ProfileUpdate(profile.getStoreClone());
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return state;
    }

    /**
     * Sends the state only when it has changes. Without a binder the update is dropped without
     * notice.
     */
    public static void sendItem(ProfileUpdate state) {
        if (state != null && state.hasChanges()) {
            try {
                SessionService.SessionBinder binder = getService();
                if (binder != null)
                    binder.getSession().setState(state);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
    }

    /**
     * Returns the session's isStateActive answer. It is false for a null state, when no binder is
     * bound, or on error. fetchProfile uses this value to decide whether to apply new options.
     */
    static boolean removeItem(ProfileUpdate state) {
        boolean removed = false;
        if (state != null) {
            try {
                SessionService.SessionBinder binder = getService();
                if (binder != null)
                    removed = binder.getSession().isStateActive(state);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return removed;
    }

    /**
     * Asks the session whether a changed state is valid. A state without changes is reported as
     * not valid.
     */
    public static boolean updateItem(ProfileUpdate state) {
        boolean isValid = false;
        if (state != null && state.hasChanges()) {
            try {
                SessionService.SessionBinder binder = getService();
                if (binder != null)
                    isValid = binder.getSession().isStateValid(state);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return isValid;
    }

    /**
     * Unlike currentApi, this checks the configured user id directly and ignores accountKeyRef. It
     * is true only when the session also holds a profile for that id.
     */
    public static boolean hasAccount() {
        String userId = AppConfig.instance.getUserId();
        return !StringHelper.isEmpty(userId) && getApiForAccount(userId) != null;
    }

    /**
     * Null whenever currentApi finds no container, for example before the service is bound.
     */
    public static ProfileContext getCurrentAccount() {
        ProfileContainer api = currentApi();
        return api == null ? null : api.getProfile();
    }

    /**
     * Storing the id makes later currentApi calls resolve to this profile. The adapter is only
     * created here and handed back to the caller.
     */
    static ProfileAdapter beginLogin(ProfileContextImpl profile) {
        ProfileAdapter account = new ProfileAdapter(profile);
        accountKeyRef.set(profile.getId());
        return account;
    }

    /**
     * compareAndSet clears the key only if it still equals the value just read, so a key stored by
     * a concurrent beginLogin survives. Example: with key "a", clearAccountKey("b") does nothing,
     * while clearAccountKey("a") sets the key to null and the configured user id to "". A null
     * argument is a no-op.
     */
    public static void clearAccountKey(String accountKey) {
        try {
            String current = accountKeyRef.get();
            if (accountKey != null && accountKey.equals(current) && accountKeyRef.compareAndSet(current, null))
                AppConfig.instance.setUserId("");
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Built from the last user id and the stored central endpoint. It is null when either is empty
     * or when building fails; the error is logged.
     */
    public static AuthorizeSession buildAuthorizeInfo() {
        AuthorizeSession session = null;
        try {
            AppConfig config = AppConfig.instance;
            String userId = config.getLastUserId();
            String sEndpoint = config.getCentralEndpoint();
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sEndpoint)) {
                ChatSettings settings = ProfileUtils.createSessionConfig(userId);
                session = new AuthorizeSession(userId);
                session.setUserInfo(ApiUrls.forEndpoint(new Endpoint(sEndpoint)));
                session.setSessionInfo(settings.getAuthState());
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return session;
    }

    /**
     * Delegates to ProfileUtils.getTimezoneOffset.
     */
    public static int getCode() {
        return ProfileUtils.getTimezoneOffset();
    }

    /**
     * Looks only at accountKeyRef, with no fallback to the configured user id.
     */
    public static boolean hasAccountKey() {
        return isValidKey(accountKeyRef.get());
    }

    private static boolean isValidKey(String accountKey) {
        return !StringHelper.isEmpty(accountKey);
    }

    /**
     * Casts the cached info's urls to ApiUrls, so the urls object must be of that type.
     */
    public static ApiUrls getAccountInfo() {
        return (ApiUrls) getSessionInfo().getUrls();
    }

    /**
     * Double-checked locking: the first read takes no lock, and the second read inside the lock
     * stops two threads from both creating the info. Once created, it keeps the endpoint read at
     * that moment until setSessionInfo replaces it.
     */
    public static ServerInfo getSessionInfo() {
        ServerInfo info = sessionInfoRef.get();
        if (info == null) {
            synchronized (sessionInfoRef) {
                info = sessionInfoRef.get();
                if (info == null) {
                    AppConfig config = AppConfig.instance;
                    info = new ServerInfo();
                    info.setEndpoint(new Endpoint(config.getCentralEndpoint()));
                    sessionInfoRef.set(info);
                }
            }
        }
        return info;
    }

    /**
     * Available info replaces the cache, and its endpoint is saved to config as JSON so a later
     * lazy init in getSessionInfo starts from it. Otherwise the stored user id is cleared and the
     * cached info is kept.
     */
    public static void setSessionInfo(ServerInfo info) {
        if (info.isAvailable()) {
            sessionInfoRef.set(info);
            AppConfig.instance.setCentralEndpoint(info.getUrls().getEndpoint().toJson());
        } else
            AppConfig.instance.setUserId("");

    }

    /**
     * Runs the revision request on the calling thread. It returns true only when a current account
     * exists, the response succeeds with both config and profile, the profile belongs to the
     * current account, removeItem accepts the wrapped profile, and applyOption succeeds. Any
     * exception, including one thrown by wrapItem, is logged and gives false.
     */
    public static boolean fetchProfile(final SessionEntry source) {
        boolean removed = false;
        ProfileContext profile = getCurrentAccount();
        if (profile != null) {
            // The current option's revision is sent with the revision request.
            int flags = profile.getOption().getRevision();
            try {
                EndpointResponse response = new RevisionRequest(profile.getLanguageTools(), flags).setEntityId(source.getId()).execute();
                if (response != null && response.isSuccessful()) {
                    ServerConfig config = response.getEndpointData();
                    ProfileDetails server = response.getUserProfile();
                    // The id comparison stops server data for another user from being applied to
                    // the current profile.
                    if (config != null && server != null && server.getUserId().equals(profile.getId())) {
                        removed = removeItem(wrapItem(server));
                        if (removed) {
                            // The option apply result replaces the earlier removeItem result, so
                            // both steps must succeed for a true return.
                            removed = profile.applyOption(config);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return removed;
    }

    /**
     * Clears the session held by the service. Nothing happens when the service is not bound.
     */
    public static void stopSession() {
        try {
            SessionService.SessionBinder binder = getService();
            if (binder != null)
                binder.getSession().clear();
        } catch (Exception e1) {
            AppLogger.logUntaggedError(e1);
        }
    }

    /**
     * In the background it resets the session and then loads account info with the first request.
     * The reset happens before loading, so earlier session state is gone even when loading fails.
     * Any exception, including one from calling a missing binder, yields an AccountInfo carrying
     * error code 1 and the connection-check message, which is still delivered to onAccountLoaded.
     */
    public static void fetchAccountInfo(final ResponseFetcher request, final CentralListener callback) {
        new AsyncTask<ResponseFetcher, Void, AccountInfo>() {

            @Override
            protected AccountInfo doInBackground(ResponseFetcher... params) {
                return fetch(params);
            }

            @Override
            protected void onPostExecute(AccountInfo result) {
                deliver(result);
            }

            protected AccountInfo fetch(ResponseFetcher[] requests) {
                AccountInfo info;
                try {
                    SessionService.SessionBinder binder = getService();
                    binder.getSession().reset();
                    info = binder.getSession().loadAccountInfo(requests[0]);
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                    info = new AccountInfo();
                    info.setError(ErrorResponse.create(1, ContextHelper.getContextString(R.string.check_internet_connection)));
                    return info;
                }

                return info;
            }

            protected void deliver(AccountInfo result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onAccountLoaded(result);
            }
        }.executeOnExecutor(ThreadPools.executor, request);
    }

    /**
     * Builds a bundle for the given user with error value -1 and passes it through
     * dispatchMessage.
     */
    public static void sendMessageText(final String userId) {
        ResponseBundle info = new ResponseBundle();
        info.setUser(userId);
        info.setErrorResponse(-1);
        dispatchMessage(info);
    }

    /**
     * Clears the account key first when it matches the bundle's user, then hands the bundle to the
     * session. Errors are logged, and no binder means only the key is cleared.
     */
    public static void dispatchMessage(ResponseBundle info) {
        try {
            clearAccountKey(info.getUser());
            SessionService.SessionBinder binder = getService();
            if (binder != null)
                binder.getSession().setProfile(info);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Returns the current account only when its id equals the profile's user id, after updating it
     * with the profile's travel data. Otherwise it returns null. The cast assumes the current
     * account is a ProfileContextImpl.
     */
    static ProfileContext attachAccount(ProfileDetails profile) {
        ProfileContext account = null;
        if (profile != null) {
            ProfileContext current = getCurrentAccount();
            if (current != null && current.getId().equals(profile.getUserId())) {
                account = current;
                ((ProfileContextImpl) account).updateTravel(profile);
            }
        }
        return account;
    }

    /**
     * Returns the cached server info's describe() text; getSessionInfo creates that info on first
     * use.
     */
    public static String getSessionToken() {
        ServerInfo info = getSessionInfo();
        return info == null ? LiveStatusLabels.getLabel(AppConfig.instance.getConfigVersion()) : info.describe();
    }

    public static String getDeviceId() {
        return ProfileUtils.getReversedCode();
    }

    /**
     * The callback's onFeedLoaded receives null for a missing or not-OK response and for any
     * exception, so null is the single failure signal.
     */
    public static void fetchProfileData(ChangePasswordRequest request, final CentralListener callback) {
        new AsyncTask<ChangePasswordRequest, ResultResponse, ResultResponse>() {

            @Override
            protected ResultResponse doInBackground(ChangePasswordRequest... params) {
                return fetch(params);
            }

            @Override
            protected void onPostExecute(ResultResponse result) {
                deliver(result);
            }

            protected ResultResponse fetch(ChangePasswordRequest[] requests) {
                ResultResponse response;
                try {
                    response = (ResultResponse) getService().getSessionManager().execute(requests[0]);
                    if (response == null || !response.isOK())
                        return null;
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                    response = null;
                }
                return response;
            }

            protected void deliver(ResultResponse result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onFeedLoaded(result);
            }
        }.executeOnExecutor(ThreadPools.executor, request);
    }

    /**
     * Starts the task and returns true at once, before any result exists. A null request, an
     * unsuccessful response or an exception gives an AccountInfo with error code 5.
     */
    public static boolean fetchAccountStatus(LoginRequest request, final CentralListener callback) {
        new AsyncTask<LoginRequest, AccountInfo, AccountInfo>() {

            @Override
            protected AccountInfo doInBackground(LoginRequest... params) {
                return fetch(params);
            }

            @Override
            protected void onPostExecute(AccountInfo result) {
                deliver(result);
            }

            protected AccountInfo fetch(LoginRequest... request) {
                AccountInfo info;
                try {
                    SessionService.SessionBinder binder = getService();
                    AccountStatusResponse response = (AccountStatusResponse) (request[0] == null ? null : binder.getSessionManager()
                            .execute(request[0]));
                    if (response == null || !response.isSuccessful()) {
                        info = new AccountInfo().setError(ErrorResponse.create(5, ContextHelper
                                .getContextString(R.string.oops_something_broke_contact_support)));
                    } else if (response.hasAccount()) {
                        info = new AccountInfo().setSuccess(true)
                                .setPending(response.hasIdentifier())
                                .setToken(response.getEmail())
                                .setTimestamp(response.getTime());
                    } else
                        info = new AccountInfo().setSuccess(false)
                                .setTimestamp(response.getTime());

                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                    info = new AccountInfo().setError(ErrorResponse.create(5, ContextHelper
                            .getContextString(R.string.oops_something_broke_contact_support)));
                }

                return info;
            }

            protected void deliver(final AccountInfo result) {
                super.onPostExecute(result);
                if (callback != null) {
                    // Once the stored ban count reaches 3, failed results go to onLoaded instead.
                    // Example: a count of 3 with success false calls onLoaded; a count of 2, or
                    // any success, calls onAccountLoaded.
                    if (AppConfig.instance.getAlreadyBan() < 3 || result.getSuccess())
                        callback.onAccountLoaded(result);
                    else
                        callback.onLoaded();
                }
            }
        }.executeOnExecutor(ThreadPools.executor, request);
        return true;
    }

    /**
     * onProfileLoaded gets the response only when it is successful, and null otherwise. A null
     * response throws inside the try and also ends as null.
     */
    public static void fetchSettings(VerifyEmailRequest request, final CentralListener callback) {
        new AsyncTask<VerifyEmailRequest, EmptyJsonResponse, EmptyJsonResponse>() {

            @Override
            protected EmptyJsonResponse doInBackground(VerifyEmailRequest... params) {
                return fetch(params);
            }

            @Override
            protected void onPostExecute(EmptyJsonResponse result) {
                deliver(result);
            }

            protected EmptyJsonResponse fetch(VerifyEmailRequest[] request) {
                EmptyJsonResponse response;
                try {
                    response = (EmptyJsonResponse) getService().getSessionManager().execute(request[0]);
                    return response.isSuccessful() ? response : null;
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                    return null;
                }
            }

            protected void deliver(EmptyJsonResponse result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onProfileLoaded(result);
            }
        }.executeOnExecutor(ThreadPools.executor, request);
    }

    /**
     * Success here is judged by isOK, not isSuccessful; any other outcome reaches onSearchLoaded
     * as null.
     */
    public static void fetchStatus(ChangeEmailRequest request, final CentralListener callback) {
        new AsyncTask<ChangeEmailRequest, SuccessResponse, SuccessResponse>() {

            @Override
            protected SuccessResponse doInBackground(ChangeEmailRequest... params) {
                return fetch(params);
            }

            @Override
            protected void onPostExecute(SuccessResponse result) {
                deliver(result);
            }

            protected SuccessResponse fetch(ChangeEmailRequest[] request) {
                SuccessResponse response;
                try {
                    response = (SuccessResponse) getService().getSessionManager().execute(request[0]);
                    return response.isOK() ? response : null;
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                    return null;
                }
            }

            protected void deliver(SuccessResponse result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onSearchLoaded(result);
            }
        }.executeOnExecutor(ThreadPools.executor, request);
    }

    /**
     * Same pattern as fetchSettings, delivered through onUserLoaded; failures and exceptions give
     * null.
     */
    public static void fetchPhotos(EmailRequest request, final CentralListener callback) {
        new AsyncTask<EmailRequest, BasicJsonResponse, BasicJsonResponse>() {

            @Override
            protected BasicJsonResponse doInBackground(EmailRequest... params) {
                return fetch(params);
            }

            @Override
            protected void onPostExecute(BasicJsonResponse result) {
                deliver(result);
            }

            protected BasicJsonResponse fetch(EmailRequest[] request) {
                BasicJsonResponse response;
                try {
                    response = (BasicJsonResponse) getService().getSessionManager().execute(request[0]);
                    return response.isSuccessful() ? response : null;
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                    return null;
                }
            }

            protected void deliver(BasicJsonResponse result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onUserLoaded(result);
            }
        }.executeOnExecutor(ThreadPools.executor, request);
    }

    /**
     * Only profile status 1 or 2 marks the result as successful and triggers the avatar refresh.
     * Any other status returns an AccountInfo with neither success nor an error set. An exception
     * outside the avatar block gives error code 5.
     */
    public static void fetchAccountDetails(ProfileDetails request, final CentralListener callback) {
        new AsyncTask<ProfileDetails, AccountInfo, AccountInfo>() {

            @Override
            protected AccountInfo doInBackground(ProfileDetails... params) {
                return fetch(params);
            }

            @Override
            protected void onPostExecute(final AccountInfo result) {
                deliver(result);
            }

            protected AccountInfo fetch(ProfileDetails[] request) {
                AccountInfo info = new AccountInfo();
                try {
                    ProfileDetails profile = request[0];
                    if (profile.getStatus() == 1 || profile.getStatus() == 2) {
                        // attachAccount returns null when the profile is not the current account.
                        // Any exception that follows is caught by the inner try, and success stays
                        // true.
                        ProfileContext account = attachAccount(profile);
                        info.setSuccess(true);
                        String fileName = profile.getAvatarFile();
                        if (!TextUtils.isEmpty(fileName)) {
                            try {
                                RemoteFileArgs args = new RemoteImageArgs(account.getRegistry().buildImageUrl(fileName));
                                // The current account's settings are refreshed before the image is
                                // downloaded into the remote media cache.
                                SessionManager.getCurrentAccount().getSettings().refresh();
                                RemoteMediaCache.downloadFile(args);
                                Bundle extras = new Bundle();
                                extras.putString("Tag", profile.getUserId());
                                // The local broadcast carries the user id under "Tag", so
                                // receivers can tell whose image has changed.
                                Intent intent = new Intent().setAction("ActionProfileImage").putExtras(extras);
                                LocalBroadcastManager.getInstance(ContextHelper.getContext()).sendBroadcast(intent);
                            } catch (Exception e) {
                                AppLogger.logUntaggedError(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                    info.setError(ErrorResponse.create(5, ContextHelper
                            .getContextString(R.string.oops_something_broke_contact_support)));
                }
                return info;
            }

            protected void deliver(final AccountInfo result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onAccountLoaded(result);
            }
        }.executeOnExecutor(ThreadPools.executor, request);
    }

    /**
     * Marks the transfer as "usermedia" and uploads it with no progress listener.
     */
    public static void uploadMedia(TransferFiles uploadFiles, int messageId, ServerCallback progress, final ProfileContext profile) {
        uploadFiles.setName("usermedia");
        uploadMediaAsync(uploadFiles, messageId, progress, null, profile);
    }

    private static void uploadMediaAsync(final TransferFiles uploadFiles, final int messageId,
                                         final ServerCallback callback, final IProgressListener progress, final ProfileContext profile) {
        new AsyncTask<TransferFiles, TransferFiles, TransferFiles>() {
            @Override
            protected TransferFiles doInBackground(TransferFiles... params) {
                return upload(params);
            }

            @Override
            protected void onPostExecute(TransferFiles result) {
                deliver(result);
            }

            protected TransferFiles upload(TransferFiles[] params) {
                // The upload runs with the transfer's own name and a final argument of 0. Its
                // returned TransferFiles decides which callback method is used.
                return new MediaFileRequest(params[0], messageId, params[0].getName()).loadWithProgress(progress, profile, 0);
            }

            // A non-null result goes to onUpdate and a null result to onCompleted.
            protected void deliver(TransferFiles result) {
                super.onPostExecute(result);
                if (callback != null)
                    if (result != null)
                        callback.onUpdate(result);
                    else
                        callback.onCompleted();
            }
        }.executeOnExecutor(ThreadPools.executor, uploadFiles);
    }

    /**
     * Each file is uploaded through its own AvatarUploadTask. The callback receives the files that
     * got a server path, in their input order.
     */
    public static void uploadGallery(final Pair<List<File>, Integer> fileIds, final FileListCallback callback, final ProfileContext profile) {
        new AsyncTask<Pair<List<File>, Integer>, Void, List<Pair<File, String>>>() {

            @Override
            protected List<Pair<File, String>> doInBackground(Pair<List<File>, Integer>[] params) {
                return upload(params);
            }

            @Override
            protected void onPostExecute(List<Pair<File, String>> result) {
                deliver(result);
            }

            // Uploads all files in parallel and keeps only those that received a server path
            protected List<Pair<File, String>> upload(Pair<List<File>, Integer>[] params) {
                Pair<List<File>, Integer> pair = params[0];
                List<File> files = pair.first;

                // The pool gets one thread per file. An empty list makes newFixedThreadPool throw
                // IllegalArgumentException.
                ExecutorService executor = Executors.newFixedThreadPool(files.size());
                ExecutorCompletionService<AvatarFile> pool = new ExecutorCompletionService<AvatarFile>(executor);

                List<Pair<File, String>> result = new ArrayList<Pair<File, String>>();
                List<Future<AvatarFile>> list = new ArrayList<Future<AvatarFile>>(files.size());
                for (File file : files)
                    list.add(pool.submit(new AvatarUploadTask<AvatarFile>(profile, new AvatarFile(file, pair.second))));
                // shutdown lets the submitted uploads finish and lets the pool's threads end
                // afterwards; it accepts no new tasks.
                executor.shutdown();

                Map<String, String> received = new HashMap<String, String>();
                // Each get blocks until that upload ends. An upload that throws arrives here as an
                // ExecutionException, which is logged and leaves no entry for that file.
                for (Future<AvatarFile> f : list) {
                    try {
                        AvatarFile fr = f.get();
                        received.put(fr.getFile().getPath(), fr.getResultPath());
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
                }

                // The second pass restores the input order and drops files without a path.
                // Example: with three files where the second upload fails, the result holds the
                // first and third.
                for (File file : files) {
                    String avatarPath = received.get(file.getPath());
                    if (!TextUtils.isEmpty(avatarPath))
                        result.add(new Pair<File, String>(file, avatarPath));
                }

                return result;
            }

            protected void deliver(List<Pair<File, String>> result) {
                super.onPostExecute(result);
                if (callback != null || result == null)
                    callback.onFilesReady(result);
            }
        }.executeOnExecutor(ThreadPools.executor, fileIds);
    }

    /**
     * Adapts one avatar upload to Callable so it can run in the completion service; the same
     * object it was given is returned with the result path filled in.
     */
    private static class AvatarUploadTask<T extends AvatarFile> implements Callable<T> {

        private final T file;
        private final ProfileContext profile;

        AvatarUploadTask(ProfileContext profile, T file) {
            this.file = file;
            this.profile = profile;
        }

        /**
         * A thumbnail is built from the file, and the pair is loaded with a mode of 2. The result
         * path is set only when the load returns a transfer. An exception propagates to the
         * Future's get.
         */
        public T upload() throws Exception {
            File f = file.getFile();
            AuthTokens auth = new AuthTokens(f.getAbsolutePath(), AvatarThumbnails.createAvatarThumbnail(f, profile, true));
            TransferFiles upload = new AvatarFiles(auth).load(profile, 2);
            if (upload != null)
                file.setResultPath("useravatars" + File.separator + f.getName());
            return file;
        }

        @Override
        public T call() throws Exception {
            return upload();
        }
    }

    /**
     * Carries one file through the parallel upload, together with the integer taken from the input
     * pair.
     */
    private static class AvatarFile {

        private final File file;
        private final int size;
        /**
         * Stays null until the upload succeeds, and uploadGallery treats null as a failed file.
         */
        private String resultPath;

        AvatarFile(File file, int size) {
            this.file = file;
            this.size = size;
        }

        public File getFile() {
            return file;
        }

        public void setResultPath(String resultPath) {
            this.resultPath = resultPath;
        }

        public String getResultPath() {
            return resultPath;
        }
    }

    /**
     * Uploads a single avatar the same way AvatarUploadTask does, with a thumbnail and a mode of
     * 2, and passes the resulting path or null to onTextReceived.
     */
    public static void uploadAvatar(final Pair<File, Integer> fileId, final TextCallback callback, final ProfileContext profile) {
        new AsyncTask<Pair<File, Integer>, Void, String>() {

            @Override
            protected String doInBackground(Pair<File, Integer>[] params) {
                return upload(params);
            }

            @Override
            protected void onPostExecute(String result) {
                deliver(result);
            }

            protected String upload(Pair<File, Integer>[] params) {
                File file = params[0].first;
                try {
                    AuthTokens auth = new AuthTokens(file.getAbsolutePath(), AvatarThumbnails.createAvatarThumbnail(file, profile, true));
                    // Only exceptions count as failure here; the isComplete value is not used when
                    // choosing what to return.
                    new AvatarFiles(auth).load(profile, 2).isComplete();
                } catch (Exception e) {
                    // Failures are logged at info level, unlike the error logging used elsewhere
                    // in this class.
                    AppLogger.logInfo(e);
                    return null;
                }
                // The path is returned only when the upload did not throw. Failures are logged and
                // give null, so the callback can tell success from failure by this value.
                return "useravatars" + File.separator + file.getName();
            }

            protected void deliver(String result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onTextReceived(result);
            }
        }.executeOnExecutor(ThreadPools.executor, fileId);
    }

    /**
     * The parent task's handleResponse runs before onHostsLoaded, so the callback sees the
     * response after that base handling.
     */
    public static void fetchWithAccount(final ProfileContext profile, PhoneVerifyRequest request, final CentralListener callback) {
        new ProfileFetchTask(profile) {

            @Override
            protected void handleResponse(AttachPhoneResponse response) {
                super.handleResponse(response);
                if (callback != null)
                    callback.onHostsLoaded(response);
            }

        }.executeOnExecutor(ThreadPools.executor, new PhoneVerifyRequest[]{request});
    }

    /**
     * Other names under which screens reach the calls above.
     */
    public static boolean login(LoginRequest request, CentralListener callback) {
        return fetchAccountStatus(request, callback);
    }

    /**
     * Identical to login: both start fetchAccountStatus and return its immediate true.
     */
    public static boolean fetchLogin(LoginRequest request, CentralListener callback) {
        return fetchAccountStatus(request, callback);
    }

    /**
     * This and the methods below forward to fetchAccountInfo, so each one resets the session
     * before loading account info.
     */
    public static void fetchResponse(ResponseFetcher request, CentralListener callback) {
        fetchAccountInfo(request, callback);
    }

    public static void registerDevice(ResponseFetcher request, CentralListener callback) {
        fetchAccountInfo(request, callback);
    }

    public static void sendRelationB(ResponseFetcher request, CentralListener callback) {
        fetchAccountInfo(request, callback);
    }

    public static void sendRelationC(ResponseFetcher request, CentralListener callback) {
        fetchAccountInfo(request, callback);
    }

    public static void sendRelationF(ResponseFetcher request, CentralListener callback) {
        fetchAccountInfo(request, callback);
    }

    public static void sendRelationG(ResponseFetcher request, CentralListener callback) {
        fetchAccountInfo(request, callback);
    }

    /**
     * Forwards to uploadGallery, with the same parallel upload and ordered result.
     */
    public static void uploadFiles(final Pair<List<File>, Integer> fileIds, final FileListCallback callback, final ProfileContext profile) {
        uploadGallery(fileIds, callback, profile);
    }

    /**
     * Same as wrapItem, including the exception for a profile that is already a ProfileUpdate.
     */
    public static ProfileUpdate createProfileUpdate(ProfileDetails profile) {
        return wrapItem(profile);
    }

    /**
     * This and getInstance return getCurrentAccount, which is null until the service is bound and
     * the account is known.
     */
    public static ProfileContext getCurrentProfile() {
        return getCurrentAccount();
    }

    public static ProfileContext getInstance() {
        return getCurrentAccount();
    }

    /**
     * This and getEntity go through getApi, so they also start the service when no binder is
     * present.
     */
    public static ProfileContainer getProfileContainer() {
        return getApi();
    }

    public static ProfileContainer getEntity() {
        return getApi();
    }

    /**
     * Clears the key only when it matches the one currently stored; nothing else about the session
     * is cleared here.
     */
    public static void logoutAccount(String accountKey) {
        clearAccountKey(accountKey);
    }
}
