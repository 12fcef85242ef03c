package com.lanreza.rainbow.retry;

import com.lanreza.rainbow.upload.ChunkResult;

/**
 * Decides whether a failed upload step is tried again.
 */
public interface ChunkRequestStrategy {

    /**
     * @param key    the step that failed, such as "get_upload_url" or "key_upload_file_chunk"
     * @param result the failure
     * @return true to repeat the step
     */
    boolean shouldRetry(String key, ChunkResult result);
}
