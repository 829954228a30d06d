/*
 * Shows a panel for one user id with an icon and text chosen by whether the server API lists that
 * id as secondary or primary. A tap on the button removes the entry on a background executor.
 * After a successful removal, the fragment removes itself and calls UnblockListener.onUnblocked.
 * The user id travels in the arguments bundle under "id", while the listener is held only in a
 * field.
 */
package com.zenvitor.android.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.ChatNotifier;
import com.zenvitor.travel.android.R;

public class FragmentUnblock extends HPFragment implements View.OnClickListener {

	private UnblockListener listener;
	
	/**
	 * The listener is stored in a field, not in the arguments, so a fragment the system recreates
	 * from its arguments has none.
	 */
	public static Fragment newInstanceWithListener(String userId, UnblockListener listener) {
		Fragment fr = newInstance(userId);
		((FragmentUnblock)fr).setListener(listener);
		return fr;
	}

	public static FragmentUnblock newInstance(String userId) {
		FragmentUnblock f = new FragmentUnblock();
		Bundle args = new Bundle();
		args.putString("id", userId);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_unblock, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments must hold "id", as newInstance sets them up.
		final String userId = getArguments().getString("id");
		ChatNotifier server = getServerApi();
		TextView aboutView = (TextView)view.findViewById(R.id.txtAboutBlock);
		ImageButton btn = (ImageButton)view.findViewById(R.id.ib_unblock_user);
		// With no server API the button gets no click listener, so tapping does nothing. If the id
		// is in neither set, the layout's default icon and text stay, but the click is still
		// wired.
		if (server != null) {
			if (server.containsSecondary(userId)) {
				btn.setImageBitmap(ImageHelper.applyColorTint(
						ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_brown3), 255, 
						ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_unignore_white)));
				aboutView.setText(R.string.this_chat_was_removed_and_ignored);
			} else if (server.containsPrimary(userId)) {
				btn.setImageBitmap(ImageHelper.applyColorTint(
						ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_brown3), 255, 
						ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_unarchive_white)));
				aboutView.setText(R.string.this_chat_was_archived);
			}
			btn.setOnClickListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the listener means a removal finishing after destroy notifies nobody.
		listener = null;
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ib_unblock_user) {
			unblockUser();
		}
	}

    private void unblockUser() {
        // When tryStart(true) returns true, nothing is removed and no task starts.
        if (ProgramHelper.getProgramController().tryStart(true)) {
            return;
        }

		// The user id is the only parameter, so the loop below removes exactly one entry.
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				return removeEntries(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				finishUnblock(result);
			}

			// Written on the background thread in removeEntries and read in finishUnblock after
			// it.
			private boolean failed;

			protected Void removeEntries(String... params) {
                // Failures, including a null server API, are logged; finishUnblock then leaves the
                // fragment in place and the listener is not told.
                try {
                    for (String id : params) {
                        getServerApi().removeEntry(id);
                    }
                } catch (Exception e) {
                    failed = true;
                    AppLogger.logUntaggedError(e);
                }
				return null;
			}

			protected void finishUnblock(Void result) {
				super.onPostExecute(result);
				if (failed) {
					return;
				}
				// Without a fragment manager, for example once detached, the removal is skipped,
				// but the listener is still notified.
				if (getFragmentManager() != null) {
					getFragmentManager().beginTransaction().remove(FragmentUnblock.this).commit();
				}
				if (listener != null) {
					listener.onUnblocked();
				}
			}
		}.executeOnExecutor(ThreadPools.executor, getArguments().getString("id"));
	}
	
	private void setListener(UnblockListener listener) {
		this.listener = listener;
	}

	public interface UnblockListener {
		void onUnblocked();
	}
	
}
