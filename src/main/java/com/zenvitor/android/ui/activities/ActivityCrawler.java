/*
 * Runs a crawler chosen by the launch intent and shows its progress. onCreate binds the views and
 * click listeners, then configureCrawler builds the crawler for the intent's type. The crawler
 * gets the audio toggle state and the intent parameters, and handlers that use it first check it
 * for null. The action button starts or cancels the crawler, and the callbacks switch the button
 * between red cancel and green start and toggle keep-screen-on. They also start and stop a
 * one-second timer that redraws the elapsed time while the crawler is busy, and pausing cancels
 * the crawl.
 */
package com.zenvitor.android.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.intents.CrawlerIntent;
import com.zenvitor.android.phrasebook.CrawlListener;
import com.zenvitor.android.phrasebook.CrawlType;
import com.zenvitor.android.phrasebook.Crawler;
import com.zenvitor.android.phrasebook.PhrasebookCrawler;
import com.zenvitor.travel.android.R;

public class ActivityCrawler extends HPActivityBase implements View.OnClickListener, CrawlListener
{
	private EditText logView;
	private TextView parametersView;
	private TextView timeView;
	private TextView actionButton;
	private ToggleButton toggleButton;
	private ToggleButton advancedToggleButton;
	private Crawler crawler;
	/**
	 * Set in onStarted. Each elapsed-time display is measured from it.
	 */
	private long startTime = 0;
	private Handler handler = new Handler();
	private Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			updateTimer();
		}
	};

	private void updateTimer() {
		// Reposts itself every 1000 ms while the crawler is busy. The first tick that finds it
		// idle removes pending callbacks, which ends the loop.
		if (crawler != null && crawler.isBusy()) {
			timeView.setText(DateHelper.formatDuration(System.currentTimeMillis() - startTime, true));
			timeView.invalidate();
			handler.postDelayed(timerTask, 1000);
		} else {
			handler.removeCallbacks(timerTask);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!isFinishing()) {
			setContentView(R.layout.activity_crawler);

			initViews();
			initListeners();
			configureCrawler(new CrawlerIntent(getIntent()));
		}
	}

	private void initViews() {
		parametersView = (TextView) findViewById(R.id.txtParameters);
		timeView = (TextView) findViewById(R.id.txtTime);		
		logView = (EditText) findViewById(R.id.txtLog);
		actionButton = (TextView) findViewById(R.id.btnAction);
		toggleButton = (ToggleButton) findViewById(R.id.chkButton);
		advancedToggleButton = (ToggleButton) findViewById(R.id.chkButtonAdvancedMode);
	}

	private void initListeners() {
		parametersView.setText("");
		logView.setText("");
		actionButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		advancedToggleButton.setOnClickListener(this);
	}

	private void configureCrawler(CrawlerIntent intent) {
		crawler = createCrawler(intent.getType());
		if (crawler != null) {
			// The audio flag starts from the toggle's current checked state and is applied before
			// the intent parameters.
			crawler.setPlayAudio(toggleButton.isChecked());
			crawler.setParameters(intent);
		}
	}

	private Crawler createCrawler(CrawlType type) {
		Crawler result = null;

		// Only PHRASEBOOK yields a crawler. Other types return null, which leaves the buttons
		// without effect.
		switch (type) {
		case PHRASEBOOK:
			result = new PhrasebookCrawler(getProfile()).setListener(this);
			break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.crawler != null) {
			// Leaving the screen cancels the crawl and releases keep-screen-on.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			this.crawler.cancel();
		}
	}

	@Override
	public void onLog(String message) {
		// Appends each message to the log on its own line.
		this.logView.getText().append(String.format("%s\n", message));
	}

	@Override
	public void onError(String error) {
		this.parametersView.setText(error);
	}

	@Override
	public void onStarted() {
		startTime = System.currentTimeMillis();		
		// Shows a duration of zero at once. The timer updates it after each following second.
		timeView.setText(DateHelper.formatDuration(System.currentTimeMillis() - startTime, true));
		
		handler.postDelayed(timerTask, 1000);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		actionButton.setBackgroundResource(R.drawable.skin_btn_red);
		actionButton.setText(R.string.cancel);
	}

	@Override
	public void onFinished() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		actionButton.setBackgroundResource(R.drawable.skin_btn_green);
		actionButton.setText(R.string.start);		
		timeView.setText(DateHelper.formatDuration(System.currentTimeMillis() - startTime, true));		
	
		handler.removeCallbacks(timerTask);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == this.actionButton.getId()) {
			if (this.crawler != null) {
				// Starting clears the log and sets the button to cancel before start is called.
				// Cancelling resets the button and the screen flag right away.
				if (!this.crawler.isBusy()) {
					this.logView.setText("");
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					this.actionButton.setBackgroundResource(R.drawable.skin_btn_red);
					this.actionButton.setText(R.string.cancel);
					this.crawler.start();
				} else {
					this.crawler.cancel();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					this.actionButton.setBackgroundResource(R.drawable.skin_btn_green);
					this.actionButton.setText(R.string.start);					
				}
			}
		} else if (v.getId() == this.toggleButton.getId()) {
			if (this.crawler != null)
				this.crawler.setPlayAudio(toggleButton.isChecked());
		} else if (v.getId() == this.advancedToggleButton.getId()) {
			if (this.crawler != null)
				this.crawler.setVerbose(advancedToggleButton.isChecked());
		}
	}
}
