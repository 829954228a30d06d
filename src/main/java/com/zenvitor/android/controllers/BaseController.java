/*
 * Abstract base for controllers that hold a context, the HUD root and a keyboard holder.
 * Subclasses must supply onDataChanged, getCellType, onResume and getRootView; the lifecycle,
 * index and keyboard hooks default to doing nothing.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;

public abstract class BaseController {
    private static int instanceCount = 0;

    private IKeyboardHolder keyboardHolder;

	protected Context context;
	protected HudRootView hudRoot;
	
	protected BaseController(Context context, final HudRootView hudRoot, IKeyboardHolder keyboardHolder){
		this.context = context;
		this.hudRoot = hudRoot;
        this.keyboardHolder = keyboardHolder;
	}

    protected IKeyboardHolder getKeyboardHolder() {
        return keyboardHolder;
    }

    protected Context getContext(){
        // Falls back to the app-wide context when the controller was built with a null context.
        return context != null ? context : ProgramHelper.getContext();
    }
	
	public abstract void onDataChanged(boolean dataChanged, Object param);
    public abstract EntityTypes.PhraseBookMode getCellType();
	
	public void onStart(){}
	public void onStop(){}
	public void onIndexChanged2(int _index){}
	/**
	 * Back navigation is refused unless a subclass overrides this.
	 */
	public boolean isBackAllowed(){return false;}
	public void refreshView(){}
	public void onPause(){}
	public void onKeyboardShown(){}
	public void onKeyboardHidden(){}
	public void onKeyboardHeightChanged(int height){}
	public abstract void onResume();
	public abstract View getRootView();
}
