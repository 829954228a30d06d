/*
 * Base activity for the main tab bar: it finds the four tab views, then styles them and wires
 * their clicks. Subclasses must call redirectToSplashIfNeeded before updateTabs, because
 * updateTabs uses all four tab fields and fails if they are still null. updateTabs marks the tab
 * that matches the given section as selected. It also picks the manage tab's icon from the stored
 * role and sends every tab click to one listener.
 */
package com.zenvitor.android.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TabViewBinder;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

public abstract class ActivityNavigationMenu extends HPActivityBase {

	protected View momentsTab;
	protected View manageTab;
	protected View chatTab;
	protected View settingsTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * Despite its name, the base version only looks up the four tab views. Subclasses that
     * override it must call super first so the fields are set.
     */
    protected void redirectToSplashIfNeeded() {
        momentsTab = findViewById(R.id.btnTabMoments);
        chatTab = findViewById(R.id.btnTabChat);
        manageTab = findViewById(R.id.btnTabManage);
        settingsTab = findViewById(R.id.btnTabSettings);
    }

    protected void updateTabs(View.OnClickListener listener, EntityTypes.MainTab sectionTab) {
        TabViewBinder.instance.bindTabView(momentsTab, EntityTypes.MainTab.MOMENTS, EntityTypes.MainTab.MOMENTS == sectionTab);
        TabViewBinder.instance.bindTabView(chatTab, EntityTypes.MainTab.CHAT, EntityTypes.MainTab.CHAT == sectionTab);
        TabViewBinder.instance.bindTabView(settingsTab, EntityTypes.MainTab.ME, EntityTypes.MainTab.ME == sectionTab);
        TabViewBinder.instance.bindTabView(manageTab, EntityTypes.MainTab.MANAGE, EntityTypes.MainTab.MANAGE == sectionTab);
        // When MANAGE is the selected tab, its icon stays as bindTabView set it. Otherwise a
        // stored HOST gives the host icon, TRAVEL gives the travel icon, and any other non-empty
        // value leaves the icon unchanged.
        if (EntityTypes.MainTab.MANAGE !=sectionTab){
            // the manage tab icon follows the stored role, travel by default
            String role= DisplayFormatter.loadManageRole(getAccountKey());
            ImageView ava= (ImageView) manageTab.findViewById(R.id.imgAva);
            if(!TextUtils.isEmpty(role)){
                if (role.equals("HOST")){
                    ava.setImageDrawable(ProgramHelper.getDrawable(R.drawable.tab_host));
                }else if (role.equals("TRAVEL")){
                    ava.setImageDrawable(ProgramHelper.getDrawable(R.drawable.tab_travel));
                }
            }else {
                ava.setImageDrawable(ProgramHelper.getDrawable(R.drawable.tab_travel));
            }
        }
        // One listener receives clicks from all four tabs, so it has to tell them apart by view or
        // id.
        momentsTab.setOnClickListener(listener);
        chatTab.setOnClickListener(listener);
        manageTab.setOnClickListener(listener);
        settingsTab.setOnClickListener(listener);
    }
}
