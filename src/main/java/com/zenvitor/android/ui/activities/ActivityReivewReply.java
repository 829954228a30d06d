/*
 * Lets the user write a reply of up to 1000 characters to a review and posts it to the API,
 * choosing one of three server actions from the reply type in the launch intent. onCreate inflates
 * the layout, then binds the views and the length counter through redirectToSplashIfNeeded. It
 * then reads the intent extras into fields and wires click handling through initFacebook. Pressing
 * send first copies the trimmed text into message via getServerClient, then one of the three send
 * methods builds a signed request from the profile, the extras and that message. Each response is
 * handled the same way: a toast reports success or failure, and only a first status of "1" closes
 * the screen.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.SwitchStateBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import okhttp3.Response;
import okhttp3.Request;

public class ActivityReivewReply extends HPActivityBase implements View.OnClickListener {
	private LinearLayout backButton;
	private LinearLayout translateLayout;
	private TextView sendButton;
	private EditText reviewEditText;
	private TextView numberText;
	/**
	 * Parsed from the "tag" extra and compared in onClick against the type constants below; any
	 * value other than 2 or 3 falls through to the visitor reply.
	 */
	private int replyType;
	private String byUserId;
	private String reviewId;
	private String billId;
	private String message;
	/**
	 * TYPE_VISITOR_REPLY is never compared directly, because the visitor path is the fallback for
	 * every value that matches neither of the other two codes.
	 */
	private final int TYPE_VISITOR_REPLY = 1;
	private final int TYPE_TRAVELER_REPLY = 2;
	private final int TYPE_HOSTER_REPLY = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_review_reply);
		
		// Must run before initFacebook, because it assigns the view fields that initFacebook
		// attaches listeners to.
		redirectToSplashIfNeeded();
		
		Intent intent = getIntent();
		// The tag arrives as a string extra, so surrounding whitespace is trimmed before parsing;
		// for example " 2 " becomes 2 and selects the traveler reply.
		replyType = Integer.parseInt(intent.getStringExtra("tag").trim());
		byUserId = intent.getStringExtra("user_id");
		reviewId = intent.getStringExtra("id");
		billId = intent.getStringExtra("bill_id");
		
		initFacebook();
	}
	
	private void redirectToSplashIfNeeded() {
		reviewEditText = (EditText) findViewById(R.id.et_review);
		backButton = (LinearLayout) findViewById(R.id.iv_back);
		translateLayout = (LinearLayout) findViewById(R.id.ll_translate);
		sendButton = (TextView) findViewById(R.id.tv_send);
		numberText = (TextView) findViewById(R.id.tv_num);
		
		// Passes the 1000-character limit, the edit field and the count view to the watcher, which
		// then receives every text change in the field.
		reviewEditText.addTextChangedListener(new MaxLengthTextWatcher(
				1000, reviewEditText, numberText));
	}

	private void initFacebook() {
		backButton.setOnClickListener(this);
		translateLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.ll_translate:
			// The ChatStarter instance is not kept, so any effect of this branch comes from its
			// constructor, which receives the profile and the edit field.
			new ChatStarter(this, getProfile(), reviewEditText);
			break;

		case R.id.tv_send:
			// Must come before the send call: each send method reads the message field, which is
			// refreshed only here and is trimmed of leading and trailing whitespace.
			getServerClient();
			
			if (replyType == TYPE_TRAVELER_REPLY) {
				sendTravelerReply();
			} else if (replyType == TYPE_HOSTER_REPLY) {
				sendHosterReply();
			} else {
				sendVisitorReply();
			}
			break;
		}
	}

	private void getServerClient() {
		message = reviewEditText.getText().toString().trim();
	}

	private void sendTravelerReply() {
		// The signature is built from the profile and the same action name sent below, so the two
		// strings must change together.
		String signature = DisplayFormatter.buildSignature(getProfile(),
				"TravelerReplyHosterReview");

		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session id is added only when it is present and non-empty; otherwise the key is left
		// out.
		if (AppUtils.getSessionId(this) != null
				&& !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);

		// Sends the action and signature, the account name and user id from the profile, the
		// reviewed user's id, the message, and the review and bill ids from the launch intent.
		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
				.param("signature", signature)
				.param("action", "TravelerReplyHosterReview")
				.param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.param("UserId", DisplayFormatter.getUserId(getProfile()))
				.param("ByUserId", byUserId).param("message", message)
				.param("ReviewId", reviewId).param("BillId", billId)
				.requestMode(RequestMode.DEFAULT)
				.execute(new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {

					@Override
					public void onResponse(boolean ok, SwitchStateBean bean,
							Request request, Response response) {
						// A null response shows no toast and leaves the screen open; an HTTP
						// error, a null bean, an empty list or a first status other than "1" all
						// show the failure toast.
						if (response != null) {
							if (response.isSuccessful()) {
								if (bean != null && bean.list != null
										&& bean.list.size() > 0) {
									// Only the first list entry is checked; for example, a list
									// whose first status is "1" closes the screen even if later
									// entries say otherwise.
									if ("1".equals(bean.list.get(0).status)) {
										Toast.makeText(getApplicationContext(),
												ProgramHelper.getString(R.string.update_successful), Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(getApplicationContext(),
												ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	private void sendHosterReply() {
		// Same request shape and response handling as sendTravelerReply, differing only in the
		// action name that is signed and sent.
		String signature = DisplayFormatter.buildSignature(getProfile(),
				"HosterReplyTravelerReview");

		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null
				&& !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);

		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
				.param("signature", signature)
				.param("action", "HosterReplyTravelerReview")
				.param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.param("UserId", DisplayFormatter.getUserId(getProfile()))
				.param("ByUserId", byUserId).param("message", message)
				.param("ReviewId", reviewId).param("BillId", billId)
				.requestMode(RequestMode.DEFAULT)
				.execute(new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {

					@Override
					public void onResponse(boolean ok, SwitchStateBean bean,
							Request request, Response response) {
						if (response != null) {
							if (response.isSuccessful()) {
								if (bean != null && bean.list != null
										&& bean.list.size() > 0) {
									if ("1".equals(bean.list.get(0).status)) {
										Toast.makeText(getApplicationContext(),
												ProgramHelper.getString(R.string.update_successful), Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(getApplicationContext(),
												ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	private void sendVisitorReply() {
		// Unlike the other two reply kinds, this request sends no BillId.
		String signature = DisplayFormatter.buildSignature(getProfile(),
				"ReplyVisitorReview");

		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null
				&& !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);

		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
				.param("signature", signature)
				.param("action", "ReplyVisitorReview")
				.param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.param("UserId", DisplayFormatter.getUserId(getProfile()))
				.param("ByUserId", byUserId).param("message", message)
				.param("ReviewId", reviewId).requestMode(RequestMode.DEFAULT)
				.execute(new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {

					@Override
					public void onResponse(boolean ok, SwitchStateBean bean,
							Request request, Response response) {
						if (response != null) {
							if (response.isSuccessful()) {
								if (bean != null && bean.list != null
										&& bean.list.size() > 0) {
									if ("1".equals(bean.list.get(0).status)) {
										Toast.makeText(getApplicationContext(),
												ProgramHelper.getString(R.string.update_successful), Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(getApplicationContext(),
												ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

}
