/*
 * Shows a short screen after a call ends with the peer's resolved name, a text from the launching
 * intent and the peer's avatar, then finishes itself. onCreate fills the views and posts
 * closeRunnable to fire after two seconds. The back key, setup failures and that timer all exit
 * through redirectToSplashIfNeeded, which cancels the pending runnable and finishes unless the
 * activity is already finishing.
 */
package com.zenvitor.android.agora;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.intents.VoipClosingIntent;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.ui.activities.HPActivityBase;
import com.zenvitor.travel.android.R;

public class ActivityVoipClosing
	extends HPActivityBase {
	private ProfileView peerUser;
	private ImageView avatarView;
	/**
	 * Scheduling in initFacebook and cancelling in getServerClient must use this same Runnable
	 * instance so that removeCallbacks matches it.
	 */
	private Handler closeHandler = new Handler();
	private Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			redirectToSplashIfNeeded();
		}
	};
	private FileImageListener avatarListener = new FileImageListener() {
		@Override
		public void onStart() {
			super.onStart();
			// The placeholder shows while loading and again when a result arrives without a
			// downloaded file.
			ImageLoaderHelper.displayResource(R.drawable.ic_head_portrait_placeholder_figure, avatarView);
		}

		@Override
		public void onRemoteFile(RemoteFileArgs args) {
			super.onRemoteFile(args);
			if (args.isDownloaded())
				ImageLoaderHelper.displayFile(args.getFile(), avatarView);
			else
				onStart();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops here if the base class already ended the activity, so no views or timer are set
		// up.
		if (isFinishing())
			return;

		setContentView(R.layout.activity_voip_closing);

		try {
			VoipClosingIntent voipClosingIntent = new VoipClosingIntent(getIntent());

			peerUser = voipClosingIntent.getUser();

			final String info = voipClosingIntent.getText();

			// Text Views
			TextView txtName = (TextView) findViewById(R.id.txtName);
			TextView txtInfo = (TextView) findViewById(R.id.txtInfo);
			avatarView = (ImageView) findViewById(R.id.imgAva);
			assert txtName != null;
			txtName.setText(AliasEntry.resolveAlias(peerUser, getProfile()));
			assert txtInfo != null;
			txtInfo.setText(info);
			// Loads the avatar unless the peer has flag 128 and the config disallows seeing all
			// chats; in that case the banned image is shown.
			if (!ProfileHelper.hasFlags((ProfileAccessor) peerUser, 128) || AppConfig.instance.getNetworkConfig().isSeeAllChats())
				loadAvatar(avatarListener);
			else
				ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, avatarView);

			initFacebook();

		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			redirectToSplashIfNeeded();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		getServerApi().release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back is consumed and closes the screen instead of getting the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			redirectToSplashIfNeeded();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	private void redirectToSplashIfNeeded() {
		getServerClient();
		if (!isFinishing())
			finish();
	}

	private void getServerClient() {
		closeHandler.removeCallbacks(closeRunnable);
	}

	public void loadAvatar(FileImageListener fileImageListener) {
		// Account type 2 gets a fixed default image path rather than the peer's own avatar URL.
		if (peerUser.getAccountType() == 2)
			getProfile().getFiles().getImageSource().loadImage("/staticcontent/default_user.jpg", fileImageListener);
		else
			getProfile().getFiles().getImageSource().loadImage(peerUser.getAvatarUrl(), fileImageListener);
	}

	private void initFacebook() {
		// 2 * 1000 ms, so the screen closes itself two seconds after setup.
		closeHandler.postDelayed(closeRunnable, 2 * 1000);
	}
}
