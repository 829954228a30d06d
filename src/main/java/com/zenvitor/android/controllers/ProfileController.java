/*
 * Binds a RemoteFileModel profile entry to a list cell: name, avatar, gender and flag panel, host
 * location, travel plans, and an actions panel with a chat or play button. onBind fills the views
 * found by initViews and hands this controller to the model as its loader; onUnbind releases it,
 * and the avatar is drawn through onStart and onRemoteFile. Taps and long taps log an analytics
 * event and forward the entry to the CellActionListener given to setListener. getParent makes a
 * fresh copy that shares the profile context and listener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.EntityTypes.Gender;
import com.zenvitor.android.entities.EntityTypes.HomeSection;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.TrustBadgeController;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.ProfileSource;
import com.zenvitor.android.messages.RemoteFileModel;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.chat.CommentServerListener;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.chat.model.HostLocation;
import com.zenvitor.chat.model.HostProfile;
import com.zenvitor.chat.model.TravelCount;
import com.zenvitor.chat.model.TravelPlan;
import com.zenvitor.travel.android.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileController extends ControllerAdvanced<RemoteFileModel> implements View.OnClickListener, View.OnLongClickListener, CommentServerListener {
    private static String lastUserId = "";
    private static SoftReference<ProfileController> instanceRef = new SoftReference<>(null);

    /**
     * Passed to DisplayFormatter.buildCityLabel whenever host and travel locations are turned into
     * labels.
     */
    private ProfileContext profile;
    private CellActionListener listener;

    public ProfileController(Context context, ProfileContext profileContext) {
        super(context, R.layout.control_profile);
        profile = profileContext;
    }

    private ProfileContext getProfile(){
        return profile;
    }

    private ImageView avatarImage;
    private ImageView flagImage;

    private TextView hostText;
    private TextView hostCountText;
    private TextView travelText1;
    private TextView travelText2;
    private TextView travelMoreText;
    private ImageView botFlagImage;
    private ImageView trustImage;

    private TextView nameText;
    private TextView systemText;
    private TextView ageText;
    private TextView lastSeenText;
    private ImageView genderImage;
    private View agePanel;
    private RelativeLayout actionsPanel;
    private View avatarBackPanel;
    private TextView fluentLangText;
    private View fluentPanel;
    private View infoPanel1;
    private View infoPanel2;
    /**
     * Wraps the confirm state icon with the trust and suspicious drawables; it is updated from the
     * profile info on each bind.
     */
    private TrustBadgeController confirmStateIcon;

    @Override
    protected void initViews() {
        View root = getView();
        infoPanel1 = root.findViewById(R.id.pnlInfo1);
        infoPanel2 = root.findViewById(R.id.pnlInfo2);
        avatarImage = (ImageView) root.findViewById(R.id.imgAva);
        flagImage = (ImageView) getView().findViewById(R.id.imgFlag);
        nameText = (TextView) root.findViewById(R.id.txtName);
        agePanel = root.findViewById(R.id.pnlAgeRoot);
        ageText = (TextView) agePanel.findViewById(R.id.txtAge);
        genderImage = (ImageView) agePanel.findViewById(R.id.imgGender);
        fluentLangText = (TextView) getView().findViewById(R.id.txtFluentLangValues);
        actionsPanel = (RelativeLayout)getView().findViewById(R.id.pnlActions);
        lastSeenText = (TextView) getView().findViewById(R.id.txtLastSeen);
        avatarBackPanel = getView().findViewById(R.id.pnlBackAva);
        fluentPanel = getView().findViewById(R.id.pnlFluentRoot);
        systemText = (TextView) getView().findViewById(R.id.txtSystem);
        confirmStateIcon = new TrustBadgeController((ImageView) getView().findViewById(R.id.imgConfirmState),
                R.drawable.ic_settings_trust,
                R.drawable.ic_settings_suspicious);
        hostText = (TextView) getView().findViewById(R.id.tv_host);
        hostCountText = (TextView) getView().findViewById(R.id.tv_host1);
        travelText1 = (TextView) getView().findViewById(R.id.tv_travel);
        travelText2 = (TextView) getView().findViewById(R.id.tv_travel1);
        travelMoreText = (TextView) getView().findViewById(R.id.tv_travel2);
        botFlagImage = (ImageView) getView().findViewById(R.id.imgFlag);
        trustImage = (ImageView) getView().findViewById(R.id.iv_trust);

    }

    @Override
    protected void initListeners() {
        // The root view handles both tap and long tap; onBind removes the long tap again for
        // entries without profile info.
        getView().setOnClickListener(this);
        getView().setOnLongClickListener(this);
    }

    @Override
    protected void onBind(RemoteFileModel model) {
        // The actions panel is rebuilt first so a reused cell drops the previous entry's buttons.
        setupActions(model);
        // Hands this controller to the model as its loader before the file listener is attached;
        // onUnbind undoes this with releaseLoader.
        model.setLoader(this);
        fluentPanel.setVisibility(View.VISIBLE);
        model.attachFileListener();


        nameText.setText(model.getEntryName());
        ProfileSource profileSrc = model.getEntry();
        ProfileView pv = profileSrc.getProfileInfo();
        // The badge is updated before the null check, so it also receives a null profile info.
        confirmStateIcon.updateBadge(profileSrc.getProfileInfo());
        if (pv != null) {
            // Set again here because the null-profile branch below clears it, and cells are
            // reused.
            getView().setOnLongClickListener(this);
            // Only in developer mode is a profile with flag 32 shown with a [B] prefix before its
            // name.
            if(ProfileHelper.hasFlags(pv, 32)
                    && AppConfig.instance.getNetworkConfig().isDeveloperMode())
                nameText.setText(String.format("[B] %s", model.getEntryName()));
            // profiles with flag 64 get the system layout
            if (!ProfileHelper.hasFlags(pv, 64)) {
                agePanel.setVisibility(View.VISIBLE);
                setGenderImage(Gender.fromInt(pv.getGenderCode()));
                ageText.setText(profileSrc.getPhone());
                Bitmap flag = null;
                // Only the first non-null country item is used; the loop breaks after it. If its
                // flag bitmap is not loaded yet, a listener sets the image later.
                for(CountryItem ci : model.getEntryItems()) {
                    if (ci != null) {
                        flagImage.setVisibility(View.VISIBLE);
                        if(ci.getFlag() != null)
                            flag = ci.getFlag().getBitmap();
                        if(flag == null) {
                            final RemoteFileModel boundModel = model;
                            ci.addListener(new AvatarIconListener() {
                                @Override
                                public void onIconLoaded(BitmapDrawable icon) {
                                    // Cells are reused, so a late icon is applied only if this
                                    // controller is still bound to the model it was requested for.
                                    if (ProfileController.this.model == boundModel)
                                        flagImage.setImageBitmap(icon.getBitmap());
                                }
                            });
                        }else
                            flagImage.setImageBitmap(flag);
                        break;
                    }
                }
                fluentLangText.setText(model.getEntryKey());
                systemText.setVisibility(View.GONE);
                fluentPanel.setVisibility(View.VISIBLE);
                infoPanel1.setVisibility(View.VISIBLE);
                infoPanel2.setVisibility(View.VISIBLE);

                // Host data sets the star badge from the VIP and auth flags. It then builds a
                // location label from HostLocation when the host count is positive.
                HostProfile hostprofile = model.getProfileInfo();
                TravelCount tc = model.getProfileSettings();
                HostLocation hl = model.getProfileExtras();
                List<TravelPlan> tp = model.getChatList();
                String hostCountryText = null;
                if(hostprofile != null) {
                    DisplayFormatter.setStarBadge(trustImage, hostprofile.getIsVip(), hostprofile.getAuthFlag());
                    // The host count is text parsed with Integer.parseInt, so when non-empty it
                    // must be numeric. A count of 3 shows the host label plus "+2", a count of 1
                    // shows the label alone, and 0 or less shows "------".
                    if(hostprofile.getHostCount() != null && !"".equals(hostprofile.getHostCount())) {
                        if (Integer.parseInt(hostprofile.getHostCount()) > 1) {
                            hostCountryText = DisplayFormatter.buildCityLabel(getProfile(), hl.getHostCountry(),hl.getHostProvince(), hl.getHostCity());
                            // A null or empty label from buildCityLabel shows "-----" and hides
                            // the extra count.
                            if(hostCountryText == null || "".equals(hostCountryText)) {
                                hostText.setText("-----");
                                hostCountText.setVisibility(View.GONE);
                            }else {
                                hostText.setText(hostCountryText);
                                hostCountText.setVisibility(View.VISIBLE);
                                hostCountText.setText("+" + (Integer.parseInt(hostprofile.getHostCount()) - 1));
                            }
                        }
                        else if (Integer.parseInt(hostprofile.getHostCount()) == 1) {
                            hostCountryText = DisplayFormatter.buildCityLabel(getProfile(), hl.getHostCountry(), hl.getHostProvince(), hl.getHostCity());
                            if(hostCountryText == null || "".equals(hostCountryText)) {
                                hostText.setText("-----");
                                hostCountText.setVisibility(View.GONE);
                            }else {
                                hostText.setText(hostCountryText);
                                hostCountText.setVisibility(View.GONE);
                            }
                        }else {
                            hostText.setText("------");
                            hostCountText.setVisibility(View.GONE);
                        }
                    }else {
                        hostText.setText("------");
                        hostCountText.setVisibility(View.GONE);
                    }
                }else {
                    hostText.setText("------");
                    hostCountText.setVisibility(View.GONE);
                    // Only this branch hides the trust badge; in the other branches its look is
                    // left to setStarBadge.
                    trustImage.setVisibility(View.GONE);
                }
                // The first two travel plans fill travelText1 and travelText2, and the TravelCount
                // text adds the rest. A count of 5 shows "+3"; a count of 2 or less, or a missing
                // count, shows nothing.
                if (tp != null && tp.size() > 0) {
                    // The branch for more than two plans and the branch for exactly two do the
                    // same work.
                    if(tp.size() > 2) {
                        hostCountryText = DisplayFormatter.buildCityLabel(getProfile(), tp.get(0).getGoingToCountry(),tp.get(0).getGoingToProvince(), tp.get(0).getGoingToCity());
                        if(hostCountryText == null || "".equals(hostCountryText))
                            travelText1.setText("-----");
                        else
                            travelText1.setText(hostCountryText);
                        hostCountryText = DisplayFormatter.buildCityLabel(getProfile(), tp.get(1).getGoingToCountry(),tp.get(1).getGoingToProvince(), tp.get(1).getGoingToCity());
                        // An empty or null second label hides travelText2 instead of showing
                        // dashes.
                        if(hostCountryText == null || "".equals(hostCountryText))
                            travelText2.setVisibility(View.GONE);
                        else {
                            travelText2.setVisibility(View.VISIBLE);
                            travelText2.setText(hostCountryText);
                        }
                        if (tc != null && !TextUtils.isEmpty(tc.getTravelCount()) && Integer.parseInt(tc.getTravelCount()) > 2)
                            travelMoreText.setText("+" + (Integer.parseInt(tc.getTravelCount()) - 2));
                        else
                            travelMoreText.setText("");

                    }else if(tp.size() == 2){
                        hostCountryText = DisplayFormatter.buildCityLabel(getProfile(), tp.get(0).getGoingToCountry(),tp.get(0).getGoingToProvince(), tp.get(0).getGoingToCity());
                        if(hostCountryText == null || "".equals(hostCountryText))
                            travelText1.setText("-----");
                        else
                            travelText1.setText(hostCountryText);
                        hostCountryText = DisplayFormatter.buildCityLabel(getProfile(), tp.get(1).getGoingToCountry(),tp.get(1).getGoingToProvince(), tp.get(1).getGoingToCity());
                        if(hostCountryText == null || "".equals(hostCountryText))
                            travelText2.setVisibility(View.GONE);
                        else {
                            travelText2.setVisibility(View.VISIBLE);
                            travelText2.setText(hostCountryText);
                        }
                        if (tc != null && !TextUtils.isEmpty(tc.getTravelCount()) && Integer.parseInt(tc.getTravelCount()) > 2)
                            travelMoreText.setText("+" + (Integer.parseInt(tc.getTravelCount()) - 2));
                        else
                            travelMoreText.setText("");

                    }else if (tp.size() == 1){
                        // With one plan the label is set as returned, without the dash fallback
                        // used in the branches above.
                        hostCountryText = DisplayFormatter.buildCityLabel(getProfile(), tp.get(0).getGoingToCountry(),tp.get(0).getGoingToProvince(), tp.get(0).getGoingToCity());
                        travelText1.setText(hostCountryText);
                        travelText2.setVisibility(View.GONE);
                        travelMoreText.setText("");
                    }else{
                        travelText1.setText("------");
                        travelText2.setVisibility(View.GONE);
                        travelMoreText.setText("");
                    }
                }else{
                    travelText1.setText("------");
                    travelText2.setVisibility(View.GONE);
                    travelMoreText.setText("");
                }
            } else {
                // Flag 64 profiles replace the age and fluent panels with the bot flag image and
                // the entry's description text.
                ageText.setText("");
                botFlagImage.setImageBitmap(ImageHelper.getBitmap(R.drawable.ic_flag_bot_big));
                infoPanel1.setVisibility(View.VISIBLE);
                agePanel.setVisibility(View.GONE);
                systemText.setVisibility(View.VISIBLE);
                fluentPanel.setVisibility(View.GONE);
                systemText.setText(profileSrc.getDescription());
            }
            // The last seen text receives the entry's email value in both layouts.
            lastSeenText.setText(profileSrc.getEmail());
        } else {
            // Entries without profile info get no long tap and show neither info panel.
            getView().setOnLongClickListener(null);
            infoPanel1.setVisibility(View.GONE);
            infoPanel2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onUnbind(RemoteFileModel model) {
        // Pairs with setLoader in onBind; a null model is skipped.
        if(model != null)
            model.releaseLoader(this);
    }

    @Override
    public boolean onLongClick(View v) {
        boolean res = false;
        // Only long taps on the cell root count. The handler logs the tap with the source name and
        // the entry's avatar URL under "User ID", then passes the entry and the name view to
        // onItemViewClick. It returns true so the long tap is consumed.
        if(v.getId() == getView().getId())	{
            Map<String, String> params = new HashMap<>();
            params.put("Action", "Long Tap on Cell");
            params.put("From", getSourceName());
            params.put("User ID", model.getEntry().getAvatarUrl());
            AnalyticsTracker.logEventWithParams("Action Profile Cell", params);
            if(listener != null)
                listener.onItemViewClick(model.getEntry(),nameText);
            res = true;
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        // A tap on the cell forwards the entry to onItemLongClick, and only when the entry is
        // non-null. A tap on the chat button forwards it to onItemSelected. Both log an analytics
        // event first.
        if(v.getId() == getView().getId()) {
            if(!TextUtils.isEmpty(lastUserId) && !lastUserId.equals(model.getEntryDescription())){

            }
            if (model.getEntry() != null) {
                Map<String, String> params = new HashMap<>();
                params.put("Action", "Tap on Cell");
                params.put("From", getSourceName());
                params.put("User ID", model.getEntry().getAvatarUrl());
                AnalyticsTracker.logEventWithParams("Action Profile Cell", params);
                if (listener != null)
                    listener.onItemLongClick(model.getEntry());
            }
        }else if(v.getId() == chatButton.getId()) {
            Map<String, String> params = new HashMap<>();
            params.put("Action", "Start Chat");
            params.put("From", getSourceName());
            params.put("User ID", model.getEntry().getAvatarUrl());
            AnalyticsTracker.logEventWithParams("Action Profile Cell", params);
            if(listener != null)
                listener.onItemSelected(model.getEntry());
        }
    }

    //region Actions panel

    private View actionsView;
    private View chatButton;
    private View playButton;

    /**
     * Rebuilds the actions panel on every bind. When the entry has no profile info, no actions
     * view is added.
     */
    private void setupActions(RemoteFileModel model){
        actionsPanel.removeAllViews();
        actionsView = null;
        if(this.model.getEntry().getProfileInfo() != null) {
            // Inflated without a parent; layout params are supplied when the view is added to the
            // panel below.
            actionsView = inflater.inflate(R.layout.layout_actions_profilepal, null);
            chatButton = actionsView.findViewById(R.id.btnChat);
            playButton = actionsView.findViewById(R.id.btnPlay);
            chatButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
            // The FindPalGame section shows the play button in place of the chat button.
            if(model.getDataSource() == HomeSection.FindPalGame) {
                playButton.setVisibility(View.VISIBLE);
                chatButton.setVisibility(View.GONE);
            } else {
                chatButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        }

        if(actionsView != null){
            actionsPanel.addView(actionsView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            actionsPanel.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    //endregion Actions panel

    private String getSourceName(){
        // Maps the data source to its analytics label. Other sections, including FindPalGame, and
        // a null source give an empty string.
        if(model.getDataSource() != null){
            switch (model.getDataSource()){
                case Recommended:
                    return "Recommended";
                case FindPal:
                    return "Find A Pal";
                case Discover:
                    return "Discover";
                case Favorites:
                    return "Favorites";
            }
        }
        return "";
    }

    private void setGenderImage(Gender gender){
        // Male and female each get their own background and icon; any other gender value falls
        // back to the no-gender pair.
        int bg = 0, icon = 0;
        if(gender == Gender.MALE){
            bg = R.drawable.profile_background_male;
            icon = R.drawable.ic_profile_male;
        }else if (gender == Gender.FEMALE){
            bg = R.drawable.profile_background_female;
            icon = R.drawable.ic_profile_female;
        }else {
            bg = R.drawable.profile_background_none;
            icon = R.drawable.ic_profile_nogender;
        }

        agePanel.setBackgroundResource(bg);
        genderImage.setImageBitmap(ImageHelper.getBitmap(icon));
    }

    public ProfileController setListener(CellActionListener l){
        listener = l;
        return this;
    }

    @Override
    public IControllerPrototype getParent() {
        // Prototype copy: it shares the profile context and listener but has no bound model yet.
        ProfileController clone = new ProfileController(context, getProfile());
        clone.setListener(listener);
        return clone;
    }


    @Override
    public void onRemoteFile(RemoteFileArgs item) {
        // A failed download falls back to the placeholder through onStart.
        if (item.isSuccess()) {
            ImageLoaderHelper.displayFile(item.getFile(), avatarImage);
        } else {
            onStart();
        }
    }

    @Override
    public void onStart() {
        // Placeholder shown while the avatar loads and after a failed load.
        ImageLoaderHelper.displayResource(R.drawable.ic_head_portrait_placeholder_figure, avatarImage);
    }
}
