/*
 * A LinearLayout panel that shows one of four chat connection states, while the decisions live in
 * a single static ConnectionExecutor created on first use and shared by every panel. Public calls
 * forward to that executor, which calls back showState, setReconnectingText, setErrorVisible and
 * startReconnect. The host's ConnectionListener turns those calls into reconnect and loading
 * actions.
 */
package com.zenvitor.android.ui.custom.connection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class ControlConnectionState extends LinearLayout implements View.OnClickListener {

	public static enum ConnectionState{
		HIDDEN,
		CONNECTING,
		LOADING,
		ERROR
	}
	
	/**
	 * Shared by all panels: true after showing LOADING, CONNECTING or ERROR, false after HIDDEN.
	 */
	public static boolean active;
	private ConnectionListener listener;	//call back
	/**
	 * One executor for every instance, so connecting another panel makes it the only view the
	 * executor updates.
	 */
	private static ConnectionExecutor executor;
	
	public static interface ConnectionListener{
		void getServerClient();
		void initFacebook();
		void onLoading(boolean isLoading);
	}
	
	private ConnectionExecutor getExecutor(){
		if (executor == null)
			executor = new ConnectionExecutor();
		return executor;
	}
	
	/**
	 * Stops the shared executor and clears its error flag; does nothing before any panel has used
	 * it.
	 */
	public static void resetAll(){
		if (executor != null)
			executor.stop(false);
	}
	
	public ControlConnectionState(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ControlConnectionState(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ControlConnectionState(Context context) {
		super(context);
	}
	
	public void connect(ProfileContext profileContext) {
		getExecutor().attach(profileContext, this);
	}
	/**
	 * Detach only records the time; connecting again within 10 s keeps the current state.
	 */
	public void disconnect() {
		getExecutor().detach();
	}
	
	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}
	
	public void setHasMore(boolean hasMore) {
		getExecutor().setHasMore(hasMore);
	}

	public void setConnectState(int connectState) {
		getExecutor().applyConnectState(connectState);
	}
	
	public boolean isErrorShown(){
		return getExecutor().isErrorShown();
	}
	
	public boolean isDisconnected(){
		return getExecutor().isDisconnected();
	}
	
	/**
	 * Each case clears the old children first, so exactly one state layout is shown.
	 */
	void showState(ConnectionState state){
		switch(state){
		case HIDDEN:
			active = false;
			removeAllViews(); //remove previous state
			setVisibility(GONE);
			break;
		case LOADING:
			active = true;
			removeAllViews(); //remove previous state
			setVisibility(VISIBLE);
			if (ProgramHelper.getProgramController().isOffline())
				setBackgroundResource(R.drawable.skin_chat_panel_state_offline);
			else
				setBackgroundResource(R.drawable.skin_chat_panel_state_loading);
			// LOADING and CONNECTING share one layout and differ only in text.
			View viewLoading = LayoutInflater.from(getContext()).inflate(R.layout.layout_chatstateloading, null);
			((TextView)viewLoading.findViewById(R.id.txt)).setText(getContext().getString(R.string.loading));
			addView(viewLoading, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			break;
		case CONNECTING:
			active = true;
			removeAllViews(); //remove previous state
			setVisibility(VISIBLE);
			if (ProgramHelper.getProgramController().isOffline())
				setBackgroundResource(R.drawable.skin_chat_panel_state_offline);
			else
				setBackgroundResource(R.drawable.skin_chat_panel_state_loading);
			View viewConnecting = LayoutInflater.from(getContext()).inflate(R.layout.layout_chatstateloading, null);
			((TextView)viewConnecting.findViewById(R.id.txt)).setText(getContext().getString(R.string.connecting));
			addView(viewConnecting, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			break;
		case ERROR:
			active = true;
			removeAllViews(); //remove previous state
			setVisibility(VISIBLE);
			// Both error layouts must contain btnRetry, since the lookup below is used without a
			// null check.
			int layoutID = R.layout.layout_chatstateerror; 
			if (ProgramHelper.getProgramController().isOffline()){
				setBackgroundResource(R.drawable.skin_chat_panel_state_offline);
				layoutID = R.layout.layout_chatstateoffline;
			}else
				setBackgroundResource(R.drawable.skin_chat_panel_state_error);
			View viewError = LayoutInflater.from(getContext()).inflate(layoutID, null);
			viewError.findViewById(R.id.btnRetry).setOnClickListener(this);
			addView(viewError, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			break;
		}
	}
	
	/**
	 * Does nothing when the current layout has no txtReconnecting view, such as while LOADING.
	 */
	void setReconnectingText(String txt) {
		View txtReconnecting = findViewById(R.id.txtReconnecting);
		if (txtReconnecting != null)
			((TextView)txtReconnecting).setText(txt);
	}
	
	/**
	 * Retry zeroes the countdown. Only with a listener is CONNECTING forced past the error guard
	 * and initFacebook called; otherwise the error panel stays.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnRetry:
			getExecutor().resetRetry();
			if (listener != null){
				getExecutor().setState(ConnectionState.CONNECTING, true);
				listener.initFacebook();
			}
			break;
		}
	}

	void setErrorVisible(boolean errorVisible){
		if (listener != null){
			listener.onLoading(errorVisible);
		}
	}

	/**
	 * Forcing CONNECTING gets past the ERROR guard in setState; without a listener nothing happens
	 * and the error stays shown.
	 */
	void startReconnect() {
		if (listener != null){
			getExecutor().setState(ConnectionState.CONNECTING, true);
			listener.getServerClient();
		}
	}
}
