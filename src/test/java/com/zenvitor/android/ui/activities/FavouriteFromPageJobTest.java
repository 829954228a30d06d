package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.fragments.BlockJobTest;
import com.zenvitor.android.ui.fragments.FavouritesJobTest;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites from another user's page: Ann adds Bob there, removes him and adds him again. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteFromPageJobTest {
    private StandInSession session;

    @After
    public void stopStandIn() {
        session.stop();
    }

    @Test
    public void aUserAddedFromHisPageIsRemovedAndAddedAgain() throws Exception {
        session = StandInSession.start();
        // Bob's account is made without a sign-in, so Ann's sign-up below is the app's session;
        // his returned id is passed as the page's user_id.
        String bob = session.signedOut("bob@example.com", "secret2", "Bob");
        session.signUp("ann@example.com", "secret1", "Ann");
        RegistrationFullJobTest.register(R.id.btnFemale);
        session.polling();
        ActivityProfileFromAvartar page = Robolectric.buildActivity(ActivityProfileFromAvartar.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProfileFromAvartar.class).putExtra("user_id", bob)).setup().get();
        TextView name = page.findViewById(R.id.tv_name_profileright);
        StandInSession.await(() -> name.getText().toString().contains("Bob"));
        View add = page.findViewById(R.id.ll_bottom_add_profile);
        View spinner = page.findViewById(R.id.progressFavorite);
        ImageView icon = page.findViewById(R.id.iv_bottom_add);

        FavouritesJobTest.tapShowsTheSpinnerInItsPlace(session, add, spinner, name);
        BlockJobTest.click(ProgramHelper.getContextString(R.string.ok));
        StandInSession.await(() -> FavouritesJobTest.showsIcon(icon, R.drawable.ic_bottom_friend));
        session.afterAPoll();
        Touch.tap(add);
        BlockJobTest.click(ProgramHelper.getContextString(R.string.yes));
        StandInSession.await(() -> spinner.isShown() && !icon.isShown());
        StandInSession.await(() -> FavouritesJobTest.showsIcon(icon, R.drawable.ic_bottom_nofriend));
        Touch.tap(add);
        BlockJobTest.click(ProgramHelper.getContextString(R.string.ok));
        // A second add after a removal must work again and bring back the friend icon.
        StandInSession.await(() -> FavouritesJobTest.showsIcon(icon, R.drawable.ic_bottom_friend));
    }
}
