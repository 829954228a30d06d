/*
 * Runs the sign-in and registration front screen: four fragments (start, sign-in-or-create,
 * sign-in, create step) are swapped by switchState, API servers are discovered by an
 * EndpointCheckTask, and manual or social sign-in is driven through IAuthorize objects that report
 * back through onResult. Server replies reach the inner AccountCallback, which shows an error,
 * goes on to loginAccount, or goes on to registerAccount; the flow ends by starting the main,
 * change-password or registration-complete activity and finishing. The shared facadeData object
 * carries email, password, tokens and regions between fragments, and is saved across recreation
 * together with currentState and loginType. The SIGN_CREATE screen needs a selected server, so
 * leaving the start screen before endpoints arrive sets pendingSignCreate, and onEndpointsLoaded
 * completes that switch.
 */
package com.zenvitor.android.ui.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.authorize.AuthorizeFactory;
import com.zenvitor.android.authorize.AuthorizeSession;
import com.zenvitor.android.authorize.CredentialsAuthorize;
import com.zenvitor.android.authorize.FacebookAuthorize;
import com.zenvitor.android.authorize.GoogleAuthorize;
import com.zenvitor.android.authorize.MaintenanceChecker;
import com.zenvitor.android.authorize.MaintenanceDialog;
import com.zenvitor.android.authorize.QqAuthorize;
import com.zenvitor.android.common.authorize.AccountInfo;
import com.zenvitor.android.common.authorize.IAuthorize;
import com.zenvitor.android.common.authorize.IAuthorizeListener;
import com.zenvitor.android.common.data_access_layer.container.common.CommonContainer;
import com.zenvitor.android.common.data_access_layer.container.common.CommonContainerModel;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.help_classes.config.Compatibilities;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.help_classes.config.UrlsMultiHolder;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.rest.IMaintenanceRule;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector.IControlKeyboardDetectorListener;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.dialogs.Dialogs.IInputTextDialogListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.controller.NullAccessController;
import com.zenvitor.android.controllers.ConnectionSettingsView;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.AuthParams;
import com.zenvitor.android.help_classes.HashUtils;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.OTFMessageHandler;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RegionHelper.Region;
import com.zenvitor.android.help_classes.UuidHelper;
import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.intents.PreferenceRootSettingsIntent;
import com.zenvitor.android.messages.ServerInfo;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.rest.InputTypeUtils;
import com.zenvitor.android.rest.ResponseFetcher;
import com.zenvitor.android.rest.request.DeviceRegistrationRequest;
import com.zenvitor.android.rest.request.EmailRequest;
import com.zenvitor.android.rest.request.LoginRequest;
import com.zenvitor.android.rest.request.RelationBRequest;
import com.zenvitor.android.rest.request.RelationCRequest;
import com.zenvitor.android.rest.request.RelationFRequest;
import com.zenvitor.android.rest.request.RelationGRequest;
import com.zenvitor.android.rest.response.BasicJsonResponse;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.central.CentralListener;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.tasks.EndpointCheckTask;
import com.zenvitor.android.travel.guide.GuideLauncher;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentFacadeCreate1;
import com.zenvitor.android.ui.fragments.FragmentFacadeSign;
import com.zenvitor.android.ui.fragments.FragmentFacadeSignCreate;
import com.zenvitor.android.ui.fragments.FragmentFacadeStart;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;
import com.zenvitor.travel.android.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The activity listens to the server button through onClick and to sign-in outcomes through
 * onResult. It also forwards keyboard show, hide and height events from its detector to whichever
 * fragment is current, when that fragment implements the same listener.
 */
public class ActivityFacadeNew extends ActivityAppCompatBase
        implements View.OnClickListener, IAuthorizeListener, IControlKeyboardDetectorListener {
    /**
     * Error dialog currently shown by showErrorDialog. While it is non-null, no second error
     * dialog opens; its cancel listener sets it back to null.
     */
    private DialogContainer dialog;
    /**
     * Which facade fragment is shown. getCurrentFragment finds the fragment by this value's
     * toString tag, and the value is saved across recreation by ordinal.
     */
    private FacadeState currentState;

    /**
     * First available server seen. It is assigned only while it is still null, so later switches
     * never replace it, and isCompatible checks it before selectedServer.
     */
    private ServerInfo preferredServer;
    /**
     * Server currently applied to the session. It stays null until the first endpoint load, and
     * the start fragment waits on it before moving to SIGN_CREATE.
     */
    private ServerInfo selectedServer;

    /**
     * Last endpoint check started. fetchMaintenanceRule reuses it unless forced or no server is
     * selected, and it is cleared when a check returns no servers so that the next resume tries
     * again.
     */
    private EndpointCheckTask loginTask;

    private View rootView;
    private TextView serverButton;
    private TextView versionText;
    private View advancedPanel;
    private Switch devChatSwitch;
    private ControlKeyboardDetector keyboardDetector;
    private FullScreenProgress progressView;
    private IAuthorize authorizer;
    private Handler handler;
    private ProfileUpdate profileCache;

    /**
     * Set when the start fragment finished before any server was selected. onEndpointsLoaded
     * clears it and performs the deferred switch to SIGN_CREATE.
     */
    private boolean pendingSignCreate;
    /**
     * Set when the create step is submitted. It makes loginAccount write the registration stage
     * and route to the registration-complete screen, and switchState clears it on entering
     * SIGN_CREATE.
     */
    private boolean pendingRegistration;
    /**
     * Guards the cache-loading callback in loginAccount so its completion work, dialogs and
     * navigation run at most once per login attempt.
     */
    private boolean loginHandled;
    /**
     * Flow in progress. It picks the branch in promptEmail, registerAccount, saveLoginData and
     * loginAccount; null means no flow has been started.
     */
    private LoginType loginType;
    /**
     * Time in milliseconds of the last back press on the START screen. It starts at 0, so the
     * first press always shows the toast.
     */
    public long lastBackPressTime;
    /**
     * Lazily loaded stored login container; see getContainerModel.
     */
    private CommonContainerModel containerModel;

    public LoginType getLoginType() {
        return loginType;
    }

    /**
     * Single callback instance passed to every SessionManager request made here, so all server
     * replies come back through the same handlers.
     */
    private AccountCallback accountCallback;
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; both methods must use
     * the same keys.
     */
    private final String keyCurrentFragment = "CurrentFragment";
    private final String keyFragmentData = "FragmentData";
    private final String keyLoginType = "LoginType";
    /**
     * Auth data shared between fragments. bindFragment replaces it with the AuthParams passed to
     * switchState whenever that value is non-null.
     */
    private AuthParams facadeData;

    /**
     * The Handler is created on the thread that constructs the activity, which for activities is
     * the main thread, so the delayed refresh it posts runs on the UI thread.
     */
    public ActivityFacadeNew() {
        facadeData = new AuthParams();
        pendingRegistration = false;
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLanguageHelper.applyUserLanguage(null);

        // START is the default. onRestoreInstanceState runs after onCreate and before onResume, so
        // a restored state replaces this before onResume calls switchState.
        currentState = FacadeState.START;
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_facade, null);
        setContentView(rootView);
        // bindViews must run before setupListeners, because setupListeners dereferences the fields
        // it fills.
        bindViews();
        setupListeners();
        // Prefills the email from the stored login container when storage permission already
        // exists; onPermissionGranted repeats this once permission is given.
        applyLoginData(getContainerModel());

        accountCallback = new AccountCallback();
    }

    /**
     * Copies the stored email into facadeData only when it is non-empty, so an empty stored value
     * never clears an email that was already entered. A null model leaves facadeData unchanged.
     */
    private void applyLoginData(CommonContainerModel model) {
        if (model != null) {
            CommonContainerModel.LoginData loginData = model.getLoginData();
            if (!TextUtils.isEmpty(loginData.getEmail())) {
                facadeData.setEmail(loginData.getEmail());
            }
        }
    }

    /**
     * Loads the stored container at most once and caches it. Loading is attempted only with
     * storage permission and when the container marker exists. A failing load is logged and leaves
     * the field null, so the next call tries again.
     */
    public CommonContainerModel getContainerModel() {
        if (containerModel == null &&
                ProgramHelper.getProgramController().getPermissionExecutor().hasPermission(EPermission.STORAGE) &&
                CommonContainer.markerExists())
            try {
                containerModel = CommonContainer.load();
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }

        return containerModel;
    }

    /**
     * Wires the server button, shows the version string and registers for keyboard events.
     */
    private void setupListeners() {
        serverButton.setOnClickListener(this);
        versionText.setText(My.Application.getVersionString());
        keyboardDetector.addListener(this);
        // The config is written only when the new checked state differs from the stored one.
        // onResume calls setChecked with the stored value, which fires this listener, and that
        // call then writes nothing.
        devChatSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (AppConfig.instance.getNetworkConfig().isDevChatServer() != b)
                    AppConfig.instance.getNetworkConfig().setDevChatServer(b, true);
            }
        });
    }

    private void bindViews() {
        serverButton = (TextView) findViewById(R.id.btnChangeServer);
        advancedPanel = findViewById(R.id.pnlAdvancedConnection);
        devChatSwitch = (Switch) findViewById(R.id.switchDevChatServers);
        versionText = (TextView) findViewById(R.id.txtAppVersion);
        keyboardDetector = (ControlKeyboardDetector) findViewById(R.id.keyboardDetector);
    }

    /**
     * Overrides the base hook with no action; authorizers are created per button press in the
     * fragment listeners below.
     */
    @Override
    protected void initAuthorize() {
    }

    /**
     * Each resume starts an endpoint check (skipped when one already ran and a server is
     * selected), reattaches the fragment for currentState, syncs the dev-chat switch and consumes
     * any WeChat token.
     */
    @Override
    protected void onResume() {
        super.onResume();
        keyboardDetector.enableToggle();
        fetchMaintenanceRule(false, false);
        switchState(currentState, facadeData);

        devChatSwitch.setChecked(AppConfig.instance.getNetworkConfig().isDevChatServer());

        handleWeChatResult();

        // handleIntent is posted with a 10 ms delay on the detector view, so it runs after
        // onResume returns rather than inside it.
        keyboardDetector.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleIntent();
            }
        }, 10);
    }

    /**
     * WXEntryActivity leaves the WeChat token in a static field. The token is consumed once and
     * cleared so a later resume does not sign in again. With no token while a WeChat flow was
     * marked, the user came back without signing in, so the flow is reset and progress hidden.
     */
    private void handleWeChatResult() {
        if (!TextUtils.isEmpty(WXEntryActivity.pendingToken)) {
            loginWeChat(WXEntryActivity.pendingToken);
            WXEntryActivity.pendingToken = null;
        } else if (loginType == LoginType.WeChat) {
            loginType = null;
            showProgress(false);
        }
    }

    /**
     * Removes every pending callback on this handler, including the 60-second forced refresh
     * posted by scheduleRefresh, so that refresh only runs while the screen is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is stored by ordinal; onRestoreInstanceState range-checks it before indexing
        // values().
        outState.putInt(keyCurrentFragment, currentState.ordinal());
        // loginType is stored only when set, so its key's presence on restore tells whether a flow
        // was in progress.
        if (loginType != null)
            outState.putInt(keyLoginType, loginType.value);
        if (facadeData != null)
            outState.putString(keyFragmentData, AuthParams.toJsonString(facadeData));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // An ordinal outside the enum range falls back to START; for example a stored 5 with four
        // states gives START.
        int stateNumber = savedInstanceState.getInt(keyCurrentFragment);
        if (stateNumber >= 0 && stateNumber < FacadeState.values().length)
            currentState = FacadeState.values()[stateNumber];
        else
            currentState = FacadeState.START;
        // fromValue throws IllegalArgumentException for a value that matches no LoginType.
        if (savedInstanceState.containsKey(keyLoginType))
            loginType = LoginType.fromValue(savedInstanceState.getInt(keyLoginType));
        if (savedInstanceState.containsKey(keyFragmentData))
            facadeData = AuthParams.fromJson(savedInstanceState.getString(keyFragmentData));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Hands activity results to whichever authorizer was installed last; with none installed the
     * result is dropped. super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authorizer != null)
            authorizer.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the server list stored by onEndpointsLoaded. Before the first load it is
        // null, and showConnectionSettings then does nothing.
        if (v.getId() == serverButton.getId()) {
            List<ServerInfo> servers = (List<ServerInfo>) v.getTag();
            showConnectionSettings(servers);
        }
    }

    /**
     * Back moves one screen back: SIGN and CREATE1 both return to SIGN_CREATE, SIGN_CREATE returns
     * to START, and START asks for a second press before exiting. Each of these consumes the key.
     * Other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (currentState) {
                case SIGN_CREATE:
                    switchState(FacadeState.START, facadeData);
                    return true;
                case SIGN:
                    switchState(FacadeState.SIGN_CREATE, facadeData);
                    return true;
                case CREATE1:
                    switchState(FacadeState.SIGN_CREATE, facadeData);
                    return true;
                case START:
                    handleBackPress();
                    return true;
            }
        }
        return false;
    }

    /**
     * Hides the version text while the keyboard is up so it does not crowd the input area, then
     * forwards the event.
     */
    @Override
    public void onKeyboardShown() {
        if (versionText != null)
            versionText.setVisibility(View.GONE);

        //pass keyboard detection to nested fragment
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof IControlKeyboardDetectorListener)
            ((IControlKeyboardDetectorListener) fragment).onKeyboardShown();
    }

    @Override
    public void onKeyboardHidden() {
        if (versionText != null)
            versionText.setVisibility(View.VISIBLE);

        //pass keyboard detection to nested fragment
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof IControlKeyboardDetectorListener)
            ((IControlKeyboardDetectorListener) fragment).onKeyboardHidden();
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        //pass keyboard detection to nested fragment
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof IControlKeyboardDetectorListener)
            ((IControlKeyboardDetectorListener) fragment).onKeyboardHeightChanged(height);
    }

    /**
     * One progress view is created on first use and returned on every later call.
     */
    @Override
    protected IFullScreenProgress createFullScreenProgress() {
        if (progressView == null)
            progressView = new FullScreenProgress(this);
        return progressView;
    }

    /**
     * Builds the social-login progress layout with the given message and starts its sprite
     * animation right away. It returns null when no activity is given.
     */
    private View buildProgressView(Activity act, String message) {
        View view = null;
        if (act != null) {
            view = LayoutInflater.from(act).inflate(R.layout.layout_progress_social, null);
            TextView txt = (TextView) view.findViewById(R.id.txt);
            txt.setText(message);

            ControlSpriteAnimator progress = (ControlSpriteAnimator) view.findViewById(R.id.progress);
            progress.setProgressStyle(LoadingStyle.forType(LoadingStyle.LoadingStyleType.HP_ATOM));
            progress.startAnimation();
        }
        return view;
    }

    /**
     * Sends the rule's toString text under the "Maintenance" extra as a local broadcast with
     * action "ActionMaintenance"; only receivers in this process see it.
     */
    private void sendMaintenanceBroadcast(IMaintenanceRule rule) {
        Bundle bundle = new Bundle();
        bundle.putString("Maintenance", rule.toString());
        Intent intent = new Intent().setAction("ActionMaintenance").putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Double-press exit with a 3000 ms window. For example, a press at 10000 ms stores the time
     * and shows the toast; a press at 12500 finishes because 10000 + 3000 > 12500; a press at
     * 13500 would instead show the toast again and start a new window.
     */
    private void handleBackPress() {
        if (lastBackPressTime + 3000L > System.currentTimeMillis())
            finish();
        else {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(ActivityFacadeNew.this, ProgramHelper.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a new endpoint check when none has run, when forced, or when no server is selected
     * yet. A normal resume after a successful load therefore does nothing, while the timed refresh
     * forces a new check.
     */
    private void fetchMaintenanceRule(boolean forceSelectServer, final boolean showProgress) {
        if (loginTask == null || forceSelectServer || selectedServer == null) {
            AppConfig appConfig = AppConfig.instance;
            // The check is built with the current advanced-mode flag, which is read each time a
            // new task is created.
            loginTask = new EndpointCheckTask(appConfig.getNetworkConfig().isAdvancedMode()) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (showProgress)
                        showProgress(true);
                }

                @Override
                protected void onPostExecute(List<ServerInfo> servers) {
                    super.onPostExecute(servers);
                    try {
                        // A maintenance rule from the check is wrapped in a MaintenanceDialog
                        // without a profile and stored in facadeData; the dialog is shown at once
                        // only when the rule forces an update.
                        MaintenanceRule maintenanceRule = getMaintenanceRule();
                        if (maintenanceRule != null) {
                            MaintenanceDialog dialog = new MaintenanceDialog(null, maintenanceRule);
                            facadeData.setCredentials(dialog);
                            if (maintenanceRule.isForceUpdate())
                                dialog.show(ActivityFacadeNew.this);
                        }

                        // An empty result clears loginTask so the next fetchMaintenanceRule call
                        // runs a new check.
                        if (servers.size() == 0)
                            loginTask = null;
                    } finally {
                        if (showProgress)
                            showProgress(false);
                    }

                    onEndpointsLoaded(servers);
                }
            };

            loginTask.executeOnExecutor(ThreadPools.executor);
        }
    }

    /**
     * Applies the first server from a check. Results that arrive after the activity began
     * finishing are ignored, and an empty or null list only hides progress.
     */
    private void onEndpointsLoaded(List<ServerInfo> servers) {
        if (isFinishing())
            return;

        if (servers == null || servers.size() == 0) {
            showProgress(false);
            return;
        }

        ServerInfo serverInfo = servers.get(0);
        if (serverInfo != null) {
            UrlsMultiHolder urls = serverInfo.getUrls();
            if (urls instanceof ApiUrls) {
                ApiUrls apiUrls = (ApiUrls) urls;
                // The primary URL and storage CDN are saved only when a primary URL exists. A
                // failure reading the CDN from the first endpoint is logged and saves a null CDN
                // instead of aborting.
                if (!TextUtils.isEmpty(apiUrls.getPrimaryUrl())) {
                    String storageCdn;
                    try {
                        storageCdn = apiUrls.getEndpoint().getEndpoints().get(0).getStorageCdn();
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                        storageCdn = null;
                    }

                    ProgramHelper.getProgramController().getServiceHub().saveUrls(apiUrls.getPrimaryUrl(), storageCdn);
                }
                // Flags are updated only for a positive endpoint version, so 0 or a negative value
                // keeps the current flags.
                if (apiUrls.getEndpointVersion() > 0)
                    AppConfig.instance.setFlags(apiUrls.getEndpointVersion());
            }

        }

        // finding and saving preferred and selected servers
        selectedServer = serverInfo;
        if (preferredServer == null && selectedServer != null && selectedServer.isAvailable())
            preferredServer = selectedServer;
        // forceRefresh is true here, so a server carrying a maintenance rule schedules a forced
        // recheck in 60 seconds.
        applyServer(serverInfo, true);

        SessionManager.setSessionInfo(serverInfo);

        // Stores the full list for the connection settings dialog opened by onClick.
        serverButton.setTag(servers);
        serverButton.setText(serverInfo.describe());

        // The region comes from the first matching check in the order China, USA, Asia dev;
        // anything else maps to OUTSIDE_CHINA. The selectable regions come from getRegionsOf.
        setRegionFilter(
                selectedServer.isChina() ? Region.CHINA :
                        selectedServer.isUsa() ? Region.USA :
                                selectedServer.isAsiaDev() ? Region.ASIA_DEV :
                                        Region.OUTSIDE_CHINA,
                getRegionsOf(serverInfo));

        // Lets a visible sign-in-or-create screen update its buttons for the new server.
        refreshSignCreateFragment();

        // Completes a switch to SIGN_CREATE that the start fragment requested before a server
        // existed.
        if (pendingSignCreate) {
            pendingSignCreate = false;
            switchState(FacadeState.SIGN_CREATE, facadeData);
        }
    }

    /**
     * Acts only when the current fragment reports the SIGN_CREATE type; it casts the fragment to
     * IFragmentBase to read that type.
     */
    private void refreshSignCreateFragment() {
        // refresh buttons of the sign in / create account screen when it is current
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            IFragmentBase iframe = (IFragmentBase) fragment;
            if (iframe.getFragmentType() == FacadeState.SIGN_CREATE.value) {
                FragmentFacadeSignCreate createFrgm = (FragmentFacadeSignCreate) iframe;
                createFrgm.refreshButtons();
            }
        }
    }

    /**
     * Opens a dialog listing the servers. A selection switches the server, updates the region
     * filter for a non-null server and dismisses the dialog.
     */
    private void showConnectionSettings(List<ServerInfo> servers) {
        if (servers != null) {
            ConnectionSettingsView connectionView = new ConnectionSettingsView(this, servers);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(connectionView.getView());
            alert.setTitle("Connection Settings");
            final DialogContainer dialog = new DialogContainer(alert.show());
            connectionView.setListener(new ConnectionSettingsView.SelectionListener() {
                @Override
                public void onSelected(ServerInfo serverInfo) {
                    switchServer(serverInfo);

                    if (serverInfo != null)
                        setRegionFilter(
                                serverInfo.isChina() ? Region.CHINA :
                                        serverInfo.isUsa() ? Region.USA :
                                                serverInfo.isAsiaDev() ? Region.ASIA_DEV :
                                                        Region.OUTSIDE_CHINA,
                                getRegionsOf(serverInfo));

                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Checks the first available server seen when there is one, otherwise the selected server. The
     * result is false when neither exists, the chosen one is unavailable, or it lacks the
     * compatibilities.
     */
    public boolean isCompatible(Compatibilities compatibilities) {
        ServerInfo server;
        if (preferredServer != null)
            server = preferredServer;
        else
            server = selectedServer;
        return server != null && server.isAvailable() && server.getCompatibilities().supports(compatibilities);
    }

    /**
     * Posts a forced endpoint recheck after 60 seconds (60000 ms after conversion) and restores
     * the keyboard. onPause removes the pending recheck.
     */
    private void scheduleRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchMaintenanceRule(true, false);
            }
        }, TimeUnit.MILLISECONDS.convert(60, TimeUnit.SECONDS));

        keyboardDetector.restoreKeyboard();
    }

    private void clearSession() {
        SessionManager.stopSession();
    }

    /**
     * The server is only tested for null; the regions come from the default endpoint list. A
     * HashSet removes repeats and gives no fixed order. For example, default endpoints of
     * location1, location1 and another kind give {CHINA, OUTSIDE_CHINA}.
     */
    private Region[] getRegionsOf(ServerInfo serverInfo) {
        if (serverInfo == null)
            return null;

        List<Endpoint> endpoints = ApiUrls.getDefaultEndpoints();
        Set<Region> chosenRegions = new HashSet<>();
        for (Endpoint e : endpoints) {
            if (e.isLocation1())
                chosenRegions.add(Region.CHINA);
            else if (e.isLocation2())
                chosenRegions.add(Region.USA);
            else if (e.isLocation3())
                chosenRegions.add(Region.ASIA_DEV);
            else
                chosenRegions.add(Region.OUTSIDE_CHINA);
        }

        return chosenRegions.toArray(new Region[chosenRegions.size()]);
    }

    /**
     * Account container of the current session; both helpers below return null when no session
     * exists.
     */
    private ProfileContainer getAccount() {
        return SessionManager.getApi();
    }

    private ProfileContext getProfile() {
        ProfileContainer account = getAccount();
        return account == null ? null : account.getProfile();
    }

    private ProfileDetails getUserProfile() {
        ProfileContainer account = getAccount();
        return account == null ? null : account.getDetails();
    }

    @Override
    protected boolean canContinue() {
        return true;
    }

    /**
     * Wraps the session's profile details once and caches the wrapper; switchState clears the
     * cache on entering SIGN_CREATE, so each new attempt wraps fresh details.
     */
    protected ProfileUpdate getProfileSettings() {
        if (profileCache == null)
            profileCache = SessionManager.wrapItem(getUserProfile());
        return profileCache;
    }

    /**
     * Writes the profile update through SessionManager and returns its success flag.
     */
    protected final boolean persistSession(ProfileUpdate profile) {
        return SessionManager.updateItem(profile);
    }

    /**
     * Applies the maintenance rule of the given server
     */
    private void applyServer(ServerInfo server, boolean forceRefresh) {
        if (server == null)
            return;

        MaintenanceRule rule = server.getMaintenanceRule();

        if (rule == null) {
            facadeData.setCredentials(null);
            sendMaintenanceBroadcast(MaintenanceRule.NONE);
            MaintenanceChecker.getRule();
        } else {
            facadeData.setCredentials(new MaintenanceDialog(getProfile(), rule));

            if (forceRefresh)
                scheduleRefresh();
        }
    }

    /**
     * Applies a server chosen by hand or by region. preferredServer is set only the first time an
     * available server is seen, and no maintenance refresh is scheduled.
     */
    private void switchServer(ServerInfo server) {
        selectedServer = server;
        if (preferredServer == null && selectedServer != null && selectedServer.isAvailable())
            preferredServer = selectedServer;
        applyServer(selectedServer, false);

        serverButton.setText(server.describe());

        //analytics
        final String serversDecription = describeServerChange(SessionManager.getSessionInfo(), server);
        Map<String, String> params = new HashMap<>();
        params.put("Action", "Server Changed");
        if (!TextUtils.isEmpty(serversDecription))
            params.put("Old to New Server", serversDecription);
        AnalyticsTracker.logEventWithParams("Action Login", params);

        SessionManager.setSessionInfo(server);
        refreshSignCreateFragment();
    }

    /**
     * Stores the active region and the selectable regions in facadeData, and pushes both to the
     * current fragment only when it is the SIGN_CREATE screen. A null server gives a null region
     * array.
     */
    private void setRegionFilter(Region location, Region... locations) {
        if (facadeData != null) {
            facadeData.setLocation(location);
            facadeData.setChosenLocations(locations);
        }
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            IFragmentBase iframe = (IFragmentBase) fragment;
            if (iframe.getFragmentType() == FacadeState.SIGN_CREATE.value) {
                FragmentFacadeSignCreate createFrgm = (FragmentFacadeSignCreate) iframe;
                createFrgm.updateLocations(location, locations);
            }
        }
    }

    /**
     * Records the chosen region. When the selected server's region flags disagree with it, the
     * server takes a copy of the first default endpoint whose location equals the region code;
     * with no match the endpoint stays as it was. switchServer runs in either case to apply and
     * log the change. With no server selected, only facadeData changes.
     */
    private void selectRegion(Region location) {
        if (facadeData != null)
            facadeData.setLocation(location);

        boolean outsideChina = location == Region.OUTSIDE_CHINA;
        boolean china = location == Region.CHINA;
        boolean usa = location == Region.USA;
        boolean asiaDev = location == Region.ASIA_DEV;
        if (selectedServer != null) {
            if (selectedServer.isOutsideChina() != outsideChina ||
                    selectedServer.isChina() != china ||
                    selectedServer.isUsa() != usa ||
                    selectedServer.isAsiaDev() != asiaDev) {
                // take the first default endpoint of the selected region
                for (Endpoint endpoint : ApiUrls.getDefaultEndpoints()) {
                    if (endpoint.getLocation() == location.code) {
                        selectedServer.setEndpoint(endpoint.copy());
                        break;
                    }
                }
            }
            switchServer(selectedServer);
        }
    }

    /**
     * Builds the analytics label for a server change, for example China to USA gives "China ->
     * USA". It returns null when either server is null or neither matches any region flag, and the
     * caller then omits the parameter.
     */
    private String describeServerChange(ServerInfo oldServer, ServerInfo newServer) {
        String decription = null;

        if (oldServer != null && newServer != null) {
            if (oldServer.isChina()) {
                if (newServer.isChina())
                    decription = "China -> China";
                else if (newServer.isOutsideChina())
                    decription = "China -> Asia";
                else if (newServer.isUsa())
                    decription = "China -> USA";
                else if (newServer.isAsiaDev())
                    decription = "China -> Asia Dev";
            } else if (oldServer.isOutsideChina()) {
                if (newServer.isChina())
                    decription = "Asia -> China";
                else if (newServer.isOutsideChina())
                    decription = "Asia -> Asia";
                else if (newServer.isUsa())
                    decription = "Asia -> USA";
                else if (newServer.isAsiaDev())
                    decription = "Asia -> Asia Dev";
            } else if (oldServer.isUsa()) {
                if (newServer.isChina())
                    decription = "USA -> China";
                else if (newServer.isOutsideChina())
                    decription = "USA -> Asia";
                else if (newServer.isUsa())
                    decription = "USA -> USA";
                else if (newServer.isAsiaDev())
                    decription = "USA -> Asia Dev";
            } else if (oldServer.isAsiaDev()) {
                if (newServer.isChina())
                    decription = "Asia Dev -> China";
                else if (newServer.isOutsideChina())
                    decription = "Asia Dev -> Asia";
                else if (newServer.isUsa())
                    decription = "Asia Dev -> USA";
                else if (newServer.isAsiaDev())
                    decription = "Asia Dev -> Asia Dev";
            }
        }

        return decription;
    }

    /**
     * Shows the version text and, in advanced mode, the connection panel only on SIGN_CREATE.
     * Leaving that state fades each view out only if it is visible and makes it INVISIBLE once the
     * fade ends. Outside advanced mode the panel is hidden at once without animation.
     */
    private void updateStateViews(FacadeState newState) {
        if (newState == FacadeState.SIGN_CREATE) {
            versionText.setVisibility(View.VISIBLE);
            AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(ProgramHelper.getContext(), R.animator.fadein);
            anim.setTarget(versionText);
            anim.start();
        } else if (versionText.getVisibility() == View.VISIBLE){
            AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(ProgramHelper.getContext(), R.animator.fadeout);
            anim.setTarget(versionText);
            anim.addListener(AnimationHelper.createEndListener(new AnimationHelper.IAnimationListener() {
                @Override
                public void onAnimationFinished() {
                    versionText.setVisibility(View.INVISIBLE);
                }
            }));
            anim.start();
        }

        if (AppConfig.instance.getNetworkConfig().isAdvancedMode()) {
            if (newState == FacadeState.SIGN_CREATE) {
                advancedPanel.setVisibility(View.VISIBLE);
                AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(ProgramHelper.getContext(), R.animator.fadein);
                anim.setTarget(advancedPanel);
                anim.start();
            } else if (advancedPanel.getVisibility() == View.VISIBLE) {
                AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(ProgramHelper.getContext(), R.animator.fadeout);
                anim.setTarget(advancedPanel);
                anim.addListener(AnimationHelper.createEndListener(new AnimationHelper.IAnimationListener() {
                    @Override
                    public void onAnimationFinished() {
                        advancedPanel.setVisibility(View.INVISIBLE);
                    }
                }));
                anim.start();
            }
        } else {
            advancedPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the soft keyboard using the root view's window token; switchState calls it before
     * every fragment change.
     */
    public void hideKeyboard2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * With intent extras, a token sign-in is tried only when "prevHouseKeeping" is true and both
     * token and userId are present. If that did not happen and the device UUID changed, the error
     * dialog is shown. If the UUID is unchanged, a credentials sign-in runs with the stored
     * session URL and the last user id.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            final String token = intent.getStringExtra("token"), userId = intent.getStringExtra("userId");
            boolean success = intent.getBooleanExtra("prevHouseKeeping", false) && tryTokenLogin(token, userId);
            if (!success && !UuidHelper.isUuidUnchanged()) {
                Bundle bundle = intent.getExtras();
                showErrorDialog(bundle.getString("What", ""), bundle.getString("Title", ""), token, userId, intent.getIntExtra("ErrorResponse", -1));
            } else {
                if (UuidHelper.isUuidUnchanged()) {
                    loginType = LoginType.Manual;
                    loginWithCredentials(SessionManager.buildAuthorizeInfo().getSessionInfo().getUrl(), AppConfig.instance.getLastUserId());
                }
            }

            // The extras are overwritten because getIntent returns the same intent on every
            // resume. A later resume then sees an empty "What" message, which showErrorDialog
            // ignores, and a false "prevHouseKeeping".
            intent.putExtra("What", "");
            intent.putExtra("ErrorResponse", 0);
            intent.putExtra("prevHouseKeeping", false);
        } else if (!SessionManager.hasAccountKey()){
            AuthorizeSession authorizeInfo = SessionManager.buildAuthorizeInfo();
            if (authorizeInfo != null && !authorizeInfo.getSessionInfo().isLocked() && !authorizeInfo.getSessionInfo().isPending()) {
                String token = authorizeInfo.getSessionInfo().getUrl();
                if (authorizeInfo.getSessionInfo().getState() == 1 && !UuidHelper.isUuidUnchanged())
                    showErrorDialog(getString(R.string.another_device_connected_to_account), null, token, AppConfig.instance.getLastUserId(), authorizeInfo.getSessionInfo().getState());
                else if (UuidHelper.isUuidUnchanged()) {
                    loginType = LoginType.Manual;
                    loginWithCredentials(SessionManager.buildAuthorizeInfo().getSessionInfo().getUrl(), AppConfig.instance.getLastUserId());
                }
            }
        }
    }

    /**
     * Starts a manual credentials sign-in only when both token and userId are non-empty, and
     * reports whether it did.
     */
    private boolean tryTokenLogin(String token, String userId) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            loginType = LoginType.Manual;
            loginWithCredentials(token, userId);
            return true;
        }

        return false;
    }

    /**
     * Registers the device with the token as authorization; the reply arrives through
     * accountCallback. An exception is logged and the progress shown just before is left as it is.
     */
    private void loginWithCredentials(String token, String userId) {
        try {
            showProgress(true);
            SessionManager.registerDevice(new DeviceRegistrationRequest(new NullAccessController()).setAuthorization(token).setUserId(userId), accountCallback);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Opens at most one error dialog, and only for a non-empty message. OK cancels it and stops
     * the session. With a non-empty token and errorResponse 1, the dialog gets the connection-lost
     * title, cannot be cancelled by touch, and offers sign back in. The back key also stops the
     * session.
     */
    private void showErrorDialog(String message, String title, final String token, final String userId, int errorResponse) {
        if (dialog == null && !TextUtils.isEmpty(message)) {
            DialogContainer.Builder builder = new DialogContainer.Builder(this);
            builder.setTitle(title).setMessage(message);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    clearSession();
                }
            });
            if (!TextUtils.isEmpty(token) && errorResponse == 1) {
                builder.setTitle(R.string.connection_lost);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.sign_back_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        loginType = LoginType.Manual;
                        loginWithCredentials(token, userId);
                    }
                });
            }
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog = null;
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int id, KeyEvent keyEvent) {
                    if (id == KeyEvent.KEYCODE_BACK) {
                        clearSession();
                        dialogInterface.cancel();
                        return true;
                    }
                    return false;
                }
            });
            dialog = builder.show();
        }
    }

    /**
     * Shared cleanup before leaving the facade. It resets the reconnect counter, records source 1
     * when coming from CREATE1 or 2 otherwise, and resets the static state of the guide,
     * connection indicators and navigation screens. A failing reset is logged and does not stop
     * navigation.
     */
    private void prepareNavigation() {

        try {
            resetSession();
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }

        ProfileCompletionDialogs.setSource(currentState == FacadeState.CREATE1 ? 1 : 2);

        GuideLauncher.instance.resetState(true);
        ControlConnectionState.resetAll();
        ActivityNavigationChat.resetSection();
        ActivityNavigationPlay.resetCurrentSection();
        ActivityNavigationDiscover.resetToFacade();
    }

    /**
     * The flags clear the task, so the facade is not left behind the main activity and back from
     * there does not return here.
     */
    private void navigateToMain() {
        OTFMessageHandler.instance.clear();
        prepareNavigation();

        Intent mainActivity = new Intent(this, ProgramController.getMainActivityClass());
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);

        finish();
    }

    /**
     * Proceed to change password screen
     */
    private void navigateToChangePassword() {
        OTFMessageHandler.instance.clear();
        prepareNavigation();

        Intent intent = new Intent(this, ActivityNavigationSettings.class);
        intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.CHANGE_PASSWORD.getValue());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    /**
     * Consumes pendingRegistration once. When it was set, the registration-complete flag is stored
     * and that screen is opened, and the method returns true so the caller skips navigateToMain.
     */
    private boolean tryRegistrationComplete() {
        if (pendingRegistration) {
            pendingRegistration = false;
            AppConfig.instance.getUserSettings().setShowRegistrationComplete(true);
            navigateToRegistrationComplete();
            return true;
        }

        return false;
    }

    private void navigateToRegistrationComplete() {
        OTFMessageHandler.instance.clear();
        prepareNavigation();

        Intent intent = new Intent(this, ActivityRegistrationComplete.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    private void startSecureActivity() {
        PreferenceRootSettingsIntent intent = new PreferenceRootSettingsIntent(ActivityFacadeNew.this);
        startActivity(intent.getIntent());
    }

    /**
     * Prompts for a numeric password. Only when it equals the non-empty value from
     * SessionManager.getDeviceId is the preference root settings activity opened; a wrong entry
     * closes the dialog with no effect.
     */
    private void showPasswordPrompt() {
        final EditText input = new EditText(ProgramHelper.getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setBackgroundResource(R.drawable.skin_back_input_text);
        input.setTextColor(ProgramHelper.getColor(R.color.lrp_black1));
        int padding = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.input_text_padding);
        input.setPadding(padding, padding, padding, padding);
        Dialogs.showWithView(this,
                input,
                ProgramHelper.getString(R.string.input_password),
                ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pass = SessionManager.getDeviceId();
                        if (!TextUtils.isEmpty(pass) && input.getText().toString().equals(pass))
                            startSecureActivity();
                    }

                },
                ProgramHelper.getString(R.string.cancel), null).setCancelable(false);
    }

    /**
     * A fragment already registered under the state's tag is reused, otherwise a new one is
     * created. It receives the session and its listeners before the replace transaction. commit is
     * asynchronous, so currentState is updated before the fragment is actually attached.
     */
    private void switchState(FacadeState state, AuthParams authParams) {
        hideKeyboard2();
        updateStateViews(state);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(state.toString());
        if (fragment == null)
            fragment = createFragment(state);

        if (fragment instanceof HPFragment)
            ((HPFragment)fragment).setSession(getAccount());

        bindFragment(fragment, authParams);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_frame, fragment, state.toString());
        transaction.show(fragment);
        transaction.commit();
        currentState = state;

        // Returning to the sign-in-or-create screen starts a new attempt, so the cached profile
        // wrapper and the pending registration are dropped.
        if (currentState == FacadeState.SIGN_CREATE) {
            profileCache = null;
            pendingRegistration = false;
        }
    }

    /**
     * Returns null when no state is set or when the fragment for the state is not yet registered
     * with the manager.
     */
    private Fragment getCurrentFragment() {
        return currentState != null ? getSupportFragmentManager().findFragmentByTag(currentState.toString()) : null;
    }

    /**
     * One fragment class per FacadeState; this returns null only for a state the switch does not
     * list.
     */
    private Fragment createFragment(FacadeState state) {
        Fragment fragment = null;

        switch (state) {
            case SIGN_CREATE:
                fragment = new FragmentFacadeSignCreate();
                break;
            case SIGN:
                fragment = new FragmentFacadeSign();
                break;
            case CREATE1:
                fragment = new FragmentFacadeCreate1();
                break;
            case START:
                fragment = new FragmentFacadeStart();
                break;
        }
        return fragment;

    }

    /**
     * A non-null authParams replaces facadeData before configuring, so the fragment and later
     * callbacks share the same object. A null value keeps the previous data.
     */
    private void bindFragment(Fragment fragment, AuthParams authParams) {
        if (authParams != null)
            facadeData = authParams;
        if (fragment instanceof FragmentFacadeStart)
            configureStartFragment((FragmentFacadeStart) fragment);
        else if (fragment instanceof FragmentFacadeSignCreate)
            configureSignCreateFragment((FragmentFacadeSignCreate) fragment);
        else if (fragment instanceof FragmentFacadeSign)
            configureSignFragment((FragmentFacadeSign) fragment, facadeData);
        else if (fragment instanceof FragmentFacadeCreate1)
            configureCreateFragment((FragmentFacadeCreate1) fragment, facadeData);
    }

    /**
     * The sign-in screen registers the email and password through a credentials authorizer, and
     * the outcome returns via onResult. Back returns to SIGN_CREATE.
     */
    private void configureSignFragment(FragmentFacadeSign fragment, AuthParams authParams) {
        fragment.setAuthParams(authParams);
        fragment.setListener(new FragmentFacadeSign.SignListener() {
                                 @Override
                                 public void onNext(AuthParams authParams) {
                                     showProgress(true);
                                     try {
                                         authorizer = (CredentialsAuthorize) AuthorizeFactory.getInstance().getCredentialsAuthorize();
                                         authorizer.setListener(ActivityFacadeNew.this);
                                         ((CredentialsAuthorize) authorizer).register(authParams.resolveEmail(), authParams.getPassword());
                                     } catch (Exception e) {
                                         AppLogger.logUntaggedError(e);
                                     }
                                 }

                                 @Override
                                 public void onBack(AuthParams authParams) {
                                     switchState(FacadeState.SIGN_CREATE, authParams);
                                 }

                                 @Override
                                 public void onForgotPassword(AuthParams authParams) {
                                     // After confirmation, the reset request uses the email stored
                                     // in facadeData rather than the listener's argument. The
                                     // reply arrives in onUserLoaded, and a request that fails to
                                     // start hides progress.
                                     Dialogs.show(ActivityFacadeNew.this, null, ProgramHelper.getString(R.string.reset_password),
                                             ActivityFacadeNew.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which) {
                                                     Map<String, String> params = new HashMap<>();
                                                     params.put("Action", "Forgot Password");
                                                     AnalyticsTracker.logEventWithParams("Action Password", params);

                                                     showProgress(true);
                                                     try {
                                                         SessionManager.fetchPhotos(new EmailRequest(new NullAccessController(), facadeData.getEmail()), accountCallback);
                                                     } catch (Exception e) {
                                                         AppLogger.logUntaggedError(e);
                                                         showProgress(false);
                                                     }
                                                 }

                                             }, null,
                                             null, ActivityFacadeNew.this.getResources().getString(R.string.no), null);
                                 }
                             }
        );
    }

    /**
     * The sign-in-or-create screen starts every sign-in method and region choice.
     */
    private void configureSignCreateFragment(FragmentFacadeSignCreate fragment) {
        fragment.setLoginInfo(facadeData);
        fragment.setListener(new FragmentFacadeSignCreate.SignCreateListener() {
                                 @Override
                                 public void onNextClick(AuthParams authParams) {
                                     loginType = LoginType.Manual;
                                     try {
                                         authorizer = (CredentialsAuthorize) AuthorizeFactory.getInstance().getCredentialsAuthorize();
                                         authorizer.setListener(ActivityFacadeNew.this);

                                         String hash = "";
                                         CommonContainerModel containerModel = getContainerModel();
                                         if (containerModel != null) {
                                             CommonContainerModel.LoginData loginData = containerModel.getLoginData();
                                             if (!TextUtils.isEmpty(loginData.getHash()) && loginData.getEmail().equals(authParams.resolveEmail()))
                                                 hash = loginData.getHash();
                                         }

                                         ((CredentialsAuthorize) authorizer).signIn(authParams.resolveEmail(), hash);
                                     } catch (Exception e) {
                                         AppLogger.logUntaggedError(e);
                                         Toast.makeText(ActivityFacadeNew.this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                                     }

                                 }

                                 // Social buttons clear the password and install the matching
                                 // authorizer with this activity as listener; its result comes
                                 // back through onResult.
                                 @Override
                                 public void onFacebookClick() {
                                     facadeData.setPassword("");
                                     authorizer = AuthorizeFactory.getInstance().getFacebookAuthorize();
                                     authorizer.setListener(ActivityFacadeNew.this);
                                 }

                                 @Override
                                 public void onGoogleClick() {
                                     facadeData.setPassword("");

                                     authorizer = AuthorizeFactory.getInstance().getGoogleAuthorize();
                                     authorizer.setListener(ActivityFacadeNew.this);
                                 }

                                 @Override
                                 public void onQqClick() {
                                     facadeData.setPassword("");

                                     authorizer = AuthorizeFactory.getInstance().getQqAuthorize();
                                     authorizer.setListener(ActivityFacadeNew.this);
                                 }

                                 // WeChat only marks the flow and shows progress when WeChat is
                                 // available; the token later arrives through
                                 // WXEntryActivity.pendingToken and is consumed in
                                 // handleWeChatResult on the next resume.
                                 @Override
                                 public void onWeChatClick() {
                                     loginType = LoginType.WeChat;
                                     facadeData.setPassword("");

                                     if (WXEntryActivity.isWeChatAvailable(ActivityFacadeNew.this))
                                         showProgressView(true, buildProgressView(ActivityFacadeNew.this, String.format(ProgramHelper.getString(R.string.accesing_mask_dots), ProgramHelper.getString(R.string.wechat))));
                                 }

                                 @Override
                                 public void onLocationSelected(Region location) {
                                     selectRegion(location);
                                 }

                                 @Override
                                 public void onPanelClick() {
                                     showPasswordPrompt();
                                 }

                                 // Replaces the version string with the version name.
                                 @Override
                                 public void onPanelMultiClick() {
                                     versionText.setText(My.Application.getVersionName());
                                 }
                             }
        );
    }

    /**
     * Submitting the create step marks pendingRegistration so loginAccount finishes the
     * registration. Manual flows sign in with the saved profile built from facadeData.
     */
    private void configureCreateFragment(FragmentFacadeCreate1 fragment, AuthParams authParams) {
        fragment.setAuthParams(authParams);
        fragment.setListener(new FragmentFacadeCreate1.CreateListener() {
                                 @Override
                                 public void onNext(AuthParams authParams) {
                                     pendingRegistration = true;
                                     showProgress(true);
                                     try {
                                         if (loginType == LoginType.Manual) {
                                             authorizer = (CredentialsAuthorize) AuthorizeFactory.getInstance().getCredentialsAuthorize();
                                             authorizer.setListener(ActivityFacadeNew.this);
                                             ((CredentialsAuthorize) authorizer).loginWithSavedProfile(facadeData.buildProfileInfo());
                                         } else {
                                             // Social flows fill the session profile from
                                             // facadeData, store it on a background thread, and on
                                             // success finish sign-in with the updated details. A
                                             // missing profile, a failed store or an exception
                                             // hides progress and shows the support toast.
                                             ProfileUpdate profile = facadeData.fillProfile(getProfileSettings());
                                             if (profile == null) {
                                                 showProgress(false);
                                                 Toast.makeText(ActivityFacadeNew.this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                                             } else {
                                                 new io.fabric.sdk.android.services.concurrency.AsyncTask<ProfileUpdate, Integer, Boolean>() {

                                                     @Override
                                                     protected Boolean doInBackground(ProfileUpdate... profiles) {
                                                         return SessionManager.updateItem(profiles[0]);
                                                     }

                                                     @Override
                                                     protected void onPostExecute(Boolean success) {
                                                         super.onPostExecute(success);

                                                         if (success) {
                                                             try {
                                                                 authorizer = (CredentialsAuthorize) AuthorizeFactory.getInstance().getCredentialsAuthorize();
                                                                 authorizer.setListener(ActivityFacadeNew.this);
                                                                 ((CredentialsAuthorize) authorizer).finishWithProfile(getUserProfile());
                                                             } catch (Exception e) {
                                                                 AppLogger.logUntaggedError(e);
                                                                 showProgress(false);
                                                                 Toast.makeText(ActivityFacadeNew.this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                                                             }
                                                         } else {
                                                             showProgress(false);
                                                             Toast.makeText(ActivityFacadeNew.this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                                                         }
                                                     }
                                                 }.executeOnExecutor(ThreadPools.executor, new ProfileUpdate[]{profile});
                                             }
                                         }
                                     } catch (Exception e) {
                                         AppLogger.logUntaggedError(e);
                                         showProgress(false);
                                         Toast.makeText(ActivityFacadeNew.this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                                     }
                                 }

                                 @Override
                                 public void onBack(AuthParams authParams) {
                                     switchState(FacadeState.SIGN_CREATE, authParams);
                                 }
                             }
        );
    }

    /**
     * isIntroDone returns true and switches to SIGN_CREATE only once a server is selected.
     * Otherwise it returns false and defers the switch to onEndpointsLoaded through
     * pendingSignCreate.
     */
    private void configureStartFragment(FragmentFacadeStart fragment) {
        fragment.setListener(new FragmentFacadeStart.StartListener() {
                                 @Override
                                 public boolean isIntroDone() {
                                     if (selectedServer != null) {
                                         switchState(FacadeState.SIGN_CREATE, facadeData);
                                     } else {
                                         pendingSignCreate = true;
                                         return false;
                                     }

                                     return true;
                                 }

                                 @Override
                                 public void onPermissionGranted() {
                                     applyLoginData(getContainerModel());
                                 }
                             }
        );
    }

    /**
     * Maps the reply's error code to a dialog or toast and returns true when it handled the code.
     * Code 3 asks for an email through promptEmail, which returns false when no flow is set. Code
     * 8 shows the server message, or the support message when that is empty. Any code without a
     * case, such as 5, returns false so the caller can toast the raw message.
     */
    private boolean handleAccountError(AccountInfo account) {
        switch (account.getError().getCode()) {
            case 1:
            case 2:
                Dialogs.show(this, null, ProgramHelper.getString(R.string.email_or_password_incorrect),
                        getString(R.string.ok), null, null, null, null, null);
                return true;
            case 3:
                return promptEmail();
            case 4:
                Dialogs.show(this, null, ProgramHelper.getString(R.string.email_is_attached_to_existing_account),
                        getString(R.string.ok), null, null, null, null, null);
                return true;
            case 6:
                Dialogs.show(this,
                        ProgramHelper
                                .getString(R.string.incorrect_email),
                        ProgramHelper
                                .getString(R.string.email_appear_belong_to_account),
                        getString(R.string.ok), null, null,
                        null, null, null);
                return true;
            case 7:
                Dialogs.show(this, null, ProgramHelper.getString(R.string.this_email_is_taken_by_another_account),
                        getString(R.string.ok), null, null, null, null, null);
                return true;
            case 8:
                String message = account.getError().getMessage();
                if (TextUtils.isEmpty(message))
                    message = ProgramHelper.getString(R.string.oops_something_broke_contact_support);
                Toast.makeText(ProgramHelper.getContext(), message, Toast.LENGTH_SHORT).show();
                return true;
            case 9:
                Dialogs.show(this,
                        null,
                        ProgramHelper
                                .getString(R.string.this_app_version_incompatible_with_your_account),
                        getString(R.string.ok), null, null,
                        null, null, null);
                return true;
            case 10:
                Dialogs.show(this,
                        null,
                        ProgramHelper
                                .getString(R.string.unable_to_complete_request_now),
                        getString(R.string.ok), null, null,
                        null, null, null);
                return true;
            case 11:
                Dialogs.show(this, null, ProgramHelper.getString(R.string.this_phone_is_taken_by_another_account),
                        getString(R.string.ok), null, null, null, null, null);
                return true;
            case 12:
                Dialogs.show(this,
                        null,
                        ProgramHelper
                                .getString(R.string.your_profile_was_reviewed_by_admin),
                        getString(R.string.ok), null, null,
                        null, null, null);
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks for an email for a social account and returns true once the dialog is shown. Input is
     * trimmed; an empty or invalid entry shows a toast and opens a new prompt. A valid email is
     * saved as the priority email and sent with the stored social token through the request for
     * the current flow; Manual has no case, so nothing is sent for it.
     */
    private boolean promptEmail() {
        if (loginType == null)
            return false;

        IInputTextDialogListener callback = new IInputTextDialogListener() {
            @Override
            public void onTextInput(String email) {
                try {
                    email = email.trim();
                    if (TextUtils.isEmpty(email)) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.email_cannot_be_left_blank), Toast.LENGTH_LONG).show();
                        promptEmail();
                    } else if (!HashUtils.isValidEmail(email)) {
                        Toast.makeText(getActivity(), ProgramHelper.getString(R.string.login_not_exist), Toast.LENGTH_LONG).show();
                        promptEmail();
                    } else {
                        AppConfig.instance.setPriorityEmail(email);
                        switch (loginType) {
                            case Facebook:
                                showProgressView(true, buildProgressView(ActivityFacadeNew.this, String.format(ProgramHelper.getString(R.string.accesing_mask_dots), ProgramHelper.getString(R.string.facebook))));
                                SessionManager.sendRelationB(new RelationBRequest(new NullAccessController(), facadeData.getAuthToken(), facadeData.getAuthUid()).setEmail(email), accountCallback);
                                break;
                            case Google:
                                showProgressView(true, buildProgressView(ActivityFacadeNew.this, String.format(ProgramHelper.getString(R.string.accesing_mask_dots), ProgramHelper.getString(R.string.google_plus))));
                                SessionManager.sendRelationC(new RelationCRequest(new NullAccessController(), facadeData.getAuthToken()).setEmail(email), accountCallback);
                                break;
                            case WeChat:
                                showProgressView(true, buildProgressView(ActivityFacadeNew.this, String.format(ProgramHelper.getString(R.string.accesing_mask_dots), ProgramHelper.getString(R.string.wechat))));
                                SessionManager.sendRelationG(new RelationGRequest(new NullAccessController(), facadeData.getAuthToken()).setEmail(email), accountCallback);

                                break;
                            case QQ:
                                showProgressView(true, buildProgressView(ActivityFacadeNew.this, String.format(ProgramHelper.getString(R.string.accesing_mask_dots), ProgramHelper.getString(R.string.tencent_qq))));
                                SessionManager.sendRelationF(new RelationFRequest(new NullAccessController(), facadeData.getAuthToken(), facadeData.getAuthUid()).setEmail(email), accountCallback);
                                break;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }
            }
        };
        Dialogs.showInput(this, null, getString(R.string.email_not_responded),
                null, getString(R.string.ok),
                callback, getString(R.string.cancel), null,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                getResources().getInteger(com.zenvitor.android.common.R.integer.max_length_email_input_text));

        return true;
    }

    /**
     * Routes an authorizer's result by its class; results from any other class are ignored.
     */
    @Override
    public void onResult(Class resulsType, int resultCode, Object objData) {
        if (resulsType.equals(FacebookAuthorize.class))
            onFacebookResult(resultCode, objData);
        else if (resulsType.equals(GoogleAuthorize.class))
            onGoogleResult(resultCode, objData);
        else if (resulsType.equals(QqAuthorize.class))
            onQQResult(resultCode, objData);
        else if (resulsType.equals(CredentialsAuthorize.class))
            onManualResult(resultCode, objData);
    }

    /**
     * Code 1 sends the login request and code 2 fetches the response, both marking the flow
     * Manual. Code 3 loads account details without changing the flow. Code 4 carries an Integer
     * and shows progress when it is positive.
     */
    private void onManualResult(int resultCode, Object objData) {
        if (resultCode == 1) {
            showProgress(true);
            loginType = LoginType.Manual;
            SessionManager.login((LoginRequest) objData, accountCallback);
        } else if (resultCode == 2) {
            showProgress(true);
            loginType = LoginType.Manual;
            SessionManager.fetchResponse((ResponseFetcher) objData, accountCallback);
        } else if (resultCode == 3) {
            showProgress(true);
            SessionManager.fetchAccountDetails((ProfileDetails) objData, accountCallback);
        } else if (resultCode == 4) {
            showProgress(((Integer) objData) > 0);
        }
    }

    /**
     * QQ uses code 1 to continue and code 0 for progress, unlike Google and Facebook, which use 2
     * for progress. The request's access token is stored as authUid and its user id as authToken
     * before the response is fetched.
     */
    private void onQQResult(int resultCode, Object objData) {
        // Proceed to register step
        if (resultCode == 1) {
            loginType = LoginType.QQ;
            final RelationFRequest request = (RelationFRequest) objData;
            facadeData.setAuthUid(request.getAccessToken());
            facadeData.setAuthToken(request.getUserId());
            SessionManager.fetchResponse((ResponseFetcher) objData, accountCallback);
        } else if (resultCode == 0) {
            if (((Integer) objData) > 0)
                showProgressView(true, buildProgressView(ActivityFacadeNew.this, String.format(ProgramHelper.getString(R.string.accesing_mask_dots), ProgramHelper.getString(R.string.tencent_qq))));
            else
                showProgress(false);
        }
    }

    /**
     * On code 1 the request's user id is kept as authToken for a later email prompt, and the
     * request is sent. Code 2 shows or hides the Google progress view depending on whether the
     * Integer is positive.
     */
    private void onGoogleResult(int code, Object objData) {
        if (code == 1) {
            loginType = LoginType.Google;
            final RelationCRequest request = (RelationCRequest) objData;
            facadeData.setAuthToken(request.getUserId());
            SessionManager.sendRelationC(request, accountCallback);
        } else if (code == 2) {
            if (((Integer) objData) > 0)
                showProgressView(true, buildProgressView(ActivityFacadeNew.this, String.format(ProgramHelper.getString(R.string.accesing_mask_dots), ProgramHelper.getString(R.string.google_plus))));
            else
                showProgress(false);
        }
    }

    /**
     * Same layout as Google: code 1 stores authUid and authToken from the request and sends it,
     * and code 2 toggles the progress view.
     */
    private void onFacebookResult(int resultCode, Object objData) {
        // Proceed to register step
        if (resultCode == 1) {
            loginType = LoginType.Facebook;
            final RelationBRequest request = (RelationBRequest) objData;
            facadeData.setAuthUid(request.getAccessToken());
            facadeData.setAuthToken(request.getUserId());
            SessionManager.sendRelationB(request, accountCallback);
        } else if (resultCode == 2) {
            if (((Integer) objData) > 0)
                showProgressView(true, buildProgressView(ActivityFacadeNew.this, String.format(ProgramHelper.getString(R.string.accesing_mask_dots), ProgramHelper.getString(R.string.facebook))));
            else
                showProgress(false);
        }
    }

    /**
     * Stores the WeChat token for a possible later email prompt and sends it. A failure shows the
     * support toast and hides progress.
     */
    private void loginWeChat(final String token) {
        try {
            loginType = LoginType.WeChat;
            final RelationGRequest request = new RelationGRequest(new NullAccessController(), token);
            facadeData.setAuthToken(token);
            showProgressView(true, buildProgressView(ActivityFacadeNew.this, String.format(ProgramHelper.getString(R.string.accesing_mask_dots), ProgramHelper.getString(R.string.wechat))));
            SessionManager.sendRelationG(request, accountCallback);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
            showProgress(false);
        }
    }

    /**
     * Runs when the server reports no existing account. It logs the flow, then moves to CREATE1
     * with a usable email.
     */
    private void registerAccount() {
        if (loginType != LoginType.Manual) {
            Map<String, String> params = new HashMap<>();
            params.put("With", loginType.toString());
            AnalyticsTracker.logEventWithParams("Registration Social", params);
        } else {
            AnalyticsTracker.logEvent("Registration Manual");
        }

        showProgress(false);
        String email = facadeData.resolveEmail();
        boolean emailIsValid = !StringHelper.isEmpty(email) && StringHelper.matches(".+@.+\\..+", email);
        if (loginType == LoginType.Manual) {
            // For manual flows, facadeData is replaced by its copy when its stored email is empty
            // or differs from the resolved one and the resolved one is valid.
            if ((TextUtils.isEmpty(facadeData.getEmail()) || facadeData.getEmail().compareTo(email) != 0) && emailIsValid)
                facadeData = facadeData.copy();
        } else {
            // Social flows take the email and display name from the session profile; missing
            // details stop with the support toast.
            ProfileDetails profile = getProfile().getDetails();
            if (profile == null) {
                Toast.makeText(ActivityFacadeNew.this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                return;
            }
            email = profile.getEmail();
            String name = AliasEntry.resolveAlias(profile, getProfile());
            if (!TextUtils.isEmpty(name))
                facadeData.setName(name);
        }

        if (!TextUtils.isEmpty(email) && emailIsValid) {
            facadeData.setEmail(email);
            AppConfig.instance.setPriorityEmail(email);
            switchState(FacadeState.CREATE1, facadeData);
        } else
            Toast.makeText(ActivityFacadeNew.this, getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the user id and email for later sign-ins, only with storage permission. A manual flow
     * keeps the new password as the hash, else the stored hash, else an empty one; for example, an
     * empty password with stored "h1" keeps "h1". Social flows always store an empty hash.
     * Failures are logged.
     */
    private void saveLoginData(final ProfileDetails details) {
        if (ProgramHelper.getProgramController().getPermissionExecutor().hasPermission(EPermission.STORAGE)) {
            String email = details.getEmail();
            String hash = facadeData.getPassword();
            String userId = details.getUserId();

            try {
                CommonContainerModel containerModel = getContainerModel();
                if (containerModel == null)
                    containerModel = new CommonContainerModel();

                CommonContainerModel.LoginData loginData = containerModel.getLoginData();
                loginData.setUserId(userId);
                loginData.setEmail(email);

                if (loginType == LoginType.Manual) {
                    String oldHash = loginData.getHash();
                    if (!TextUtils.isEmpty(hash))
                        loginData.setHash(hash);
                    else if (!TextUtils.isEmpty(oldHash))
                        loginData.setHash(oldHash);
                    else
                        loginData.setHash("");
                } else
                    loginData.setHash("");

                CommonContainer.save(containerModel);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
    }

    /**
     * Runs after a successful server sign-in. A manual flow with no account key yet goes to the
     * SIGN screen for the password, clearing it when the email changed. With an account key, the
     * stored login is saved and the user is either blocked (profile flag 128) or loaded and
     * routed. Otherwise the support toast is shown.
     */
    private void loginAccount() {
        if (loginType != LoginType.Manual) {
            Map<String, String> params = new HashMap<>();
            params.put("With", loginType.toString());
            AnalyticsTracker.logEventWithParams("Login Social", params);
        } else
            AnalyticsTracker.logEvent("Login Manual");

        String email = facadeData.resolveEmail();
        if (email != null && loginType == LoginType.Manual && !SessionManager.hasAccountKey()) {
            if (!TextUtils.isEmpty(facadeData.getEmail()) && !facadeData.getEmail().equals(email))
                facadeData.setPassword("");
            facadeData.setEmail(email);
            showProgress(false);
            switchState(FacadeState.SIGN, facadeData);
        } else if (SessionManager.hasAccountKey()) {
            final ProfileContext profile = getProfile();
            AppLanguageHelper.applyUserLanguage(profile);

            final ProfileDetails details = getUserProfile();
            if (details != null) {
                saveLoginData(details);

                if (ProfileHelper.hasFlags((ProfileAccessor) details, 128)) {
                    showProgress(false);
                    // Dismissing the suspension dialog clears the account key for that user, so
                    // the next attempt starts from the beginning.
                    Dialogs.show(this, ProgramHelper.getString(R.string.your_account_has_been_suspended_or_banned),
                            ProgramHelper.getString(R.string.about_banned), ProgramHelper.getString(R.string.ok), null, null, null, null, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    SessionManager.clearAccountKey(details.getUserId());
                                }
                            });
                } else {

                    // Reset before starting a new cache load so that this load's completion is not
                    // skipped.
                    loginHandled = false;
                    // For a pending registration, stage 3, retry limit 15 and the suspected flag
                    // from facadeData are written to the session profile before loading.
                    if (pendingRegistration) {
                        ProfileUpdate profileSettings = getProfileSettings();
                        if (profileSettings != null) {
                            profileSettings.setStage(3);
                            profileSettings.setRetryLimit(15);
                            profileSettings.setSuspectedFlag(facadeData.getSuspectedFlag());
                            persistSession(profileSettings);
                        }
                    }

                    profile.getAppHelper().clear();
                    // Part 3 is loaded and must succeed before routing. The completion then starts
                    // loading part 4 with the default callback without waiting for it.
                    profile.getCacheHelper().loadParts(3, new MultiListCallback(3) {
                                @Override
                                public void onComplete(boolean success) {
                                    if (!success || loginHandled)
                                        return;

                                    loginHandled = true;
                                    profile.getCacheHelper().loadParts(4, MultiListCallback.defaultInstance);
                                    final String newEmail = details.getEmail();
                                    if (!TextUtils.isEmpty(newEmail)) {
                                        AppConfig appConfig = AppConfig.instance;
                                        appConfig.setPriorityEmail(newEmail);
                                    }

                                    showProgress(false);

                                    boolean waitOkButton = false;

                                    // Pending items clear privileges and show a dialog offering
                                    // change password; cancelling it goes on to
                                    // registration-complete or main. waitOkButton makes a dialog's
                                    // button do the navigation instead of the end of this method.
                                    if (details.getPendingCount() > 0) {
                                        ProfileUpdate profileSettings = getProfileSettings();
                                        if (profileSettings != null) {
                                            profileSettings.clearPrivileges();
                                            SessionManager.sendItem(profileSettings);
                                        }

                                        waitOkButton = true;
                                        Dialogs.show(ActivityFacadeNew.this, ProgramHelper.getString(R.string.notice),
                                                ProgramHelper.getString(R.string.about_password_recently_changed),
                                                getResources().getString(R.string.change_password), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        navigateToChangePassword();
                                                    }

                                                }, null,
                                                null, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (!tryRegistrationComplete())
                                                            navigateToMain();
                                                    }

                                                });
                                    }

                                    // Review status 1 shows a notice whose OK removes the last
                                    // filter and navigates only when there were no pending items,
                                    // since the pending dialog navigates otherwise. Any other
                                    // positive status removes the filter without a dialog.
                                    if (details.getReviewStatus() > 0) {
                                        if (details.getReviewStatus() == 1) {
                                            waitOkButton = true;
                                            Dialogs.show(ActivityFacadeNew.this, ProgramHelper.getString(R.string.notice),
                                                    ProgramHelper.getString(R.string.about_account_reviewed_by_admin),
                                                    ProgramHelper.getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ProfileUpdate profileSettings = getProfileSettings();
                                                            if (profileSettings != null) {
                                                                profileSettings.removeLastFilter();
                                                                SessionManager.sendItem(profileSettings);
                                                            }

                                                            if (details.getPendingCount() == 0 && !tryRegistrationComplete())
                                                                navigateToMain();

                                                        }
                                                    }, null, null, null, null);
                                        } else {
                                            ProfileUpdate profileSettings = getProfileSettings();
                                            if (profileSettings != null) {
                                                profileSettings.removeLastFilter();
                                                SessionManager.sendItem(profileSettings);
                                            }
                                        }
                                    }

                                    // With no dialog waiting, navigation happens here, to
                                    // registration-complete when pending or to main.
                                    if (!waitOkButton && !tryRegistrationComplete())
                                        navigateToMain();
                                }
                            }
                    );
                }
            }

        } else {
            showProgress(false);
            Toast.makeText(this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the chat reconnect counter to 0 only when a signed-in account key exists.
     */
    private void resetSession() throws Exception {
        if (SessionManager.hasAccountKey())
            AppConfig.instance.getUserSettings().setChatReconnectingAttempt(0);
    }

    /**
     * The value matches the ordinal for every entry. Fragments report their type by value, while
     * saved state stores the ordinal.
     */
    public enum FacadeState {
        START(0),
        SIGN_CREATE(1),
        SIGN(2),
        CREATE1(3);

        public final int value;

        FacadeState(final int value) {
            this.value = value;
        }
    }

    /**
     * value is what onSaveInstanceState stores.
     */
    public enum LoginType {
        Manual(0),
        Facebook(1),
        Google(2),
        QQ(3),
        WeChat(4);

        public final int value;

        LoginType(final int newValue) {
            value = newValue;
        }

        /**
         * Linear search by value. An unknown value, for example 7, throws IllegalArgumentException
         * rather than returning null.
         */
        public static LoginType fromValue(final int value) {
            LoginType loginType = null;
            for (final LoginType dp : values()) {
                if (dp.value == value) {
                    loginType = dp;
                    break;
                }
            }
            if (loginType == null)
                throw new IllegalArgumentException("LoginType - fromInt");
            return loginType;
        }
    }

    /**
     * Receives the replies to every SessionManager request made by the activity.
     */
    private class AccountCallback extends CentralListener {
        @Override
        public void onUserLoaded(BasicJsonResponse result) {
            showProgress(false);
            if (result != null)
                Dialogs.show(ActivityFacadeNew.this, null, ProgramHelper.getString(R.string.password_was_sent_to_your_email),
                        ActivityFacadeNew.this.getResources().getString(R.string.ok), null, null, null, null, null);
        }

        @Override
        public void onLoaded() {
            showProgress(false);
            Toast.makeText(ActivityFacadeNew.this, getString(R.string.already_have_bans), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAccountLoaded(final AccountInfo accountInfo) {
            try {

                // The error path runs unless the error is flagged and has an empty message. A code
                // handleAccountError does not handle still toasts a non-empty server message.
                if (!accountInfo.getError().isFlagged() || !StringHelper.isEmpty(accountInfo.getError().getMessage())) {
                    showProgress(false);
                    if (!handleAccountError(accountInfo) && !TextUtils.isEmpty(accountInfo.getError().getMessage()))
                        Toast.makeText(ActivityFacadeNew.this, accountInfo.getError().getMessage(), Toast.LENGTH_SHORT).show();
                } else if (accountInfo.getSuccess()) {
                    // A successful, non-pending reply updates the display email, stores the reply
                    // token as the hidden email and continues to loginAccount.
                    if (!accountInfo.getPending()) {
                        facadeData.updateDisplayEmail();
                        facadeData.setHideEmail(accountInfo.getToken());
                        loginAccount();
                    } else {
                        // A pending reply shows the SIGN screen. When a stored container exists,
                        // it registers with the reply token and the stored hash, so the stored
                        // login can complete without typing the password.
                        switchState(FacadeState.SIGN, facadeData);
                        CommonContainerModel loadedContainer = getContainerModel();
                        if (loadedContainer != null) {
                            AnalyticsTracker.logEvent("Login With Shared Hash");

                            try {
                                CommonContainerModel.LoginData data = loadedContainer.getLoginData();

                                authorizer = (CredentialsAuthorize) AuthorizeFactory.getInstance().getCredentialsAuthorize();
                                authorizer.setListener(ActivityFacadeNew.this);
                                ((CredentialsAuthorize) authorizer).register(accountInfo.getToken(), data.getHash());
                            } catch (Exception e) {
                                AppLogger.logUntaggedError(e);
                                showProgress(false);
                            }
                        }
                    }
                } else {
                    // No account exists. A username or phone cannot register, so it gets the
                    // not-exist toast; anything else goes on to registerAccount.
                    String email = facadeData.resolveEmail();
                    if (!StringHelper.isEmpty(email) && InputTypeUtils.isUsernameOrPhone(email)) {
                        showProgress(false);
                        Toast.makeText(getActivity(), ProgramHelper.getString(R.string.login_not_exist), Toast.LENGTH_LONG).show();
                    } else
                        registerAccount();
                }
            } catch (Exception e) {
                showProgress(false);
                AppLogger.logUntaggedError(e);
                Toast.makeText(ActivityFacadeNew.this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
