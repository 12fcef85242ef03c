/*
 * String tests on image URLs, plus extraction of the file extension. isContentUrl is the looser
 * test that StatusLoader uses for previews; isOriginalImageUrl also requires length and rejects
 * sized URLs.
 */
package com.uc.vmlite.ui.ugc.status.instagram;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatusUrls {

    /**
     * The .* on both sides lets matches() succeed for any URL containing digits, an x, then digits
     * anywhere, such as "s640x640" in a path.
     */
    private static final Pattern sizedUrlPattern = Pattern.compile("(.*)\\d+x\\d+(.*)");

    public static boolean isOriginalImageUrl(String url) {
        // URLs of 150 characters or fewer are rejected before the pattern is tried.
        if (TextUtils.isEmpty(url) || url.length() <= 150 || !url.startsWith("https://scontent")
                || !(url.contains(".jpg") || url.contains(".png"))) {
            return false;
        }
        Matcher matcher = sizedUrlPattern.matcher(url);
        return !matcher.matches();
    }

    public static boolean isContentUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("https://scontent") && (url.contains(".jpg") || url.contains(".png"));
    }

    public static String extractExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Pattern pattern = Pattern.compile("[\\.](jpg)|[\\.](gif)|[\\.](png)|[\\.](mp4)(?=$|[?#])");
        Matcher matcher = pattern.matcher(url);
        return matcher.find() ? matcher.group().substring(1) : "";
    }
}
