/*
 * Shows one user's moments, fans or follows list in content_frame, picking the tab from an int
 * value in the launching intent or the saved state. newIntent writes the userId, profile string
 * and tab extras that onCreate reads back, and the profile string is parsed with ProfileFactory.
 * The fragments reach the activity through lazily built listeners from getMomentsListener and
 * getFansListener, which open the create or details screens or finish the activity. As on the
 * notice screen, the connection panel and the count listener are attached in onResume and detached
 * in onPause.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LocalPhrasesModule;
import com.zenvitor.android.messages.MomentsLikesModel;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentFansFollows;
import com.zenvitor.android.ui.fragments.FragmentMomentsUser;
import com.zenvitor.android.ui.fragments.FragmentProfileRemote;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityMomentsUser extends HPActivityBase implements ControlConnectionState.ConnectionListener {

	private LocalPhrasesModule pollHelper;
	private String userId;
	private ProfileView profile;
	private ControlConnectionState connectionState;
	private DialogContainer dialog;
	private FragmentMomentsUser.MomentsUserListener momentsListener;
	private FragmentFansFollows.FansFollowsListener fansListener;
	/**
	 * onCreate overwrites this with the intent's tab, or with MOMENTS when the extra is absent.
	 */
	private UserTab currentTab = UserTab.MOMENTS;
	
	private final ConnectStateListener connectionListener = new ChatSessionRefresher() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onCountChanged(int newConnections) {
			if (connectionState != null)
				connectionState.setConnectState(newConnections);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isFinishing()) {
			userId = getIntent().getStringExtra("userId");
			profile = ProfileFactory.parseProfile(getIntent().getStringExtra("profile"));
			// fromValue throws IllegalArgumentException for a value with no matching tab, such as
			// 7.
			currentTab = UserTab.fromValue(getIntent().getIntExtra("fragment", UserTab.MOMENTS.getValue()));
			setContentView(R.layout.activity_moments_user);
			connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);
			connectionState.setListener(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!isFinishing()) {
			showTab(currentTab);
			connectionState.connect(getProfile());
			if(pollHelper != null)
				pollHelper.pauseMedia();
			getServerApi().addListener(connectionListener, new int[]{0, 4});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		connectionState.disconnect();
		if(pollHelper != null)
			pollHelper.restartMedia();
		getServerApi().removeListener(connectionListener, 0, 4);
	}
	
	private void showTab(UserTab tab)
	{
		FragmentManager fm = getSupportFragmentManager();
		// This uses the same find-or-create, set-session, replace-and-commit sequence as the
		// notice screen, with the tab name as the fragment tag.
		Fragment fragment = fm.findFragmentByTag(tab.toString());
		if(fragment == null) {
			fragment = createFragment(tab);
		}
		if(fragment instanceof HPFragment)
			((HPFragment) fragment).setSession(getAccount());
		applyArguments(fragment);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content_frame, fragment, tab.toString());
		transaction.show(fragment);
		transaction.commit();
		currentTab = tab;
	}
	
	private void applyArguments(Fragment fragment)
	{
		if(fragment instanceof FragmentMomentsUser)
			onMomentsAttached((FragmentMomentsUser)fragment);
		else if(fragment instanceof FragmentFansFollows)
			onFansFollowsAttached((FragmentFansFollows)fragment);
	}
	
	private void onMomentsAttached(FragmentMomentsUser fragment) {
	}

	private void onFansFollowsAttached(FragmentFansFollows fragment) {
	}

	/**
	 * Returns true only when createMomentBlockDialog yields null. When a dialog is already held or
	 * was just built, it returns false, so onCreateClicked stops. Dismissing clears the field, so
	 * the next call asks the factory again. Trace: first click, factory returns a dialog, the
	 * dialog is stored and false is returned, and no create screen opens. With a null from the
	 * factory, true is returned and the create screen starts.
	 */
	private boolean ensureDialog() {
		if(dialog == null) {
			dialog = ActivityNavigationMoments.MomentsDialogs.createMomentBlockDialog(this, getAccountInfo());
			if(dialog != null)
				dialog.setOnDismissListener(new  DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dialog = null;
					}
				});
			else
				return true;
		}
		return false;
	}
	
	private Fragment createFragment(UserTab tab) {
		// Both newInstance factories return this type. FANS passes 0 and FOLLOWS passes 1 with the
		// same userId.
		FragmentProfileRemote fragment;
		switch (tab) {
		case MOMENTS:
			fragment = FragmentMomentsUser.newInstance(userId, profile);
			break;
		case FANS:
			fragment = FragmentFansFollows.newInstance(userId, 0);
			break;
		case FOLLOWS:
			fragment = FragmentFansFollows.newInstance(userId, 1);
			break;
		default:
			fragment = null;
		}
		return fragment;
	}
	
    @Override
    protected TimedAction createServerClient() {
        return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
    }	
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each field is written only when set, and the profile is written as its string form so
		// onRestoreInstanceState can parse it back.
		if (currentTab != null)
			outState.putInt("fragment", currentTab.getValue());
		if (userId != null)
			outState.putString("userId", userId);
		if (profile != null)
			outState.putString("profile", profile.toString());
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Keys that are absent keep the values onCreate read from the intent; an unknown tab value
    	// throws from fromValue.
    	if (savedInstanceState.containsKey("fragment"))
    		currentTab = UserTab.fromValue(savedInstanceState.getInt(
					"fragment", UserTab.MOMENTS.getValue()));
	    if (savedInstanceState.containsKey("userId"))
	    	userId = savedInstanceState.getString("userId");
	    if (savedInstanceState.containsKey("profile"))
	    	profile = ProfileFactory.parseProfile(savedInstanceState.getString("profile"));
    }

	@Override
	public void initFacebook() {
		startServerClient();
	}

	@Override
	public void getServerClient() {
		startServerClient();
	}

	@Override
	public void onLoading(boolean loading) {
		if (!loading) {
			try {
				showTab(currentTab);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
	}
	
	public LocalPhrasesModule getPollHelper() {
		if (pollHelper == null) {
			pollHelper = new LocalPhrasesModule(getProfile(), true, "-1000");
			pollHelper.pauseMedia();
		}
		return pollHelper;
	}
	
	public FragmentMomentsUser.MomentsUserListener getMomentsListener() {
		if(momentsListener == null)
		{
			// The listener is built once and cached, so later calls return the same instance.
			momentsListener = new FragmentMomentsUser.MomentsUserListener() {				
				@Override
				public void onCreateClicked(View v) {
					if(!ensureDialog())
						return;
					Intent intent = new Intent(ActivityMomentsUser.this, ActivityMomentsCreate.class);
					// The create screen scales up from the clicked view, starting at zero offset
					// and zero size.
					ActivityOptionsCompat opt = ActivityOptionsCompat.makeScaleUpAnimation(v, 0 , 0, 0, 0);
					startActivity(intent, opt.toBundle());	
				}
				
				@Override
				public void onItemAction(MomentsLikesModel momentLike) {
					Intent intent = new Intent(ActivityMomentsUser.this, ActivityMomentsDetails.class);
					// The details screen is keyed by the like's post id.
					ActivityMomentsDetails.putMomentExtras(intent, momentLike.getPostId());
					startActivity(intent);
				}

				@Override
				public void onBackClicked() {
					finish();
				}
			};
		}
		return momentsListener;
	}
	
	public FragmentFansFollows.FansFollowsListener getFansListener() {
		if(fansListener == null)
		{
			fansListener = new FragmentFansFollows.FansFollowsListener() {				
				@Override
				public void onBack() {
					finish();					
				}
			};
		}
		return fansListener;
	}
	
	public static enum UserTab {
		MOMENTS(0), FANS(1), FOLLOWS(2);

		private final int value;

		public int getValue() {
			return value;
		}

		private UserTab(int value) {
			this.value = value;
		}
		
		/**
		 * Runs a linear search over the tabs; the Integer is unboxed for the comparison, so a null
		 * argument throws NullPointerException. For example, 2 gives FOLLOWS and 3 throws
		 * IllegalArgumentException.
		 */
		public static UserTab fromValue(Integer value)
		{
			UserTab result = null;
			for(UserTab item : UserTab.values())
			{
				if(item.getValue() == value)
				{
					result = item;
					break;
				}
			}
			if(result == null)
				throw new IllegalArgumentException("ActivityMomentsUser.EFragment - fromInt");
			return result;
		}
	}
	
	public static Intent newIntent(Activity activity, String userId, ProfileView profile, UserTab initTab)
	{
		Intent intent = new Intent(activity, ActivityMomentsUser.class);
		intent.putExtra("userId", userId);
		// profile must be non-null because toString is called on it. A null initTab leaves the tab
		// extra out, so onCreate falls back to MOMENTS.
		intent.putExtra("profile", profile.toString());
		if(initTab != null)
			intent.putExtra("fragment", initTab.getValue());
		return intent;
	}	
}
