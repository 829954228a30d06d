/*
 * Feeds a ListView with rows for two item types, HostProfileData and
 * PopularCountryDetailBean.HostListBean, both drawn into one row layout through a CountryHolder
 * stored in the row view's tag. setItems fills the list, and getView then reuses or creates a
 * holder, shows or hides the top divider and calls bind, which picks a branch by the item's
 * runtime type. Avatar and flag bitmaps can arrive later and are posted through the holder's
 * Handler. Each post first compares the image view's tag, so a recycled row only shows the image
 * for the item it now holds. A row tap reaches the CityItemListener's onItemSelected, and an
 * avatar tap reaches its onItemAction.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.bean.PopularCountryDetailBean;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.HostProfileData;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityProfileFromAvartar;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter is not bounded; rows render only for items that are HostProfileData or
 * PopularCountryDetailBean.HostListBean, and any other item leaves the reused row's views as they
 * were.
 */
public class AdapterPopCountryList<T> extends BaseAdapter {

    /**
     * Supplies the cache helper that loadFlag and showArea use to look up a CountryEntry by
     * country.
     */
    ProfileContext environment;
    Context context;
    private List<T> items;
    private final LayoutInflater inflater;
    /**
     * Receives onItemSelected for row taps and onItemAction for avatar taps, and may be null,
     * because each call site checks it.
     */
    private PopularCityAdapter.CityItemListener listener;

    /**
     * The inflater is built once from the given context and is used by every holder's createView.
     */
    public AdapterPopCountryList(ProfileContext environment, Context c, PopularCityAdapter.CityItemListener listener) {
        this.environment = environment;
        context = c;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }


    /**
     * Copies the list into an internal one that is created on first use, so later changes to the
     * caller's list do not reach the adapter until setItems is called again. A null list fails
     * inside addAll.
     */
    public void setItems(List<T> list) {

        if (items == null){
            items = new ArrayList<>();
        }

        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items stays null until setItems runs, so setItems must be called before the adapter is
        // attached to a list view.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        T item = items.get(position);

        CountryHolder holder;
        // A fresh row gets its own holder in its tag; a recycled row brings back the holder that
        // inflated it, so getTag is always a CountryHolder here.
        if (view == null) {
            holder = new CountryHolder();
            view = holder.createView();
            view.setTag(holder);
        } else {
            holder = (CountryHolder) view.getTag();
        }

        // Only the first row hides the divider. Recycled views are reset each time, because a view
        // first used at position 0 may later show position 3.
        if (position == 0){
            holder.setDividerVisible(false);
        } else {
            holder.setDividerVisible(true);
        }

        // A null item skips bind, so the reused row keeps whatever it showed before.
        if (item != null) {
            holder.bind(item);
        }

        return view;
    }


    /**
     * Holds the inflated row views and the item currently shown in them. It is an inner class, so
     * it uses the adapter's inflater, listener, environment and context directly.
     */
    public class CountryHolder implements View.OnClickListener {

        /**
         * Keeps the last flag listener registered by loadFlag; each call replaces it with a new
         * one.
         */
        AvatarIconListener imageCallback;
        private View rootView;
        /**
         * Set at the start of bind and read by the click handlers, so a tap acts on the item now
         * shown and not on one captured earlier.
         */
        private T item;

        LinearLayout parentLayout;
        TextView dividerText;
        ImageView avatarView;
        ImageView flagView;
        ImageView trustIcon;
        TextView nameText;
        ImageView genderIcon;
        TextView ageText;
        TextView onlineStatusText;
        ImageView planFlag;
        TextView areaText;
        TextView languageText;
        TextView numText;
        LinearLayout labelLayout;
        ImageView femaleIcon;
        ImageView maleIcon;
        TextView guestNumText;
        LinearLayout timeLayout;
        TextView arriveTimeText;
        TextView departureTimeText;
        LinearLayout validTimeLayout;
        TextView notSureText;
        TextView aboutText;

        /**
         * Created on the thread that builds the holder, which is the thread running getView, so
         * posted runnables reach the views on that looper.
         */
        Handler handler = new Handler();

        public View createView(){
            if (rootView == null){
                // Inflating with a null parent ignores layout parameters on the layout's root
                // element.
                rootView = inflater.inflate( R.layout.common_plan_user_layout, null);
                bindViews(rootView);
            }
            return rootView;
        }


        private void bindViews(final View view){

            this.dividerText = (TextView) view.findViewById(R.id.tv_item_divide);
            this.avatarView = (ImageView) view.findViewById(R.id.iv_head);
            this.flagView = (ImageView) view.findViewById(R.id.iv_flag);
            this.trustIcon = (ImageView) view.findViewById(R.id.iv_trust);
            this.nameText = (TextView) view.findViewById(R.id.tv_name);
            this.parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
            this.genderIcon = (ImageView) view.findViewById(R.id.iv_gender_icon);
            this.ageText = (TextView) view.findViewById(R.id.tv_age);
            this.onlineStatusText = (TextView) view.findViewById(R.id.tv_online_status);
            this.planFlag = (ImageView) view.findViewById(R.id.plan_flag);
            this.areaText = (TextView) view.findViewById(R.id.tv_area);
            this.labelLayout = (LinearLayout) view.findViewById(R.id.ll_lable);
            this.languageText = (TextView) view.findViewById(R.id.tv_language);
            this.numText = (TextView) view.findViewById(R.id.tv_num);

            this.femaleIcon = (ImageView) view.findViewById(R.id.iv_female);
            this.maleIcon = (ImageView) view.findViewById(R.id.iv_male);
            this.guestNumText = (TextView) view.findViewById(R.id.tv_guest_num);
            this.timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
            this.arriveTimeText = (TextView) view.findViewById(R.id.tv_arrive_time);
            this.departureTimeText = (TextView) view.findViewById(R.id.tv_departure_time);
            this.validTimeLayout = (LinearLayout) view.findViewById(R.id.valid_time_layout);
            this.notSureText = (TextView) view.findViewById(R.id.tv_not_sure);
            this.aboutText = (TextView) view.findViewById(R.id.tv_about);

            // The row's own click goes to this holder's onClick.
            this.rootView.setOnClickListener(this);
        }


        /**
         * Both branches fill the same views. Any view a branch does not touch keeps its value from
         * the row's previous item.
         */
        private void bind( T item){
            this.item = item;

            if (item instanceof HostProfileData){
                HostProfileData host = (HostProfileData) item;
                String avartarUrl = host.getAvartarUrl();
                // The tag is the URL that loadAvatar compares against before it sets a bitmap. A
                // null URL leaves the tag null, so no loaded avatar is applied.
                avatarView.setTag(avartarUrl);
                loadAvatar(avartarUrl);
                loadFlag(host.getUCountry());
                DisplayFormatter.setGenderView(host.getGender(), host.getBirthday(), parentLayout, genderIcon, ageText);
                showArea(host.getCountry(), host.getCity());
                nameText.setText(DisplayFormatter.joinNames(host.getFirstName(), ""));
                // Only the string "1" counts as online; any other value, null included, shows the
                // formatted last-online time.
                if ("1".equals(host.getOnlineStatus())) {
                    onlineStatusText.setText(ProgramHelper.getContext().getString(R.string.online));
                } else {
                    onlineStatusText.setText(DateFormatter.formatLastOnline(host.getLastOnline()));
                }
                DisplayFormatter.setStarBadge(trustIcon, host.getIsVip(),  host.getAuthFlag());
                DisplayFormatter.showRoleIcons(labelLayout, host.getService());
                languageText.setText(DisplayFormatter.getShortUserNames(host.getFluentLang()));
                // An empty overflow string hides numText, so reused rows do not keep an old count.
                String ol = DisplayFormatter.getOverflowCount(host.getFluentLang());
                if (!TextUtils.isEmpty(ol)) {
                    numText.setVisibility(View.VISIBLE);
                    numText.setText(ol);
                } else {
                    numText.setVisibility(View.GONE);
                }
                // The handler reads the holder's current item when it is clicked, not the host
                // captured here.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null && CountryHolder.this.item != null){
                            listener.onItemAction(CountryHolder.this.item);
                        }
                    }
                });
            }else if (item instanceof PopularCountryDetailBean.HostListBean){
                final PopularCountryDetailBean.HostListBean data = (PopularCountryDetailBean.HostListBean) item;

                // The access level decides how the avatar and flag are shown below. Only the
                // values 8, 4, 2 and 1 have a branch; any other value leaves both images as the
                // reused row had them.
                int accessLevel = PermissionChecker.computeAccessLevel("0", data.user.restrictions,
                        data.user.profiletype, data.user.susp, data.user.suspsrv);

                //根据用户状态显示头像和国旗
                avatarView.setTag(null);
                // Both tags are cleared first so that any pending load for the row's previous item
                // fails the tag check. Levels 8 and 4 keep them null, so later callbacks cannot
                // replace their fixed drawables.
                flagView.setTag(null);
                if (accessLevel == 8){
                    avatarView.setImageResource(R.drawable.ic_user_dele);
                    flagView.setImageResource(R.drawable.ic_flag_default);
                }else if (accessLevel == 4){
                    avatarView.setImageResource(R.drawable.ic_user_avatar_banned);
                    flagView.setImageResource(R.drawable.ic_flag_default);
                }else if (accessLevel == 2){
                    loadFlag(data.user.country);
                    avatarView.setImageResource(R.drawable.avatar_group);
                }else if (accessLevel == 1){
                    loadFlag(data.user.country);
                    String avatarUrl = data.user.avartar_url;
                    // Only a non-empty URL becomes the tag. Otherwise the tag stays null, and
                    // loadAvatar can only set its fallback drawable.
                    if (avatarUrl != null && !"".equals(avatarUrl)) {
                        avatarView.setTag(avatarUrl);
                        loadAvatar(avatarUrl);
                    } else {
                        loadAvatar("");
                    }
                }
                DisplayFormatter.setStarBadge(trustIcon, data.user.is_vip, data.user.auth_flag);

                showArea(data.host.country, data.host.city);
                nameText.setText(DisplayFormatter.joinNames(data.user.first_name, ""));
                if ("1".equals(data.user.online_status)) {
                    onlineStatusText.setText(ProgramHelper.getString(R.string.online));
                } else {
                    onlineStatusText.setText(DateFormatter.formatLastOnline(data.user.last_online));
                }

                // The time block is hidden only for this item type; the HostProfileData branch
                // does not touch it.
                timeLayout.setVisibility(View.GONE);
                DisplayFormatter.setGenderView(data.user.gender, data.user.birthday, parentLayout, genderIcon, ageText);
                DisplayFormatter.showRoleIcons(labelLayout, data.host.service);
                // Shows the host's wanted guest gender on the male and female icons, and the guest
                // count next to them.
                UiHelper.applySelection(data.host.gender, maleIcon, femaleIcon);
                UiHelper.setTextOrBlank(data.host.guest_count, guestNumText);

                // This type always shows the host icon in planFlag; the HostProfileData branch
                // leaves planFlag unchanged.
                planFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_host));
                String fluent_lang = data.user.fluent_lang;
                languageText.setText(DisplayFormatter.getShortUserNames(fluent_lang));
                String ol = DisplayFormatter.getOverflowCount(fluent_lang);
                if (!TextUtils.isEmpty(ol)) {
                    numText.setVisibility(View.VISIBLE);
                    numText.setText(ol);
                } else {
                    numText.setVisibility(View.GONE);
                }
                // An empty or null about text is replaced by a placeholder string, so reused rows
                // never keep an old description.
                if (!TextUtils.isEmpty(data.user.about)) {
                    aboutText.setText(data.user.about);
                } else {
                    aboutText.setText(ProgramHelper.getString(R.string.item_plan_empty_about));
                }

                avatarView.setOnClickListener(new View.OnClickListener() {//点击进入个人信息界面
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ActivityProfileFromAvartar.class);
                        intent.putExtra("user_id", data.user.id);
                        context.startActivity(intent);
                    }
                });

                // Level 1 loads the avatar and flag a second time, and the following lines rewrite
                // gender, area, name, status, badge, role icons and languages from the same data.
                if (accessLevel == 1) {
                    String avatarUrl = data.user.avartar_url;
                    avatarView.setTag(avatarUrl);
                    loadAvatar(data.user.avartar_url);
                    loadFlag(data.user.country);
                }
                DisplayFormatter.setGenderView(data.user.gender, data.user.birthday, parentLayout, genderIcon, ageText);
                showArea(data.host.country, data.host.city);
                nameText.setText(DisplayFormatter.joinNames(data.user.first_name, ""));
                if ("1".equals(data.user.online_status)) {
                    onlineStatusText.setText(ProgramHelper.getContext().getString(R.string.online));
                } else {
                    onlineStatusText.setText(DateFormatter.formatLastOnline(data.user.last_online));
                }

                DisplayFormatter.setStarBadge(trustIcon, data.user.is_vip, data.user.auth_flag);
                DisplayFormatter.showRoleIcons(labelLayout, data.host.service);
                languageText.setText(DisplayFormatter.getShortUserNames(data.user.fluent_lang));
                // numText keeps the visibility chosen by the overflow check above; only its text
                // is rewritten here.
                numText.setText(DisplayFormatter.getOverflowCount(data.user.fluent_lang));


                // This replaces the profile-opening listener set above, because a view keeps only
                // its last click listener, so an avatar tap reaches onItemAction.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null && CountryHolder.this.item != null){
                            listener.onItemAction(CountryHolder.this.item);
                        }
                    }
                });
            }

        }

        /**
         * Registers a callback for a later load and also checks for a bitmap that is ready now.
         * Either way the bitmap is applied only if the avatar tag still equals this URL. For
         * example, when a row bound to URL A is rebound to URL B, A's late callback fails the
         * check and is dropped.
         */
        public void loadAvatar(String avartarUrl) {
            final String url = avartarUrl;
            AvatarLoader loader = new AvatarLoader(url);
            loader.loadIcon( new IconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable bitmap) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (avatarView.getTag() != null && url.equals(avatarView.getTag())) {
                                avatarView.setImageBitmap(bitmap.getBitmap());
                            }
                        }
                    });
                }
            });
            // A bitmap that is ready now is still posted, so it lands after the tag set by bind.
            final BitmapDrawable drawable = loader.getDrawable();
            if (drawable != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (avatarView.getTag() != null && url.equals(avatarView.getTag())) {
                            avatarView.setImageBitmap(drawable.getBitmap());
                        }
                    }
                });
            } else {
                // With nothing ready yet, the male placeholder stays until the callback delivers a
                // bitmap.
                avatarView.setImageResource(R.drawable.ic_startscreen_avatar_male);
            }
        }

        /**
         * Looks up the country in the cache. With no entry, the tag is cleared and the default
         * flag shown; with an entry, the country code becomes the tag and a listener and a ready
         * bitmap are both checked against that tag before the flag is set.
         */
        public void loadFlag(String country) {
            CountryEntry countryEntry = environment.getCacheHelper().getLanguageItem(country);
            if (countryEntry != null) {
                final CountryItem countryItem = new CountryItem(environment, countryEntry);
                // The listener holds countryItem, so a flag that finishes later is applied only if
                // the view still has this country code in its tag.
                imageCallback = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable bitmap) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (flagView.getTag() != null && countryItem.getCode().equals(flagView.getTag())) {
                                    flagView.setImageBitmap(bitmap.getBitmap());
                                }
                            }
                        });
                    }
                };
                // The tag must be set before the listener is added and the ready flag is read, or
                // the first check could compare against the previous row's code.
                flagView.setTag(countryItem.getCode());
                countryItem.addListener(imageCallback);
                final BitmapDrawable drawable = countryItem.getFlag();
                if (drawable != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (flagView.getTag() != null && countryItem.getCode().equals(flagView.getTag())) {
                                flagView.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    });
                } else {
                    flagView.setImageResource(R.drawable.ic_flag_default);
                }
            } else {
                // Clearing the tag also stops any flag still pending for the previous item.
                flagView.setTag(null);
                flagView.setImageResource(R.drawable.ic_flag_default);
            }
        }



        /**
         * Shows "city, country name", or only the country name when city is null or empty. If the
         * country is not in the cache, areaText keeps its previous text.
         */
        public void showArea(String country, String city) {
            CountryEntry countryEntry = environment.getCacheHelper().getLanguageItem(country);
            if (countryEntry != null) {
                if (city != null && !"".equals(city)) {
                    areaText.setText(city + ", " + countryEntry.getName());
                } else {
                    areaText.setText(countryEntry.getName());
                }
            }
        }

        /**
         * Called from getView for every row, so its result depends only on the position.
         */
        private void setDividerVisible(boolean isVisible){
            this.dividerText.setVisibility(isVisible == true ? View.VISIBLE: View.GONE);
        }


        @Override
        public void onClick(View v) {
            // The holder sets this listener only on rootView, so the check matches each row tap,
            // and the tap is passed on only when a listener and an item are present.
            if (v.getId() == rootView.getId()){
                if(listener != null && item != null){
                    listener.onItemSelected(item);
                }
            }
        }
    }
}
