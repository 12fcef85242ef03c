/*
 * Uploads a profile edit as a multipart request. create puts the avatar file and the text fields
 * into the parameters, and the constructor replaces the callback with one that parses the reply on
 * a worker thread. execute posts the multipart request along with the progress listener. On
 * success, a parsed User is saved through LoginHelper on the main thread before the caller's
 * callback runs, and each route back to the caller first checks cancelled and that a callback is
 * set.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import java.io.File;

import org.json.JSONException;

public class ProfileUpdateRequest extends BaseRequest {

    /**
     * The progress listener handed to postMultipart in execute; the constructor sets it once.
     */
    private NetworkEngine.ProgressCallback listener;

    public static ProfileUpdateRequest create(File avatarFile, String nickname, String sex,
                                              String bio, String birthday, String birthplace,
                                              Callback2 callback, NetworkEngine.ProgressCallback listener) {
        BaseRequest2 params = BaseRequest2.create();
        // The avatar is always uploaded with the type "image/png", whatever the file holds.
        params.setUpload("avatar", avatarFile, "image/png");
        params.addQueryParam("nickname", nickname);
        params.addQueryParam("gender", sex);
        params.addQueryParam("biography", bio);
        params.addQueryParam("birthday", birthday);
        params.addQueryParam("hometownid", birthplace);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.modifyInfoPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);
        return new ProfileUpdateRequest(config, listener);
    }

    public ProfileUpdateRequest(Config config, NetworkEngine.ProgressCallback listener) {
        super(config);
        this.listener = listener;
        // The callback field is overwritten after super(config), so this handler is the one
        // execute passes to postMultipart.
        callback = new NetworkEngine.ResponseCallback() {
            @Override
            public void onError(ApiException error) {
                // Errors go to the caller's callback on the thread that delivered them, and only
                // when the request is not cancelled and a callback is set.
                if (!cancelled && ProfileUpdateRequest.this.config != null && ProfileUpdateRequest.this.config.getCallback() != null) {
                    ProfileUpdateRequest.this.config.getCallback().onError(error);
                }
            }

            @Override
            public boolean onSuccess(final String json) {
                // Each success starts a new thread that runs parse, then posts the outcome back
                // through mainHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Result result = parse(json);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The user is saved only when statusCode is 1 and data is
                                    // non-null. This check runs before the cancelled test, so a
                                    // cancelled request still saves the user.
                                    if (result != null && result.statusCode == 1 && result.data != null) {
                                        User userInfo = (User) result.data;
                                        LoginHelper.saveUserInfo(userInfo);
                                    }

                                    if (!cancelled && ProfileUpdateRequest.this.config != null && ProfileUpdateRequest.this.config.getCallback() != null) {
                                        ProfileUpdateRequest.this.config.getCallback().onSuccess(result);
                                    }
                                }
                            });
                        } catch (final Exception ex) {
                            // A parse failure is posted to the main thread and reported through
                            // onError with the caught exception.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!cancelled && ProfileUpdateRequest.this.config != null && ProfileUpdateRequest.this.config.getCallback() != null) {
                                        ProfileUpdateRequest.this.config.getCallback().onError(ex);
                                    }
                                }
                            });
                        }
                    }
                }).start();

                // Returns true at once, before the worker thread has finished parsing.
                return true;
            }
        };
    }

    @Override
    public BaseRequest execute() {
        // Clearing cancelled first lets the same request be sent again after a cancel.
        cancelled = false;
        // With no config, nothing is sent and no callback ever fires.
        if (config == null) {
            return this;
        }

        // This override sends the request through postMultipart with the progress listener.
        NetworkEngine.getInstance().postMultipart(config.url, config.params, callback, listener);
        return this;
    }

    /**
     * parseUser's result is read by the success handler above, which casts its data to User.
     */
    @Override
    protected Result parse(String result) throws JSONException {

        return UgcFeedParser.parseUser(result);
    }

}
