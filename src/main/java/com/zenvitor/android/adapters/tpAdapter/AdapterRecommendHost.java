/*
 * Fills a ListView of recommended people from HostProfileData or TravelProfileData items, reading
 * both through the IManageData interface. Each row's HostHolder lives in the view's tag and shows
 * role icons, an avatar loaded with Glide, a badge, a first name and a resolved city name. Hosts
 * get colored role icons and travel profiles get gray ones; everything else is shared.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.entities.profile.HostProfileData;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.TravelProfileData;
import com.zenvitor.android.entities.tpdata.bean.IManageData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.custom.travel_view.RoundImageView;
import com.zenvitor.android.ui.widgets.CornerTransform;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.List;

public class AdapterRecommendHost<T> extends BaseAdapter {
    /**
     * items, inflater, environment and context are package-private or private with no setters
     * here, and bindData reads all of them, so they must be set before rows are drawn.
     */
    List<T> items;
    LayoutInflater inflater;
    ProfileContext environment;
    private Context context;

    @Override
    public int getCount() {
        // items must be non-null before the list asks for a count.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (items != null && items.size()>0) {
            T item = items.get(position);
            HostHolder holder;
            // A recycled view returns the holder stored in its tag when it was first inflated.
            if (convertView == null) {
                holder = new HostHolder();
                convertView = holder.createView();
                convertView.setTag(holder);
            } else {
                holder = (HostHolder) convertView.getTag();
            }
            holder.bind(item);
            return convertView;
        }
        return null;
    }

    public class HostHolder {
        View rootView;
        RoundImageView avatar;
        ImageView trustIcon;
        TextView areaText;
        TextView nameText;
        LinearLayout serviceLayout;

        /**
         * Created with the holder but not used by the binding code below.
         */
        Handler handler = new Handler();

        public View createView(){
            if (rootView == null){
                rootView = inflater.inflate(R.layout.item_manage_list, null);
                bindViews();
            }
            return rootView;
        }

        private void bindViews(){
            this.avatar = (RoundImageView) rootView.findViewById(R.id.iv_image);
            this.trustIcon = (ImageView) rootView.findViewById(R.id.iv_trust);
            this.areaText = (TextView) rootView.findViewById(R.id.tv_area);
            this.nameText = (TextView) rootView.findViewById(R.id.tv_name);
            this.serviceLayout = (LinearLayout) rootView.findViewById(R.id.ll_parent);
        }


        private void bind(T item){
            bindData(item);
        }

        /**
         * The item type decides only the role icon style; the avatar, badge, name and area then
         * come from the shared IManageData fields.
         */
        private void bindData(T item){
            IManageData data = null;
            if (item instanceof HostProfileData){
                data = (HostProfileData)item;
                DisplayFormatter.showRoleIconsWithPlaceholder(serviceLayout, data.getService());
            }else if (item instanceof TravelProfileData){
                data = (TravelProfileData) item;
                DisplayFormatter.showGrayRoleIconsWithPlaceholder(serviceLayout, data.getService());
            }

            // The avatar URL is resolved through the environment's registry before loading. The
            // corner radius is 3 dp in pixels, rounded by the added 0.5 and truncation: density
            // 2.0 gives 6.5, so 6 px; density 1.5 gives 5.0, so 5 px. Only the top corners are
            // rounded, and the male placeholder covers both loading and failure.
            com.bumptech.glide.Glide.with(ProgramHelper.getContext())
                    .load(AdapterRecommendHost.this.environment.getRegistry().resolve(data.getAvartarUrl()).getUrl())
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ic_startscreen_avatar_male)
                    .error(R.drawable.ic_startscreen_avatar_male)
                    .bitmapTransform(new CornerTransform(context,
                            (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f), 0, CornerTransform.CornerPosition.TOP))
                    .into(avatar);
            DisplayFormatter.setStarBadge(trustIcon, data.getIsVip(),  data.getAuthFlag());
            nameText.setText(data.getFirstName());

            // The area text is built from country, province and city together, via the
            // environment's data.
            areaText.setText(DisplayFormatter.resolveCityName(environment, data.getCountry(), data.getProvince(), data.getCity()));
        }
    }
}
