/*
 * Tutorial menu with four entries, each opening ActivityWebView on a TutorialUrls address for the
 * user's language. onCreate binds the layouts first; getServerClient then reads the language code
 * and registers this activity as the click listener, so the code stays fixed for the life of the
 * screen.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvitor.android.globle.TutorialUrls;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.travel.android.R;

public class ActivityTutorial extends HPActivityBase implements View.OnClickListener {
    private LinearLayout tutorial1Layout;
    private LinearLayout tutorial2Layout;
    private LinearLayout tutorial3Layout;
    private LinearLayout tutorial4Layout;
    private LinearLayout backLayout;

    /**
     * Read once from the profile in getServerClient; onClick passes it to all four URL builders.
     */
    private String languageCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_tutorial);
        redirectToSplashIfNeeded();
        initFacebook();
        getServerClient();
    }

    /**
     * Binds the four entry layouts and the back area; this must run before getServerClient sets
     * listeners on them.
     */
    private void redirectToSplashIfNeeded() {
        tutorial1Layout = (LinearLayout) findViewById(R.id.parent_tutorial1);
        tutorial2Layout = (LinearLayout) findViewById(R.id.parent_tutorial2);
        tutorial3Layout = (LinearLayout) findViewById(R.id.parent_tutorial3);
        tutorial4Layout = (LinearLayout) findViewById(R.id.parent_tutorial4);
        backLayout = (LinearLayout) findViewById(R.id.parent_back);
    }

    /**
     * Empty, so calling it has no effect.
     */
    private void initFacebook() {
    }

    /**
     * Must run after the views are bound, because it sets listeners on the bound layouts.
     */
    private void getServerClient() {
        languageCode = AppLanguageHelper.getUserLanguage(getProfile());
        tutorial1Layout.setOnClickListener(this);
        tutorial2Layout.setOnClickListener(this);
        tutorial3Layout.setOnClickListener(this);
        tutorial4Layout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * Each entry builds its own intent and passes its URL under the "url" extra; back only
     * finishes, and ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_back:
                finish();
                break;
            case R.id.parent_tutorial1:
                TutorialUrls.addTravelPlanUrl(languageCode);
                String addTravelPlanTutorialUrl = TutorialUrls.addTravelPlanUrl(languageCode);
                Intent i1 = new Intent(ActivityTutorial.this, ActivityWebView.class);
                i1.putExtra("url", addTravelPlanTutorialUrl);
                startActivity(i1);
                break;
            case R.id.parent_tutorial2:
                TutorialUrls.addHostPlanUrl(languageCode);
                String addHostPlanTutorialUrl = TutorialUrls.addHostPlanUrl(languageCode);
                Intent i2 = new Intent(ActivityTutorial.this, ActivityWebView.class);
                i2.putExtra("url", addHostPlanTutorialUrl);
                startActivity(i2);
                break;
            case R.id.parent_tutorial3:
                TutorialUrls.requestHostsUrl(languageCode);
                String requestHostsTutorialUrl = TutorialUrls.requestHostsUrl(languageCode);
                Intent i3 = new Intent(ActivityTutorial.this, ActivityWebView.class);
                i3.putExtra("url", requestHostsTutorialUrl);
                startActivity(i3);
                break;
            case R.id.parent_tutorial4:
                TutorialUrls.inviteTravelersUrl(languageCode);
                String inviteTravelersTutorialUrl = TutorialUrls.inviteTravelersUrl(languageCode);
                Intent i4 = new Intent(ActivityTutorial.this, ActivityWebView.class);
                i4.putExtra("url", inviteTravelersTutorialUrl);
                startActivity(i4);
                break;
            default:
                break;
        }
    }
}
