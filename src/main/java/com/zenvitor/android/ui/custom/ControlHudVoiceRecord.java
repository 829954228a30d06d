/*
 * A status view shown during voice recording. `updateState` routes each `HudInputVoiceArgs` either
 * to a status-text update or to a `ControlRecordProgress` fill update. Two methods switch between
 * a delay state (spinner shown) and a status state (text and amplitude shown).
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.HudInputVoiceArgs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class ControlHudVoiceRecord extends RelativeLayout {
	private TextView statusText;
	private ControlRecordProgress progressView;
	private View amplitudeView;
	private View progressDelayView;

	public ControlHudVoiceRecord(Context context) {
		super(context);
	}

	public ControlHudVoiceRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlHudVoiceRecord(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViews();
		setListeners();
	}

	private void findViews() {
		statusText = (TextView) findViewById(R.id.txt);
		progressView = (ControlRecordProgress) findViewById(R.id.recordProgress);
		amplitudeView = findViewById(R.id.rootAmplitude);
		progressDelayView = findViewById(R.id.progressDelay);
	}

	private void setListeners() {

	}
	
	/**
	 * Values 0 and 3 of `sampleRate` update the status text from `channels`, with null treated as
	 * 0. Value 4 updates the fill from `bitDepth` and `bufferSize`. Any other value changes
	 * nothing.
	 */
	public void updateState(HudInputVoiceArgs args){
		switch (args.sampleRate) {
			case 0:
			case 3:
				showStatus(args.channels != null ? args.channels : 0);
				break;
			case 4:
				updateProgress(args);
				break;	
		}
	}

	private void updateProgress(HudInputVoiceArgs args) {
		progressView.setProgress(args.bitDepth, args.bufferSize);
		progressView.invalidate();
	}

	/**
	 * Shows 25 of 100. The progress view's easing turns this into about 62.5% of its height.
	 */
	public void resetProgress(){
		progressView.setProgress(25, 100);
		progressView.invalidate();
	}

	private void showStatus(Integer type) {
		if (type == null)
			return;
		// Type 0 shows `release_to_finish` and type 1 shows `release_to_cancel`. Any other value
		// leaves the text unchanged.
		switch (type) {
		case 0:
			statusText.setText(ProgramHelper.getString(R.string.release_to_finish));
			break;
        case 1:
            statusText.setText(ProgramHelper.getString(R.string.release_to_cancel));
            break;
		}
	}
	
	/**
	 * This and `showStatusState` set all three views on each call, so the two states fully replace
	 * each other.
	 */
	public void showDelayState(){
		statusText.setVisibility(INVISIBLE);
		amplitudeView.setVisibility(INVISIBLE);
		progressDelayView.setVisibility(VISIBLE);
	}

	public void showStatusState() {
		statusText.setVisibility(VISIBLE);
		amplitudeView.setVisibility(VISIBLE);
		progressDelayView.setVisibility(INVISIBLE);
	}
}
