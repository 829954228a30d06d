/*
 * Decides what a chat connection panel shows and drives automatic reconnects. It reads a numeric
 * connect state from the profile's chat client throttle or from applyConnectState (1 connected, 2
 * handled as error, 0 after stop). That state and the chat-load status become a ConnectionState
 * that is pushed to the attached ControlConnectionState. In ERROR a Handler countdown polls every
 * 500 ms, and when it runs out the view is asked to reconnect. A return of connectivity while an
 * error is flagged resets state and reconnects at once.
 */
package com.zenvitor.android.ui.custom.connection;

import android.os.Handler;

import com.zenvitor.android.common.help_classes.ReceiverConnectivity;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState.ConnectionState;
import com.zenvitor.travel.android.R;

class ConnectionExecutor implements ReceiverConnectivity.IConnectivityListener {
	private ProfileContext profile;
	private ControlConnectionState view;
	private boolean hasMore;
	private boolean errorShown;
	private boolean hidePending;
	/**
	 * Milliseconds from errorStartTime to a reconnect; recomputed whenever a countdown starts with
	 * errorStartTime at 0.
	 */
	private long retryDelay;
	private long detachTime;

	private int connectState = 0;
	private ConnectionState state = ConnectionState.HIDDEN;
	private Handler handler = new Handler();
	private Handler hideHandler = new Handler();

	private Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			scheduleReconnect();
		}
	};

	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			if (hidePending){
				hidePending = false;
				refreshState();
			}
		}
	};
	
	/**
	 * Both start from persisted user settings, so a countdown written by an earlier executor
	 * carries on.
	 */
	private int attempts = AppConfig.instance.getUserSettings().getChatReconnectingAttempt();			//number of retry atempts
	private long errorStartTime = AppConfig.instance.getUserSettings().getChatStartAutoReconnectingTime();	//start of reconnecting time
	
	ConnectionExecutor(){
		ReceiverConnectivity.instance.addListener(this);
	}
	
	public void attach(ProfileContext profileContext, ControlConnectionState connectionVeiw){
		profile = profileContext;
		view = connectionVeiw;
		
		if (view != null){
			//check detach time
			long curTime = System.currentTimeMillis();
			// A detach more than 10 s ago, or a detachTime ahead of the clock, resets state unless
			// an error shows: reattaching 5000 ms after detach keeps it, 15000 ms stops.
			if ((detachTime != 0) && ((detachTime > curTime) || ((detachTime + 10000) < curTime)) && (state != ConnectionState.ERROR))
				stop();
			else
				detachTime = 0; //reset detach time
				
			hasMore = false;
			// Profile must be non-null here, since syncConnectState dereferences it.
			syncConnectState();
			if (state == ConnectionState.ERROR){
				view.showState(state);
				scheduleReconnect();
			}else
				refreshState();
		}
	}
	
	public void detach(){
		profile = null;
		view = null;
		detachTime = System.currentTimeMillis();
	}
	
	private void refreshState(){
		if (profile == null)
			return;
		
		if (connectState == 1){
			setState(ConnectionState.HIDDEN, true);
			return;
		}
			
		//get time when offline
		long timeOffline = profile.getChatClient().getThrottle().getElapsed();
		//get user settings
		ChatSettings chatSettings = profile.getLocation();
		if ((timeOffline < 0) || (chatSettings == null)){
			setState(ConnectionState.HIDDEN, true);
			return;
		}
		
		boolean hasMessages = chatSettings.isChatsLoaded();
		// With chats loaded the panel stays hidden for the first 10 s offline: offline 3000 ms
		// gives delay 7000, after which hideTask reruns this and CONNECTING shows. With no chats
		// the delay is 0 and LOADING shows at once; developer mode skips the wait.
		long delay = !hasMessages ? 0 : (10000 - timeOffline);
		if (delay > 0 && !AppConfig.instance.getNetworkConfig().isDeveloperMode()){
			setState(ConnectionState.HIDDEN, false);
			hidePending = true;
			hideHandler.postDelayed(hideTask, delay);
		}else{ 
			hidePending = false;
			ConnectionState state = hasMessages ? ConnectionState.CONNECTING : ConnectionState.LOADING;
			setState(state, false);
		}
	}
	
	/**
	 * Only a change to 1 acts: it clears retry counters and the error flag and sets HIDDEN
	 * directly, without redrawing and without the ERROR guard in setState.
	 */
	private void syncConnectState(){
		int newState = profile.getChatClient().getThrottle().getState();
		if (connectState != newState){
			connectState = newState;
			//hide state when connected
			if (connectState == 1){
				resetRetry();
				setErrorShown(false);
				state = ConnectionState.HIDDEN;
			}
		}
	}
	
	void applyConnectState(int connectState){
		this.connectState = connectState;
		
		if (this.connectState == 1){
			//hide state when connected
			setErrorShown(false);
			if (hasMore)
				setHasMore(true);
			else
				setState(ConnectionState.HIDDEN, false);
		}else if (this.connectState == 2){
			setState(ConnectionState.ERROR, false);
		}
	}
	
	/**
	 * Ignored without a profile; the flag is kept, but the panel only changes while connected, and
	 * a pending delayed hide is dropped.
	 */
	void setHasMore(boolean hasMore){
		if (profile == null)
			return;
		
		this.hasMore = hasMore;
				
		if (connectState != 1)
			return;
		hidePending = false;
		//show loading state only if there are no messages
		ChatSettings chatSettings = profile.getLocation(); 
		if (this.hasMore && (chatSettings != null)){
			if (!chatSettings.isChatsLoaded())
				setState(ConnectionState.LOADING, false);
			else
				setState(ConnectionState.HIDDEN, false);
		}else
			setState(ConnectionState.HIDDEN, false);
	}
	
	public void setState(ConnectionState state, boolean forced){

		if (profile != null)
			syncConnectState();
		
		// Once in ERROR, a non-forced CONNECTING or HIDDEN is ignored while a countdown runs
		// (errorStartTime above 0); LOADING and ERROR always apply. The view is redrawn with the
		// kept state even when a request is rejected.
		if (forced || (this.state != ConnectionState.ERROR || (
			state != ConnectionState.CONNECTING && state != ConnectionState.HIDDEN || errorStartTime <= 0
			))
		)
			this.state = state;	//ignore state if already error state
		
		if (view != null)
			view.showState(this.state);
		
		// Each call that leaves ERROR in place flags the error and restarts the countdown; the
		// pending task is removed first, so tasks never stack.
		if (this.state == ConnectionState.ERROR){
			setErrorShown(true);
			scheduleReconnect();
		}
	}

	/**
	 * Zeroing the persisted attempts and start time makes the next error begin at the minimum
	 * delay.
	 */
	void resetRetry(){
		handler.removeCallbacks(reconnectTask);
		attempts = 0;
		AppConfig.instance.getUserSettings().setChatReconnectingAttempt(attempts);
		errorStartTime = 0;
		AppConfig.instance.getUserSettings().setChatStartAutoReconnectingTime(errorStartTime);
	}

	private void scheduleReconnect(){
		handler.removeCallbacks(reconnectTask);
		
		if (state == ConnectionState.ERROR){
			long maxDelay;
			
			if (errorStartTime == 0 || retryDelay == 0){
				if (errorStartTime == 0){
					errorStartTime = System.currentTimeMillis();
					AppConfig.instance.getUserSettings().setChatStartAutoReconnectingTime(errorStartTime);
				}
				boolean offline = ProgramHelper.getProgramController().isOffline();
				long minDelay = offline ? 30000 : 10000; //30 or 10 seconds
				long incDelay = offline ? 10000 : 5000;  //10 or  5 seconds
				maxDelay = offline ? 60000 : 30000; //60 or 30 seconds
				// Online this is 10000 + 5000 × attempts, capped at 30000: attempt 2 waits 20000,
				// attempt 5 gives 35000 and is capped to 30000. Offline, attempt 1 waits 40000.
				retryDelay = minDelay + incDelay * attempts;
				if (retryDelay > maxDelay) retryDelay = maxDelay;
			}

			long delay = System.currentTimeMillis() - errorStartTime;
			if (delay < retryDelay){
				// Remaining whole seconds, shown as at least 1: 800 ms left truncates to 0 and
				// displays 1.
				int sec = (int)((retryDelay - delay) / 1000);
				if (view != null)
					view.setReconnectingText(String.format(ProgramHelper.getString(R.string.reconnecting_in_secconds), sec == 0 ? 1 : sec));
				handler.postDelayed(reconnectTask, 500);
			}else{
				// Countdown over: the next error starts a fresh cycle with one more attempt, and
				// the view is asked to reconnect.
				errorStartTime = 0;
				attempts++;
				AppConfig.instance.getUserSettings().setChatStartAutoReconnectingTime(errorStartTime);
				AppConfig.instance.getUserSettings().setChatReconnectingAttempt(attempts);
				if (view != null)
					view.startReconnect();
			}
		}
	}

	public void stop(){
		stop(false);
	}
	/**
	 * Returns to a hidden, disconnected state without redrawing the view; skipErrors keeps the
	 * error flag and sends no notification.
	 */
	public void stop(boolean skipErrors){
		try {
			hasMore = false;
			hidePending = false;
			connectState = 0;
			state = ConnectionState.HIDDEN;
			if (!skipErrors)
				setErrorShown(false);
			resetRetry();
			hideHandler.removeCallbacks(hideTask);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	private void setErrorShown(boolean errorShown){
		if (errorShown == this.errorShown)
			return;
		this.errorShown = errorShown;
		if (view != null)
			view.setErrorVisible(this.errorShown);
	}
	
	boolean isErrorShown(){
		return errorShown;
	}

	// Anything but 1 (connected) counts, so an executor that was stopped reads as disconnected.
	boolean isDisconnected(){
		return connectState != 1;
	}

	@Override
	public void onConnectivityChanged(boolean avaliabled) {
		if (!avaliabled || !errorShown)
			return;
		if ((view != null) && (state == ConnectionState.ERROR)){
			stop(true);
			view.startReconnect();
		}else
			stop(true);
	}
}
