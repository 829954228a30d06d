/*
 * Parses a fixed little-endian binary header from a byte array by absolute offsets: two ints, a
 * 32-byte UTF-8 title, then five ints ending at byte 60.
 */
package com.zenvitor.android.common.installation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class Header {
    public final int formatId;
    public final int version;
    public final String title;
    public final int fileCount;
    public final int headerSize;
    public final int totalSize;
    public final int flags;
    public final int reserved;


    /**
     * The array must hold at least 60 bytes, because absolute reads up to offset 56 throw
     * IndexOutOfBoundsException otherwise.
     */
    public Header(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        formatId = byteBuffer.getInt(0);
        version = byteBuffer.getInt(4);

        byte[] arTitle = new byte[32];
        for(int i = 0, offset = 8; i < 32; i++, offset++)
            arTitle[i] = byteBuffer.get(offset);
        // All 32 bytes are decoded, so any padding after the title stays in the string.
        title = Charset.forName("utf-8").decode(ByteBuffer.wrap(arTitle)).toString();

        fileCount = byteBuffer.getInt(40);
        headerSize = byteBuffer.getInt(44);
        totalSize = byteBuffer.getInt(48);
        flags = byteBuffer.getInt(52);
        reserved = byteBuffer.getInt(56);
    }

    public boolean isOldVersion() {
        return version <= 1;
    }
}
