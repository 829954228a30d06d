/*
 * Splits one input stream holding several files back to back into separate files, using each
 * entry's size from an ordered list to find where it ends. The first entry goes to the database
 * directory. Later entries go to storage or, after a folder entry, to a subdirectory named after
 * that folder. A shared Buffer carries bytes that a read pulled past one entry's end over to the
 * next entry, and every target path is checked to stay inside its directory.
 */
package com.zenvitor.android.common.installation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class StreamSplitter {
    private final static int WRITE_SIZE = 0x10000;
    private IProgressListener progressListener;
    private final File storage;
    private final File dbDirectory;
    private final ByteBuffer writeBuffer;

    public void setProgressListener(IProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public StreamSplitter(File storage, File dbDirectory) {
        this.storage = storage;
        this.dbDirectory = dbDirectory;
        writeBuffer = ByteBuffer.allocate(WRITE_SIZE);
    }

    /**
     * With indexOffset 0 the stream must start at the first entry and the list must be non-empty.
     * Any other value resumes at that index, and the target folder is restored from the nearest
     * folder entry at or before it.
     */
    public void split(InputStream inputStream, List<FileEntry> akEntries, int indexOffset) throws IOException, InterruptedException {
        Buffer buffer = new Buffer(WRITE_SIZE);
        File target = storage;
        if (indexOffset == 0)
        {
            FileEntry entry = akEntries.get(0);
            copyEntry(inputStream, entry, dbDirectory, buffer);
            indexOffset = 1;
        }
        else {
            FileEntry previous = findPreviousEntry(akEntries, indexOffset);
            if (previous != null)
                entryFile(target, previous);
            target = resolveEntryDir(previous, target);
        }

        // Folder entries are resolved against storage itself, so folders do not nest. The first
        // entry copied above gets no progress report.
        for (int i = indexOffset; i < akEntries.size(); ++i) {
            FileEntry entry = akEntries.get(i);
            if (entry.getType() > 0) {
                entryFile(storage, entry);
                target = resolveEntryDir(entry, storage);
            }
            copyEntry(inputStream, entry, target, buffer);
            notifyProgress(i, akEntries.size(), entry);
        }
    }

    private void writeChunk(FileChannel channel, Buffer buffer, int offset, int length) throws IOException, InterruptedException {
        writeBuffer.clear();
        writeBuffer.put(buffer.data, offset, length);
        writeBuffer.flip();
        while(writeBuffer.hasRemaining())
            channel.write(writeBuffer);
    }

    /**
     * Copies exactly entry.getSize() bytes, first from bytes left in the buffer and then from
     * fresh reads. Example with 65536-byte reads and a 100000-byte entry: the first read is
     * written whole (total 65536). The second needs only 100000 - 65536 = 34464 bytes, so offset
     * becomes 34464 and available becomes 31072, which are kept for the next entry.
     */
    private void copyEntry(
            InputStream inputStream, 
            FileEntry entry, 
            File directory, 
            Buffer buffer) throws IOException, InterruptedException {
        FileChannel channel = new FileOutputStream(entryFile(directory, entry), false).getChannel();
        try {
        int total = 0;
        if (buffer.available > 0)
        {
            // The whole entry is already buffered, so only the buffer position moves and the
            // stream is not read.
            if (buffer.available >= entry.getSize()) {
                writeChunk(channel, buffer, buffer.offset, entry.getSize());
                buffer.advance(entry.getSize());
                channel.close();
                return;
            }
            writeChunk(channel, buffer, buffer.offset, buffer.available);
            total = buffer.available;
            buffer.reset();
        }

        int readSize;
        while((readSize =  inputStream.read(buffer.data, 0, buffer.data.length)) > 0) {
            int size = total + readSize;
            if (size < entry.getSize()) {
                writeChunk(channel, buffer, 0, readSize);
                total += readSize;
                continue;
            }

            buffer.offset = entry.getSize() - total;
            writeChunk(channel, buffer, 0, buffer.offset);
            channel.close();
            buffer.available = readSize - buffer.offset;
            break;
        }
        // A stream that ends before the declared size has been copied fails here.
        if (readSize <= 0 && total < entry.getSize())
            throw new IOException("Stream ended before entry was complete: " + entry.getName());
        } finally {
            channel.close();
        }
    }

    /**
     * Rejects names whose canonical path leaves the directory, such as ../x; a path equal to the
     * directory itself is accepted.
     */
    private static File entryFile(File directory, FileEntry entry) throws IOException {
        File file = new File(directory, entry.getName());
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix))
            throw new IOException("Entry outside of target directory: " + entry.getName());
        return file;
    }

    private static File resolveEntryDir(FileEntry entry, File directory) {
        if (entry != null) {
            directory = new File(directory, entry.getName());
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Walks back from startIndex, inclusive, down to index 1 and returns the first folder entry,
     * or null; index 0 is never considered.
     */
    private FileEntry findPreviousEntry(List<FileEntry> entries, int startIndex) {
        FileEntry result = null;
        if (startIndex >= 1) {
            for (int i = startIndex; i > 0; --i) {
                result = entries.get(i);
                if (result.getType() <= 0)
                    result = null;
                else break;
            }
        }
        return result;
    }

    private void notifyProgress(int index, int maxTotal, FileEntry entry) throws InstallationException {
        IProgressListener listener = progressListener;
        if (listener != null) {
            listener.onProgress(index, maxTotal, entry);
        }
    }

    /**
     * offset marks where unconsumed bytes start in data and available counts them; reads seldom
     * line up with entry boundaries, so leftovers must outlive one copyEntry call.
     */
    private static class Buffer {
        int offset;
        int available;
        byte[] data;

        private Buffer(int size) {
            data = new byte[size];
        }

        public void reset() {
            this.offset = 0;
            this.available = 0;
        }

        public void advance(int size) {
            this.offset += size;
            this.available -= size;
        }
    }

    /**
     * Declared to throw InstallationException so a listener can abort the split midway.
     */
    public static interface IProgressListener {
        void onProgress(int nPosition, int nTotal, FileEntry entry) throws InstallationException;
    }

}
