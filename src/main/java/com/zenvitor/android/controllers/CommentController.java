/*
 * Binds a MomentsFollowModel to one comment row: author header, post text with an optional
 * translation panel, date, and a panel of item views. Binding hides the row when the model reports
 * a non-zero moment count. Otherwise it registers this controller with the model and refreshes
 * background, header, translation, item rows and date, in that order. Later updates arrive through
 * the MomentsViewCallbacks methods: onRemoteFile and onStart set the avatar, onPause redraws the
 * translation and showError redraws the header. Clicks, long clicks and link taps are forwarded to
 * a CommentListener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.controllers.moments.MomentsFeedAdapter;
import com.zenvitor.android.controllers.moments.MomentsViewCallbacks;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.messages.MomentsFollowModel;
import com.zenvitor.android.messages.ProfileModel;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.common.help_classes.spannable.HPMovementMethod;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.CommentServerListener;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.ui.custom.ImageViewAnimator;
import com.zenvitor.travel.android.R;

public class CommentController extends ControllerAdvanced implements View.OnClickListener, View.OnLongClickListener, MomentsViewCallbacks {
    private ImageView avatarView;
    private TextView nameView;
    private TextView postView;
    private TextView translateView;
    private View translatePanel;
    private View translateActionsPanel;
    private ImageView translateExpandButton;
    private ImageViewHolder nationalityView;
    private ImageView privilegeView;
    private ImageViewAnimator translateProgress;
    private TextView dateView;
    private LinearLayout dataPanel;
    private ProfileContext profile;
    private InputController server;
    /**
     * Read by initListeners and by updateBackground on every bind; getParent copies it into each
     * new instance.
     */
    private boolean selectable;
    private CommentListener listener;
    /**
     * Used only to create and bind item views, which renderComments adds to dataPanel; it is not
     * attached to a RecyclerView in this class.
     */
    private MomentsFeedAdapter commentAdapter;

    public CommentController(Context context, ProfileContext profile, InputController server, CommentListener listener) {
        super(context, R.layout.layout_moment_comment);
        this.profile = profile;
        this.server = server;
        this.listener = listener;
    }

    @Override
    public IControllerPrototype getParent() {
        // Builds a fresh controller with the same context, profile, server, listener and
        // selectable flag, so every row made from this prototype behaves alike.
        return new CommentController(context, profile, server, listener).setSelectable(selectable);
    }

    @Override
    protected void onBind(IModelPrototype model) {
        bindCommentModel((MomentsFollowModel) model);
    }

    @Override
    protected void onUnbind(IModelPrototype model) {
        // attachCommentModel does the unbinding work: it runs the superclass unbind and then
        // detaches this controller from the model's server.
        attachCommentModel((MomentsFollowModel) model);
    }

    @Override
    protected void initViews() {
        View v = getView();
        dataPanel = (LinearLayout) v.findViewById(R.id.pnlData);
        privilegeView = (ImageView)getView().findViewById(R.id.imgPrivilege);
        avatarView = (ImageView)v.findViewById(R.id.imgAva);
        nameView = (TextView)v.findViewById(R.id.txtName);
        postView = (TextView)v.findViewById(R.id.txtPost);
        dateView = (TextView)v.findViewById(R.id.txtDate);
        nationalityView = new ImageViewHolder((ImageView)v.findViewById(R.id.imgNationality));
        nationalityView.getImage().setScaleType(ImageView.ScaleType.FIT_END);
        translatePanel = v.findViewById(R.id.pnlTranslate);
        translateView = (TextView)v.findViewById(R.id.txtTranslate);
        translateProgress = (ImageViewAnimator)v.findViewById(R.id.progressTranslate);
        translateActionsPanel = v.findViewById(R.id.pnlTranslateActions);
        translateExpandButton = (ImageView)v.findViewById(R.id.btnTranslateExpand);
        // The expand button is the only child whose listener is set while the views are looked up;
        // the others are wired in initListeners.
        translateExpandButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        View v = getView();
        translateProgress.setFrames(500, new int[]{R.drawable.ic_loading_left, R.drawable.ic_loading_centre, R.drawable.ic_loading_right});
        if (selectable){
            v.setBackgroundResource(R.drawable.skin_white_gray_btn);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        } else {
            v.setBackgroundColor(ProgramHelper.getColor(R.color.lrp_white));
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
        }
        // Whichever branch ran above, the row ends with this controller as its click listener
        // here. updateBackground sets or clears it again by selectable on every bind.
        v.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        // A separate adapter for each controller, built with the server passed to the constructor.
        commentAdapter = new MomentsFeedAdapter(context, server);
        postView.setMovementMethod(HPMovementMethod.getInstance());
        postView.setFocusable(false);
        postView.setClickable(false);
        postView.setLongClickable(false);
    }

    protected void attachCommentModel(MomentsFollowModel model) {
        super.onUnbind(model);
        // A null model skips the detach step, but the superclass unbind still runs first.
        if (model != null)
            ((ProfileModel) model).detachServer((CommentServerListener) this);
    }

    protected void bindCommentModel(MomentsFollowModel model) {
        super.onBind(model);
        // A non-zero moment count hides the whole row and skips every refresh below, so its views
        // keep whatever the previous model put in them.
        if (model.getMomentCount() != 0)
            view.setVisibility(View.GONE);
        else {
            view.setVisibility(View.VISIBLE);
            ((ProfileModel) model).setController(this);
            updateBackground();
            updateHeader();
            updateTranslate();
            renderComments();
            // Called here only to write the formatted date.
            onStop();
        }
    }

    /**
     * Rebuilds the item panel from scratch on each bind. It clears the old views, feeds the
     * model's video items, media items and messages to the adapter, and adds one view per adapter
     * position. If the adapter reports itself empty, the panel is hidden.
     */
    private void renderComments() {
        dataPanel.removeAllViews();
        MomentsFeedAdapter.MomentsData data = new MomentsFeedAdapter.MomentsData(((MomentsFollowModel) model).getCategory());
        commentAdapter.setData(data.setItems(((MomentsFollowModel) model).getVideoItems(), ((MomentsFollowModel) model).getMediaItems(), ((MomentsFollowModel) model).getMessages()));
        if (commentAdapter.isEmpty())
            dataPanel.setVisibility(View.GONE);
        else {
            for(int i = 0; i < commentAdapter.getItemCount(); i++) {
                int dataType = commentAdapter.getItemViewType(i);
                // Each position gets a newly created holder, and nothing is recycled between
                // binds.
                RecyclerView.ViewHolder holder = commentAdapter.onCreateViewHolder(null, dataType);
                commentAdapter.onBindViewHolder(holder, i);
                View cv = holder.itemView;
                // Rows of type 1 stretch to the panel's width; every other type keeps its natural
                // width.
                if (dataType == 1)
                    cv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                else
                    cv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                dataPanel.addView(cv);
            }
            dataPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of four states. No post text hides everything. Extra text shows the progress
     * animation with no translation panel. Empty suggested text hides the translation parts.
     * Otherwise the suggested text is shown, expanded or collapsed as resolveTextType says.
     */
    private void updateTranslate(){
        if (model == null)
            return;

        CharSequence post = ((MomentsFollowModel) model).getStatusText();
        CharSequence suggest = ((MomentsFollowModel) model).getContentText();
        // hasExtraText is checked before the suggested text, so while it is true no translation is
        // shown, even if one exists.
        boolean translating = ((MomentsFollowModel) model).hasExtraText();
        if (TextUtils.isEmpty(post)){
            postView.setVisibility(View.GONE);
            postView.setText("");
            translateProgress.setVisibility(View.GONE);
            translateProgress.stop();
            translateActionsPanel.setVisibility(View.GONE);
            translatePanel.setVisibility(View.GONE);
        } else {
            postView.setVisibility(View.VISIBLE);
            postView.setText(post);
            if (translating) {
                translatePanel.setVisibility(View.GONE);
                translateActionsPanel.setVisibility(View.VISIBLE);
                translateExpandButton.setVisibility(View.GONE);
                translateProgress.setVisibility(View.VISIBLE);
                translateProgress.start();
            } else if (suggest == null || suggest.length() == 0) {
                translatePanel.setVisibility(View.GONE);
                translateActionsPanel.setVisibility(View.GONE);
                translateProgress.setVisibility(View.GONE);
                translateProgress.stop();
            } else {
                // True shows the translation panel with the unfold icon, and false hides it with
                // the takeback icon. In both cases the expand button stays visible, so onClick can
                // flip the state.
                boolean visible = ((MomentsFollowModel) model).resolveTextType();
                if (visible) {
                    translatePanel.setVisibility(View.VISIBLE);
                    translateExpandButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_unfold_nor));
                    translateExpandButton.setVisibility(View.VISIBLE);
                } else {
                    translatePanel.setVisibility(View.GONE);
                    translateExpandButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_takeback_nor));
                    translateExpandButton.setVisibility(View.VISIBLE);
                }
                translateView.setText(suggest);
                translateActionsPanel.setVisibility(View.VISIBLE);
                translateProgress.setVisibility(View.GONE);
                translateProgress.stop();
            }
        }
    }

    /**
     * Categories 1 and 2 get fixed colours whatever selectable is. Other categories use the
     * pressable skin only when selectable. Then the row's click listener is set or cleared by
     * selectable, replacing what initListeners installed.
     */
    private void updateBackground() {
        View v = getView();
        int category = ((MomentsFollowModel) getModel()).getCategory();
        switch (category) {
            case 1:
                v.setBackgroundColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_grunlack));
                break;
            case 2:
                v.setBackgroundColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_heske));
                break;
            default: {
                if (selectable)
                    v.setBackgroundResource(R.drawable.skin_white_gray_btn);
                else
                    v.setBackgroundColor(ProgramHelper.getColor(R.color.lrp_white));
            }
        }

        if (selectable)
            v.setOnClickListener(this);
        else
            v.setOnClickListener(null);
    }

    /**
     * A deleted author gets the banned avatar; otherwise loading the avatar is left to the model.
     * The privilege icon shows only when ProfileHelper.isSpecial accepts the model's privileges,
     * and it is cleared and hidden otherwise.
     */
    private void updateHeader() {
        if (model == null)
            return;

        nameView.setText(((MomentsFollowModel) model).getDisplayName());
        if (((MomentsFollowModel) model).isDeleted())
            ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, avatarView);
        else
            ((MomentsFollowModel) model).loadImage();

        nationalityView.setItem(((MomentsFollowModel) model).getCountryItem());
        if (ProfileHelper.isSpecial(((MomentsFollowModel) model).getPrivileges())) {
            privilegeView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_staruser_meda));
            privilegeView.setVisibility(View.VISIBLE);
        } else {
            privilegeView.setImageBitmap(null);
            privilegeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, trying avatar, row and expand button in that order; the first
        // matching id wins.
        if (v.getId() == avatarView.getId()) {
            if (listener != null)
                listener.onAvatarClicked((MomentsFollowModel) model);
        } else if (v.getId() == getView().getId()) {
            if (listener != null)
                listener.onItemClicked((MomentsFollowModel) model);
        } else if (v.getId() == translateExpandButton.getId()) {
            // Passes the inverse of the current resolveTextType result to setFollowing, then
            // redraws the translation views from the model.
            boolean visible = !((MomentsFollowModel) model).resolveTextType();
            ((MomentsFollowModel) model).setFollowing(visible);
            updateTranslate();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long click on the row reports onItemClicked, just like a click, and is consumed. Long
        // clicks on any other view return false.
        if (v.getId() == getView().getId()){
            if (listener != null)
                listener.onItemClicked((MomentsFollowModel) model);
            return true;
        }
        return false;
    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onPause() {
        // A pause redraws the translation state, which stops or starts the progress animation as
        // the model now requires.
        updateTranslate();
    }

    @Override
    public void onStop() {
        // Without a model the date text is left unchanged.
        if (model != null)
            dateView.setText(((MomentsFollowModel)model).getFormattedDate());
    }

    @Override
    public void showError() {
        // Redraws the header, which reloads the avatar through the model or shows the banned
        // image.
        updateHeader();
    }

    @Override
    public void hideError() {

    }

    /**
     * The value received here is treated as a tapped link and passed to the listener.
     */
    @Override
    public void setText(String link) {
        if (listener != null)
            listener.onLinkClicked(link);
    }

    /**
     * Returns this, so getParent can chain it onto the constructor.
     */
    public IControllerPrototype setSelectable(boolean selectable){
        this.selectable = selectable;
        return this;
    }

    @Override
    public void onRemoteFile(RemoteFileArgs args) {
        // A downloaded file becomes the avatar and makes it clickable. Any other result disables
        // avatar clicks and falls back to the placeholder through onStart.
        if (args.isDownloaded()) {
            avatarView.setOnClickListener(this);
            ImageLoaderHelper.displayFile(args.getFile(), avatarView);
        } else {
            avatarView.setOnClickListener(null);
            onStart();
        }
    }

    @Override
    public void onStart() {
        // Shows the placeholder image. It also serves as the avatar shown when a remote file was
        // not downloaded.
        ImageLoaderHelper.displayResource(R.drawable.ic_head_portrait_placeholder_figure, avatarView);
    }

    /**
     * Receives tapped links and the model of the row whose avatar or body was clicked; long clicks
     * on the row also arrive as onItemClicked.
     */
    public interface CommentListener{
        void onLinkClicked(String link);
        void onAvatarClicked(MomentsFollowModel models);
        void onItemClicked(MomentsFollowModel models);
    }
}
