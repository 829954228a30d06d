/*
 * Shows a text message and its translation in a chat bubble, aligned by layout type, outgoing for
 * TRANSLATION_RIGHT. The cell also serves as the message's TextController and as the avatar's
 * RemoteFileController. bindMessage registers the cell with the model, sizes the bubble to its
 * widest text part and fills the texts and state; model-driven setText calls run bindMessage
 * again. applyAssetState turns the bubble red for error states and restores it afterwards, tracked
 * by errorPointShown. onVisibilityChanged swaps the data panel for a lazily inflated secret view.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.spannable.HPMovementMethod;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.android.messages.TextController;
import com.zenvitor.android.messages.TextMessage;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.ui.custom.ChatCellState;
import com.zenvitor.travel.android.R;

import java.util.Iterator;

public class TranslationMessageCell extends ChatCellBaseController<TextMessage, TextController> implements TextController, View.OnClickListener, View.OnLayoutChangeListener, RemoteFileController {
    private TextView infoText;
    private TextView messageText;
    private TextView bottomText;
    private ChatCellState cellState;

    private ImageView avatar;
    private View messageContainer;
    private View dataPanel;
    private ViewStub secretStub;
    private View secretView;
    private ImageView anglePointer;
    private ProgressBar progressBar;
    private View topPanel;
    private View bottomPanel;
    private View messageContent;
    private View progressPanel;

    /**
     * True while the red error bubble is showing; it prevents reloading the red drawables and
     * tells the other branch when to restore the normal colours.
     */
    private boolean errorPointShown;

    public TranslationMessageCell(Context context, EntityTypes.ChatCellLayout type, final HudRootView hudRoot, IEventListener listener, IKeyboardHolder keyboardHolder, ChatRoom sessionService){
        super(context, type, hudRoot, listener, keyboardHolder, sessionService);
        bindViews();
        bindListeners();
    }

    private void bindViews(){
        View view = getInflatedView();
        bindDecor(view, type == EntityTypes.ChatCellLayout.TRANSLATION_RIGHT);
        anglePointer = (ImageView) view.findViewById(R.id.imgAngle);
        messageContainer = view.findViewById(R.id.pnlMessageContainer);
        dataPanel = view.findViewById(R.id.pnlData);
        secretStub = (ViewStub)view.findViewById(R.id.viewStubSecret);
        topPanel = view.findViewById(R.id.pnlTop);
        bottomPanel = view.findViewById(R.id.pnlBottom);
        progressBar = (ProgressBar)view.findViewById(R.id.loadProgress);
        avatar = (ImageView) view.findViewById(R.id.imgAvatar);
        cellState = (ChatCellState) view.findViewById(R.id.chatCellState);
        infoText = (TextView)view.findViewById(R.id.txtMessageInfo);
        messageText = (TextView) view.findViewById(R.id.txtMessageText);
        bottomText = (TextView) view.findViewById(R.id.txtMessageBottom);
        messageContent = view.findViewById(R.id.pnlMessageContent);
        progressPanel = view.findViewById(com.zenvitor.android.common.R.id.pnlProgress);
    }

    private void bindListeners(){
        // The cell state is marked incoming only for TRANSLATION_LEFT.
        cellState.setIncoming(type == EntityTypes.ChatCellLayout.TRANSLATION_LEFT);
        avatar.setOnClickListener(this);
        // Returning false leaves the long-press unconsumed.
        avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // A single HPMovementMethod instance serves as both movement method and long-click
        // listener for both text views.
        messageText.setMovementMethod(HPMovementMethod.getInstance());
        messageText.setOnLongClickListener(HPMovementMethod.getInstance());
        bottomText.setMovementMethod(HPMovementMethod.getInstance());
        bottomText.setOnLongClickListener(HPMovementMethod.getInstance());
    }

    @Override
    protected int getGravity(EntityTypes.ChatCellLayout type) {
        return type == EntityTypes.ChatCellLayout.TRANSLATION_RIGHT ? Gravity.END : Gravity.START;
    }

    @Override
    protected Pair<Integer, Integer> getPadding(EntityTypes.ChatCellLayout type, int indent) {
        // On tablets the fixed i10_indent goes into the first Pair element for outgoing cells and
        // the second for incoming ones, with the given indent in the other slot. Phones use the
        // indent for both.
        if (My.Device.getDeviceType() == My.EDeviceType.TABLET || My.Device.getDeviceType() == My.EDeviceType.TABLET_HD) {
            return type == EntityTypes.ChatCellLayout.TRANSLATION_RIGHT ?
                    new Pair<Integer, Integer>((int) getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.i10_indent), indent) :
                    new Pair<Integer, Integer>(indent, (int) getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.i10_indent));
        } else {
            return new Pair<Integer, Integer>(indent, indent);
        }
    }

    @Override
    public boolean shouldUpdate(TextMessage oldModel, TextMessage newModel) {
        // The super result is ignored and this always returns true. The cell is removed as the old
        // model's controller before it is rebound.
        super.shouldUpdate(oldModel, newModel);
        if (oldModel != null)
            oldModel.removeController(this);
        return true;
    }

    private void fitBubbleWidth(TextMessage model) {
        // Widths and minimum widths are reset first so the sizes from a previous bind do not carry
        // over into this measurement.
        messageContainer.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        messageContent.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

        dataPanel.setMinimumWidth(0);
        bottomPanel.setMinimumWidth(0);
        topPanel.setMinimumWidth(0);

        CharSequence extraText = model.getExtraText();
        int maxWidth = 0;
        if (extraText == null) {
            //выявляем самую длинную фразу из всех переводов
            Iterator<CharSequence> iterator = model.getTextParts().iterator();
            while (iterator.hasNext()) {
                CharSequence text = iterator.next();
                messageText.setText(text);
                topPanel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                if (maxWidth < topPanel.getMeasuredWidth()) {
                    maxWidth = topPanel.getMeasuredWidth();
                    extraText = text;
                }
            }
            model.setExtraText(extraText);
        } else {
            messageText.setText(extraText);
            topPanel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            maxWidth = topPanel.getMeasuredWidth();
        }

        // The indent_4 padding is added, and the result becomes the shared minimum width of the
        // three panels.
        maxWidth += getContext().getResources().getDimensionPixelSize(R.dimen.indent_4);
        topPanel.setMinimumWidth(maxWidth);
        bottomPanel.setMinimumWidth(maxWidth);
        dataPanel.setMinimumWidth(maxWidth);
        topPanel.requestLayout();
        bottomPanel.requestLayout();
        dataPanel.requestLayout();

        // Order matters: the content is measured after the panels get their minimum widths, and
        // the container after the content, and each is then pinned to its measured pixel width.
        messageContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        messageContent.getLayoutParams().width = messageContent.getMeasuredWidth();
        messageContent.requestLayout();

        messageContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        messageContainer.getLayoutParams().width = messageContainer.getMeasuredWidth();
        messageContainer.requestLayout();
    }

	@Override
    protected void bindMessage(TextMessage model) {
        super.bindMessage(model);
        // The cell is registered as the model's controller before the display is filled, so model
        // callbacks such as setText reach it.
        model.setController(this);
        updateProgressVisibility(model);
        fitBubbleWidth(model);
        infoText.setText(model.getDescription());
        cellState.setState(model);
        model.subscribeFile();
        // This replaces whatever text fitBubbleWidth left in messageText while measuring.
        messageText.setText(model.getFormattedText(), TextView.BufferType.SPANNABLE);
        CharSequence translationText = model.getTranslationText();
        // The bottom text is cleared when there is no translation.
        if(translationText != null){
            bottomText.setText(translationText, TextView.BufferType.SPANNABLE);
        } else {
            bottomText.setText(null);
        }

        // The model's image count is used as the emotion value.
        applyEmotion(model.getImageCount());
        applyAssetState(model.getStatus());

        resetLayoutParams(infoText);
        resetLayoutParams(messageText);
        resetLayoutParams(bottomText);

        resetLayoutParams(topPanel);
        resetLayoutParams(bottomPanel);
        resetLayoutParams(dataPanel);
        resetLayoutParams(messageContent);
        resetLayoutParams(messageContainer);
    }

    @Override
    protected void applyAssetState(MessageStatus status) {
        // The decor is updated first. The bubble colour logic below is skipped while isVisible()
        // is true.
        super.applyAssetState(status);
        if (isVisible())
            return;

        if (status == MessageStatus.BROKEN || status == MessageStatus.REPEAT) {
            if (!errorPointShown) {
                dataPanel.setBackgroundResource(R.drawable.bubble_red);
                if (outgoing)
                    anglePointer.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_red_point_right));
                else
                    anglePointer.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_red_point_left));
                errorPointShown = true;
            }
        } else if (errorPointShown) {
            // The normal colours are green for outgoing and blue for incoming, matching the
            // pointers that onVisibilityChanged restores.
            if (outgoing) {
                dataPanel.setBackgroundResource(R.drawable.bubble_green);
                anglePointer.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_green_point));
            } else {
                dataPanel.setBackgroundResource(R.drawable.bubble_blue);
                anglePointer.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_blue_point));
            }
            errorPointShown = false;
        }
    }

    private void updateProgressVisibility(TextMessage model) {
        // The progress panel and bar show only while the model is not enabled.
        if (model.isEnabled()) {
            progressPanel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            progressPanel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title) {
        //not in use
    }

    @Override
    public void setText(CharSequence text) {
        // The argument is ignored; the whole cell is rebound from getMessage().
        bindMessage(getMessage());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == avatar.getId()) {
            // Passes true for outgoing cells.
            notifyPrimaryAction(type == EntityTypes.ChatCellLayout.TRANSLATION_RIGHT);
        }
    }

    @Override
    public void reset() {
        avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure));
    }

    @Override
    public void setProgress(int progress) {
        // The progress value is used as a drawable resource id.
        avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(progress));
    }

    @Override
    public void setFileArgs(RemoteFileArgs args) {
        // The file bitmap is shown only once the download is done; otherwise the placeholder is
        // shown through reset().
        if (args.isDownloaded())
            avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromFile(args.getFile()));
        else
            reset();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // The layout params are pinned to the view's actual size. requestLayout runs only when
        // they differ, so a matching layout does not trigger another pass.
        if (params.width != v.getWidth() || params.height != v.getHeight()) {
            params.width = v.getWidth();
            params.height = v.getHeight();
            v.requestLayout();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            // A ViewStub can inflate only once, so the inflated view is kept and reused.
            if (secretView == null)
                secretView = secretStub.inflate();

            dataPanel.setVisibility(View.GONE);
            secretView.setVisibility(View.VISIBLE);
            anglePointer.setImageBitmap(ImageLoaderHelper
                    .loadBitmapFromResource(type == EntityTypes.ChatCellLayout.TRANSLATION_LEFT ? R.drawable.ic_chat_gray_point_left : R.drawable.ic_chat_gray_point_right));
        } else if (secretView != null) {
            secretView.setVisibility(View.GONE);
            dataPanel.setVisibility(View.VISIBLE);
            anglePointer.setImageBitmap(ImageLoaderHelper
                    .loadBitmapFromResource(type == EntityTypes.ChatCellLayout.TRANSLATION_LEFT ? R.drawable.ic_chat_blue_point : R.drawable.ic_chat_green_point));
        }
    }
}
