/*
 * Builds a debug screen whose widgets read and write developer switches. Checkboxes and a radio
 * group restore their state from the private "d_config" preferences through getConfigInt, write
 * changes back through saveConfigInt, and mirror them into static AppConfig fields. Several
 * buttons open AlertDialogs with client, country, switch or flavor details, and copyToClipboard
 * puts that text on the clipboard. Other controls override the utdid config value, store a
 * free-form debug parameter string in AppPrefs, fetch the Firebase instance token asynchronously,
 * and start a robot login through LoginHelper. Many of the switches only take effect after an app
 * restart, which their toasts ask for.
 */
package com.uc.vmlite.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.country.CurrentCountry;
import com.uc.vmlite.country.MccCountryMap;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.SwitchConfig;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.header.HeaderView;

import java.util.UUID;

/**
 * The activity is also the listener for the dev-level RadioGroup, so onCheckedChanged below is
 * registered with setOnCheckedChangeListener(this).
 */
public class DebugActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Name of the SharedPreferences file behind both saveConfigInt and getConfigInt; every key
     * below is stored in it.
     */
    private static final String CONFIG_NAME = "d_config";
    private static final String CONFIG_NAME_IS_DEBUG = "is_debug";
    private static final String CONFIG_NAME_IS_DEVELOPER = "is_developer";
    private static final String KEY_LEVEL = "dev_model_level";
    private static final String KEY_PUSH_DATA = "push_data_from_status";
    private CheckBox debugCheckBox;
    private CheckBox pushDataCheckBox;
    private CheckBox developerCheckBox;
    private HeaderView headerView;
    private View rootView;
    private RadioGroup devLevelGroup;
    private Button featureListButton;
    private Button chooseCountryButton;
    private Button clientInfoButton;
    private Button robotLoginButton;
    private EditText statusDebugInfoEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        initHeader();
        initUtdidSection();
        // initViews must follow setContentView, because every findViewById it makes would return
        // null without the inflated layout.
        initViews();
    }

    private void initHeader() {
        headerView = findViewById(R.id.title_bar);
        headerView.setBackClickListener(v -> finish());
        headerView.setTitle("Debug");
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view);
        debugCheckBox = findViewById(R.id.cbDebug);
        pushDataCheckBox = findViewById(R.id.cbPushData);
        developerCheckBox = findViewById(R.id.cbDeveloper);
        clientInfoButton = findViewById(R.id.btnClientInfo);
        featureListButton = findViewById(R.id.btnFeatureList);
        chooseCountryButton = findViewById(R.id.btnChooseCountry);
        statusDebugInfoEdit = findViewById(R.id.input_status_debug_info);

        // getConfigInt returns -1 when the key was never saved, so this check has three outcomes:
        // 1 forces debug on, 0 forces it off, and -1 keeps whatever AppConfig.debugMode already
        // held.
        if (getConfigInt(CONFIG_NAME_IS_DEBUG) == 1) {
            AppConfig.debugMode = true;
        } else if (getConfigInt(CONFIG_NAME_IS_DEBUG) == 0) {
            AppConfig.debugMode = false;
        }
        // The box is checked before its listener is attached, so restoring the saved state here
        // does not sign the user out or show the restart toast.
        debugCheckBox.setChecked(AppConfig.debugMode);
        if (getConfigInt(CONFIG_NAME_IS_DEVELOPER) == 1) {
            AppConfig.developerMode = true;
        } else if (getConfigInt(CONFIG_NAME_IS_DEVELOPER) == 0) {
            AppConfig.developerMode = false;
        }
        developerCheckBox.setChecked(AppConfig.developerMode);

        // Toggling debug mode signs the user out through LoginHelper.clearUser, which the
        // developer switch below does not do; both persist 1 or 0 so the next launch restores the
        // choice.
        debugCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppConfig.debugMode = isChecked;
            saveConfigInt(CONFIG_NAME_IS_DEBUG, isChecked ? 1 : 0);
            LoginHelper.clearUser();
            showRestartToast();
        });

        developerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppConfig.developerMode = isChecked;
            saveConfigInt(CONFIG_NAME_IS_DEVELOPER, isChecked ? 1 : 0);
            showRestartToast();
        });

        // Unlike the flags above, the level is copied straight from storage, so a level that was
        // never saved sets AppConfig.devModelLevel to -1, falls to the default branch and leaves
        // no radio button checked.
        AppConfig.devModelLevel = getConfigInt(KEY_LEVEL);
        devLevelGroup = findViewById(R.id.rg_dev_level);
        switch (AppConfig.devModelLevel) {
            case 1:
                devLevelGroup.check(R.id.rb_dev_level_1);
                break;
            case 2:
                devLevelGroup.check(R.id.rb_dev_level_2);
                break;
            case 3:
                devLevelGroup.check(R.id.rb_dev_level_3);
                break;
            default:
                devLevelGroup.clearCheck();
                break;
        }
        // The listener is attached only after the restore above, so checking the saved button
        // programmatically does not write the same level back.
        devLevelGroup.setOnCheckedChangeListener(this);

        clientInfoButton.setOnClickListener(v -> onClientInfoClicked(v));

        chooseCountryButton.setOnClickListener(v -> onCountryClicked(v));

        robotLoginButton = findViewById(R.id.btnRobotLogin);
        robotLoginButton.setOnClickListener(v -> onRobotLoginClicked(v));

        // The push-token button is not kept in a field; it is looked up under rootView and wired
        // to fetchPushToken.
        ViewUtils.setClickListenerById(rootView, R.id.btnGetPushToken, v -> onPushTokenClicked(v));

        clientInfoButton.setOnClickListener(v -> showClientInfoDialog());

        featureListButton.setOnClickListener(v -> showFeatureList());

        chooseCountryButton.setOnClickListener(v -> showCountryInfo());

        robotLoginButton = findViewById(R.id.btnRobotLogin);
        robotLoginButton.setOnClickListener(v -> showRobotLoginDialog());

        // Prefills the field with the stored debug parameters; an empty or missing value leaves
        // the field as the layout defines it.
        String debugParams = AppPrefs.getDebugParams();
        if (!StringUtils.isEmpty(debugParams)) {
            statusDebugInfoEdit.setText(debugParams);
        }

        // These helpers use pushDataCheckBox, statusDebugInfoEdit and other views from the layout,
        // so they must run after the lookups above.
        initPushDataSwitch();

        initInputButtons();

        initSwitchButton();
    }

    private void onClientInfoClicked(View buttonView) {
        showClientInfoDialog();
    }

    private void onCountryClicked(View buttonView) {
        showCountryInfo();
    }

    private void onRobotLoginClicked(View buttonView) {
        showRobotLoginDialog();
    }

    private void onPushTokenClicked(View buttonView) {
        fetchPushToken();
    }

    private void initPushDataSwitch() {
        // Any stored value other than 1, including -1 for never saved, shows the box unchecked;
        // unlike the debug switches, nothing is mirrored into AppConfig.
        boolean pushDataEnabled = getConfigInt(KEY_PUSH_DATA) == 1;
        pushDataCheckBox.setChecked(pushDataEnabled);
        pushDataCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saveConfigInt(KEY_PUSH_DATA, isChecked ? 1 : 0);
        });
    }

    private void initInputButtons() {
        findViewById(R.id.input_status_submit).setOnClickListener(v -> onStatusSubmitClicked(v));

        findViewById(R.id.input_status_reset).setOnClickListener(v -> onStatusResetClicked(v));
    }

    /**
     * Input that StringUtils.isEmpty rejects is ignored without any feedback, so the reset button
     * is the only way to clear the stored string.
     */
    private void onStatusSubmitClicked(View buttonView) {
        String debugParams = statusDebugInfoEdit.getText().toString();
        if (!StringUtils.isEmpty(debugParams)) {
            AppPrefs.setDebugParams(debugParams);
            ToastUtils.showShort("debug parameter information set successfully!");
        }
    }

    /**
     * Clears both the field and the stored value, writing an empty string rather than removing the
     * preference.
     */
    private void onStatusResetClicked(View buttonView) {
        statusDebugInfoEdit.setText("");
        AppPrefs.setDebugParams("");
    }

    private void initSwitchButton() {
        // The switch dump is taken once for the message and again when Copy is pressed, so the
        // clipboard gets the switches as they stand at the moment of copying.
        findViewById(R.id.btnSwitch).setOnClickListener(
                (View v) -> new AlertDialog.Builder(DebugActivity.this)
                        .setTitle("Info")
                        .setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                copyToClipboard(SwitchConfig.dumpSwitches(), DebugActivity.this);
                                ToastUtils.showShort("Copy Success~");
                                dialog.dismiss();
                            }
                        })
                        .setMessage(SwitchConfig.dumpSwitches())
                        .setCancelable(true)
                        .create()
                        .show());
    }

    private void showRestartToast() {
        ToastUtils.showShort("The switch is successful. Please restart the APP!");
    }

    /**
     * The method is static and uses the application context, so callers outside this activity
     * share the same "d_config" store; apply() writes to disk asynchronously, while reads through
     * SharedPreferences see the new value at once.
     */
    public static void saveConfigInt(String key, int value) {
        SharedPreferences sp = BaseApplication.getAppContext().getSharedPreferences(CONFIG_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns -1 for a key that was never saved, and callers treat -1 as "no choice made" rather
     * than as off.
     */
    public static int getConfigInt(String key) {
        SharedPreferences sp = BaseApplication.getAppContext().getSharedPreferences(CONFIG_NAME, MODE_PRIVATE);
        return sp.getInt(key, -1);
    }

    private void showClientInfoDialog() {
        // Each line ends in CRLF, and an extra blank line separates the device fields from the app
        // id, version and code.
        StringBuilder sb = new StringBuilder();
        sb.append("client id:").append(AppConfig.getConfig("clientid")).append("\r\n");
        sb.append("utdid:").append(AppConfig.getConfig("utdid")).append("\r\n");
        sb.append("brand:").append(Build.BRAND).append("\r\n");
        sb.append("FCM Token : ").append(AppPrefs.getPushToken()).append("\r\n");
        sb.append("model:").append(Build.MODEL).append("\r\n");
        sb.append("\r\n");
        sb.append("appid:").append(AppConfig.getConfig("appid")).append("\r\n");
        sb.append("appver:").append(AppConfig.getConfig("appver")).append("\r\n");
        sb.append("appCode:").append(AppConfig.getConfig("appCode")).append("\r\n");

        // infoToCopy refers to the same builder as sb, so the copied text equals the dialog
        // message; the final local lets the anonymous listener capture it.
        final StringBuilder infoToCopy = sb;
        new AlertDialog.Builder(DebugActivity.this)
                .setTitle("Info")
                .setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        copyToClipboard(infoToCopy.toString(), DebugActivity.this);
                        ToastUtils.showShort("Copy Success~");
                        dialog.dismiss();
                    }
                })
                .setMessage(sb.toString())
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * The token request is asynchronous, so the dialog is built only inside the completion
     * listener, after Firebase reports success or failure.
     */
    private void fetchPushToken() {
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(task -> {
                    String message = "";
                    // If the first check passes but getResult() is null, the message stays "" and
                    // the dialog opens with an empty body.
                    if (!task.isSuccessful()) {
                        message = "get token failed:" + task.getException();
                    } else if (task.getResult() != null) {
                        message = "PushToken=" + task.getResult().getToken();
                    }

                    // message is reassigned above, so the lambda needs this effectively final copy
                    // to capture it.
                    final String finalMessage = message;
                    new AlertDialog.Builder(DebugActivity.this)
                            .setTitle("Info")
                            .setPositiveButton("Copy", (dialog, which) -> {
                                copyToClipboard(finalMessage, DebugActivity.this);
                                ToastUtils.showShort("Copy Success~");
                                dialog.dismiss();
                            })
                            .setMessage(message)
                            .setCancelable(true)
                            .create()
                            .show();
                });
    }

    private void initUtdidSection() {
        // Shows the current utdid so it can be edited, then wires the set, reset and random
        // buttons that change it.
        final EditText utdidEdit = findViewById(R.id.input_utdid_edit_text);
        String currentUtdid = AppConfig.getConfig("utdid");
        utdidEdit.setText(currentUtdid);

        findViewById(R.id.input_utdid_btn_set)
                .setOnClickListener((View v) -> {
                    // The value is read back from AppConfig before it is encrypted, so
                    // persistDsParam sees exactly what setConfig kept; an empty entry is still
                    // stored as utdid, but persistDsParam skips it.
                    String utdid = utdidEdit.getText().toString();
                    AppConfig.setConfig("utdid", utdid);
                    persistDsParam(AppConfig.getConfig("utdid"));
                    LoginHelper.clearUser();
                    ToastUtils.showShort("please reboot");
                });

        findViewById(R.id.input_utdid_btn_reset)
                .setOnClickListener((View v) -> {
                    // Reset blanks utdid and signs the user out but, unlike set, does not call
                    // persistDsParam, so any uc_ds_new value stored earlier stays as it was.
                    AppConfig.setConfig("utdid", "");
                    LoginHelper.clearUser();
                    ToastUtils.showShort("please reboot");
                });

        findViewById(R.id.input_utdid_btn_random)
                .setOnClickListener((View v) -> {
                    // Random only fills the field, and nothing is saved until Set is pressed.
                    // "Mock_" (5 chars) plus a 36-char UUID gives 41 chars, and keeping the first
                    // 24 leaves "Mock_" plus the first 19 UUID characters, e.g.
                    // Mock_1b4e28ba-2fa1-11d2-, which ends with a hyphen.
                    String rawId = "Mock_" + UUID.randomUUID().toString();
                    utdidEdit.setText(rawId.substring(0, 24));
                });
    }

    /**
     * Stores the value encrypted by AesCipher.encrypt under uc_ds_new; empty input returns early,
     * and an empty encryption result leaves the old value in place.
     */
    private void persistDsParam(String raw) {
        if (StringUtils.isEmpty(raw)) {
            return;
        }
        String encrypted = AesCipher.encrypt(raw);
        if (!StringUtils.isEmpty(encrypted)) {
            AppConfig.setConfig("uc_ds_new", encrypted);
        }
    }

    private void showFeatureList() {
        // flavorTag is read into a local so the anonymous Copy listener can capture it;
        // copyToClipboard trims the leading space and the CRLF before the text reaches the
        // clipboard.
        FlavorConfig flavorConfig = new FlavorConfig();
        String flavorTag = flavorConfig.flavorTag;

        new AlertDialog.Builder(this)
                .setTitle("FeatureList")
                .setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        copyToClipboard(" " + flavorTag + "\r\n", DebugActivity.this);
                        ToastUtils.showShort("Copy Success~");
                        dialog.dismiss();
                    }
                })
                .setMessage(" " + flavorTag + "\r\n")
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * Trims leading and trailing whitespace, including the CR/LF endings the dialogs add, then
     * replaces the clipboard contents with that plain text; the context must provide the clipboard
     * service.
     */
    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text.trim());
    }

    private void showCountryInfo() {
        // Shows three independent country sources side by side: the online-config value (an empty
        // string if there is none), the country mapped from the device MCC, and CurrentCountry's
        // value. The dialog only displays them and changes nothing.
        String onlineCountry = AppPrefs.getOnlineConfigCountry("");
        String simCountry = MccCountryMap.getCountry(DeviceUtils.getMcc());
        String reportCountry = CurrentCountry.getCurrentCountry();

        new AlertDialog.Builder(DebugActivity.this)
                .setTitle("Choose Country Info")
                .setMessage("OnlineConfig country:" + onlineCountry + "\r\n"
                        + "Mcc country:" + simCountry + "\r\n"
                        + "Report country:" + reportCountry + "\r\n")
                .setCancelable(true)
                .create()
                .show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each of the three level buttons sets AppConfig.devModelLevel and persists the same
        // number; any other id, such as the -1 that clearCheck reports, changes nothing.
        if (checkedId == R.id.rb_dev_level_1) {
            AppConfig.devModelLevel = 1;
            saveConfigInt(KEY_LEVEL, 1);
            return;
        }
        if (checkedId == R.id.rb_dev_level_2) {
            AppConfig.devModelLevel = 2;
            saveConfigInt(KEY_LEVEL, 2);
            return;
        }
        if (checkedId == R.id.rb_dev_level_3) {
            AppConfig.devModelLevel = 3;
            saveConfigInt(KEY_LEVEL, 3);
        }
    }

    private void showRobotLoginDialog() {
        // Logs the popup event when the dialog opens; a second event with type robot is logged
        // only when a login is actually started.
        Analytics.getInstance().logEvent("user_popup", "from", "debug_model");
        View dialogView = LayoutInflater.from(DebugActivity.this)
                .inflate(R.layout.debug_model_robot_login_dialog, null);
        Dialog dialog = new Dialog(DebugActivity.this, R.style.DialogTransparent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        EditText accountInput = dialogView.findViewById(R.id.robot_account);
        TextView cancelButton = dialogView.findViewById(R.id.btnLeft);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView loginButton = dialogView.findViewById(R.id.btnRight);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A robot login runs only when someone is already logged in; otherwise the toast
                // asks the user to log in first. If someone is logged in but the account field is
                // empty, the click does nothing and the dialog stays open.
                if (LoginHelper.isLoggedIn()) {
                    String account = accountInput.getText().toString();
                    if (!TextUtils.isEmpty(account)) {
                        Analytics.getInstance().logEvent("user_popup", "from", "debug_model", "type", "robot");
                        // The account typed in the dialog is passed as the last argument, with the
                        // fixed values "guest" and "debug_model"; the dialog closes right after
                        // the call.
                        LoginHelper.robotLogin(DebugActivity.this, "guest", "debug_model", null, null, account);
                        dialog.dismiss();
                    }
                    return;
                }
                ToastUtils.showShort("Login first!");
            }
        });
        // Window attributes are set after setContentView and before show, so the dialog spans the
        // full screen width, wraps its content height and sits in the centre.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);
        dialog.show();
    }
}
