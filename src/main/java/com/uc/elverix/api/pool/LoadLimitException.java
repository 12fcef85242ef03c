/*
 * Sent by SimpleFeedPool.loadMore to listeners when the data source returns status 4.
 */
package com.uc.elverix.api.pool;

public class LoadLimitException extends Exception {
}
