/*
 * Drives LoginHelper's Facebook callback, guest login and user-info refresh, with an account
 * registered on UserInfoRequest for each token a test uses. facebookSignIn builds an AccessToken
 * and a LoginResult and hands them to the callback as the SDK would. The shared listener records
 * each outcome and notes whether the user already counts as logged in when success is reported.
 * Sign-in work finishes in the background, so tests poll with until.
 */
package com.uc.vmlite.manager.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.thirdparty.share.bean.UserInfo;
import com.thirdparty.share.platform.facebook.login.UserInfoRequest;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.ui.me.BlockedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Sign-in against the stand-in server; the Facebook side answers with accounts this run adds. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest extends AppTestSupport {
    private final List<String> outcome = new ArrayList<>();
    private final LoginListener listener = new LoginListener() {
        public void onLoginSuccess() {
            // Reading isLoggedIn inside the callback shows whether the session was stored before
            // success was reported, and the first test expects it was.
            outcome.add(LoginHelper.isLoggedIn() ? "signed in" : "not signed in yet");
        }

        public void onLoginCancel() {
            outcome.add("cancelled");
        }

        public void onLoginFailure() {
            outcome.add("failed");
        }
    };

    /** What the Facebook SDK hands the app after the user signed in with this token. */
    private void facebookSignIn(String token) {
        // The token keys the account registered with addAccount, and the user id is derived from
        // it.
        AccessToken accessToken = new AccessToken(token, "100000000000000", "fb-" + token,
                null, null, null, null, null, null);
        LoginHelper.createFacebookCallback("facebook", "me", null, listener)
                .onSuccess(new LoginResult(accessToken, new HashSet<>(), new HashSet<>()));
    }

    @Test
    public void facebookSignInRegistersTheAccount() {
        UserInfoRequest.addAccount("token-priya", new UserInfo("fb-priya", "Priya Shah", ""));
        facebookSignIn("token-priya");

        until(LoginHelper::isLoggedIn);
        User user = LoginHelper.getCurrentUser();
        assertEquals("Priya Shah", user.getNickname());
        assertEquals("facebook", user.getIdentity_type());
        assertFalse(LoginHelper.isGuest());
        assertEquals("[signed in]", outcome.toString());
    }

    @Test
    public void guestBindsFacebookToItsOwnAccount() {
        Activity activity = Robolectric.buildActivity(BlockedActivity.class).setup().get();
        // A guest login first gives the device an account uid, which the later Facebook binding
        // must keep.
        LoginHelper.requestLogin(activity, "guest", "me", null, listener, false);
        until(LoginHelper::isGuest);
        String guestUid = LoginHelper.getUid();

        UserInfoRequest.addAccount("token-ravi", new UserInfo("fb-ravi", "Ravi Kumar", ""));
        facebookSignIn("token-ravi");

        until(() -> "facebook".equals(AppConfig.getConfig("identity_type")));
        // The uid stays the guest's, so the Facebook identity was attached to the existing account
        // rather than a new one.
        assertEquals(guestUid, LoginHelper.getUid());
        assertEquals("Ravi Kumar", AppConfig.getConfig("nickname"));
    }

    @Test
    public void cancelledOrUnknownSignInLeavesTheUserSignedOut() {
        LoginHelper.createFacebookCallback("facebook", "me", null, listener).onCancel();
        // No account was added for this token, so the lookup fails and the listener records a
        // failure after the cancel.
        facebookSignIn("token-nobody");
        until(() -> outcome.size() == 2);

        assertEquals("[cancelled, failed]", outcome.toString());
        assertFalse(LoginHelper.isLoggedIn());
    }

    @Test
    public void refreshKeepsAValidTicketAndSignsOutARevokedOne() {
        signIn("1001");
        LoginHelper.refreshUserInfo();
        until(() -> "Asha Rao".equals(AppConfig.getConfig("nickname")));

        // Replacing the stored ticket makes the next refresh be refused, and that signs the user
        // out.
        AppConfig.setConfig("ticket", "revoked");
        LoginHelper.refreshUserInfo();
        until(() -> !LoginHelper.isLoggedIn());
    }
}
