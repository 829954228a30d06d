/*
 * Broadcast receiver that turns two intent actions into calls on an optional FindUserCallback. An
 * InvalidateCache intent passes its integer Id extra on. An ActionProfileImage intent whose Tag is
 * InvalidateViewSearch triggers a search-view invalidation.
 */
package com.zenvitor.android.servers.central;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FindUserBroadcastReceiver extends BroadcastReceiver {
	public interface FindUserCallback{
		void onCacheInvalidated(int userId);
		void onViewSearchInvalidated();
	}

	/**
	 * While this is null, matching intents produce no callback.
	 */
	private FindUserCallback listener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without extras are dropped for both actions.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if ("InvalidateCache".equals(intent.getAction())) {
				// Bundle.getInt gives 0 when the Id extra is missing.
				int userId = bundle.getInt("Id");
				if (listener != null)
					listener.onCacheInvalidated(userId);
			}
			else if("ActionProfileImage".equals(intent.getAction())){
				String tag = bundle.getString("Tag");
				if("InvalidateViewSearch".equals(tag) && listener != null)
					listener.onViewSearchInvalidated();
			}
		}
	}
}
