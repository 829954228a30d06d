/*
 * Generic grid adapter that shows popular countries as rounded pictures with a name, and reports
 * taps to an optional listener along with the bound item. setItems copies the given list into the
 * adapter's own list and refreshes the grid. Every position uses one layout, and bind draws only
 * items that are PopularCountryBean. The click listener is attached in onBindViewHolder, so rows
 * bound before setOnItemClickListener is called get no handler from this adapter until they are
 * bound again.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileContextImpl;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryBean;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.widgets.CornerTransform;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class PopularCountryGridAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final Context context;
    private List<T> items;
    private OnItemClickListener listener;
    /**
     * Any ProfileContext passed to the constructor is stored here under its concrete type.
     */
    private ProfileContextImpl profile;
    private int displayMode;



    public PopularCountryGridAdapter(Context context, ProfileContext profile, int displayMode) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        // The profile passed in must be a ProfileContextImpl, or this cast throws ClassCastException.
        this.profile = (ProfileContextImpl) profile;
        this.displayMode = displayMode;
    }

    /**
     * 设置加载的数据，每次的覆盖
     *
     * @param moreItems
     */
    public void setItems(List<T> moreItems) {
        // The list is created on first use; getItemCount reports 0 until setItems has run at
        // least once.
        if (items == null) {
            items = new ArrayList<>();
        }
        // Clearing before addAll makes each call a full replacement. For example, 8 items followed
        // by a call with 5 leaves 5. Because the elements are copied, later changes to the
        // caller's list do not reach the grid, and a null argument throws in addAll.
        items.clear();
        items.addAll(moreItems);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PopularCountryViewHolder holder = (PopularCountryViewHolder) viewHolder;
        final T item = items.get(i);
        holder.bind(item);
        // A row gets a new click handler only when a listener is set and its item is not null.
        if (listener != null && item != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout_ attributes on the layout's root element are
        // not resolved against the RecyclerView.
        View convertView = inflater.inflate(R.layout.item_popular_country, null);
        PopularCountryViewHolder viewHolder = new PopularCountryViewHolder(convertView);
        return viewHolder;
    }

    public class PopularCountryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView areaText;
        RelativeLayout parentLayout;

        /**
         * Keeps the bean from the last bind of this holder.
         */
        PopularCountryBean country;

        public PopularCountryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            areaText = (TextView) itemView.findViewById(R.id.tv_area);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_parent);

        }

        private void bind(T item) {
            if(item instanceof PopularCountryBean){
                country = (PopularCountryBean) item;
                // The picture is centre-cropped and then rounded on all corners with a radius of
                // 3dp in pixels. The default city drawable is shown while loading and when loading
                // fails.
                com.bumptech.glide.Glide.with(ProgramHelper.getContext()).load(country.getImage()).centerCrop().crossFade()
                        .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CornerTransform(context, (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f), 0, CornerTransform.CornerPosition.ALL)})
                        .error(R.drawable.ic_default_city).placeholder(R.drawable.ic_default_city).into(imageView);

                // Falls back to the English name when the local name is null or empty.
                areaText.setText(TextUtils.isEmpty(country.getName()) ? country.getNameEn() : country.getName());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the item bound to the tapped row.
     */
    public interface OnItemClickListener<T> {
        public void onItemClick(T item);
    }

}
