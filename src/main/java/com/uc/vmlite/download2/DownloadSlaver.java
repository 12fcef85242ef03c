/*
 * Downloads one byte range of a URL into a ".tmp" file beside its output path and renames it to
 * the output path when done, running as a Runnable on an executor. run opens a ranged connection
 * that resumes after the bytes already in the temp file, checks the status and Content-Range, then
 * streams the body into the file while watching for stalls and low disk space. The outcome is
 * reported to the Listener as onSuccess, onFailed or onQuit, with onProgress calls during reading.
 * quit may be called from another thread and is polled in the read loop; the success and failed
 * flags are set by the owner, not by run.
 */
package com.uc.vmlite.download2;

import android.os.Process;
import android.os.StatFs;

import com.uc.vmlite.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/*
负责执行一个下载分片的任务，可运行在一个线程上
 */
public class DownloadSlaver implements Runnable
{
    private Network                         downloader;
    private RandomAccessFile                outputFile;
    private InputStream                     inputStream;
    private File                            tempFile;
    private File                            parentDir;
    private String                          url;
    private DefaultNetwork.ByteRange        range;
    private DefaultNetwork.RequestOptions   config;

    /**
     * volatile because quit() is called from other threads while run reads the flag in its loop.
     */
    private volatile boolean                quit;
    /**
     * Response code of the last connection; copied into errors raised after the connection opened.
     */
    private int                             httpCode;
    /**
     * Set just before a read or write exception is rethrown, so run can attach it to the wrapping
     * DownloadException.
     */
    private int                             errorCode;
    private boolean                         failed;
    private boolean                         success;

    /**
     * Bytes already in the temp file plus the response Content-Length; together with writtenBytes
     * it gives the progress that the owner sums across parts.
     */
    private long                            totalBytes;
    private long                            writtenBytes;

    /**
     * Offsets of this part within the whole remote file; rangeEnd stays 0 or -1 when the part runs
     * to the end of the file.
     */
    private long                            rangeStart;
    private long                            rangeEnd;

    private File                            file;
    private int                             id;

    /**
     * 48 KiB (4096 * 12) buffer, reused for every read and write.
     */
    private byte[]                          buffer;
    private Listener  listener;
    private DownloadException  error;
    private Network.Connection response;

    public DownloadSlaver(int id, String url, String outputPath, DefaultNetwork.RequestOptions config)
    {
        this.id = id;
        this.config = config;
        this.url = url;
        this.rangeStart = 0;
        this.rangeEnd = 0;
        file = new File(outputPath);
        // Bytes arrive in this temp file first; its length is the resume point for later attempts,
        // including retries of the same slaver.
        tempFile = new File(outputPath + ".tmp");

        if (!tempFile.exists())
        {
            try
            {
                // A failure here is only logged; openConnection then requests from offset 0, and
                // RandomAccessFile creates the file when it opens it.
                tempFile.createNewFile();
            }
            catch (IOException e)
            {
                LogUtils.Logger.error(e, "create temp file error", new Object[0]);
            }
        }

        try
        {
            // parentDir is used for free-space checks; when it is null, readStream skips them.
            parentDir = tempFile.getParentFile();
        }
        catch (Throwable ignored)
        {
        }

        buffer = new byte[4096 * 12];
        success = false;
        failed = false;
    }

    @Override
    public void run()
    {
        try
        {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The network step is skipped when the output file already holds at least rangeEnd -
            // rangeStart bytes, e.g. a 250-byte file for part 250..500. For a single part with
            // rangeEnd -1 the difference is negative, so any existing output file counts as
            // complete.
            if (!file.exists() || (file.length() < (rangeEnd - rangeStart)))
            {
                response = openConnection();
                checkResponseCode();
                inputStream = response.getInputStream();
                readStream(inputStream);
            }
            LogUtils.Logger.debug("finish copyFromNetwork mQuit:" + quit);

            // Streams are closed before the listener runs so the owner can rename or combine files
            // right after the callback.
            closeQuietly();

            if (listener != null)
            {
                if (quit)
                {
                    listener.onQuit(this);
                }
                else
                {
                    if (tempFile.exists() && tempFile.length() > 0)
                    {
                        // An empty or missing temp file is not renamed, so an output file finished
                        // earlier keeps its content.
                        tempFile.renameTo(file);
                    }

                    listener.onSuccess(this);

                    //noinspection ResultOfMethodCallIgnored
                    tempFile.delete();
                }
            }
        }
        catch (Throwable ex)
        {
            LogUtils.Logger.error(ex, "offline video task failed error, mQuit:" + quit + "， mHttpCode=" + httpCode + ", mRange=" + range, new Object[0]);

            closeQuietly();

            if (listener != null)
            {
                if (quit)
                {
                    listener.onQuit(this);
                }
                else
                {
                    // A DownloadException from the status check or the space check keeps its own
                    // codes; anything else is wrapped with the last HTTP code and errorCode.
                    if (ex instanceof DownloadException)
                    {
                        error = (DownloadException) ex;
                    }
                    else
                    {
                        error = DownloadException.ofCode(httpCode, ex);
                        error.setErrorCode(errorCode);
                    }
                    listener.onFailed(this, error);
                }
            }
        }
    }

    private Network.Connection openConnection() throws IOException
    {
        // The default range asks from offset 0 with an open end (-1).
        range = new DefaultNetwork.ByteRange();
        range.start = 0;
        range.end = -1;

        //if the temp file exists, resume after the bytes it already holds.
        if (tempFile.exists())
        {
            // Example: a part starting at 250 with 100 bytes already in the temp file resumes at
            // 350, up to rangeEnd when one is set.
            range.start = rangeStart + tempFile.length();
            if (rangeEnd > 0)
            {
                range.end = rangeEnd;
            }
        }

        downloader = new DefaultNetwork();
        response = downloader.openWithOptions(url, config, range);

        httpCode = response.getResponseCode();
        errorCode = 0;

        // With an open end, the end is taken from Content-Length, or from the Content-Range total
        // when the length is 0 or less.
        if (range.end == -1)
        {
            long contentLength = response.getContentLength();
            long contentRangeTotal = response.getRangeTotal();
            range.end = contentLength <= 0 ? contentRangeTotal : contentLength;
        }

        writtenBytes = tempFile.length();
        // totalBytes counts the bytes already on disk, since the response carries only the
        // remainder.
        totalBytes = tempFile.length() + response.getContentLength();
        outputFile = new RandomAccessFile(tempFile, "rw");
        // Writes go after the existing bytes so a resumed part continues where it stopped.
        outputFile.seek(tempFile.length());
        // Resets any error left over from an earlier attempt of this slaver.
        error = DownloadException.EMPTY;
        LogUtils.Logger.debug("get httpcode:" + httpCode);
        return response;
    }

    /**
     * Accepts 200 only for a request from offset 0, since a full body written after a resume
     * offset would duplicate data; accepts 206 only when Content-Range parses and starts at the
     * requested offset. 403 becomes error code -9002 and any other status -2100, each with the
     * range and headers in the message.
     */
    private void checkResponseCode() throws DownloadException
    {
        if (this.httpCode == HttpURLConnection.HTTP_OK)
        {
            if (this.range.start != 0)
            {
                Map headers = response.getResponseHeaders();
                String requestRange = response.getRequestRange();

                throw DownloadException.ofCodes(httpCode, -2001, "startPos:startPos!=0 range=" + this.range + ", requestRange=" + requestRange + ", headers=" + headers + ", url=" + this.url);
            }
        }
        else if (this.httpCode == HttpURLConnection.HTTP_PARTIAL)
        {
            String requestRange = response.getRequestRange();
            if (response.parseContentRange())
            {
                if (response.getRangeStart() != this.range.start)
                {
                    throw DownloadException.ofCodes(httpCode, -2062, "[-2062] range=" + this.range + ", requestRange=" + requestRange + ", headers=" + response.getContentRange() + ", url=" + this.url);
                }
            }
            else
            {
                throw DownloadException.ofCodes(httpCode, -2063, "Content-Range format error range=" + this.range + ", requestRange=" + requestRange + ", headers=" + response.getContentRange());
            }
        }
        else if (this.httpCode == HttpURLConnection.HTTP_FORBIDDEN)
        {
            Map headers = response.getResponseHeaders();
            String requestRange = response.getRequestRange();
            throw DownloadException.ofCodes(httpCode, -9002, "unexpected error code, range=" + this.range + ", requestRange=" + requestRange + ", headers=" + headers + ", url=" + this.url);
        }
        else
        {
            Map headers = response.getResponseHeaders();
            String requestRange = response.getRequestRange();
            throw DownloadException.ofCodes(httpCode, -2100, "unexpected error code, range=" + this.range + ", requestRange=" + requestRange + ", headers=" + headers + ", url=" + this.url);
        }
    }

    /**
     * Reads until end of stream, quit, or an exception. Zero-byte reads start a stall timer that
     * throws ConnectTimeoutException once they have lasted over 30 s, and any data resets it; each
     * pass then calls onProgress if 300 ms have passed and checks free space.
     */
    private void readStream(InputStream inputStream) throws DownloadException, IOException
    {
        long beforeTime = System.currentTimeMillis();
        long timeoutStartTime = -1L;
        while (!quit)
        {
            int bytesRead;
            try
            {
                bytesRead = inputStream.read(this.buffer, 0, this.buffer.length);
                if (bytesRead == -1)
                {
                    return;
                }
                writtenBytes += bytesRead;
            }
            catch (Exception e)
            {
                errorCode = -9007;
                throw e;
            }

            // A quit raised during the read drops that chunk without writing it.
            if (quit)
            {
                break;
            }

            long afterTime = System.currentTimeMillis();

            if (bytesRead == 0)
            {
                if (timeoutStartTime > 0)
                {
                    if ((System.currentTimeMillis() - timeoutStartTime) > 30 * 1000)
                    {
                        throw new ConnectTimeoutException("connection time out.");
                    }
                }
                else
                {
                    timeoutStartTime = System.currentTimeMillis();
                }
            }
            else
            {
                writeBuffer(0, bytesRead);
                timeoutStartTime = -1L;
            }

            // afterTime is taken before the write and the space check, so the 300 ms interval is
            // measured between reads.
            if ((afterTime - beforeTime) >= 300)
            {
                if (listener != null)
                {
                    listener.onProgress(this);
                }
                beforeTime = afterTime;
            }

            if (parentDir != null)
            {
                // Free space is checked after every chunk; under 8192 bytes, or a path StatFs
                // cannot read, aborts the download with error code -9011.
                checkAvailableSpace(parentDir.getAbsolutePath());
            }
        }
    }


    /**
     * Locks outputFile because closeQuietly closes it under the same lock. Disk-full messages map
     * to -9011, the same code checkAvailableSpace uses, and other write failures map to -9010.
     */
    private void writeBuffer(int start, int len) throws IOException
    {
        if (outputFile == null)
        {
            return;
        }
        synchronized (outputFile)
        {
            try
            {
                outputFile.write(buffer, start, len);
            }
            catch (Exception e)
            {
                String msg = e.toString();
                if ((msg.indexOf("No space left") >= 0) || (msg.indexOf("No Space Left") >= 0))
                {
                    errorCode = -9011;
                }
                else
                {
                    errorCode = -9010;
                }
                throw e;
            }
        }
    }

    private void checkAvailableSpace(String diskPath) throws DownloadException
    {
        long availableSize = getAvailableSpace(diskPath);
        if (availableSize < 8192)
        {
            throw DownloadException.ofCodes(httpCode, -9011, "**[No space left], avilableSize=" + availableSize);
        }
    }

    /**
     * Returns free bytes as available blocks times block size, and 0 if StatFs fails, which
     * checkAvailableSpace then treats as no space.
     */
    public static long getAvailableSpace(String diskPath)
    {
        long availableSize = 0;
        try
        {
            StatFs fileStats = new StatFs(diskPath);
            long blockSize = fileStats.getBlockSize();
            long availableBlocks = fileStats.getAvailableBlocks();
            availableSize = availableBlocks * blockSize;
        }
        catch (Exception e)
        {
            availableSize = 0;
        }

        return availableSize;
    }

    /**
     * Closing errors are swallowed so the outcome report in run still happens; outputFile is
     * nulled only after a successful close, and after that writeBuffer does nothing.
     */
    private void closeQuietly()
    {
        try
        {
            if (inputStream != null)
            {
                inputStream.close();
            }
            inputStream = null;
        }
        catch (Throwable e)
        {
            LogUtils.Logger.debug("DownloadSlaver closeAndReset error", e);
        }

        response = null;

        if (outputFile != null)
        {
            synchronized (outputFile)
            {
                try
                {
                    outputFile.close();
                    outputFile = null;
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }

    public void quit()
    {
        quit = true;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Set by the owner when it gives up on this slaver; run itself never changes it.
     */
    public void setFailed(boolean failed)
    {
        this.failed = failed;
    }

    public boolean isFailed()
    {
        return failed;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    public long getWrittenBytes()
    {
        return writtenBytes;
    }

    public void setRangeStart(long rangeStart)
    {
        this.rangeStart = rangeStart;
    }

    public void setRangeEnd(long rangeEnd)
    {
        this.rangeEnd = rangeEnd;
    }

    public String getUrl()
    {
        return url;
    }

    public DownloadException getError()
    {
        return error;
    }

    public File getFile()
    {
        return file;
    }

    public int getHttpCode()
    {
        return httpCode;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Callbacks are made on the thread that runs this slaver.
     */
    public interface Listener
    {
        void onSuccess(DownloadSlaver task);
        void onFailed(DownloadSlaver task, DownloadException exception);
        void onQuit(DownloadSlaver task);
        void onProgress(DownloadSlaver task);
    }
}
