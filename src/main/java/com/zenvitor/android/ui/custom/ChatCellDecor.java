/*
 * A vertical column beside a chat message that holds, top to bottom, a hidden delete button, a
 * hidden resend button, the bottom icon container and the top icon container. The work of each
 * container is done by a controller: ChatFeedbackController for the top and
 * ChatMessageIconController for the bottom, with the top one registered as the bottom one's dialog
 * listener. Most public setters just forward state to one or both controllers. Message status
 * drives the retry buttons, and taps on them are reported through ChatCellActionListener. In edit
 * mode init creates nothing, so the setters would fail there. setChatRoomModel must precede
 * setAssetState for an outgoing cell, because the retry check reads the room.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.controllers.ChatCell;
import com.zenvitor.android.controllers.ChatFeedbackController;
import com.zenvitor.android.controllers.ChatMessageIconController;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.MessageController;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.servers.chat.ChatRoom;

public class ChatCellDecor extends LinearLayout implements View.OnClickListener{
    private HudRootView viewHud;
    private MessageController model;

    private RelativeLayout topContainer;
    private ImageView topImage;
    private ImageView topOverlayImage;
    private ChatFeedbackController topBinder;

    private RelativeLayout bottomContainer;
    private ImageView bottomImage;
    private ImageView bottomOverlayImage;
    private ChatMessageIconController bottomBinder;

    private ChatRoom chatRoomModel;

    private ImageView resendButton;
    private ImageView deleteButton;
    private ChatCellActionListener listener;
    private IKeyboardHolder keyboardHolder;

    /**
     * Set only by setOutComing. It makes both controllers read-only and is required before the
     * retry buttons can appear.
     */
    private boolean outgoing;

    public ChatCellDecor(Context context) {
        super(context);
        init();
    }

    public ChatCellDecor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatCellDecor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListener(ChatCellActionListener listener) {
        this.listener = listener;
    }

    public void setOutComing(boolean outComing){
        outgoing = outComing;
        topBinder.setReadOnly(outgoing);
        bottomBinder.setReadOnly(outgoing);
    }

    private void init(){
        // In a layout editor no children or controllers are created, so every other method that
        // touches them cannot be used.
        if (isInEditMode())
            return;

        int iconSize = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.feed_back_smile_size);
        // The icon size comes from the common R class, but the indent comes from the app's own R
        // class.
        int indent = ProgramHelper.getContext().getResources().getDimensionPixelSize(com.zenvitor.travel.android.R.dimen.indent_4);

        setOrientation(LinearLayout.VERTICAL);
        // The minimum width fits one icon plus a horizontal margin on each side; for example, icon
        // 40 px and indent 8 px give 56 px.
        setMinimumWidth(indent * 2 + iconSize);

        // In a vertical LinearLayout the order of these calls fixes the stacking order, so the
        // retry buttons sit above both icon containers.
        initDeleteButton(iconSize, indent);
        initResendButton(iconSize, indent);

        // Only the bottom container gets a bottom margin; the top container, added last, has none.
        // Both get zero inner padding.
        initBottomContainer(iconSize, indent, indent, 0);
        initTopContainer(iconSize, indent, 0);

        // The top controller must exist before the next line, because it is passed as the bottom
        // controller's dialog listener.
        topBinder =  new ChatFeedbackController(topContainer, topImage, topOverlayImage);
        bottomBinder = new ChatMessageIconController(bottomContainer, bottomImage, bottomOverlayImage).setDialogListener(topBinder);

    }

    public void setHighlighted(boolean highlighted) {
        topBinder.setHudShown(highlighted);
        bottomBinder.setHudShown(highlighted);
    }

    private void initBottomContainer(int iconSize, int indentHor, int indentBottom, int padding){
        bottomContainer = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.setMargins(indentHor, 0, indentHor, indentBottom);

        bottomImage = new ImageView(getContext());
        bottomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bottomImage.setPadding(padding, padding, padding, padding);
        // Long presses on the icon go to the shared listener from ChatCell.
        bottomImage.setOnLongClickListener(ChatCell.noOpLongClickListener);
        bottomOverlayImage = new ImageView(getContext());
        bottomOverlayImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Image and overlay both fill the container. The overlay is added second, so it draws
        // above the image.
        bottomContainer.addView(bottomImage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bottomContainer.addView(bottomOverlayImage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(bottomContainer, params);
    }

    private void initTopContainer(int iconSize, int indentHor, int padding){
        topContainer = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.setMargins(indentHor, 0, indentHor, 0);

        topImage = new ImageView(getContext());
        topImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        topImage.setPadding(padding, padding, padding, padding);
        topImage.setOnLongClickListener(ChatCell.noOpLongClickListener);
        topOverlayImage = new ImageView(getContext());
        topOverlayImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        topContainer.addView(topImage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        topContainer.addView(topOverlayImage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(topContainer, params);
    }

    private void initDeleteButton(int iconSize, int indent){
        deleteButton = new ImageView(getContext());
        deleteButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        deleteButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_chat_delete));
        // Distinct ids let onClick tell the two buttons apart, since both use this view as their
        // click listener.
        deleteButton.setId(com.zenvitor.travel.android.R.id.imgr2);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(ChatCell.noOpLongClickListener);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.setMargins(indent, 0, indent, indent);

        addView(deleteButton, params);
    }

    private void initResendButton(int iconSize, int indent){
        resendButton = new ImageView(getContext());
        resendButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        resendButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_chat_resend));
        resendButton.setId(com.zenvitor.travel.android.R.id.imgr1);
        resendButton.setVisibility(View.GONE);
        resendButton.setOnClickListener(this);
        resendButton.setOnLongClickListener(ChatCell.noOpLongClickListener);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.setMargins(indent, 0, indent, indent);

        addView(resendButton, params);
    }

    @Override
    public void onClick(View v) {
        // Either button hides both before notifying the listener. They reappear only when a later
        // setAssetState shows them again, and without a listener the tap just hides them.
        if (v.getId() == resendButton.getId()){
            deleteButton.setVisibility(View.GONE);
            resendButton.setVisibility(View.GONE);
            if (listener != null)
                listener.onResend();
        } else if (v.getId() == deleteButton.getId()){
            deleteButton.setVisibility(View.GONE);
            resendButton.setVisibility(View.GONE);
            if (listener != null)
                listener.onDelete();
        }
    }

    /**
     * Both binders are refreshed.
     */
    public void reset(){
        topBinder.refresh();
        bottomBinder.refresh();
    }

    /**
     * Both controllers get the new status first, and then the retry buttons are updated from the
     * same value.
     */
    public void setAssetState(MessageStatus asset_state){
        bottomBinder.setMode(asset_state);
        topBinder.setMode(asset_state);
        updateRetryVisibility(asset_state);
    }

    /**
     * Only the top (feedback) controller receives the reaction type.
     */
    public void setEmotionType(int i_typeId){
        topBinder.setReaction(i_typeId);
    }

    private void updateRetryVisibility(MessageStatus status){
        // For REPEAT or BROKEN, this branch can only show the buttons. An incoming cell, or an
        // enabled room, keeps whatever visibility the buttons had before.
        if (status == MessageStatus.REPEAT || status == MessageStatus.BROKEN){
            // Thanks to short-circuiting, chatRoomModel is read only when the cell is outgoing.
            if (outgoing && !chatRoomModel.isEnabled()){
                resendButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            resendButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void setViewHud(HudRootView viewHud) {
        this.viewHud = viewHud;
        topBinder.setHudRoot(this.viewHud);
        bottomBinder.setHudRoot(this.viewHud);
    }

    public void setModel(MessageController model) {
        this.model = model;
        topBinder.setMessage(this.model);
        bottomBinder.setMessage(this.model);
    }

    public void setKeyboardHolder(IKeyboardHolder i_keyboardHolder) {
        this.keyboardHolder = i_keyboardHolder;
        bottomBinder.setKeyboardHolder(this.keyboardHolder);
        topBinder.setKeyboardHolder(this.keyboardHolder);
    }

    /**
     * The room is kept for the retry check and is handed only to the bottom controller.
     */
    public void setChatRoomModel(ChatRoom chatRoomModel) {
        this.chatRoomModel = chatRoomModel;
        bottomBinder.setChatSession(chatRoomModel);
    }

    /**
     * Fires the bottom icon's click behaviour from code instead of a tap.
     */
    public void performIconClick() {
        bottomBinder.triggerIconClick();
    }

    /**
     * Both callbacks fire after the two buttons have already been hidden.
     */
    public interface ChatCellActionListener{
        void onResend();
        void onDelete();
    }
}
