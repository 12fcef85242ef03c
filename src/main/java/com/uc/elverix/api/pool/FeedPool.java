package com.uc.elverix.api.pool;

import java.util.List;

/**
 * Data pool which provides feed data.
 *
 *
 */
public interface FeedPool<T> {
    
    /**
     * Add a listener for pool.
     * 
     * @param listener The listener.
     */
    void addListener(FeedPoolListener listener);
    
    /**
     * Remove a listener from pool.
     * 
     * @param listener The listener.
     */
    void removeListener(FeedPoolListener listener);
    
    /**
     * Add data to the queue tail.
     * 
     * @param data The data to add.
     */
    boolean addData(List<T> data);

    /**
     * Get the next item.
     * 
     * @return The next item.
     */
    T next();
    
    /**
     * Load more data from data source.
     */
    int loadMore();

    /**
     * <p>
     *     Clear all data in the pool.
     * </p>
     */
    void clear();
}
