/*
 * Keeps the signed-in account in AppConfig as fifteen string keys. A session exists only when uid
 * and ticket are both non-empty. There are three ways to sign in. Guest registration and robot
 * login each post one request. Facebook authorization goes through LoginManager, then a user-info
 * request, then either a bind for a current guest or a third-party register. Every server reply
 * that carries a user is parsed and passed to saveUser, which writes the keys and then posts a
 * UserEvent on EventBus. Two pieces of static state are shared by all flows: a single loading
 * dialog, shown when a flow starts and dismissed by its callbacks, and one lazily created Facebook
 * CallbackManager.
 */
package com.uc.vmlite.manager.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.thirdparty.share.action.ActionRet;
import com.thirdparty.share.bean.UserInfo;
import com.thirdparty.share.core.error.ShareError;
import com.thirdparty.share.net.ShareRequest;
import com.thirdparty.share.platform.FacebookPlatform;
import com.thirdparty.share.platform.facebook.login.UserInfoRequest;
import com.thirdparty.share.platform.facebook.util.FacebookTokenUtils;
import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.entity.event.CommonEvent;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.manager.dmp.DmpManager;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.ResourceUtils;
import com.uc.vmlite.utils.SwitchConfig;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.Logger;
import com.uc.vmlite.widgets.loadingdrawable.LoadingAnimatorFactory;
import com.uc.vmlite.widgets.loadingdrawable.LoadingView;

import java.util.Arrays;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录辅助类
 */
public class LoginHelper {
    /**
     * At most one loading dialog exists at a time: showLoadingDialog returns early while it is
     * showing, and dismissLoadingDialog sets both fields back to null after a successful dismiss.
     */
    private static Dialog loadingDialog;
    private static LoadingView loadingView;

    //-----------------------------  ** QUERY  **  ---------------------------------------//

    /**
     * 是否是登录态
     */
    public static boolean isLoggedIn() {
        // clearUser writes empty strings rather than removing keys, so TextUtils.isEmpty covers
        // both a blank value and a missing one. Guests count as logged in too, since only uid and
        // ticket are checked here.
        String uid = AppConfig.getConfig("uid");
        String ticket = AppConfig.getConfig("ticket");
        return (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(ticket));
    }

    /**
     * 当前用户是游客
     */
    public static boolean isGuest() {
        String uid = AppConfig.getConfig("uid");
        String ticket = AppConfig.getConfig("ticket");
        String type = AppConfig.getConfig("identity_type");

        // A guest is a session whose identity_type is exactly "guest". Calling "guest".equals on
        // the constant also gives false when the stored value is null.
        return (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(type) && "guest".equals(type));
    }

    /**
     * 获取当前登录用户信息
     */
    public static User getCurrentUser() {
        String uid = AppConfig.getConfig("uid");
        String ticket = AppConfig.getConfig("ticket");
        // Uses the same uid and ticket test as isLoggedIn, so this returns null exactly when
        // isLoggedIn returns false.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(ticket)) return null;

        String nickname = AppConfig.getConfig("nickname");
        String avatar_url = AppConfig.getConfig("avatar_url");
        String gender = AppConfig.getConfig("gender");
        String identity_type = AppConfig.getConfig("identity_type");
        String biography = AppConfig.getConfig("biography");

        // Every call builds a new User from the stored keys. Changing the returned object has no
        // lasting effect until it is passed to saveUser or saveUserInfo.
        User user = new User(uid, ticket, nickname, avatar_url, gender, identity_type, biography);
        user.birthday = AppConfig.getConfig("birthday");
        user.countryId = AppConfig.getConfig("country_id");
        user.countryCode = AppConfig.getConfig("country_code");
        user.countryName = AppConfig.getConfig("country_name");
        user.provinceId = AppConfig.getConfig("province_id");
        user.provinceName = AppConfig.getConfig("province_name");
        user.cityId = AppConfig.getConfig("city_id");
        user.cityName = AppConfig.getConfig("city_name");
        return user;
    }

    /**
     * 获取userid
     */
    public static String getUid() {
        return AppConfig.getConfig("uid");
    }

    /**
     * 获取ticket
     */
    public static String getTicket() {
        return AppConfig.getConfig("ticket");
    }

    //-----------------------------  ** SAVE  **  ---------------------------------------//

    /**
     * 保存用户信息
     *
     * @see #saveUserInfo(User)
     */
    public static void saveUser(User user, String from, Map<String, Object> map) {
        // Writes the same fifteen keys that saveUserInfo writes, clearUser blanks and
        // getCurrentUser reads. A new field has to be added in all four places or it will be lost
        // between calls.
        AppConfig.setConfig("uid", user.getUid());
        AppConfig.setConfig("ticket", user.getTicket());
        AppConfig.setConfig("nickname", user.getNickname());
        AppConfig.setConfig("avatar_url", user.getAvatar_url());
        AppConfig.setConfig("gender", user.getGender());
        AppConfig.setConfig("identity_type", user.getIdentity_type());
        AppConfig.setConfig("biography", user.getBiography());
        AppConfig.setConfig("birthday", user.birthday);
        AppConfig.setConfig("country_id", user.countryId);
        AppConfig.setConfig("country_code", user.countryCode);
        AppConfig.setConfig("country_name", user.countryName);
        AppConfig.setConfig("province_id", user.provinceId);
        AppConfig.setConfig("province_name", user.provinceName);
        AppConfig.setConfig("city_id", user.cityId);
        AppConfig.setConfig("city_name", user.cityName);

        // The event is posted only after every key is written, so a subscriber that reads
        // AppConfig or calls getCurrentUser sees the new account. UserEvent(1) carries the user,
        // the source tag and the caller's map.
        UserEvent changeEvent = new UserEvent(1);
        changeEvent.setUser(user);
        changeEvent.setLoginFrom(from);
        changeEvent.setFromMap(map);
        EventBus.getDefault().post(changeEvent);
        // Runs after the new uid has been stored, so it sees the saved value.
        DmpManager.refreshIfUidChanged();
    }

    /**
     * 更新用户信息
     */
    public static void saveUserInfo(User user) {
        // Writes the same keys as saveUser. It differs in posting CommonEvent(1) instead of a
        // login UserEvent and in not calling DmpManager.
        AppConfig.setConfig("uid", user.getUid());
        AppConfig.setConfig("ticket", user.getTicket());
        AppConfig.setConfig("nickname", user.getNickname());
        AppConfig.setConfig("avatar_url", user.getAvatar_url());
        AppConfig.setConfig("gender", user.getGender());
        AppConfig.setConfig("identity_type", user.getIdentity_type());
        AppConfig.setConfig("biography", user.getBiography());
        AppConfig.setConfig("birthday", user.birthday);
        AppConfig.setConfig("country_id", user.countryId);
        AppConfig.setConfig("country_code", user.countryCode);
        AppConfig.setConfig("country_name", user.countryName);
        AppConfig.setConfig("province_id", user.provinceId);
        AppConfig.setConfig("province_name", user.provinceName);
        AppConfig.setConfig("city_id", user.cityId);
        AppConfig.setConfig("city_name", user.cityName);

        EventBus.getDefault().post(new CommonEvent(1));
    }

    /**
     * 清除缓存的用户信息
     */
    public static void clearUser() {
        // Blanking uid and ticket is what makes isLoggedIn, isGuest and getCurrentUser report no
        // session.
        AppConfig.setConfig("uid", "");
        AppConfig.setConfig("ticket", "");
        AppConfig.setConfig("nickname", "");
        AppConfig.setConfig("avatar_url", "");
        AppConfig.setConfig("gender", "");
        AppConfig.setConfig("identity_type", "");
        AppConfig.setConfig("biography", "");
        AppConfig.setConfig("birthday", "");
        AppConfig.setConfig("country_id", "");
        AppConfig.setConfig("country_code", "");
        AppConfig.setConfig("country_name", "");
        AppConfig.setConfig("province_id", "");
        AppConfig.setConfig("province_name", "");
        AppConfig.setConfig("city_id", "");
        AppConfig.setConfig("city_name", "");

        // UserEvent(2) is posted with no user attached.
        UserEvent event = new UserEvent(2);
        EventBus.getDefault().post(event);
    }

    //-----------------------------  ** LOGIN  **  ---------------------------------------//

    //--------------------------------- ** start login ** -------------------------------//

    public static void startLogin(Activity activity, String type, String from, Map<String, Object> paramsMap) {
        // Same as startAuthorize with no listener, so the caller learns the outcome only through
        // the events saveUser posts.
        startAuthorize(activity, type, from, paramsMap, null);
    }

    /**
     * 使用指定的登录渠道进行授权登录
     *
     * @param activity
     * @param type            登录渠道
     * @param from            触发点：统计用
     * @param paramsMap       自定义参数
     * @param loginListener   第三方登录回调
     */
    public static void startAuthorize(Activity activity, String type, String from, Map<String, Object> paramsMap, LoginListener loginListener) {
        // A null activity returns quietly, with no listener call and no analytics.
        if (activity == null) return;
        // type must not be null, because equals is called on it. The SDK is initialized only for
        // "facebook", yet the rest of the method always goes through the Facebook LoginManager,
        // whatever the type.
        if (type.equals("facebook") && !FacebookSdk.isInitialized()) {//facebook没初始化前进行初始化
            FacebookSdk.sdkInitialize(activity);
        }
        FacebookLoginCallback callback = createFacebookCallback(type, from, paramsMap, loginListener);
        // Each call registers a new callback that carries this call's type, source, map and
        // listener on the shared CallbackManager.
        LoginManager.getInstance().registerCallback(getFacebookCallbackManager(), callback);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        // The dialog shown here stays up until FacebookLoginCallback ends the flow on cancel or
        // error, or until the user-info request in loginWithFacebookToken finishes.
        showLoadingDialog(activity);
        Analytics.getInstance().logEvent("user_auth", "action", "start", "type", type, "from", from);
    }

    /**
     * 第三方渠道进行登录
     *
     * @param uid          第三方渠道uid
     * @param token        授权token
     * @param type         第三方渠道类型
     * @param userInfoJson 第三方渠道用户信息
     * @param from         触发点
     * @param paramsMap    自定义参数
     * @param listener     登录结果回调
     */
    public static void loginWithThirdParty(final String uid, final String token, final String type, final String userInfoJson, final String from, final Map<String, Object> paramsMap, final LoginListener listener) {
        Analytics.getInstance().logEvent("user_login", "action", "start", "type", type, "from", from);
        LoginReporter.reportLoginEvent(type, "start", from, "", "");

        BaseRequest2 baseRequest = BaseRequest2.create();
        // open_id, token and user_info are each encrypted with AesCipher before sending, while
        // identity_type is sent as is. bindThirdParty builds the same four parameters.
        baseRequest.addQueryParam("open_id", AesCipher.encrypt(uid));
        baseRequest.addQueryParam("token", AesCipher.encrypt(token));
        baseRequest.addQueryParam("identity_type", type);
        baseRequest.addQueryParam("user_info", AesCipher.encrypt(userInfoJson));
        final String requestUrl = ApiUrls.buildApiUrl(ApiUrls.thirdPartyRegisterPath);
        // A transport error tells the listener of failure here. Any reply body, success or not,
        // goes to handleThirdPartyRegisterCallback with result toasts turned on.
        NetworkEngine.getInstance().postRequest(requestUrl, baseRequest, new NetworkEngine.ResponseCallback() {
            @Override
            public void onError(ApiException e) {
                if (listener != null) listener.onLoginFailure();
                Analytics.getInstance().logEvent("user_login", "action", "error", "type", type, "from", from);
                LoginReporter.reportLoginEvent(type, "fail", from, e.getMessage(), String.valueOf(e.getCode()));
            }

            @Override
            public boolean onSuccess(String response) {
                handleThirdPartyRegisterCallback(response, type, from, paramsMap, listener, true);
                return false;
            }
        });
    }

    /**
     * Shared by third-party login, guest registration and robot login. Success needs a non-empty
     * body, valid JSON, status equal to the string "1" and a non-null User. Only then is the user
     * saved, the listener told and the method left early. Every other path falls through to the
     * fail toast and report. For example, {"status":"0"} reports status "0" with an empty message.
     * A JSON parse error reports the exception message with an empty status.
     */
    private static void handleThirdPartyRegisterCallback(String response, String type, String from, Map<String, Object> paramsMap, LoginListener listener, boolean showLoginResult) {
        Logger.log("USER", "requestUserThirdPartyRegisterCallback");
        String status = "";
        String msg = "";
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.optString("status");
                if ("1".equals(status)) {
                    User user = User.parseFromJson(jsonObject);
                    if (user != null) {
                        saveUser(user, from, paramsMap);
                        // showLoginResult is false for the silent guest login started from
                        // showLoginDialogFull, so neither the success toast nor the fail toast
                        // appears in that case.
                        if (showLoginResult) {
                            showToast(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.login_success));
                        }
                        if (listener != null) listener.onLoginSuccess();
                        Analytics.getInstance().logEvent("user_login", "action", "succ", "type", type, "from", from);
                        LoginReporter.reportLoginEvent(type, "success", from, "", "");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
        }
        if (showLoginResult) {
            showToast(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.login_fail));
        }
        LoginReporter.reportLoginEvent(type, "fail", from, msg, status);
        Analytics.getInstance().logEvent("user_login", "action", "fail", "type", type, "from", from);
    }

    /**
     * 请求刷新用户信息
     */
    public static void refreshUserInfo() {
        // Without a session there is no ticket to refresh, so no request is sent.
        if (!isLoggedIn()) return;//如果没有登录，就不要刷新了
        BaseRequest2 baseRequest = BaseRequest2.create();
        final String requestUrl = ApiUrls.buildApiUrl(ApiUrls.userInfoTicketPath);
        NetworkEngine.getInstance().postRequest(requestUrl, baseRequest, new NetworkEngine.ResponseCallback() {
            @Override
            public boolean onSuccess(String response) {
                handleUserInfoCallback(response);
                return false;
            }

            // A network error leaves the stored account as it is.
            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /**
     * Status "1" with a parsable user saves it again with an empty source and a null map, which
     * posts another UserEvent(1). Any other status clears the account, signing the app out. An
     * empty body, a null user or a parse error changes nothing.
     */
    private static void handleUserInfoCallback(String response) {
        Logger.log("USER", "requestUserInfoTicketCallback");
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                if ("1".equals(status)) {
                    User user = User.parseFromJson(jsonObject);
                    if (user != null) {
                        saveUser(user, "", null);
                    }
                } else {
                    clearUser();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------------------------ ** UTILS  **  -----------------------------------//
    public static void showToastAsync(final String msg) {
        // Runs showToast on the main thread through BackgroundTask, so SDK and network callbacks
        // can call it from any thread.
        BackgroundTask.fromRunnableBuilder(() -> showToast(BaseApplication.getAppContext(), msg)).runOnMainThread(true).build().execute();
    }

    /**
     * Exceptions are caught and printed so that a failed toast never interrupts a login or bind
     * flow.
     */
    private static void showToast(Context context, String msg) {
        try {
            ToastUtils.showLong(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------------------------  ** DIALOG  **  --------------------------------------//

    /**
     * 显示点赞时所用的登录对话框
     */
    public static boolean showLikeVideoLoginDialog(Activity activity, Map<String, Object> paramsMap, DialogInterface.OnDismissListener dismissListener) {
        // Returns what showLoginDialogFull returns: true only when the dialog was actually shown.
        return showLoginDialogFull(activity, R.drawable.login_for_likevideo, R.string.login_for_likevideo, "likevideo", paramsMap, null, dismissListener);
    }

    /**
     * 显示登录提示对话框
     */
    public static boolean showLoginDialog(Activity activity, Map<String, Object> paramsMap, DialogInterface.OnDismissListener dismissListener) {
        // Uses the follow icon, the follow text and the "follow" source tag, so popups from here
        // are counted as follow popups.
        return showFollowLoginDialog(activity, paramsMap, null, dismissListener);
    }

    /**
     * 显示关注时所用的登录对话框
     */
    public static boolean showFollowLoginDialog(Activity activity, Map<String, Object> paramsMap, LoginListener loginListener, DialogInterface.OnDismissListener dismissListener) {
        return showLoginDialogFull(activity, R.drawable.login_for_follow, R.string.login_for_follow, "follow", paramsMap, loginListener, dismissListener);
    }

    /**
     * 显示分享到Facebook的登录提示对话框
     */
    public static void showShareFbLoginDialog(Activity activity, Map<String, Object> paramsMap) {
        // Has no listener, so the result reaches callers only through EventBus.
        showLoginDialogWithCallback(activity, R.drawable.login_for_follow, R.string.ugc_login_for_share_fb, "wastatus_sharefb", paramsMap, null);
    }

    /**
     * 显示发帖时的登录提示对话框
     */
    public static void showPostLoginDialog(Activity activity, Map<String, Object> paramsMap, LoginListener loginListener) {
        showLoginDialogWithCallback(activity, R.drawable.login_for_follow, R.string.ugc_login_for_post, "wastatus_post", paramsMap, loginListener);
    }

    /**
     * 显示留言时的登录提示对话框
     */
    public static void showCommentLoginDialog(Activity activity) {
        showLoginDialogWithCallback(activity, R.drawable.login_for_comment, R.string.login_for_comment, "comment", null, null);
    }

    /**
     * Same dialog as showCommentLoginDialog, but the listener is passed through to the login
     * buttons.
     */
    public static void showCommentLoginDialogWithCallback(Activity activity, LoginListener loginListener) {
        showLoginDialogWithCallback(activity, R.drawable.login_for_comment, R.string.login_for_comment, "comment", null, loginListener);
    }

    /**
     * IM中显示登录提示对话框
     */
    public static void showImLoginDialog(Activity activity) {
        showLoginDialogWithCallback(activity, R.drawable.login_for_comment, R.string.login_for_im, "im", null, null);
    }

    /**
     * 显示上传视频的登录提示对话框
     */
    public static void showPostVideoLoginDialog(Activity activity, int icon, String from) {
        // Always uses the comment icon, the post-video text and the "myvideos" source tag.
        showLoginDialogWithCallback(activity, R.drawable.login_for_comment, R.string.login_for_postvideo, "myvideos", null, null);
    }

    /**
     * Passes no dismiss listener and discards whether the dialog was shown.
     */
    public static void showLoginDialogWithCallback(Activity activity, int imvIconResId, int tvDesResId, String from, Map<String, Object> paramsMap, LoginListener loginListener) {
        showLoginDialogFull(activity, imvIconResId, tvDesResId, from, paramsMap, loginListener, null);
    }

    /**
     * 显示登录提示对话框
     *
     * @param activity
     * @param imvIconResId    登录对话框图标
     * @param tvDesResId      登录对话框描述文本
     * @param from            触发点： 统计用
     * @param paramsMap       自定义参数
     * @param loginListener   登录回调
     * @param dismissListener 对话框销毁回调
     * @return 是否真正显示了登录对话框，如果快速登录将直接触发dismiss
     */
    public static boolean showLoginDialogFull(Activity activity, int imvIconResId, int tvDesResId, String from, Map<String, Object> paramsMap, LoginListener loginListener, DialogInterface.OnDismissListener dismissListener) {
        // When auto login is on, no dialog is shown. A guest account is registered right away, and
        // false is returned on every path through this branch.
        if (SwitchConfig.isAutoLoginEnabled()) {//游客模式：不显示对话框，直接进行游客登录
            // The dismiss callback is queued before the network check, so it runs on the main
            // thread even when the device is offline. It receives a null DialogInterface, which
            // listeners must accept.
            BackgroundTask.fromRunnableBuilder(() -> {
                if (dismissListener != null) dismissListener.onDismiss(null);
            }).runOnMainThread(true).build().execute();
            // Offline, only a network error toast is shown and no request is made.
            if (!NetworkUtils.isConnected()) {//无网络时不能进行游客登录
                ToastUtils.showShortRes(R.string.g_network_error);
                return false;
            }
            // showLoginResult is false here, so this guest login shows no success or fail toast,
            // only the loading dialog.
            requestLogin(activity, "guest", from, paramsMap, loginListener, false);
            return false;
        }
        // Popup analytics are logged only on the path that really shows the dialog.
        Analytics.getInstance().logEvent("user_popup", "from", from);
        LoginReporter.reportPopupEvent(from);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.layout_user_login, null);
        // The dialog can be closed with the back key, by a touch outside it or with the close
        // button. All three go through dismiss.
        final Dialog dialog = new Dialog(activity, R.style.LoginDialogFullscreen);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        ImageView imvIcon = (ImageView) dialogView.findViewById(R.id.iv_login_icon);
        imvIcon.setImageResource(imvIconResId);
        TextView tvDes = (TextView) dialogView.findViewById(R.id.tv_login_des);
        tvDes.setText(tvDesResId);
        LinearLayout containerLayout = (LinearLayout) dialogView.findViewById(R.id.login_btn_container);
        // The button helper receives the dialog along with the source tag, the map and the
        // listener that login needs.
        LoginButtonsHelper.addLoginButtons(activity, inflater, containerLayout, from, paramsMap, loginListener, dialog);
        ImageButton btnClose = (ImageButton) dialogView.findViewById(R.id.ibtn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) dialog.dismiss();
            }
        });
        // Android's cancel also ends in dismiss, so this listener runs however the dialog is
        // closed.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
        return true;
    }

    //-----------------------------  ** REQUEST START  **  --------------------------------------//

    /**
     * 请求注册并登录
     *
     * @param type
     * @param from
     * @param paramsMap
     */
    public static void requestLogin(Activity activity, final String type, final String from, final Map<String, Object> paramsMap, final LoginListener listener, final boolean showLoginResult) {
        // Whatever type is passed, this always posts an empty request to the guest register path.
        // type is used only for analytics and the result handler.
        showLoadingDialog(activity);
        Analytics.getInstance().logEvent("user_login", "action", "start", "type", type, "from", from);
        LoginReporter.reportLoginEvent(type, "start", from, "", "");

        BaseRequest2 baseRequest = BaseRequest2.create();
        final String requestUrl = ApiUrls.buildApiUrl(ApiUrls.guestRegisterPath);
        // Both callbacks dismiss the loading dialog first, so it is closed before any result toast
        // appears.
        NetworkEngine.getInstance().postRequest(requestUrl, baseRequest, new NetworkEngine.ResponseCallback() {
            @Override
            public void onError(ApiException e) {
                dismissLoadingDialog();
                Analytics.getInstance().logEvent("user_login", "action", "error", "type", type, "from", from);
                LoginReporter.reportLoginEvent(type, "fail", from, e.getMessage(), String.valueOf(e.getCode()));
            }

            @Override
            public boolean onSuccess(String response) {
                dismissLoadingDialog();
                // showLoginResult is passed through to the handler, so the caller decides whether
                // toasts appear.
                handleThirdPartyRegisterCallback(response, type, from, paramsMap, listener, showLoginResult);
                return false;
            }
        });
    }

    //-----------------------------  ** REQUEST BIND  **  --------------------------------------//

    /**
     * 游客绑定第三方渠道
     *
     * @param uid          第三方渠道uid
     * @param token        授权token
     * @param type         第三方渠道类型
     * @param userInfoJson 第三方渠道用户信息
     * @param from         触发点
     * @param paramsMap    触发时自定义参数
     */
    private static void bindThirdParty(String uid, String token, final String type, String userInfoJson, final String from, final Map<String, Object> paramsMap) {
        // Takes no listener. Callers learn of success through the UserEvent that saveUser posts,
        // and the toasts show the outcome.
        Analytics.getInstance().logEvent("user_bind", "action", "start", "type", type, "from", from);
        LoginReporter.reportBindEvent(type, "start", from, "", "");

        BaseRequest2 baseRequest = BaseRequest2.create();
        baseRequest.addQueryParam("open_id", AesCipher.encrypt(uid));
        baseRequest.addQueryParam("token", AesCipher.encrypt(token));
        baseRequest.addQueryParam("identity_type", type);
        baseRequest.addQueryParam("user_info", AesCipher.encrypt(userInfoJson));
        // Carries the same encrypted parameters as loginWithThirdParty but posts to the bind path,
        // which attaches the third-party account to the current guest session.
        final String requestUrl = ApiUrls.buildApiUrl(ApiUrls.thirdPartyBindPath);
        NetworkEngine.getInstance().postRequest(requestUrl, baseRequest, new NetworkEngine.ResponseCallback() {
            @Override
            public void onError(ApiException e) {
                Analytics.getInstance().logEvent("user_bind", "action", "error", "type", type, "from", from);
                LoginReporter.reportBindEvent(type, "fail", from, e.getMessage(), String.valueOf(e.getCode()));
            }

            @Override
            public boolean onSuccess(String response) {
                handleThirdPartyBindCallback(response, type, from, paramsMap);
                return false;
            }
        });
    }

    /**
     * Uses the same success test as handleThirdPartyRegisterCallback. On success the returned user
     * overwrites the stored guest keys, including identity_type. The bind toasts are always shown.
     */
    private static void handleThirdPartyBindCallback(String response, String type, String from, Map<String, Object> paramsMap) {
        Logger.log("USER", "requestUserThirdPartyBindCallback");
        String status = "";
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.optString("status");
                if ("1".equals(status)) {
                    User user = User.parseFromJson(jsonObject);
                    if (user != null) {
                        saveUser(user, from, paramsMap);
                        showToast(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.bind_success));
                        Analytics.getInstance().logEvent("user_bind", "action", "succ", "type", type, "from", from);
                        LoginReporter.reportLoginEvent(type, "success", from, "", "");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.bind_fail));
        LoginReporter.reportLoginEvent(type, "fail", from, "", status);
        Analytics.getInstance().logEvent("user_bind", "action", "fail", "type", type, "from", from);
    }

    //------------------------------ ** FACEBOOK CALLBACK THINGS  --------------------------------------//
    private static CallbackManager facebookCallbackManager;

    /**
     * Created on first use and then shared by every startAuthorize call. It is public so the
     * hosting activity can pass activity results to it, which is how the Facebook SDK delivers
     * login results to registered callbacks.
     */
    public static CallbackManager getFacebookCallbackManager() {
        if (facebookCallbackManager == null) {
            facebookCallbackManager = CallbackManager.Factory.create();
        }
        return facebookCallbackManager;
    }

    /**
     * Holds the type, source tag, map and listener of one authorize call. It carries them into the
     * later user-info, login and bind steps.
     */
    public static class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        private String type;
        private String from;
        private Map<String, Object> paramsMap;
        private LoginListener listener;

        public FacebookLoginCallback(String type, String from, Map<String, Object> paramsMap, LoginListener listener) {
            this.type = type;
            this.from = from;
            this.paramsMap = paramsMap;
            this.listener = listener;
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // A missing result or token is treated as a failure. On a usable token the loading
            // dialog stays up, and the user-info listener closes it.
            if (loginResult == null || loginResult.getAccessToken() == null) {
                Analytics.getInstance().logEvent("user_auth", "action", "auth_token", "type", type, "from", from);

                dismissLoadingDialog();
                if (listener != null) listener.onLoginFailure();
                return;
            }
            loginWithFacebookToken(loginResult.getAccessToken(), type, from, paramsMap, listener);
        }

        @Override
        public void onCancel() {
            Logger.log("USER", "Authorize onCancel");
            // The toast goes through showToastAsync, so it is shown on the main thread.
            showToastAsync(ResourceUtils.getStringRes(R.string.authorize_cancel));
            Analytics.getInstance().logEvent("user_auth", "action", "cancel", "type", type, "from", from);

            dismissLoadingDialog();
            if (listener != null) listener.onLoginCancel();
        }

        @Override
        public void onError(FacebookException error) {
            // The logout runs only when the SDK is ready. Any exception from it is swallowed and
            // printed only in debug mode, so the error path always goes on to close the dialog and
            // notify the listener.
            if (FacebookSdk.isInitialized()) {
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    if (AppConfig.debugMode) e.printStackTrace();
                }
            }
            showToastAsync(ResourceUtils.getStringRes(R.string.authorize_error));
            Analytics.getInstance().logEvent("user_auth", "action", "auth_error", "type", type, "from", from);

            dismissLoadingDialog();
            if (listener != null) listener.onLoginFailure();
        }
    }

    /**
     * Each call returns a new callback object, so no state is shared between authorize attempts.
     */
    public static FacebookLoginCallback createFacebookCallback(String type, String from, Map<String, Object> paramsMap, LoginListener listener) {
        return new FacebookLoginCallback(type, from, paramsMap, listener);
    }

    private static void loginWithFacebookToken(final AccessToken accessToken, final String type, final String from, final Map<String, Object> paramsMap, final LoginListener listener) {
        // The converted token is used only for the user-info request. The raw token from
        // accessToken is what gets stored on userInfo and later sent to the server.
        String token = FacebookTokenUtils.convertToken(accessToken.getToken());
        // A new platform object is made for each login and gets either the success result or the
        // error.
        final FacebookPlatform platform = new FacebookPlatform();
        ShareRequest.ResponseListener<UserInfo> responseListener;
        responseListener = new ShareRequest.ResponseListener<UserInfo>() {
            @Override
            public void onResponseSuccess(UserInfo userInfo, Object o, boolean fromCache) {
                handleUserInfo(userInfo, o, fromCache);
            }

            public void handleUserInfo(UserInfo userInfo, Object o, boolean fromCache) {
                // The loading dialog is closed before branching, so the bind or login request that
                // follows runs without it.
                dismissLoadingDialog();
                if (userInfo != null) {
                    userInfo.setToken(accessToken.getToken());
                    ActionRet.LoginResult loginResult = ActionRet.LoginResult.create(platform.getPlatformId(), platform.getPlatformName(), platform.getPlatformType(), "result_success", userInfo);
                    platform.onLoginResult(loginResult);
                    // Guest status is read when the user info arrives. A guest binds the Facebook
                    // account to the current uid; anyone else does a normal third-party login. The
                    // bind path takes no listener, so a guest, already signed in, hears of success
                    // here; the login tells its listener once the account is saved.
                    if (isGuest()) {//如果游客状态，绑定第三方；不是游客则正常登录
                        bindThirdParty(userInfo.getUserId(), userInfo.getToken(), type, userInfo.toJsonString(), from, paramsMap);
                        if (listener != null) listener.onLoginSuccess();
                    } else {
                        loginWithThirdParty(userInfo.getUserId(), userInfo.getToken(), type, userInfo.toJsonString(), from, paramsMap, listener);
                    }
                    // The authorize-success toast appears as soon as the request is sent, before
                    // the server has answered the bind or login.
                    showToastAsync(ResourceUtils.getStringRes(R.string.authorize_success));

                    Analytics.getInstance().logEvent("user_auth", "action", "succ", "type", type, "from", from);
                } else {
                    // A null userInfo is handled like a failed request: error toast, platform
                    // error and listener failure.
                    showToastAsync(ResourceUtils.getStringRes(R.string.authorize_error));
                    Analytics.getInstance().logEvent("user_auth", "action", "info_error", "type", type, "from", from);
                    platform.onLoginError(new ShareError("Facebook", "请求用户信息失败"));
                    if (listener != null) listener.onLoginFailure();
                }
            }

            @Override
            public void onResponseFailure(Exception e, Object o) {
                // A failed user-info request ends the flow here: dialog closed, error toast,
                // platform error and listener failure.
                dismissLoadingDialog();
                showToastAsync(ResourceUtils.getStringRes(R.string.authorize_error));
                Analytics.getInstance().logEvent("user_auth", "action", "info_error", "type", type, "from", from);
                platform.onLoginError(new ShareError("Facebook", "请求用户信息失败"));
                if (listener != null) listener.onLoginFailure();
            }
        };
        // Every outcome of the request is handled by responseListener above.
        UserInfoRequest.create(token, responseListener).sendRequest();
    }

    //-----------------------------  ** LOGIN LOADING **  --------------------------------------//
    public static void showLoadingDialog(Activity activity) {
        // A dialog cannot be shown on a finishing or destroyed activity, so the method returns
        // without showing one.
        if (isActivityInvalid(activity)) return;
        // While a dialog is already showing it is reused. Flows that call this again without a
        // dismiss in between therefore do not stack dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        loadingDialog = new Dialog(activity, R.style.FacebookLoginFullscreen);
        loadingDialog.setContentView(R.layout.loading_view_lottie);
        loadingView = (LoadingView) loadingDialog.findViewById(R.id.loadingProgressBar);
        loadingView.setLoadingRenderer(LoadingAnimatorFactory.create(activity, 2));
        loadingView.setVisibility(View.VISIBLE);
        // The back key can cancel it, but an outside touch cannot. After a back-key cancel,
        // isShowing is false, so the next call builds a new dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Animation starts only after show, once the view is attached to the dialog's window.
        loadingView.startLoading();
    }

    public static void dismissLoadingDialog() {
        // Does nothing unless a dialog is showing, so calling it twice or without a matching show
        // is harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (loadingView != null) loadingView.stopLoading();
            // An IllegalArgumentException from dismiss, as when the window is no longer attached,
            // is ignored. The fields are cleared only after dismiss succeeds.
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
                loadingView = null;
            } catch (IllegalArgumentException e) {
                // 忽略dismiss异常
            }
        }
    }

    private static boolean isActivityInvalid(Activity activity) {
        if (activity == null) return true;
        if (activity.isFinishing()) return true;
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1). Older versions rely on
        // the isFinishing check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return false;
    }

    //-----------------------------  ** ROBOT LOGIN  **  ---------------------------------------//
    public static void robotLogin(Activity activity, final String type, final String from, final Map<String, Object> paramsMap, final LoginListener listener, String robotName) {
        // Follows the same steps as requestLogin, but sends the robot account name as a plain
        // query parameter to the robot login path.
        showLoadingDialog(activity);
        Analytics.getInstance().logEvent("user_login", "action", "start", "type", type, "from", from);
        LoginReporter.reportLoginEvent(type, "start", from, "", "");

        BaseRequest2 baseRequest = BaseRequest2.create();
        baseRequest.addQueryParam("robot_account", robotName);
        final String requestUrl = ApiUrls.buildApiUrl(ApiUrls.robotLoginPath);
        NetworkEngine.getInstance().postRequest(requestUrl, baseRequest, new NetworkEngine.ResponseCallback() {
            @Override
            public void onError(ApiException e) {
                // On a transport error the fail toast is shown here, and the listener is not
                // called. On success the shared register handler runs with toasts turned on.
                dismissLoadingDialog();
                Analytics.getInstance().logEvent("user_login", "action", "error", "type", type, "from", from);
                showToast(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.login_fail));
                LoginReporter.reportLoginEvent(type, "fail", from, e.getMessage(), String.valueOf(e.getCode()));
            }

            @Override
            public boolean onSuccess(String response) {
                dismissLoadingDialog();
                handleThirdPartyRegisterCallback(response, type, from, paramsMap, listener, true);
                return false;
            }
        });
    }
}
