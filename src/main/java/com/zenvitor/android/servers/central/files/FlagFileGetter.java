/*
 * Keeps flag images under the flags directory. When the target file is missing, getFile copies a
 * bundled asset named after the URL's last path segment from the app's "flags" asset folder, so
 * the flag exists without a download.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileGetter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.StoragePaths;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlagFileGetter extends RemoteFileGetter {
	public FlagFileGetter(String sUrl) {
		super(sUrl, new File(StoragePaths.getFlagsPath()));
	}

    @Override
    public File getFile() {
        File file = super.getFile();
        if (!file.exists()){
            // copy the bundled flag from the assets; a partial copy is removed
            InputStream in = null;
            OutputStream out = null;
            // For example, a URL ending in "/de.png" opens the asset "flags/de.png".
            try{
                in = ProgramHelper.getProgramController().getAssets().open(FilenameUtils.concat("flags", FilenameUtils.getName(this.getUrl())));

                out = new FileOutputStream(file);

                copyStream(in, out);

            }catch(Exception e){
                // Any failure, including a missing asset, is swallowed, and the returned File then
                // does not exist; callers still get the path.
                file.delete();
            }finally {
                // closeQuietly ignores null, so this is safe to run when the asset or output
                // failed to open.
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);
            }

        }
        return file;
    }

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1.
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        for(;;){

            int count = in.read(buffer);

            if(count == -1)

                break;

            out.write(buffer, 0, count);

        }
    }
}
