/*
 * Builds each settings-area activity with Robolectric, acts on it through clicks, and reads the
 * outcome from views, started intents, dialogs, toasts, and AppConfig or PrefUtils values. Tests
 * that need an account sign in through MeSupport, which also signs out after each test. Values
 * that arrive from the server are waited for with until rather than assumed to be present after
 * setup. The private helpers below click a row and return the started component, read a web view's
 * last URL, type into the debug password dialog, check which comment option carries the selected
 * icon, find a blocked-list row by name, and write cache files.
 */
package com.uc.vmlite.ui.me;

import static com.uc.base.LooperWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.uc.vmlite.R;
import com.uc.vmlite.blocklist.UserBlockManager;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.me.notifications.NotificationSettingActivity;
import com.uc.vmlite.ui.me.taskcenter.TaskCenterManager;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The settings pages of the me tab, signed in to the stand-in server where the job needs an account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest extends MeSupport {

    @Test
    public void cleaningTheCacheEmptiesBothFoldersAndToastsTheSizeShown() throws IOException {
        // One file goes in the app's cache path and one in the image loader's cache folder, 1500
        // and 2500 bytes, so that cleaning must empty both places.
        File appCache = new File(AppConfig.getConfig("gPathCache"), "feed.bin");
        File imageCache = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "poster.jpg");
        write(appCache, 1500);
        write(imageCache, 2500);
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView size = page.findViewById(R.id.me_settings_clean_cache_size);
        // The size text is filled in after setup, so it is read only once it is not empty.
        until("the cache size", () -> size.getText().length() > 0);
        String shown = size.getText().toString();

        page.findViewById(R.id.me_settings_clean_cache_container).performClick();
        assertFalse(appCache.exists());
        assertFalse(imageCache.exists());
        // After the clean the size field is emptied, and the page's own toast view shows the size
        // read before the clean, a space, and the done string.
        assertEquals("", size.getText().toString());
        assertTrue(page.findViewById(R.id.me_settings_toast_container).isShown());
        assertEquals(shown + " " + page.getString(R.string.settings_clean_cache_done),
                ((TextView) page.findViewById(R.id.me_settings_toast_text)).getText().toString());
    }

    @Test
    public void rowsOpenTheirPagesAndLogoutAfterTheConfirmationSignsOut() {
        signIn("kabir");
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(page.findViewById(R.id.me_setting_privacy).isShown());
        assertEquals(PrivacySettingActivity.class.getName(), opened(page, R.id.me_setting_privacy).getClassName());
        assertEquals(NotificationSettingActivity.class.getName(), opened(page, R.id.me_setting_notifications).getClassName());
        assertEquals(AboutUsActivity.class.getName(), opened(page, R.id.me_settings_about_us_container).getClassName());
        page.findViewById(R.id.me_settings_feedback_container).performClick();
        String feedback = nextStarted().getStringExtra("web_url");
        // The feedback link is built on the server named by the vmlite.server property, with the
        // feedback-lite path followed by a query string.
        assertTrue(feedback, feedback.startsWith(System.getProperty("vmlite.server") + "/feedback-lite?"));
        assertFalse("not in the config", page.findViewById(R.id.me_settings_shield_container).isShown());

        // Logout only asks at first; the confirmation's right button signs out, toasts
        // logout_success and finishes the page.
        page.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertEquals(page.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginHelper.isLoggedIn());
        assertTrue(page.isFinishing());
    }

    @Test
    public void taskCenterRowFollowsTheServersTalentAnswer() {
        TaskCenterManager.getInstance().reset(); // as MainActivity does at start
        signIn("asha");
        // The switcher flag comes from the server's answer after sign-in, so the page is built
        // only after waiting for it; the default false means the wait ends only when true is
        // stored. For the account asha the row shows and opens page 601.
        until("the talent answer", () -> AppConfig.getConfigBool("task_center_switcher", false));
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = page.findViewById(R.id.me_setting_task_center);
        assertTrue(row.isShown());
        row.performClick();
        assertEquals(System.getProperty("vmlite.server") + "/page/601", nextStarted().getStringExtra("web_url"));

        signIn("vikram");
        // The default here is true, so the wait ends only once false is stored, not while the key
        // is merely unset; for the account vikram the row is then hidden.
        until("the talent answer", () -> !AppConfig.getConfigBool("task_center_switcher", true));
        page = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(page.findViewById(R.id.me_setting_task_center).isShown());
    }

    @Test
    public void blockedListReachedFromPrivacyUnblocksOnTheServer() throws ReflectiveOperationException {
        signIn("asha");
        // The block manager sends these blocks without any callback to wait on, which is why
        // requestsDone is used before the unblock.
        UserBlockManager.getInstance().setBlocked(user("1002", "Vikram Nair"), true);
        UserBlockManager.getInstance().setBlocked(user("1004", "Kabir Singh"), true);
        requestsDone(); // the unblock below must reach the server after the block

        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        ListView rows = privacy.findViewById(R.id.privacy_list);
        // Item 0 of the privacy list opens the blocked list; here only the started intent is
        // checked, and the blocked activity is built on its own below.
        shadowOf(rows).performItemClick(0);
        assertEquals(BlockedActivity.class.getName(), nextStarted().getComponent().getClassName());

        BlockedActivity blocked = Robolectric.buildActivity(BlockedActivity.class).setup().get();
        RecyclerView list = blocked.findViewById(R.id.blocked_list);
        // Both users blocked above are listed, so the list has 2 rows.
        assertEquals(2, list.getChildCount());
        View kabir = row(list, "Kabir Singh");
        assertTrue(kabir.findViewById(R.id.tv_user_unblock).isShown());
        // A tap on action_zone unblocks; after idle the list may rebind, so the row is looked up
        // again by name instead of reusing the old view.
        kabir.findViewById(R.id.action_zone).performClick();
        idle();
        kabir = row(list, "Kabir Singh");
        assertTrue(kabir.findViewById(R.id.tv_user_block).isShown());
        assertFalse(kabir.findViewById(R.id.tv_user_unblock).isShown());
        assertFalse(UserBlockManager.getInstance().isBlocked("1004"));

        // A new session reads the blocks back from the server: Vikram alone is left.
        requestsDone();
        signIn("asha");
        // Signing in again reads the blocks back from the server; since the unblock reached it,
        // only user 1002 is left, so the size is 1.
        until("the blocked list", () -> !UserBlockManager.getInstance().getBlockedUsers().isEmpty());
        assertEquals(1, UserBlockManager.getInstance().getBlockedUsers().size());
        assertEquals("1002", UserBlockManager.getInstance().getBlockedUsers().get(0).mUserId);
    }

    @Test
    public void commentSettingShowsTheServersChoiceAndSavesATap() {
        signIn("meera"); // the stand-in lets only her followers comment
        CommentSettingActivity page = Robolectric.buildActivity(CommentSettingActivity.class).setup().get();
        // The page stores the server's choice in comment_setting_state; 2 is the value that goes
        // with the comment_allow_follower option, as the check below shows.
        until("the server's choice", () -> PrefUtils.getInt("comment_setting_state", -1) == 2);
        assertSelected(page, R.id.comment_allow_follower);

        // A tap selects allow-all at once, while the stored value turns to 0 only later, hence the
        // wait.
        page.findViewById(R.id.comment_allow_all).performClick();
        assertSelected(page, R.id.comment_allow_all);
        until("the saved choice", () -> PrefUtils.getInt("comment_setting_state", -1) == 0);

        // Writing 1 locally before the next launch shows that the page takes the server's value, 0
        // from the tap, and not the local one.
        PrefUtils.commitInt("comment_setting_state", 1);
        CommentSettingActivity again = Robolectric.buildActivity(CommentSettingActivity.class).setup().get();
        until("the server's choice", () -> PrefUtils.getInt("comment_setting_state", -1) == 0);
        assertSelected(again, R.id.comment_allow_all);
    }

    @Test
    public void contentShieldSwitchFlipsAndKeepsTheChoice() {
        // The test starts from whatever shield_isallow holds and flips it twice, so it leaves the
        // flag as it found it.
        boolean before = AppConfig.getConfigBool("shield_isallow", false);
        ImageView switcher = Robolectric.buildActivity(ContentShieldActivity.class).setup().get().findViewById(R.id.ivSwitcher);
        assertEquals(before ? R.drawable.switcher_on : R.drawable.switcher_off, shadowOf(switcher.getDrawable()).getCreatedFromResId());
        switcher.performClick();
        // Each default passed to getConfigBool is the opposite of the expected value, so an unset
        // key would fail the check.
        assertEquals(!before, AppConfig.getConfigBool("shield_isallow", before));
        // Each flip is read back through a new activity, which shows that the choice persists
        // beyond the page that made it.
        switcher = Robolectric.buildActivity(ContentShieldActivity.class).setup().get().findViewById(R.id.ivSwitcher);
        assertEquals(before ? R.drawable.switcher_off : R.drawable.switcher_on, shadowOf(switcher.getDrawable()).getCreatedFromResId());
        switcher.performClick();
        assertEquals(before, AppConfig.getConfigBool("shield_isallow", !before));
    }

    @Test
    public void aboutUsOpensTheDebugScreenAfterSevenQuickTapsAndThePassword() {
        // The debug password is stored encrypted in debug_model_keys with its newlines removed;
        // the plain text typed later has to match it.
        AppConfig.setConfig("debug_model_keys", AesCipher.encrypt("open sesame").replace("\n", ""));
        AboutUsActivity page = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        View title = page.findViewById(R.id.title_tv);
        View debug = page.findViewById(R.id.appDebug);
        View version = page.findViewById(R.id.appVersion);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Six quick taps are not enough: the first only starts the streak, so the debug row shows
        // on the seventh.
        for (int tap = 0; tap < 6; tap++) {
            title.performClick();
        }
        assertFalse("the first tap only starts the streak", debug.isShown());
        // A version tap in the middle of the streak shows no password dialog, and it does not
        // break the streak either, since the next title tap still shows the row.
        version.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        title.performClick();
        assertTrue(debug.isShown());

        // A wrong password closes the dialog without starting any activity.
        password(version, "guess");
        assertNull(nextStarted());
        password(version, "open sesame");
        assertEquals(DebugActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After three more seconds the streak has lapsed, so a version tap shows no password
        // dialog; reset makes the null check see only dialogs opened after it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        ShadowDialog.reset();
        version.performClick();
        assertNull("the streak is over", ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutUsLinksOpenTheBundledPrivacyAndTermsPages() throws IOException {
        AboutUsActivity page = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        page.findViewById(R.id.appPrivacy).performClick();
        Intent privacy = nextStarted();
        page.findViewById(R.id.tvTermsOfUse).performClick();
        Intent terms = nextStarted();
        // Both pages load bundled asset HTML.
        assertEquals("file:///android_asset/www/privacy.html", loaded(PrivacyActivity.class, privacy, R.id.wb_privacy));
        assertEquals("file:///android_asset/www/terms.html", loaded(TermsOfUseActivity.class, terms, R.id.webview1));
        // Opening the asset files proves they exist, because AssetManager.open throws an
        // IOException for a missing file.
        page.getAssets().open("www/privacy.html").close();
        page.getAssets().open("www/terms.html").close();
    }

    @Test
    public void feedbackIsSentOnlyWithATypeAndADescription() {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View submit = page.findViewById(R.id.feedback_submit);
        EditText description = page.findViewById(R.id.feedback_description);
        description.setText("The feed stops");
        // Submit is enabled only when a type is chosen and the description holds text that is not
        // blank; whitespace alone disables it again.
        assertFalse("no type yet", submit.isEnabled());
        page.<RadioButton>findViewById(R.id.feedback_type_suggestion).setChecked(true);
        assertTrue(submit.isEnabled());
        description.setText("   ");
        assertFalse(submit.isEnabled());
        description.setText("The feed stops");
        submit.performClick();
        // Submitting shows a confirmation, and the page finishes only once that dialog is
        // dismissed and the main looper has run.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(page.isFinishing());
        confirm.dismiss();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void avatarPictureOpensFromTheAvatarAndATapClosesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openPicture only records a start of Picture2Activity, and its intent is then used to
        // build that activity.
        NavigationUtils.openPicture(host, System.getProperty("vmlite.server") + "/media/avatar.png", new ImageView(host));
        Picture2Activity picture = Robolectric.buildActivity(Picture2Activity.class, nextStarted()).setup().get();
        drawn(); // the entry fade
        // A tap starts an exit fade rather than finishing at once; the page finishes only after
        // the next 100 ms of frames.
        picture.findViewById(R.id.pic).performClick();
        assertFalse(picture.isFinishing());
        drawn(); // the exit fade
        assertTrue(picture.isFinishing());
    }

    /**
     * Clicks the row and returns the component of the activity it started; if the click started
     * nothing, nextStarted is null and getComponent throws a NullPointerException.
     */
    private static ComponentName opened(Activity page, int row) {
        page.findViewById(row).performClick();
        return nextStarted().getComponent();
    }

    /**
     * Builds the activity from the intent and returns the URL its web view last loaded, as
     * Robolectric records it.
     */
    private static String loaded(Class<? extends Activity> type, Intent intent, int webView) {
        Activity page = Robolectric.buildActivity(type, intent).setup().get();
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }

    /**
     * Dialogs are reset first, so getLatestDialog returns the one this click opened and not a
     * leftover. The dialog must close after the right button whether or not the password matched.
     */
    private static void password(View version, String text) {
        ShadowDialog.reset();
        version.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(text);
        dialog.findViewById(R.id.btnRight).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Checks the left compound drawable of each of the three options: only the chosen one is made
     * from setting_selected. For example, choosing comment_allow_all gives selected, unselected,
     * unselected.
     */
    private static void assertSelected(Activity page, int chosen) {
        for (int id : new int[] {R.id.comment_allow_all, R.id.comment_allow_follower, R.id.comment_allow_followed}) {
            Drawable icon = ((TextView) page.findViewById(id)).getCompoundDrawables()[0];
            assertEquals(id == chosen ? R.drawable.setting_selected : R.drawable.setting_unselected, shadowOf(icon).getCreatedFromResId());
        }
    }

    /**
     * Takes the first view whose text matches the name and returns the list item that holds it;
     * names.get(0) throws if no row shows the name.
     */
    private static View row(RecyclerView list, String name) {
        ArrayList<View> names = new ArrayList<>();
        list.findViewsWithText(names, name, View.FIND_VIEWS_WITH_TEXT);
        return list.findContainingItemView(names.get(0));
    }

    /**
     * Only the id and the name are set; these are all the block calls in this class give the block
     * manager.
     */
    private static UGCUserDetail user(String id, String name) {
        UGCUserDetail user = new UGCUserDetail();
        user.mUserId = id;
        user.mUserName = name;
        return user;
    }

    /**
     * Parent folders are made first; the file then holds the given number of zero bytes.
     */
    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
    }
}
