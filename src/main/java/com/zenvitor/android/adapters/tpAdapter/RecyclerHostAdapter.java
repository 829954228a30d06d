/*
 * Feeds a RecyclerView with the same card row used for recommended hosts, for items that are
 * HostProfileData or TravelProfileData. setItems copies the data and notifies the view;
 * onCreateViewHolder inflates one layout for every view type and onBindViewHolder binds through
 * HostViewHolder, choosing the branch by runtime type. A click listener registered with
 * setOnItemClickListener is attached to each row when it is bound, and receives the row's current
 * layout position.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.entities.profile.HostProfileData;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileContextImpl;
import com.zenvitor.android.entities.profile.TravelProfileData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.widgets.CornerTransform;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerHostAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int viewTypeUser = 0;
    private final int viewTypeHost = 1;
    /**
     * Stays null until the first setItems call; getItems returns it directly.
     */
    private List<T> items;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Needed as the concrete type because both bind branches call getRegistry on it and
     * resolveCityName receives it.
     */
    private ProfileContextImpl environment;


    public RecyclerHostAdapter(Context context, ProfileContext environment) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // The context passed in must actually be a ProfileContextImpl, or this cast throws
        // ClassCastException.
        this.environment = (ProfileContextImpl) environment;
    }


    /**
     * Copies the list into an internal one. Until this is first called, items is null and
     * getItemCount returns 0.
     */
    public void setItems(List<T> list) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so changes made by the caller skip notifyDataSetChanged.
     */
    public List<T> getItems() {
        return items;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast always holds because onCreateViewHolder only ever creates HostViewHolder.
        final HostViewHolder holder = (HostViewHolder) viewHolder;
        holder.bind(items.get(position));

        // The listener is attached only while binding, so a listener set after rows are bound
        // reaches those rows only when they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so a row that has moved since
                    // binding reports where it is now.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored and every row uses the same layout; a null parent means the layout
        // root's own layout parameters are dropped.
        View utilityLayout = inflater.inflate(R.layout.item_manage_list, null);
        return new HostViewHolder(utilityLayout);
    }

    public class HostViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        ImageView trustIcon;
        TextView areaText;
        TextView nameText;
        LinearLayout serviceLayout;


        public HostViewHolder(View itemView) {
            super(itemView);
            this.avatar = (ImageView) itemView.findViewById(R.id.iv_image);
            this.trustIcon = (ImageView) itemView.findViewById(R.id.iv_trust);
            this.areaText = (TextView) itemView.findViewById(R.id.tv_area);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.serviceLayout = (LinearLayout) itemView.findViewById(R.id.ll_parent);
        }


        /**
         * Items of any other type are not bound, so the reused holder keeps the previous item's
         * avatar, text and icons.
         */
        private void bind(T item) {
            if (item instanceof HostProfileData) {
                HostProfileData data = (HostProfileData) item;
                DisplayFormatter.showRoleIconsWithPlaceholder(serviceLayout, data.getService());
                // Hosts get colored role icons and travel profiles gray ones. The transforms are
                // applied in order, a center crop and then rounding of the top corners with a 3 dp
                // radius; at density 3.0 that is 9.5, truncated to 9 px.
                com.bumptech.glide.Glide.with(ProgramHelper.getContext())
                        .load(RecyclerHostAdapter.this.environment.getRegistry().resolve(data.getAvartarUrl()).getUrl())
                        .crossFade()
                        .placeholder(R.drawable.ic_startscreen_avatar_male)
                        .error(R.drawable.ic_startscreen_avatar_male)
                        .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                                new CornerTransform(context,
                                        (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f), 0, CornerTransform.CornerPosition.TOP))
                        .into(avatar);
                DisplayFormatter.setStarBadge(trustIcon, data.getIsVip(),  data.getAuthFlag());
                nameText.setText(data.getFirstName());
                areaText.setText(DisplayFormatter.resolveCityName(environment, data.getCountry(), data.getProvince(), data.getCity()));
            } else if (item instanceof TravelProfileData) {
                TravelProfileData data = (TravelProfileData) item;
                DisplayFormatter.showGrayRoleIconsWithPlaceholder(serviceLayout, data.getService());
                // Apart from the gray icons and the extra centerCrop call before the same
                // transforms, this branch matches the host branch step for step.
                com.bumptech.glide.Glide.with(ProgramHelper.getContext())
                        .load(RecyclerHostAdapter.this.environment.getRegistry().resolve(data.getAvartarUrl()).getUrl())
                        .centerCrop()
                        .crossFade()
                        .placeholder(R.drawable.ic_startscreen_avatar_male)
                        .error(R.drawable.ic_startscreen_avatar_male)
                        .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                                new CornerTransform(context,
                                        (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f), 0, CornerTransform.CornerPosition.TOP))
                        .into(avatar);
                DisplayFormatter.setStarBadge(trustIcon, data.getIsVip(),  data.getAuthFlag());
                nameText.setText(data.getFirstName());
                areaText.setText(DisplayFormatter.resolveCityName(environment, data.getCountry(), data.getProvince(), data.getCity()));
            }

        }
    }

    //点击事件
    private OnItemClickListener itemClickListener;

    /**
     * Receives the clicked row view and its layout position at click time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Accepts null, and a null listener leaves newly bound rows without a click handler.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
