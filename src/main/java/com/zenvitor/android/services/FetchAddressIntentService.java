/*
 * An IntentService with a null worker-thread name whose handler does nothing with each intent it
 * receives.
 */
package com.zenvitor.android.services;

import android.app.IntentService;
import android.content.Intent;

public class FetchAddressIntentService extends IntentService {
	
	public FetchAddressIntentService() {
		super(null);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
