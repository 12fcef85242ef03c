package com.uc.elverix.api.pool;

/**
 * A listener for feed pool,
 *
 *
 */
public interface FeedPoolListener {
    
    /**
     * Called when items has been added to the pool.
     *
     * @param count The added item count.
     */
    void onItemsAdded(int count);
    
    /**
     * Called when error happens.
     * 
     * @param err The error.
     */
    void onError(Exception err);
}
