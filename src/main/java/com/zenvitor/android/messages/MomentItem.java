/*
 * Adapts one moment for display. It lazily builds and caches formatted status and content text,
 * plus audio, image and message presenters, from the moment's status info. The author profile is
 * resolved by the moment GUID. Uploads and detail loads go through the current profile's moments
 * module. Uploads are remembered in listeners. load re-sends any incomplete upload, then loads the
 * moment detail at once, or hands the load to the request registry as a refresh/cancel callback
 * while that registry reports active requests. setMoment must run before any accessor that reads
 * moment.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.help_classes.spannable.IMentionSpanListener;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.controllers.moments.MomentsView;
import com.zenvitor.android.controllers.moments.MomentsViewCallbacks;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileProxyLoader;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.loading.TimedValue;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.TransferFiles;
import com.zenvitor.android.help_classes.json.DraftPost;
import com.zenvitor.android.help_classes.smiles.MentionReplacer;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.MomentsManager;
import com.zenvitor.android.module.moments.MomentsRequestRegistry;
import com.zenvitor.android.module.moments.contracts.IMoment;
import com.zenvitor.android.module.moments.contracts.IMomentActions;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentAudio;
import com.zenvitor.android.module.moments.data.MomentImage;
import com.zenvitor.android.module.moments.playback.AudioPlayerPresenter;
import com.zenvitor.android.module.moments.playback.ImagePresenter;
import com.zenvitor.android.module.moments.tasks.TaskMomentException;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.translate.LanguageResolver;
import com.zenvitor.android.servers.translate.TranslatorSettings;
import com.zenvitor.chat.state.MessageEntry;
import com.zenvitor.chat.model.TextFlags;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Адаптер момента
 */
public abstract class MomentItem extends ProfileModel implements IMentionSpanListener, TranslatorSettings {

    /**
     * Uploads passed to addListener or addFirstListener, each kept once; load re-sends those not
     * yet complete.
     */
    private List<TransferFiles> listeners = new ArrayList<>();
    /**
     * Set only by setMoment; nearly every accessor dereferences it, so it must be set before use.
     */
    private Moment moment;
    /**
     * Callback placed on the request registry by scheduleLoad: refresh loads the detail, and
     * cancel reports a TaskMomentException to the load listener.
     */
    private IMomentActions pendingCallback;
    /**
     * This field and the caches below are built on first access and kept after that. setMoment
     * does not clear them, so giving the same item a new moment keeps the old texts and
     * presenters.
     */
    private CharSequence statusText;
    private CharSequence contentText;
    private TextFlags textType;
    private List<ImagePresenter> videoItems;
    private List<AudioPlayerPresenter> mediaItems;
    private List<BaseMessageCell> messages;

    MomentItem(Context context, InputController inputController, int itemType) {
        super(context, inputController, itemType);
    }

    /**
     * Classifies the status text by its smile tags and caches the result. Each tag is counted as 7
     * characters. If tags and spaces account for the whole length, the text is pure smiles.
     * Example: two tags and one space give 2*7+1 = 15, so a 15-character text is MULTIPLE_SMILES,
     * and a lone 7-character tag is SINGLE_SMILE. Any other text that contains tags is
     * SMILES_WITH_TEXT. With no tags the type stays at the NONE value.
     */
    private TextFlags resolveTextType() {
        if (textType == null) {
            textType = new TextFlags(TextFlags.NONE);
            if (textType.isEmpty()) {
                String message = getLanguage();
                int smilesCount = TextFormatter.count(message, SmileSpanCreator.SMILE_TAG_PATTERN);
                if (smilesCount > 0) {
                    int spacesCount = TextFormatter.count(message, SmileSpanCreator.SPACE_PATTERN);
                    if (smilesCount * 7 + spacesCount == message.length()) {
                        if (smilesCount > 1) {
                            textType = TextFlags.MULTIPLE_SMILES;
                        } else {
                            textType = TextFlags.SINGLE_SMILE;
                        }
                    } else {
                        textType = TextFlags.SMILES_WITH_TEXT;
                    }
                }

            }
        }
        return textType;
    }

    /**
     * The profile key is the moment GUID, so createProfile and isCurrentUser both work from it.
     */
    @Override
    protected String getKey() {
        return getSecondaryName();
    }

    public String getSecondaryName() {
        return moment.getGuid();
    }

    public abstract int getItemType();

    public String loadProfile() {
        return moment.getTitle();
    }

    @Override
    protected TimedValue createProfile(ProfileProxyLoader.LoadCallback loadCallback, ProfileAccessor profileAccessor) {
        return getProfileProvider().loadProfile(getKey(), loadCallback, profileAccessor);
    }

    /**
     * An empty status text is cached as "" so it is not examined again. Otherwise smile tags are
     * turned into spans first, then mentions. The mention spans use this item as listener, so taps
     * reach onMentionClicked.
     */
    public CharSequence getStatusText() {
        if (statusText == null) {
            String statusText = moment.getStatusInfo().getText();
            if (TextUtils.isEmpty(statusText)) {
                this.statusText = "";
            } else {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(statusText);
                TextFormatter.applySpans(stringBuilder, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
                this.statusText = TextFormatter.applySpans(stringBuilder, MentionReplacer.mentionPattern, new MentionReplacer(this));
            }
        }
        return statusText;
    }

    /**
     * Looks up a TextBuilder cached on the moment's location details under the language resolved
     * for the current profile, and formats its prefix the same way as the status text.
     */
    public CharSequence getContentText() {
        if (contentText == null) {
            IMoment moment = getMoment();
            TextBuilder builder = moment.getLocationDetails().getCache(LanguageResolver.resolveProfileLanguage(getProfile()));
            String contentText = builder != null ? builder.getPrefix() : null;
            // A missing or empty prefix leaves contentText null, so the next call repeats the
            // lookup, for example after setStatusListener has stored a builder.
            if (!TextUtils.isEmpty(contentText)) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(contentText);
                TextFormatter.applySpans(stringBuilder, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
                this.contentText = TextFormatter.applySpans(stringBuilder, MentionReplacer.mentionPattern, new MentionReplacer(this));
            }
        }
        return contentText;
    }

    /**
     * Uses the same language-keyed lookup as getContentText; true only when a builder exists and
     * its flag is set.
     */
    public boolean hasExtraText() {
        IMoment moment = getMoment();
        TextBuilder builder = moment.getLocationDetails().getCache(LanguageResolver.resolveProfileLanguage(getProfile()));
        return builder != null && builder.isFlag();
    }

    /**
     * Comes from the status info's style value, not from any list size.
     */
    public int getCount() {
        return moment.getStatusInfo().getStyle();
    }

    /**
     * Not cached: each call formats the creation date against the current time.
     */
    public String getFormattedDate() {
        Date currentDate = new Date();
        return DateHelper.formatRelativeOrNow(currentDate, moment.getCreateDate());
    }

    public int getMomentCount() {
        return this.getMoment().getCount();
    }

    /**
     * True only for text made purely of smile tags and spaces, the two cases resolveTextType marks
     * as SINGLE_SMILE or MULTIPLE_SMILES.
     */
    public boolean isSmallText() {
        resolveTextType();
        return textType.hasFlags(TextFlags.MULTIPLE_SMILES) || textType.hasFlags(TextFlags.SINGLE_SMILE);
    }

    public int getCategory() {
        return moment.getContentType();
    }

    /**
     * One AudioPlayerPresenter per MomentAudio, each given the current server. A null or empty
     * audio list caches an empty list, never null.
     */
    public List<AudioPlayerPresenter> getMediaItems() {
        if (mediaItems == null) {
            mediaItems = new ArrayList<AudioPlayerPresenter>();
            final List<MomentAudio> items = moment.getStatusInfo().getAudios();
            if (items != null && !items.isEmpty()) {
                for (MomentAudio item : items) {
                    mediaItems.add(new AudioPlayerPresenter(item, getServer()));
                }
            }
        }
        return mediaItems;
    }

    /**
     * Built from the moment's images in the same way as getMediaItems; a null or empty image list
     * gives an empty list.
     */
    public List<ImagePresenter> getVideoItems() {
        if (videoItems == null) {
            videoItems = new ArrayList<>();
            final List<MomentImage> items = moment.getStatusInfo().getImages();
            if (items != null && !items.isEmpty()) {
                for (MomentImage item : items) {
                    videoItems.add(new ImagePresenter(item, getServer()));
                }
            }
        }
        return videoItems;
    }

    /**
     * Each entry is converted into a chat-model entry, wrapped as a MessageItem and turned into a
     * cell. An entry that throws is logged and skipped, so the list can be shorter than the
     * source.
     */
    public List<BaseMessageCell> getMessages() {
        if (messages == null) {
            messages = new ArrayList<>();
            final List<MessageEntry> items = moment.getStatusInfo().getMessages();
            if (items != null && !items.isEmpty()) {
                for (MessageEntry item : items) {
                    try {
                        MessageItem message = new MessageItem(com.zenvitor.chat.model.MessageEntry.fromMessageData(item));
                        messages.add(BaseMessageCell.createCell(message, getServer()));
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
                }
            }
        }
        return messages;
    }

    /**
     * Returns this for chaining; the caches built from an earlier moment are not cleared.
     */
    public MomentItem setMoment(Moment moment) {
        this.moment = moment;
        return this;
    }

    /**
     * Uploads go to slot 1 here and to slot 2 in addFirstListener. Both pass through
     * insertListener.
     */
    public void addListener(TransferFiles audioBytes) {
        insertListener(1, audioBytes);
    }

    public void addFirstListener(TransferFiles audioBytes) {
        insertListener(2, audioBytes);
    }

    /**
     * The list keeps each upload only once, but every call starts a new upload with a fresh
     * request from the registry, even for a known upload. Synchronized with load, so the list is
     * not changed while load copies it.
     */
    private synchronized void insertListener(int index, TransferFiles audioBytes) {
        if (!listeners.contains(audioBytes)) {
            listeners.add(audioBytes);
        }
        SessionManager.uploadMedia(audioBytes, index, getRequestRegistry().createRequest(), getProfile());
    }

    /**
     * Incomplete uploads are re-sent at their first slot before the registry is asked about active
     * requests.
     */
    public synchronized void load(final DraftPost draftPost, final MomentLoadListener<Moment> moment) {
        if (!listeners.isEmpty()) {
            // Iterates over a copy because insertListener can append to listeners, which would
            // break iteration over the list itself.
            List<TransferFiles> ls = new ArrayList<>(listeners);
            for (TransferFiles audioBytes : ls) {
                if (!audioBytes.isComplete()) {
                    insertListener(audioBytes.getFirstSlot(), audioBytes);
                }
            }
        }
        if (!getRequestRegistry().hasActiveRequests()) {
            getMomentsManager().loadMomentDetail(draftPost, moment);
        } else {
            scheduleLoad(draftPost, moment);
        }
    }

    /**
     * Replaces any earlier pending callback; the registry then decides whether refresh or cancel
     * runs.
     */
    private void scheduleLoad(final DraftPost draftPost, final MomentLoadListener<Moment> moment) {
        pendingCallback = new IMomentActions() {
            @Override
            public void refresh() {
                getMomentsManager().loadMomentDetail(draftPost, moment);
            }

            @Override
            public void cancel() {
                moment.onError(new TaskMomentException());
            }
        };
        getRequestRegistry().setListener(pendingCallback);
    }

    public String toDebugString() {
        return moment.toString();
    }

    protected IMoment getMoment() {
        return moment;
    }

    /**
     * With no attached view, the update is ignored.
     */
    @Override
    public void notifyUpdated() {
        MomentsView view = getController();
        if (view != null) {
            view.hideError();
        }
    }

    /**
     * The feed of the profile's moments module handles detail loads and like actions; its history
     * is the request registry used for uploads.
     */
    private MomentsManager getMomentsManager() {
        return getProfile().getMomentsModule().getFeed();
    }

    private MomentsRequestRegistry getRequestRegistry() {
        return getProfile().getMomentsModule().getHistory();
    }

    /**
     * Item type 0 counts as idle and 1 as active; any other type is neither.
     */
    public boolean isIdle() {
        return getItemType() == 0;
    }

    public boolean isActive() {
        return getItemType() == 1;
    }

    /**
     * Likes through performActionState8 and unlikes through performActionState2, both with null as
     * the last argument.
     */
    public void submitLike(FeedType feedType) {
        getMomentsManager().performActionState8(moment, feedType, null);
    }

    public void removeLike(FeedType feedType) {
        getMomentsManager().performActionState2(moment, feedType, null);
    }

    /**
     * These translator settings are fixed: never available, an empty server URL, and every
     * language rejected with an empty message.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getServerUrl() {
        return "";
    }

    @Override
    public Pair<Boolean, String> validateLanguage(String s) {
        return new Pair<>(false, "");
    }

    /**
     * Stores the builder on the location details keyed by its own text, then calls onPause on the
     * controller. The cast needs the controller to be a MomentsViewCallbacks or null.
     */
    @Override
    public void setStatusListener(TextBuilder textBuilder) {
        getMoment().getLocationDetails().putCache(textBuilder.getText(), textBuilder);
        MomentsViewCallbacks momentsView = (MomentsViewCallbacks)getController();
        if (momentsView != null) {
            momentsView.onPause();
        }
    }

    /**
     * Feeds resolveTextType; a null status text becomes "" so the smile counts work on an empty
     * string.
     */
    @Override
    public String getLanguage() {
        String text = getMoment().getStatusInfo().getText();
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * Compares the moment GUID, which also serves as the profile key, with the current profile's
     * uid.
     */
    private boolean isCurrentUser() {
        return getSecondaryName().equals(getProfile().getUid());
    }

    public boolean isMine() {
        return isCurrentUser();
    }

    public boolean isNotMine() {
        return !isCurrentUser();
    }

    /**
     * The cast expects the mention span to pass a String.
     */
    @Override
    public void onMentionClicked(Object object) {
        MomentsView view = getController();
        if (view != null) {
            view.setText((String) object);
        }
    }
}
