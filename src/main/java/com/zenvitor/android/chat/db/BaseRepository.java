/*
 * Opens the repository connection for a profile's phrase database lazily and shares it through the
 * provider under a fixed connection id. The first caller to find no connection opens one while
 * holding a class-wide lock. When phrase sync entry 1 needs an incremental update but not a full
 * sync, the phrases are downloaded on a worker pool before the connection is opened. If the server
 * then reports version 1, the schema is patched up to version 2. Otherwise, or if that worker path
 * throws, the connection is opened directly with a new factory.
 */
package com.zenvitor.android.chat.db;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.PayloadPhrasesDbFactory;
import com.zenvitor.android.common.data_access_layer.connection.IRepositoryConnection;
import com.zenvitor.android.database.patches.RecentPhrasesPatch;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.phrasesync.PhraseSync;
import com.zenvitor.android.servers.ThreadPools;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class BaseRepository extends BaseDao {

    /**
     * The lock is static, so all instances of this class and its subclasses share it. Only one of
     * them can open a connection at a time.
     */
    private final static Object lock = new Object();
    private final ProfileContext profile;

    public BaseRepository(ProfileContext profile) {
        super(profile.getAudioClient());
        this.profile = profile;
    }

    private ProfileContext getProfile() {
        return profile;
    }

    @Override
    protected int getConnectionId() {
        // Every instance of this class uses this same id unless a subclass overrides it. They
        // therefore all look up and store one provider connection slot.
        return -8;
    }

    @Override
    protected DbFactory createHelper(DbFactoryProvider provider) {
        return new PayloadPhrasesDbFactory(getProfile());
    }

    @Override
    protected IRepositoryConnection getConnection() {
        final int connectionId = getConnectionId();
        IRepositoryConnection cnn = getProvider().getConnection(connectionId);
        // The first lookup runs without the lock so the common case does not block. The lookup is
        // repeated under the lock because another thread may have opened the connection while this
        // one waited.
        if (cnn == null)
            synchronized (lock) {
                cnn = getProvider().getConnection(connectionId);
                if (cnn == null)
                    cnn = openConnection(connectionId, getProvider());
            }

        return cnn;
    }

    private IRepositoryConnection openConnection(final int connectionId, final DbFactoryProvider provider) {
        final PhraseSync sync = getProfile().getSyncRegistry().get(1);
        // The worker path runs only for an incremental update: needsUpdate true and needsFullSync
        // false. All other combinations go straight to the direct open at the end of the method.
        if (!sync.needsFullSync() && sync.needsUpdate()) {
            try {
                // Downloads the phrases on a worker thread, then opens and upgrades the database
                Future<IRepositoryConnection> future = ThreadPools.executor.submit(new Callable<IRepositoryConnection>() {
                    @Override
                    public IRepositoryConnection call() throws Exception {
                        sync.downloadPhrases();
                        final int version = sync.getServerVersion();
                        final IRepositoryConnection cnn = provider.getConnectionWithFactory(connectionId, createHelper(provider));
                        // A version of 0 skips patching. Any nonzero version below 2 is handed to
                        // upgradeSchema.
                        if (version != 0 && version < 2) {
                            upgradeSchema(version, cnn.openDatabase());
                        }
                        return cnn;
                    }
                });
                // get blocks the calling thread until the download and open have finished. An
                // exception thrown inside call arrives here wrapped, is logged, and the method
                // falls back to the direct open below.
                return future.get();

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        return provider.getConnectionWithFactory(connectionId, createHelper(provider));
    }

    // Applies the patches from the given version up to version 2
    private void upgradeSchema(int version, SQLiteDatabase db) {
        for (int ver = version; ver < 2; ver++) {
            switch (ver) {
                // Only version 1 has a patch. For a start version of -1, for example, the loop
                // visits -1, 0 and 1, and only the pass for 1 applies RecentPhrasesPatch.
                case 1:
                    RecentPhrasesPatch step1 = new RecentPhrasesPatch();
                    step1.apply(db);
                    break;
            }
        }
    }

}
