/*
 * Binds one notification row, showing avatar, name, privilege badge, action text, body and date,
 * and forwards row, avatar and link taps to MomentNoticeListener. Binding runs the base bind,
 * registers the controller on the model, fills the header and date, and then sets the formatted
 * texts. The avatar image arrives later through onRemoteFile, and a placeholder covers the time
 * before the file is downloaded. getParent works as a factory for fresh rows that share the same
 * profile, hub and listener.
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
import com.zenvitor.android.controllers.moments.MomentsDetailCallbacks;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.common.help_classes.spannable.HPMovementMethod;
import com.zenvitor.android.messages.NotificationModel;
import com.zenvitor.android.messages.ProfileModel;
import com.zenvitor.android.servers.chat.CommentServerListener;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.travel.android.R;

public class MomentNoticeController extends ControllerAdvanced implements View.OnClickListener, MomentsDetailCallbacks {

    private ImageView avatarView;
    private TextView nameView;
    private TextView messageView;
    private TextView postView;
    private TextView dateView;

    private InputController serverHub;
    private ImageView privilegeView;
    private ProfileContext profile;
    private MomentNoticeListener listener;

    @Override
    protected void onBind(IModelPrototype rootModel) {
        // The cast assumes each bound model is a NotificationModel, and bindModel then casts it to
        // ProfileModel as well.
        bindModel((NotificationModel) rootModel);
    }

    @Override
    protected void onUnbind(IModelPrototype rootModel) {
        unbindModel((NotificationModel) rootModel);
    }

    public MomentNoticeController(Context context, ProfileContext profile, InputController serverHub, MomentNoticeListener listener) {
        super(context, R.layout.layout_moment_notice);
        this.profile = profile;
        this.serverHub = serverHub;
        this.listener = listener;
    }

    @Override
    public IControllerPrototype getParent() {
        // Returns a new, unbound controller with the same constructor arguments rather than a real
        // parent, so each caller gets its own row.
        return new MomentNoticeController(context, profile, serverHub, listener);
    }

    @Override
    protected void initViews() {
        View root = getView();
        avatarView = (ImageView) root.findViewById(R.id.imgAva);
        nameView = (TextView)root.findViewById(R.id.txtName);
        messageView = (TextView)root.findViewById(R.id.txtMessage);
        postView = (TextView)root.findViewById(R.id.txtPost);
        dateView = (TextView)root.findViewById(R.id.txtDate);
        privilegeView = (ImageView) getView().findViewById(R.id.imgPrivilege);
    }

    @Override
    protected void initListeners() {
        getView().setOnClickListener(this);
        avatarView.setOnClickListener(this);
        messageView.setMovementMethod(HPMovementMethod.getInstance());
        // Taps on links are left to HPMovementMethod. The view itself takes no focus, click or
        // long click.
        messageView.setFocusable(false);
        messageView.setClickable(false);
        messageView.setLongClickable(false);
    }

    protected void unbindModel(NotificationModel model) {
        super.onUnbind(model);
        // A null model skips detaching and only runs the base unbind.
        if (model != null){
            ((ProfileModel)model).detachServer((CommentServerListener)this);
        }

    }

    protected void bindModel(NotificationModel model) {
        super.onBind(model);
        ((ProfileModel)model).setController(this);
        // updateHeader and onRefresh read the inherited model field, not the bound argument.
        updateHeader();
        onRefresh();
        postView.setText(model.getActionFormatted(), TextView.BufferType.SPANNABLE);
        messageView.setText(model.getBodyFormatted(), TextView.BufferType.SPANNABLE);
    }

    private void updateHeader(){
        if (model != null){
            nameView.setText(((NotificationModel)model).getDisplayName());
            // When canInteract is true, a fixed banned-avatar resource is shown and no image is
            // loaded. Otherwise loadImage starts a load that ends in onRemoteFile.
            if (((NotificationModel)model).canInteract())
                ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, avatarView);
            else
                ((NotificationModel)model).loadImage();

            if (ProfileHelper.isSpecial(((NotificationModel)model).getPrivileges())) {
                ImageLoaderHelper.displayResource(R.drawable.ic_staruser_meda, privilegeView);
                privilegeView.setVisibility(View.VISIBLE);
            }
            else {
                // The bitmap is cleared as well as hidden, so a reused row does not keep a
                // previous user's badge.
                privilegeView.setImageBitmap(null);
                privilegeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRemoteFile(RemoteFileArgs rfa) {
        // Avatar clicks are enabled only once the file exists. A failed or pending download
        // removes them and shows the placeholder through onStart.
        if (rfa.isDownloaded()){
            avatarView.setOnClickListener(this);
            ImageLoaderHelper.displayFile(rfa.getFile(), avatarView);
        }
        else{
            avatarView.setOnClickListener(null);
            onStart();
        }
    }

    @Override
    public void onStart() {
        ImageLoaderHelper.displayResource( R.drawable.ic_head_portrait_placeholder_figure, avatarView);
    }
    @Override
    public void onClick(View v) {
        // The row and the avatar are told apart by view id. Both pass the currently bound model to
        // the listener.
        if (v.getId() == getView().getId()){
            if (listener != null){
                listener.onItemClick((NotificationModel)model);
            }
        }
        else if (v.getId() == avatarView.getId()){
                if (listener != null){
                    listener.onAvatarClick((NotificationModel)model);
                }
        }
    }


    @Override
    public void onRefresh() {
        // Only the date is redrawn, so a periodic refresh can update relative time text without
        // rebinding the row.
        if (model != null)
            dateView.setText(((NotificationModel)model).getDateText());
    }

    @Override
    public void showError() {
        // An error redraws the header from the bound model, which brings back the placeholder or
        // banned avatar and the badge.
        updateHeader();
    }

    @Override
    public void hideError() {

    }

    @Override
    public void setText(String url) {
        // The url from a tapped link is forwarded unchanged, and it is dropped when no listener is
        // set.
        if (listener != null)
            listener.onLinkClick(url);

    }

    public interface MomentNoticeListener {
        void onItemClick(NotificationModel rootModel);
        void onAvatarClick(NotificationModel rootModel);
        void onLinkClick(String url);
    }
}
