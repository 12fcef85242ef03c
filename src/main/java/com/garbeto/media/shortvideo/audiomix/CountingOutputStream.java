/*
 * Passes every write and flush on to a wrapped stream and keeps a running total of the bytes
 * written. After each write it hands that total to an optional listener. If the wrapped stream is
 * null, every operation does nothing and the total stays unchanged.
 */
package com.garbeto.media.shortvideo.audiomix;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    /**
     * Cumulative since construction and never reset, so the listener always receives the total so
     * far rather than the size of the last write.
     */
    private long count;
    private OutputStream out;
    private CountListener listener;

    public CountingOutputStream(OutputStream out) {
        this.out = out;
    }

    public void setListener(CountListener listener){
        this.listener = listener;
    }

    @Override
    public void close() throws IOException {
        if(out == null){
            return;
        }
        out.close();
    }

    @Override
    public void flush() throws IOException {
        if(out == null){
            return;
        }
        out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        if(out == null){
            return;
        }
        count++;
        out.write(b);
        if(listener != null){
            listener.onCount(count);
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        if(out == null){
            return;
        }
        count += b.length;
        out.write(b);
        if(listener != null){
            listener.onCount(count);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if(out == null){
            return;
        }
        // Counts len, not b.length, so only the slice actually written is added.
        count += len;
        out.write(b, off, len);
        if(listener != null){
            listener.onCount(count);
        }
    }

    public interface CountListener{
        void onCount(long count);
    }
}
