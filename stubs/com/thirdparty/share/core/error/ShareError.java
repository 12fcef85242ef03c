/*
 * Stand-in for the maker's share and sign-in SDK (com.thirdparty.share): an error of one platform.
 */
package com.thirdparty.share.core.error;

public class ShareError extends Exception {
    private final String platform;

    public ShareError(String platform, String message) {
        super(message);
        this.platform = platform;
    }
}
