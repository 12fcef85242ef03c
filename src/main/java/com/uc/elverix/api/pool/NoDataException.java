/*
 * Sent by SimpleFeedPool.loadMore to listeners when the data source returns status 2.
 */
package com.uc.elverix.api.pool;

public class NoDataException extends Exception {
}
