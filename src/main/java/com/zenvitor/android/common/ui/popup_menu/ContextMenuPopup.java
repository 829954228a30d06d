/*
 * Context menu shown as a popup anchored to a target view at given offsets. The caller may set
 * custom menu and row layouts through chained setters, adds items, then calls show. show inflates
 * and populates the content once, and passes it to Dialogs.createPopupDialog. Clicking a row
 * reports its eventId to the listener and dismisses the popup. The first layout pass widens every
 * wrap-content row to the widest row. Layouts and items must be set before the first show, because
 * the content view is cached.
 */
package com.zenvitor.android.common.ui.popup_menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuPopup implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private List<ContextMenuItem> items;
    private View contentView;
    /**
     * Receives item selections and dismissal notices. A null listener is allowed and is skipped.
     */
    private IContextMenuListener listener;
    /**
     * Set only while a popup exists. show does nothing while it is non-null.
     */
    private DialogContainer dialog;
    private int layoutId = R.layout.layout_context_menu;
    private int itemLayoutId = R.layout.layout_context_menu_item;
    private LinearLayout menuPanel;

    public ContextMenuPopup(IContextMenuListener listener) {
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * Returns this for chaining. It only takes effect before the first show, since the content
     * view is inflated once.
     */
    public ContextMenuPopup setLayoutId(int layoutId){
        this.layoutId = layoutId;
        return this;
    }

    /**
     * Alias of setLayoutId.
     */
    public ContextMenuPopup setLayout(int layoutId){
        return setLayoutId(layoutId);
    }

    /**
     * Alias of setItemLayoutId.
     */
    public ContextMenuPopup setItemLayout(int itemLayoutId){
        return setItemLayoutId(itemLayoutId);
    }

    public ContextMenuPopup setItemLayoutId(int itemLayoutId){
        this.itemLayoutId = itemLayoutId;
        return this;
    }

    public void addItem(int eventId, Integer imageRes, String text) {
        items.add(new ContextMenuItem(eventId, imageRes, text));
    }

    /**
     * The field is cleared before the dialog's dismiss and the listener notified in finally, even
     * when the dialog's dismiss throws.
     */
    public void dismiss() {
        DialogContainer current = dialog;
        // Clearing the field first means the dismiss listener sees a changed field and returns
        // early. The listener is therefore told only once, in the finally block.
        dialog = null;
        if(current != null)
            try{
                current.dismiss();
            }catch(Exception e){e.printStackTrace();}
            finally{
                if(listener != null)
                    listener.onMenuDismissed();
            }
    }

    /**
     * The anchor view and offsets go straight to popup creation. A call while a dialog is set does
     * nothing.
     */
    public void show(Activity activity, View placementTarget, int offsetX, int offsety) throws Exception {
        if(dialog == null){
            dialog = Dialogs.createPopupDialog(activity, placementTarget, inflateView(activity), offsetX, offsety);
            // Captured so the dismiss callback can tell whether this dialog is still the current
            // one.
            final DialogContainer created = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Ignores the callback when the field was already cleared or replaced, for
                    // example by dismiss(). This prevents a second onMenuDismissed.
                    if(ContextMenuPopup.this.dialog != created)
                        return;
                    ContextMenuPopup.this.dialog = null;
                    if(listener != null)
                        listener.onMenuDismissed();
                }
            });
        }
    }

    private View inflateView(Context context) {
        if (contentView == null) {
            // Inflated with a null parent and cached, so later shows reuse the same rows.
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
            bindViews(context);
            populateMenu(context);
        }
        return contentView;
    }

    private void bindViews(Context context) {
        menuPanel = (LinearLayout) contentView.findViewById(R.id.pnlMenu);
    }

    private void populateMenu(Context context) {
        menuPanel.removeAllViews();
        for (ContextMenuItem item : items) {
            // Rows wrap their content, so their widths differ until onGlobalLayout resizes them.
            menuPanel.addView(createItemView(context, item), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        menuPanel.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Skips passes before measurement. For example, rows 120, 200 and 150 px wide all become
        // 200 px. The listener then removes itself, so this runs once.
        if(menuPanel.getWidth() > 0){
            int width = 0;
            for(int i = 0; i < menuPanel.getChildCount(); i++){
                width = Math.max(menuPanel.getChildAt(i).getWidth(), width);
            }
            for(int i = 0; i < menuPanel.getChildCount(); i++){
                menuPanel.getChildAt(i).getLayoutParams().width = width;
            }
            menuPanel.requestLayout();
            menuPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private View createItemView(Context context, ContextMenuItem item) {
        View view = LayoutInflater.from(context).inflate(itemLayoutId, null);
        view.setOnClickListener(this);
        // The tag carries the ContextMenuItem back to onClick.
        view.setTag(item);

        //image
        if(item.getImageRes() == null)
            view.findViewById(R.id.img).setVisibility(View.GONE);
        else
            ((ImageView)view.findViewById(R.id.img)).setImageResource(item.getImageRes());

        //text
        if(TextUtils.isEmpty(item.getText()))
            view.findViewById(R.id.txt).setVisibility(View.GONE);
        else
            ((TextView)view.findViewById(R.id.txt)).setText(item.getText());

        return view;
    }

    /**
     * Linear scan that returns the first item with this id, or null if none matches. With
     * duplicate ids, the earliest added item wins.
     */
    public ContextMenuItem findItemById(int id){
        for(ContextMenuItem item : items){
            if(item.getEventId() == id)
                return item;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The listener receives the event before dismiss notifies onMenuDismissed.
            listener.onItemSelected(((ContextMenuItem)v.getTag()).getEventId());
        }
        dismiss();
    }

    /**
     * True when no items have been added.
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    public interface IContextMenuListener {
        public void onMenuDismissed();

        public void onItemSelected(int eventId);
    }

    /**
     * Immutable row description. A null imageRes means no icon.
     */
    public static class ContextMenuItem{
        public final int eventId;
        public final String text;
        public final Integer imageRes;
        public ContextMenuItem(int eventId, Integer imageRes, String text){
            this.eventId = eventId;
            this.text = text;
            this.imageRes = imageRes;
        }

        public String getText(){
            return text;
        }

        public Integer getImageRes() {
            return imageRes;
        }

        public int getEventId() {
            return eventId;
        }
    }
}
