/*
 * Downloads one URL to a local path, splitting it into four ranges run in parallel by
 * DownloadSlaver instances when the server honours range requests, or into a single whole-file
 * slaver otherwise. run probes the length and range support, returns early if the target already
 * has that length, computes the parts, starts one slaver per part on the shared executor, then
 * blocks its own thread polling progress every 300 ms. Slaver callbacks mark parts as succeeded or
 * failed under the slaverMap lock, combine the parts into the target once all succeed, and clear
 * the map, which ends the polling. The final outcome goes to the Listener as onCancel, onComplete
 * or onFailed, in that priority.
 */
package com.uc.vmlite.download2;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.LogUtils;
import com.uc.vmlite.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

/*
负责执行一个分段下载的任务
 */
public class SegmentedDownloadTask implements Runnable
{
    //download url
    private String                                 url;
    //local file path.
    private String                                 path;
    private ExecutorService                        executor;
    private Listener                               listener;
    /**
     * Persisted metadata: fileSize holds the last known length and status the part count, 1 or 4,
     * both compared on each run to decide needReset.
     */
    private DownloadManager.DownloadMeta           config;
    //分段
    private String[]                               partPaths;
    /**
     * Slaver ids by part index, used to look slavers up in slaverMap when summing progress.
     */
    private int[]                                  slaverIds;
    private int                                    slaverIdSeq  = 0;
    /**
     * Live slavers keyed by id; its monitor is also held while success and failure flags, finished
     * and the combine step are updated.
     */
    private ArrayMap<Integer, DownloadSlaver>      slaverMap;
    /**
     * Set when the probed length or part count differs from config, so existing part files are
     * deleted before the parts start.
     */
    private boolean                                needReset;

    private long[]                                 rangeStarts;
    private long[]                                 rangeEnds;
    private boolean               cancelled;
    private boolean               finished;
    private long                  totalLength;
    private int                   httpCode;
    private SlaverRetryStrategy retryPolicy;
    private String                statusMessage;
    private DownloadException     error;

    public SegmentedDownloadTask(ExecutorService executor, DownloadManager.DownloadMeta config, String downloadUrl, String localPath)
    {
        this.executor = executor;
        this.config = config;
        this.retryPolicy = new SlaverRetryStrategy();
        slaverMap = new ArrayMap<>();
        url = downloadUrl;
        {
            this.path = localPath;
        }
        // EMPTY means no failure has been recorded yet.
        this.error = DownloadException.EMPTY;
    }

    @Override
    public void run()
    {
        try
        {
            LogUtils.Logger.debug("performDownload path=" + path + ", url=" + url);

            requestFileLength();

            // The early return skips splitting and all slavers; checkExistingFile has already sent
            // onComplete.
            if (checkExistingFile())
            {
                return;
            }

            separateDownloadFile();

            if (listener != null)
            {
                listener.onStart(SegmentedDownloadTask.this);
            }

            // Slavers left from an earlier run are told to quit before the map is rebuilt.
            synchronized (slaverMap)
            {
                if (slaverMap.size() > 0)
                {
                    for (DownloadSlaver slaver : slaverMap.values())
                    {
                        slaver.quit();
                    }
                }
                slaverMap.clear();

                // cancelled is read under the same lock cancel takes, so a cancel made before this
                // point starts no parts.
                for (int i = 0; i < partPaths.length && !cancelled; i++)
                {
                    DownloadSlaver slaverTask = createSlaver(url, partPaths[i], rangeStarts[i], rangeEnds[i]);
                    startSlaver(slaverTask);
                    slaverIds[i] = slaverTask.getId();
                    slaverMap.put(slaverIds[i], slaverTask);
                }
            }

            // Blocks this thread until the download ends; the final listener call is made from
            // inside.
            sampleProgress();
        }
        catch (Exception e)
        {

            // Probe and setup failures are reported with the probe's HTTP code; without a listener
            // they are only logged.
            if (listener != null)
            {
                error = DownloadException.ofCode(httpCode, e);
                listener.onFailed(this, error);
            }

            LogUtils.Logger.error(e, "run master error", new Object[0]);
        }
    }

    private void requestFileLength() throws IOException
    {
        LogUtils.Logger.debug("requestFileLength start");

        DefaultNetwork.RequestOptions options = createLengthRequest();
        DefaultNetwork.ByteRange range = createRangeRequest();
        // Opens the whole URL only to read its headers; the body stream is closed right after.
        Network.Connection lengthResponse = createDownloader().openWithOptions(url, options, range);

        long contentLength = lengthResponse.getContentLength();
        long contentRangeTotal = lengthResponse.getRangeTotal();
        // Content-Length, or the Content-Range total when the length is 0 or less, becomes
        // totalLength.
        range.end = contentLength <= 0L ? contentRangeTotal : contentLength;

        totalLength = range.end;
        httpCode = lengthResponse.getResponseCode();
        lengthResponse.getInputStream().close();

        if (totalLength != config.fileSize)
        {
            needReset = true;
        }

        // status 1 means a single part; 4 is chosen only when the length is known and a mid-file
        // range request succeeds, and separateDownloadFile uses the value as the part count.
        int status = 1;

        boolean canPart = requestPartFileLength();
        if (totalLength > 0 && canPart)
        {
            status = 4;
        }

        if (status != config.status)
        {
            needReset = true;
        }
        config.status = status;
        config.fileSize = totalLength;

        LogUtils.Logger.debug("requestFileLengthIfNeed success length=" + totalLength);
    }

    private boolean requestPartFileLength() throws IOException
    {
        LogUtils.Logger.debug("requestPartFileLength start mLength:" + totalLength);

        if (totalLength <= 0)
        {
            return false;
        }

        DefaultNetwork.RequestOptions options = createLengthRequest();
        DefaultNetwork.ByteRange range = createRangeRequest();
        Network downloader = createDownloader();
        // Example: a length of 1000 asks for bytes 250..500; a 206 reply whose Content-Length
        // differs from 1000 shows ranges are honoured.
        int offset = (int) (totalLength / 4);
        range.start = offset;
        range.end = offset + offset;

        Network.Connection response = downloader.openWithOptions(url, options, range);
        long contentLength = response.getContentLength();
        int responseCode = response.getResponseCode();
        response.getInputStream().close();

        return responseCode == HttpURLConnection.HTTP_PARTIAL && contentLength != totalLength;
    }

    private DefaultNetwork.RequestOptions createLengthRequest()
    {
        return new DefaultNetwork.RequestOptions();
    }

    private DefaultNetwork.ByteRange createRangeRequest()
    {
        DefaultNetwork.ByteRange range = new DefaultNetwork.ByteRange();
        range.start = 0;
        range.end = -1;
        return range;
    }

    private Network createDownloader()
    {
        return new DefaultNetwork();
    }

    private boolean checkExistingFile()
    {
        File target = new File(path);
        // A target that already has exactly the probed length counts as done; any other target
        // file is deleted so the parts can be written and combined afresh.
        if (target.exists() && target.length() > 0 && target.length() == totalLength)
        {
            finished = true;
            statusMessage = "download file exists, it has already success before.";

            if (listener != null)
            {
                listener.onComplete(SegmentedDownloadTask.this);
            }
            return true;
        }

        //noinspection ResultOfMethodCallIgnored
        target.delete();
        return false;
    }

    private void separateDownloadFile()
    {
        if (config.status > 1)
        {
            // Example: length 1003 with 4 parts gives partLength 250 and ranges 0..250, 250..500,
            // 500..750 and 750..1003, so the last part absorbs the remainder; each part goes to
            // path + ".partN".
            long partLength = totalLength / config.status;

            slaverIds = new int[config.status];
            partPaths = new String[config.status];
            rangeStarts = new long[config.status];
            rangeEnds = new long[config.status];

            partPaths[0] = path + ".part0";
            if (needReset)
            {
                FileUtils2.deleteFile(new File(partPaths[0]));
            }

            rangeStarts[0] = 0;
            rangeEnds[0] = partLength;
            for (int i = 1; i < config.status; i++)
            {
                partPaths[i] = path + ".part" + i;
                if (needReset)
                {
                    FileUtils2.deleteFile(new File(partPaths[i]));
                }

                // Each part starts where the previous one ends.
                rangeStarts[i] = rangeEnds[i - 1];
                if (i == config.status - 1)
                {
                    rangeEnds[i] = totalLength;
                }
                else
                {
                    rangeEnds[i] = rangeStarts[i] + partLength;
                }
            }
        }
        else
        {
            slaverIds = new int[1];
            partPaths = new String[1];
            rangeStarts = new long[1];
            rangeEnds = new long[1];
            // A single part downloads straight to the target path with an open end (-1), so no
            // combine step is needed.
            partPaths[0] = path;
            if (needReset)
            {
                FileUtils2.deleteFile(new File(partPaths[0]));
            }
            rangeStarts[0] = 0;
            rangeEnds[0] = -1;
        }
        LogUtils.Logger.debug("seperateDownloadFile success starts=" + Arrays.toString(rangeStarts)
                + ", ends=" + Arrays.toString(rangeEnds));
    }

    /**
     * Each slaver gets a fresh id and default request options. Its listener routes success to
     * onSlaverSuccess, and a failure either to a resubmission of the same slaver, which resumes
     * from its temp file, or to onSlaverFailed when the retry strategy declines. Slaver progress
     * callbacks are ignored because sampleProgress polls byte counts instead.
     */
    private DownloadSlaver createSlaver(String url, String partPath, long rangeStart, long parRangeEnd)
    {
        DefaultNetwork.RequestOptions config = createLengthRequest();
        DownloadSlaver task = new DownloadSlaver(nextSlaverId(), url, partPath, config);
        task.setListener(new DownloadSlaver.Listener()
        {
            @Override
            public void onSuccess(DownloadSlaver t)
            {
                LogUtils.Logger.debug("onSuccess slaver id=" + t.getId() + ", path=" + t.getFile().getAbsolutePath());
                onSlaverSuccess(t);
            }

            @Override
            public void onFailed(DownloadSlaver task, DownloadException exception)
            {
                LogUtils.Logger.error(exception, "onFailed response code=" + task.getHttpCode() + ", slaver id=" + task.getId() + ", path=" + task.getFile().getAbsolutePath(), new Object[0]);
                if (retryPolicy.shouldRetry(task))
                {
                    startSlaver(task);
                }
                else
                {
                    onSlaverFailed(task);
                }
            }

            @Override
            public void onQuit(DownloadSlaver task)
            {
                LogUtils.Logger.debug("onQuitslaver id=" + task.getId() + ", path=" + task.getFile().getAbsolutePath());
            }

            @Override
            public void onProgress(DownloadSlaver task)
            {
            }
        });
        task.setRangeStart(rangeStart);
        task.setRangeEnd(parRangeEnd);
        return task;
    }

    private int nextSlaverId()
    {
        slaverIdSeq++;
        return slaverIdSeq;
    }

    private void onSlaverSuccess(DownloadSlaver slaver)
    {
        synchronized (slaverMap)
        {
            slaver.setSuccess(true);

            // With one part the part path is the target itself, so success is judged by the target
            // file being present and non-empty.
            if (partPaths.length == 1)
            {
                File targeFile = new File(path);
                if (targeFile.exists() && targeFile.length() > 0)
                {
                    slaverMap.clear();
                    finished = true;
                    statusMessage = "no need combined for one part";
                    LogUtils.Logger.debug("combineFileIfSuccess end width on part");
                }
                else
                {
                    finished = false;
                    // Leaving finished false makes sampleProgress report onFailed with this error
                    // once no slaver is active, since this slaver is now marked successful.
                    error = DownloadException.ofMessage("one part error", error);
                    LogUtils.Logger.error("combineFileIfSuccess end width on part error", new Object[0]);
                }
                return;
            }

            boolean allSuccess = true;
            for (DownloadSlaver task : slaverMap.values())
            {
                if (!task.isSuccess())
                {
                    allSuccess = false;
                    break;
                }
            }

            // Combines only after every slaver in the map has succeeded. finished is the combine
            // result, so a failed combine is reported as a failure, and statusMessage records it.
            if (allSuccess)
            {
                boolean success = combineFiles(path, partPaths);
                slaverMap.clear();
                finished = success;
                statusMessage = "combined with result=" + String.valueOf(success);
                LogUtils.Logger.debug("combineFileIfSuccess end, result=" + success);
            }
        }
    }

    /**
     * Returns true at once if dest already has content, and false on empty arguments or any
     * exception. Otherwise part 0 is renamed to dest and the other parts are appended in order
     * through file channels, each deleted after it is copied.
     */
    private boolean combineFiles(String dest, String[] originPaths)
    {
        boolean success = false;
        if (StringUtils.isEmpty(dest) || StringUtils.isEmpty(originPaths))
        {
            return success;
        }
        File outfile = new File(dest);
        try
        {
            if (outfile.exists() && outfile.length() > 0)
            {
                return true;
            }

            File firstFile = new File(originPaths[0]);
            firstFile.renameTo(outfile);

            RandomAccessFile raf = new RandomAccessFile(outfile, "rw");
            FileChannel outChannel = raf.getChannel();
            try
            {
                if (outfile.length() > 0)
                {
                    raf.seek(outfile.length() - 1);
                }

                for (int i = 1; i < originPaths.length; i++)
                {
                    File tempFile = new File(originPaths[i]);
                    FileInputStream fis = new FileInputStream(tempFile);
                    FileChannel fc = fis.getChannel();
                    try
                    {
                        if (i == originPaths.length - 1)
                        {
                            fc.transferTo(0, fc.size(), outChannel);
                        }
                        else
                        {
                            fc.transferTo(0, fc.size() - 1, outChannel);
                        }
                    }
                    finally
                    {
                        fis.close();
                        fc.close();
                    }
                    FileUtils2.deleteFile(tempFile);
                }
            }
            finally
            {
                raf.close();
                outChannel.close();
            }
            // Removes any part files still present, including part 0's old path after the rename.
            deletePartFiles(originPaths);

            success = true;
        }
        catch (Exception e)
        {
            LogUtils.Logger.error(e, "combineFile error", new Object[0]);
        }

        return success;
    }

    private void deletePartFiles(String[] originPaths)
    {
        if (originPaths != null)
        {
            for (String path : originPaths)
            {
                FileUtils2.deleteFile(new File(path));
            }
        }
    }

    /**
     * Marks the slaver failed, builds a combined error from the slavers' describe strings and the
     * failed slaver's codes, and clears the map only when every slaver has failed. The scan stops
     * at the first slaver not marked failed, so the message holds only the entries visited up to
     * that point.
     */
    private void onSlaverFailed(DownloadSlaver failedTask)
    {
        boolean allFailed = true;
        String msg = "";
        synchronized (slaverMap)
        {
            failedTask.setFailed(true);
            for (DownloadSlaver downloadSlaver : slaverMap.values())
            {
                if (downloadSlaver.getError() != null)
                {
                    msg += downloadSlaver.getError().describe() + ";\n";
                }
                if (!downloadSlaver.isFailed())
                {
                    allFailed = false;
                    break;
                }
            }

            // run set the slaver's error just before calling onFailed, so getError is not null
            // here.
            error = DownloadException.ofCodes(failedTask.getHttpCode(), failedTask.getError().getErrorCode(), msg);

            if (allFailed)
            {
                // Clearing the map ends the polling in sampleProgress, which then reports onFailed
                // with error.
                slaverMap.clear();
                finished = false;
                LogUtils.Logger.error("all slaver failed, error message=" + msg, new Object[0]);
            }
        }
    }

    private void startSlaver(DownloadSlaver slaver)
    {
        // Keeps slaverIdSeq at or above every id that has been started.
        if (slaver.getId() > slaverIdSeq)
        {
            slaverIdSeq = slaver.getId();
        }
        executor.execute(slaver);
    }

    private void sampleProgress()
    {
        LogUtils.Logger.debug("start sampling.");

        // The loop ends on finished, on cancel, or when no slaver is still running, which includes
        // an empty map after a clear.
        while (!finished && !cancelled && hasActiveSlaver())
        {
            notifyProgress();
            SystemClock.sleep(300);
        }

        LogUtils.Logger.debug("end sampling finished=" + finished);

        //这里应该保持顺序不变。
        if (cancelled)
        {
            if (listener != null)
            {
                listener.onCancel(this);
            }
        }
        else if (finished)
        {
            if (listener != null)
            {
                listener.onComplete(this);
            }
        }
        else
        {
            // error holds the last failure recorded, or EMPTY if none was.
            if (listener != null)
            {
                listener.onFailed(this, error);
            }
        }
    }

    //是否存在线程活动
    private boolean hasActiveSlaver()
    {
        synchronized (slaverMap)
        {
            if (slaverMap.size() > 0)
            {
                Iterator<DownloadSlaver> it = slaverMap.values().iterator();
                while (it.hasNext())
                {
                    DownloadSlaver task = it.next();
                    // A slaver counts as active until a callback marks it successful or failed.
                    if (!task.isSuccess() && !task.isFailed())
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void notifyProgress()
    {
        // Sums totals and written bytes over the slavers still in the map, so parts removed from
        // it drop out of both sums; e.g. 300 written of 1200 gives 0.25.
        long totalBytes = 0;
        long writtenBytes = 0;
        float progressPercent = 0;

        synchronized (slaverMap)
        {
            for (int i = 0; i < slaverIds.length; i++)
            {
                DownloadSlaver task = slaverMap.get(slaverIds[i]);
                if (task != null)
                {
                    totalBytes += task.getTotalBytes();
                    writtenBytes += task.getWrittenBytes();
                }
            }
        }

        if (totalBytes > 0)
        {
            progressPercent = writtenBytes / (float) totalBytes;
        }

        if (listener != null)
        {
            listener.onProgress(SegmentedDownloadTask.this, totalBytes, writtenBytes);
        }

        LogUtils.Logger.error("notifyProgress progressPercent=" + progressPercent + ", progress="
                + writtenBytes + ", total=" + totalBytes);

    }

    public void setListener(Listener downloadListener)
    {
        this.listener = downloadListener;
    }

    public void cancel()
    {
        // Sets cancelled under the slaverMap lock, quits every slaver and empties the map;
        // sampleProgress then reports onCancel. Slavers that quit call only onQuit, which just
        // logs.
        synchronized (slaverMap)
        {
            cancelled = true;

            for (DownloadSlaver downloadSlaverTask : slaverMap.values())
            {
                if (downloadSlaverTask != null)
                {
                    downloadSlaverTask.quit();
                }
            }
            slaverMap.clear();
        }

    }

    public Listener getListener()
    {
        return listener;
    }

    public String getPath()
    {
        return path;
    }

    public DownloadManager.DownloadMeta getConfig()
    {
        return config;
    }

    public String getUrl()
    {
        return url;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    public DownloadException getError()
    {
        return error;
    }

    /**
     * All these callbacks are made on the thread executing run.
     */
    public interface Listener
    {
        void onStart(SegmentedDownloadTask task);
        void onProgress(SegmentedDownloadTask task, long totalSize, long loadedSize);
        void onFailed(SegmentedDownloadTask task, DownloadException exception);
        void onComplete(SegmentedDownloadTask task);
        void onCancel(SegmentedDownloadTask task);
    }
}
