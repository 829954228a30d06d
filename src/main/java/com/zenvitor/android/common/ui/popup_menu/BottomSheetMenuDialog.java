/*
 * Bottom-sheet menu. The caller adds items and an optional header, then calls show. show builds
 * the content view once, wraps it in a dialog from Dialogs.createBottomSheetDialog, and watches
 * for dismissal. A tap on a row passes that row's eventId to the listener and then closes the
 * menu. After the first layout pass, every row is set to the width of the widest row. The view is
 * inflated and populated only once, so the header and items must be set before the first show.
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
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetMenuDialog implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private IMenuListener listener;
    private List<MenuItem> items;
    /**
     * Set only while a dialog is open. show does nothing while it is non-null, and both dismiss
     * paths reset it to null.
     */
    private DialogContainer menuDialog;
    /**
     * Inflated on the first show and reused on each later show.
     */
    private View contentView;
    private TextView headerText;
    private LinearLayout menuPanel;
    private String header;
    private int menuLayoutId = R.layout.layout_bottom_sheet_menu;
    private int itemLayoutId = R.layout.layout_bottom_sheet_menu_item;

    public BottomSheetMenuDialog(IMenuListener listener) {
        this.listener = listener;
        items = new ArrayList<MenuItem>();
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Items keep insertion order. A null imageRes hides the icon, and a null or empty text hides
     * the label.
     */
    public void addItem(int eventId, Integer imageRes, String text) {
        items.add(new MenuItem(eventId, imageRes, text));
    }

    /**
     * Does nothing when no dialog is open. Otherwise the finally block clears the field and
     * notifies the listener, even if the dialog's dismiss throws.
     */
    public void dismiss() {
        if (menuDialog != null)
            try {
                menuDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                menuDialog = null;
                if (listener != null)
                    listener.onMenuDismissed();
            }
    }

    /**
     * A call while a dialog is already open is ignored.
     */
    public void show(Activity activity) throws Exception {
        if (menuDialog == null) {
            menuDialog = Dialogs.createBottomSheetDialog(activity, inflateView(activity));
            // Fires when the dialog closes. It clears the field so a later show can open a new
            // dialog around the same cached content view.
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    menuDialog = null;
                    if (listener != null)
                        listener.onMenuDismissed();
                }
            });
            menuDialog.show();
        }
    }

    /**
     * Inflated with a null parent, so the root's layout params from XML are not applied. The
     * result is cached in contentView.
     */
    private View inflateView(Context context) {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(menuLayoutId, null);
            bindViews(context);
            populateMenu(context);
        }
        return contentView;
    }

    private void bindViews(Context context) {
        menuPanel = (LinearLayout) contentView.findViewById(R.id.pnlMenu);
        headerText = (TextView) contentView.findViewById(R.id.txtHeader);
    }

    private void populateMenu(Context context) {
        // Each row gets a fixed pixel height, taken from a dimension resource.
        int itemHeight = ContextHelper.getContextResources().getDimensionPixelSize(R.dimen.bottom_sheet_menu_item_height);
        // A null or empty header hides the header view entirely.
        if (TextUtils.isEmpty(header)) {
            headerText.setText("");
            headerText.setVisibility(View.GONE);
        } else {
            headerText.setText(header);
            headerText.setVisibility(View.VISIBLE);
        }
        // Removes existing rows first, so the panel shows only the current items.
        menuPanel.removeAllViews();
        for (MenuItem item : items) {
            menuPanel.addView(createItemView(context, item), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Width equalization must wait for a layout pass, because child widths are zero until
        // then.
        menuPanel.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Passes before the panel has a width are skipped. For example, rows measured at 180, 240
        // and 200 px all become 240 px. The listener then removes itself, so this runs once.
        if (menuPanel.getWidth() > 0) {
            int width = 0;
            for (int i = 0; i < menuPanel.getChildCount(); i++) {
                width = Math.max(menuPanel.getChildAt(i).getWidth(), width);
            }
            for (int i = 0; i < menuPanel.getChildCount(); i++) {
                menuPanel.getChildAt(i).getLayoutParams().width = width;
            }
            menuPanel.requestLayout();
            menuPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private View createItemView(Context context, MenuItem item) {
        View view = LayoutInflater.from(context).inflate(itemLayoutId, null);
        // The tag carries the MenuItem back to onClick, which reads its eventId.
        view.setOnClickListener(this);
        view.setTag(item);

        //image
        if (item.getImageRes() == null)
            view.findViewById(R.id.img).setVisibility(View.GONE);
        else
            ((ImageView) view.findViewById(R.id.img)).setImageResource(item.getImageRes());

        //text
        if (TextUtils.isEmpty(item.getText()))
            view.findViewById(R.id.txt).setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.txt)).setText(item.getText());

        return view;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The listener receives onItemSelected before dismiss triggers onMenuDismissed.
            listener.onItemSelected(((MenuItem) v.getTag()).getEventId());
        }
        dismiss();
    }

    /**
     * Immutable row description. imageRes is boxed so that null can mean no icon.
     */
    public static class MenuItem {
        public final int eventId;
        public final String text;
        public final Integer imageRes;

        public MenuItem(int eventId, Integer imageRes, String text) {
            this.eventId = eventId;
            this.text = text;
            this.imageRes = imageRes;
        }

        public String getText() {
            return text;
        }

        public Integer getImageRes() {
            return imageRes;
        }

        public int getEventId() {
            return eventId;
        }
    }

    /**
     * Callbacks for a chosen row's event id and for the menu closing.
     */
    public interface IMenuListener {
        public void onItemSelected(int eventId);

        public void onMenuDismissed();
    }
}
