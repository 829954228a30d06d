/*
 * Shows news stories as rows with an image, a title, a short body and a date. A tap reports the
 * item to the base class's click listener, logs analytics events and opens the story's URL.
 * setItems keeps the caller's list as it is, and getItemCount treats a null list as empty. Whether
 * the one-time analytics event fires depends on a flag in the app-wide UserSettings, not on any
 * state in this adapter.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.search.BaseListAdapter;
import com.zenvitor.android.adapters.tpAdapter.search.BaseViewHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.NewsMessage;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.UserSettings;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.widgets.CornerTransform;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelStoriesAdapter extends BaseListAdapter {
    private ProfileContext profile;

    public TravelStoriesAdapter(Context context, ProfileContext profile) {
        super(context);
        this.profile = profile;
    }

    /**
     * Stores the caller's list by reference and sends no change notification, so the caller must
     * refresh the list itself.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewHolder, int i) {
        View layout = inflater.inflate(R.layout.item_travel_stories_simple, viewHolder, false);
        return new TravelStoryViewHolder(layout);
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

    class TravelStoryViewHolder extends BaseViewHolder {
        ImageView imageView;
        TextView titleText;
        TextView shortBodyText;
        TextView dateText;

        public TravelStoryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            titleText = (TextView) itemView.findViewById(R.id.tv_story_title);
            shortBodyText = (TextView) itemView.findViewById(R.id.tv_story_short_body);
            dateText = (TextView) itemView.findViewById(R.id.tv_story_date);

        }

        @Override
        public void bind(final Object data) {
            // Only NewsMessage items are drawn. Any other object leaves the row as it was last bound.
            if (data instanceof NewsMessage) {
                final NewsMessage item = (NewsMessage) data;
                // The image is fitted inside the view, then its top corners are rounded with a
                // radius of 4dp in pixels. For example, density 3.0 gives (int)(12 + 0.5) = 12 px.
                // No placeholder or error image is set.
                com.bumptech.glide.Glide.with(ProgramHelper.getContext()).load(item.getImageUrl()).crossFade()
                        .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.FitCenter(context), new CornerTransform(context, (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f), 0, CornerTransform.CornerPosition.TOP)})
                        .into(imageView);

                titleText.setText(item.getSimpleHeader());
                shortBodyText.setText(item.getShortBody());
                // A tap runs three steps in order: notify the item listener, log analytics, then
                // start the browser screen.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, getAdapterPosition(), data);
                        {
                            // Both events carry the story's reference name under the key RefName.
                            UserSettings userSettings = AppConfig.instance.getUserSettings();
                            // "Show News" is logged on every tap. "Show News Once" is logged as
                            // well on the first tap only, while isShowNewsOnce returns false.
                            if (!userSettings.isShowNewsOnce()) {
                                userSettings.setShowNewsOnce(true);
                                Map<String, String> params = new HashMap<>();
                                params.put("RefName", item.getReferenceName());
                                AnalyticsTracker.logEventWithParams("Show News Once",params);
                            }
                            Map<String, String> params = new HashMap<>();
                            params.put("RefName", item.getReferenceName());
                            AnalyticsTracker.logEventWithParams("Show News",params);
                        }

                        // The browser intent is set to open externally, with the travel story
                        // title as its header and a back button shown. It is started from the
                        // adapter's context.
                        BrowserIntent browserIntent = new BrowserIntent(context);
                        browserIntent.setUrl(item.getUrl());
                        browserIntent.setOpenExternal(true);
                        browserIntent.setHeaderText(ProgramHelper.getContext().getString(R.string.travel_story_title));
                        browserIntent.setShowBackButton(true);
                        context.startActivity(browserIntent.getIntent());
                    }
                });
                // The date label is filled last, from the story's creation date text passed
                // through DateFormatter.
                dateText.setText(DateFormatter.formatDate(item.getCreationDateText()));
            }
        }
    }
}
