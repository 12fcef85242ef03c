package com.lanreza.rainbow.bean;

import java.util.Map;

/**
 * One byte range of a file, uploaded by one UploadChunkTask. UploadSlaver fills the range and the
 * request fields; the task keeps the server's offset, its retries and its timing here.
 */
public class ChunkInfo {
    public String uploadUrl;

    public String uploadFileToken;

    public String mimeType;

    public String filePath;

    public long fileStart;

    public long endOffset;

    public long chunkSize;

    public String chunkMd5;

    public Map<String, String> extParams;

    /**
     * Bytes of this chunk the server already holds, as it last reported.
     */
    public long uploadedSize;

    /**
     * Most bytes one upload request sends; a larger remainder goes in several requests.
     */
    public long maxRequestLength = 131072;

    public int retryCount;

    public long uploadSpeed;

    public long totalTime;

    @Override
    public String toString() {
        return "ChunkInfo{filePath='" + filePath + "', fileStart=" + fileStart + ", chunkSize=" + chunkSize
                + ", uploadedSize=" + uploadedSize + ", retryCount=" + retryCount + '}';
    }
}
