/*
 * Drives a card that greets the user in a travel or host role, shows one-time tips and a
 * role-switch badge, and lays out up to four plans from a data object passed to bindData.
 * bindViews reads the stored role and preferences once; bindPlans then rebuilds the plan grid on
 * each bind. Every click on the card's own views goes to onClick, which persists tip dismissals
 * and forwards actions to the CardListener. setListener must be called before any click or plan
 * tap, because each forward dereferences listener. Flag images load asynchronously and are applied
 * through the Handler only while the target's tag still matches.
 */
package com.zenvitor.android.controllers.fields;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.tpdata.bean.HostPlanBean;
import com.zenvitor.android.entities.tpdata.bean.ManageHostDataBase;
import com.zenvitor.android.entities.tpdata.bean.ManageTravelDataBase;
import com.zenvitor.android.entities.tpdata.bean.TravelPlanBean;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelHostCard<T> implements View.OnClickListener {
    private Activity activity;
    private ImageView backgroundView;
    private ImageView roleSwitchIcon;
    private TextView titleText;
    private TextView firstNameText;
    private TextView planText;
    private LinearLayout searchLayout;
    private CardListener listener;
    private RelativeLayout planLayout;
    private ImageView planMoreIcon;
    private TextView planMoreText;
    private TextView planRedPoint;
    private TextView switchRedPoint;
    private RelativeLayout roleSwitchLayout;
    private LinearLayout planLayout1, planLayout2, planLayout3, planLayout4;
    private RelativeLayout emptyPlanLayout;
    private RelativeLayout planRow1;
    private RelativeLayout planRow2;
    private ImageView planAddIcon;
    private ImageView row1AddMore, row2AddMore;
    private TextView switchTipText;
    /**
     * Mirrors the SHOW_SWITCH_TIP preference; true once the switch tip has been dismissed.
     */
    private boolean switchTipShown = false;
    private TextView addPlanTipText;
    private TextView addPlanTip1Text;
    private TextView addPlanTip2Text;
    private ProfileContext profile;
    /**
     * Mirrors the SHOW_ADD_PLAN_TIP preference, which one flag shares across all three add-plan
     * tips.
     */
    private boolean addPlanTipShown;
    /**
     * Holds "TRAVEL" or "HOST" once bindViews has run, and every later branch on role reads it.
     */
    private String roleMode;

    /**
     * Created on the thread that constructs the card, so posted flag updates run on that thread's
     * looper.
     */
    Handler handler = new Handler();

    public TravelHostCard(Activity activity, View parent, ProfileContext profile) {
        this.activity = activity;
        this.profile = profile;
        // Views must be bound first, because bindClickListeners dereferences the fields bindViews
        // assigns.
        bindViews(parent);
        bindClickListeners();
    }

    /**
     * Besides looking up views, this decides roleMode, the greeting, the first tip visibility and
     * the switch badge, all once per card.
     */
    private void bindViews(View parent) {
        backgroundView = (ImageView) parent.findViewById(R.id.iv_background);
        roleSwitchIcon = (ImageView) parent.findViewById(R.id.iv_role_switch);

        roleSwitchLayout = (RelativeLayout) parent.findViewById(R.id.role_switch);
        switchRedPoint = (TextView) parent.findViewById(R.id.tv_switch_red_point);

        titleText = (TextView) parent.findViewById(R.id.tv_title);
        firstNameText = (TextView) parent.findViewById(R.id.tv_first_name);
        planMoreText = (TextView) parent.findViewById(R.id.tv_plan_more);

        searchLayout = (LinearLayout) parent.findViewById(R.id.search_layout);

        planLayout = (RelativeLayout) parent.findViewById(R.id.plan_layout);
        planMoreIcon = (ImageView) parent.findViewById(R.id.iv_plan_more);
        planRedPoint = (TextView) parent.findViewById(R.id.tv_plan_red_point);

        emptyPlanLayout = (RelativeLayout) parent.findViewById(R.id.empty_host_plan_layout);

        planRow1  = (RelativeLayout) parent.findViewById(R.id.plan_row1);
        planRow2  = (RelativeLayout) parent.findViewById(R.id.plan_row2);

        planLayout1 = (LinearLayout) parent.findViewById(R.id.plan_layout1);
        planLayout2 = (LinearLayout) parent.findViewById(R.id.plan_layout2);
        planLayout3 = (LinearLayout) parent.findViewById(R.id.plan_layout3);
        planLayout4 = (LinearLayout) parent.findViewById(R.id.plan_layout4);

        row1AddMore = (ImageView) parent.findViewById(R.id.iv_row1_add_more);
        row2AddMore = (ImageView) parent.findViewById(R.id.iv_row2_add_more);

        planAddIcon = (ImageView) parent.findViewById(R.id.iv_plan_add);

        planText = (TextView) parent.findViewById(R.id.tv_plan);
        switchTipText = (TextView) parent.findViewById(R.id.tv_switch_tip);

        addPlanTipText = (TextView) parent.findViewById(R.id.tv_add_plan_tip);
        addPlanTip1Text = (TextView) parent.findViewById(R.id.tv_add_plan_tip1);
        addPlanTip2Text = (TextView) parent.findViewById(R.id.tv_add_plan_tip2);

        String userName = profile.getUser().getFirstName();
        roleMode = DisplayFormatter.loadManageRole(profile.getUserId());
        // A missing stored role counts as travel; any value other than "TRAVEL" becomes "HOST".
        // For example, a stored "HOST" selects the host string for the greeting.
        if (roleMode == null || "TRAVEL".equals(roleMode)) {
            roleMode = "TRAVEL";
            String role = activity.getResources().getString(R.string.traveler);
            firstNameText.setText(activity.getResources().getString(R.string.best_traveler_hi, role, userName));

            // Both flags default to false, so each tip shows until it is dismissed and true is
            // saved.
            switchTipShown = UiHelper.loadBoolean(activity, "SHOW_SWITCH_TIP", false);
            addPlanTipShown = UiHelper.loadBoolean(activity, "SHOW_ADD_PLAN_TIP", false);
            // The switch tip is animated and clickable only in travel mode and only until
            // dismissed.
            if (!switchTipShown) {
                switchTipText.setVisibility(View.VISIBLE);
                switchTipText.setOnClickListener(this);
                //动画
                Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.operation_tip_anim);
                switchTipText.startAnimation(operatingAnim);
            } else {
                switchTipText.setVisibility(View.GONE);
            }

            // The empty-plan tip is shown here without animation; bindPlans decides it again, with
            // animation, when the plan list is empty.
            if(!addPlanTipShown) {
                addPlanTipText.setVisibility(View.VISIBLE);
                addPlanTipText.setOnClickListener(this);
            } else {
                addPlanTipText.setVisibility(View.GONE);
            }
        } else {
            roleMode = "HOST";
            String role = activity.getResources().getString(R.string.host);
            firstNameText.setText(activity.getResources().getString(R.string.best_traveler_hi, role, userName));
            // Host mode never shows the switch or add-plan tips.
            switchTipText.setVisibility(View.GONE);
            addPlanTipText.setVisibility(View.GONE);
        }

        // The saved TPRedCount value is a JSON object, and its counts apply only when its userId
        // matches the current profile; otherwise the badge keeps its layout visibility.
        String s = UiHelper.loadPreferenceIn(ProgramHelper.getAppContext(), "TPRedCount", "TPRedCount");
        if (!TextUtils.isEmpty(s)) {
            try {
                final JSONObject object = new JSONObject(s);
                if (object != null) {
                    final String userId = object.optString("userId");
                    if (userId != null && userId.equals(profile.getUserId())) {
                        String hCount = object.optString("hostCount");
                        String tCount = object.optString("travelCount");
                        // optString returns an empty string for a missing key, so the badge hides
                        // only when both counts are absent.
                        if (TextUtils.isEmpty(hCount) && TextUtils.isEmpty(tCount)) {
                            switchRedPoint.setVisibility(View.GONE);
                        } else {
                            // The badge shows the count of the other role: hostCount in travel
                            // mode, travelCount in host mode. Example: in travel mode with
                            // hostCount "2", parseInt gives 2, which is above 0, so the badge
                            // becomes visible. A negative count leaves the visibility unchanged.
                            if ("TRAVEL".equals(roleMode)) {
                                if (hCount.equals("0")) {
                                    switchRedPoint.setVisibility(View.GONE);
                                } else if (Integer.parseInt(hCount) > 0) {
                                    switchRedPoint.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (tCount.equals("0")) {
                                    switchRedPoint.setVisibility(View.GONE);
                                } else if (Integer.parseInt(tCount) > 0) {
                                    switchRedPoint.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    switchRedPoint.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlanRedPointVisible(boolean visible) {
        if (visible)
            planRedPoint.setVisibility(View.VISIBLE);
        else {
            planRedPoint.setVisibility(View.GONE);
        }
    }

    public void setRoleIcon(int resId) {
        // The drawable is resolved through ProgramHelper from a resource id, replacing the current
        // icon.
        roleSwitchIcon.setImageDrawable(ProgramHelper.getDrawableById(resId));
    }

    public void setTitleAndPlanText(String title, String plan) {
        titleText.setText(title);
        planText.setText(plan);
    }

    /**
     * Only the travel and host container types are handled; any other T leaves the card unchanged.
     * Only the first background entry supplies the image and title, and bindPlans runs even when
     * the background list is missing or empty.
     */
    public void bindData(T t) {
        if (t instanceof ManageTravelDataBase) {
            ManageTravelDataBase travelDataBase = ((ManageTravelDataBase) t);
            if (travelDataBase != null) {
                if (travelDataBase.getBackGround() != null && travelDataBase.getBackGround().size() > 0) {
                    loadBackground(travelDataBase.getBackGround().get(0).image);
                    titleText.setText(travelDataBase.getBackGround().get(0).getTitle());
                }
                bindPlans(t);
            }
        } else if (t instanceof ManageHostDataBase) {
            ManageHostDataBase hostDataBase = (ManageHostDataBase) t;
            if (hostDataBase != null) {
                if (hostDataBase.getBackGround() != null && hostDataBase.getBackGround().size() > 0) {
                    loadBackground(hostDataBase.getBackGround().get(0).image);
                    titleText.setText(hostDataBase.getBackGround().get(0).getTitle());
                }
                bindPlans(t);
            }
        }
    }

    public void loadBackground(String url) {
        // The load uses the application context, so it is not bound to the activity lifecycle.
        // DiskCacheStrategy.SOURCE keeps the downloaded source data in the disk cache.
        Glide.with(ProgramHelper.getAppContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(backgroundView);
    }

    /**
     * Resolves a country code to a flag and sets it on target asynchronously. If the dictionary
     * has no entry, nothing happens and target keeps its previous image and tag.
     */
    public void loadImage(final String code, final ImageView target) {
        CountryEntry entry = profile.getCountryDictionary().getLanguageItem(code);
        if (entry != null) {
            final CountryItem item = new CountryItem(profile, entry);
            AvatarIconListener listener = new AvatarIconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable drawable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The tag check drops stale results when the same ImageView has since
                            // been rebound. Example: a slot tagged "FR" is rebound to "JP", so a
                            // late "FR" callback finds tag "JP" and is ignored.
                            if (target.getTag() != null && item.getCode().equals(target.getTag())) {
                                target.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    });
                }
            };
            // The tag is set before the listener is registered, so a callback that arrives
            // immediately already finds the matching tag.
            target.setTag(item.getCode());
            item.addListener(listener);
            // An already available flag is also posted rather than set inline, so both paths apply
            // the bitmap on the handler's thread in posting order.
            final BitmapDrawable bmp = item.getFlag();
            if (bmp != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target.getTag() != null && item.getCode().equals(target.getTag())) {
                            target.setImageBitmap(bmp.getBitmap());
                        }
                    }
                });
            }
        }
    }

    /**
     * Formats the slot text and loads its flag for either plan bean type. A city with a known
     * country goes through setNameWithId; a city with an unknown country shows the city alone;
     * with no city the country name is shown, or the text is left untouched when the country is
     * unknown. The flag load runs in every case.
     */
    private void bindPlanCity(ImageView flagIcon, TextView textView, T t) {
        if (t instanceof HostPlanBean) {
            HostPlanBean hostPlanBean = (HostPlanBean)t;
            if (!TextUtils.isEmpty(hostPlanBean.host_city)) {
                CountryEntry entry = profile.getCountryDictionary().getLanguageItem(hostPlanBean.host_country);
                if (entry != null) {
                    DisplayFormatter.setNameWithId(entry.getName(), hostPlanBean.host_city, textView);
                } else {
                    textView.setText(hostPlanBean.host_city);
                }
            } else {
                CountryEntry entry = profile.getCountryDictionary().getLanguageItem(hostPlanBean.host_country);
                if (entry != null) {
                    textView.setText(entry.getName());
                }
            }
            loadImage(hostPlanBean.host_country, flagIcon);
        } else if (t instanceof TravelPlanBean) {
            TravelPlanBean travelPlanBean = (TravelPlanBean) t;
            if (!TextUtils.isEmpty(travelPlanBean.going_to_city)) {
                CountryEntry entry = profile.getCountryDictionary().getLanguageItem(travelPlanBean.going_to_country);
                if (entry != null) {
                    DisplayFormatter.setNameWithId(entry.getName(), travelPlanBean.going_to_city, textView);
                } else {
                    textView.setText(travelPlanBean.going_to_city);
                }
            } else {
                CountryEntry entry = profile.getCountryDictionary().getLanguageItem(travelPlanBean.going_to_country);
                if (entry != null) {
                    textView.setText(entry.getName());
                }
            }
            loadImage(travelPlanBean.going_to_country, flagIcon);
        }
    }

    /**
     * Up to four plans fill a two-by-two grid, and plans past the fourth are not shown. The size
     * checks run one after another, so a later block overrides the row and add-more settings of an
     * earlier one. Example: with 3 plans, both rows are visible, row 1's add-more is INVISIBLE
     * with no listener, and row 2's add-more is active. Every slot is hidden first, so slots
     * beyond size stay hidden when the card is bound again with fewer plans.
     */
    private void bindPlans(T t) {
        for (View slot : new View[] {planLayout1, planLayout2, planLayout3, planLayout4})
            slot.setVisibility(View.GONE);
        if (t instanceof ManageTravelDataBase) {
            final ManageTravelDataBase travelDataBase = ((ManageTravelDataBase) t);
            // getTravelPlan() must be non-null here, because its size drives every block below.
            int size = travelDataBase.getTravelPlan().size();
            if (size == 0) {
                emptyPlanLayout.setVisibility(View.VISIBLE);
                // The add icon gets its click listener only in the empty case, so onClick can only
                // receive it after an empty bind.
                planAddIcon.setOnClickListener(this);
                // With no plans, the centred add-plan tip is animated until the shared flag is
                // saved; the preference is reread so a dismissal elsewhere is respected.
                if (roleMode == null || "TRAVEL".equals(roleMode)) {
                    addPlanTipShown = UiHelper.loadBoolean(activity, "SHOW_ADD_PLAN_TIP", false);
                    if (!addPlanTipShown) {
                        addPlanTipText.setVisibility(View.VISIBLE);
                        addPlanTipText.setOnClickListener(this);
                        //动画
                        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.operation_tip_anim);
                        addPlanTipText.startAnimation(operatingAnim);
                    } else {
                        addPlanTipText.setVisibility(View.GONE);
                    }
                }

                // The grid is hidden and the empty texts depend on roleMode, with anything other
                // than "HOST" getting the travel wording.
                planLayout.setVisibility(View.GONE);
                TextView emptyTitleText = (TextView) emptyPlanLayout.findViewById(R.id.tv_empty_title);
                TextView emptyTipText = (TextView) emptyPlanLayout.findViewById(R.id.tv_empty_tip);
                if ("HOST".equals(roleMode)) {
                    emptyTitleText.setText(activity.getString(R.string.empty_add_host_plan));
                    emptyTipText.setText(activity.getString(R.string.best_host_place_tip));
                } else {
                    emptyTitleText.setText(activity.getString(R.string.empty_add_travel_plan));
                    emptyTipText.setText(activity.getString(R.string.best_travel_place_tip));
                }
            } else {
                planLayout.setVisibility(View.VISIBLE);
                emptyPlanLayout.setVisibility(View.GONE);
            }

            if (size >= 1) {
                planRow1.setVisibility(View.VISIBLE);
                planRow2.setVisibility(View.GONE);
                row1AddMore.setOnClickListener(this);
                row1AddMore.setVisibility(View.VISIBLE);
                row2AddMore.setVisibility(View.GONE);
                planLayout1.setVisibility(View.VISIBLE);

                final TravelPlanBean travelPlanBean = travelDataBase.getTravelPlan().get(0);
                // Each listener captures its own bean and reports the 1-based slot number, here 1,
                // to CardListener.onPlanSelected.
                planLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlanSelected(1, travelPlanBean);
                    }
                });

                bindPlanCity((ImageView)planLayout1.findViewById(R.id.iv_plan_city1),
                        (TextView) planLayout1.findViewById(R.id.tv_plan_city_name1), (T)travelPlanBean);
            }

            if (size >= 2) {
                planRow1.setVisibility(View.VISIBLE);
                planRow2.setVisibility(View.GONE);
                planLayout2.setVisibility(View.VISIBLE);

                final TravelPlanBean travelPlanBean = travelDataBase.getTravelPlan().get(1);
                planLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlanSelected(2, travelPlanBean);
                    }
                });

                bindPlanCity((ImageView)planLayout2.findViewById(R.id.iv_plan_city2),
                        (TextView) planLayout2.findViewById(R.id.tv_plan_city_name2), (T)travelPlanBean);
            }

            if (size >= 3) {
                planRow1.setVisibility(View.VISIBLE);
                planRow2.setVisibility(View.VISIBLE);
                row1AddMore.setVisibility(View.INVISIBLE);
                row1AddMore.setOnClickListener(null);
                row2AddMore.setOnClickListener(this);
                row2AddMore.setVisibility(View.VISIBLE);
                planLayout3.setVisibility(View.VISIBLE);

                final TravelPlanBean travelPlanBean = travelDataBase.getTravelPlan().get(2);
                planLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlanSelected(3, travelPlanBean);
                    }
                });

                bindPlanCity((ImageView)planLayout3.findViewById(R.id.iv_plan_city3),
                        (TextView) planLayout3.findViewById(R.id.tv_plan_city_name3), (T)travelPlanBean);
            }

            // Unlike the host branch, this block leaves the add-more icons alone, so they keep the
            // settings from the three-plan block.
            if (size >= 4) {
                planRow1.setVisibility(View.VISIBLE);
                planRow2.setVisibility(View.VISIBLE);
                planLayout4.setVisibility(View.VISIBLE);

                final TravelPlanBean travelPlanBean = travelDataBase.getTravelPlan().get(3);
                planLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlanSelected(4, travelPlanBean);
                    }
                });

                bindPlanCity((ImageView)planLayout4.findViewById(R.id.iv_plan_city4),
                        (TextView) planLayout4.findViewById(R.id.tv_plan_city_name4), (T) travelPlanBean);
            }

            // With three or more plans the tip sits by row 2's add-more and tip 1 is hidden; with
            // one or two it sits by row 1's add-more and tip 2 is hidden. Example: size 2 takes
            // the else branch and shows tip 1 unless SHOW_ADD_PLAN_TIP is true.
            if (size >= 3) {
                if (roleMode == null || "TRAVEL".equals(roleMode)) {
                    addPlanTip1Text.setVisibility(View.GONE);
                    addPlanTipShown = UiHelper.loadBoolean(activity, "SHOW_ADD_PLAN_TIP", false);
                    if (!addPlanTipShown) {
                        addPlanTip2Text.setVisibility(View.VISIBLE);
                        addPlanTip2Text.setOnClickListener(this);
                        //动画
                        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.operation_tip_anim);
                        addPlanTip2Text.startAnimation(operatingAnim);
                    } else {
                        addPlanTip2Text.setVisibility(View.GONE);
                    }
                }
            } else if (size >= 1) {
                if (roleMode == null || "TRAVEL".equals(roleMode)) {
                    addPlanTipShown = UiHelper.loadBoolean(activity, "SHOW_ADD_PLAN_TIP", false);
                    addPlanTip2Text.setVisibility(View.GONE);
                    if (!addPlanTipShown) {
                        addPlanTip1Text.setVisibility(View.VISIBLE);
                        addPlanTip1Text.setOnClickListener(this);
                        //动画
                        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.operation_tip_anim);
                        addPlanTip1Text.startAnimation(operatingAnim);
                    } else {
                        addPlanTip1Text.setVisibility(View.GONE);
                    }
                }
            }

        } else if (t instanceof  ManageHostDataBase) {
            // The host branch builds the same grid and empty state but never shows any add-plan
            // tip.
            final ManageHostDataBase hostDataBase = (ManageHostDataBase) t;
            // getHostPlan() must be non-null here, just as getTravelPlan() is for the travel
            // branch.
            int size = hostDataBase.getHostPlan().size();
            if (size == 0) {
                emptyPlanLayout.setVisibility(View.VISIBLE);
                planAddIcon.setOnClickListener(this);

                planLayout.setVisibility(View.GONE);
                TextView emptyTitleText = (TextView) emptyPlanLayout.findViewById(R.id.tv_empty_title);
                TextView emptyTipText = (TextView) emptyPlanLayout.findViewById(R.id.tv_empty_tip);
                if ("HOST".equals(roleMode)) {
                    emptyTitleText.setText(activity.getString(R.string.empty_add_host_plan));
                    emptyTipText.setText(activity.getString(R.string.best_host_place_tip));
                } else {
                    emptyTitleText.setText(activity.getString(R.string.empty_add_travel_plan));
                    emptyTipText.setText(activity.getString(R.string.best_travel_place_tip));
                }
            } else {
                planLayout.setVisibility(View.VISIBLE);
                emptyPlanLayout.setVisibility(View.GONE);
            }

            if (size >= 1) {
                planRow1.setVisibility(View.VISIBLE);
                planRow2.setVisibility(View.GONE);
                row1AddMore.setOnClickListener(this);
                row1AddMore.setVisibility(View.VISIBLE);
                row2AddMore.setVisibility(View.GONE);
                planLayout1.setVisibility(View.VISIBLE);

                final HostPlanBean hostPlanBean = hostDataBase.getHostPlan().get(0);
                planLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlanSelected(1, hostPlanBean);
                    }
                });

                bindPlanCity((ImageView)planLayout1.findViewById(R.id.iv_plan_city1),
                        (TextView) planLayout1.findViewById(R.id.tv_plan_city_name1), (T)hostPlanBean);
            }

            if (size >= 2) {
                planRow1.setVisibility(View.VISIBLE);
                planRow2.setVisibility(View.GONE);
                // Re-applies the one-row add-more state, and the three-plan block below overrides
                // it when there are more plans.
                row1AddMore.setVisibility(View.VISIBLE);
                row2AddMore.setVisibility(View.GONE);
                planLayout2.setVisibility(View.VISIBLE);

                final HostPlanBean hostPlanBean = hostDataBase.getHostPlan().get(1);
                planLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlanSelected(2, hostPlanBean);
                    }
                });

                bindPlanCity((ImageView)planLayout2.findViewById(R.id.iv_plan_city2),
                        (TextView) planLayout2.findViewById(R.id.tv_plan_city_name2), (T)hostPlanBean);
            }

            if (size >= 3) {
                planRow1.setVisibility(View.VISIBLE);
                planRow2.setVisibility(View.VISIBLE);
                row1AddMore.setVisibility(View.INVISIBLE);
                row1AddMore.setOnClickListener(null);
                row2AddMore.setOnClickListener(this);
                row2AddMore.setVisibility(View.VISIBLE);
                planLayout3.setVisibility(View.VISIBLE);

                final HostPlanBean hostPlanBean = hostDataBase.getHostPlan().get(2);
                planLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlanSelected(3, hostPlanBean);
                    }
                });

                bindPlanCity((ImageView)planLayout3.findViewById(R.id.iv_plan_city3),
                        (TextView) planLayout3.findViewById(R.id.tv_plan_city_name3), (T)hostPlanBean);
            }

            if (size >= 4) {
                planRow1.setVisibility(View.VISIBLE);
                planRow2.setVisibility(View.VISIBLE);
                // Repeats the three-plan add-more state, so four plans end with row 1's icon
                // invisible and row 2's visible.
                row1AddMore.setVisibility(View.INVISIBLE);
                row2AddMore.setVisibility(View.VISIBLE);
                planLayout4.setVisibility(View.VISIBLE);

                final HostPlanBean hostPlanBean = hostDataBase.getHostPlan().get(3);
                planLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlanSelected(4, hostPlanBean);
                    }
                });

                bindPlanCity((ImageView)planLayout4.findViewById(R.id.iv_plan_city4),
                        (TextView) planLayout4.findViewById(R.id.tv_plan_city_name4), (T)hostPlanBean);
            }
        }
    }

    /**
     * Only the always-present controls are wired here; the add icon, add-more icons and tips get
     * this listener from bindViews or bindPlans.
     */
    private void bindClickListeners() {
        searchLayout.setOnClickListener(this);
        roleSwitchLayout.setOnClickListener(this);
        planMoreText.setOnClickListener(this);
        planMoreIcon.setOnClickListener(this);
    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    /**
     * Views are matched by id, so each wired view needs a distinct id. Tip dismissals save true to
     * preferences so later binds keep the tips hidden; action taps are forwarded to the listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == searchLayout.getId()) {
            listener.onSearchClick();
        } else if (id == planAddIcon.getId()) {
            // In travel mode, tapping the add icon also counts as dismissing the add-plan tip
            // before the add action is forwarded.
            if (roleMode == null || "TRAVEL".equals(roleMode)) {
                UiHelper.saveBoolean(activity, "SHOW_ADD_PLAN_TIP", true);
                addPlanTipShown = true;
                if (addPlanTipText.getVisibility() == View.VISIBLE) {
                    addPlanTipText.setVisibility(View.GONE);
                }
            }
            listener.onAddPlanClick();
        } else if (id == row1AddMore.getId()) {
            if (roleMode == null || "TRAVEL".equals(roleMode)) {
                UiHelper.saveBoolean(activity, "SHOW_ADD_PLAN_TIP", true);
                addPlanTipShown = true;
                if (addPlanTip1Text.getVisibility() == View.VISIBLE) {
                    addPlanTip1Text.setVisibility(View.GONE);
                }
            }
            listener.onAddPlanClick();
        } else if (id == row2AddMore.getId()) {
            if (roleMode == null || "TRAVEL".equals(roleMode)) {
                UiHelper.saveBoolean(activity, "SHOW_ADD_PLAN_TIP", true);
                addPlanTipShown = true;
                if (addPlanTip2Text.getVisibility() == View.VISIBLE) {
                    addPlanTip2Text.setVisibility(View.GONE);
                }
            }
            listener.onAddPlanClick();
        } else if (id == planMoreIcon.getId()) {
            listener.onMoreClick();
        } else if (id == planMoreText.getId()) {
            listener.onMoreClick();
        } else if (id == roleSwitchLayout.getId()) {
            // roleMode is always set by bindViews, so equals is called on a non-null value. The
            // switch tip is dismissed only on the first travel-mode switch.
            if (roleMode.equals("TRAVEL") && !switchTipShown) {
                UiHelper.saveBoolean(activity, "SHOW_SWITCH_TIP", true);
                switchTipShown = true;
                if (switchTipText.getVisibility() == View.VISIBLE) {
                    switchTipText.setVisibility(View.GONE);
                }
            }
            listener.onRoleSwitch();
        } else if (id == switchTipText.getId()) {
            UiHelper.saveBoolean(activity,"SHOW_SWITCH_TIP", true);
            switchTipShown = true;
            if (switchTipText.getVisibility() == View.VISIBLE) {
                switchTipText.setVisibility(View.GONE);
            }

        } else if (id == switchTipText.getId()) {
            if (roleMode.equals("TRAVEL") && !switchTipShown) {
                UiHelper.saveBoolean(activity, "SHOW_SWITCH_TIP", true);
                switchTipShown = true;
                if (switchTipText.getVisibility() == View.VISIBLE) {
                    switchTipText.setVisibility(View.GONE);
                }
            }
        } else if (id == addPlanTipText.getId()) {
            // Tapping an add-plan tip only saves the shared flag and hides that tip; nothing is
            // forwarded.
            if (roleMode == null || "TRAVEL".equals(roleMode)) {
                UiHelper.saveBoolean(activity, "SHOW_ADD_PLAN_TIP", true);
                addPlanTipShown = true;
                if (addPlanTipText.getVisibility() == View.VISIBLE) {
                    addPlanTipText.setVisibility(View.GONE);
                }
            }

        } else if (id == addPlanTip1Text.getId()) {
            if (roleMode == null || "TRAVEL".equals(roleMode)) {
                UiHelper.saveBoolean(activity, "SHOW_ADD_PLAN_TIP", true);
                addPlanTipShown = true;
                if (addPlanTip1Text.getVisibility() == View.VISIBLE) {
                    addPlanTip1Text.setVisibility(View.GONE);
                }
            }

        } else if (id == addPlanTip2Text.getId()) {
            if (roleMode == null || "TRAVEL".equals(roleMode)) {
                UiHelper.saveBoolean(activity, "SHOW_ADD_PLAN_TIP", true);
                addPlanTipShown = true;
                if (addPlanTip2Text.getVisibility() == View.VISIBLE) {
                    addPlanTip2Text.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Receives the card's actions. onPlanSelected gets the slot number 1 to 4 and the plan bean
     * bound to that slot, either a TravelPlanBean or a HostPlanBean depending on the data passed
     * to bindData.
     */
    public interface CardListener<T> {
        void onSearchClick();
        void onAddPlanClick();
        void onMoreClick();
        void onRoleSwitch();
        void onPlanSelected(int position, T t);
    }
}
