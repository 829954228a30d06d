/*
 * Section list adapter that passes the profile to its parent and returns no view for any row.
 */
package com.zenvitor.android.help_classes;

import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.ui.custom.SectionalListView;

public class SectionalAdapterEmpty extends SectionalListView.SectionalListAdapter {

    public SectionalAdapterEmpty(ProfileContext profile) {
        super(profile);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return null;
    }

}
