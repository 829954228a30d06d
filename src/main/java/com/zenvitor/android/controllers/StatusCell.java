/*
 * Shows a status line as a centered, unpadded chat row and listens for progress on the bound row.
 * bindMessage registers the cell as the row's holder and sets its text unless the row is hidden.
 * shouldUpdate first clears the cell from the previous row, so a reused cell stops getting that
 * row's progress. onProgress passes each value to setContentVisibility.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.messages.BaseRow;
import com.zenvitor.android.messages.ProgressListener;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.travel.android.R;

public class StatusCell extends ChatCell<BaseRow> implements ProgressListener {

    private TextView statusText;

    public StatusCell(Context context, ChatCellLayout type,
                      HudRootView hudRoot, IEventListener listener,
                      IKeyboardHolder holder, ChatRoom sessionService) {
        super(context, type, hudRoot, listener, holder, sessionService);
        findViews();
        getIndent();
    }

    private void getIndent() {
    }

    private void findViews() {
        View view = getInflatedView();
        statusText = (TextView) view.findViewById(R.id.txt);
    }

    @Override
    protected int getGravity(ChatCellLayout type) {
        return Gravity.CENTER;
    }

    @Override
    protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int default_padding) {
        return new Pair<Integer, Integer>(0, 0);
    }

    @Override
    public boolean shouldUpdate(BaseRow oldMessage, BaseRow newMessage) {
        super.shouldUpdate(oldMessage, newMessage);
        // Unhooks the cell from the old row before reuse; returning true always triggers a rebind.
        if(oldMessage != null)
            oldMessage.clearHolder(this);
        return true;
    }

    @Override
    protected void bindMessage(BaseRow message) {
        // The holder is registered even for hidden rows. Their text is not rewritten, so the label
        // keeps whatever it showed before.
        message.setHolder(this);
        if(!message.isHidden())
            this.statusText.setText(message.getLineText());
    }

    @Override
    public void onProgress(int progress) {
        // Each progress value goes straight to setContentVisibility in the base cell.
        this.setContentVisibility(progress);
    }

}
