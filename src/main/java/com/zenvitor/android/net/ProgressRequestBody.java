/*
 * Wraps a RequestBody so that writing it reports upload progress. writeTo routes the delegate's
 * bytes through a ProgressSink, which counts them. At most every 200 ms, or when the last byte is
 * written, the sink calls the listener with bytes written, total length and speed in bytes per
 * second. Content type and length come from the delegate.
 */
package com.zenvitor.android.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody
{
    public interface ProgressListener
    {
        void onProgress(long bytesWritten, long contentLength, long speed);
    }

    protected final class ProgressSink extends ForwardingSink
    {
        private long bytesWritten = 0;
        private long contentLength = 0;
        /**
         * Starts at 0, so the first write always reports progress.
         */
        private long lastTime;
        private long lastBytes;

        public ProgressSink(Sink delegate)
        {
            super(delegate);
        }


        @Override
        public void write(Buffer source, long byteCount) throws IOException
        {
            super.write( source, byteCount);
            // Length is fetched lazily and retried while it is -1 or 0, so for an unknown length
            // the last-byte check never fires.
            if (contentLength <= 0)
                contentLength = contentLength();

            bytesWritten += byteCount;
            long curTime = System.currentTimeMillis();
            //每200毫秒刷新一次数据
            if (curTime - lastTime >= 200 || bytesWritten == contentLength)
            {
                //计算上传速度
                long diffTime = curTime - lastTime;

                // Prevents a division by zero when two updates land in the same millisecond.
                if (diffTime == 0)
                    diffTime += 1;

                long diffBytes = bytesWritten - lastBytes;
                // Speed in bytes per second, e.g. 51200 bytes over 200 ms gives 51200*1000/200 =
                // 256000.
                long networkSpeed = diffBytes * 1000 / diffTime;

                if (listener != null)
                    listener.onProgress(bytesWritten, contentLength, networkSpeed);

                lastTime = System.currentTimeMillis();  //重置
                lastBytes = bytesWritten;  //重置
            }
        }
    }

    protected RequestBody delegate;
    protected ProgressListener listener;
    protected ProgressSink progressSink;

    public ProgressRequestBody(RequestBody delegate)
    {
        this.delegate = delegate;
    }

    public void setProgressListener(ProgressListener listener)
    {
        this.listener = listener;
    }

    @Override
    public MediaType contentType()
    {
        return delegate.contentType();
    }

    @Override
    public long contentLength()
    {
        // Returns -1, OkHttp's value for unknown length, when the delegate throws.
        long contentLength = -1;
        try {
            contentLength = delegate.contentLength();
        } catch (IOException e) {
            NetLog.printStackTrace(e);
        }
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException
    {
        // Uses a new sink on every write, so counters restart if the body is written again.
        progressSink = new ProgressSink(sink);
        BufferedSink bufferedSink = Okio.buffer(progressSink);
        delegate.writeTo(bufferedSink);
        bufferedSink.flush();
    }
}
