/*
 * Abstract callback whose loading events all have empty default bodies, so a subclass overrides
 * only the events it needs. Each method receives the response type in its signature, and onLoaded
 * carries no data.
 */
package com.zenvitor.android.servers.central;

import com.zenvitor.android.common.authorize.AccountInfo;
import com.zenvitor.android.rest.response.AttachPhoneResponse;
import com.zenvitor.android.rest.response.BasicJsonResponse;
import com.zenvitor.android.rest.response.EmptyJsonResponse;
import com.zenvitor.android.rest.response.ResultResponse;
import com.zenvitor.android.rest.response.SuccessResponse;

public abstract class CentralListener {
	public void onFeedLoaded(ResultResponse response){}
	public void onAccountLoaded(AccountInfo info){}
	public void onProfileLoaded(EmptyJsonResponse response){}
	public void onSearchLoaded(SuccessResponse response){}
	public void onUserLoaded(BasicJsonResponse response){}
	public void onHostsLoaded(AttachPhoneResponse response){}
	public void onLoaded(){}
}
