/*
 * Hosts one FragmentImageManager that edits a ShareRequest and returns it to the caller. onCreate
 * fills the request from intent extras on a fresh start, or restores it from the JSON saved in
 * onSaveInstanceState. onResume shows and rebinds the fragment each time and wires its listener.
 * Next returns the request as JSON under "Tag" with RESULT_OK. Back cancels, asking first when
 * images were picked. Busy changes toggle the progress overlay.
 */
package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.FragmentImageManager;
import com.zenvitor.travel.android.R;

public class ActivityImageManager extends ActivityAppCompatBase {
	
	/**
	 * Screens this activity can host, of which only MANAGER exists; saved state stores ordinal()
	 * while restore looks up value, which works only while each value equals its ordinal.
	 */
	public enum FragmentKind {
		MANAGER(0);
		
		private FragmentKind(int value) {
			this.value = value;
		}
		
		/**
		 * Linear search over the constants; an unknown number throws IllegalArgumentException,
		 * e.g. fromInt(0) gives MANAGER and fromInt(1) throws.
		 */
		public static FragmentKind fromInt(int i) {
			FragmentKind result = null;
			for (FragmentKind f : FragmentKind.values())
				if (f.value == i) {
					result = f;
					break;
				}
			if (result == null)
				throw new IllegalArgumentException("EFragment - fromInt");
			return result;
		}
		
		public final int value;
	}
	
	private FullScreenProgress progressView;
	/**
	 * Non-null while the exit confirmation is up, so a repeated back press does not stack a second
	 * dialog.
	 */
	private DialogContainer dialog;
	
	/**
	 * Starts empty; onCreate fills it from the extras or replaces it with the restored copy.
	 */
	private ShareRequest imageData = new ShareRequest();
	private FragmentKind currentFragment = FragmentKind.MANAGER;
	
	public ShareRequest getImageData() {
		return imageData;
	}
	
	@Override
	protected IFullScreenProgress createFullScreenProgress() {
		// Created on first request and returned thereafter, so one overlay instance serves the
		// activity.
		if (progressView == null) {
			progressView = new FullScreenProgress(this);
		}
		return progressView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activty_image_manager);
		
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			// Missing integer extras default to 0; a missing chatId gives null.
			imageData.setMaxCount(intent.getIntExtra("maxCount", 0));
			imageData.setSource(intent.getIntExtra("source", 0));
			imageData.setNameType(intent.getIntExtra("generateNameType", 0));
			imageData.setChatId(intent.getStringExtra("chatId"));
			// After reading, source is removed from the launching intent, so later getIntent reads
			// no longer see it.
			intent.removeExtra("source");
		} else {
			restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the listener and the current imageData are rebound even to a
		// reused fragment.
		showFragment(currentFragment, imageData);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved by ordinal and read back through fromInt, e.g. MANAGER saves 0 and fromInt(0)
		// returns MANAGER.
		outState.putInt("fragment", currentFragment.ordinal());
		// The request is stored as JSON; without the key, restoreState keeps the empty default.
		if (imageData != null)
			outState.putString("data", ShareRequest.toJson(imageData));
	}
	
	private void restoreState(Bundle savedInstanceState) {
		// A missing "fragment" key reads as 0, which maps to MANAGER.
		currentFragment = FragmentKind.fromInt(savedInstanceState.getInt("fragment"));
		if (savedInstanceState.containsKey("data"))
			imageData = ShareRequest.fromJson(savedInstanceState.getString("data"));
	}
	
	private void showFragment(FragmentKind kind, Object param) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Reuses a fragment already tagged with the kind's name instead of creating another.
		Fragment fragment = fragmentManager.findFragmentByTag(kind.toString());
		if (fragment == null) {
			switch (kind) {
				case MANAGER: {
					fragment = new FragmentImageManager();
					break;
				}
				default: break;
			}
		}
		
		// Bound before the commit so the listener and data are set when it attaches.
		bindFragment(fragment, param);
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment, kind.toString());
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
		
		currentFragment = kind;
	}
	
	private void bindFragment(Fragment fragment, Object param) {
		if (fragment instanceof FragmentImageManager) {
			FragmentImageManager f = (FragmentImageManager)fragment;
			// param is cast to ShareRequest, so callers must pass one.
			f.setImageSource((ShareRequest) param);
			f.setListener(new FragmentImageManager.ImageManagerListener() {
				
				@Override
				public void onBackClicked(ShareRequest image) {
					// Ignored when there is no request or a confirmation is already open.
					if (image != null && dialog == null) {
						// Only a request holding images asks for confirmation; an empty one
						// cancels at once.
						if (!image.getImages().isEmpty()) {
							dialog = Dialogs.show(ActivityImageManager.this, 
									null,
									ProgramHelper.getString(R.string.exit_confirmation),
									ProgramHelper.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent data = new Intent();
											setResult(RESULT_CANCELED, data);
											finish();
										}
									},
									null,
									null,
									ProgramHelper.getString(R.string.cancel), 
									null);
							// Clearing the field on dismiss lets a later back press show the
							// dialog again.
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									ActivityImageManager.this.dialog = null;
								}
							});
						} else {
							Intent data = new Intent();
							setResult(RESULT_CANCELED, data);
							finish();
						}
					}
				}
				
				@Override
				public void onNextClicked(ShareRequest data) {
					Intent intent = new Intent();
					// Returns the activity's own imageData, not the data argument, serialized as
					// JSON.
					intent.putExtra("Tag", ShareRequest.toJson(imageData));
					setResult(RESULT_OK, intent);
					finish();
				}
				
				@Override
				public void onBusyChanged(boolean busy) {
					// The fragment's busy state drives the activity's progress display.
					showProgress(busy);
				}
			});
		} 
	}
}
