/*
 * Signs in through the Tencent QQ SDK and passes the resulting access token and open id to the
 * listener as a request under code 1. Status goes out under code 0: 1 when login starts, and 0 on
 * cancel, on an SDK error, on a non-JSON result, or when building the request throws.
 */
package com.zenvitor.android.authorize;

import android.content.Intent;

import com.zenvitor.android.common.authorize.IAuthorize;
import com.zenvitor.android.common.authorize.IAuthorizeListener;
import com.zenvitor.android.controller.NullAccessController;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.RelationFRequest;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqAuthorize implements IAuthorize 
{
	private Tencent tencentClient;
	private IAuthorizeListener listener;
	private final IUiListener onLoginListener = new IUiListener() {				
		@Override
		public void onComplete(Object results) {
			// Missing keys are passed on as empty strings instead of failing at this step.
			if (results instanceof JSONObject) {
				JSONObject json = (JSONObject)results;
	            try {
	            	RelationFRequest request = new RelationFRequest(new NullAccessController(), json.optString("access_token", ""), json.optString("openid", ""));
	            	listener.onResult(QqAuthorize.class, 1, request);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
					notifyFailure();
				}				
			}
			else
				notifyFailure();
		}

		@Override
		public void onError(UiError error) {	
			notifyFailure();
			AppLogger.logDebug("QQInfo: ErrorResponse - " + error.toString());
		}

		@Override
		public void onCancel() {
			notifyFailure();
			AppLogger.logDebug("QQInfo: Canceled");
		}
	};
	
	@Override
	public void authorize(IAuthorizeListener oRequestHandler) {
		if (oRequestHandler != null) {
			// A new client is created on each authorize call with the listener's activity; if
			// creation returns null, nothing is stored and nothing is reported.
			tencentClient = Tencent.createInstance("YOUR_QQ_APP_ID", oRequestHandler.getActivity());
			if (tencentClient != null) {
				listener = oRequestHandler;				
				notifyStart();
				tencentClient.login(oRequestHandler.getActivity(), "all", onLoginListener);
			}
		}
	}

	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent oData) {
		// Only results with request code 11101 go to the SDK, which then calls onLoginListener;
		// all other results are ignored.
		if (nRequestCode == 11101) {
			Tencent.onActivityResultData(nRequestCode, nResultCode, oData, onLoginListener);
		}
	}
	
	private void notifyStart() {
		listener.onResult(QqAuthorize.class, 0, 1);
	}
	
	private void notifyFailure() {
		listener.onResult(QqAuthorize.class, 0, 0);
	}

}
