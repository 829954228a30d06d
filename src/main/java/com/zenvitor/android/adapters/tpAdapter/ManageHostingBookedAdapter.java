/*
 * Shows booking bills in a RecyclerView, one row per bill, and opens a detail screen when a row is
 * tapped. setBills stores the list and a tab type but does not notify the view, so the caller must
 * refresh it afterwards. bind fills each row from the bill's operation list (bill_op), its dates,
 * an access level and its status. It compares the user ids in bill_op and traveler_user_id with
 * the current account's id to choose the arrows, the name, the avatar and the flag. On a tap, the
 * tab type and who made the first operation together pick which activity opens.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.ManageHostingBookedBean;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityHostPendingInvite;
import com.zenvitor.android.ui.activities.ActivityHostPendingRequest;
import com.zenvitor.android.ui.activities.ActivityInvitationBooking;
import com.zenvitor.android.ui.activities.ActivityMyInvitationBooking;
import com.zenvitor.android.ui.activities.ActivityMyRequestBooking;
import com.zenvitor.android.ui.activities.ActivityRequestBooking;
import com.zenvitor.android.ui.activities.ActivityTravelPendingInvite;
import com.zenvitor.android.ui.activities.ActivityTravelPendingRequest;
import com.zenvitor.android.ui.fragments.FragmentOrders;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class ManageHostingBookedAdapter extends com.zenvitor.android.adapters.tpAdapter.search.BaseListAdapter<ManageHostingBookedBean.HostingBookedInfo>{
    /**
     * Role value of the current tab; it is compared with FragmentOrders.UserRole.TRAVEL.roleValue
     * to choose between the traveler screens and the host screens on click.
     */
    private int tabType;
    /**
     * Keeps the caller's list reference as the items and records the tab type; nothing is notified
     * here, so the caller must refresh the adapter after this call.
     */
    public void setBills(List<ManageHostingBookedBean.HostingBookedInfo> bills , int tabType) {
        this.tabType = tabType;
        this.items = bills;
    }

    public ManageHostingBookedAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType.
        return new ManageBookedViewHolder(inflater.inflate(R.layout.item_manage_pending, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base adapter's binding runs first, then the holder is cast to the base holder type
        // and bound to the bill at this position.
        super.onBindViewHolder(holder,position);
        ((com.zenvitor.android.adapters.tpAdapter.search.BaseViewHolder) holder).bind(items.get(position));
    }

    /**
     * Holds the views of one bill row and fills them in bind; the click listener set in bind
     * captures the bound bill, so each rebind replaces it.
     */
    public class ManageBookedViewHolder extends com.zenvitor.android.adapters.tpAdapter.search.BaseViewHolder<ManageHostingBookedBean.HostingBookedInfo>{
        private ImageView trustIcon;
        private ImageView headIcon;
        private ImageView flagIcon;
        private ImageView gotoIcon;
        private ImageView comingIcon;
        private ImageView redPointIcon;
        private TextView nameText;
        private TextView areaText;
        private TextView travelStateText;
        private TextView modifyTimeText;
        private TextView stayTimeText;

        private View thinDivider;
        private View thickDivider;
        private LinearLayout labelLayout;
        private TextView arriveTimeText;
        /**
         * Replaced on each loadFlag call, so the holder keeps a reference to the listener of the
         * latest flag request.
         */
        private AvatarIconListener flagListener;
        private ImageView vipIcon;

        public ManageBookedViewHolder(View view) {
            super(view);
            this.trustIcon = (ImageView) view.findViewById(R.id.iv_trust);
            this.headIcon = (ImageView) view.findViewById(R.id.iv_head);
            this.flagIcon = (ImageView) view.findViewById(R.id.iv_flag);
            this.gotoIcon = (ImageView) view.findViewById(R.id.iv_manage_goto );
            this.comingIcon = (ImageView) view.findViewById(R.id.iv_manage_coming);
            this.redPointIcon = (ImageView) view.findViewById(R.id.iv_red_point);
            this.vipIcon = (ImageView) view.findViewById(R.id.iv_vip);

            this.nameText = (TextView) view.findViewById(R.id.tv_name);
            this.areaText = (TextView) view.findViewById(R.id.tv_area);
            this.travelStateText = (TextView) view.findViewById(R.id.tv_travel_state);
            this.modifyTimeText = (TextView) view.findViewById(R.id.tv_modify_time);
            this.stayTimeText = (TextView) view.findViewById(R.id.tv_stay_time);
            this.arriveTimeText = (TextView) view.findViewById(R.id.tv_arrive_time);
            this.labelLayout = (LinearLayout) view.findViewById(R.id.ll_lable);

            this.thinDivider = view.findViewById(R.id.divide_line_thin);
            this.thickDivider = view.findViewById(R.id.divide_line_thick);
        }

        /**
         * Looks up the country entry for the code in the current account; if there is none, or no
         * flag bitmap is ready yet, the default flag is shown. The view's tag is set to the flag
         * key before the listener is added, so a bitmap that arrives later is applied only if this
         * row still shows the same country, and a recycled row with another key ignores it.
         */
        public void loadFlag(final String countryCode){
            CountryEntry country = SessionManager.getCurrentAccount().getCountries().getLanguageItem(countryCode);
            if (country != null) {
                final CountryItem flag = new CountryItem(SessionManager.getCurrentAccount(), country);
                this.flagListener = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(BitmapDrawable drawable) {
                        if (flagIcon.getTag() != null && flag.getKey().equals(flagIcon.getTag())) {
                            flagIcon.setImageBitmap(drawable.getBitmap());
                        }
                    }
                };
                flagIcon.setTag(flag.getKey());
                flag.addListener(flagListener);
                // A flag that is already available is shown at once; the tag check repeats the
                // guard used by the async listener.
                BitmapDrawable s_bitmapFlag = flag.getFlag();
                if (s_bitmapFlag != null) {
                    if (flagIcon.getTag() != null) {
                        if (flag.getKey().equals(flagIcon.getTag())) {
                            flagIcon.setImageBitmap(s_bitmapFlag.getBitmap());
                        }
                    }
                } else {
                    flagIcon.setImageResource(R.drawable.ic_flag_default);
                }
            } else {
                flagIcon.setImageResource(R.drawable.ic_flag_default);
            }
        }

        /**
         * Requests the avatar for url and shows it at once if a drawable is already present;
         * otherwise it shows the default avatar until the listener fires. Both paths set the image
         * only when headIcon's tag equals url, so bind must set the tag first, and bind does so
         * only for a non-empty url.
         */
        public void loadAvatar(final String url){
            AvatarLoader icon = new AvatarLoader(url);
            icon.loadIcon(new IconListener() {
                @Override
                public void onIconLoaded(BitmapDrawable drawable) {
                    if (headIcon.getTag() != null && url.equals(headIcon.getTag())) {
                        headIcon.setImageBitmap(drawable.getBitmap());
                    }
                }
            });
            BitmapDrawable avatarDrawable = icon.getDrawable();
            if (avatarDrawable != null) {
                if (headIcon.getTag() != null && url.equals(headIcon.getTag())) {
                    headIcon.setImageBitmap(avatarDrawable.getBitmap());
                }
            } else {
                headIcon.setImageResource(R.drawable.default_male);
            }
        }

        @Override
        public void bind(final ManageHostingBookedBean.HostingBookedInfo info) {

            /**  分割线处理*/
            thinDivider.setVisibility(View.GONE);
            // Both dividers are reset on every bind because row views are recycled.
            thickDivider.setVisibility(View.VISIBLE);
            // The last row gets no thick divider: with 5 items, position 4 equals 5 - 1 and hides
            // it.
            if(getAdapterPosition() == getItemCount()-1){
                thickDivider.setVisibility(View.GONE);
            }
            /**  箭头处理, 判断去还是来*/
            if(info.bill_op != null && info.bill_op.size() > 0){
                // Runs only when bill_op has entries; with a null or empty list the arrows, red
                // dot and time keep what a previous bind set on this recycled view.
                final ArrayList<ManageHostingBookedBean.BillOpInfo> bill_op = info.bill_op;
                // Index 0 is taken as the opening operation. When another user made it, the goto
                // arrow and colored role icons show; when the current user made it, the coming
                // arrow and gray role icons show.
                if (!bill_op.get(0).billop_user_id.equals(DisplayFormatter.getUserId(SessionManager.getCurrentAccount()))) {
                    gotoIcon.setVisibility(View.VISIBLE);
                    comingIcon.setVisibility(View.GONE);
                    DisplayFormatter.showRoleIcons(labelLayout , info.bill_services);
                }else{
                    gotoIcon.setVisibility(View.GONE);
                    comingIcon.setVisibility(View.VISIBLE);
                    DisplayFormatter.showGrayRoleIcons(labelLayout , info.bill_services);
                }

                /**  小红点和日期处理
                 *  如果最后一条消息是自己，小红点不显示，
                 *  最后一条消息，如果未读，小红点显示、时间不显示， 如果已读，小红点不显示、时间显示
                 * */
                if (!bill_op.get(bill_op.size() - 1).billop_user_id.equals(DisplayFormatter.getUserId(SessionManager.getCurrentAccount()))) {
                    // On the last operation by another user, billop_read "0" means unread, so the
                    // red dot replaces the time. Any other value shows the formatted time, or
                    // empty text when the timestamp is null or empty.
                    if ("0".equals(bill_op.get(bill_op.size() - 1).billop_read)) {
                        redPointIcon.setVisibility(View.VISIBLE);
                        modifyTimeText.setVisibility(View.GONE);
                    } else {
                        redPointIcon.setVisibility(View.GONE);
                        modifyTimeText.setVisibility(View.VISIBLE);
                        if (bill_op.get(bill_op.size() - 1).billop_date_time != null && !"".equals(bill_op.get(bill_op.size() - 1).billop_date_time))
                            modifyTimeText.setText(DateFormatter.formatDateTime(bill_op.get(bill_op.size() - 1).billop_date_time));
                        else
                            modifyTimeText.setText("");
                    }
                } else {
                    // The last operation is the current user's own, so no red dot is shown and
                    // only its time is displayed.
                    redPointIcon.setVisibility(View.GONE);
                    modifyTimeText.setVisibility(View.VISIBLE);
                    if (bill_op.get(bill_op.size() - 1).billop_date_time != null && !"".equals(bill_op.get(bill_op.size() - 1).billop_date_time))
                        modifyTimeText.setText(DateFormatter.formatDateTime(bill_op.get(bill_op.size() - 1).billop_date_time));
                    else
                        modifyTimeText.setText("");
                }
            }

            /**  时间和天数*/
            if ("".equals(info.arrival_date) || "".equals(info.departure_date)) {
                // Only an empty string for either date blanks both texts; otherwise the arrival
                // date is formatted and the nights are counted.
                arriveTimeText.setText("");
                stayTimeText.setText("");
            } else {
                arriveTimeText.setText(DateFormatter.formatDate(info.arrival_date));
                // countNights takes the departure date first, then the arrival date; a null or
                // empty result shows the no_sure string.
                final String stayDays = DateFormatter.countNights(info.departure_date, info.arrival_date);

                if (stayDays == null || "".equals(stayDays)) {
                    stayTimeText.setText(ProgramHelper.getString(R.string.no_sure));
                } else {
                    // "0" and "1" use the singular unit and larger counts the plural: "1" gives "1
                    // " + night, and "3" gives "3 " + nights.
                    if (stayDays.equals("1") || stayDays.equals("0")) {
                        stayTimeText.setText(stayDays + " " + ProgramHelper.getString(R.string.night));
                    } else {
                        stayTimeText.setText(stayDays + " " + ProgramHelper.getString(R.string.nights));
                    }
                }
            }
            // Turns the hoster's visibility, restriction, profile type and suspension fields into
            // one level that decides how the avatar and flag are drawn. A value other than 8, 4, 2
            // or 1 leaves both images as a previous bind left them.
            int status = PermissionChecker.computeAccessLevel(info.hoster_user_show_hide,
                    info.hoster_user_restrictions,
                    info.hoster_user_profiletype,
                    info.hoster_user_susp,
                    info.hoster_user_suspsrv);
            // 用户状态：8 已删除，4 被封禁，2 显示群组头像，1 正常
            if (status == 8) {
                // Deleted and banned users get fixed images, and no avatar or flag download is
                // started.
                headIcon.setImageResource(R.drawable.ic_user_dele);
                flagIcon.setImageResource(R.drawable.ic_flag_default);
            } else if (status == 4) {
                headIcon.setImageResource(R.drawable.ic_user_avatar_banned);
                flagIcon.setImageResource(R.drawable.ic_flag_default);
            } else if (status == 2) {
                // At this level the flag is still loaded from the hoster's country, but the avatar
                // is a fixed group image.
                loadFlag(info.hoster_user_country);
                headIcon.setImageResource(R.drawable.avatar_group);
            } else if (status == 1) {
                // 加载 头像 和 国旗：作为旅行者时显示主人的头像和国旗，作为主人时显示旅行者的头像和国旗
                String avatarUrl;
                // The role is decided by traveler_user_id matching the current account, not by the
                // tab type.
                if (info.traveler_user_id.equals(DisplayFormatter.getUserId(SessionManager.getCurrentAccount()))){
                    // 当前是 作为 旅行者
                    loadFlag(info.hoster_user_country);
                    avatarUrl = info.hoster_avartar_url;
                } else {
                    // 当前是 作为 主人
                    loadFlag(info.traveler_user_country);
                    avatarUrl = info.traveler_avartar_url;
                }
                // Only a non-empty url becomes the tag that loadAvatar checks against; both
                // branches still call loadAvatar.
                if (avatarUrl != null && !"".equals(avatarUrl)) {
                    headIcon.setTag(avatarUrl);
                    loadAvatar(avatarUrl);
                } else {
                    loadAvatar(avatarUrl);
                }
            }
            // The trust badge uses the hoster's VIP and auth flags in every row, even when the row
            // shows the traveler.
            DisplayFormatter.setStarBadge(trustIcon , info.hoster_user_is_vip , info.hoster_auth_flag);
            /**  城市处理*/
            DisplayFormatter.setCityText(info.going_to_country , info.going_to_city , areaText);

            /**  名字处理*/
            if (info.traveler_user_id.equals(DisplayFormatter.getUserId(SessionManager.getCurrentAccount()))) {
                // Shows the other party's name: the hoster's when the current user is the
                // traveler, otherwise the traveler's.
                nameText.setText(DisplayFormatter.joinNames(info.hoster_first_name,info.hoster_last_name));
            } else {
                nameText.setText(DisplayFormatter.joinNames(info.traveler_first_name,info.traveler_last_name));
            }

            /**  状态处理*/
            if ("0".equals(info.bill_status)) {
                // Each bill_status string maps to a label and a color. "-1" and "-3" share the
                // canceled label but differ in color, and an unlisted value such as "2" shows the
                // wrong-state label in red.
                travelStateText.setText(ProgramHelper.getString(R.string.manage_pending));
                travelStateText.setTextColor(Color.rgb(38, 122, 166));
            } else if ("1".equals(info.bill_status)) {
                travelStateText.setText(ProgramHelper.getString(R.string.manage_booked));
                travelStateText.setTextColor(Color.rgb(38, 122, 166));
            } else if ("-1".equals(info.bill_status)) {
                travelStateText.setText(ProgramHelper.getString(R.string.botton_canceled));
                travelStateText.setTextColor(Color.rgb(38, 122, 166));
            } else if ("-2".equals(info.bill_status)) {
                travelStateText.setText(ProgramHelper.getString(R.string.botton_declined));
                travelStateText.setTextColor(Color.rgb(251, 82, 64));
            } else if ("-3".equals(info.bill_status)) {
                travelStateText.setText(ProgramHelper.getString(R.string.botton_canceled));
                travelStateText.setTextColor(Color.rgb(119, 121, 124));
            } else if ("4".equals(info.bill_status)) {
                travelStateText.setText(ProgramHelper.getString(R.string.bill_status_to_be_completed));
                travelStateText.setTextColor(Color.rgb(38, 122, 166));
            } else if ("5".equals(info.bill_status)) {
                travelStateText.setText(ProgramHelper.getString(R.string.manage_state_completed));
                travelStateText.setTextColor(Color.rgb(119, 121, 124));
            } else {
                travelStateText.setText(ProgramHelper.getString(R.string.manage_state_wrong_state));
                travelStateText.setTextColor(Color.rgb(250, 0, 0));
            }

            // The VIP icon is hidden in every row of this list.
            vipIcon.setVisibility(View.GONE);

            /**  点击事件*/
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click checks bill_op again on the captured bill; a null or empty list
                    // shows the exception toast instead of opening a screen.
                    if (info.bill_op != null && info.bill_op.size() > 0) {
                        String toUserId = info.bill_op.get(0).billop_user_id;
                        final String billId = info.id;
                        // When offline, the bill's local chat data is deleted through
                        // LocalDataStore. The offline toast appears when deletion fails, or when
                        // it succeeds but the first operation has no user id, and no activity
                        // opens.
                        if (ProgramHelper.getConnectionState().isOffline()) {
                            if (LocalDataStore.deleteChatInfo(ProgramHelper.getContext(),billId)) {
                                if (TextUtils.isEmpty(toUserId)) {
                                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Online with a user id, statuses "1", "4", "5" and "-1" open a
                            // booking screen, and every other status opens a pending screen.
                            if (toUserId != null && !"".equals(toUserId)) {
                                if ("1".equals(info.bill_status) || "4".equals(info.bill_status)
                                        || "5".equals(info.bill_status) || "-1".equals(info.bill_status)) {
                                    openBookingActivity(info);
                                } else {
                                    openPendingActivity(info);
                                }
                            } else {
                                Toast.makeText(context, ProgramHelper.getString(R.string.exception), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, ProgramHelper.getString(R.string.exception), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Picks one of four pending screens from two facts: whether the current user made the
         * first operation and whether the tab is the traveler tab. Mine on the travel tab opens
         * the travel pending request, and theirs on the host tab opens the host pending request;
         * every screen receives the last operation's user id and the bill id.
         */
        private void openPendingActivity(ManageHostingBookedBean.HostingBookedInfo info) {
            if (info != null && info.bill_op != null && info.bill_op.size() > 0) {
                if (info.bill_op.get(0).billop_user_id.equals(DisplayFormatter.getUserId(SessionManager.getCurrentAccount()))) {
                    Intent i;
                    if (FragmentOrders.UserRole.TRAVEL.roleValue == tabType) {
                        i = new Intent(context, ActivityTravelPendingRequest.class);
                    } else {
                        i = new Intent(context, ActivityHostPendingInvite.class);
                    }
                    i.putExtra("bill_user_id", info.bill_op.get(info.bill_op.size() - 1).billop_user_id);
                    i.putExtra("bill_id",info.id);
                    context.startActivity(i);
                } else {
                    Intent i;
                    if (FragmentOrders.UserRole.TRAVEL.roleValue == tabType) {
                        i = new Intent(context, ActivityTravelPendingInvite.class);
                    } else {
                        i = new Intent(context, ActivityHostPendingRequest.class);
                    }
                    i.putExtra("bill_user_id", info.bill_op.get(info.bill_op.size() - 1).billop_user_id);
                    i.putExtra("bill_id",info.id);
                    context.startActivity(i);
                }
            }
        }

        /**
         * Uses the same two-way choice for settled bills: the travel tab opens my-request or
         * invitation booking, and the host tab opens my-invitation or request booking, depending
         * on who made the first operation. The extras add the fixed tag string and the review
         * flag; bill_op is not checked here because the click handler already checked it.
         */
        private void openBookingActivity(ManageHostingBookedBean.HostingBookedInfo info) {
            String fromUserId = info.bill_op.get(0).billop_user_id;
            if (FragmentOrders.UserRole.TRAVEL.roleValue == tabType) {
                Intent i;
                if (fromUserId.equals(DisplayFormatter.getUserId(SessionManager.getCurrentAccount()))) {
                    i = new Intent(context, ActivityMyRequestBooking.class);
                } else {
                    i = new Intent(context, ActivityInvitationBooking.class);
                }
                i.putExtra("bill_user_id", info.bill_op.get(info.bill_op.size() - 1).billop_user_id);
                i.putExtra("tag", "manage_tag_book");
                i.putExtra("bill_id", info.id);
                i.putExtra("is_review",info.is_review);
                context.startActivity(i);
            } else {
                Intent i;
                if (fromUserId.equals(DisplayFormatter.getUserId(SessionManager.getCurrentAccount()))) {
                    i = new Intent(context, ActivityMyInvitationBooking.class);
                } else {
                    i = new Intent(context, ActivityRequestBooking.class);
                }
                i.putExtra("bill_user_id", info.bill_op.get(info.bill_op.size() - 1).billop_user_id);
                i.putExtra("tag", "manage_tag_book");
                i.putExtra("bill_id", info.id);
                i.putExtra("is_review",info.is_review);
                context.startActivity(i);
            }
        }
    }


}
