/*
 * Fills in and updates the main tab views: bindTabView sets a tab's tag, name and icon, and the
 * two setBadgeCount methods show or hide its count badge. The tab view must contain txtName,
 * imgAva and, for badges, txtBadge. Icons are loaded fresh on every bind, choosing the active
 * drawable when the tab is selected.
 */
package com.zenvitor.android.help_classes;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.travel.android.R;

public class TabViewBinder {
    public static final TabViewBinder instance = new TabViewBinder();

    public void bindTabView(View v, EntityTypes.MainTab mainTab, boolean isSelected) {
        // The tab enum is stored as the view's tag, so click code can read back which tab the view
        // stands for.
        v.setTag(mainTab);

        ((TextView) v.findViewById(R.id.txtName)).setText(getTabName(mainTab));

        ((ImageView) v.findViewById(R.id.imgAva))
                .setImageBitmap(getTabIcon(mainTab, isSelected));
    }

    /**
     * This variant hides an empty badge with GONE, so it gives up its layout space. The TextView
     * variant uses INVISIBLE, which keeps the space.
     */
    public void setBadgeCount(View v, int count) {
        TextView txtBadge = ((TextView) v.findViewById(R.id.txtBadge));
        // Zero and negative counts both hide the badge. The old text stays in place, since it is
        // only replaced when the count is positive.
        if (count > 0) {
            txtBadge.setVisibility(View.VISIBLE);
            txtBadge.setText(String.valueOf(count));
        } else
            txtBadge.setVisibility(View.GONE);

        txtBadge.invalidate();
    }

    public void setBadgeCount(TextView txtBadge, int count) {
        if (count > 0) {
            txtBadge.setVisibility(View.VISIBLE);
            txtBadge.setText(String.valueOf(count));
        } else
            txtBadge.setVisibility(View.INVISIBLE);

        txtBadge.invalidate();
    }

    /**
     * The only case is default, so every tab gets an empty name.
     */
    public String getTabName(EntityTypes.MainTab tab) {
        switch (tab) {
            default:
                return "";
        }
    }

    private Bitmap getTabIcon(EntityTypes.MainTab tab, boolean isSelected) {
        Bitmap tabIcon = null;
        // A tab other than the five listed leaves the icon null.
        switch (tab) {
            case MOMENTS:
                tabIcon = ImageHelper.getAppResourceBitmap(isSelected ? R.drawable.ic_menu_moments_active
                        : R.drawable.ic_menu_moments);
                break;
            case CHAT:
                tabIcon = ImageHelper.getAppResourceBitmap(isSelected ? R.drawable.tab_chat_pressed
                        : R.drawable.tab_chat);
                break;
            case PALS:
                tabIcon = ImageHelper.getAppResourceBitmap(isSelected ? R.drawable.ic_menu_discover_active
                        : R.drawable.ic_menu_discover);
                break;
            case ME:
                tabIcon = ImageHelper.getAppResourceBitmap(isSelected ? R.drawable.tab_me_pressed
                        : R.drawable.tab_me);
                break;
            case MANAGE:
                tabIcon = ImageHelper
                        .getAppResourceBitmap(isSelected ? R.drawable.tab_travel_pressed
                                : R.drawable.tab_travel);
                break;
            default:
        }
        return tabIcon;
    }
}
