/*
 * Base holder for one settings row view. It keeps the row View and looks up its title, divider,
 * arrow and badge by id, and it handles visibility, enabling, listeners and a holder-side tag.
 * Subclasses override setEnabled, setClickListener or setBackgroundColor to send these calls to
 * their own controls.
 */
package com.zenvitor.android.controllers;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

public class SettingsItemHolder {
    private ViewStub badgeStub;
    private TextView badgeView;
    /**
     * Held by the holder, separate from the View's own tag.
     */
    private Object tag;
    protected View itemView;

    public TextView getBadgeView() {
        // A ViewStub inflates only once and then leaves the hierarchy, so the result is cached; a
        // second lookup would find no stub. Rows without the stub get null on each call.
        if(badgeView == null) {
            View v = itemView.findViewById(R.id.viewStubBadge);
            if (v != null) {
                badgeStub = (ViewStub) v;
                badgeView = (TextView) badgeStub.inflate();
            }
        }
        return badgeView;
    }

    public SettingsItemHolder(View itemView) {
        this.itemView = itemView;
    }

    /**
     * Readies a freshly built row before its title and value are set: shown, enabled, with its
     * divider.
     */
    public void init() {
        // Goes through the overridable setters, so subclass versions run; the switch row, for one,
        // also enables its toggle and label.
        setVisible(true);
        setEnabled(true);
        setDividerVisible(true);
    }

    /**
     * Lays the row out again after its content changed.
     */
    public void refresh() {
        itemView.requestLayout();
        // requestLayout measures the row again, and invalidate redraws it even when its size stays
        // the same.
        itemView.invalidate();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        itemView.setOnClickListener(clickListener);
    }

    public void setLongClickListener(View.OnLongClickListener clickListener) {
        itemView.setOnLongClickListener(clickListener);
    }

    public int getItemId() {
        return itemView.getId();
    }

    public void hideDivider(){
        View divider = itemView.findViewById(R.id.divider);
        if(divider != null){
            divider.setVisibility(View.GONE);
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean value) {
        itemView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(boolean value) {
        itemView.setEnabled(value);
    }

    public View getItemView() {
        return itemView;
    }

    public void setDividerVisible(boolean value) {
        // Rows without a divider are skipped.
        View v = getItemView().findViewById(R.id.divider);
        if(v != null)
            v.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the row's header text (txtHeader).
     */
    public void setTitle(CharSequence title) {
        getTitleLabel().setText(title);
    }

    public TextView getTitleLabel() {
        // Looked up on each call; setTitle needs the row to contain txtHeader.
        return (TextView) itemView.findViewById(R.id.txtHeader);
    }

    /**
     * Shows or hides the "next" arrow of the row; rows without one are left as they are.
     */
    public void setArrowVisible(boolean visible) {
        View next = itemView.findViewById(R.id.pnlImgNext);
        if (next != null)
            next.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackgroundColor(int color) {
        getItemView().setBackgroundColor(color);
    }

    public void setBadgeText(String value, boolean isVisible) {
        TextView txt = getBadgeView();
        // Null when the row has no badge stub, and then the call does nothing.
        if(txt != null) {
            txt.setText(value);
            txt.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
