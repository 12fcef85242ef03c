package com.uc.elverix.api.pool;

/**
 * Interface for feed item data.
 *
 * 
 */
public interface FeedItem {
    
    /**
     * Get a unique identifier for video.
     *
     * @return The identifier.
     */
    String getVideoID();
    
    /**
     * Get image URL for video.
     * 
     * @return The url.
     */
    String getImageURL();
}
