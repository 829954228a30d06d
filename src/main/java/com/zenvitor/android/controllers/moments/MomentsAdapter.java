/*
 * RecyclerView adapter for the contents of a draft post. setData flattens the DraftPost into typed
 * rows. The whole image list becomes one row of type 1, each audio becomes a type 0 row wrapping a
 * playback presenter, and each message with an assembly layout becomes a type 3 cell row.
 * collectData turns the rows back into the draft's media, and the counter methods read from the
 * same rows. A row's type is its view type, and rows of types 0 and 3 can be closed, which removes
 * them from the list.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenvitor.android.controllers.CloseContainer;
import com.zenvitor.android.controllers.IValueView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.IdValuePair;
import com.zenvitor.android.help_classes.json.DraftPost;
import com.zenvitor.android.messages.BaseMessageCell;
import com.zenvitor.android.module.moments.contracts.ICounters;
import com.zenvitor.android.module.moments.data.MomentAudio;
import com.zenvitor.android.module.moments.playback.AudioPlayerPresenter;
import com.zenvitor.android.module.moments.playback.IAudioView;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.chat.model.MessageEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MomentsAdapter extends RecyclerView.Adapter implements ICounters {
    private Context context;
    private ViewFactory viewFactory;
    private List<IdValuePair> items = new ArrayList<IdValuePair>();
    private InputController server;

    public MomentsAdapter(Context context, InputController server) {
        this.context = context;
        this.server = server;
        viewFactory = new ViewFactory();
    }

    /**
     * Clears any earlier rows first. Messages whose cell has any other layout are dropped here, so
     * collectData will not return them.
     */
    public void setData(DraftPost draftPost) {
        items.clear();

        List images = draftPost.getImages();
        if (images != null && !images.isEmpty())
            items.add(new IdValuePair(1, images));

        List<MomentAudio> audios = draftPost.getAudios();
        if (audios != null && !audios.isEmpty()) {
            for (MomentAudio m : audios) {
                AudioPlayerPresenter<IAudioView> momentAudio = new AudioPlayerPresenter<IAudioView>(m, server);
                items.add(new IdValuePair(0, momentAudio));
            }
        }

        List<MessageEntry> messages = draftPost.getMessages();
        if(messages != null && !messages.isEmpty()) {
            for (MessageEntry m : messages) {
                MessageItem chatItem = new MessageItem(m);
                BaseMessageCell messageCell = BaseMessageCell.createCell(chatItem, server);
                if (messageCell.getContent() == EntityTypes.ChatCellLayout.CELL_ASSEMBLY_LEFT ||
                        messageCell.getContent() == EntityTypes.ChatCellLayout.CELL_ASSEMBLY_RIGHT) {
                    items.add(new IdValuePair(3, messageCell));
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only rows still present are written back, so closed rows leave the draft. Images are
     * concatenated, and audios and messages keep their row order.
     */
    public void collectData(DraftPost draftPost) {
        List images = new ArrayList();
        List<MomentAudio> audios = new ArrayList<MomentAudio>();
        List<MessageEntry> messages = new ArrayList<MessageEntry>();
        for (IdValuePair pair : items) {
            if (pair.getId() == 1) {
                images.addAll((List) pair.getValue());
            } else if (pair.getId() == 0) {
                MomentAudio momentAudio = ((AudioPlayerPresenter<IAudioView>) pair.getValue()).getMoment();
                audios.add(momentAudio);
            } else if (pair.getId() == 3) {
                MessageEntry message = ((BaseMessageCell) pair.getValue()).getMessage().getChat();
                messages.add(message);
            }
        }
        draftPost.setMedia(images, audios, messages);
    }

    @Override
    public int getLikeCount() {
        // Counts the type 3 message rows.
        int res = 0;
        for (IdValuePair pair : items)
            res += pair.getId() == 3 ? 1 : 0;
        return res;
    }

    @Override
    public int getCommentCount() {
        // Counts the type 0 audio rows.
        int res = 0;
        for (IdValuePair pair : items)
            res += pair.getId() == 0 ? 1 : 0;
        return res;
    }

    @Override
    public int getViewCount() {
        // Returns the size of the first image-list row, or 0 when there is none.
        for(IdValuePair p: items)
            if(p.getId() == 1) {
                List imgs = (List) p.getValue();
                return imgs.size();
            }
        return 0;
    }

    @Override
    public int getShareCount() {
        Iterator<IdValuePair> iterator = items.iterator();
        while (iterator.hasNext() && iterator.next().getId() != 2) {
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        IValueView holder = viewFactory.createHolder(i);

        if(isSwipeable(i)) {
            CloseContainer closeContainer = new CloseContainer(context);
            closeContainer.setContent(holder);
            closeContainer.setListener(new CloseContainer.CloseListener() {
                @Override
                public void onClose(CloseContainer target) {
                    items.remove(target.getPosition());
                    notifyDataSetChanged();
                }
            });
            holder = closeContainer;
        }

        if (i == 1)
            holder.getView().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        else
            holder.getView().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used. The
        // IValueView is not kept here; binding finds it through the item view's tag.
        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(holder.getView()) {
        };

        return viewHolder;
    }

    /**
     * Expects the item view's tag to hold its IValueView. The position stored on closable rows is
     * refreshed on every bind, and notifyDataSetChanged after a removal rebinds them all.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        IdValuePair pair = items.get(position);
        IValueView holder = (IValueView) viewHolder.itemView.getTag();
        holder.setValue(pair.getValue());

        if(isSwipeable(pair.getId()))
            ((CloseContainer)holder).setPosition(position);
    }

    private boolean isSwipeable(int id) {
        switch (id) {
            case 0:
            case 3:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ViewFactory {
        /**
         * Any view type other than 0, 1 or 3 yields null.
         */
        IValueView createHolder(int viewType) {
            IValueView holder = null;
            switch (viewType) {
                case 1:
                    holder = new MomentImageGridController(context, server);
                    break;
                case 3:
                    holder = new MomentDataView(context, server);
                    break;
                case 0:
                    holder = new MomentAudioController(context, server);
                    break;
            }
            return holder;
        }
    }
}
