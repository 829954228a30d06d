/*
 * Builds one chat list row for a chat room from the room, its latest IMessage, its MessageItem and
 * the profile views added to it. Most displayed values are computed on first request and cached.
 * Profile-derived caches are dropped whenever getCurrentView refreshes its view, while displayText
 * is dropped only by setChatItem. The file listener is held by a soft reference, and avatar loads
 * feed it through imageListener.
 */
package com.zenvitor.android.servers.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvitor.android.authorize.ProfileSnapshot;
import com.zenvitor.android.common.data_access_layer.providers.IContainer;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.messages.CallMessageCell;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.models.aliases.EntryTimestamp;
import com.zenvitor.chat.state.ChatSyncState;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class MessageEntry extends ProfileHolder implements IContainer<ProfileView>, IChatItem {

    private List<ProfileView> views = new ArrayList<ProfileView>();
    private IMessage message;
    private MessageItem chatItem;
    private com.zenvitor.chat.state.ChatRoom room;
    /**
     * Starts as an empty reference rather than null, so get() can be called at any time; a
     * listener reclaimed by the garbage collector reads as null.
     */
    private SoftReference<RemoteFileListener> listenerRef = new SoftReference<RemoteFileListener>(null);
    private Date date;
    /**
     * Only setChatItem clears this cache, so a message or history options set afterwards show up
     * only after the next setChatItem.
     */
    private CharSequence displayText;
    private String locations;
    private String locationList;
    private ProfileView view;
    private ArrayList<CountryItem> cachedItems;
    private CountryItem cachedItem;
    private CountryItem countryItem;
    private boolean historyMode;
    private List<String> patterns;
    private ArrayList<CountryItem> items;
    private ChatSyncState syncState;
    private CharSequence aboutText;
    private ProfileSnapshot snapshot;
    /**
     * Timestamps per first-view user id, then keyed by each timestamp's revision, which
     * getEntryTimestamp looks up as its type number.
     */
    private Map<String, SparseArray<EntryTimestamp>> timestamps;
    private String formattedAge;

    public MessageEntry(ProfileContext profile, com.zenvitor.chat.state.ChatRoom room) {
        super(profile);
        this.room = room;
    }

    private static Spannable toSpannable(String text) {
        SpannableStringBuilder sbuilder = TextFormatter.applySpans(new SpannableStringBuilder(text), StyleSpanCreator.tagPattern, new StyleSpanCreator());
        TextFormatter.applySpans(sbuilder, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
        return sbuilder;
    }

    @Override
    public int getId() {
        return room.getId();
    }

    /**
     * Clears only when the given listener is the one held now, so a late clear from a replaced
     * listener keeps the newer one; the argument must not be null because equals is called on it.
     */
    @Override
    public void clearFileListener(RemoteFileListener listener) {
        if (listener.equals(listenerRef.get()))
            listenerRef = new SoftReference<RemoteFileListener>(null);
    }

    protected RemoteFileListener getFileListener(){
        return listenerRef.get();
    }

    @Override
    public void setFileListener(RemoteFileListener fileListener) {
        listenerRef = new SoftReference<RemoteFileListener>(fileListener);
    }

    @Override
    public com.zenvitor.chat.state.ChatRoom getChatRoom() {
        return room;
    }

    public String getAlias() {
        return AliasEntry.resolveAlias(getCurrentView(), getProfile2());
    }

    /**
     * getCurrentView is null when no view was added, so this and the other methods that
     * dereference it need a view first.
     */
    @Override
    public String getSubtitle() {
        return getCurrentView().getName();
    }

    @Override
    public void add(ProfileView view) {
        views.add(view);
    }

    protected String getPhone() {
        return getCurrentView().getAvatar();
    }

    /**
     * The message branch needs chatItem and message set, a media size of 0 or one that differs
     * from the room's member count, and a code of at most 0, history mode, or a media size at
     * least the room's revision. Otherwise the placeholder branch runs. For example, media size 5
     * with 5 members fails the first test; a revision of 7 then gives the colored
     * enter-to-see-history text, while revision 0 gives no-messages.
     */
    public CharSequence getDisplayText() {
        if (displayText == null) {
            if (chatItem != null && message != null &&
                    ((message.getMediaSize() == 0) || message.getMediaSize() != room.getMemberCount())
                    && (message.getCode() <= 0 || historyMode || message.getMediaSize() >= room.getRevision())) {
                // Call items use the call cell's status text, falling back to the colored
                // enter-to-see-history line when it is empty.
                if ((chatItem.getFlags() & MessageFlags.FLAG_CALL) == MessageFlags.FLAG_CALL) {
                    CallMessageCell callMessageCell = new CallMessageCell(chatItem.isMuted(), null);
                    callMessageCell.bindMessage(chatItem);
                    displayText = callMessageCell.getStatusText();
                    if (TextUtils.isEmpty(displayText)) {
                        displayText = toSpannable(wrapColor(ProgramHelper.getString(R.string.enter_to_see_history)));
                    }
                } else {
                    String msg;
                    // The notice case needs the flags to equal FLAG_NOTICE exactly, not merely
                    // include it, plus state and status both equal to 2.
                    if (chatItem.getFlags() == MessageFlags.FLAG_NOTICE &&
                            chatItem.getState() == 2 &&
                            chatItem.getStatus() == 2) {
                        msg = wrapColor(ProgramHelper.getString(R.string.unblock_feature_user_no_longer_ignored));
                    } else {
                        msg = getMessageText(chatItem);
                        if (historyMode && patterns != null && patterns.size() > 0)
                            msg = highlight(msg, patterns);
                        if (!chatItem.isMuted()) {
                            msg = String.format("%s %s", ProgramHelper.getString(R.string.p_you), msg);
                        }
                    }
                    displayText = toSpannable(msg);
                }
            } else {
                String text = (room.getRevision() > 0) && (room.getMemberCount() != room.getRevision()) ?
                        ProgramHelper.getString(R.string.enter_to_see_history) :
                        ProgramHelper.getString(R.string.no_messages);
                text = wrapColor(text);
                displayText = toSpannable(text);
            }
        }
        return displayText;
    }

    /**
     * Each pattern is compiled as a case-insensitive regular expression, and only its first match
     * is wrapped; for 'Hello world' and pattern 'wor', start 6 and end 9 give 'Hello
     * <c11>wor</c>ld'. Later patterns search the already tagged text, and an invalid pattern
     * throws and stops the loop.
     */
    private String highlight(String msg, List<String> patterns){
        try {
            for(String pattern : patterns) {
                Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(msg);
                if(m.find()) {
                    // The closing tag goes in first, at the end offset, so the start offset is
                    // still correct for the opening tag.
                    msg = new StringBuilder(msg)
                            .insert(m.end(), "</c>")
                            .insert(m.start(), "<c11>")
                            .toString();
                }
            }
        } catch (Exception e){
            // keep the text highlighted so far
        }
        return msg;
    }

    public void setHistoryOptions(boolean historyMode, List<String> patterns){
        this.historyMode = historyMode;
        this.patterns = patterns;
    }

    public void setChatItem(MessageItem chatItem) {
        this.chatItem = chatItem;
        displayText = null;
    }

    public void setMessage(IMessage message) {
        this.message = message;
    }

    /**
     * Positional arguments put the text between the two tags: 'Hi' becomes '<c5>Hi</c>'.
     */
    private String wrapColor(String text) {
        return String.format("%1$s%3$s%2$s", "<c5>", "</c>", text);
    }

    /**
     * Structured text is used only when both FLAG_ENTRIES and FLAG_TEXT are set; it takes the
     * entry for the dispatcher's language, then the default entry when that is empty. If the
     * result is still null, or the flags are missing, the socket server builds a preview from the
     * item's chat.
     */
    private String getMessageText(MessageItem chatItem) {
        int mask = MessageFlags.FLAG_ENTRIES | MessageFlags.FLAG_TEXT;
        String strMessage = null;
        if ((chatItem.getFlags() & mask) == mask) {
            EntriesText entries = chatItem.fetchMessage(false).getTexts();
            strMessage = entries.getText(getProfile2().getDispatcher().getLanguage());
            if (TextUtils.isEmpty(strMessage))
                strMessage = entries.getDefaultText();
        }
        return strMessage == null ? getProfile2().getSocketServer().buildPreviewText(chatItem.getChat()) : strMessage;
    }

    /**
     * Uses the later of the room's last-message-text time and the message date. An unparsable room
     * value is logged and yields an empty string. With no room value, the message date alone is
     * used, or an empty string when there is no message.
     */
    public String getTimeText() {
        String lastMessageId = room.getLastMessageText();
        String timeText;
        if (!StringHelper.isEmpty(lastMessageId)) {
            try {
                Date date = ChatTime.parseDateTime(lastMessageId);
                if (message != null && message.getDate().compareTo(date) > 0) {
                    date = message.getDate();
                }
                timeText = DateHelper.formatTimeAgo(date);
            } catch (ParseException e) {
                AppLogger.logUntaggedError(e);
                timeText = "";
            }
        } else {
            timeText = message != null ? DateHelper.formatTimeAgo(message.getDate()) : "";
        }
        return timeText;
    }

    /**
     * super runs before any forwarding, so the base listener sees every event; the held listener
     * may have been reclaimed, hence the null checks.
     */
    private FileImageListener imageListener = new FileImageListener() {
        @Override
        public void onRemoteFile(RemoteFileArgs args) {
            super.onRemoteFile(args);

            if (!args.isDownloaded()) {
                return;
            }

            CommentServerListener listener = getFileListener();
            if (listener != null)
                listener.onRemoteFile(args);
        }

        @Override
        public void onStart() {
            super.onStart();

            CommentServerListener listener = getFileListener();
            if (listener != null)
                listener.onStart();
        }
    };

    /**
     * Requests the avatar through imageListener; if the request throws, the error is logged and
     * onStart is sent by hand so the held listener still gets its start event.
     */
    @Override
    public void unregisterListener() {
        try {
            getProfile2().getAppHelper().getImageLoader().loadImage(getPhone(), imageListener);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            imageListener.onStart();
        }
    }

    /**
     * getCurrentView comes first because a refresh clears countryItem before the null check. The
     * item stays null while the country code is empty and is retried on each call.
     */
    public CountryItem getCountryItem() {
        ProfileView view = getCurrentView();
        if (countryItem == null && !TextUtils.isEmpty(view.getCountryCode())) {
            ProfileContext profile = getProfile2();
            countryItem = new CountryItem(profile,
                    profile.getCacheHelper().getLanguageItem(view.getCountryCode()));
        }
        return countryItem;
    }

    /**
     * Shares the instance lock with reset, so building and clearing the list do not interleave; it
     * holds at most the single country item and is kept until the next reset.
     */
    public synchronized List<CountryItem> getCountryItems() {
        if (items == null) {
            ArrayList<CountryItem> result = new ArrayList<CountryItem>();
            Set<String> duplicates = new HashSet<String>();
            CountryItem item = getCountryItem();

            if (item != null) {
                duplicates.add(item.getCode());
                result.add(item);
            }
            items = result;
        }
        return items;
    }

    @Override
    public ProfileView getView() {
        return views.size() > 0 ? views.get(0) : null;
    }

    /**
     * Any system item sorts before this one, since comparing against it returns 1; other items
     * compare by date, oldest first.
     */
    @Override
    public int compareTo(IChatItem other) {
        if (other.isSystem()) {
            return 1;
        } else {
            return getDate().compareTo(other.getDate());
        }
    }

    /**
     * Computed once from the latest of the room's last message time, its last-message-text time
     * when present, and the message date. If either room value fails to parse, the date falls back
     * to the message date, or to the current time without a message, even after a successful first
     * parse.
     */
    @Override
    public Date getDate() {
        if (date == null) {
            try {
                date = ChatTime.parseDateTime(room.getLastMessage());
                if (!StringHelper.isEmpty(room.getLastMessageText())) {
                    Date dInfo = ChatTime.parseDateTime(room.getLastMessageText());
                    if (date.compareTo(dInfo) < 0) {
                        date = dInfo;
                    }
                }
                if(message != null){
                    if (date.compareTo(message.getDate()) < 0)
                        date = message.getDate();
                }
            } catch (ParseException e) {
                if (message != null) {
                    date = message.getDate();
                } else {
                    date = new Date();
                }
            }
        }
        return date;
    }

    /**
     * Learning languages are sorted, turned into upper-cased display names and joined with spaces;
     * getLocationList does the same for native languages, and both read getCurrentView before
     * their null check.
     */
    public String getLocations() {
        ProfileView view = getCurrentView();
        if (locations == null) {
            List<MomentFilter> items = ProfileHelper.sortItems(view.getLearningLanguages());
            locations = StringHelper.join(ProfileHelper.getDisplayNames(getProfile2(), items), ProfileHelper.upperCaseConverter, " ").toString().trim();
        }
        return locations;
    }

    public String getLocationList() {
        ProfileView view = getCurrentView();
        if (locationList == null) {
            List<MomentFilter> items = ProfileHelper.sortItems(view.getNativeLanguages());
            locationList = StringHelper.join(ProfileHelper.getDisplayNames(getProfile2(), items), ProfileHelper.upperCaseConverter, " ").toString().trim();
        }
        return locationList;
    }

    /**
     * Re-reads the first view when none is held, no snapshot exists or the snapshot is no longer
     * valid, then clears the profile-derived caches. aboutText and formattedAge are not among
     * them, so they keep values computed for an earlier view. With no views, this resets on every
     * call.
     */
    public ProfileView getCurrentView(){
        if (view == null || snapshot == null || !snapshot.isValid()) {
            view = getView();
            if(view != null)
                snapshot = new ProfileSnapshot(view);
            reset();
        }
        return view;
    }

    private synchronized void reset(){
        locationList = null;
        locations = null;
        cachedItem = null;
        countryItem = null;
        items = null;
        cachedItems = null;
    }

    @Override
    public int getCount() {
        return getProfile2().getIoHelper().getChatNotifier().getCount(room.getName());
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public int getState() {
        return getChatRoom().getState();
    }

    @Override
    public boolean isActive() {
        return getSyncState().isActive();
    }

    @Override
    public int getType() {
        return getChatRoom().getType();
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public boolean isSystem() {
        return false;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    /**
     * Built once from the room's creator guid; when that fails to parse as JSON, a default state
     * is used.
     */
    private ChatSyncState getSyncState(){
        if(syncState == null) {
            try {
                syncState = new ChatSyncState(room.getCreatorGuid());
            } catch (JSONException e) {
                syncState = new ChatSyncState();
            }
        }
        return syncState;
    }

    @Override
    public int compareWith(ChatEntry chatEntry) {
        Date d = chatEntry.getDateAt(1);
        if (d == null) {
            return -1;
        } else {
            return getDate().compareTo(d);
        }
    }

    /**
     * Only this side is lower-cased, so the search text must already be lower case: name 'Anna'
     * matches 'ann' but not 'Ann'. False without a view; otherwise true when the name or the user
     * id contains the text.
     */
    @Override
    public boolean matchesId(String guid) {
        ProfileView view = getCurrentView();
        return !(view == null || (!view.getName().toLowerCase().contains(guid) &&
                                  !view.getUserId().toLowerCase().contains(guid)));
    }

    /**
     * Type 1 is the row's own computed date; any other type is looked up in the stored timestamps
     * and may be null.
     */
    @Override
    public Date getDateAt(int type) {
        if (type == 1)
            return getDate();
        else {
            EntryTimestamp entryTimestamp = getEntryTimestamp(type);
            return entryTimestamp == null ? null : entryTimestamp.getDate();
        }
    }

    /**
     * Uses getView rather than getCurrentView, so it triggers no snapshot refresh; null when
     * nothing was stored, there is no view, or nothing exists for this user and type.
     */
    public EntryTimestamp getEntryTimestamp(int type) {
        EntryTimestamp entryTimestamp = null;
        if (timestamps != null){
            ProfileView view = getView();
            if (view == null)
                return null;
            SparseArray<EntryTimestamp> matches = timestamps.get(view.getUserId());
            if (matches != null)
                entryTimestamp = matches.get(type);
        }

        return entryTimestamp;
    }

    public void setTimestamp(EntryTimestamp state) {
        ProfileView view = getView();
        if (view == null)
            return;

        if (timestamps == null)
            timestamps = new HashMap<String, SparseArray<EntryTimestamp>>();

        SparseArray<EntryTimestamp> matches = timestamps.get(view.getUserId());
        if (matches == null){
            matches = new SparseArray<EntryTimestamp>();
            timestamps.put(view.getUserId(), matches);
        }
        matches.put(state.getRevision(), state);
    }

    /**
     * Built once and cached, empty string included, and never cleared. Only profiles with flag 64
     * get text: the localized text, else the view's own about text, passed through
     * AboutTexts.format. For user ids 1004 and 1005 without any text, the AboutTexts long text is
     * used when present; every other case gives an empty string.
     */
    public CharSequence getAboutText(){
        if(aboutText == null){
            ProfileView view = getCurrentView();
            if (ProfileHelper.hasFlags((ProfileAccessor) view, 64)) {
                ProfileContext context = getProfile2();
                aboutText = ProfileHelper.getLocalizedText(context, view);
                if(TextUtils.isEmpty(aboutText))
                    aboutText = view.getAbout();

                if(!TextUtils.isEmpty(aboutText)) {
                    aboutText = AboutTexts.format(aboutText);
                } else if(view.getUserId().equals("1004")){
                    if (AboutTexts.getAbout(view.getUserId()).getLongText() != null) {
                        aboutText = AboutTexts.getAbout(view.getUserId()).getLongText();
                    } else {
                        aboutText =  "";
                    }
                } else if(view.getUserId().equals("1005")){
                    if (AboutTexts.getAbout(view.getUserId()).getLongText() != null) {
                        aboutText = AboutTexts.getAbout(view.getUserId()).getLongText();
                    } else {
                        aboutText =  "";
                    }
                } else {
                    aboutText = "";
                }
            } else {
                aboutText = "";
            }
        }
        return aboutText;
    }

    /**
     * The copy shares the profile and room and gets the same views in order, but starts without
     * message, item, history options, timestamps or cached values.
     */
    public MessageEntry copy(){
        MessageEntry next = new MessageEntry(getProfile2(), room);
        for (ProfileView view : views){
            next.add(view);
        }
        return next;
    }

    public String getFormattedAge(){
        ProfileView view = getCurrentView();
        if(formattedAge == null)
            formattedAge = ProfileHelper.getFormattedAge(view);
        return formattedAge;
    }
}
