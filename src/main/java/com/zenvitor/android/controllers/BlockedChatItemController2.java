/*
 * Binds one chat row that has an action button. On bind, the controller registers as file listener
 * on the bound entry and fills the name, message, privilege and trust badges and the avatar. It
 * then shows either a bot panel or the age, gender, location text and nationality flags, and
 * builds the action button, whose icon follows the room's flags. Taps go to an ItemActionListener:
 * the row to onItemSelected, the avatar to onItemLongPress and the button to onItemRemoved.
 * Between onBind and onUnbind, RemoteFileListener callbacks swap the avatar between a downloaded
 * image and a placeholder, and getParent makes fresh instances that share the listener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.EntityTypes.Gender;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ItemActionListener;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TrustBadgeController;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.android.messages.ServerSessionModel;
import com.zenvitor.android.servers.chat.MessageEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

/**
 * View fields are looked up once in initViews, and the same view objects are reused for every
 * model bound to this controller. So bindData sets or resets each view it changes rather than
 * relying on the layout's initial state.
 */
public class BlockedChatItemController2 extends ControllerAdvanced<ServerSessionModel> implements View.OnClickListener, View.OnLongClickListener, RemoteFileListener {
    private TrustBadgeController confirmStateHelper;
    private TextView systemText;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView messageText;
    private TextView fluentLangValues;
    private TextView learningLangValues;
    private View infoPanel;
    private RelativeLayout actionsPanel;
    private LinearLayout flagsLayout;
    private ImageView privilegeImage;
    private ImageView unblockButton;
    private View agePanel;
    private TextView ageText;
    private ImageView genderImage;
    /**
     * Optional. When it is null, every click is checked and then ignored.
     */
    private ItemActionListener clickListener;
    /**
     * Returns this so the call can be chained after the constructor, as getParent does.
     */
    public BlockedChatItemController2 setListener(ItemActionListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public BlockedChatItemController2(Context context) {
        super(context, R.layout.control_freechatitemblocked);
    }

    @Override
    public void initViews() {
        super.initViews();
        avatarImage = (ImageView) getView().findViewById(R.id.imgAva);
        systemText = (TextView) getView().findViewById(R.id.txtSystem);
        nameText = (TextView) getView().findViewById(R.id.txtName);
        messageText = (TextView) getView().findViewById(R.id.txtMessage);
        fluentLangValues = (TextView) getView().findViewById(R.id.txtFluentLangValues);
        learningLangValues = (TextView) getView().findViewById(R.id.txtLearningLangValues);
        infoPanel = getView().findViewById(R.id.pnlInfo2);
        actionsPanel = (RelativeLayout) getView().findViewById(R.id.pnlActions);
        agePanel = getView().findViewById(R.id.pnlAgeRoot);
        // Age text and gender icon are looked up inside the age panel rather than the whole row,
        // so the layout must contain pnlAgeRoot for these lookups to find them.
        ageText = (TextView) agePanel.findViewById(R.id.txtAge);
        genderImage = (ImageView) agePanel.findViewById(R.id.imgGender);
        flagsLayout = (LinearLayout) getView().findViewById(R.id.lvNationalityFlags);
        privilegeImage = (ImageView) getView().findViewById(R.id.imgPrivilege);
        // Wraps the confirm-state image with a trusted and a suspicious icon. bindData hands it
        // the current profile on each bind.
        confirmStateHelper = new TrustBadgeController(
                (ImageView) getView().findViewById(R.id.imgConfirmState),
                R.drawable.ic_settings_trust,
                R.drawable.ic_settings_suspicious
        );
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The row and the avatar share this controller as click listener, and onClick tells them
        // apart by view id. The unblock button gets the same listener later in applyActions,
        // because that button is inflated anew on each bind.
        getView().setOnClickListener(this);
        getView().setOnLongClickListener(this);
        avatarImage.setOnClickListener(this);
    }

    @Override
    protected void onBind(ServerSessionModel dataModel) {
        super.onBind(dataModel);
        // The listener is added before bindData calls entry.unregisterListener, which starts the
        // avatar load, and onUnbind removes it.
        model.getLink().setFileListener(this);
        bindData();
    }

    @Override
    protected void onUnbind(ServerSessionModel dataModel) {
        super.onUnbind(dataModel);
        // Guarded because model may be null here. Without a model there is no entry to detach the
        // listener from.
        if (model != null) {
            model.getLink().clearFileListener(this);
        }
    }

    private void bindData() {
        // The model's link is cast to MessageEntry, so only models linking a MessageEntry can be
        // bound. The room is read now and used at the end by applyActions.
        MessageEntry entry = (MessageEntry) model.getLink();
        ChatRoom room = entry.getChatRoom();
        nameText.setText(entry.getAlias());
        ProfileView profile = entry.getCurrentView();
        // The star icon is shown only for profiles with active flags. The else branch clears it so
        // a reused row does not keep the star of an earlier profile.
        if (ProfileHelper.hasActiveFlags(profile)){
            privilegeImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_staruser_meda));
            privilegeImage.setVisibility(View.VISIBLE);
        }
        else {
            privilegeImage.setImageBitmap(null);
            privilegeImage.setVisibility(View.GONE);
        }
        messageText.setText(entry.getDisplayText(), TextView.BufferType.SPANNABLE);
        // The trust badge is refreshed on every bind. After that, the banned avatar is used only
        // when flag 128 is set and the config does not allow seeing all chats. With see-all-chats
        // on, or for any other profile, unregisterListener runs instead.
        confirmStateHelper.updateBadge(entry.getCurrentView());
        // flag 128: banned profile
        if (ProfileHelper.hasFlags((ProfileAccessor) profile, 128) && !AppConfig.instance.getNetworkConfig().isSeeAllChats())
            avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_user_avatar_banned));
        else
            entry.unregisterListener();
        // flag 64: bot profile
        if (ProfileHelper.hasFlags((ProfileAccessor) entry.getCurrentView(), 64)) {
            // Bot profiles (flag 64) hide the info panel with INVISIBLE, which keeps its space in
            // the layout. They show the about text instead and replace any flags with one bot flag
            // at the normal flag width, and the age panel is removed.
            infoPanel.setVisibility(View.INVISIBLE);
            systemText.setVisibility(View.VISIBLE);
            systemText.setText(entry.getAboutText());
            flagsLayout.removeAllViews();
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_flag_bot_big));
            flagsLayout.addView(imageView, context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width), LinearLayout.LayoutParams.MATCH_PARENT);
            agePanel.setVisibility(View.GONE);
        } else {
            // For other profiles the system text is removed, and the info panel, age panel, gender
            // colours and age are filled from the entry.
            systemText.setVisibility(View.GONE);
            learningLangValues.setText(entry.getLocations());
            fluentLangValues.setText(entry.getLocationList());
            infoPanel.setVisibility(View.VISIBLE);
            agePanel.setVisibility(View.VISIBLE);
            applyGender(Gender.fromInt(entry.getCurrentView().getGenderCode()));
            ageText.setText(entry.getFormattedAge());
            // Flags are cleared first because the row is rebound to other entries. Without this,
            // flags from earlier binds would pile up in the layout.
            flagsLayout.removeAllViews();
            // first turns false only after a flag is added, so the first usable item gets the
            // large width even if earlier items were skipped. Example with items [null, A, B]:
            // null is skipped, A gets profile_flag_width, and B gets profile_flag_width_small with
            // a left margin of indent_2 and FIT_END scaling.
            boolean first = true;
            for (CountryItem c : entry.getCountryItems()) {
                // Items without a web item are skipped along with null ones and take no slot.
                if (c == null || c.getWebItem() == null)
                    continue;
                // Each flag gets its own holder and ImageView, since one view cannot be added to a
                // layout twice.
                ImageViewHolder ivh = new ImageViewHolder();
                ivh.setItem(c);
                ImageView imageItem = ivh.getImage();
                LinearLayout.LayoutParams params = null;
                if (first) {
                    int width = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width);
                    params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                    first = false;
                } else {
                    ImageView.ScaleType type = ImageView.ScaleType.FIT_END;
                    imageItem.setScaleType(type);
                    int width = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width_small);
                    params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_2), 0, 0, 0);
                }
                flagsLayout.addView(imageItem, params);
            }
        }
        // Actions are rebuilt on both the bot and the regular branch.
        applyActions(room);
    }

    /**
     * Picks the age badge's icon and panel background. Male and female each get their own pair,
     * and any other value gets the no-gender icon on gray.
     */
    private void applyGender(Gender gender) {
        int backgroundId;
        int genderResourceId;
        if(gender == Gender.MALE) {
            genderResourceId = R.drawable.ic_settings_age_male;
            backgroundId = com.zenvitor.android.common.R.color.lrp_blue3;
        }
        else if (gender == Gender.FEMALE) {
            genderResourceId = R.drawable.ic_settings_age_female;
            backgroundId = com.zenvitor.android.common.R.color.lrp_pink2;
        }
        else {
            genderResourceId = R.drawable.ic_settings_no_gender;
            backgroundId = R.color.lrp_gray3;
        }
        agePanel.setBackgroundColor(ProgramHelper.getColor(backgroundId));
        genderImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(genderResourceId));
    }

    /**
     * Empties the actions panel and adds a freshly inflated action layout on every bind, so the
     * panel holds only one action view at a time.
     */
    private void applyActions(ChatRoom room) {
        actionsPanel.removeAllViews();
        // Inflated with no parent, so its layout params are supplied when it is added below.
        View actionsView = inflater.inflate(R.layout.layout_actions_blocked_profilepal, null);

        unblockButton = (ImageView)actionsView.findViewById(R.id.btnUnBlock);
        unblockButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Flag 8 takes priority over flag 16. Both give a green-tinted icon at full alpha 255. If
        // neither flag is set, the icon stays as the layout defines it.
        if(room.isFlag8Set())
            unblockButton.setImageBitmap(ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_green4), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_unignore_white)));
        else if(room.isFlag16Set())
            unblockButton.setImageBitmap(ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_green4), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_unarchive_white)));

        // Set on every bind because the button is a new view each time. The field points at the
        // newest button, which is the one onClick compares against.
        unblockButton.setOnClickListener(this);
        actionsPanel.addView(actionsView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        actionsPanel.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id in the order row, avatar, unblock button. A view that matches
        // none of them does nothing.
        if (v.getId() == getView().getId()) {
            if (clickListener != null)
                clickListener.onItemSelected(model.getLink());
        } else if (v.getId() == avatarImage.getId()) {
            if (clickListener != null)
                clickListener.onItemLongPress(model.getLink());
        } else if(v.getId() == unblockButton.getId()){
            if(clickListener != null)
                clickListener.onItemRemoved(model.getLink());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses are never consumed, so Android still delivers the normal click when the
        // press ends.
        return false;
    }

    @Override
    public IControllerPrototype getParent() {
        // Builds a new, unbound controller of the same type that shares only the context and the
        // listener. It takes no views or model from this one.
        BlockedChatItemController2 controller = new BlockedChatItemController2(context);
        controller.setListener(clickListener);
        return controller;
    }

    @Override
    public void onRemoteFile(RemoteFileArgs arg) {
        // A downloaded file becomes the avatar and avatar taps are enabled again. Otherwise taps
        // are disabled and the onStart placeholder is shown until a downloaded file arrives.
        if (arg.isDownloaded()) {
            avatarImage.setOnClickListener(this);
            avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromFile(arg.getFile()));
        } else {
            avatarImage.setOnClickListener(null);
            onStart();
        }
    }

    @Override
    public void onStart() {
        // Shows the placeholder figure. onRemoteFile also calls this when the file is not
        // downloaded.
        avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure));
    }

    @Override
    public void onFileReady(RemoteFileArgs arg) {
        // Only for a downloaded file, postDelayed runs the Runnable on the view's UI thread after
        // 100 ms, and there postInvalidate asks for the message text to be redrawn.
        if (arg.isDownloaded())
            messageText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageText.postInvalidate();
                }
            }, 100);
    }
}
