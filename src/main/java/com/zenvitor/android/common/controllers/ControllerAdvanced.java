/*
 * Base for controllers that own one inflated view and a typed model. getView inflates layoutId
 * once, tags the view with the controller, then runs initViews before initListeners. bind swaps
 * models by calling onUnbind with the old one, which is null on the first bind, and then onBind
 * with the new one.
 */
package com.zenvitor.android.common.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.android.common.models.IModelPrototype;

public abstract class ControllerAdvanced<T extends IModelPrototype> implements IControllerPrototype {

    protected Context context;
    protected LayoutInflater inflater;
    protected View view;
    protected T model;
    protected int position;
    protected int layoutId;

    public ControllerAdvanced(Context context, int viewId) {
        this.context = context;
        this.layoutId = viewId;
    }

    @Override
    public View getView() {
        if(view == null) {
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutId, null);
            view.setTag(this);
            initViews();
            initListeners();
        }
        return view;
    }

    @Override
    public void bind(IModelPrototype model, int position) {
        onUnbind(this.model);
        // Unchecked cast: a model of another type is only noticed where a subclass uses it as T.
        this.model = (T)model;
        this.position = position;
        onBind(this.model);
    }

    protected void onBind(T model){}

    protected void onUnbind(T model){}

    protected void initViews(){ }
    protected void initListeners(){ }

    public T getModel(){
        return model;
    }
}
