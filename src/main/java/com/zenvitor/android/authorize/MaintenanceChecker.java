/*
 * Decides whether the app is under maintenance and opens the maintenance screen when it is. One
 * instance, created when the class loads, caches the resolved rule in a MaintenanceContext. On
 * first read the rule is built from the stored maintenance JSON and the app version; later updates
 * come from a server ping or from a local broadcast. Both update paths go through the synchronized
 * updateRule, which stores the new rule and then tries to show the maintenance activity over the
 * current activity.
 */
package com.zenvitor.android.authorize;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenvitor.android.authorize.maintenance.MaintenanceContext;
import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.Version;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.common.tasks.ping.ConcurrentPing;
import com.zenvitor.android.common.tasks.ping.InternetEndpointWrapper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.ui.activities.ActivityAutomatedTests;
import com.zenvitor.android.ui.activities.ActivityMaintenance;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;

public class MaintenanceChecker {
	public static MaintenanceChecker INSTANCE = new MaintenanceChecker();

	/**
	 * The installation-protocol value that means default mode. The constructor writes it into the
	 * config when 0 is stored, so a fresh install counts as default.
	 */
	private final int mode = 4;

	private MaintenanceChecker() {
		if (AppConfig.instance.getInstallationProtocol() == 0)
			AppConfig.instance.setInstallationProtocol(mode);

		// Registers the receiver with the local broadcast manager as soon as the singleton exists.
		registerReceiver();
	}

	private void registerReceiver() {
		LocalBroadcastManager.getInstance(ProgramHelper.getContext()).registerReceiver(receiver, ReceiverMaintenance.createFilter());
	}

	public static MaintenanceRule getRule() {
		return INSTANCE.resolveRule();
	}

	private MaintenanceRule resolveRule() {
		MaintenanceContext c = getRuleState();
		return c.getState().getRule();
	}

	/**
	 * Builds the rule only while the context has no state, then returns the cached context. With
	 * stored JSON that has a required version, in default mode, the result is NONE when the app
	 * version compares at or above the required one, and the stored rule otherwise. Stored JSON in
	 * any other case is used as is. With no JSON the result is NONE in default mode, otherwise an
	 * active code 1 rule requiring the current version. Any exception also yields NONE, so an
	 * unreadable stored value falls back to no maintenance.
	 */
	private synchronized MaintenanceContext getRuleState() {
		if (state.hasNoState()) {
			try {			
				String json = AppConfig.instance.getMaintenance();
				if (!TextUtils.isEmpty(json)) {
					MaintenanceRule rule = new MaintenanceRule(json);
					if (rule.hasRequiredVersion() && isDefaultMode()) {
						final Version oNeeded = Version.parse(rule.getRequiredVersion());
						final Version oAppVersion = getAppVersion();
						if (oAppVersion.compareTo(oNeeded) >= 0)
							state.update(MaintenanceRule.NONE);
						else
							state.update(rule);
					}
					else {
						state.update(rule);
					}
				}
				else if (isDefaultMode()) {
					state.update(MaintenanceRule.NONE);
				}
				else {
					state.update(new MaintenanceRule(1).setActive(true).setRequiredVersion(My.Application.getVersionName()));
				}
			}
			catch (Exception e) {
				state.update(MaintenanceRule.NONE);
				AppLogger.logUntaggedError(e);
			}
		}
		return state;
	}

    private static Version getAppVersion() {
    	return Version.parse(My.Application.getVersionName());
    }

	public static void checkMaintenance() {
		MaintenanceRule oMaintenanceRule = INSTANCE.resolveRule();
		if (!oMaintenanceRule.isOk())
			showMaintenanceIfNeeded(oMaintenanceRule);
	}

	/**
	 * Returns early while automated tests run, when the activity watcher reports the rule as
	 * already under maintenance, or when there is no current activity. Otherwise it resets all
	 * connection controls and starts ActivityMaintenance, both when the rule is not ok and when
	 * the current activity is already the maintenance screen.
	 */
	private static void showMaintenanceIfNeeded(MaintenanceRule oMaintenanceRule) {
		if (ActivityAutomatedTests.running.get())
			return;
		
		if (ProgramHelper.getActivityWatcher().isUnderMaintenance(oMaintenanceRule))
			return;
		
		Activity oActivity = ProgramHelper.getActivityWatcher().getCurrentActivity();

		if (oActivity == null)
			return;

		if (!oMaintenanceRule.isOk() || oActivity.getClass().equals(ActivityMaintenance.class)) {
			ControlConnectionState.resetAll();

			Intent oIntent = new Intent(oActivity, ActivityMaintenance.class);
			oActivity.startActivity(oIntent);
		}
	}

	public static boolean isMaintenanceActive() {
		MaintenanceRule oMaintenanceRule = INSTANCE.resolveRule();
		return oMaintenanceRule != null && !oMaintenanceRule.isOk();
	}

	private synchronized void updateRule(MaintenanceRule rule) {
		MaintenanceContext c = getRuleState();
		c.update(rule);
		showMaintenanceIfNeeded(c.getState().getRule());
	}

	/**
	 * Runs on the shared executor. With no signed-in account it pings the two public internet
	 * endpoints; otherwise it pings the address from the account's options. A MaintenanceException
	 * carries the rule to apply, and any other exception only re-checks the cached rule. A
	 * successful ping stores an inactive code -10 rule in place of the earlier one.
	 */
	public static void pingServers() {
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				ProfileContext oCheckProfile = SessionManager.getCurrentAccount();
				try {
					if (oCheckProfile == null) {
						ConcurrentPing oPing = new ConcurrentPing<InternetEndpointWrapper>(1, AppConfig.instance.getNetworkConfig().isAdvancedConnection(), new InternetEndpointWrapper[] { InternetEndpointWrapper.GOOGLE_ENDPOINT, InternetEndpointWrapper.BAIDU_ENDPOINT });
						oPing.pingFirstAvailable();
					} else {
						ConcurrentPing oPing = new ConcurrentPing<InternetEndpointWrapper>(1, AppConfig.instance.getNetworkConfig().isAdvancedConnection(), new InternetEndpointWrapper[] { new InternetEndpointWrapper(oCheckProfile.getOption().getPing()) });
						oPing.pingFirstAvailable();
					}
				} catch (MaintenanceException e) {
					MaintenanceRule oMaintenanceRule = (MaintenanceRule) e.getRule();
					INSTANCE.updateRule(oMaintenanceRule);
					return;
				} catch (Exception e) {
					AppLogger.logInfo(e);
					showMaintenanceIfNeeded(INSTANCE.resolveRule());
					return;
				}
				INSTANCE.updateRule(new MaintenanceRule(-10).setActive(false));
			}
		});
	}
	
	public static void disconnectProfile() {
		ProfileContext oProfile = SessionManager.getCurrentAccount();
		if (oProfile != null) {
			oProfile.disconnect();
		}
	}
	
	public static boolean isDefaultMode() {
		return AppConfig.instance.getInstallationProtocol() == INSTANCE.mode;
	}
	
	private void onRuleChanged(MaintenanceRule rule) {
	}


	final private ReceiverMaintenance receiver = new ReceiverMaintenance() {
		@Override
		public void handleRule(MaintenanceRule rule) {
			MaintenanceChecker.this.onRuleChanged(rule);
			MaintenanceChecker.this.updateRule(rule);
		}
	};

	private MaintenanceContext state = new MaintenanceContext();
}
