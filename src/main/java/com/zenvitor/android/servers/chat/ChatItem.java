/*
 * Turns one chat room and its participant profiles into a chat-list entry, with a status line, a
 * game summary, an activity date and picture thumbnails. updateSteps scans a message list and
 * keeps the list's last message plus its invite, start, question, answer and finish game messages
 * in fields. getStatusText and getGameSummary read those fields and cache their formatted text
 * until the next updateSteps call. Profile-derived pictures are built lazily and dropped whenever
 * getProfile picks a new profile. Flag and avatar download callbacks pass through two inner
 * listeners to one registered listener, held by a SoftReference.
 */
package com.zenvitor.android.servers.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvitor.android.authorize.ProfileSnapshot;
import com.zenvitor.android.common.data_access_layer.providers.IContainer;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.EntityMap;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.FlagImageSpan;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.models.aliases.EntryTimestamp;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.ChatSyncState;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ChatItem extends ProfileHolder implements IContainer<ProfileView>, IChatItem {

    /**
     * Filled through add; only the first element is ever read, by getView.
     */
    private final List<ProfileView> profiles = new ArrayList<ProfileView>();
    private final ChatRoom chatData;
    /**
     * Paired with authorizer: the cached profile is reused only while this snapshot of it reports
     * itself valid.
     */
    private ProfileView cachedProfile;
    private ProfileSnapshot authorizer;
    private Date lastActivityDate;
    private CharSequence displayName;
    private String cachedLabel;
    private String cachedKey;
    private String cachedId;
    private ArrayList<CountryItem> photos;
    private ArrayList<CountryItem> thumbnails;
    private CountryItem avatarImage;
    private CountryItem coverImage;
    private CharSequence statusText;
    /**
     * Game-step fields set by updateSteps and read by the status, summary, language and date
     * methods. Each stays null until a matching message is seen.
     */
    private MessageEntry lastStep;
    private MessageEntry finishedStep;
    private MessageEntry questionStep;
    private MessageEntry answerStep;
    private MessageEntry startStep;
    private MessageEntry inviteStep;
    private CharSequence gameSummary;
    private ChatSyncState chatState;
    /**
     * Stored steps keyed first by profile key, then by revision number. Created on the first
     * putStep.
     */
    private Map<String, SparseArray<EntryTimestamp>> gameSteps;
    /**
     * A SoftReference, so a registered listener that nothing else references can be collected, and
     * get then returns null. Every forwarding path checks for null.
     */
    private SoftReference<RemoteFileListener> softListener = new SoftReference<RemoteFileListener>(null);
    private ProfileContext account;

    public ChatItem(ProfileContext hpConnector, ChatRoom chatData) {
        super(hpConnector);
        this.chatData = chatData;
    }

    /**
     * Returns this so calls can be chained. getStatusText, buildRoundText, getAnswerText and
     * getGameSummary call account.getDetails(), so the account must be set before they run.
     */
    public ChatItem setAccount(ProfileContext account) {
        this.account = account;
        return this;
    }

    /**
     * Only the two cached texts are cleared here. Step fields found by earlier calls are kept and
     * are only overwritten or filled, never reset to null.
     */
    public void updateSteps(List<MessageEntry> messages) {
        if (messages == null)
            return ;

        statusText = null;
        gameSummary = null;
        // Walks from the last element back to the first. The first element seen becomes lastStep,
        // and the walk stops at the first invite or finish message met.
        for(int i = messages.size()-1; i >= 0 ; i--) {
            MessageEntry msg = messages.get(i);
            if (lastStep == null)
                lastStep = msg;

            // Bitmask test: the message counts as an invite only if every bit of GAME_INVITE is
            // set in its chat id. The same test is used for GAME_STEP below.
            if ((msg.getChatId() & MessageFlags.GAME_INVITE) == MessageFlags.GAME_INVITE) {
                inviteStep = msg;
                break;
            } else if ((msg.getChatId() & MessageFlags.GAME_STEP) == MessageFlags.GAME_STEP) {
                if (msg.getFlags() == EntityTypes.GameStepType.FINISH_STEP_STATUS.getValue()) {
                    finishedStep = msg;
                    break;
                }

                // Start messages have no null guard, so later hits overwrite earlier ones.
                // startStep ends as the start message nearest the front of the scanned range.
                if (msg.getFlags() == EntityTypes.GameStepType.START_STATUS.getValue()) {
                    startStep = msg;
                    continue;
                }

                // Answer and question keep only the first match found, which is the one nearest
                // the end of the list.
                if (answerStep == null && msg.getFlags() == EntityTypes.GameStepType.ANSWER_STEP_STATUS.getValue()) {
                    answerStep = msg;
                    continue;
                }
                if (questionStep == null && msg.getFlags() == EntityTypes.GameStepType.QUESTION_STEP_STATUS.getValue()) {
                    questionStep = msg;
                    continue;
                }
            }
        }
    }

    /**
     * Runs two passes over one builder: style tags first, then smile tags. Both sets of spans end
     * up on the returned text.
     */
    private static Spannable formatText(String str) {
        SpannableStringBuilder builder = TextFormatter.applySpans(new SpannableStringBuilder(str), StyleSpanCreator.tagPattern, new StyleSpanCreator());
        TextFormatter.applySpans(builder, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
        return builder;
    }

    @Override
    public int getId() {
        return chatData.getId();
    }

    @Override
    public void clearFileListener(RemoteFileListener listener) {
        // Clears only when the caller passes the listener that is currently registered. If the
        // soft reference was already cleared, equals compares against null and nothing changes.
        RemoteFileListener registeredListener = softListener.get();
        if (listener.equals(registeredListener))
            softListener = new SoftReference<RemoteFileListener>(null);
    }

    protected RemoteFileListener getListener() {
        return softListener.get();
    }

    @Override
    public void setFileListener(RemoteFileListener listener) {
        softListener = new SoftReference<RemoteFileListener>(listener);
    }

    @Override
    public ChatRoom getChatRoom() {
        return chatData;
    }

    /**
     * The title is resolved from the current profile together with the context returned by
     * getProfile2.
     */
    public String getTitle() {
        return AliasEntry.resolveAlias(getProfile(), getProfile2());
    }

    @Override
    public String getSubtitle() {
        return getProfile().getName();
    }

    @Override
    public void add(ProfileView profileView) {
        profiles.add(profileView);
    }

    protected String getProfileTag() {
        return getProfile().getAvatarPath();
    }

    /**
     * Computed once and cached until updateSteps clears it. If an exception is thrown, it is
     * logged, and whatever text was assigned so far (at least "") is still formatted and cached.
     */
    public CharSequence getStatusText() {
        if (statusText == null) {
            String statusStr = "";
            try {
                // First branch: a system notice whose flags and server time are both 2, and which
                // is not encrypted, shows the colored unblock text.
                if (lastStep != null && lastStep.getChatId() == MessageFlags.SYSTEM_NOTICE && lastStep.getFlags() == 2 && lastStep.getServerTime() == 2 && !lastStep.isEncrypted()) {
                    statusStr = wrapColored(ProgramHelper.getString(R.string.unblock_feature_user_no_longer_ignored));
                } else if (lastStep != null && (lastStep.getMediaSize() == 0 || lastStep.getMediaSize() != chatData.getMemberCount()) && (lastStep.getCode() <= 0 || lastStep.getMediaSize() >= chatData.getRevision())) {
                    if (finishedStep != null) {
                        statusStr = wrapColored(ProgramHelper.getString(R.string.no_active_game));
                    } else {
                        ProfileView profile = account.getDetails();
                        // A pending question gives round text. If the newest answer is for the
                        // same question number, the text depends on who sent it: the current user
                        // gets their round text, anyone else gets the "pal has answered" mask with
                        // that number.
                        if (questionStep != null) {
                            PhrasebookEntry qEntry = questionStep.getAttachment(false);
                            if (answerStep != null) {
                                PhrasebookEntry entry = answerStep.getAttachment(false);
                                if (entry.getQueNum() == qEntry.getQueNum()) {
                                    if (profile != null)
                                        statusStr = (answerStep.getSendStatus() == profile.getId()) ? buildRoundText(qEntry) : String.format(ProgramHelper.getString(R.string.round_mask_pal_has_answered), String.valueOf(qEntry.getQueNum()));
                                    else
                                        statusStr = ProgramHelper.getString(R.string.enter_to_see_game);
                                } else
                                    statusStr = buildRoundText(qEntry);
                            } else
                                statusStr = buildRoundText(qEntry);

                        } else if (inviteStep != null) {
                            // With no question, an invite shows who must still accept, chosen by
                            // comparing the invite's sender with the current user's id.
                            if (profile != null)
                                statusStr = (inviteStep.getSendStatus() == profile.getId()) ? ProgramHelper.getString(R.string.waiting_pal_accept_invite) : ProgramHelper.getString(R.string.waiting_you_accept_invite);
                            else
                                statusStr = ProgramHelper.getString(R.string.enter_to_see_game);
                        } else
                            statusStr = ProgramHelper.getString(R.string.no_active_game);
                    }
                } else {
                    // Fallback: a revision above zero that differs from the member count gives
                    // "enter to see game". For example, revision 3 with 2 members gives that text,
                    // while revision 0 always gives "no active game".
                    statusStr = (chatData.getRevision() > 0) && (chatData.getMemberCount() != chatData.getRevision()) ? ProgramHelper.getString(R.string.enter_to_see_game) : ProgramHelper.getString(R.string.no_active_game);
                    statusStr = wrapColored(statusStr);
                }
            } catch(Exception ex) {
                AppLogger.logUntaggedError(ex);
            }
            statusText = formatText(statusStr);
        }
        return statusText;
    }

    /**
     * Fills the round mask with the question number and the current user's translated phrase. The
     * phrase stays empty when there is no profile or the user has no phrase for that question.
     */
    private String buildRoundText(PhrasebookEntry qEntry) {
        String ans = "";
        EntityMap phrsByUsers = new EntityMap(qEntry.getPhrsByUsers());
        ProfileView profile = account.getDetails();
        if (phrsByUsers != null && profile != null) {
            // Looks up the current user's phrase in the question's per-user map, keyed by profile
            // key.
            SpannedPhrase userPhr = phrsByUsers.getEntry(profile.getKey());
            if (userPhr != null) {
                String answerLang = getAnswerText();
                if (!TextUtils.isEmpty(answerLang))
                    ans = userPhr.getTranslation(answerLang);
                // If no answer language is known or it has no translation, falls back to the
                // profile filter's locale. Without a filter, the dispatcher code is used.
                if (TextUtils.isEmpty(ans)) {
                    MomentFilter filter = profile.getFilter();
                    ans = userPhr.getTranslation((filter == null) ? getProfile2().getDispatcher().getCode() : filter.getLocale());
                }
            }
        }
        return String.format(ProgramHelper.getString(R.string.nf_round_mask), String.valueOf(qEntry.getQueNum()), ans);
    }

    /**
     * The answer language comes from the attachment of the invite, or failing that the start
     * message, but only when the current user sent it. Any exception is swallowed and yields null
     * or the value set so far.
     */
    private String getAnswerText() {
        String answerLang = null;
        try {
            ProfileView profile = account.getDetails();
            if (profile != null)
                if (inviteStep != null && inviteStep.getSendStatus() == profile.getId()) {
                    PhrasebookEntry entry = inviteStep.getAttachment(false);
                    answerLang = entry.getUserLang();
                } else if (startStep != null && startStep.getSendStatus() == profile.getId()) {
                    PhrasebookEntry entry = startStep.getAttachment(false);
                    answerLang = entry.getUserLang();
                }

        } catch(Exception ex) { }
        return answerLang;
    }

    /**
     * Cached until updateSteps. It stays an empty builder unless an invite exists and no finish
     * step was seen.
     */
    public CharSequence getGameSummary() {
        if (gameSummary == null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (finishedStep == null && inviteStep != null) {
                PhrasebookEntry entry = inviteStep.getAttachment(false);
                EntriesText inviteText = entry.getCatName();
                String cat = null;
                ProfileView profile = account.getDetails();
                MomentFilter filter = profile != null ? profile.getFilter() : null;
                // The category name uses the filter locale when a filter exists. Otherwise it uses
                // the dispatcher code, and if both give an empty result, the default text.
                if (filter != null)
                    cat = inviteText.getText(filter.getLocale());
                if (profile == null || profile.getFilter() == null) {
                    try {
                        cat = inviteText.getText(getProfile2().getDispatcher().getCode());
                    } catch (Exception ex) {
                        AppLogger.logUntaggedError(ex);
                    }
                }
                if (TextUtils.isEmpty(cat))
                    cat = inviteText.getDefaultText();
                String s = String.format("%s %s:", cat, ProgramHelper.getString(R.string.game));
                builder.append(s);
                appendGameSpan(builder, entry);
                if (startStep != null) {
                    PhrasebookEntry startEntry = startStep.getAttachment(false);
                    builder.append(String.format(" %s", ProgramHelper.getString(R.string.vs)));
                    appendGameSpan(builder, startEntry);
                }
                // Appends the difficulty label in parentheses. Values outside the three listed
                // cases add nothing.
                switch (EntityTypes.PhraseDifficulty.fromInt(entry.getPhraseStyle())) {
                    case EASY:
                        builder.append(String.format(" (%s)", ProgramHelper.getString(R.string.easy)));
                        break;
                    case MEDIUM:
                        builder.append(String.format(" (%s)", ProgramHelper.getString(R.string.medium)));
                        break;
                    case HARD:
                        builder.append(String.format(" (%s)", ProgramHelper.getString(R.string.hard)));
                        break;
                }
            }
            gameSummary = builder;
        }
        return gameSummary;
    }

    private boolean isDetailed() {
        ProfileContext profileContext = getProfile2();
        return profileContext.getDetails().isCacheFiles();
    }

    /**
     * Appends two spaces and puts the flag image span over the second one only, so the first stays
     * as a visible gap before the flag.
     */
    private void appendGameSpan(SpannableStringBuilder builder, PhrasebookEntry entry) {
        builder.append("  ");
        int pos = builder.length();
        // The image URL is built from storage URLs, with file caching chosen by isDetailed, and
        // the language icon path from getPlayerLabel. fileListener receives the download result
        // for this span.
        FlagImageSpan span = new FlagImageSpan(account, getProfile2().getOption().getStorageUrls(isDetailed()).buildUrl(getPlayerLabel(entry)), R.drawable.ic_flag_bot_big, fileListener)
                .setFallbackResId(R.drawable.ic_chat_translation_transparent);
        builder.setSpan(span, pos - 1, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * After the base handling, passes a downloaded file on to the registered listener so the flag
     * can be redrawn. If nothing is registered, the event stops here.
     */
    private FileImageListener fileListener = new FileImageListener() {
        @Override
        public void onRemoteFile(RemoteFileArgs eventArgs) {
            super.onRemoteFile(eventArgs);
            if (eventArgs.isDownloaded()) {
                RemoteFileListener listener = getListener();
                if (listener != null)
                    listener.onFileReady(eventArgs);
            }
        }
    };

    private String getPlayerLabel(PhrasebookEntry entry) {
        String iconPath = "";
        ProfileContext context = getProfile2();
        LanguageEntry langEntry = context.getCacheHelper().getPrimaryItem(entry.getPbLocale());
        if (langEntry != null) {
            iconPath = langEntry.getIconUrl2x();
            // The 2x icon is used unless it is empty or the screen is not high resolution. The
            // result is the empty string when no language entry exists.
            iconPath = StringHelper.isEmpty(iconPath) || !My.Device.isHighResolution() ? langEntry.getIconUrl() : iconPath;
        }
        return iconPath;
    }

    private String wrapColored(String str) {
        return String.format("<c5>%s</c>", str);
    }

    /**
     * Returns "" when the room has no last-message text and no last step, or when that text fails
     * to parse (the error is logged).
     */
    public String getLastActivityText() {
        String dateText = chatData.getLastMessageText();
        String timeAgo = "";
        if (StringHelper.isEmpty(dateText)) {
            if (lastStep != null)
                timeAgo = DateHelper.formatTimeAgo(lastStep.getDate());
        } else
            try {
                Date date = ChatTime.parseDateTime(dateText);
                // Uses whichever is later, the parsed room time or the last step's date.
                timeAgo = DateHelper.formatTimeAgo((lastStep != null && lastStep.getDate().compareTo(date) > 0) ? lastStep.getDate() : date);
            } catch (ParseException e) {
                AppLogger.logUntaggedError(e);
            }

        return timeAgo;
    }

    /**
     * Starts loading the profile's avatar through imageListener. If starting fails, the error is
     * logged and imageListener.onStart is called directly, so the registered listener still gets a
     * start callback.
     */
    @Override
    public void unregisterListener() {
        try {
            getProfile2().getAppHelper().getDownloader().loadAvatar(getProfileTag(), imageListener);
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
            imageListener.onStart();
        }
    }

    /**
     * Casts the registered listener to CommentServerListener, so anything registered through
     * setFileListener must be of that type when these callbacks fire.
     */
    private FileImageListener imageListener = new FileImageListener() {
        @Override
        public void onRemoteFile(RemoteFileArgs eventArgs) {
            super.onRemoteFile(eventArgs);
            if (eventArgs.isDownloaded()) {
                CommentServerListener listener = (CommentServerListener) getListener();
                if (listener != null)
                    listener.onRemoteFile(eventArgs);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            CommentServerListener listener = (CommentServerListener) getListener();
            if (listener != null)
                listener.onStart();
        }
    };

    /**
     * Built once from the profile's country code through the cache helper. Returns null while that
     * code is empty, and is reset by resetCache.
     */
    public CountryItem getAvatar() {
        ProfileView profile = getProfile();

        if (avatarImage == null && !TextUtils.isEmpty(profile.getCountryCode())) {
            ProfileContext profileContext = getProfile2();
            avatarImage = new CountryItem(profileContext, profileContext.getCacheHelper().getLanguageItem(profile.getCountryCode()));
        }
        return avatarImage;
    }

    /**
     * Built the same way as the avatar, but from the profile's cover id.
     */
    public CountryItem getCover() {
        ProfileView profile = getProfile();

        if (coverImage == null && !TextUtils.isEmpty(profile.getCoverId())) {
            ProfileContext profileContext = getProfile2();
            coverImage = new CountryItem(profileContext, profileContext.getCacheHelper().getLanguageItem(profile.getCoverId()));
        }
        return coverImage;
    }

    /**
     * Adds one item for each profile location with a non-empty value. Empty locations are skipped,
     * so the list may be shorter than the location list.
     */
    public List<CountryItem> getPhotos() {
        ProfileView profile = getProfile();

        if (photos == null) {
            ArrayList<CountryItem> items = new ArrayList<CountryItem>();
            for (LocationDescription location : profile.getLocations())
                if (!TextUtils.isEmpty(location.getLocation())) {
                    ProfileContext profileContext = getProfile2();
                    items.add(new CountryItem(profileContext, profileContext.getCacheHelper().getLanguageItem(location.getLocation())));
                }
            photos = items;
        }
        return photos;
    }

    /**
     * Avatar first, then cover, then photos, until four items are collected, skipping items whose
     * code is already present. For example, avatar A, cover A and photos A, B, C, D, E give A, B,
     * C, D.
     */
    public List<CountryItem> getThumbnails() {
        if (thumbnails == null) {
            ArrayList<CountryItem> list = new ArrayList<CountryItem>();
            Set<String> codes = new HashSet<String>();
            CountryItem avatar = getAvatar();
            CountryItem cover = getCover();
            List<CountryItem> photos = getPhotos();

            if (avatar != null) {
                codes.add(avatar.getCode());
                list.add(avatar);
            }
            // Set.add returns false for a code already seen, which is how duplicates are left out.
            if (cover != null && codes.add(cover.getCode()))
                list.add(cover);

            for (CountryItem item : photos) {
                // The size check comes before adding, so the list never grows past four. Avatar
                // and cover together add at most two.
                if (list.size() >= 4)
                    break;
                if (item != null && codes.add(item.getCode()))
                    list.add(item);
            }
            thumbnails = list;
        }
        return thumbnails;
    }

    @Override
    public ProfileView getView() {
        return profiles.size() > 0 ? profiles.get(0) : null;
    }

    @Override
    public int compareTo(IChatItem item) {
        return getDate().compareTo(item.getDate());
    }

    /**
     * Computed once and cached. Later updateSteps calls do not change it.
     */
    @Override
    public Date getDate() {
        if (lastActivityDate == null) {
            try {
                // Takes the latest of three times: the room's last message, its non-empty
                // last-message text, and the last step's date. For example, 10:00, 10:05 and 10:02
                // give 10:05.
                lastActivityDate = ChatTime.parseDateTime(chatData.getLastMessage());

                if (!StringHelper.isEmpty(chatData.getLastMessageText())) {
                    Date lastMessageTextDate = ChatTime.parseDateTime(chatData.getLastMessageText());
                    if (lastActivityDate.compareTo(lastMessageTextDate) < 0)
                        lastActivityDate = lastMessageTextDate;
                }
                if (lastStep != null && lastActivityDate.compareTo(lastStep.getDate()) < 0)
                    lastActivityDate = lastStep.getDate();
            } catch (ParseException e) {
                if (lastStep != null)
                    lastActivityDate = lastStep.getDate();
                else
                    lastActivityDate = new Date();
            }
        }
        return lastActivityDate;
    }

    public ProfileView getProfile() {
        // Re-reads the view when nothing is cached, no snapshot exists, or the snapshot is no
        // longer valid. If getView returns null, no snapshot is made, so every call repeats this
        // and clears the caches again.
        if (cachedProfile == null || authorizer == null || !authorizer.isValid()) {
            cachedProfile = getView();
            if (cachedProfile != null) {
                authorizer = new ProfileSnapshot(cachedProfile);
            }
            resetCache();
        }
        return cachedProfile;
    }

    /**
     * Clears only the profile-derived pictures and ids. displayName and cachedLabel keep their
     * values.
     */
    private synchronized void resetCache() {
        cachedKey = null;
        cachedId = null;
        coverImage = null;
        avatarImage = null;
        thumbnails = null;
        photos = null;
    }

    @Override
    public int getCount() {
        // The unread count is looked up in the chat notifier by the room's name.
        return getProfile2().getIoHelper().getChatNotifier().getCount(chatData.getName());
    }

    @Override
    public boolean isRestricted() {
        return false;
    }


    @Override
    public int getState() {
        return getChatRoom().getState();
    }

    @Override
    public boolean isActive() {
        return getChatState().isActive();
    }


    @Override
    public int getType() {
        return getChatRoom().getType();
    }

    @Override
    public boolean isSystem() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * Built lazily from the room's creator guid parsed as JSON. On a JSONException, a default
     * state is used.
     */
    private ChatSyncState getChatState() {
        if (chatState == null ) {
            try {
                chatState = new ChatSyncState(chatData.getCreatorGuid());
            } catch (JSONException ignored) {
                chatState = new ChatSyncState();
            }
        }
        return chatState;
    }

    /**
     * Returns null when no steps are stored, there is no view, or the view's key has nothing
     * stored for that revision.
     */
    public EntryTimestamp getStepInfo(int roundRevision) {
        EntryTimestamp info = null;
        if (gameSteps != null) {
            ProfileView userProfile = getView();
            if (userProfile != null) {
                SparseArray<EntryTimestamp> steps = gameSteps.get(userProfile.getKey());
                info = steps != null ? steps.get(roundRevision) : null;
            }
        }
        return info;
    }

    /**
     * Index 1 means the chat's own activity date. Any other index is looked up as a stored step
     * revision, and may be null.
     */
    @Override
    public Date getDateAt(int i) {
        Date date;
        if (i == 1) {
            date = getDate();
        } else {
            EntryTimestamp step = getStepInfo(i);
            date = step == null ? null : step.getDate();
        }
        return date;
    }

    /**
     * Dropped when there is no view. A step with a revision that is already stored replaces the
     * earlier one for that profile key.
     */
    public void putStep(EntryTimestamp step) {
        ProfileView userProfile = getView();
        if (userProfile != null) {
            if (gameSteps == null)
                gameSteps = new HashMap<String, SparseArray<EntryTimestamp>>();

            SparseArray<EntryTimestamp> steps = gameSteps.get(userProfile.getKey());
            if (steps == null) {
                steps = new SparseArray<EntryTimestamp>();
                gameSteps.put(userProfile.getKey(), steps);
            }
            steps.put(step.getRevision(), step);
        }
    }

    /**
     * Compares against the other entry's index-1 date. If that date is null, returns -1, which
     * places this entry first.
     */
    @Override
    public int compareWith(ChatEntry entry) {
        Date date = entry.getDateAt(1);
        return date == null ? -1 : getDate().compareTo(date);
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    /**
     * The profile's name and key are lowercased but the query is used as passed. Returns false
     * when there is no profile.
     */
    @Override
    public boolean matchesId(String query) {
        ProfileView profileView = getProfile();
        return profileView != null &&  (profileView.getName().toLowerCase().contains(query) || profileView.getKey().toLowerCase().contains(query));
    }

    /**
     * Built only when the profile has flag 64: localized text first, then the profile description,
     * then passed through AboutTexts.format. Otherwise it is "". Cached, and not cleared by
     * resetCache.
     */
    public CharSequence getDescription() {
        if (displayName == null) {
            ProfileView profileView = getProfile();
            if (ProfileHelper.hasFlags((ProfileAccessor) profileView, 64)) {
                displayName = ProfileHelper.getLocalizedText(getProfile2(), profileView);
                if (TextUtils.isEmpty(displayName))
                    displayName = profileView.getDescription();
                if (!TextUtils.isEmpty(displayName))
                    displayName = AboutTexts.format(displayName);
                else
                    displayName = "";
            } else
                displayName = "";
        }
        return displayName;
    }

    /**
     * The formatted age is computed on the first call and cached. resetCache does not clear it.
     */
    public String getSummary() {
        ProfileView profile = getProfile();
        if (cachedLabel == null) {
            cachedLabel = ProfileHelper.getFormattedAge(profile);
        }
        return cachedLabel;
    }
}
