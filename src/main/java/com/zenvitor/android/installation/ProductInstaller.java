/*
 * Downloads one product package for a download entry, splits it into local files, and then
 * installs the product into the profile's stores. `run` marks the entry as started, prepares its
 * two target paths, and clears any earlier install of the same name. It then asks the installation
 * manager for a file request that streams the data back into `readStream`. `readStream` checks
 * free space, reads or reuses the header and scheme, and hands the rest of the stream to a
 * `StreamSplitter`. The splitter reports progress through `onProgress`. Errors raised inside
 * `readStream` are kept in `error`, so `run` can rethrow them after the read returns.
 */
package com.zenvitor.android.installation;

import android.os.Build;
import android.os.StatFs;

import com.zenvitor.android.chat.db.ProductRepository;
import com.zenvitor.android.common.entities.products.IProduct;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.EErrorCause;
import com.zenvitor.android.common.installation.FileEntry;
import com.zenvitor.android.common.installation.HandlersConnector;
import com.zenvitor.android.common.installation.Header;
import com.zenvitor.android.common.installation.IFileRequestArgs;
import com.zenvitor.android.common.installation.InstallationException;
import com.zenvitor.android.common.installation.StreamSplitter;
import com.zenvitor.android.common.rest.response.IStreamReader;
import com.zenvitor.android.entities.products.Product;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.web.chat.InstallationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.charset.Charset;

public class ProductInstaller implements StreamSplitter.IProgressListener, IStreamReader, Runnable{
    private final DownloadEntry request;
    private final InstallationManager remote;
    /**
     * Set by `fail` before it throws, so that a failure inside `readStream` still reaches `run`
     * even if the request's `read` does not pass the exception on.
     */
    private InstallationException error;
    /**
     * Counts only the bytes taken from the stream by `read`. `readBytes` uses it to work out how
     * far to skip to reach a requested offset.
     */
    private int bytesRead = 0;
    private ProfileContext account;

    public ProductInstaller(DownloadEntry request, InstallationManager session, ProfileContext profileData) {
        this.request = request;
        remote = session;
        account = profileData;
    }

    @Override
    public void run() {
        AppLogger.logDebug("New Installation");
        try {
            // Status 1 is persisted through the friends store before any file work starts.
            request.setStatus(1);
            account.getSettings().getFriends().update(request);
            request.resetIfMissing();

            ensureDirectory(request.getDatabaseFile());
            ensureDirectory(request.getLocalFile());

            // If a product with the entry's name as its SKU already exists, its rows and both
            // target paths are removed before the new download.
            Product p = account.getSettings().getProductRepository().loadBySku(request.getName());
            if (p != null) {
                ProductCleaner pc = new ProductCleaner(p);
                pc.removeProductData(account);
                ProductCleaner.deleteQuietly(request.getDatabaseFile());
                ProductCleaner.deleteQuietly(request.getLocalFile());
            }

            remote.createFileRequest((IFileRequestArgs) request).read(this);

            // Rethrows a failure recorded during `readStream` so that it goes through the same
            // status mapping in the catch block.
            if (error != null)
                throw error;

            AppLogger.logDebug("files extracted");
            installProduct(request.getProduct(), account);
            request.setStatus(2);
        } catch (Exception ex) {
            // Status mapping on failure: a network error gives status 3. Any other installation
            // error gives status 1 unless the status is already 3. A file request error gives
            // status 3 when a total size is known and 2 otherwise. Anything else gives status 2.
            // The entry is then queued for an update in every case.
            if (ex instanceof InstallationException) {
                InstallationException installationError = (InstallationException) ex;
                if (installationError.getErrorCause() == EErrorCause.NETWORK_ERROR)
                    request.setStatus(3);
                else if (request.getStatus() != 3)
                    request.setStatus(1);
                AppLogger.logUntaggedError(installationError.getCause());
            } else if (ex instanceof FileRequestRemote.FileRequestRemoteException) {
                if (request.getTotalSize() > 0)
                    request.setStatus(3);
                else
                    request.setStatus(2);
            } else {
                request.setStatus(2);
            }
            AppLogger.logUntaggedError(ex);
            remote.queueUpdate(request);
        }
    }

    @Override
    public void onProgress(int totalTransferred, int contentLength, FileEntry transferredFile) throws InstallationException {
        checkInterrupted();

        if (totalTransferred > 0)
            request.setProgress(request.getProgress() + transferredFile.getSize());
        request.setCount(totalTransferred);
    }

    /**
     * A target path that is missing and cannot be created aborts the install with `PAUSE`.
     */
    private void ensureDirectory(File f) throws InstallationException {
        if (!f.exists() && !f.mkdirs())
            throw new InstallationException(EErrorCause.PAUSE);
    }

    private void checkInterrupted() throws InstallationException {
        if (Thread.currentThread().isInterrupted())
            throw new InstallationException(EErrorCause.CANCELLED);
    }

    private void fail(EErrorCause errorType) throws InstallationException {
        error = new InstallationException(errorType);
        throw error;
    }

    //----------------------------------- Start splitting file
    @Override
    public void readStream(InputStream is, int contentLength) throws IOException {
        if (is == null)
            fail(EErrorCause.FILE_NOT_FOUND);

        // Free space is measured on the local file's file system. Before API 18 the int block
        // getters are widened to long before they are multiplied. At least 100 MiB beyond the
        // content length must be free: for a 50 MiB content length, 157,286,400 bytes or fewer
        // fails with `NOT_ENOUGH_SPACE`.
        StatFs stat = new StatFs(request.getLocalFile().getAbsolutePath());
        long defaultBytesAvailable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            long blockSize = stat.getBlockSize();
            defaultBytesAvailable = (long)stat.getAvailableBlocks() * blockSize;
        }else{
            long blockSize = stat.getBlockSizeLong();
            defaultBytesAvailable = stat.getAvailableBlocksLong()	* blockSize;
        }

        if (defaultBytesAvailable <= 100*1024*1024 + contentLength)
            fail(EErrorCause.NOT_ENOUGH_SPACE);

        // A header stored on the entry is reused, and then neither the header nor the scheme is
        // read from this stream. Without one, 60 bytes are read from the current position and kept
        // on the entry.
        Header h = request.getHeader();
        boolean headerExists = h != null;
        if (!headerExists) {
            byte[] headerBytes = readHeaderBytes(is, 60);
            h = new Header(headerBytes);
            request.setHeaderBytes(headerBytes);
        }

            if (!h.isOldVersion())
                fail(EErrorCause.BAD_FILE_FORMAT);

        if (!headerExists) {
            // The scheme is `h.reserved` bytes of UTF-8 starting at offset `h.flags`. Progress
            // starts at `flags + reserved`, the end of the scheme; the count is reset to 0, the
            // size field gets the current time in milliseconds, and the entry is persisted. A
            // database error becomes `BAD_DATABASE`.
            String scheme = readText(is, h.flags, h.reserved);
            request.setToken(h.title);
            request.setScheme(scheme);
            request.setProgress(h.flags + h.reserved);
            request.setCount(0);
            request.setSize(System.currentTimeMillis());
            try {
                account.getSettings().getFriends().update(request);
            } catch (DBaseException e) {
                fail(EErrorCause.BAD_DATABASE);
            }

            AppLogger.logDebug("header and scheme extracted");
        }
        try {
            StreamSplitter streamSplitter = new StreamSplitter(request.getLocalFile(), request.getDatabaseFile());
            streamSplitter.setProgressListener(this);
            // A stored count of 0 starts splitting at file 0, while a count of 5 resumes at 6, the
            // entry after the last one reported.
            int resumeIndex = request.getCount();
            streamSplitter.split(is, request.getFileEntries(), resumeIndex > 0 ? resumeIndex + 1: resumeIndex);
        } catch(InterruptedException | ClosedByInterruptException | InterruptedIOException e) {
            fail(EErrorCause.CANCELLED);
        } catch(SocketException e) {
            fail(EErrorCause.NETWORK_ERROR);
        } catch(Exception stabException) {
            fail(EErrorCause.CANCELLED);
        }
    }

    private byte[] readHeaderBytes(InputStream is, int count) throws IOException {
        return readBytes(is, bytesRead, count);
    }

    /**
     * Skips forward by `offset - bytesRead` when the two differ. For example, after the 60 header
     * bytes a scheme at offset 100 skips 40. The skipped bytes are not added to `bytesRead`. The
     * read loop stops early when `read` returns 0 or -1, leaving the rest of the array as zeros.
     */
    private byte[] readBytes(InputStream is, int offset, int count) throws IOException {
        byte[] bytes = new byte[count];
        int totalBytesRead = 0, readBytes;
        if (offset != bytesRead)
            is.skip(offset - bytesRead);
        do {
            readBytes = is.read(bytes, totalBytesRead, count - totalBytesRead);
            if (readBytes > 0) {
                totalBytesRead = totalBytesRead + readBytes;
                bytesRead = bytesRead + readBytes;
            } else {
                break;
            }
        } while(totalBytesRead < count);

        return bytes;
    }

    private String readText(InputStream is, int offset, int count) throws IOException {
        return decodeText(is, offset, count, Charset.forName("utf-8"));
    }

    private String decodeText(InputStream is, int offset, int count, Charset cs) throws IOException {
        byte[] bf = readBytes(is, offset, count);
        ByteBuffer bb = ByteBuffer.wrap(bf);
        CharBuffer cb = cs.decode(bb);

        return cb.toString();
    }
    //----------------------------------- End splitting file

    private static void installProduct(IProduct product, ProfileContext profile) throws Exception {
        ProductRepository repository = profile.getSettings().getProductRepository();
        repository.update(product);
        HandlersConnector<InstallationHandler> connector = new HandlersConnector<>();
        int productId = product.getId();
        FolderHandler fw = new FolderHandler(productId, connector, profile);
        connector.register(fw);
        GameHandler gh = new GameHandler(productId, connector, profile);
        connector.register(gh);
        ProfileHandler ph = new ProfileHandler(productId, connector, profile);
        connector.register(ph);
        WordInstaller wh = new WordInstaller(productId, connector, profile);
        connector.register(wh);

        try {
            fw.prepare();
            fw.save();
            fw.cleanup();

            gh.begin();
            gh.save();
            gh.cleanup();

            ph.begin();
            ph.save();
            ph.cleanup();

            wh.prepare();
            wh.begin();
            wh.save();
        } catch(Exception e) {
            repository.insert(product);
            fw.rollback();
            gh.rollback();
            ph.rollback();
            wh.cleanup();

            throw new InstallationException(EErrorCause.BAD_DATABASE);
        }
    }
}
