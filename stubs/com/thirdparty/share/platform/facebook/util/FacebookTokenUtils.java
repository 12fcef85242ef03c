/*
 * Stand-in for the maker's share and sign-in SDK (com.thirdparty.share): token helper. The
 * stand-in's profile lookup takes the access token as it is, so it is only trimmed.
 */
package com.thirdparty.share.platform.facebook.util;

public class FacebookTokenUtils {
    public static String convertToken(String accessToken) {
        return accessToken == null ? "" : accessToken.trim();
    }
}
