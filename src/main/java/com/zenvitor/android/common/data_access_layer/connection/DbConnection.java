/*
 * SQLiteOpenHelper tied to an IDbContext, whose name becomes the database name. onCreate does
 * nothing; schema changes come from the patch list that subclasses supply by overriding
 * createPatches, and executeScript runs a raw SQL resource against a given database.
 */
package com.zenvitor.android.common.data_access_layer.connection;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;
import com.zenvitor.android.common.log.LogWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Используется для работы с базами данных
 */
public class DbConnection extends SQLiteOpenHelper implements IRepositoryConnection {
	private final IDbContext dbContext;
    private Context context;

    /**
     * Replaces the framework's default corruption handling with one that only logs the database
     * path.
     */
    private static final DatabaseErrorHandler corruption = new DatabaseErrorHandler(){

        @Override
        public void onCorruption(SQLiteDatabase sqLiteDatabase) {
            LogWriter.logInfo(sqLiteDatabase.getPath());
        }
    };

	public DbConnection(Context context, IDbContext dbContext, int version) {
		super(context, dbContext.getName(), null, version, corruption);
		this.dbContext = dbContext;
        this.context = context;
	}

	@Override
	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}

	@Override
	public IDbContext getDbContext() {
		return dbContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ничего не делаем
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		List<AbstractPatch> patches = createPatches();

		// The patch at index i upgrades from version i+1. With oldVersion 2 and four patches,
		// indices 1 to 3 run; the loop goes to the end of the list, not to newVersion.
		for (int i = oldVersion - 1; i < patches.size(); ++i) {
			AbstractPatch patch = patches.get(i);
			patch.apply(db);
		}
	}

    protected synchronized void executeScript(SQLiteDatabase db, int rawResource){
        BufferedReader reader = null;
        try {
            // Each line runs as its own statement, so every SQL statement in the resource must sit
            // on one line. A failure is logged and rethrown unchecked.
            reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawResource)));
            String line;
            while ((line = reader.readLine()) != null) {
                db.execSQL(line);
            }
        } catch (Exception ex) {
            LogWriter.logException(ex);
            throw new RuntimeException(ex);
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                }
        }
    }
	
	protected List<AbstractPatch> createPatches() {
		return new ArrayList<AbstractPatch>();
	}



    @Override
    public synchronized void close() {
        super.close();
    }

    public boolean destroy(){
        close();
        // Returns whether Context.deleteDatabase removed the file; closing first releases the open
        // handle.
        return context.deleteDatabase(this.getDatabaseName());
    }
}
