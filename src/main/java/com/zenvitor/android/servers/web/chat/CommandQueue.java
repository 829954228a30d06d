/*
 * Keeps a store-backed queue of session commands and applies incoming command batches to local
 * data. The queue methods build commands for vocab lists, products and profiles and insert them
 * into the command repository. They then copy each command's id into its location id and add it to
 * a static pending queue, which drainPending empties. Incoming batches go through processCommands
 * on one static single-thread executor, which stores new commands, records the highest server id
 * and routes each data type to a handler. Handled commands are marked through sendCommands.
 */
package com.zenvitor.android.servers.web.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.zenvitor.android.chat.db.CommandRepository;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.cache.media.VocabDao;
import com.zenvitor.android.common.entities.products.IProduct;
import com.zenvitor.android.common.entities.vocabs.IVocab;
import com.zenvitor.android.common.entities.vocabs.IVocabList;
import com.zenvitor.android.common.servers.session.ICommand;
import com.zenvitor.android.common.servers.session.JCommand;
import com.zenvitor.android.entities.entries.EntryManager;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.servers.session.SessionCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class CommandQueue {

    /**
     * Static, so every CommandQueue shares one pending queue. A concurrent queue lets the queue
     * methods and drainPending work on it without a lock.
     */
    private static final Queue<JCommand> pending = new ConcurrentLinkedQueue<>();
    /**
     * One shared worker thread for all instances. Tasks from submitAsync, sendInBackground and
     * syncPending run one at a time, in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ProfileContext profile;

    public CommandQueue(ProfileContext aProfile) {
        this.profile = aProfile;
    }

    private ProfileContext getProfile() {
        return profile;
    }

    /**
     * Looked up through the profile settings on every call rather than cached.
     */
    private CommandRepository getStore() {
        return getProfile().getSettings().getCommandRepository();
    }

    /**
     * Processes a batch on the shared worker at background priority. Any exception from processing
     * is logged and swallowed. The callback still runs afterwards on the worker thread, even when
     * processing threw.
     */
    public <T extends ICommand> void submitAsync(final List<T> aCommands, final boolean aIsArchive,
                                                 final Runnable aCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sets the priority of the calling thread, which is the executor's reused
                    // worker, so later tasks on it also run at this priority.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    processCommands(aCommands, aIsArchive);
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }

                if (aCallback != null)
                    aCallback.run();
            }
        });
    }

    /**
     * Removes and returns everything queued so far, oldest first, or an empty list when nothing is
     * waiting. Commands added while the loop runs may land in this call or stay for the next one.
     */
    public List<JCommand> drainPending() {
        List<JCommand> commands = new ArrayList<JCommand>();

        while (true) {
            JCommand next = pending.poll();
            if (next != null)
                commands.add(next);
            else
                break;
        }
        return commands;
    }

    public void enqueue(List<JCommand> aCommands) {
        // Null or empty input leaves the queue unchanged.
        if (aCommands == null || aCommands.size() == 0)
            return;

        pending.addAll(aCommands);
    }

    /**
     * Each list becomes a data type 4, command 1 command that carries the list's reference name,
     * its version and, until storage, the list id as location id.
     */
    public void queueVocabLists(List<IVocabList> lists) {
        try {
            List<JCommand> commands = new ArrayList<JCommand>(lists.size());
            for (IVocabList list : lists) {
                try {
                    JCommand command = new JCommand();
                    command.setDataType(4)
                            .setMemberA(list.getReferenceName())
                            .setData("")
                            .setCommand(1)
                            .setVersion(list.getVersion())
                            .setLocationId(list.getId())
                            .setSequence(1);
                    commands.add(command);
                } catch (JSONException e) {
                    AppLogger.logUntaggedError(e);
                }
            }
            // Commands are stored before they become visible in the pending queue. Their location
            // id is then replaced with the id each command carries after the insert.
            getStore().insertAll(commands);
            for (JCommand command : commands)
                command.setLocationId(command.getId());

            pending.addAll(commands);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Same flow as queueVocabLists for a single product: data type 1, the product name as member
     * and its code as version, then stored and added to the pending queue.
     */
    void queueProduct(IProduct aProduct) {
        try {
            JCommand command = new JCommand();
            command.setDataType(1)
                    .setMemberA(aProduct.getName())
                    .setData("")
                    .setCommand(1)
                    .setVersion(aProduct.getCode())
                    .setSequence(1);
            getStore().insert(command);
            command.setLocationId(command.getId());

            pending.add(command);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Builds data type 5 commands from each profile's user id and revision. A profile whose
     * command throws is skipped, and nothing is stored or queued when no command survives.
     */
    public <T extends ProfileView> void queueProfiles(Collection<T> aUser) {
        List<JCommand> commands = new ArrayList<>(aUser.size());
        for (T user : aUser)
            try {
                JCommand command = new JCommand();
                command.setDataType(5)
                        .setMemberA(user.getUserId())
                        .setData("")
                        .setCommand(1)
                        .setVersion(user.getRevision())
                        .setSequence(1);
                commands.add(command);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }

        if (commands.size() > 0)
            try {
                getStore().insertAll(commands);
                for (JCommand command : commands)
                    command.setLocationId(command.getId());

                pending.addAll(commands);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
    }

    /**
     * Sorts in place by ascending server id, computed by subtracting the two ids; e.g. ids 7, 3, 5
     * become 3, 5, 7.
     */
    private static <T extends ICommand> void sortByTime(List<T> aCommands) {
        Collections.sort(aCommands, new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return compareServerIds(lhs, rhs);
            }

            public int compareServerIds(ICommand lhs, ICommand rhs) {
                return lhs.getServerId() - rhs.getServerId();
            }
        });
    }

    /**
     * Entry point for every incoming batch, always run on the shared worker. A command with id 0
     * or below has not been stored yet and is inserted first. The highest server id becomes the
     * location's last command; e.g. ids 3, 5, 7 leave serverId at 7.
     */
    private <T extends ICommand> void processCommands(final List<T> aCommands, boolean aArchived) {
        sortByTime(aCommands);

        List<ICommand> toBeInserted = new ArrayList<>(aCommands.size());
        int serverId = 0;
        for (T command : aCommands) {
            if (command.getId() <= 0)
                toBeInserted.add(command);

            serverId = command.getServerId() > serverId ? command.getServerId() : serverId;
        }

        try {
            getStore().insertAll(toBeInserted);

            ChatSettings location = getProfile().getLocation();
            // Without a location nothing is routed or marked, but the new commands have already
            // been inserted above.
            if (location == null)
                return;

            if (serverId > 0)
                location.updateLastCommand(serverId);

            List<ICommand> confirmed = new ArrayList<>();
            // SparseArray keeps its keys sorted, so types are visited in ascending order. Unknown
            // types are only collected here and are marked together after the loop.
            SparseArray<List<ICommand>> commandsByType = groupByType(aCommands);
            for (int i = 0, len = commandsByType.size(); i < len; ++i) {
                int key = commandsByType.keyAt(i);
                List<ICommand> cmdByType = commandsByType.get(key);
                switch (key) {
                    case 1 /*product*/:
                        // Products need no local work and are marked at once.
                        sendNow(cmdByType);
                        break;
                    case 4 /*vocab list*/:
                        processVocabLists(cmdByType);
                        break;
                    // Types 5 and 6 share the profile handler, and isOutdated tells them apart.
                    case 5 /*user*/:
                    case 6:
                        processProfiles(cmdByType);
                        break;
                    case 7 /*entries*/:
                        updateEntities((Collection) cmdByType, aArchived);
                        break;
                    default:
                        confirmed.addAll(cmdByType);
                }
            }

            if (confirmed.size() > 0)
                sendCommands(confirmed);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Groups commands by data type and keeps each group in input order; e.g. types 4, 1, 4 give 1
     * → [second] and 4 → [first, third].
     */
    private static <T extends ICommand> SparseArray<List<ICommand>> groupByType(List<T> aCommands) {
        SparseArray<List<ICommand>> commandsByType = new SparseArray<>();
        for (T command : aCommands) {
            List<ICommand> sameTypeCommands = commandsByType.get(command.getDataType());
            if (sameTypeCommands == null) {
                sameTypeCommands = new ArrayList<>();
                commandsByType.put(command.getDataType(), sameTypeCommands);
            }
            sameTypeCommands.add(command);
        }
        return commandsByType;
    }

    /**
     * Ties a command to the local vocab list it would replace. value is null when there is no
     * local copy.
     */
    private static class Pair<T> {
        final T value;
        final ICommand command;

        Pair(T aValue, ICommand aCommand) {
            value = aValue;
            command = aCommand;
        }
    }

    /**
     * Brings local vocab lists up to date. A command whose list is stored at the same or a newer
     * version is marked right away. A missing or older list is fetched from the server by
     * reference name: the old copy is removed, the new list and its vocabs are saved, and only
     * then is its command marked. Names the server does not return, or whose save throws, stay
     * unmarked.
     */
    private <T extends ICommand> void processVocabLists(List<T> aCommands) {
        Map<String, Pair<IVocabList>> outvoles = new HashMap();
        List<ICommand> response = new ArrayList<>();
        VocabDao vocabDao = getProfile().getSettings().getVocabDao();

        for (T command : aCommands) {
            IVocabList localVoc = vocabDao.findListDataByRefName(command.getMemberA());
            if (localVoc == null)
                outvoles.put(command.getMemberA(), new Pair<IVocabList>(null, command));
            else if (localVoc.getVersion() < command.getVersion())
                outvoles.put(command.getMemberA(), new Pair<>(localVoc, command));
            else
                response.add(command);
        }

        if (outvoles.size() > 0) {
            // One request covers every reference name that needs an update.
            List<IVocabList> newLists = vocabDao.fetchListsFromServer(outvoles.keySet());
            if (newLists != null && newLists.size() > 0)
                for (IVocabList voc : newLists) {
                    // Matches each downloaded list back to its command by reference name, and
                    // ignores lists that were not asked for.
                    Pair<IVocabList> outvoc = outvoles.get(voc.getReferenceName());
                    if (outvoc != null)
                        try {
                            // The local copy is removed before the new one is saved.
                            if (outvoc.value != null)
                                vocabDao.remove(outvoc.value);

                            vocabDao.save(voc);
                            List<IVocab> vocabs = voc.getVocabs();
                            if (vocabs != null && vocabs.size() > 0) {
                                // Each vocab's flags field is set to the list's id as read after
                                // save.
                                for (IVocab vocab : vocabs)
                                    vocab.setFlags(voc.getId());
                                vocabDao.saveVocabs(vocabs);
                            }
                            response.add(outvoc.command);
                        } catch (Exception e) {
                            AppLogger.logUntaggedError(e);
                        }
                }
        }

        sendCommands(response);
    }

    /**
     * Marks commands as handled by setting each sequence to 1 and writing them all back with one
     * updateAll. Null or empty input does nothing, and store errors are logged, not thrown.
     */
    private void sendCommands(Collection<ICommand> aCommands) {
        try {
            if (aCommands != null && aCommands.size() > 0) {
                for (ICommand command : aCommands)
                    command.setSequence(1);

                getStore().updateAll(aCommands);
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Does the same marking on the shared worker, so it runs after any batch that was already
     * submitted.
     */
    public void sendInBackground(final Collection<ICommand> aCommands) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendCommands(aCommands);
            }
        });
    }

    /**
     * Marks synchronously on the caller's thread, which inside processCommands is the worker.
     */
    private void sendNow(Collection<ICommand> aCommands) {
        sendCommands(aCommands);
    }

    /**
     * For type 6 the command version is compared with the profile's own server version and aUser
     * is not read. Other types compare it with the stored user's revision; e.g. revision 4 is
     * outdated against version 5 but not against version 4.
     */
    private boolean isOutdated(ProfileView aUser, ICommand aCommand) {
        final boolean result;

        if (aCommand.getDataType() == 6)
            result = getProfile().getDetails().getServerVersion() < aCommand.getVersion();
        else
            result = aUser.getRevision() < aCommand.getVersion();

        return result;
    }

    /**
     * Routes profile commands by command value. Command 1 checks the stored user: an absent or
     * older user is collected in outdated, keyed by member. A current user, or a second command
     * for a member already collected, is marked straight away. Command 2 commands are saved
     * through the user repository and then marked. Other command values are neither saved nor
     * marked.
     */
    private <T extends ICommand> void processProfiles(List<T> aCommands) {
        UserRepository userDao = getProfile().getSettings().getUserRepository();
        List<ICommand> response = new ArrayList<>(aCommands.size());
        List<ICommand> toBeInserted = new ArrayList<>();
        Map<String, ICommand> outdated = new HashMap<>();

        for (T command : aCommands) {
            int dataType = command.getCommand();
            switch (dataType) {
                case 1:
                    ProfileView user = userDao.getUser(command.getMemberA());
                    if (user == null || isOutdated(user, command))
                        if (!outdated.containsKey(command.getMemberA()))
                            outdated.put(command.getMemberA(), command);
                        else
                            response.add(command);
                    else
                        response.add(command);
                    break;
                case 2:
                    toBeInserted.add(command);
                    break;
            }
        }

        if (toBeInserted.size() > 0)
            try {
                // If saving throws, these commands are not added to response and stay unmarked.
                userDao.saveCommands(toBeInserted);
                response.addAll(toBeInserted);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }

        if (outdated.size() > 0)
            try {
                List<String> updates = new ArrayList<>(outdated.keySet());
                // Ids are looked up in pages of 100: fewer than 100 ids take one call, otherwise
                // pageCount pages are used; e.g. 250 ids give [0,100), [100,200) and [200,250).
                int page = pageCount(outdated.size());
                if (updates.size() < 100)
                    notifyProfileChanged(outdated, response, userDao.findUsers(updates));
                else {
                    int start = 0;
                    for (int i = 0; i < page; ++i) {
                        Map<String, ProfileView> users = userDao.findUsers(updates.subList(start,
                                start + 100 > updates.size() ? updates.size() : start + 100));
                        start += 100;
                        notifyProfileChanged(outdated, response, users);
                    }
                }
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        // Marking happens even when lookups failed, for whatever reached response by then.
        sendCommands(response);
    }

    /**
     * Adds every outdated command to response, then broadcasts PROFILE CHANGED with the found
     * users as strings under the User key. Users missing from the lookup result are simply absent
     * from that list.
     */
    private void notifyProfileChanged(Map<String, ICommand> outdated, List<ICommand> response,
                                      Map<String, ProfileView> users) {
        for (Map.Entry<String, ICommand> entry : outdated.entrySet())
            response.add(entry.getValue());

        Bundle extras = new Bundle();
        extras.putStringArrayList("User", ProfileHelper.toStrings(users.values()));
        broadcast("PROFILE CHANGED", extras);
    }

    /**
     * Pages of 100, rounded up. 100 or fewer items give 1; 250 gives floor 2 and fraction 0.5, so
     * ceil 3; 300 gives 3; 101 gives 2.
     */
    private int pageCount(int aItemCount) {
        int pageCount = 1;
        if (aItemCount <= 100)
            return pageCount;

        pageCount = (int) Math.floor(aItemCount / 100);
        double frac = aItemCount / 100.0 - pageCount;
        pageCount = (int) Math.ceil(pageCount + frac);
        return pageCount;
    }

    /**
     * Hands entry commands to the entity cache and, for archive batches, also calls its
     * syncPending. Skipped entirely when there is no program controller or no cache.
     */
    private void updateEntities(Collection<ICommand> aCommands, boolean aIsArchive) {
        if (ProgramHelper.getProgramController() == null)
            return;

        EntryManager entries = getProfile().getEntityCache();
        if (entries != null) {
            entries.processCommands(aCommands);
            if (aIsArchive)
                entries.syncPending();
        }
    }

    /**
     * Sends the intent as a local broadcast within the app, using the program controller as
     * context.
     */
    private void broadcast(String aAction, Bundle aExtras) {
        Intent intent = new Intent(aAction);
        intent.putExtras(aExtras);
        LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).sendBroadcast(intent);
    }

    /**
     * Replays every command in the store through processCommands on the shared worker as a
     * non-archive batch. Errors while loading or processing are logged.
     */
    public void syncPending() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SessionCommand> commands = getStore().getAll();
                    if (commands != null && commands.size() > 0)
                        processCommands(commands, false);
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }
            }
        });
    }
}
