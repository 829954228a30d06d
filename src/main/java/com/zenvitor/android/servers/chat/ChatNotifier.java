/*
 * Keeps chat lists for two groups of chat types, loads them in the background, hands the results
 * to listeners, and turns messages into notification and preview text. A local broadcast receiver,
 * registered in the constructor and removed by unregister, reacts to state changes by reloading
 * groups, resetting listeners or reporting a state value. Requests go through runGroupAction,
 * which serves cached items or starts a load task on a single-thread executor. The result is
 * stored in the group, copied into the primary or secondary maps, passed to the caller's action
 * and sent to the group's listeners. The maps back the entry queries and removeEntry, and session
 * decides which room counts as active.
 */
package com.zenvitor.android.servers.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.ProfileItem;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.chat.data.AnswerList.Answer;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IChatInfo;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.IntArrays;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatNotifier extends ProfileHolder {
    /**
     * Runs search and load tasks one at a time, in the order they are submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile ChatSnapshot snapshot = new ChatSnapshot();
    /**
     * The four maps are keyed as the snapshot maps are, by chat room name. Ready maps back
     * getPrimaryEntries and pending maps back getSecondaryEntries. Local loads fill the primary
     * pair and remote loads fill the secondary pair.
     */
    private HashMap<String, IChatItem> primaryPending = new HashMap<>();
    private HashMap<String, IChatItem> primaryReady = new HashMap<>();
    private HashMap<String, IChatItem> secondaryPending = new HashMap<>();
    private HashMap<String, IChatItem> secondaryReady = new HashMap<>();
    /**
     * Built once by initGroups; the order of this list decides which group findGroup returns
     * first.
     */
    private volatile List<ChatGroup> groups;
    /**
     * The chat currently on screen, compared by name in isNotActive.
     */
    private IChatInfo session;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "What" bit set from the broadcast. Bit 2 or 64, or bit 4 with a Tag of 1,
            // reloads groups while ignoring their cache. Bit 128 resets listeners only when no
            // reload was asked for. Bit 16 is checked on its own, so one broadcast can both reload
            // and report a state.
            Bundle extras = intent.getExtras();
            if(extras != null){
                com.zenvitor.android.loaders.messages.MessageFlags updateFlags = new com.zenvitor.android.loaders.messages.MessageFlags(extras.getInt("What", 0));
                if(updateFlags.hasFlags(2) || updateFlags.hasFlags(64) ||
                        (updateFlags.hasFlags(4) && extras.getInt("Tag", 0) == 1)){
                    // Without a ChatType list every group reloads; otherwise only the groups whose
                    // types include a listed tag reload.
                    ArrayList<Integer> tags = extras.getIntegerArrayList("ChatType");
                    if(tags == null) {
                        for (final ChatGroup group : groups)
                            runGroupAction(new ChatGroupAction() {
                                @Override
                                public void onGroupReady(ChatGroup group) {
                                    // Here pending means any loaded item is restricted, whereas
                                    // deliverResult passes the snapshot's enabled flag.
                                    dispatchGroup(group, hasPendingItems(group.getItems()));
                                }
                            }, group, true);
                    }else{
                        // A group matching several tags is requested once per tag. While its first
                        // load runs, the later requests make it load once more when it ends.
                        for (Integer tag : tags) {
                            List<ChatGroup> foundGroups = findGroups(tag);
                            for (final ChatGroup group : foundGroups)
                                runGroupAction(new ChatGroupAction() {
                                    @Override
                                    public void onGroupReady(ChatGroup group) {
                                        dispatchGroup(group, hasPendingItems(group.getItems()));
                                    }
                                }, group, true);
                        }
                    }
                }else if(updateFlags.hasFlags(128))
                    notifyReset();

                if (updateFlags.hasFlags(16)){
                    int state = extras.getInt("State", 0);
                    notifyState(state);

                    // State 1 is also logged as the start of the chat stream.
                    if (state == 1) {
                        AnalyticsTracker.logEvent("SYS Start Chat Stream");
                    }
                }
            }
        }
    };

    public ChatNotifier(ProfileContext profileContext){
        super(profileContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ChatStateChanged");
        // The receiver stays registered until unregister is called.
        LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).registerReceiver(stateReceiver, intentFilter);
        initGroups();
    }

    private void initGroups(){
        List<ChatGroup> listGroups = new ArrayList<>();
        // The first group covers IntArrays.VALUES and the second only type 4; for findGroup, a
        // type present in both lists resolves to the first group.
        listGroups.add(new ChatGroup(IntArrays.VALUES));
        listGroups.add(new ChatGroup(4));
        groups = listGroups;
    }

    /**
     * Each listener gets the lists with hasPending, then the entries.
     */
    private void dispatchGroup(ChatGroup group, boolean hasPending){
        for(ConnectStateListener listener : group.getListeners()) {
            listener.onListsChanged(group.getItems(), group.getSecondaryItems(), hasPending);
            listener.onItemsLoaded(group.getEntries());
        }
    }

    private void notifyReset(){
        for(ChatGroup group : groups)
            for(ConnectStateListener listener : group.getListeners())
                listener.onReset();
    }

    private void notifyState(int state){
        for(ChatGroup group : groups)
            for(ConnectStateListener listener : group.getListeners())
                listener.onCountChanged(state);
    }

    /**
     * Collects each group whose types share at least one value with the given ones, in list order;
     * the list is empty when none match.
     */
    private List<ChatGroup> findGroups(int... types){
        List<ChatGroup> list = new ArrayList<>();
        for(ChatGroup group : groups)
            if(group.containsType(types))
                list.add(group);
        return list;
    }

    /**
     * Needs the same types in the same order, so countItems(4) finds the ChatGroup(4) group but
     * not a group that merely includes 4.
     */
    private ChatGroup findExactGroup(int... types){
        for(ChatGroup group : groups)
            if(group.matchesTypes(types))
                return group;
        return null;
    }

    /**
     * First match in list order, or null.
     */
    private ChatGroup findGroup(int... types){
        for(ChatGroup group : groups)
            if(group.containsType(types))
                return group;
        return null;
    }

    /**
     * The listener joins every group sharing a type; each group's set ignores a second add of the
     * same listener.
     */
    public void addListener(ConnectStateListener listener, int... types){
        List<ChatGroup> foundGroups = findGroups(types);
        for(ChatGroup group : foundGroups)
            group.getListeners().add(listener);
    }

    public void removeListener(ConnectStateListener listener, int... types){
        List<ChatGroup> foundGroups = findGroups(types);
        for(ChatGroup group : foundGroups)
            group.getListeners().remove(listener);
    }

    public void setSession(IChatInfo session){
        this.session = session;
    }

    /**
     * Clears only when the stored session names the same room; another room's session stays.
     */
    public void clearSession(IChatInfo session){
        if(this.session != null && this.session.getName().equals(session.getName()))
            this.session = null;
    }

    /**
     * Forgets the chat on screen, whatever room it names.
     */
    public void release(){
        this.session = null;
    }

    public void startStream(){
        // Forces a load of the group matching IntArrays.VALUES; the action's calls go to
        // ConnectStateListener.EMPTY, and the group's own listeners hear the result through
        // dispatchGroup.
        loadGroups(ConnectStateListener.EMPTY, true, IntArrays.VALUES);
    }

    /**
     * One action object serves both groups and remembers each group once it reports. Profiles are
     * delivered only after both the type-0 group and the type-4 group have reported. A group
     * already loading loads again once that load ends.
     */
    public void refreshGroups(final ConnectStateListener listener, boolean reset){
        // The map lives in this action, so each refresh starts with neither group reported. The
        // action can run more than once per group (cached path, load, reload), and each call after
        // both keys are known delivers a fresh merged list.
        final ChatGroupAction action = new ChatGroupAction() {
            Map<Integer, ChatGroup> groupsByType = new HashMap<>();
            @Override
            public void onGroupReady(ChatGroup group) {
                // A group with both types is filed under 0 only.
                if(group.containsType(0))
                    groupsByType.put(0, group);
                else if(group.containsType(4))
                    groupsByType.put(4, group);
                if(groupsByType.containsKey(0) && groupsByType.containsKey(4)) {
                    //prepare list of entries
                    List<ChatEntry> entries = new ArrayList<>();
                    entries.addAll(groupsByType.get(0).getEntries());
                    entries.addAll(groupsByType.get(4).getEntries());
                    // Sorting comes before de-duplication, so the entry kept for a key is the one
                    // that sorts first; the comparator swaps its arguments, reversing
                    // compareWith's order.
                    sortEntries(entries);

                    //distinct
                    Set<String> localUids = new HashSet<>();
                    List<ChatEntry> results = new ArrayList<>();
                    for (ChatEntry entry : entries) {
                        if (entry.isLocal()) {
                            // Local entries must be IChatItem and the rest ProfileItem, or the
                            // casts throw.
                            ProfileView profileView = ((IChatItem)entry).getView();
                            if (localUids.add(profileView.getUid()))
                                results.add(new ProfileItem(getProfile2(), profileView));
                            continue;
                        }
                        ProfileItem item = (ProfileItem) entry;
                        if (localUids.add(item.getAvatarUrl()))
                            results.add(item);
                    }
                    listener.onItemsLoaded(results);
                }
            }

            private void sortEntries(List<ChatEntry> entries) {
                Collections.sort(entries, new Comparator<ChatEntry>() {
                    @Override
                    public int compare(ChatEntry lhs, ChatEntry rhs) {
                        return rhs.compareWith(lhs);
                    }
                });
            }
        };

        // If no group matches a type, that key is never filled and the listener gets nothing.
        ChatGroup group1 = findGroup(0);
        if(group1 != null)
            runGroupAction(action, group1, reset);
        ChatGroup group4 = findGroup(4);
        if(group4 != null)
            runGroupAction(action, group4, reset);
    }

    //load entries of group
    public void loadGroups(final ConnectStateListener listener, boolean reset, int... types){
        // Only the first group matching any of the types is loaded; unmatched types do nothing.
        ChatGroup group = findGroup(types);
        if(group != null) {
            ChatGroupAction action = new ChatGroupAction() {
                @Override
                public void onGroupReady(ChatGroup group) {
                    // The listener is told pending when any item is restricted.
                    listener.onListsChanged(group.getItems(), group.getSecondaryItems(), hasPendingItems(group.getItems()));
                    listener.onItemsLoaded(group.getEntries());
                }
            };
            runGroupAction(action, group, reset);
        }
    }

    /**
     * With non-empty cached items and no forced reload, the action runs at once on the caller's
     * thread. Otherwise a load starts if none is running; if one is, the group loads again after it.
     * Type-4 groups load remotely, the rest locally.
     */
    private void runGroupAction(ChatGroupAction action, ChatGroup group, boolean ignoreCache){
        // The action runs at once only when items exist and the cache counts. Example: three items
        // and ignoreCache false run the action now, while a null or empty list loads even without
        // a reset.
        List<IChatItem> groupItems = group.getItems();
        if(groupItems != null && !groupItems.isEmpty() && !ignoreCache) {
            action.onGroupReady(group);
            return;
        }
        // When a load already runs, tryStartLoading only counts this call and does not keep its
        // action; the reload after the running load reuses that load's action.
        if(group.tryStartLoading())
            if(group.containsType(4))
                loadRemoteSnapshot(group, action);
            else
                loadSnapshot(group, action);
    }

    public void fetchChatItems(ProfileContext profileContext, final ConnectStateListener listener, String query, int... types){
        // The search waits on the shared executor behind any queued load; the listener gets the
        // query with both result lists.
        new SearchTask(profileContext, query, types){
            @Override
            protected void onPostExecute(SearchTask.SearchResult o) { handleResult(o); }

            protected void handleResult(SearchTask.SearchResult result){
                // super.onPostExecute runs before the listener is told.
                super.onPostExecute(result);
                listener.onSearchChanged(result.getQuery(), result.getItems(), result.getExtraItems());
            }
        }.executeOnExecutor(executor);
    }

    private void loadSnapshot(final ChatGroup group, final ChatGroupAction action){
        new ChatLoadTask(getProfile2(), group){
            @Override
            protected void onPostExecute(ChatSnapshot o) { deliverResult(o); }
            @Override
            protected void deliverResult(ChatSnapshot snapshot) {
                super.deliverResult(snapshot);
                // finishLoading resets the counter before the results are stored, so a request
                // arriving from here on starts a new load instead of being folded into this one.
                boolean again = group.finishLoading();
                group.setItems(snapshot.getItems());
                group.setSecondaryItems(snapshot.getAllItems());
                group.setEntries(snapshot.getEntries());
                // The snapshot's secondary map becomes the pending set and its primary map the
                // ready set; a null map keeps the old contents.
                replacePrimary(snapshot.getSecondaryMap(), snapshot.getPrimaryMap());
                action.onGroupReady(group);
                // Listeners are told pending from the snapshot's enabled flag, after the caller's
                // action has run.
                dispatchGroup(group, snapshot.isEnabled());
                // A reload ignores the cache and reuses this action, so a refreshGroups action
                // sees the group again.
                if (again)
                    runGroupAction(action, group, true);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Same order of steps as loadSnapshot, but the results go into the secondary maps.
     */
    private void loadRemoteSnapshot(final ChatGroup group, final ChatGroupAction action){
        new HistoryLoadTask(getProfile2(), group)
        {
            @Override
            protected void onPostExecute(ChatSnapshot o) { deliverResult(o); }
            @Override
            protected void deliverResult(ChatSnapshot snapshot) {
                super.deliverResult(snapshot);
                boolean again = group.finishLoading();
                group.setItems(snapshot.getItems());
                group.setSecondaryItems(snapshot.getAllItems());
                group.setEntries(snapshot.getEntries());
                replaceSecondary(snapshot.getSecondaryMap(), snapshot.getPrimaryMap());
                action.onGroupReady(group);
                dispatchGroup(group, snapshot.isEnabled());
                if (again)
                    runGroupAction(action, group, true);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Sums the item counts of the exactly matching group; the result is 0 when no group matches or
     * it has no items yet. Example: counts 2, 0 and 5 give 7.
     */
    public int countItems(int... types){
        ChatGroup group = findExactGroup(types);
        if(group != null && group.getItems() != null){
            int count = 0;
            for(IChatItem item : group.getItems())
                count = count + item.getCount();
            return count;
        }
        return 0;
    }

    /**
     * True as soon as one item is restricted; an empty list gives false.
     */
    private boolean hasPendingItems(List<IChatItem> items){
        for(IChatItem item : items)
            if(item.isRestricted())
                return true;
        return false;
    }

    public boolean isNotActive(String roomName) {
        // True with no session or with one whose name differs from roomName.
        return session == null || !session.getName().equals(roomName);
    }

    /**
     * Each flag test needs all bits of its mask to be set in the chat id.
     */
    private boolean hasFlagPrimary(IMessage message){
        return (message.getChatId() & MessageFlags.TEXT_PRIMARY) == MessageFlags.TEXT_PRIMARY;
    }

    private boolean hasFlagSecondary(IMessage message){
        return (message.getChatId() & MessageFlags.TEXT_SECONDARY) == MessageFlags.TEXT_SECONDARY;
    }

    private boolean hasFlagTertiary(IMessage message){
        return (message.getChatId() & MessageFlags.TEXT_TERTIARY) == MessageFlags.TEXT_TERTIARY;
    }

    public String getMessageText(IMessage message) {
        return getTitleForType(message.getFlags());
    }

    /**
     * Matches whole flag values, not bits: 2, 34, 1 and 128 each get a string, and anything else,
     * such as 3, gives null.
     */
    public String getTitleForType(int flags){
        String title = null;
        switch (flags) {
            case 2:
                title = ProgramHelper.getString(R.string.message_note_feedback);
                break;
            case 34:
                title = ProgramHelper.getString(R.string.message_audio_feedback);
                break;
            case 1:
                title = ProgramHelper.getString(R.string.message_feedback);
                break;
            case 128:
                title = ProgramHelper.getString(R.string.call_rejected);
                break;
        }
        return title;
    }

    public String buildNotificationText(IMessage message){
        return formatGameNotification(message.getChatId(), message.getFlags(), message.getAttachment(false).getQueNum(), message.getAttachment(false).getReason(), getGameText(message));
    }

    /**
     * Invite is tested before step, so a value with both bits yields the invite text. Unmatched
     * step or finish values leave the empty string. Any exception is logged, and whatever text was
     * set by then is returned.
     */
    public String formatGameNotification(int privacy, int flags, int numStep, int finishGameReasonType, String stepMsg){
        String notificationMessage="";
        try {
            if((MessageFlags.GAME_INVITE & privacy) == MessageFlags.GAME_INVITE)
                notificationMessage = ProgramHelper.getString(R.string.notification_game_invite);
            else  if((MessageFlags.GAME_STEP & privacy) == MessageFlags.GAME_STEP) {
                switch (EntityTypes.GameStepType.fromInt(flags)) {
                    case START_STATUS:
                        notificationMessage = ProgramHelper.getString(R.string.notification_game_start_status);
                        break;
                    case QUESTION_STEP_STATUS:
                        // The question text shows the step number and the step message from
                        // getGameText.
                        notificationMessage = String.format(ProgramHelper.getString(R.string.nf_notification_game_question), String.valueOf(numStep), stepMsg);
                        break;
                    case ANSWER_STEP_STATUS:
                        notificationMessage = String.format(ProgramHelper.getString(R.string.nf_notification_game_answer), String.valueOf(numStep));
                        break;
                    case FINISH_STEP_STATUS:
                        EntityTypes.GameFinishReason reason = EntityTypes.GameFinishReason.fromInt(finishGameReasonType);
                        switch (reason) {
                            case FINISHED:
                                notificationMessage = ProgramHelper.getString(R.string.notification_game_finish);
                                break;
                            case REJECTED:
                                notificationMessage = ProgramHelper.getString(R.string.notification_game_finish_reject);
                                break;
                            case FORCE_END:
                                notificationMessage = ProgramHelper.getString(R.string.notification_game_finish_force);
                                break;
                        }
                        break;
                }
            }
        }
        catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }

        return notificationMessage;
    }

    public String buildPreviewText(IMessage message){
        String text = null;
        // Primary is tested first, so a chat id with both primary and secondary bits uses the
        // texts. Each source tries the profile's language before the default text.
        if(hasFlagPrimary(message) || hasFlagTertiary(message)) {
            EntriesText content = message.getAttachment(false).getTexts();

            if (text == null)
                text = content.getText(getProfile2().getDispatcher().getLanguage());

            if (text == null)
                text = content.getText();
        }else if(hasFlagSecondary(message)) {
            EntriesText content = message.getAttachment(false).getComments();

            // In the secondary case, empty comments count as missing, and the texts are tried
            // next.
            if (TextUtils.isEmpty(text))
                text = content.getText(getProfile2().getDispatcher().getLanguage());

            if (TextUtils.isEmpty(text))
                text = content.getText();

            if (TextUtils.isEmpty(text)) {
                content = message.getAttachment(false).getTexts();

                text = content.getText(getProfile2().getDispatcher().getLanguage());

                if (text == null)
                    text = content.getText();
            }
        }
        // The message title is used when no text was found.
        text = text == null ? message.getTitle() : text;
        return formatPreview(message.getChatId(), text);
    }

    /**
     * Below the limit, the first kind that matches in the order image, audio, PB, sticker, call
     * decides the label, and any other message shows email as it is. Example: a sticker with email
     * "hi" gives "[hi]", and with an empty email it gives the sticker string. Otherwise a fixed
     * bracketed notice replaces the text.
     */
    public String formatPreview(int privacy, String email) {
        String result;
        Context context = ProgramHelper.getContext();
        MessageFlags privacyHelper = new MessageFlags(privacy);
        if (privacyHelper.isBelowLimit()) {
            if (privacyHelper.hasAll(MessageFlags.IMAGE)) {
                result = context.getString(R.string.message_image);
            } else if (privacyHelper.hasAll(MessageFlags.AUDIO)) {
                // Audio shows the PB label only with the PB audio bit and without the exclusion
                // bit.
                if (privacyHelper.hasAll(MessageFlags.PB_AUDIO) && !privacyHelper.hasAll(MessageFlags.PB_EXCLUDED))
                    result = context.getString(R.string.message_pb);
                else
                    result = context.getString(R.string.message_audio);
            } else if (privacyHelper.hasAll(MessageFlags.PB) && !privacyHelper.hasAll(MessageFlags.PB_EXCLUDED)) {
                result = context.getString(R.string.message_pb);
            } else if (privacyHelper.hasAll(MessageFlags.STICKER)) {
                if (TextUtils.isEmpty(email))
                    result = context.getString(R.string.message_sticker);
                else
                    result = String.format("[%s]", email);
            }
            else if (privacyHelper.hasAll(MessageFlags.CALL)) {
                result = context.getString(R.string.incoming_call);
            }
            else
                result = email;
        } else {
            result = String.format("[%1$s]", ProgramHelper.getAppResources().getString(R.string.massage_cannot_be_displayed));
        }
        return result;
    }

    /**
     * Each map is replaced whole, not merged; passing null leaves that map unchanged.
     */
    private void replacePrimary(Map<String, IChatItem> newPending, Map<String, IChatItem> newReady) {
        if(newReady != null) {
            primaryReady.clear();
            primaryReady.putAll(newReady);
        }
        if(newPending != null) {
            primaryPending.clear();
            primaryPending.putAll(newPending);
        }
    }

    private void replaceSecondary(Map<String, IChatItem> newPending, Map<String, IChatItem> newReady) {
        if(newReady != null) {
            secondaryReady.clear();
            secondaryReady.putAll(newReady);
        }
        if(newPending != null) {
            secondaryPending.clear();
            secondaryPending.putAll(newPending);
        }
    }

    /**
     * Orders items by subtitle, ignoring case.
     */
    private Comparator<IChatItem> nameComparator = new Comparator<IChatItem>() {
        @Override
        public int compare(IChatItem lhs, IChatItem rhs) { return compareItems(lhs, rhs); }
        public int compareItems(IChatItem lhs, IChatItem rhs){ return lhs.getSubtitle().compareToIgnoreCase(rhs.getSubtitle()); }
    };

    public List<IChatItem> getPrimaryEntries(){
        List<IChatItem> result = new ArrayList<>(primaryReady.values());
        result.addAll(secondaryReady.values());
        Collections.sort(result, nameComparator);
        return result;
    }

    public List<IChatItem> getSecondaryEntries(){
        List<IChatItem> result = new ArrayList<>(primaryPending.values());
        result.addAll(secondaryPending.values());
        Collections.sort(result, nameComparator);
        return result;
    }

    /**
     * Removes the uid from the first map holding it, checking primary ready, primary pending,
     * secondary ready, then secondary pending, so at most one map loses it. When an item is found
     * and a profile exists, its room is set not hidden on the chat client.
     */
    public void removeEntry(String uid){
        if(uid != null){
            IChatItem item = primaryReady.remove(uid);
            if(item == null)
                item = primaryPending.remove(uid);
            if(item == null)
                item = secondaryReady.remove(uid);
            if(item == null)
                item = secondaryPending.remove(uid);
            if(item != null){
                ChatRoom chatRoom = item.getChatRoom();
                if(getProfile2() != null)
                    getProfile2().getChatClient().getComponents().setHidden(chatRoom.getName(), false);
            }
        }
    }

    public boolean containsEntry(String uid){
        return containsPrimary(uid) || containsSecondary(uid);
    }

    /**
     * Primary means ready in either map; secondary means pending in either map.
     */
    public boolean containsPrimary(String uid){
        return primaryReady.containsKey(uid) || secondaryReady.containsKey(uid);
    }

    public boolean containsSecondary(String uid){
        return primaryPending.containsKey(uid) || secondaryPending.containsKey(uid);
    }

    /**
     * For question and answer steps, returns the text of the answer whose uid equals the profile
     * details' uid. Other messages, a missing match, absent details or an exception give the empty
     * string.
     */
    private String getGameText(IMessage message) {
        try {
            if ((message.getChatId() & MessageFlags.GAME_STEP) == MessageFlags.GAME_STEP) {
                EntityTypes.GameStepType gameStepType = EntityTypes.GameStepType.fromInt(message.getFlags());
                switch (gameStepType) {
                    case QUESTION_STEP_STATUS:
                    case ANSWER_STEP_STATUS:
                        ProfileView transProf = getProfile2().getDetails();
                        for (Answer item : message.getAttachment(false).getMetaQuestions().getAnswers()) {
                            if(transProf == null) {
                                item.getText();
                                return "";
                            }
                            if (item.getUid().equals(transProf.getUid())) {
                                return item.getText();
                            }
                        }
                }
            }
        }
        catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return "";
    }

    /**
     * Call this when the notifier is no longer used, or the receiver keeps passing broadcasts to
     * it.
     */
    public void unregister() {
        LocalBroadcastManager.getInstance(ProgramHelper.getContext()).unregisterReceiver(stateReceiver);
    }
}
