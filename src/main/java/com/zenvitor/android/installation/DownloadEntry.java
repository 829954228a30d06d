/*
 * Tracks one product download: its numeric status, progress, file count, priority, a JSON file
 * scheme, a token and raw header bytes. It mirrors status and progress onto the product's
 * ProductAction. Status codes map to EProductAction values through toProductAction, and
 * applyStatus sends either the progress or -1 to the product. The scheme is parsed lazily into
 * FileEntry objects. The sizes of the first count entries plus two header fields give the byte
 * offset that getRequestType returns. Local and database files are built from the product name on
 * first use and then cached.
 */
package com.zenvitor.android.installation;

import com.zenvitor.android.common.entities.products.IProduct;
import com.zenvitor.android.common.installation.EProductAction;
import com.zenvitor.android.common.installation.FileEntry;
import com.zenvitor.android.common.installation.Header;
import com.zenvitor.android.common.installation.IDownloadEntry;
import com.zenvitor.android.common.installation.ProductAction;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.products.Product;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEntry implements IDownloadEntry {
    /**
     * Leaves profile and product null, so setProduct or loadProduct must run before any method
     * that reads the product, and getDatabaseFile cannot work on an entry built here.
     */
    public DownloadEntry(File localFolder) {
        m_localFolder = localFolder;
    }

    public DownloadEntry(ProfileContext profile, IProduct product, int status, File localFolder) {
        this(localFolder);
        m_profile = profile;
        // The product is set before the status. setProduct first syncs the action for status 0,
        // which is NONE, and setStatus then replaces it with the real action.
        setProduct(product);
        setStatus(status);
    }

    private ProfileContext m_profile;
    private int m_entryId;
    private int m_status;
    /**
     * Progress, count and priority are volatile so that a write on one thread is seen by readers
     * on other threads.
     */
    private volatile int m_progress;
    private volatile int m_count;
    private volatile int m_priority;
    private String m_scheme = "";
    private String m_token = "";
    private IProduct m_product;
    /**
     * Raw header bytes; getHeader parses them only when they are exactly 60 bytes long.
     */
    private byte[] m_abHeader = new byte[0];
    private File m_localFolder;
    private File m_localFile;
    private File m_dbFile;
    private Future<?> m_task;
    private long m_size;
    private List<FileEntry> m_files;

    @Override
    public int getId() {
        return m_entryId;
    }

    public void setId(int entryId) {
        m_entryId = entryId;
    }

    @Override
    public int getStatus() {
        return m_status;
    }

    public void setStatus(int status) {
        // Pushing the action only when a product exists lets the status be set before the product
        // is loaded.
        m_status = status;
        if (m_product != null) {
            EProductAction action = getAction();
            m_product.getAction().setCurrentAction(action);
        }
    }

    @Override
    public byte[] getData() {
        return m_abHeader;
    }

    public void setHeaderBytes(byte[] m_abHeader) {
        this.m_abHeader = m_abHeader;
    }

    public EProductAction getAction() {
        return toProductAction(getStatus());
    }

    /**
     * Maps stored status codes: 1 is installing, 3 paused, 4 uninstalling, 5 and 6 waiting. Code 2
     * and any other code give NONE, so only resolveStatus tells status 2 apart.
     */
    private static EProductAction toProductAction(int status) {
        EProductAction action;
        switch (status) {
            case 1: {
                action = EProductAction.INSTALLATION;
                break;
            }
            case 3: {
                action = EProductAction.PAUSE;
                break;
            }
            case 4: {
                action = EProductAction.UNINSTALLING;
                break;
            }
            case 5:
            case 6: {
                action = EProductAction.WAIT;
                break;
            }
            default:
                action = EProductAction.NONE;
        }
        return action;
    }

    @Override
    public int getProgress() {
        return m_progress;
    }

    public void setProgress(int progress) {
        m_progress = progress;
    }

    @Override
    public int getCount() {
        return m_count;
    }

    public void setCount(int count) {
        m_count = count;
    }

    @Override
    public int getPriority() {
        return m_priority;
    }

    public void setPriority(int priority) {
        m_priority = priority;
    }

    @Override
    public String getChecksum() {
        // Relies on a product being set; with none this fails with a NullPointerException.
        return m_product.toString();
    }

    /**
     * On malformed JSON the error is only logged and the current product stays in place.
     */
    public void loadProduct(String value) {
        try {
            JSONObject product = new JSONObject(value);
            setProduct(new Product(product));
        } catch (JSONException e) {
            AppLogger.logUntaggedError(e);
        }
    }

    public IProduct getProduct() {
        return m_product;
    }

    /**
     * The product must be non-null. Its action is synced at once to the current status and
     * progress, and its timestamp, narrowed to int, becomes the priority.
     */
    public void setProduct(IProduct product) {
        m_product = product;
        ProductAction productAction = m_product.getAction();
        productAction.setCurrentAction(getAction());
        productAction.setProgress(getProgress());
        setPriority((int) m_product.getTimestamp());
    }

    @Override
    public String getTarget() {
        return m_scheme;
    }

    public void setScheme(String value) {
        m_scheme = value;
        // Dropping the parsed list makes the next getFileEntries parse the new scheme.
        m_files = null;
    }

    @Override
    public String getFileName() {
        return m_token;
    }

    public void setToken(String value) {
        m_token = value;
    }

    public String getName() {
        return getProduct().getName();
    }

    @Override
    public String getFolder() {
        return getProduct().getUrl();
    }

    @Override
    public long getTotalBytes() {
        return m_size;
    }

    public void setSize(long m_size) {
        this.m_size = m_size;
    }

    /**
     * Clears everything tied to a partial download but keeps the status, size and header.
     */
    private void reset() {
        setProgress(0);
        setCount(0);
        setPriority(0);
        setToken("");
        setScheme("");
    }

    public File getLocalFile() {
        if (m_localFile == null) {
            // The name is read once, so renaming the product later does not move this cached file.
            m_localFile = new File(m_localFolder, getName());
        }
        return m_localFile;
    }

    public File getDatabaseFile() {
        if (m_dbFile == null) {
            // Needs the profile's audio client; the path is built on the first call and cached.
            File container = ProgramHelper.getProgramController().getDatabasePath(m_profile.getAudioClient().getDataDir());
            m_dbFile = new File(container, getName());
        }
        return m_dbFile;
    }

    public void resetIfMissing() {
        // A download that has progress but whose local file is gone starts again from zero, so its
        // progress cannot point into a file that no longer exists.
        if (getProgress() > 0 && !getLocalFile().exists()) {
            reset();
        }
    }

    public Future<?> getTask() {
        return m_task;
    }

    public void setTask(Future<?> task) {
        m_task = task;
    }

    public void applyStatus() {
        // Sends the product either the current progress or -1 for status 2, together with the
        // priority.
        int status = resolveStatus();

        ProductAction action = getProduct().getAction();
        action.updateProgress(status, m_priority);
    }

    public void reapplyAction() {
        ProductAction action = getProduct().getAction();
        // Takes any pending action off the product's ProductAction and notifies it again; a null
        // from consumeAction means there is nothing to repeat.
        EProductAction productAction = action.consumeAction();
        if (productAction != null)
            action.notifyAction(productAction);
    }

    /**
     * Example: status 2 gives -1 whatever the progress; status 1 with progress 40 gives 40.
     */
    private int resolveStatus() {
        int status;
        switch (getStatus()) {
            case 2:
                status = -1;
                break;
            default:
                status = m_progress;
                break;
        }
        return status;
    }

    public List<FileEntry> getFileEntries() {
        // An unparsable scheme leaves m_files null, so every call tries to parse again and returns
        // null.
        if (m_files == null)
            m_files = parseFileEntries(getTarget());
        return m_files;
    }

    /**
     * Any text that is not a JSON array yields null instead of throwing.
     */
    private static List<FileEntry> parseFileEntries(String value) {
        JSONArray json;
        try {
            json = new JSONArray(value);
            AppLogger.logDebug("scheme is parsed");
        } catch (JSONException e) {
            return null;
        }
        List<FileEntry> files = JsonHelper.toList(json, FileEntry.creator);
        return files;
    }

    /**
     * Sums the sizes of the first count file entries, walking down from index count-1. It returns
     * 0 when count is 0, when there is no parsed scheme, or when there are fewer entries than
     * count. Example: count 2 with sizes 100, 250 and 900 gives 350.
     */
    public int getTotalSize() {
        int totalSize = 0;
        int count = getCount();
        if (count > 0) {
            List<FileEntry> fileEntries = getFileEntries();
            if (fileEntries != null && fileEntries.size() >= count) {
                for (--count; count >= 0; --count)
                    totalSize += fileEntries.get(count).getSize();
            }
        }
        return totalSize;
    }

    public Header getHeader() {
        byte[] resBytes = getData();
        // Null unless the data is exactly 60 bytes, so callers must handle a missing header.
        Header header = resBytes == null || resBytes.length != 60 ? null : new Header(resBytes);
        return header;
    }

    @Override
    public int getRequestType() {
        // Without a parsed header this is 0. Otherwise it is the total size of the counted files
        // plus header.flags and header.reserved; for example 350 + 10 + 2 gives 362.
        Header header = getHeader();
        int size;
        if (header == null) {
            size = 0;
        } else {
            size = getTotalSize() + header.flags + header.reserved;
        }
        return size;
    }
}
