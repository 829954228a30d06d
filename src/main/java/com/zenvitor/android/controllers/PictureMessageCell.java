/*
 * Displays a picture message as an incoming (left) or outgoing (right) chat bubble. The bubble
 * holds an avatar, the image, a caption, an upload progress label and a hidden-content view.
 * Incoming cells also get an overlay that opens a picture-access dialog when tapped. The
 * constructor finds the views first and then wires listeners, because wiring reads them.
 * bindMessage registers the cell with the message as its controller and visibility handler, sizes
 * the image and overlay from the message, and reloads or clears the image by status. Callbacks
 * such as setDimensions, onImageLoaded and setFileArgs then update the views. The errorShown flag
 * links applyAssetState and onVisibilityChanged so both show the same red or normal bubble tail.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.android.messages.ImageRemoteController;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.messages.PictureMessage;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.ui.custom.ChatCellState;
import com.zenvitor.travel.android.R;

import java.text.NumberFormat;

class PictureMessageCell extends ChatCellBaseController<PictureMessage, ImageRemoteController>
        implements View.OnClickListener, View.OnLayoutChangeListener,
        IEventListener,
        RemoteFileController, ImageRemoteController,
        PictureMessage.VisibilityHandler {
    private ImageView avatar;
    private ImageView image;
    private LinearLayout disabledPhotoLayout;
    /**
     * Only set for PICTURE_LEFT cells; stays null on the outgoing side, so uses check for null.
     */
    private MessageStatusView actions;
    private TextView progressText;
    private ControlTextView disabledPhotoText;
    private TextView infoText;
    private View contentView;
    private View messageContainer;
    private View imageContainer;
    private View infoView;
    private NumberFormat percentFormat;
    private ViewStub secretStub;
    private View secretView;
    private ChatCellState state;
    private DialogContainer dialog;
    private ImageView angleImage;
    /**
     * True while the red error bubble and tail are applied, so applyAssetState swaps drawables
     * only when the state flips rather than on every call.
     */
    private boolean errorShown;
    /**
     * Pixel height subtracted from the overlay when comparing its area with the hint text, for
     * example 80 px on a screen with density 2.0.
     */
    private final int tailWidth;

    PictureMessageCell(Context context, ChatCellLayout type,
                       HudRootView hudRoot, IEventListener listener,
                       IKeyboardHolder holder, ChatRoom sessionService) {
        super(context, type, hudRoot, listener, holder, sessionService);
        findViews();
        bindListeners();
        // Converts 40 dp to pixels with the current display metrics; the cast truncates any
        // fraction.
        tailWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
    }

    private void bindListeners() {
        // Marks the state view as incoming for left cells; getIndent later reports this value.
        state.setIncoming(type == ChatCellLayout.PICTURE_LEFT);

        // All five containers report layout changes to onLayoutChange, which copies their real
        // size into their layout params.
        this.infoText.addOnLayoutChangeListener(this);
        this.messageContainer.addOnLayoutChangeListener(this);
        this.contentView.addOnLayoutChangeListener(this);
        this.imageContainer.addOnLayoutChangeListener(this);
        this.infoView.addOnLayoutChangeListener(this);
        this.avatar.setOnClickListener(this);
        // The overlay exists only in the left layout, so right cells skip its click listener.
        if (this.disabledPhotoLayout != null) {
            this.disabledPhotoLayout.setOnClickListener(this);
        }
    }

    @Override
    protected int getGravity(ChatCellLayout type) {
        return type == ChatCellLayout.PICTURE_RIGHT ? Gravity.END : Gravity.START;
    }

    @Override
    protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int default_padding) {
        // On tablets the side opposite to the bubble gets a wider indent
        if (My.Device.getDeviceType() == My.EDeviceType.TABLET || My.Device.getDeviceType() == My.EDeviceType.TABLET_HD) {
            // On tablets the first value of the pair is the left padding. A right-hand picture
            // gets the wide i10_indent on the left and default padding on the right; a left-hand
            // picture gets the reverse.
            if (type == ChatCellLayout.PICTURE_RIGHT)
                return new Pair<>((int) getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.i10_indent), default_padding);
            else
                return new Pair<>(default_padding, (int) getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.i10_indent));
        }
        // Set padding as standard (leftPadding == rightPadding == default_padding)
        return new Pair<>(default_padding, default_padding);
    }

    private void findViews() {
        View view = getInflatedView();

        this.bindDecor(view, this.type == ChatCellLayout.PICTURE_RIGHT);
        // The status panel and the picture-access overlay are looked up only for incoming cells.
        if (type == ChatCellLayout.PICTURE_LEFT) {
            actions = new MessageStatusView(view.findViewById(R.id.pnlMessageActions));
            disabledPhotoLayout = (LinearLayout) view.findViewById(R.id.disabledPhotoLayout);
            disabledPhotoText = (ControlTextView) view.findViewById(R.id.disabledPhotoTxt);
        }
        angleImage = (ImageView) view.findViewById(R.id.imgAngle);
        secretStub = (ViewStub) view.findViewById(R.id.viewStubSecret);
        messageContainer = view.findViewById(R.id.pnlMessageContainer);
        avatar = (ImageView) view.findViewById(R.id.imgAvatar);
        image = (ImageView) view.findViewById(R.id.img);
        infoText = (TextView) view.findViewById(R.id.txtMessageInfo);
        contentView = view.findViewById(R.id.pnlMessageContent);
        imageContainer = view.findViewById(R.id.pnlMessageImage);
        infoView = view.findViewById(R.id.pnlMessageInfo);
        state = (ChatCellState) view.findViewById(R.id.chatCellState);

        View txtProgress = view.findViewById(R.id.txtProgress);
        // The progress label is optional in the layout. Without it, setDimensions does nothing.
        if (txtProgress != null) {
            progressText = (TextView) txtProgress;
        }
    }

    @Override
    public boolean shouldUpdate(PictureMessage oldMessage, PictureMessage newMessage) {
        super.shouldUpdate(oldMessage, newMessage);
        // Detaches this cell from the previous message before the cell is reused, mirroring
        // setController in bindMessage, so callbacks for the old picture stop reaching it.
        if (oldMessage != null)
            oldMessage.removeController(this);
        // Returns true in every case, so a reused cell is always rebound.
        return true;
    }

    @Override
    protected void bindMessage(final PictureMessage message) {
        super.bindMessage(message);
        message.setVisibilityHandler(this);
        // Returning false leaves the long click unconsumed, so it passes on to any other handling.
        this.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // Tapping stays disabled until onImageLoaded confirms a downloaded file and sets the click
        // listener again.
        this.image.setOnClickListener(null);
        message.setController(this);
        // Shows the current upload progress right away, before the next progress callback arrives.
        this.setDimensions(message.getProgress(), message.getTotal());


        Size size = message.getImageLanguage();

        ViewGroup.LayoutParams param = this.image.getLayoutParams();
        // The image view takes the exact pixel size reported by the message, before any bitmap
        // loads, so the row height is fixed early.
        param.width = size.getWidth();
        param.height = size.getHeight();
        this.image.requestLayout();

        // The info panel width here can still be from an earlier layout pass; onLayoutChange
        // applies it again when the caption is laid out.
        this.imageContainer.setMinimumWidth(this.infoView.getWidth());
        this.infoText.setText(message.getDescription());

        if (this.disabledPhotoLayout != null) {
            RelativeLayout.LayoutParams disabledPhotoLayoutParam = (RelativeLayout.LayoutParams) this.disabledPhotoLayout.getLayoutParams();
            disabledPhotoLayoutParam.width = size.getWidth();
            disabledPhotoLayoutParam.height = size.getHeight();
            this.disabledPhotoLayout.setLayoutParams(disabledPhotoLayoutParam);

            // Measures the hint text no wider than the picture and with any height, so its wrapped
            // size can be compared with the overlay.
            int txtWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(size.getWidth(), View.MeasureSpec.AT_MOST);
            int txtHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.disabledPhotoText.measure(txtWidthMeasureSpec, txtHeightMeasureSpec);

            // Hide the hint text when it would cover more than half of the picture
            int totalTextArea = this.disabledPhotoText.getMeasuredWidth() * this.disabledPhotoText.getMeasuredHeight();
            // For example, an overlay of 200 x 300 with tailWidth 80 gives 200 x 220 = 44000. A
            // 150 x 100 text (15000) stays visible because 44000 >= 30000. A 150 x 160 text
            // (24000) is hidden because 44000 < 48000.
            int disabledPhotoLayoutArea = disabledPhotoLayoutParam.width * (disabledPhotoLayoutParam.height - this.tailWidth);

            int disabledPhotoTextVisibility;
            if (disabledPhotoLayoutArea < totalTextArea * 2)
                disabledPhotoTextVisibility = View.GONE;
            else
                disabledPhotoTextVisibility = View.VISIBLE;

            this.disabledPhotoText.setVisibility(disabledPhotoTextVisibility);
        }

        MessageStatus status = message.getStatus();
        this.applyEmotion(message.getImageCount());
        this.applyAssetState(status);
        this.state.setState(message);

        // The image view is cleared and made untappable before choosing a load path, so a reused
        // cell never shows or opens the previous picture.
        message.subscribeFile();
        this.image.setImageDrawable(null);
        this.image.setOnClickListener(null);

        // The image is reloaded for NONE, NORMAL and REPEAT, and for BROKEN only if it never
        // loaded. Any other status, or a loaded BROKEN message, just clears the image view.
        if (status == MessageStatus.NONE || status == MessageStatus.NORMAL || status == MessageStatus.REPEAT || (!message.isLoaded() && status == MessageStatus.BROKEN))
            message.reloadImage();
        else {
            ImageLoaderHelper.clearImage(this.image);
        }

        if (this.actions != null) {
            this.actions.setStatus(status);
        }
        // Layout params are pinned again after the new content is set; onLayoutChange keeps them
        // in step with the measured sizes from then on.
        this.resetLayoutParams(this.infoText);
        this.resetLayoutParams(this.infoView);
        this.resetLayoutParams(this.imageContainer);
        this.resetLayoutParams(this.contentView);
        this.resetLayoutParams(this.messageContainer);
    }

    @Override
    protected void applyAssetState(MessageStatus status) {
        super.applyAssetState(status);
        // The bubble colour changes only while isVisible() returns false; when it is true,
        // onVisibilityChanged sets the tail.
        if (!this.isVisible()) {
            // BROKEN and REPEAT both show the red bubble, with the tail pointing right for
            // outgoing and left for incoming.
            if (status == MessageStatus.BROKEN || status == MessageStatus.REPEAT) {
                if (!this.errorShown) {
                    this.imageContainer.setBackgroundResource(R.drawable.bubble_red);
                    if (this.outgoing)
                        this.angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_red_point_right));
                    else
                        this.angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_red_point_left));
                    this.errorShown = true;
                }
            } else {
                // On leaving an error status, outgoing bubbles go back to green and incoming ones
                // to blue.
                if (this.errorShown) {
                    if (this.outgoing) {
                        this.imageContainer.setBackgroundResource(R.drawable.bubble_green);
                        this.angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_green_point));
                    } else {
                        this.imageContainer.setBackgroundResource(R.drawable.bubble_blue);
                        this.angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_blue_point));
                    }
                    this.errorShown = false;
                }
            }
        }
    }

    @Override
    public void onEvent(Object sender, int eventType, Object eventData) {
    }

    @Override
    public void onClick(View v) {
        boolean isPrimaryAction = false;
        final int id = v.getId();
        // The image is clickable only after onImageLoaded, so this branch runs for a downloaded
        // picture. It hides the keyboard before opening the menu.
        if (this.image.getId() == id) {
            if (this.getKeyboardHolder() != null)
                this.getKeyboardHolder().hide();
            PictureMessage message = getMessage();
            message.registerListener();
            this.showDecorMenu();
        } else if (id == this.avatar.getId()) {
            // Tapping the avatar reports a primary action only for outgoing cells; incoming cells
            // report false.
            if (this.type == ChatCellLayout.PICTURE_RIGHT)
                isPrimaryAction = true;
            this.notifyPrimaryAction(isPrimaryAction);
        } else if (id == this.disabledPhotoLayout.getId()) {
            // The dialog opens only if picture access is not yet granted and no dialog from this
            // cell is open. The dismiss listener clears the field, so a later tap can open the
            // dialog again.
            if (!ProgramHelper.getProgramController().isPictureAccessGranted(true) && this.dialog == null) {
                this.dialog = Dialogs.showDialog((Activity) v.getContext(), ProgramHelper.getString(R.string.accept_pictures_dialog_header),
                        ProgramHelper.getString(R.string.accept_pictures_dialog_message), ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming hides the overlay and sends event 101 to the cell's
                                // listener, if there is one.
                                disabledPhotoLayout.setVisibility(View.GONE);
                                if (listener != null)
                                    listener.onEvent(PictureMessageCell.this, 101, null);
                            }
                        }, null, null, ProgramHelper.getString(R.string.cancel), null);
                this.dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PictureMessageCell.this.dialog = null;
                    }
                });
                this.dialog.show();
            }
        }
    }

    @Override
    public void reset() {
        // Shows the placeholder portrait in the avatar; setFileArgs falls back to this when the
        // file is not downloaded.
        this.avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure));
    }

    @Override
    public void setProgress(int resId) {
        this.avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(resId));
    }

    @Override
    public void setFileArgs(RemoteFileArgs args) {
        if (args.isDownloaded())
            this.avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromFile(args.getFile()));
        else
            this.reset();
    }

    @Override
    public void onImageLoaded(RemoteFileArgs args) {
        if (args.isDownloaded()) {
            Size size = this.getMessage().getImageLanguage();
            // The file is decoded at the message's own size, the same size set on the image view
            // in bindMessage.
            ImageLoaderHelper.displayFileSized(args.getFile(), this.image, size.getWidth(), size.getHeight());
            this.image.setOnClickListener(this);
        }
    }

    @Override
    public void setDimensions(int progress, int total) {
        // Without a progress label in the layout this method does nothing.
        if (this.progressText != null) {
            Size size = getMessage().getImageLanguage();
            this.progressText.setMinimumWidth(size.getWidth());
            this.progressText.setMinimumHeight(size.getHeight());
            // For example, 50 of 200 gives 0.25 and shows "25%" in an English locale. 199 of 200
            // gives 0.995, which is above 0.99, so the label hides.
            if (progress > 0 && total > 0) {
                double percent = (double) progress / total;
                if (percent > 0.99)
                    this.progressText.setVisibility(View.GONE);
                else {
                    this.progressText.setVisibility(View.VISIBLE);
                    this.progressText.setText(getPercentFormat().format(percent));
                }
            } else if (getMessage().getEntityStatus() != com.zenvitor.android.entities.EntityTypes.MessageStatus.SEND_PROGRESS)
                this.progressText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the percent formatter lazily, once per cell, using the default locale.
     */
    private NumberFormat getPercentFormat() {
        if (this.percentFormat == null)
            this.percentFormat = NumberFormat.getPercentInstance();
        return this.percentFormat;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        // When the caption changes size, the image container's minimum width follows the info
        // panel. The three enclosing containers then get their params pinned again.
        if (v.getId() == this.infoText.getId()) {
            this.imageContainer.setMinimumWidth(this.infoView.getWidth());
            this.resetLayoutParams(this.imageContainer);
            this.resetLayoutParams(this.contentView);
            this.resetLayoutParams(this.messageContainer);
        }

        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Params are written and a layout requested only when they differ from the actual size.
        // Without this check each layout would schedule another one.
        if (params.width != v.getWidth() || params.height != v.getHeight()) {
            params.width = v.getWidth();
            params.height = v.getHeight();
            v.requestLayout();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only incoming cells have the overlay; for outgoing cells the call is ignored.
        if (this.disabledPhotoLayout != null) {
            this.disabledPhotoLayout.setVisibility(visibility);
        }
    }

    @Override
    public boolean getIndent() {
        // True for PICTURE_LEFT cells, as set in bindListeners.
        return this.state.getIncoming();
    }

    @Override
    protected void onVisibilityChanged(boolean newValue) {
        if (newValue) {
            // The stub is inflated on first use only; after that, the inflated view is shown or
            // hidden.
            if (this.secretView == null)
                this.secretView = this.secretStub.inflate();
            this.imageContainer.setVisibility(View.GONE);
            this.secretView.setVisibility(View.VISIBLE);
            // While content is hidden the bubble tail is grey, pointing left or right by layout
            // type.
            this.angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(this.type == ChatCellLayout.PICTURE_LEFT ? R.drawable.ic_chat_gray_point_left : R.drawable.ic_chat_gray_point_right));
        } else {
            // The image container returns only if the hidden view was ever inflated; otherwise the
            // container was never hidden.
            if (this.secretView != null) {
                this.secretView.setVisibility(View.GONE);
                this.imageContainer.setVisibility(View.VISIBLE);
            }
            // The red tail follows outgoing, and the normal tail follows layout type: blue for
            // left, green for right.
            if (this.errorShown)
                this.angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(this.outgoing ? R.drawable.ic_chat_red_point_right : R.drawable.ic_chat_red_point_left));
            else
                this.angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(this.type == ChatCellLayout.PICTURE_LEFT ? R.drawable.ic_chat_blue_point : R.drawable.ic_chat_green_point));
        }
    }

}
