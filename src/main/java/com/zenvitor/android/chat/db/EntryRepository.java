/*
 * Base class for repositories whose rows live in a per-product database chosen by an integer id. A
 * connection is looked up by that id in the shared DbFactoryProvider. If none exists yet, the
 * product is loaded through ProductRepository and a factory named after it is registered. Query
 * helpers open a cursor on that connection and build one entity per row, either through the
 * subclass's readEntry or through a supplied entry builder. On an exception they log it and return
 * an empty result. Cursors are closed in every case.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;

import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.ItemDbFactory;
import com.zenvitor.android.common.data_access_layer.connection.DbRepository;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.connection.IRepositoryConnection;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.entities.entries.SimpleEntry;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.entities.products.Product;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class EntryRepository<T extends SortableEntry> extends BaseDao {

    /**
     * Reads only the first four cursor positions, so it fits queries that select exactly id,
     * parent id, sort key and name in that order.
     */
    private static final DefaultEntryBuilder defaultBuilder = new DefaultEntryBuilder();

    /**
     * Kept for building ProductRepository instances whenever a product must be looked up to name a
     * database.
     */
    private final ProfileContext profile;

    protected EntryRepository(ProfileContext profile) {
        // The base class is handed the profile's audio client, while the profile itself is stored
        // for later product lookups.
        super(profile.getAudioClient());
        this.profile = profile;
    }

    @Override
    protected int getConnectionId() {
        return 0;
    }

    /**
     * Names the database after the product whose id is getConnectionId(). That id is 0 here
     * unless a subclass overrides it.
     */
    @Override
    protected DbFactory createHelper(DbFactoryProvider factoryProvider) {
        int connectionType = getConnectionId();
        ProductRepository productRepository = new ProductRepository(profile);
        Product prod = productRepository.loadById(connectionType);
        return new ItemDbFactory(factoryProvider, prod.getName(), prod.getId());
    }

    /**
     * Loads the product whose id equals profileId and builds a factory named after that product
     * with its id.
     */
    private DbFactory createConnectionFor(int profileId, DbFactoryProvider factoryProvider) {
        ProductRepository productRepository = new ProductRepository(profile);
        Product prod = productRepository.loadById(profileId);
        ItemDbFactory itemFactory = new ItemDbFactory(factoryProvider, prod.getName(), prod.getId());
        return itemFactory;
    }

    /**
     * Reuses a connection the provider already holds for profileId. Only when the provider has
     * none is a new factory built and handed to it, so the product lookup happens once per
     * profile.
     */
    protected IRepositoryConnection getConnection(int profileId) {
        DbFactoryProvider factoryProvider = getProvider();
        IRepositoryConnection connection = factoryProvider.getConnection(profileId);
        if (connection == null)
            connection = factoryProvider.getConnectionWithFactory(profileId, createConnectionFor(profileId, factoryProvider));
        return connection;
    }

   //**********
    // PUBLIC METHODS:
    //**********
    public Map<String, SortableEntry> getChildrenMap(int profileId, int parentId) {
        // The four columns are selected in the order DefaultEntryBuilder reads them by position.
        String query = String.format("SELECT %s,%s,%s,%s FROM %s WHERE %s=?",
                "_id",
                "parent_id",
                "sort_key",
                "name",
                getTable().getTableName(),
                "parent_id");

        // Keys compare case-insensitively, so two children whose keys differ only in letter case
        // share one entry, and the later row overwrites the earlier.
        Map<String, SortableEntry> map = new TreeMap<String, SortableEntry>(String.CASE_INSENSITIVE_ORDER);
        Cursor cursor = null;
        try {
            cursor = queryCursor(query, new String[]{String.valueOf(parentId)}, getConnection(profileId));
            while (cursor.moveToNext()) {
                // The default builder never uses the database context, so passing null is harmless
                // here.
                SortableEntry entry = defaultBuilder.readEntry(cursor, null);
                map.put(entry.getKey(), entry);
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return map;
    }

    //**********
    // PROTECTED METHODS:
    //**********
    protected T readEntry(Cursor cursor, IDbContext dbContext) {
        return null;
    }

   protected List<T> queryEntries(String query, String[] args, int profileId) {
        Cursor cursor = null;
        try {
            IRepositoryConnection connection = getConnection(profileId);
            cursor = DbRepository.query(query, args, connection);
            // Sized from the cursor's row count so the list does not grow while rows are added.
            List<T> result = new ArrayList<T>(cursor.getCount());
            while (cursor.moveToNext())
                result.add(readEntry(cursor, connection.getDbContext()));
            return result;
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            return new ArrayList<T>();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Same as the four-argument form with no bound parameters, for queries without placeholders.
     */
    protected <V extends T> List<V> queryWithBuilder(String query, int profileId, IEntryBuilder<V> entryBuilder) {
        return queryWithBuilder(query, null, profileId, entryBuilder);
    }

    protected <V extends T> List<V> queryWithBuilder(String query, String[] params, int profileId, IEntryBuilder<V> entryBuilder) {
        Cursor cursor = null;
        try {
            IRepositoryConnection connection = getConnection(profileId);
            cursor = DbRepository.query(query, params, connection);
            List<V> result = new ArrayList<V>(cursor.getCount());
            while (cursor.moveToNext())
                result.add(entryBuilder.build(cursor, connection.getDbContext()));
            return result;
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            return new ArrayList<V>();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    //**********
    // TYPES:
    //**********
    public enum SortOrder {
        NONE,
        BY_SORT_KEY,
        BY_NAME,
        BY_PARENT_ID_and_SORT_KEY
    }

    private static class DefaultEntryBuilder implements IEntryBuilder {
        @Override
        public Object build(Cursor cursor, IDbContext dbContext) {
            return readEntry(cursor, dbContext);
        }

        public SortableEntry readEntry(Cursor cursor, IDbContext dbContext) {
            return new SimpleEntry(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(3), null);
        }
    }
}
