/*
 * Builds a vertical list of check controls, one for each entry of PurposeHelper.purposes, and
 * converts between their checked states and an integer purpose mask. The control keyed 0 acts as
 * an "all" choice. The shared selectionListener keeps it exclusive with the others. select pushes
 * a mask into the controls and getSelectedMask reads one back. The listener and getSelectedMask
 * look up key 0 directly, so PurposeHelper.purposes must contain 0. getView returns the
 * RelativeLayout that wraps the list.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.PurposeHelper;
import com.zenvitor.travel.android.R;

public class FilterGroupController {

    private final Context context;
    private RelativeLayout root;
    private final LinearLayout container;
    /**
     * Controls keyed by purpose id; getSelectedMask uses the keys themselves as mask bits.
     */
    private SparseArray<IconTextCheckControl> buttons;

    /**
     * Checking purpose 0 unchecks every other control, and checking any other purpose unchecks
     * control 0. Unchecking changes nothing, so all controls can end up unchecked at once.
     */
    private final IconTextCheckControl.CheckedChangeListener selectionListener = new IconTextCheckControl.CheckedChangeListener() {
        @Override
        public void onChecked(IconTextCheckControl buttonControl, boolean checked) {
            if (checked) {
                int purposeId = (int) buttonControl.getData();
                if (purposeId == 0) {
                    for (int i = 0; i < buttons.size(); i++) {
                        int key = buttons.keyAt(i);
                        if (key != 0) {
                            IconTextCheckControl button = buttons.get(key);
                            button.setChecked(false);
                        }
                    }
                } else {
                    // If setChecked calls back into this listener, the false value stops at the
                    // checked test, so no loop forms.
                    IconTextCheckControl button = buttons.get(0);
                    button.setChecked(false);
                }
            }
        }
    };


    public FilterGroupController(Context context) {
        this.context = context;
        buttons = new SparseArray<IconTextCheckControl>();
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setDividerDrawable(ProgramHelper.getDrawable(R.drawable.divider7));
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        root = new RelativeLayout(this.context);
        root.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Buttons are created last because container must already exist to receive their views.
        createButtons();
    }

    private void createButtons() {

        for (Integer purpose : PurposeHelper.purposes) {
            IconTextCheckControl btnCtrl = new IconTextCheckControl(context);
            btnCtrl.setImageResource(PurposeHelper.getPurposeIcon(purpose))
                    .setText(PurposeHelper.getPurposeName(purpose))
                    .setData(purpose)
                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                    .setListener(selectionListener);
            container.addView(btnCtrl.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Keyed by purpose so select and getSelectedMask can map each key to its part of the
            // mask.
            buttons.put(purpose, btnCtrl);
        }
    }

    public void select(int purposeMask) {
        boolean all = purposeMask == 0;
        for (int i = 0; i < buttons.size(); i++) {
            int purpose = buttons.keyAt(i);
            IconTextCheckControl button = buttons.get(purpose);
            // A zero mask checks only the purpose 0 control. Any other mask checks each control
            // for which hasPurpose reports the purpose as present and unchecks the rest.
            button.setChecked((all && purpose == 0) || (!all && PurposeHelper.hasPurpose(purposeMask, purpose)));
        }
    }

    /**
     * Returns 0 when the purpose 0 control is checked. Otherwise it returns the bitwise OR of the
     * keys of the checked controls; for example, keys 2 and 8 checked give 10. With nothing
     * checked it returns -1, which keeps that case apart from the 0 that means all.
     */
    public int getSelectedMask(){
        int mask = 0;
        if(!buttons.get(0).isChecked()){
            for (int i = 0; i < buttons.size(); i++) {
                IconTextCheckControl button = buttons.valueAt(i);
                if(button.isChecked())
                    mask |= buttons.keyAt(i);
            }
            if(mask == 0)
                mask = -1;
        }
        return mask;
    }

    public View getView() {
        return root;
    }
}
