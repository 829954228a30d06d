/*
 * Edit screen for an existing review: it shows the text and rating passed in the launch intent,
 * lets the user change them, and sends both as an UpdateReview request. onCreate must bind the
 * views first (redirectToSplashIfNeeded), then fill them from the intent (getServerClient), then
 * attach the listeners (initFacebook). The three check icons act as a single choice that can also
 * be left empty. Their state lives in three booleans, which collectInput turns into the rating
 * code "0", "1", "2" or empty. The screen closes on the back icon, on the delete text, or when the
 * server returns status "1".
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.SwitchStateBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.travel.android.R;

import okhttp3.Response;
import okhttp3.Request;

public class ActivityEditReivew extends HPActivityBase implements View.OnClickListener {
	private ImageView backButton;
	private EditText reviewEdit;
	private ImageView firstRatingCheck;
	private ImageView secondRatingCheck;
	private ImageView thirdRatingCheck;
	private ImageView smileImage;
	private ImageView calmImage;
	private ImageView upsetImage;
	private LinearLayout translateLayout;
	private TextView sendButton;
	private TextView deleteButton;
	private TextView charCountText;
	/**
	 * At most one of these is true, since each click handler sets all three together.
	 */
	private boolean firstRatingChecked = false;
	private boolean secondRatingChecked = false;
	private boolean thirdRatingChecked = false;
	/**
	 * Review id from the launch intent, sent back unchanged as ReviewId.
	 */
	private String reviewId;
	private String reviewMessage;
	private String reviewRating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_review);
		// Order matters: getServerClient writes into views that redirectToSplashIfNeeded binds.
		redirectToSplashIfNeeded();
		getServerClient();
		initFacebook();

	}
	
	private void redirectToSplashIfNeeded() {
		backButton = (ImageView) this.findViewById(R.id.iv_back);
		
		reviewEdit = (EditText) this.findViewById(R.id.et_review);
		
		firstRatingCheck = (ImageView) this.findViewById(R.id.iv_check1);

		secondRatingCheck = (ImageView) this.findViewById(R.id.iv_check2);

		thirdRatingCheck = (ImageView) this.findViewById(R.id.iv_check3);

		smileImage = (ImageView) this.findViewById(R.id.iv_review_smile);

		calmImage = (ImageView) this.findViewById(R.id.iv_review_calm);

		upsetImage = (ImageView) this.findViewById(R.id.iv_review_upset);

		translateLayout = (LinearLayout) this.findViewById(R.id.ll_translate);

		sendButton = (TextView) this.findViewById(R.id.tv_send);

		deleteButton = (TextView) this.findViewById(R.id.tv_dele);

		charCountText = (TextView) this.findViewById(R.id.tv_num);
		reviewEdit.addTextChangedListener(new MaxLengthTextWatcher(1000, reviewEdit, charCountText));
	} 

	private void initFacebook() {
		backButton.setOnClickListener(this);
		firstRatingCheck.setOnClickListener(this);
		secondRatingCheck.setOnClickListener(this);
		thirdRatingCheck.setOnClickListener(this);
		translateLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	private void getServerClient() {
		Intent intent = this.getIntent();
		String review = intent.getStringExtra("review");
		String review_rating = intent.getStringExtra("review_rating");
		reviewId = intent.getStringExtra("review_id");
		reviewEdit.setText(review);
		// Without a rating extra, the checks keep their unselected default; a code outside "0"–"2"
		// clears all three, e.g. "5" → none selected.
		if (!"".equals(review_rating) && review_rating != null) {
			if ("0".equals(review_rating)) {
				firstRatingChecked = true;
				secondRatingChecked = false;
				thirdRatingChecked = false;
			} else if ("1".equals(review_rating)) {
				firstRatingChecked = false;
				secondRatingChecked = true;
				thirdRatingChecked = false;
			} else if ("2".equals(review_rating)) {
				firstRatingChecked = false;
				secondRatingChecked = false;
				thirdRatingChecked = true;
			} else {
				firstRatingChecked = false;
				secondRatingChecked = false;
				thirdRatingChecked = false;
			}

			firstRatingCheck.setSelected(firstRatingChecked);

			secondRatingCheck.setSelected(secondRatingChecked);

			thirdRatingCheck.setSelected(thirdRatingChecked);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_check1:
			// Tapping a checked icon unchecks it, leaving no rating; tapping an unchecked one
			// selects it and clears the other two.
			if (firstRatingChecked) {
				firstRatingChecked = false;
			} else {
				firstRatingChecked = true;
				secondRatingChecked = false;
				thirdRatingChecked = false;
			}
			// All three icons are redrawn together so they match the booleans after each tap.
			firstRatingCheck.setSelected(firstRatingChecked);

			secondRatingCheck.setSelected(secondRatingChecked);

			thirdRatingCheck.setSelected(thirdRatingChecked);
			break;
		case R.id.iv_check2:
			if (secondRatingChecked) {
				secondRatingChecked = false;
			} else {
				firstRatingChecked = false;
				secondRatingChecked = true;
				thirdRatingChecked = false;
			}
			firstRatingCheck.setSelected(firstRatingChecked);

			secondRatingCheck.setSelected(secondRatingChecked);

			thirdRatingCheck.setSelected(thirdRatingChecked);
			break;
		case R.id.iv_check3:

			if (thirdRatingChecked) {
				thirdRatingChecked = false;
			} else {
				firstRatingChecked = false;
				secondRatingChecked = false;
				thirdRatingChecked = true;
			}
			firstRatingCheck.setSelected(firstRatingChecked);

			secondRatingCheck.setSelected(secondRatingChecked);

			thirdRatingCheck.setSelected(thirdRatingChecked);
			break;
		case R.id.tv_dele:
			// The delete text only closes the screen; no request is sent.
			finish();
			break;
		case R.id.tv_send:

			// collectInput fills reviewMessage and reviewRating, which submitReview reads, so it
			// has to run first.
			collectInput();

			submitReview();

			break;
		}

	}

	private void collectInput() {
		reviewMessage = reviewEdit.getText().toString().trim();
		// An empty rating is sent when no icon is checked, e.g. second icon checked → "1", none
		// checked → "".
		reviewRating = "";
		if (firstRatingChecked) {
			reviewRating = "0";
		} else if (secondRatingChecked) {
			reviewRating = "1";
		} else if (thirdRatingChecked) {
			reviewRating = "2";
		}
	}

	private void submitReview() {
		final String signature = DisplayFormatter.buildSignature(getProfile(), "UpdateReview");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		
		HttpClientManager.getInstance().addCommonHeaders(params);
		String url = AppUtils.getApiBaseUrl();
		UploadRequest request = HttpClientManager.url(url);
		request = request.tag(this);
		request = request.params("signature", signature);
		request = request.params("action", "UpdateReview");
		request = request.params("AuthToken", DisplayFormatter.getAccountName(getProfile()));
		request = request.params("UserId", DisplayFormatter.getUserId(getProfile()));
		request = request.params("ReviewId", reviewId);
		request = request.params("message", reviewMessage);
		request = request.params("ReviewRating", reviewRating);
		// Unlike the host edit screen, this request uses the DEFAULT cache mode.
		request = request.cacheMode(RequestMode.DEFAULT);
		request.execute(new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {

			@Override
			public void onResult(boolean success, SwitchStateBean model, Request request, Response response) {
				// A null response shows nothing and leaves the screen open.
				if (response == null) {
				} else if (response.isSuccessful()) {

					if (model != null && model.list != null && model.list.size() > 0) {
						// Only status "1" closes the screen; any other status, an empty list or an
						// HTTP failure shows the failure toast and keeps the edits for another
						// try.
						if ("1".equals(model.list.get(0).status)) {
							Toast.makeText(getApplicationContext(),
									ProgramHelper.getString(R.string.update_successful), Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed),
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
