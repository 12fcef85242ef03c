/*
 * Stand-in for the maker's share and sign-in SDK (com.thirdparty.share): the answer of a request.
 */
package com.thirdparty.share.net;

public class ShareRequest {
    public interface ResponseListener<T> {
        void onResponseSuccess(T result, Object tag, boolean fromCache);

        void onResponseFailure(Exception e, Object tag);
    }
}
