/*
 * Reads and writes chat message rows in SQLite through SQL strings that are built once from
 * MessageTable, ChatTable and DecorTable column descriptors. Reads go through ChatEntryBuilder.
 * When the message cache already holds an entry for the row id, it returns that entry; otherwise
 * it builds one from the cursor and stores it in the cache. Queries that also join decor rows wrap
 * these entries in MessageItem objects through MessageEntityBuilder and MessageChangeChecker.
 * Writes run as batches of bound statements. saveParticipants also caches and search-indexes the
 * saved entries, and deleteParticipants removes the deleted ids from the cache.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvitor.android.chat.data.cache.MessageCache;
import com.zenvitor.android.db.tables.ChatTable;
import com.zenvitor.android.db.tables.DecorTable;
import com.zenvitor.android.db.tables.MessageTable;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.AbstractEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.IKeySelector;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.FTSHelper;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.db.ParticipantDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implements ParticipantDao on the message table. Each participant method maps onto a message
 * lookup by row id, by chat and code, or by chat and messageNumber.
 */
public class ChatMessageDao extends BaseProvider implements ParticipantDao {
    /**
     * The tm and tm2 aliases name the same table, so a query can join it with a subquery over
     * itself without the qualified column names clashing.
     */
    private static final MessageTable messageTable = MessageTable.create("TMessage", "tm");
    private static final MessageTable messageAltTable = MessageTable.create("TMessage", "tm2");
    private static final ChatTable chatRoomTable = ChatTable.create("TChatRoom", "tch");
    /**
     * Takes the message column count, which matches the joined queries below: their select lists
     * put every message column before the decor columns.
     */
    private static final DecorTable userTable = DecorTable.create(MessageDecorRepository.table.getTableName(), "td", messageTable.getColumnCount());
    /**
     * Binds chat id, from and till, in that order. Rows whose messageNumber is zero or negative
     * are always kept; all other rows must fall in the inclusive range. For example, from=10 and
     * till=20 returns numbers 10 through 20 plus any rows numbered 0 or below. The LEFT JOIN keeps
     * messages that have no decor row. Results are ordered by the date text parsed with strftime,
     * oldest first.
     */
    private static final String rangeQuery = String.format("SELECT %s,%s FROM (SELECT %s FROM %s WHERE %s=CAST( ? AS INTEGER) AND (%s <= 0 OR %s BETWEEN CAST( ? AS INTEGER) AND CAST( ? AS INTEGER))) tm " +
                    "LEFT JOIN %s ON %s=%s AND %s=%s ORDER BY strftime(%s, %s) ASC",
            messageTable.getQualifiedColumnList(),
            userTable.getQualifiedColumnList(),
            messageTable.getQualifiedColumnList(), messageTable.getTableWithAlias(),
            messageTable.chatId.qualifiedName, messageTable.messageNumber.qualifiedName, messageTable.messageNumber.qualifiedName,
            userTable.getTableWithAlias(),
            messageTable.messageId.qualifiedName, userTable.parentId.qualifiedName,
            messageTable.chatId.qualifiedName, userTable.chatId.qualifiedName,
            "'%Y-%m-%d %H:%M:%f'", messageTable.date.qualifiedName);

    /**
     * Binds chat id, from, chat id, type and till. The upper bound is the larger of till and the
     * messageNumber of the row with the highest id among that chat's rows of the given type1. For
     * example, from=5 and till=20 with a newest number of 30 gives 5..30; with a newest number of
     * 12 it gives 5..20. If the inner SELECT finds no row, SQLite's multi-argument MAX yields
     * NULL, so only rows numbered zero or below pass the filter.
     */
    private static final String rangeQueryMax = String.format("SELECT %s,%s FROM (SELECT %s FROM %s WHERE %s=CAST( ? AS INTEGER) AND " +
                    "(%s <= 0 OR %s BETWEEN CAST( ? AS INTEGER) AND MAX((SELECT %s FROM %s WHERE %s=? AND %s=? ORDER BY %s DESC LIMIT 1 OFFSET 0), CAST( ? AS INTEGER)))) tm " +
                    "LEFT JOIN %s ON %s=%s AND %s=%s ORDER BY strftime(%s, %s) ASC",
            messageTable.getQualifiedColumnList(),
            userTable.getQualifiedColumnList(),
            messageTable.getQualifiedColumnList(), messageTable.getTableWithAlias(),
            messageTable.chatId.qualifiedName, messageTable.messageNumber.qualifiedName, messageTable.messageNumber.qualifiedName, messageTable.messageNumber.name, messageTable.getTableName(), messageTable.chatId.name, messageTable.type1.name, messageTable.idColumn.name,
            userTable.getTableWithAlias(),
            messageTable.messageId.qualifiedName, userTable.parentId.qualifiedName,
            messageTable.chatId.qualifiedName, userTable.chatId.qualifiedName,
            "'%Y-%m-%d %H:%M:%f'", messageTable.date.qualifiedName);
    /**
     * Matches rows whose messageId is at or below the first parameter and whose state equals the
     * second. getAllParticipants passes 0 for both.
     */
    private static final String sqlSelectIdsBefore = String.format("SELECT %s FROM %s WHERE %s<=? AND %s=?",
            messageTable,
            messageTable.getTableName(),
            messageTable.messageId, messageTable.state);
    /**
     * The bitwise OR adds the bound flag bits to state without clearing the bits already set. For
     * example, state 5 (0b101) marked with 2 (0b010) becomes 7 (0b111).
     */
    private static final String sqlMarkFlags = String.format("UPDATE %1$s SET %2$s=%2$s|? WHERE %3$s=?",
            messageTable.getTableName(), messageTable.state, messageTable.idColumn);
    /**
     * Looks up a single row by its id column. loadMessage uses it when the cache has no entry.
     */
    private static final String sqlSelectIdById = String.format("SELECT %s FROM %s WHERE %s=?",
            messageTable, messageTable.getTableName(), messageTable.idColumn);
    /**
     * Parameters are the chat id and then the messageId value.
     */
    private static final String sqlSelectByChatAndId = String.format("SELECT %s FROM %s WHERE  %s=? AND %s=?",
            messageTable, messageTable.getTableName(), messageTable.chatId, messageTable.messageId);
    /**
     * Returns rows of one chat whose messageId is at or above the bound value.
     */
    private static final String sqlSelectSince = String.format("SELECT %s FROM %s WHERE  %s=? AND %s >= ?",
            messageTable, messageTable.getTableName(), messageTable.chatId, messageTable.messageId);
    /**
     * Like sqlSelectSince, but it also keeps rows whose messageId is zero or negative, whatever
     * lower bound is given.
     */
    private static final String sqlSelectAfterOrZero = String.format("SELECT %s FROM %s WHERE  %s=? AND (%s >= ? OR %s <= 0)",
            messageTable, messageTable.getTableName(), messageTable.chatId, messageTable.messageId, messageTable.messageId);
    /**
     * Despite the name, the second parameter is compared with the messageNumber column.
     */
    private static final String sqlSelectByChatAndType = String.format("SELECT %s FROM %s WHERE  %s=? AND %s=?",
            messageTable, messageTable.getTableName(), messageTable.chatId, messageTable.messageNumber);
    /**
     * The first parameter is matched against the row id column, not messageId; the second is the
     * chat id. Decor rows join on messageId and chat id.
     */
    private static final String sqlSelectWithUser = String.format("SELECT %s,%s FROM %s " +
                    "LEFT JOIN %s ON %s=%s AND %s=%s " +
                    "WHERE %s=? AND %s=?",
            messageTable.getQualifiedColumnList(),
            userTable.getQualifiedColumnList(),
            messageTable.getTableWithAlias(),
            userTable.getTableWithAlias(),
            messageTable.messageId.qualifiedName, userTable.parentId.qualifiedName,
            messageTable.chatId.qualifiedName, userTable.chatId.qualifiedName,
            messageTable.idColumn.qualifiedName, messageTable.chatId.qualifiedName);
    private com.zenvitor.android.entities.profile.ProfileContext profile;
    /**
     * Shared by every read path below. MessageEntityBuilder wraps this same builder, so all reads
     * use one cache-first lookup.
     */
    private ChatEntryBuilder cache;

    @Override
    protected Table getTable() {
        // Points the base provider's generic table operations at the message table.
        return getTableMessage();
    }

    @Override
    public IMessage getParticipantById(int id) {
        // Uses the default lookup, which checks the cache before running any query.
        return getMessageById(id);
    }

    private com.zenvitor.android.entities.profile.ProfileContext getProfile() {
        return profile;
    }
    /**
     * super receives the audio client from the profile. The profile is also kept so that search
     * indexing can use it later.
     */
    public ChatMessageDao(com.zenvitor.android.entities.profile.ProfileContext profile) {
        super(profile.getAudioClient());
        this.profile = profile;
        // The builder keeps the cache object obtained here and fills it on every cache miss for
        // the rest of this DAO's life.
        cache = new ChatEntryBuilder(messageTable, getEntryCache());
    }

    /**
     * Fetched from storage on each call. Writes and deletes use this lookup; reads use the
     * instance captured by the builder.
     */
    private MessageCache getEntryCache() {
        return getStorage().getMessageCache();
    }

    protected BaseTable getTableMessage() {
        return messageTable;
    }

    public MessageEntry getMessageById(int id) {
        return loadMessage(id, false);
    }

    public MessageEntry loadMessage(int id, boolean skipCache){
        // With skipCache the first cache check is skipped. The row still goes through
        // ChatEntryBuilder, which returns the cached entry for that id when one exists, so a new
        // object is only built when the cache has none.
        MessageEntry msg = skipCache ? null : getEntryCache().get(id);
        return msg == null ? (MessageEntry) queryFirst(sqlSelectIdById, new String[]{String.valueOf(id)}, cache, null) : msg;
    }

    public MessageItem getMessageWithUser(int messageId, int chatId) {
        // Arguments are bound as messageId then chatId, matching the id-column and chat-id
        // placeholders of sqlSelectWithUser.
        return queryFirst(sqlSelectWithUser,
                toStringArray(new int[]{messageId, chatId}),
                new MessageChangeChecker(
                        new MessageEntityBuilder(cache),
                        new MessageDecorRepository.MessageDecorEntryBuilder(userTable, getStorage().getDecorCache())
                ), null);
    }

    @Override
    public MessageEntry getParticipant(int tableId, int code) {
        // tableId is the chat id and code is compared with the messageId column.
        return (MessageEntry) queryFirst(sqlSelectByChatAndId, new String[]{String.valueOf(tableId), String.valueOf(code)}, cache, null);
    }

    @Override
    public MessageEntry findParticipant(int tableId, int type) {
        // type is compared with the messageNumber column, not with any of the type columns.
        return (MessageEntry) queryFirst(sqlSelectByChatAndType, new String[]{String.valueOf(tableId), String.valueOf(type)}, cache, null);
    }

    @Override
    public Map<String, MessageEntry> getParticipantMap(int tableId, int code) {
        // Keyed by each entry's extra string, which ChatEntryBuilder reads from the guid column.
        return queryMap(sqlSelectAfterOrZero, new String[]{String.valueOf(tableId), String.valueOf(code)}, cache, new IKeySelector<MessageEntry, String>() {
            @Override
            public String selectKey(MessageEntry item) {
                return item.getExtra();
            }
        });
    }

    @Override
    public SparseArray<MessageEntry> getParticipantSparse(int tableId, int code) {
        // Keyed by each entry's code, which ChatEntryBuilder reads from the messageId column.
        return querySparseArray(sqlSelectSince, new String[]{String.valueOf(tableId), String.valueOf(code)}, getConnection(), cache, new IKeySelector<MessageEntry, Integer>() {
            @Override
            public Integer selectKey(MessageEntry item) {
                return item.getCode();
            }
        });
    }

    /**
     * Full-text search over the search index table. The lower-cased text goes through
     * FTSHelper.toQuery and is bound to MATCH; chatFilter and an empty string are both compared
     * with the index's type column. A hit is kept only if hidden is 0 and either type1 is not in
     * chatIds, or type1 equals MessageFlags.ALLOWED_TYPE, type2 and type3 are both 2, and userId
     * equals from. Results are sorted by chat id, then by date with the newest first.
     */
    public List<MessageItem> searchMessages(int from, String text, String chatFilter, Integer ... chatIds) {
        // The chat ids become literal SQL text for the NOT IN list; only the three MATCH and type
        // values are bound.
        String sqlChatIds = joinIntegers(chatIds);
        return queryList(String.format("SELECT %s, %s " +
                "FROM %s JOIN (SELECT %s FROM (SELECT %s FROM %s JOIN (SELECT %s FROM %s WHERE %s MATCH ? AND (%s=? OR %s=?)) AS %s ON %s=%s) AS %s " +
                "WHERE (%s=%s AND (%s NOT IN(%s) OR (%s=%s AND %s=%s AND %s=%s AND %s=%s)))) %s " +
                "ON %s=%s " +
                "LEFT JOIN %s ON %s=%s AND %s=%s " +
                "ORDER BY %s, strftime(%s, %s) DESC",
                messageTable.getQualifiedColumnList(),
                userTable.getQualifiedColumnList(),
                messageTable.getTableWithAlias(),
                messageAltTable.idColumn.qualifiedName,
                messageTable.getQualifiedColumnList(),
                messageTable.getTableWithAlias(), MessageSearchIndex.searchTable.idColumn.name,
                MessageSearchIndex.searchTable.getTableName(), MessageSearchIndex.searchTable.contentColumn, MessageSearchIndex.searchTable.typeColumn.name, MessageSearchIndex.searchTable.typeColumn.name, MessageSearchIndex.searchTable.getAlias(),
                messageTable.idColumn.qualifiedName, MessageSearchIndex.searchTable.idColumn.qualifiedName,
                messageAltTable.getAlias(),
                messageAltTable.hidden.qualifiedName,
                String.valueOf(0), messageAltTable.type1.qualifiedName, sqlChatIds,
                messageAltTable.type1.qualifiedName, MessageFlags.ALLOWED_TYPE, messageAltTable.type2.qualifiedName, 2, messageAltTable.type3.qualifiedName, 2, messageAltTable.userId.qualifiedName, String.valueOf(from),
                messageAltTable.getAlias(),
                messageTable.idColumn.qualifiedName, messageAltTable.idColumn.qualifiedName,
                userTable.getTableWithAlias(),
                messageTable.messageId.qualifiedName, userTable.parentId.qualifiedName,
                messageTable.chatId.qualifiedName, userTable.chatId.qualifiedName,
                messageTable.chatId.qualifiedName,
                "'%Y-%m-%d %H:%M:%f'", messageTable.date.qualifiedName
        ),        new String[]{FTSHelper.toQuery(text.toLowerCase()), chatFilter, ""}, getConnection(),
                new MessageChangeChecker(
                        new MessageEntityBuilder(cache),
                        new MessageDecorRepository.MessageDecorEntryBuilder(userTable, getStorage().getDecorCache())));
    }

    /**
     * Applies the same visibility filter as searchMessages, then groups the visible rows by chat
     * id. The tm2 subquery yields one id per chat group, and each id is joined back to the full
     * message and decor columns.
     */
    public SparseArray<MessageItem>  getLastMessagesByChats(int from, Integer ... ids){
        String sqlIds = joinIntegers(ids);
        return querySparseArray(String.format("SELECT %s, %s " +
                        "FROM %s JOIN (SELECT %s FROM %s WHERE (%s=%s AND (%s NOT IN(%s) OR (%s=%s AND %s=%s AND %s=%s AND %s=%s))) " +
                        "GROUP BY %s HAVING MAX(strftime(%s, %s))) %s " +
                        "ON %s=%s " +
                        "LEFT JOIN %s ON %s=%s AND %s=%s",
                messageTable.getQualifiedColumnList(),
                userTable.getQualifiedColumnList(),
                messageTable.getTableWithAlias(),
                messageAltTable.idColumn.qualifiedName,
                messageAltTable.getTableWithAlias(),
                messageAltTable.hidden.qualifiedName, String.valueOf(0), messageAltTable.type1.qualifiedName, sqlIds,
                messageAltTable.type1.qualifiedName, MessageFlags.ALLOWED_TYPE, messageAltTable.type2.qualifiedName, 2, messageAltTable.type3.qualifiedName, 2, messageAltTable.userId.qualifiedName, String.valueOf(from), messageAltTable.chatId.qualifiedName,
                "'%Y-%m-%d %H:%M:%f'", messageAltTable.date.qualifiedName,
                messageAltTable.getAlias(),
                messageTable.idColumn.qualifiedName, messageAltTable.idColumn.qualifiedName,
                userTable.getTableWithAlias(),
                messageTable.messageId.qualifiedName, userTable.parentId.qualifiedName,
                messageTable.chatId.qualifiedName, userTable.chatId.qualifiedName),
                null, getConnection(), new MessageChangeChecker(
                        new MessageEntityBuilder(cache),
                        new MessageDecorRepository.MessageDecorEntryBuilder(userTable, getStorage().getDecorCache())
                ), new IKeySelector<MessageItem, Integer>() {
                    // For a MessageEntry built by ChatEntryBuilder, retryCount holds the chatId
                    // column, so this key is meant to be the chat of the item.
                    @Override
                    public Integer selectKey(MessageItem item) {
                        return item.getChat().getRetryCount();
                    }
                });
    }

    /**
     * Excludes rows whose type1 is in ids, groups the rest by chat id, and joins one id per group
     * back to the full message columns. No decor join takes place, and no key selector is passed
     * to querySparseKeyArray.
     */
    public SparseArray<MessageEntry> getLastMessagesSparse(Integer... ids) {
        String sqlIds = joinIntegers(ids);
        return querySparseKeyArray(String.format("SELECT %s FROM %s " +
                        "JOIN (SELECT %s FROM %s WHERE %s NOT IN(%s) " +
                        "GROUP BY %s HAVING MAX(strftime(%s, %s))) %s " +
                        "ON %s=%s",
                messageTable.getQualifiedColumnList(),
                messageTable.getTableWithAlias(),
                messageAltTable.idColumn.qualifiedName,
                messageAltTable.getTableWithAlias(),
                messageAltTable.type1.qualifiedName, sqlIds,
                messageAltTable.chatId.qualifiedName,
                "'%Y-%m-%d %H:%M:%f'", messageAltTable.date.qualifiedName,
                messageAltTable.getAlias(),
                messageTable.idColumn.qualifiedName, messageAltTable.idColumn.qualifiedName
                ), null, getConnection(), cache);
    }

    /**
     * The inner query joins messages to chat rooms and keeps rooms whose type equals chatType and
     * messages whose type1 equals messageFilter. It takes the highest messageId per chat. The
     * outer query then returns every message of that chat at or above that id, of any type1. For
     * example, if chat 7's highest filtered messageId is 40, messages 40, 41 and so on of chat 7
     * are returned, grouped by key and sorted by chat and then by date.
     */
    public Map<Integer, List<MessageEntry>> getChatLastMessagesMap(Integer chatType, Integer messageFilter) {
        return queryGroupedByKey(String.format("SELECT %s FROM %s JOIN " +
                        "(SELECT %s, MAX(%s) id FROM %s " +
                        "JOIN %s ON %s = %s " +
                        "WHERE %s = ? AND %s = ? " +
                        "GROUP BY %s) AS gs " +
                        "ON %s=gs.chat_id WHERE %s>=gs.id " +
                        "ORDER BY %s, strftime(%s, %s) ASC",
                messageTable.getQualifiedColumnList(),
                messageTable.getTableWithAlias(),
                messageAltTable.chatId.qualifiedName, messageAltTable.messageId.qualifiedName, messageAltTable.getTableWithAlias(),
                chatRoomTable.getTableWithAlias(), chatRoomTable.idColumn.qualifiedName, messageAltTable.chatId.qualifiedName,
                chatRoomTable.type.qualifiedName, messageAltTable.type1.qualifiedName,
                messageAltTable.chatId.qualifiedName,
                messageTable.chatId.qualifiedName, messageTable.messageId.qualifiedName,
                messageTable.chatId.qualifiedName,
                "'%Y-%m-%d %H:%M:%f'", messageTable.date.qualifiedName),
                new String[]{String.valueOf(chatType), String.valueOf(messageFilter)}, getConnection(), cache);
    }

    /**
     * Both bounds are inclusive. Rows with messageNumber zero or below come back whatever from and
     * till are.
     */
    public List<MessageItem> getMessagesInRange(int chatNumber, int from, int till) {
        return queryList(ChatMessageDao.rangeQuery, new String[]{String.valueOf(chatNumber), String.valueOf(from), String.valueOf(till)}, getConnection(),
                new MessageChangeChecker(
                        new MessageEntityBuilder(cache),
                        new MessageDecorRepository.MessageDecorEntryBuilder(userTable, getStorage().getDecorCache())
                ));
    }

    /**
     * The array order must match the placeholders of rangeQueryMax: chat, from, chat, type (passed
     * as code), till. For example, tableId=3, from=10, code=1, till=15 widens the upper bound to
     * the messageNumber of chat 3's newest type-1 row if that number is above 15.
     */
    public List<MessageItem> getMessagesBefore(int tableId, int from, int till, int code) {
        return queryList(ChatMessageDao.rangeQueryMax, toStringArray(new int[]{tableId, from, tableId, code, till}), getConnection(),
                new MessageChangeChecker(
                        new MessageEntityBuilder(cache),
                        new MessageDecorRepository.MessageDecorEntryBuilder(userTable, getStorage().getDecorCache())
                ));
    }

    public List<MessageItem> getMessagesByIds(int tableId, List<Integer> ids) {
        // The ids are written into the SQL text as a comma list; only the chat id is bound.
        String strIds = TextUtils.join(",", ids);
        return queryList(buildQueryForIds(strIds), new String[]{String.valueOf(tableId)}, getConnection(),
                new MessageChangeChecker(
                        new MessageEntityBuilder(cache),
                        new MessageDecorRepository.MessageDecorEntryBuilder(userTable, getStorage().getDecorCache())));
    }

    @Override
    public List<MessageEntry> getAllParticipants() {
        // Selects rows with messageId at or below 0 and state equal to 0.
        return queryList(sqlSelectIdsBefore, new String[]{String.valueOf(0), String.valueOf(0)}, getConnection(), cache);
    }

    @Override
    public <T extends MessageEntry> void saveParticipants(Iterable<T> items) throws DBaseException {
        // Uses insert-or-ignore, so a row that conflicts with an existing one is skipped, not
        // replaced. MessageRowBinder.onExecuted stores the id it receives on each entry.
        executeBatch(items, new MessageRowBinder());
        List<MessageEntry> msgs = new ArrayList<MessageEntry>();
        for (MessageEntry msgEntry : items) {
            // Only entries whose getId() is positive after the batch are cached and queued for the
            // search index.
            if (msgEntry.getId() > 0)
            {
                getEntryCache().put(msgEntry);
                msgs.add(msgEntry);
            }
        }
        // Indexing runs only when at least one entry qualified, and it runs after the cache has
        // been filled.
        if (msgs.size() > 0) new MessageSearchIndex(getProfile()).indexMessages(msgs);
    }

    public void saveMessage(MessageEntry item) throws DBaseException {
        // Goes through the update binder, not the insert-or-ignore one. Neither the cache nor the
        // search index is touched here.
        List<MessageEntry> lst = new ArrayList<MessageEntry>(1);
        lst.add(item);
        updateParticipants(lst);
    }

    @Override
    public <T extends IMessage> void updateParticipants(Collection<T> items) throws DBaseException {
        // Unlike saveParticipants, this updates neither the message cache nor the search index.
        executeBatch(items, new MessageBinder<T>());
    }

    @Override
    public void deleteParticipant(int code) throws DBaseException {
        // Wraps the single id so that the batch delete also clears the cache entry.
        List<Integer> lst = new ArrayList<Integer>();
        lst.add(code);
        deleteParticipants(lst);
    }

    @Override
    public void deleteParticipants(Collection<Integer> ids) throws DBaseException {
        // Table rows are removed, then their entries from the message cache.
        executeBatch(ids, new BaseDao.IdBinder(messageTable.getTableName()));
        for (Integer id : ids)
            getEntryCache().remove(id);
    }

    @Override
    public void deleteByChatIds(Collection<Integer> chatIds) throws DBaseException {
        // Rows are matched on the chatId column. Unlike deleteParticipants, no cache entries are
        // removed, so cached entries of these chats stay in the message cache.
        executeBatch(chatIds, new BaseDao.IdBinder(messageTable.getTableName(), messageTable.chatId));
    }

    /**
     * Joined queries can return several rows for one message, one per matching decor row.
     * isNewContainer tells the base builder when a cursor row belongs to a new message. It compares
     * only with the current item, so rows of one message are recognised together only while they
     * are adjacent in the cursor.
     */
    private static class MessageChangeChecker extends BaseDao.ContainerEntryBuilder<MessageItem, ChatMessage> {

        private MessageChangeChecker(IEntryBuilder<MessageItem> messageBuilder, IEntryBuilder<ChatMessage> userBuilder) {
            super(messageBuilder, userBuilder);
        }

        // The row belongs to another message when its id differs from the current item's id.
        @Override
        protected boolean isNewContainer(MessageItem item, Cursor cur) {
            return item.getId() != cur.getInt(messageTable.idColumn.index);
        }
    }

    /**
     * Binds every message column for messageTable's update statement, plus the row id. Any column
     * added here must also be bound in MessageRowBinder and read in
     * ChatEntryBuilder.readChatMessage. Getter-to-column pairs do not follow the names; for
     * example, getRetryCount goes to chatId and getChatId goes to type1.
     */
    private static class MessageBinder<T extends IMessage> extends Binder<T> {

        @Override
        public String getSql() {
            return messageTable.getUpdateSql();
        }

        @Override
        public void bind(T item, SQLiteStatement stmt) {
            stmt.bindLong(messageTable.messageId.index, item.getCode());
            stmt.bindLong(messageTable.userId.index, item.getSendStatus());
            stmt.bindLong(messageTable.chatId.index, item.getRetryCount());
            stmt.bindString(messageTable.text.index, item.getTitle());
            stmt.bindString(messageTable.data.index, item.getSender());
            stmt.bindLong(messageTable.type1.index, item.getChatId());
            stmt.bindLong(messageTable.type2.index, item.getFlags());
            stmt.bindLong(messageTable.type3.index, item.getServerTime());
            stmt.bindString(messageTable.date.index, item.getContent());
            stmt.bindLong(messageTable.state.index, item.getLocalId());
            stmt.bindLong(messageTable.role.index, item.getOffset());
            stmt.bindString(messageTable.guid.index, item.getExtra());
            stmt.bindLong(messageTable.status.index, item.getRole());
            stmt.bindLong(messageTable.messageNumber.index, item.getMediaSize());
            stmt.bindLong(messageTable.version.index, item.getCount());
            stmt.bindLong(messageTable.hidden.index, item.getLength());
            stmt.bindLong(messageTable.getColumnCount(), item.getId());
            stmt.bindString(messageTable.chatUid.index, item.getBody());
            stmt.bindString(messageTable.userUid.index, item.getMediaUrl());
            stmt.bindString(messageTable.msgUid.index, item.getRemoteId());
            stmt.bindLong(messageTable.getColumnCount(), item.getId());
        }
    }

    /**
     * Binds the same getter-to-column pairs as MessageBinder, minus the row id, for an
     * insert-or-ignore statement.
     */
    private static class MessageRowBinder<T extends IMessage> extends Binder<T> {

        @Override
        public String getSql() {
            return messageTable.getInsertOrIgnoreSql();
        }

        @Override
        public void bind(T item, SQLiteStatement stmt) {
            stmt.bindLong(messageTable.messageId.index, item.getCode());
            stmt.bindLong(messageTable.userId.index, item.getSendStatus());
            stmt.bindLong(messageTable.chatId.index, item.getRetryCount());
            stmt.bindString(messageTable.text.index, item.getTitle());
            stmt.bindString(messageTable.data.index, item.getSender());
            stmt.bindLong(messageTable.type1.index, item.getChatId());
            stmt.bindLong(messageTable.type2.index, item.getFlags());
            stmt.bindLong(messageTable.type3.index, item.getServerTime());
            stmt.bindString(messageTable.date.index, item.getContent());
            stmt.bindLong(messageTable.state.index, item.getLocalId());
            stmt.bindLong(messageTable.role.index, item.getOffset());
            stmt.bindString(messageTable.guid.index, item.getExtra());
            stmt.bindLong(messageTable.status.index, item.getRole());
            stmt.bindLong(messageTable.messageNumber.index, item.getMediaSize());
            stmt.bindLong(messageTable.version.index, item.getCount());
            stmt.bindLong(messageTable.hidden.index, item.getLength());
            stmt.bindString(messageTable.chatUid.index, item.getBody());
            stmt.bindString(messageTable.userUid.index, item.getMediaUrl());
            stmt.bindString(messageTable.msgUid.index, item.getRemoteId());
        }

        @Override
        public void onExecuted(T entry, int id) {
            // Stores the id handed back after execution through setStatus. This is the same setter
            // ChatEntryBuilder uses for the idColumn value, so saved and loaded entries keep the
            // row id in one place.
            entry.setStatus(id);
        }
    }

    /**
     * Turns a cursor row into a MessageEntry, using the message cache as an identity map keyed by
     * row id.
     */
    private static class ChatEntryBuilder extends AbstractEntryBuilder {
        private MessageTable messageColumns;
        private MessageCache chatCache;

        public ChatEntryBuilder(MessageTable columns, MessageCache chatCache) {
            this.messageColumns = columns;
            this.chatCache = chatCache;
        }

        public MessageEntry readChatMessage(Cursor cur, IDbContext conn) {
            int id = readInt(cur, messageColumns.idColumn);
            // A cache hit returns the cached entry as is. The cursor's other columns are not read,
            // so values in the row that differ from the cached object are ignored.
            MessageEntry messageEntry = chatCache.get(id);
            if (messageEntry == null) {
                // The guid column is passed to the constructor; every other column is set through
                // setters. The setter names do not follow the column names.
                messageEntry = new MessageEntry(readString(cur, messageColumns.guid));
                messageEntry.setStatus(id);
                messageEntry.setSendStatus(readInt(cur, messageColumns.userId));
                messageEntry.setRetryCount(readInt(cur, messageColumns.chatId));
                messageEntry.setVersion(readInt(cur, messageColumns.type1));
                messageEntry.setExtraA(readInt(cur, messageColumns.type2));
                messageEntry.setExtraB(readInt(cur, messageColumns.type3));
                messageEntry.replaceFlags(readInt(cur, messageColumns.state));
                messageEntry.setDateFromText(readString(cur, messageColumns.date));
                messageEntry.setDataJson(readString(cur, messageColumns.data));
                messageEntry.setCode(readInt(cur, messageColumns.messageId));
                messageEntry.setText(readString(cur, messageColumns.text));
                messageEntry.setProgressCount(readInt(cur, messageColumns.role));
                messageEntry.setLocalId(readInt(cur, messageColumns.status));
                messageEntry.setMediaType(readInt(cur, messageColumns.messageNumber));
                messageEntry.setExtraD(readInt(cur, messageColumns.version));
                messageEntry.setReadState(readInt(cur, messageColumns.hidden));
                messageEntry.setHash(readString(cur, messageColumns.userUid));
                messageEntry.setAuthor(readString(cur, messageColumns.chatUid));
                messageEntry.setExtraI(readString(cur, messageColumns.msgUid));
                // The entry is cached only after all fields are set, so later lookups for this id
                // return a complete object.
                chatCache.put(messageEntry);
            }

            return messageEntry;
        }

        @Override
        public Object build(Cursor cur, IDbContext conn) {
            return readChatMessage(cur, conn);
        }
    }

    /**
     * Wraps each entry in a new MessageItem. The entry itself comes from the shared cache, so two
     * ChatItems for the same id can hold the same MessageEntry.
     */
    private static class MessageEntityBuilder implements IEntryBuilder {
        /**
         * Holds the shared ChatEntryBuilder so that the cache-first lookup stays in one place.
         */
        private final ChatEntryBuilder cache;

        public MessageEntityBuilder(ChatEntryBuilder cache) {
            this.cache = cache;
        }

        public MessageItem readMessageEntity(Cursor cur, IDbContext conn) {
            // A new MessageItem is made for every row, but the wrapped MessageEntry comes from the
            // cache. Rows for the same id therefore share one entry.
            return new MessageItem(cache.readChatMessage(cur, conn));
        }

        @Override
        public Object build(Cursor cur, IDbContext conn) {
            return readMessageEntity(cur, conn);
        }
    }

    /**
     * Builds the messages-by-id query for one chat, with the LEFT JOIN to decor rows and sorting
     * by date, oldest first. The unary plus before the chat id column keeps SQLite's planner from
     * using an index for that term. The ids string is inserted as is into the IN list.
     */
    private static String buildQueryForIds(String ids)
    {
        return String.format("SELECT %s,%s FROM %s " +
                "LEFT JOIN %s ON %s=%s AND %s=%s " +
                "WHERE +%s=CAST( ? AS INTEGER) AND %s IN (%s) ORDER BY strftime(%s, %s) ASC",
                messageTable.getQualifiedColumnList(),
                userTable.getQualifiedColumnList(),
                messageTable.getTableWithAlias(),
                userTable.getTableWithAlias(),
                messageTable.messageId.qualifiedName, userTable.parentId.qualifiedName,
                messageTable.chatId.qualifiedName, userTable.chatId.qualifiedName,
                messageTable.chatId.qualifiedName, messageTable.messageId.qualifiedName, ids,
                "'%Y-%m-%d %H:%M:%f'", messageTable.date.qualifiedName
                );
    }
}
