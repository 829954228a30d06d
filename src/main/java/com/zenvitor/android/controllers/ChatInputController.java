/*
 * Base class for the chat bar's input panels. Each subclass supplies its own view and InputMode
 * type, and the host drives it through lifecycle hooks. getView, getType, onRefresh and onLeave
 * must be implemented; the other hooks do nothing by default, and onBackPressed by default does
 * not consume back.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;

public abstract class ChatInputController {
	private static int counter = 0;
	protected Context context;
	protected HudRootView rootView;
	private IKeyboardHolder keyboardHolder;
	
	protected ChatInputController(Context context, HudRootView rootView, IKeyboardHolder keyboardHolder)
	{
		this.context = context;
		this.rootView = rootView;	
		this.keyboardHolder = keyboardHolder;
	}
	
	protected IKeyboardHolder getKeyboardHolder() {
		return keyboardHolder;
	}
	
	/**
	 * Falls back to the application-wide context when the controller was built with a null
	 * context.
	 */
	protected Context getContext() {
		return context != null ? context : ProgramHelper.getContext(); 
	}
	
	public abstract View getView();
	public abstract EntityTypes.InputMode getType();
	public void onResume() {}	
	public void onPause() {}	
	public void onKeyboardHeight(int heightDiff) {}
	public boolean onBackPressed() { return false; }
	public abstract void onRefresh(boolean forced, Object data);
	public void onHidden() {}	
	public void onDialogResult(boolean dialogResult) {}
	public abstract void onLeave();
	public void onDestroy() { }
}
