/*
 * A started service that checks the session every five minutes. A Timer fires at once and then
 * every 300000 ms (1000 * 60 * 5), posting an empty message to a handler. The handler goes on only
 * if the profile is complete, a base URL is set and the program controller isn't busy.
 * refreshSession then fetches a session on a new thread, but only when none is stored, and saves a
 * non-empty one to preferences.
 */
package com.zenvitor.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.rest.request.session.GetSessionRequest;
import com.zenvitor.android.rest.response.LoginResponse;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class OnLineService extends Service
{
	private Timer timer;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, so the
	 * checks run there rather than on the Timer thread.
	 */
	Handler sessionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (DisplayFormatter.isProfileComplete() && AppUtils.getApiBaseUrl() != null && !ProgramHelper.getProgramController().isBusy())
			{
				refreshSession();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients can't bind; the service runs only when started.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		timer = new Timer();

		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				sessionHandler.sendEmptyMessage(0);
			}
		}, 0, 1000 * 60 * 5);
	}

	@Override
	public void onDestroy()
	{
		// The timer posts the messages and the handler may still hold some, so both are cleared
		// here.
		timer.cancel();
		sessionHandler.removeMessages(0);
		super.onDestroy();
	}

	private void refreshSession()
	{
		if ((AppUtils.getSessionId(this) == null || "".equals(AppUtils.getSessionId(this))) && DisplayFormatter.isProfileComplete())
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						GetSessionRequest sessionRequest = new GetSessionRequest(SessionManager.getCurrentAccount().getLanguageTools());
						LoginResponse sessionResp = sessionRequest.execute();
						if (sessionResp != null) {
							String session = sessionResp.getSession();
							if (session != null && !"".equals(session))
								UiHelper.savePreferenceIn(ProgramHelper.getAppContext(), "MyCurrentSession", session, "session");
						}
                    } 
                    catch (IOException e) { e.printStackTrace(); }
				}
			}).start();
		}
	}

}
