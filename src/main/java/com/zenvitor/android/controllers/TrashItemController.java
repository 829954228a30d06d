/*
 * Row controller for a ServerModel whose server it treats as a ResultBucket for the title and
 * badge, as a NewItemsSession for the item count, and as an IChatItem for taps. bind unbinds the
 * previous model and stores the new model and position. onBind then registers this row as the
 * server's file listener and refreshes the texts. Taps anywhere on the row go to the
 * TrashClickListener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ItemActionListener;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.android.messages.ServerModel;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.android.servers.chat.NewItemsSession;
import com.zenvitor.android.servers.chat.ResultBucket;
import com.zenvitor.travel.android.R;

import java.util.List;

public class TrashItemController extends ControllerAdvanced<ServerModel> implements View.OnClickListener, RemoteFileListener {

    public interface TrashClickListener {
        void onTrashItemClicked(IChatItem chatItem);
    }

    protected TextView nameView;
    private TextView badgeView;
    private ImageView flagView;
    private ControlTextView chatsCountView;
    protected TrashClickListener listener;
    private ItemActionListener trashFilter;


    public TrashItemController(Context context) {
        super(context, R.layout.control_trash_item);
    }

    @Override
    public IControllerPrototype getParent() {
        // Creates a fresh row that carries over the click listener and filter, but not the bound
        // model.
        TrashItemController item = new TrashItemController(context);
        item.setItemListener(listener, trashFilter);
        return item;
    }

    @Override
    public void initViews() {
        super.initViews();
        nameView = (TextView) getView().findViewById(R.id.txtName);
        flagView = (ImageView) getView().findViewById(R.id.imgFlag);
        badgeView = (TextView) getView().findViewById(R.id.txtBadge);
        chatsCountView = (ControlTextView) getView().findViewById(R.id.txtTrashChatsCount);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The whole row is the click target, and onClick ignores which view was tapped.
        getView().setOnClickListener(this);
    }

    @Override
    public void bind(IModelPrototype model, int position) {
        // The previously bound model is handed to onUnbind before the fields are replaced.
        onUnbind(this.model);
        this.model = (ServerModel) model;
        this.position = position;
        onBind((ServerModel) model);
    }

    @Override
    protected void onBind(ServerModel model) {
        super.onBind(model);
        this.model.getServer().setFileListener(this);

        updateNameAndBadge();
    }


    protected void updateNameAndBadge() {
        // This cast needs the server to be a ResultBucket; updateChatsCount also needs it to be a
        // NewItemsSession.
        ResultBucket resultBucket = (ResultBucket) model.getServer();
        nameView.setText(resultBucket.getTitle(false));
        flagView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_flag_bot_big));
        int count = resultBucket.getCount();
        // A zero or negative count clears the badge and makes it INVISIBLE, which keeps its layout
        // space.
        if (count > 0) {
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setText(null);
            badgeView.setVisibility(View.INVISIBLE);
        }
        updateChatsCount();
    }

    private void updateChatsCount() {
        if (model != null) {
            NewItemsSession session = (NewItemsSession) model.getServer();
            final List<IChatItem> items = session.getItems();
            // Shows the item count with a plus sign, so 3 items give +3 and an empty list gives
            // +0.
            chatsCountView.setText(String.format("+%s", String.valueOf(items.size())));
        }
    }

    @Override
    protected void onUnbind(ServerModel model) {
        super.onUnbind(model);
    }

    public IControllerPrototype setItemListener(TrashClickListener listener, ItemActionListener trashFilter) {
        // getParent copies both values into each new row it creates.
        this.listener = listener;
        this.trashFilter = trashFilter;
        return this;
    }

    @Override
    public void onClick(View view) {
        // The server is passed as an IChatItem, so it must be one, and a model must be bound before
        // a tap.
        if (listener != null)
            listener.onTrashItemClicked(model.getServer());
    }

    @Override
    public void onRemoteFile(RemoteFileArgs e) {

    }

    @Override
    public void onFileReady(RemoteFileArgs args) {

    }

    @Override
    public void onStart() {

    }
}
