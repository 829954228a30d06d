/*
 * Shows the voice and video calling settings as three switch rows, backed by the cached profile's
 * VoIP notify bitmask, where a set bit turns an option off: 1 for calls, 2 for incoming video, 4
 * for outgoing video. Each resume reads the bits into the switches, and each pause writes any
 * change back. The video rows are enabled only while calls are on, and all rows are locked during
 * an active call. The back button reports event 0 to the listener.
 */
package com.zenvitor.android.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.SwitchItemHolder;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsVoip extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {
	private LayoutInflater inflater;
	private IEventListener _listener;
	private View backButton;
	private SwitchItemHolder callsRow;
	private SwitchItemHolder videoInRow;
	private SwitchItemHolder videoOutRow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View vRoot = this.inflater.inflate(R.layout.fragment_voipsettings, null);
		return vRoot;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		setupViews();
	}

	@Override
	public void onEvent(Object sender, int event, Object data) {}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Show Notifications");
		loadSettings();
	}

	@Override
	public void onPause() {
		super.onPause();
		ProfileUpdate u = getCachedRecord();
		int nOldNotify = u.getNotifyVoip();
		// Starting from the stored value keeps any bits other than 1, 2 and 4 unchanged.
		int nNewNotify = nOldNotify;
		// A set bit means the option is switched off
		if (callsRow.isChecked()) {
			nNewNotify &= ~1;
		} else {
			nNewNotify |= 1;
		}
		if (videoInRow.isChecked()) {
			nNewNotify &= ~2;
		} else {
			nNewNotify |= 2;
		}
		if (videoOutRow.isChecked()) {
			nNewNotify &= ~4;
		} else {
			nNewNotify |= 4;
		}
		// Nothing is logged or saved when the switches match the stored bits. The analytics
		// parameters leave out the outgoing video row.
		if (nOldNotify != nNewNotify) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Accept calls", callsRow.isChecked() ? "Yes" : "No");
			params.put("Accept video calls", videoInRow.isChecked() ? "Yes" : "No");
			AnalyticsTracker.logEventWithParams("Action Call Settings", params);
			u.setNotifyVoip(nNewNotify);
		}
	}

	@Override
	public void setEventListener(IEventListener listener) {
		_listener = listener;
	}

	private void initViews() {
		backButton = getView().findViewById(R.id.btnBack);
		callsRow = new SwitchItemHolder(getView().findViewById(R.id.viewCalls));
		videoInRow = new SwitchItemHolder(getView().findViewById(R.id.viewVideoIn));
		videoOutRow = new SwitchItemHolder(getView().findViewById(R.id.viewVideoOut));
	}

	private void setupViews() {
		((TextView) getView().findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.voice_and_video_calling));
		backButton.setOnClickListener(this);
		callsRow.setValueText(ProgramHelper.getString(R.string.accept_calls));
		videoInRow.setValueText(ProgramHelper.getString(R.string.accept_video_calls));
		videoOutRow.setValueText(ProgramHelper.getString(R.string.video_out));
		videoOutRow.setSwitchVisible(false);

		callsRow.setCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching calls off disables both video rows at once, and switching it on
				// enables them.
				onLoading(isChecked);
			}
		});
	}

	private void onLoading(boolean isChecked) {
		videoInRow.setEnabled(isChecked);
		videoOutRow.setEnabled(isChecked);
	}

	private void loadSettings() {
		// Rows are null until onViewCreated has run, so a data change that arrives earlier only
		// updates the cache.
		if (callsRow != null) {
			ProfileUpdate profile = getCachedRecord();
			// A load made during a call leaves every row disabled, so the rows are re-enabled
			// first.
			setRowsEnabled(true);
			int nNotifyVoip = profile.getNotifyVoip();
			// A cleared bit means the switch is on. For example, 5 gives calls off, incoming video
			// on and outgoing video off.
			callsRow.setChecked((nNotifyVoip & 1) > 0 ? false : true);
			videoInRow.setChecked((nNotifyVoip & 2) > 0 ? false : true);
			videoOutRow.setChecked((nNotifyVoip & 4) > 0 ? false : true);
			// The calls dependency is applied here directly rather than relying on a change
			// listener firing.
			onLoading(callsRow.isChecked());
			// During a call, every row is disabled, including the calls switch.
			if (ProgramHelper.getVoipManager().isInCall())
				setRowsEnabled(false);
		}
	}

	private void setRowsEnabled(boolean isChecked) {
		callsRow.setEnabled(isChecked);
		videoInRow.setEnabled(isChecked);
		videoOutRow.setEnabled(isChecked);
	}

	@Override
	public int getFragmentType() {
		return ActivityNavigationSettings.SettingsPage.VOIP.getValue();
	}

	@Override
	public void onDataChanged(Object data) {
		// The new profile is cached first, because loadSettings reads from the cache.
		setCachedRecord((ProfileUpdate) data);
		loadSettings();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId() && _listener != null)
			_listener.onEvent(this, 0, null);// backButton
	}
}
