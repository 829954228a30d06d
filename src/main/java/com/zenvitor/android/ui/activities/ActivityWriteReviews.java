/*
 * Screen where the user writes a text review, picks one of three ratings and sends both to the
 * API, with the "tag" extra choosing among three review kinds. onCreate reads the extras for that
 * kind, binds the views, then registers this activity as the click listener for every tappable
 * view. On a send tap, getServerClient turns the selected rating icon into ratingValue, and
 * onClick then calls the submit method for the kind. That method posts the text, rating and ids
 * and handles the reply in a JsonCallback. The send view is unclickable while a request is pending
 * and becomes clickable again in every onFinish.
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
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import okhttp3.Response;
import okhttp3.Request;

public class ActivityWriteReviews extends HPActivityBase implements View.OnClickListener {

	
	private LinearLayout backButton;
	private EditText reviewInput;
	/**
	 * Three mutually exclusive rating icons: at most one is selected at a time, and check1 starts
	 * selected.
	 */
	private ImageView check1, check2, check3;
	private ImageView smileIcon;
    private ImageView calmIcon;
    private ImageView upsetIcon;
	private LinearLayout translateLayout;
	private TextView sendView;
	private TextView charCountView;

	private String reviewTag;
	
	private String visitorByUserId;
	
	/*traveler info*/
	private String travelId;
	private String billIdForHost;
	
	
	/*host info*/
	private String hostId;
	private String billIdForTraveler;
	
	/**
	 * Rating sent to the server as "0", "1" or "2"; getServerClient recomputes it on each send
	 * tap.
	 */
	private String ratingValue;
	/**
	 * Read from the "bill_op" extra, defaulting to 0; only the values 1 and 2 pick an analytics
	 * event.
	 */
	private int billOp;
	
	/**
	 * Values of the "tag" extra after Integer.parseInt; they decide which ids onCreate reads and
	 * which submit method runs.
	 */
	private final int TAG_VISITOR = 1;
	private final int TAG_TRAVEL = 2;
	private final int TAG_HOST = 3;
	private boolean isCheck1Pending = false;
	private boolean isCheck2Pending = false;
	private boolean isCheck3Pending = false;
	
	private LinearLayout check1Layout;
	private LinearLayout check2Layout;
	private LinearLayout check3Layout;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_reviews);
		Intent intent = getIntent();
		// The "tag" extra must hold 1, 2 or 3 as text. A missing or non-numeric value makes
		// Integer.parseInt throw below, and any other number leaves all id fields null, so a send
		// tap then matches no branch.
		reviewTag = intent.getStringExtra("tag");
		billOp = intent.getIntExtra("bill_op",0);
		
		if(TAG_VISITOR == Integer.parseInt(reviewTag)){
			visitorByUserId = intent.getStringExtra("by_user_id");
		}else if(TAG_TRAVEL == Integer.parseInt(reviewTag)){
			// The travel kind keeps travelId and its bill id for submitHostReview; the host kind
			// below keeps hostId for submitTravelReview.
			travelId = intent.getStringExtra("travel_id");
			billIdForHost = intent.getStringExtra("bill_id");
		}else if(TAG_HOST == Integer.parseInt(reviewTag)){
			hostId = intent.getStringExtra("host_id");
			billIdForTraveler = intent.getStringExtra("bill_id");
		}
		
		// Views must be bound before initFacebook registers listeners on them; swapping these two
		// calls would dereference null fields.
		redirectToSplashIfNeeded();
		initFacebook();

	}

	

	/**
	 * Initial Top Navigation and Main Components
	 */
	private void redirectToSplashIfNeeded() {
		
		// Binds every view field that onClick and the submit methods read later.
		backButton = (LinearLayout)findViewById(R.id.iv_back);
		reviewInput = (EditText)findViewById(R.id.et_review);
		check1 = (ImageView)findViewById(R.id.iv_check1);
		check2 = (ImageView)findViewById(R.id.iv_check2);
		check3 = (ImageView)findViewById(R.id.iv_check3);
		// Preselecting check1 makes rating "0" the default when the user never touches the icons.
		check1.setSelected(true);
		smileIcon = (ImageView)findViewById(R.id.iv_review_smile);
        calmIcon = (ImageView)findViewById(R.id.iv_review_calm);
        upsetIcon = (ImageView)findViewById(R.id.iv_review_upset);
		translateLayout = (LinearLayout)findViewById(R.id.ll_translate);
		sendView = (TextView)findViewById(R.id.tv_send);
		charCountView = (TextView)findViewById(R.id.tv_num);
		reviewInput.addTextChangedListener(new MaxLengthTextWatcher(1000,reviewInput,charCountView));
		
		check1Layout = (LinearLayout)findViewById(R.id.ll_check1);
		check2Layout = (LinearLayout)findViewById(R.id.ll_check2);
		check3Layout = (LinearLayout)findViewById(R.id.ll_check3);
		
	}

	/**
	 * Registers the click listeners
	 */
	private void initFacebook() {
	
		backButton.setOnClickListener(this);
		check1.setOnClickListener(this);
		check2.setOnClickListener(this);
		check3.setOnClickListener(this);
		
		check1Layout.setOnClickListener(this);
		check2Layout.setOnClickListener(this);
		check3Layout.setOnClickListener(this);
		translateLayout.setOnClickListener(this);
		sendView.setOnClickListener(this);
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the event is logged again each time the screen returns to the
		// foreground.
		AnalyticsTracker.logEvent("Add Review (for what)");
	}



	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.ll_translate:
			new ChatStarter(this, getProfile(), reviewInput);
			break;
			
		// Tapping the selected icon clears it and leaves none selected; tapping another icon
		// selects it and clears the other two. The ll_check cases below repeat this for the
		// surrounding layouts, so an icon and its row behave alike.
		case R.id.iv_check1:
			if(check1.isSelected()){
				check1.setSelected(false);
			}else{
				check1.setSelected(true);
				check2.setSelected(false);
				check3.setSelected(false);
			}
			break;
			
		case R.id.iv_check2:
			if(check2.isSelected()){
				check2.setSelected(false);
			}else{
				check2.setSelected(true);
				check1.setSelected(false);
				check3.setSelected(false);
			}
			break;
			
		case R.id.iv_check3:
			if(check3.isSelected()){
				check3.setSelected(false);
			}else{
				check3.setSelected(true);
				check2.setSelected(false);
				check1.setSelected(false);
			}
			break;
			
		case R.id.tv_send:
			// Must run first so that ratingValue matches the current selection before any submit
			// method reads it.
			getServerClient();
			if(TAG_VISITOR == Integer.parseInt(reviewTag)){
				// Empty text returns before the send view is disabled, so the view stays tappable
				// and no request is made.
				if(reviewInput.getText().toString() == null || "".equals(reviewInput.getText().toString()))
					return;
				// Stays disabled until onFinish re-enables it, which blocks repeated taps from
				// sending again while the request is pending.
				sendView.setClickable(false);
				submitVisitorReview();
			}else if(TAG_TRAVEL == Integer.parseInt(reviewTag)){
				if(reviewInput.getText().toString() == null || "".equals(reviewInput.getText().toString()))
					return;
				// bill_op 2 and 1 log different event names; any other value, including the
				// default 0, logs nothing.
				if(billOp == 2){
					AnalyticsTracker.logEvent("Reception comments（Invitation）");
				}else if(billOp == 1){
					AnalyticsTracker.logEvent("Reception comments（Request）");
				}
				sendView.setClickable(false);
				// The travel kind posts through submitHostReview with travelId as ByUserId, and
				// the host kind below posts through submitTravelReview with hostId.
				submitHostReview();
			}else if(TAG_HOST == Integer.parseInt(reviewTag)){
				if(reviewInput.getText().toString() == null || "".equals(reviewInput.getText().toString()))
					return;
				if(billOp == 2){
					AnalyticsTracker.logEvent("Travel comment（Invitation）");
				}else if(billOp == 1){
					AnalyticsTracker.logEvent("Travel comment（Request）");
				}
				sendView.setClickable(false);
				submitTravelReview();
			}
			break;
			
		case R.id.ll_check1:
			if(check1.isSelected()){
				check1.setSelected(false);
			}else{
				check1.setSelected(true);
				check2.setSelected(false);
				check3.setSelected(false);
			}
			break;
			
		case R.id.ll_check2:
			if(check2.isSelected()){
				check2.setSelected(false);
			}else{
				check2.setSelected(true);
				check1.setSelected(false);
				check3.setSelected(false);
			}
			break;
			
		case R.id.ll_check3:
			if(check3.isSelected()){
				check3.setSelected(false);
			}else{
				check3.setSelected(true);
				check2.setSelected(false);
				check1.setSelected(false);
			}
			break;
		
		
		}
		
	}

	/**
	 * Maps the selection to ratingValue: check1 gives "0", check2 "1" and check3 "2". With nothing
	 * selected, as after the user taps the selected icon off, it falls back to "0", the same as
	 * check1.
	 */
	private void getServerClient(){
		if(check1.isSelected()){
			ratingValue = "0";
		}else if(check2.isSelected()){
			ratingValue = "1";
		}else if(check3.isSelected()){
			ratingValue = "2";
		}else{
			ratingValue = "0";
		}
	}
	
	/**
	 * Posts action HosterAddReview with the signature from buildSignature, the account name as
	 * AuthToken, the user id, travelId as ByUserId, the trimmed text, billIdForHost and
	 * ratingValue.
	 */
	private void submitHostReview() {
		String signature = DisplayFormatter.buildSignature(getProfile(), "HosterAddReview");
		RequestParams  params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session id is added only when it is non-null and non-empty.
		if(AppUtils.getSessionId(ActivityWriteReviews.this) != null && !"".equals(AppUtils.getSessionId(ActivityWriteReviews.this))){
			params.put("session",AppUtils.getSessionId(ActivityWriteReviews.this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
			.tag(this)
			.params("signature",signature)
			.params("action","HosterAddReview")
			.params("AuthToken",DisplayFormatter.getAccountName(getProfile()))
			.params("UserId",DisplayFormatter.getUserId(getProfile()))
			.params("ByUserId",travelId)
			.params("message",reviewInput.getText().toString().trim())
			.params("BillId",billIdForHost)
			.params("ReviewRating",ratingValue)
			.cacheMode(RequestMode.DEFAULT)
			.execute((new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {

				@Override
				public void onFinish(boolean isCached, SwitchStateBean body, Request request, Response response) {
					// Re-enabled before any branch, so the user can send again after every
					// outcome.
					sendView.setClickable(true);
					// With a null response no message is shown; only the send view was re-enabled.
					if(response != null){
						if(response.isSuccessful()){
							if(body != null && body.list != null && body.list.size() > 0){
								// Success needs a non-empty list whose first element has status
								// "1", which shows a toast and closes the screen. Any other status
								// shows you_send_review and keeps the screen open. A missing or
								// empty list shows update_failed, and a response outside the 2xx
								// range shows check_internet_connection.
								if("1".equals(body.list.get(0).status)){
									Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.submit_successfully), Toast.LENGTH_SHORT).show();
									ActivityWriteReviews.this.finish();
								}else{
									Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.you_send_review), Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
						}
					}	
				}
			}));
	}
	
	/**
	 * Uses the same request and reply handling as submitHostReview, but with action
	 * TravelerAddReview, hostId as ByUserId, billIdForTraveler, and update_successful as the
	 * success message.
	 */
	private void submitTravelReview() {
		String signature = DisplayFormatter.buildSignature(getProfile(), "TravelerAddReview");
		RequestParams  params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if(AppUtils.getSessionId(ActivityWriteReviews.this) != null && !"".equals(AppUtils.getSessionId(ActivityWriteReviews.this))){
			params.put("session",AppUtils.getSessionId(ActivityWriteReviews.this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
		.tag(this)
		.params("signature",signature)
		.params("action","TravelerAddReview")
		.params("AuthToken",DisplayFormatter.getAccountName(getProfile()))
		.params("UserId",DisplayFormatter.getUserId(getProfile()))
		.params("ByUserId",hostId)
		.params("message",reviewInput.getText().toString().trim())
		.params("BillId",billIdForTraveler)
		.params("ReviewRating",ratingValue)
		.cacheMode(RequestMode.DEFAULT)
		.execute((new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {

			@Override
			public void onFinish(boolean isCached, SwitchStateBean body, Request request, Response response) {
				sendView.setClickable(true);
				if(response != null){
					if(response.isSuccessful()){
						if(body != null && body.list != null && body.list.size() > 0){
							if("1".equals(body.list.get(0).status)){
								Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.update_successful), Toast.LENGTH_SHORT).show();
								ActivityWriteReviews.this.finish();
							}else{
								Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.you_send_review), Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}));
	}
	
	/**
	 * Follows the same pattern with action VisitorAddReview and visitorByUserId as ByUserId; it
	 * sends no BillId and shows review_successfully on success.
	 */
	private void submitVisitorReview() {
		String signature = DisplayFormatter.buildSignature(getProfile(), "VisitorAddReview");
		RequestParams  params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if(AppUtils.getSessionId(ActivityWriteReviews.this) != null && !"".equals(AppUtils.getSessionId(ActivityWriteReviews.this))){
			params.put("session",AppUtils.getSessionId(ActivityWriteReviews.this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
		.tag(this)
		.params("signature",signature)
		.params("action","VisitorAddReview")
		.params("AuthToken",DisplayFormatter.getAccountName(getProfile()))
		.params("UserId",DisplayFormatter.getUserId(getProfile()))
		.params("ByUserId",visitorByUserId)
		.params("message",reviewInput.getText().toString().trim())
		.params("ReviewRating",ratingValue)
		.cacheMode(RequestMode.DEFAULT)
		.execute((new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {

			@Override
			public void onFinish(boolean isCached, SwitchStateBean body, Request request, Response response) {
				sendView.setClickable(true);
				if(response != null){
					if(response.isSuccessful()){
						if(body != null && body.list != null && body.list.size() > 0){
							if("1".equals(body.list.get(0).status)){
								Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.review_successfully), Toast.LENGTH_SHORT).show();
								ActivityWriteReviews.this.finish();
							}else{
								Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.you_send_review), Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ActivityWriteReviews.this, ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}));
	}

}
