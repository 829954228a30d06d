/*
 * Ties one row's check control to a SelectionRequestListener. It turns user check changes into
 * requestSelection calls with the bound position and undoes any change the listener refuses.
 */
package com.zenvitor.android.adapters.multiselect;

import android.view.View;
import android.widget.CompoundButton;

public abstract class SelectionHolder implements CompoundButton.OnCheckedChangeListener {
    private SelectionRequestListener listener;
    private int position;
    /**
     * Set while this code itself changes the check state, so that those changes are not reported
     * as requests.
     */
    private boolean ignoreCheckChange;

    public void setListener(SelectionRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the position for later requests and runs updateView under the guard, so setting the
     * check state while binding does not call requestSelection.
     */
    public void bind(Selectable item, int position, boolean checked, boolean isLimitExhausted){
        this.position = position;
        ignoreCheckChange = true;
        updateView(item, checked, isLimitExhausted);
        ignoreCheckChange = false;
    }

    public abstract View getItemView();

    public abstract void updateView(Selectable item, boolean checked, boolean isLimitExhausted);

    public abstract void toggle();

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!ignoreCheckChange) {
            if (listener != null) {
                if (!listener.requestSelection(position, isChecked)) {
                    // The guard keeps the revert from being reported as a new request.
                    ignoreCheckChange = true;
                    buttonView.setChecked(!isChecked);
                    ignoreCheckChange = false;
                }
            }
        }
    }
}
