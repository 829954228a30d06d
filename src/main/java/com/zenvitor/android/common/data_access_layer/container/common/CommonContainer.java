/*
 * Persists one CommonContainerModel as text in a fixed file inside a data folder on external
 * storage, created when the class loads. save replaces the file wholesale and load parses it back.
 * Every access except markerExists holds the class lock.
 */
package com.zenvitor.android.common.data_access_layer.container.common;

import android.os.Environment;

import com.zenvitor.android.common.log.LogWriter;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class CommonContainer {

    private static final File dataDir;
    private static final File markerFile;

    static {
        dataDir = new File(Environment.getExternalStorageDirectory(), "data");
        if(!dataDir.exists())
            try {
                //noinspection ResultOfMethodCallIgnored
                dataDir.mkdirs();
            }catch (Exception ex){
                LogWriter.logException(ex);
            }
        markerFile = new File(dataDir, ".hp_cnt");
    }

    public synchronized static void save(CommonContainerModel model) throws Exception {
        writeMarker(model.toString());
    }

    public synchronized static CommonContainerModel load() throws Exception{
        CommonContainerModel vres;
        try {
            vres = new CommonContainerModel(readMarker());
        } catch (Exception ex) {
            // Any read or parse failure, including a missing file, deletes the file and yields an
            // empty model instead of throwing.
            clearMarker();
            vres = new CommonContainerModel();
        }
        return vres;
    }

    private synchronized static boolean clearMarker() throws Exception{
        return !markerExists() || markerFile.delete();
    }

    public static boolean markerExists(){
        return markerFile.exists();
    }

    private synchronized static void writeMarker(String content) throws Exception {
        // If an existing file cannot be deleted, nothing is written and no error is raised. The
        // folder is recreated in case it was removed after the class loaded.
        if (clearMarker()) {
            if (!dataDir.exists())
                dataDir.mkdirs();
            FileUtils.writeStringToFile(markerFile, content);
        }
    }

    private synchronized static String readMarker() throws Exception {
        return FileUtils.readFileToString(markerFile);
    }
}
