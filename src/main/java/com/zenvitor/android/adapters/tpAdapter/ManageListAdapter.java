/*
 * Lists host and traveller profiles as rows with an avatar, a trust badge, role icons, a first
 * name and a city name, and passes each tap to the base class's item click listener. setItems
 * keeps the caller's list as it is, and getItemCount treats a null list as empty. bind chooses
 * coloured or grey role icons by the concrete profile class, then fills the rest from the shared
 * IManageData getters. Avatar URLs go through the profile's registry before Glide loads them.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.search.BaseListAdapter;
import com.zenvitor.android.adapters.tpAdapter.search.BaseViewHolder;
import com.zenvitor.android.entities.profile.HostProfileData;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.TravelProfileData;
import com.zenvitor.android.entities.tpdata.bean.IManageData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.widgets.CornerTransform;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.List;

public class ManageListAdapter extends BaseListAdapter {
    /**
     * Used in bind to resolve avatar URLs through its registry and to turn country, province and
     * city values into a display name.
     */
    private ProfileContext profile;

    public ManageListAdapter(Context context, ProfileContext profile) {
        super(context);
        this.profile = profile;
    }

    /**
     * Keeps a reference to the caller's list without copying it or sending a change notification,
     * so later edits to that list show up on the next bind.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewHolder, int i) {
        View layout = inflater.inflate(R.layout.item_manage_list, viewHolder, false);
        return new ManageViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        super.onBindViewHolder(viewHolder, i);
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        Object item = items.get(i);
        holder.bind(item);
    }

    class ManageViewHolder extends BaseViewHolder {
        ImageView avatarView;
        ImageView trustIcon;
        TextView areaText;
        TextView nameText;
        LinearLayout parentLayout;
        android.os.Handler handler = new android.os.Handler();

        public ManageViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_image);
            trustIcon = (ImageView) itemView.findViewById(R.id.iv_trust);
            areaText = (TextView) itemView.findViewById(R.id.tv_area);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.ll_parent);

        }

        @Override
        public void bind(final Object data) {
            // HostProfileData gets coloured role icons and TravelProfileData gets grey ones. For
            // any other object, item stays null and the getter calls below throw
            // NullPointerException, so the list may hold only these two classes.
            IManageData item = null;
            {
                if (data instanceof HostProfileData) {
                    item = (HostProfileData) data;
                    DisplayFormatter.showRoleIconsWithPlaceholder(parentLayout, item.getService());
                } else if (data instanceof TravelProfileData) {
                    item = (TravelProfileData) data;
                    DisplayFormatter.showGrayRoleIconsWithPlaceholder(parentLayout, item.getService());
                }
            }
            {
                // The avatar is centre-cropped, then its top corners are rounded with a radius of
                // 3dp in pixels. For example, density 2.0 gives (int)(6 + 0.5) = 6 px. The male
                // avatar drawable is shown while loading and when loading fails.
                com.bumptech.glide.Glide.with(ProgramHelper.getContext()).load(profile.getRegistry().resolve(item.getAvartarUrl()).getUrl()).crossFade()
                        .placeholder(R.drawable.ic_startscreen_avatar_male).error(R.drawable.ic_startscreen_avatar_male)
                        .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new CornerTransform(context, (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f), 0, CornerTransform.CornerPosition.TOP)})
                        .into(avatarView);

                // The badge is chosen from both the VIP value and the auth flag.
                DisplayFormatter.setStarBadge(trustIcon, item.getIsVip(), item.getAuthFlag());
            }
            {
                nameText.setText(item.getFirstName());
                areaText.setText(DisplayFormatter.resolveCityName(profile, item.getCountry(), item.getProvince(), item.getCity()));
            }

            // The listener receives the original data object and the holder's current adapter
            // position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(itemView, getAdapterPosition(), data);
                }
            });
        }
    }
}
