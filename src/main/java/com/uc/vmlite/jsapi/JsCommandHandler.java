/*
 * Runs the native side of each allowed bridge method, chosen by comparing the method name against
 * fixed strings. Branches report back through the JsCallback with a JsResponse, status 1 for
 * success and 0 for failure. Most reply at once, while ugc_share replies from the share listener
 * and ugc_fblogin from the login listener. Values the page sets for the host screen, a visibility
 * flag and a title, go to the JsResultCallback stored by setListener. A name matching no branch
 * gets no reply.
 */
package com.uc.vmlite.jsapi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.uc.jsbridge.JsCallback;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.manager.user.LoginListener;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.share.OnShareChannelListener;
import com.uc.vmlite.share.ShareConfig;
import com.uc.vmlite.share.ShareHelper;
import com.uc.vmlite.share.ShareHelper2;
import com.uc.vmlite.share.ShareTypes;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.VideoDetailLauncher;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceInfo;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the incoming commands from the web page. In another word, it provides
 * native functions which the web page can call(by js).
 */
public class JsCommandHandler {

    /**
     * Set by JsBridgeHandler.register; while it is null, ugc_share_show and ugc_title answer
     * status 0.
     */
    private JsResultCallback listener;

    void setListener(JsResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Handle the call from js.
     *
     * @param context  activity context
     * @param method   the method name to invoke
     * @param args     string arguments
     * @param callback the callback when the native code finished
     */
    public void handleCommand(final Context context, String method, String args,
                              final JsCallback callback) {
        // putOpt skips null values, so a config key with no value is left out of the reply rather
        // than sent as null.
        if ("get_client_data".equals(method)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("clientid", AppConfig.getConfig("clientid"));
                jsonObject.putOpt("uid", AppConfig.getConfig("uid"));
                jsonObject.putOpt("utdid", AppConfig.getConfig("utdid"));
                jsonObject.putOpt("ticket", AppConfig.getConfig("ticket"));
                jsonObject.putOpt("appver", AppConfig.getConfig("appver"));
                jsonObject.putOpt("appid", AppConfig.getConfig("appid"));
                jsonObject.putOpt("brand", Build.BRAND);
                jsonObject.putOpt("model", Build.MODEL);
                jsonObject.putOpt("mac_addr", AppConfig.getConfig("mac_address"));
                jsonObject.putOpt("screen_width", DensityUtils.getScreenWidth(context));
                jsonObject.putOpt("screen_height", DensityUtils.getScreenHeight(context));
                jsonObject.putOpt("cpu", DeviceInfo.getCpuInfo());
                jsonObject.putOpt("ram", DeviceInfo.getRamInfo());
                jsonObject.putOpt("network_type", NetworkUtils.getNetworkType(context));
                jsonObject.putOpt("country", AppConfig.getConfig("country"));
                jsonObject.putOpt("location", AppConfig.getConfig("location"));
                jsonObject.putOpt("ip", NetworkUtils.getLocalIpAddress(true));
                // The platform API level as an integer, not a release name.
                jsonObject.putOpt("os_ver", Build.VERSION.SDK_INT);
                jsonObject.putOpt("gps_longitude", AppConfig.getConfig("lon"));
                jsonObject.putOpt("gps_latitude", AppConfig.getConfig("lat"));
                jsonObject.putOpt("lba", "1");

                // The client data travels as JSON text inside the data string of the response.
                JsResponse jsResponse = new JsResponse(1, jsonObject.toString());
                callback.onCallback(jsResponse.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure sends status 0 with the exception message as data.
                JsResponse jsResponse = new JsResponse(0, e.getMessage());
                callback.onCallback(jsResponse.toString());
            }
        } else if ("ugc_record".equals(method)) {
            // Acknowledged with status 0 and no action.
            JsResponse jsResponse = new JsResponse(0, "");
            callback.onCallback(jsResponse.toString());
        } else if ("ugc_share_platform".equals(method)) {
            // Only checks that args is non-empty; the arguments themselves are not read, and the
            // shared text comes from the config value.
            if (TextUtils.isEmpty(args)) {
                JsResponse jsResponse = new JsResponse(0, "");
                callback.onCallback(jsResponse.toString());
            } else {
                try {
                    String shareUrl = AppConfig.getConfig("config_profile_share_url");
                    // With no configured URL nothing is shared, yet the reply below still reports
                    // status 1.
                    if (!StringUtils.isEmpty(shareUrl)) {
                        // Targets one fixed app package name.
                        ShareHelper2.shareTextToApp(context, shareUrl, "com.whatsapp");
                    }
                    JsResponse jsResponse = new JsResponse(1, "");
                    callback.onCallback(jsResponse.toString());
                } catch (Exception e) {
                    JsResponse jsResponse = new JsResponse(0, e.getMessage());
                    callback.onCallback(jsResponse.toString());
                }
            }
        } else if ("ugc_share".equals(method)) {
            if (TextUtils.isEmpty(args)) {
                JsResponse jsResponse = new JsResponse(0, "");
                callback.onCallback(jsResponse.toString());
            } else {
                try {
                    // args must be a JSON object with href; a missing href makes getString throw,
                    // and the reply is status 0.
                    JSONObject jsonObject = new JSONObject(args);
                    String href = jsonObject.getString("href");

                    @SuppressWarnings("unused")
                    ShareConfig config = ShareConfig.builder().setShareType(ShareTypes.ShareContentType.webview).
                            setShareFrom("ugc_webview").setShareLink(href).build();

                    // The three description fields are optional; optString gives an empty string
                    // when a key is absent.
                    ShareConfig shareConfig = ShareConfig.builder().setShareType(ShareTypes.ShareContentType.webview)
                            .setShareFrom("ugc_webview").setShareLink(href)
                            .setDescFB(jsonObject.optString("fbdescr"))
                            .setDescTwitter(jsonObject.optString("twitterdescr"))
                            .setDescOther(jsonObject.optString("othersdescr"))
                            .build();

                    ShareHelper shareHelper = new ShareHelper(context, shareConfig);
                    // The reply is sent only from this listener, with data set to the chosen
                    // channel's enum name, so the page hears back after the user picks a channel.
                    shareHelper.setListener(new OnShareChannelListener() {
                        @Override
                        public void onShareChannelSelected(ShareTypes.ShareChannel shareChannel) {
                            JsResponse jsResponse = new JsResponse(1, shareChannel.name());
                            callback.onCallback(jsResponse.toString());
                        }
                    });
                    shareHelper.showDialog();
                } catch (JSONException e) {
                    JsResponse jsResponse = new JsResponse(0, "");
                    callback.onCallback(jsResponse.toString());
                }
            }
        } else if ("ugc_share_show".equals(method)) {
            // valid ensures exactly one reply: status 1 once the value reaches the listener,
            // otherwise a single status 0 for empty args, bad JSON or no listener.
            boolean valid = false;
            if (!TextUtils.isEmpty(args)) {
                try {
                    JSONObject jsonObject = new JSONObject(args);
                    String visible = jsonObject.optString("visible");
                    if (this.listener != null) {
                        // Only the string 1 means visible; {"visible":"0"} or a missing key passes
                        // false.
                        this.listener.onResult(method, "1".equals(visible));
                        valid = true;
                        JsResponse jsResponse = new JsResponse(1, "");
                        callback.onCallback(jsResponse.toString());
                    }
                } catch (JSONException e) {
                    // A parse error only logs; valid stays false, so the failure reply below still
                    // goes out.
                    e.printStackTrace();
                }
            }
            if (!valid) {
                JsResponse jsResponse = new JsResponse(0, "");
                callback.onCallback(jsResponse.toString());
            }
        } else if ("ugc_title".equals(method)) {
            boolean valid = false;
            if (!TextUtils.isEmpty(args)) {
                try {
                    JSONObject jsonObject = new JSONObject(args);
                    // A missing title still counts as success and passes an empty string to the
                    // listener.
                    String title = jsonObject.optString("title");
                    if (this.listener != null) {
                        this.listener.onResult(method, title);
                        valid = true;
                        JsResponse jsResponse = new JsResponse(1, "");
                        callback.onCallback(jsResponse.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!valid) {
                JsResponse jsResponse = new JsResponse(0, "");
                callback.onCallback(jsResponse.toString());
            }
        } else if ("check_install".equals(method)) {
            // Starts empty so that a parse failure falls through to the status 0 reply.
            String packageName = "";
            try {
                JSONObject jsonObject = new JSONObject(args);
                packageName = jsonObject.optString("package_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(packageName)) {
                JsResponse jsResponse = new JsResponse(0, "");
                callback.onCallback(jsResponse.toString());
            } else {
                boolean installed = DeviceUtils.isPackageInstalled(context, packageName);
                // Status 0 covers both a missing package name and a package that is not installed;
                // data is always empty.
                JsResponse jsResponse = new JsResponse(installed ? 1 : 0, "");
                callback.onCallback(jsResponse.toString());
            }
        } else if ("ugc_play".equals(method)) {
            // Same pattern as check_install: bad JSON or a missing video_id yields status 0,
            // otherwise the detail screen opens with source web_view and the page gets status 1.
            String videoId = "";
            try {
                JSONObject jsonObject = new JSONObject(args);
                videoId = jsonObject.optString("video_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(videoId)) {
                JsResponse jsResponse = new JsResponse(0, "");
                callback.onCallback(jsResponse.toString());
            } else {
                VideoDetailLauncher.launchById(videoId, "web_view");
                JsResponse jsResponse = new JsResponse(1, "");
                callback.onCallback(jsResponse.toString());
            }
        } else if ("ugc_user".equals(method)) {
            // Opens the profile for user_id with source web_view; an empty id answers status 0.
            String userId = "";
            try {
                JSONObject jsonObject = new JSONObject(args);
                userId = jsonObject.optString("user_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(userId)) {
                JsResponse jsResponse = new JsResponse(0, "");
                callback.onCallback(jsResponse.toString());
            } else {
                NavigationUtils.openUserInfo(context, userId, "web_view");
                JsResponse jsResponse = new JsResponse(1, "");
                callback.onCallback(jsResponse.toString());
            }
        } else if ("get_fblogin_status".equals(method)) {
            // When logged in, the reply is status 1 with a JSON object of the current user's
            // fields; if building it throws JSONException, data is an empty string but status
            // stays 1.
            if (LoginHelper.isLoggedIn()) {
                String fbinfoJson = "";
                try {
                    User currentUser = LoginHelper.getCurrentUser();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("openid", currentUser.getUid());
                    jsonObject.putOpt("nickname", currentUser.getNickname());
                    jsonObject.putOpt("avatar", currentUser.getAvatar_url());
                    jsonObject.putOpt("email", currentUser.getTicket());
                    fbinfoJson = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsResponse jsResponse = new JsResponse(1, fbinfoJson);
                callback.onCallback(jsResponse.toString());
            } else {
                JsResponse jsResponse = new JsResponse(0, "");
                callback.onCallback(jsResponse.toString());
            }
        } else if ("ugc_fblogin".equals(method)) {
            // Already logged in answers status 1 at once, without starting a login.
            if (LoginHelper.isLoggedIn()) {
                JsResponse jsResponse = new JsResponse(1, "");
                callback.onCallback(jsResponse.toString());
            } else {
                // The cast requires context to be an Activity here, otherwise a ClassCastException
                // is thrown. Each listener outcome sends one reply: success gives status 1, cancel
                // and failure give 0.
                LoginHelper.startAuthorize((Activity) context, "facebook", "webview", null, new LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        JsResponse jsResponse = new JsResponse(1, "");
                        callback.onCallback(jsResponse.toString());
                    }

                    @Override
                    public void onLoginCancel() {
                        JsResponse jsResponse = new JsResponse(0, "");
                        callback.onCallback(jsResponse.toString());
                    }

                    @Override
                    public void onLoginFailure() {
                        JsResponse jsResponse = new JsResponse(0, "");
                        callback.onCallback(jsResponse.toString());
                    }
                });
            }
        } else if ("ugc_back".equals(method)) {
            // Closes the hosting screen only when context is an Activity; this branch sends no
            // reply.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
