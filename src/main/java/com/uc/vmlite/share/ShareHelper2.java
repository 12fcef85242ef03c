/*
 * Builds Android share intents for plain text, a single URI or a list of URIs, and starts them
 * from the given context, either aimed at one package or left open to the system chooser. The
 * package-aimed methods first check that the app is installed, then count the activities that
 * match the intent. They open a chooser when more than one activity matches, start the intent
 * directly when exactly one does, and start nothing when none does. Most methods catch failures
 * and show a short "Share fail" toast or log the stack trace. The only shared state is the static
 * receiver that shareText registers.
 */
package com.uc.vmlite.share;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ShareHelper2 {
    /**
     * Held statically so that shareText registers it against the application context only on its
     * first call on API 22 and above; later calls reuse it.
     */
    private static ShareMoreBroadcast shareMoreReceiver;

    /**
     * Returns true whenever the package is installed, even if starting the intent throws or no
     * activity matches. It returns false, after a toast, only when the package is missing.
     */
    public static boolean shareTextToApp(Context context, String postContent, String packageName) {
        if (DeviceUtils.isAppInstalled(context, packageName)){
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setPackage(packageName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, postContent);
                // The count decides the launch: 2 or more shows a chooser limited to this
                // package's activities, 1 starts the intent directly, and 0 starts nothing but
                // still reports success.
                int result = DeviceUtils.countActivities(context, shareIntent);
                if(result > 1)
                   context.startActivity(Intent.createChooser(shareIntent, "Share"));
                else if(result == 1)
                    context.startActivity(shareIntent);
            } catch (Exception e) {
                ToastUtils.showShort("Share fail");
                e.printStackTrace();
            }
            return true;
        }
        ToastUtils.showShort("Sorry, you have not installed this App");
        return false;
    }

    /**
     * Passes no text, so doShare falls into its uri-only branch and guesses an image or video type
     * from the path.
     */
    public static boolean shareUriToApp(Context context, Uri uri, String packageName) {
        return shareUri(context, uri, null, packageName);
    }

    /**
     * Turns any exception from doShare, including one from startActivity, into a toast and a false
     * result.
     */
    public static boolean shareUri(Context context, Uri uri, String postContent, String packageName) {
        try {
            return doShare(context, uri, postContent, packageName);
        } catch (Exception e) {
            ToastUtils.showShort("Share fail");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false without a toast when there is neither a uri nor text, and false with a toast
     * when the package is missing. It returns true once the package is found, including when no
     * activity matches and nothing starts.
     */
    private static boolean doShare(Context context, Uri uri, String postContent, String packageName) {
        if (uri == null && TextUtils.isEmpty(postContent)) {
            return false;
        }

        if (DeviceUtils.isAppInstalled(context, packageName)){
            // Conversion happens before the MIME type is chosen, so the isImageFile check below
            // reads the converted uri's path.
            if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = ShareUriHelper.toShareUri(uri);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage(packageName);
            if (uri != null && !TextUtils.isEmpty(postContent)) {
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, postContent);
            } else if (uri != null) {
                if (WhatsAppHelper.isImageFile(uri.getPath())) {
                    shareIntent.setType("image/*");
                } else {
                    shareIntent.setType("video/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else if (!TextUtils.isEmpty(postContent)) {
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, postContent);
            }

            int result = DeviceUtils.countActivities(context, shareIntent);
            if(result > 1)
                context.startActivity(Intent.createChooser(shareIntent, "Share"));
            else if(result == 1)
                context.startActivity(shareIntent);
            return true;
        } else {
            ToastUtils.showShort("Sorry, you have not installed this App");
        }
        return false;
    }


    /**
     * Unlike the other package-aimed methods, this one shows no toast when the app is missing and
     * catches nothing, so exceptions from startActivity reach the caller. The list is passed as
     * given, without a null or empty check.
     */
    public static boolean shareMultipleToApp(Context context, ArrayList<Uri> uris, String packageName) {
        boolean result = false;
        if (DeviceUtils.isAppInstalled(context, packageName)) {
            Intent multipleIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            multipleIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            multipleIntent.setType("*/*");
            multipleIntent.setPackage(packageName);
            int resultNum = DeviceUtils.countActivities(context, multipleIntent);
            if(resultNum > 1)
                context.startActivity(Intent.createChooser(multipleIntent, "Share"));
            else if(resultNum == 1)
                context.startActivity(multipleIntent);
            result = true;
        }
        return result;
    }


    /**
     * With the Facebook app installed, sends the link as plain text to it and logs the event even
     * if the launch failed. Otherwise opens the web sharer, and logs only after that launch
     * succeeds.
     */
    public static void shareToFacebook(Context context, String videoUrl, String actionPage) {
        if (DeviceUtils.isPackageInstalled(context, "com.facebook.katana") ) {
            try {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.putExtra(Intent.EXTRA_TEXT, videoUrl);
                int result = DeviceUtils.countActivities(context, shareIntent);
                if(result > 1)
                    context.startActivity(Intent.createChooser(shareIntent, "Share to Facebook"));
                else if(result == 1)
                    context.startActivity(shareIntent);
            } catch (Exception e) {
                ToastUtils.showShort("Share fail");
                e.printStackTrace();
            }
            Analytics.getInstance().logEvent("share_facebook", "type", "app", "duet", actionPage);
        } else {
            try {
                // The one-argument URLEncoder.encode uses the platform default charset, and the
                // encoded link becomes the u query parameter.
                String url = "https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(videoUrl);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                Analytics.getInstance().logEvent("share_facebook", "type", "webview", "duet", actionPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shares text through an open chooser with no target package. On API 22 and above the chooser
     * takes an IntentSender, so the system broadcasts share_more_choose_action to
     * shareMoreReceiver after the user picks an app.
     */
    public static void shareText(Context context, String text) {
        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                context.startActivity(Intent.createChooser(intent, "Choose to share"));
            } else {
                if (shareMoreReceiver == null) {
                    shareMoreReceiver = new ShareMoreBroadcast();
                    context.getApplicationContext().registerReceiver(shareMoreReceiver, new IntentFilter("share_more_choose_action"));
                }
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one
                // PendingIntent and update its extras rather than create a new one.
                context.startActivity(Intent.createChooser(intent, "Choose to share",
                        PendingIntent.getBroadcast(context, 0, new Intent("share_more_choose_action"), PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Always shows a chooser titled from a string resource, and sends the text next to the
     * streams. Failures are only logged.
     */
    public static void shareMultiple(Context context, ArrayList<Uri> uris, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, BaseApplication.getStringById(R.string.ugc_video_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
