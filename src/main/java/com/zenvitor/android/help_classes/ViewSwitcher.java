/*
 * Shows one of two views and sets the other to GONE, so it takes no layout space. The container's
 * visibility is controlled separately.
 */
package com.zenvitor.android.help_classes;

import android.view.View;

public class ViewSwitcher <J extends View, T extends View >{

    private final View container;
    private final J firstView;
    private final T secondView;

    public ViewSwitcher(View container, J firstView, T secondView){
        this.container = container;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    public T getSecondView(){
        return secondView;
    }

    public void setShowFirst(boolean value){
        firstView.setVisibility(value ? View.VISIBLE : View.GONE);
        // The two views are always set to opposite visibility. The container is left untouched, so
        // setContainerVisible(false) hides both whatever this shows.
        secondView.setVisibility(!value ? View.VISIBLE : View.GONE);
    }

    public void setContainerVisible(boolean value){
        container.setVisibility(value ? View.VISIBLE : View.GONE);
    }
}
