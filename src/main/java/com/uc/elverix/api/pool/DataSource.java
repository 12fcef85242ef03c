package com.uc.elverix.api.pool;

/**
 * SimpleFeedPool maps 2 and 4 to errors and returns other codes unchanged.
 */
public interface DataSource {
    
    /**
     * Called when more data is needed.
     * 
     * @return The request status code.
     */
    int requestData();
}
