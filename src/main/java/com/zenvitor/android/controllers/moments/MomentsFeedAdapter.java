/*
 * Read-only RecyclerView adapter for a moments feed. MomentsData carries three lists and a limit,
 * and setData flattens them into typed rows. The image presenters become one type 1 row, each
 * audio presenter becomes a type 0 row, and sticker cells become type 2 or type 3 rows depending
 * on their layout. A final type 4 row with a null value is added when the data is over its limit.
 * The row type serves as the view type, and createItemView maps it to a view controller.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.controllers.IValueView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.IdValuePair;
import com.zenvitor.android.messages.BaseMessageCell;
import com.zenvitor.android.module.moments.playback.AudioPlayerPresenter;
import com.zenvitor.android.module.moments.playback.ImagePresenter;
import com.zenvitor.android.servers.chat.InputController;

import java.util.ArrayList;
import java.util.List;

public class MomentsFeedAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<IdValuePair> items = new ArrayList<IdValuePair>();
    private InputController server;

    public MomentsFeedAdapter(Context context, InputController server) {
        this.context = context;
        this.server = server;
    }

    /**
     * Cells with layouts other than the assembly and sticker ones are dropped. Rows from any
     * earlier call are cleared first.
     */
    public void setData(MomentsFeedAdapter.MomentsData data) {
        items.clear();

        if (data.tags != null && !data.tags.isEmpty())
            items.add(new IdValuePair(1, data.tags));

        if (data.photos != null && !data.photos.isEmpty()) {
            for (AudioPlayerPresenter m : data.photos) {
                items.add(new IdValuePair(0, m));
            }
        }

        if (data.stickers != null && !data.stickers.isEmpty()) {
            for (BaseMessageCell m : data.stickers) {
                if (m.getContent() == EntityTypes.ChatCellLayout.CELL_ASSEMBLY_LEFT ||
                        m.getContent() == EntityTypes.ChatCellLayout.CELL_ASSEMBLY_RIGHT)
                    items.add(new IdValuePair(2, m));
                else if (m.getContent() == EntityTypes.ChatCellLayout.STICKER_LEFT ||
                        m.getContent() == EntityTypes.ChatCellLayout.STICKER_RIGHT)
                    items.add(new IdValuePair(3, m));
            }
        }

        if (data.isOverLimit())
            items.add(new IdValuePair(4, null));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = createItemView(i).getView();
        if (i == 1)
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        else
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view) {
        };
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        IdValuePair pair = items.get(position);
        ((IValueView) viewHolder.itemView.getTag()).setValue(pair.getValue());
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Any view type outside 0 to 4 yields null.
     */
    IValueView createItemView(int i) {
        IValueView holder = null;
        switch (i) {
            case 0:
                holder = new MomentAudioController(context, server);
                break;
            case 1:
                holder = new MomentPicturesGridController(context, server);
                break;
            case 2:
                holder = new MomentDataView(context, server);
                break;
            case 3:
                holder = new MomentStickerView(context, server);
                break;
            case 4:
                holder = new MomentUnsupportedController(context, server);
                break;
        }
        return holder;
    }

    /**
     * The lists stay null until setItems is called, which setData allows for. setItems returns
     * this so it can be chained after the constructor.
     */
    public static class MomentsData {
        private final int limit;
        private List<ImagePresenter> tags;
        private List<AudioPlayerPresenter> photos;
        private List<BaseMessageCell> stickers;

        public MomentsData(int limit) {
            this.limit = limit;
        }

        public MomentsData setItems(List<ImagePresenter> tags, List<AudioPlayerPresenter> photos, List<BaseMessageCell> stickers) {
            this.tags = tags;
            this.photos = photos;
            this.stickers = stickers;
            return this;
        }

        /**
         * A limit of 65 or more gives true, and 64 or less gives false.
         */
        private boolean isOverLimit() {
            return limit > 0x40;
        }
    }
}
