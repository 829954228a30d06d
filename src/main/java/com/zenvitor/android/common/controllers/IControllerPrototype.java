package com.zenvitor.android.common.controllers;

import android.view.View;

import com.zenvitor.android.common.models.IModelPrototype;

public interface IControllerPrototype {
    View getView();
    void bind(IModelPrototype data, int position);
    IControllerPrototype getParent();

    /**
     * A new controller of this kind, for a new row.
     */
    default IControllerPrototype createController() {
        return getParent();
    }
}
