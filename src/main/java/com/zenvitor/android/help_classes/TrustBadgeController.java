/*
 * Shows or hides a badge image for a profile and explains it in a toast when tapped. updateBadge
 * records trustState as 0 for hidden, 1 for the trusted badge and 2 for the under-review badge,
 * and onClick chooses its toast from that value.
 */
package com.zenvitor.android.help_classes;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

public class TrustBadgeController implements View.OnClickListener {

    private final int trustedBadgeRes;
    private final int reviewBadgeRes;
    private int trustState = 0;
    private final ImageView badgeView;

    public TrustBadgeController(ImageView trustBadgeImageView, int trustedBadgeRes, int specialBadgeRes) {
        this.trustedBadgeRes = trustedBadgeRes;
        this.reviewBadgeRes = specialBadgeRes;
        this.badgeView = trustBadgeImageView;
        // Registers itself as the badge's click listener, replacing any listener set earlier.
        this.badgeView.setOnClickListener(this);
    }

    public void updateBadge(ProfileView profile) {
        // && binds tighter than ||, so the badge is hidden for a null profile, or when flag 128 is
        // set while isSeeAllChats is false. This branch leaves the view's tag unchanged.
        if (profile == null || ProfileHelper.hasFlags((ProfileAccessor) profile, 128)
                && !AppConfig.instance.getNetworkConfig().isSeeAllChats()) {
            trustState = 0;
            badgeView.setVisibility(View.GONE);
        } else {
            // The special check comes first, so a profile that is special and also has flag 2048
            // gets the review badge. The tag is true only in that case.
            if (ProfileHelper.isSpecial(profile)) {
                trustState = 2;
                // The resource bitmap is decoded synchronously on the calling thread.
                this.badgeView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(reviewBadgeRes));
                this.badgeView.setVisibility(View.VISIBLE);
                this.badgeView.setTag(true);
            } else if (ProfileHelper.hasFlags((ProfileAccessor) profile, 2048)) {
                trustState = 1;
                this.badgeView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(trustedBadgeRes));
                this.badgeView.setVisibility(View.VISIBLE);
                this.badgeView.setTag(null);
            } else {
                trustState = 0;
                this.badgeView.setVisibility(View.GONE);
                this.badgeView.setTag(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == badgeView.getId()) {
            // State 0 shows no toast.
            if (trustState == 1) {
                Toast.makeText(ProgramHelper.getContext(), R.string.this_is_trusted_user, Toast.LENGTH_SHORT).show();
            } else if (trustState == 2) {
                Toast.makeText(ProgramHelper.getContext(), R.string.account_currently_under_review, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
