/*
 * Rebuilds TPieces by dropping the table and then running the SQL script bundled as the pieces raw
 * resource. Failures in either step are logged and are not passed on to the caller.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PiecesResetPatch extends AbstractPatch {

	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		try {
			// The script must recreate TPieces after this drop. If the drop throws, the script is
			// not run.
			db.execSQL("DROP TABLE [TPieces]");
			executeScript(db, R.raw.pieces);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
    // Runs each line of the raw resource as a separate SQL statement
    private void executeScript(SQLiteDatabase db, int script) {
    	BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
            		ProgramHelper.getProgramController().getResources().openRawResource(script)));
 
            String line;
            // A statement split across lines fails and ends the loop, so the remaining lines are
            // not executed.
            while ((line = reader.readLine()) != null) {
            	db.execSQL(line);
            }
        } catch (Exception e) {
        	LogWriter.logException(e);
        } finally{
        	if (null != reader){
				try {
					reader.close();
				} catch (IOException e) {}
        	}
        }
    }

}
