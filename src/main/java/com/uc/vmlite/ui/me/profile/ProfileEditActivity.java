/*
 * Lets the signed-in user edit avatar, nickname, gender, birthday, biography, country and
 * hometown, then upload the changes. onCreate binds views, fills them from the current User in
 * loadProfile, then wires listeners; each edit path calls refreshSaveButton, which compares
 * on-screen values with that User through hasChanges and isValueChanged to enable or disable the
 * save icon. Country and hometown share state: choosing a country starts a ProvinceListLoader
 * whose callbacks fill provinceCityList, and showHometownPicker either waits behind a loading
 * dialog or builds a province/city picker from that list. saveProfile checks the nickname, sends a
 * ProfileUpdateRequest and routes status codes to inline errors or a toast, while onDestroy
 * cancels posted tasks, the request and the loader and dismisses open dialogs.
 */
package com.uc.vmlite.ui.me.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.entity.City;
import com.uc.vmlite.entity.Country;
import com.uc.vmlite.entity.Province;
import com.uc.vmlite.entity.ProvinceCityList;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.m.request.ProfileUpdateRequest;
import com.uc.vmlite.pickerview.OptionsPickerView;
import com.uc.vmlite.pickerview.TimePickerView;
import com.uc.vmlite.pickerview.listener.PickerCallback;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.KeyboardUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.widgets.header.HeaderView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own click listener and receives the picker dismiss, country selection and
 * province load callbacks, which is why it passes itself to CountryPickView and
 * ProvinceListLoader.
 */
public class ProfileEditActivity extends BaseActivity implements View.OnClickListener, PickerCallback, CountryAdapter.CountryClickListener, ProvinceListLoader.ProvinceLoadCallback {
    private final String logTag = ProfileEditActivity.class.getSimpleName();
    /**
     * Added to the current year when the user has no stored birthday, so the picker opens at year
     * Y - 18 for a current year Y.
     */
    private final int birthYearOffset = -18;//用户默认生日年份减18年

    private HeaderView headerView;

    private ImageView saveButton;
    private ImageView avatarView;
    private ImageView sexualIconView;

    private TextView tapToChangeView;
    private TextView sexualView;
    private TextView birthdayView;

    private EditText nicknameEdit;
    private View nicknameDivider;
    private View nicknameErrorLayout;
    private TextView nicknameErrorText;
    private EditText biographyEdit;
    private View profileErrorLayout;
    private TextView profileErrorText;

    private User currentUser;
    private TimePickerView birthdayPicker;
    /**
     * Holds "1" or "2", set only by updateGender; stays null until a stored gender is loaded or
     * the user picks one, and is compared against the User's gender in hasChanges.
     */
    private String gender;

    private Dialog sexualDialog;

    private TextView hometownView;
    private TextView countryView;

    private Country selectedCountry;

    private CountryPickView countryPicker;

    private ProvinceCityList provinceCityList;
    private Dialog provinceDialog;
    /**
     * True from loadProvinceCities until either loader callback; showHometownPicker reads it so a
     * tap during a load does not start a second one.
     */
    private boolean provinceLoading = false;
    private ProvinceListLoader cityLoader;

    private Dialog loadingDialog;

    /**
     * Set after a crop result and cleared after a successful save; it alone makes hasChanges true
     * and decides whether the avatar file goes into the request.
     */
    private boolean avatarChanged;
    private BaseRequest profileUpdateTask;
    /**
     * Blocks a second request while one is running; reset on the blank-nickname return and in both
     * request callbacks.
     */
    private boolean saving = false;

    /**
     * A null context does nothing; otherwise the activity is started and the edit-click event is
     * logged.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ProfileEditActivity.class);
            context.startActivity(intent);
            Analytics.getInstance().logEvent("ugc_click_info_edit", "uid", LoginHelper.getUid());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activity);
        // The handler must exist before the delayed post below and before saveProfile,
        // onCountrySelected and onDestroy use it.
        this.handler = new Handler();
        makeTranslucent();
        bindViews();
        // bindViews must run first because loadProfile writes into the views. If there is no user,
        // loadProfile calls finish and onCreate still continues; showBirthdayPicker then returns
        // early because currentUser is null.
        loadProfile();
        // Listeners are attached only after loadProfile, so its setText calls do not fire the text
        // watchers, and the save button keeps the disabled state loadProfile gave it.
        bindListeners();
        // The birthday picker is built right away and again 10 ms later by the posted task; each
        // call replaces birthdayPicker with a fresh instance.
        handler.postDelayed(showBirthdayPickerTask, 10);
        showBirthdayPicker();
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the country picker, then the province loading
        // dialog, and only then the screen itself.
        if (countryPicker != null && countryPicker.isShowing()) {
            countryPicker.dismiss();
            return;
        }

        if (provinceDialog != null && provinceDialog.isShowing()) {
            provinceDialog.dismiss();
            provinceDialog = null;
            return;
        }

        // An enabled save button means unsaved edits, so leaving asks for confirmation; confirming
        // finishes without saving.
        if (saveButton.isEnabled()) {
            DialogHelper.createConfirmDialog(this, getString(R.string.ugc_me_profile_save_quit_tip), new DialogHelper.SingleClickListener() {
                @Override
                public void onConfirm() {
                    ProfileEditActivity.this.finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    private void makeTranslucent() {
        headerView = findViewById(R.id.title_bar);
        // The header back arrow goes through onBackPressed, so the same layered close and
        // unsaved-changes prompt apply to it.
        headerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileEditActivity.this.onBackPressed();
            }
        });
        headerView.setTitle(getString(R.string.ugc_me_profile_edit));
        headerView.setRightLayout(R.layout.me_profile_edit_title_right);
        // The save icon comes from the right layout inflated into the header, so it is looked up
        // in headerView rather than in the activity layout.
        saveButton = headerView.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileEditActivity.this.saveProfile();
            }
        });
    }

    private void bindViews() {
        avatarView = findViewById(R.id.iv_user_header);
        tapToChangeView = findViewById(R.id.tap_to_change);
        nicknameEdit = findViewById(R.id.name_edit);
        nicknameDivider = findViewById(R.id.nickname_divider);
        nicknameErrorLayout = findViewById(R.id.nickname_err_tis_layout);
        // Both error rows start hidden; saveProfile and the request callback make them visible.
        nicknameErrorLayout.setVisibility(View.GONE);
        nicknameErrorText = findViewById(R.id.nickname_err_tis_tx);
        sexualView = findViewById(R.id.sexual);
        sexualIconView = findViewById(R.id.sexual_icon);
        // The gender icon stays hidden until updateGender sets an image.
        sexualIconView.setVisibility(View.GONE);
        birthdayView = findViewById(R.id.birth);
        hometownView = findViewById(R.id.hometown);
        countryView = findViewById(R.id.country_select);
        biographyEdit = findViewById(R.id.profile_edit);
        profileErrorLayout = findViewById(R.id.profile_err_tis_layout);
        profileErrorLayout.setVisibility(View.GONE);
        profileErrorText = findViewById(R.id.profile_err_tis_tx);
    }

    private void bindListeners() {
        sexualView.setOnClickListener(this);
        sexualIconView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        hometownView.setOnClickListener(this);
        countryView.setOnClickListener(this);
        // The touch listeners return false so the EditText still gets focus and handles the touch;
        // they only log an analytics event on the press.
        biographyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Analytics.getInstance().logEvent("ugc_click_profile", "uid", LoginHelper.getUid());
                }
                return false;
            }
        });
        nicknameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Analytics.getInstance().logEvent("ugc_click_name", "uid", LoginHelper.getUid());
                }
                return false;
            }
        });
        // Both watchers recompute the save state after every edit, so clearing an edit back to the
        // stored value disables save again.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSaveButton();
            }
        });
        biographyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSaveButton();
            }
        });
    }

    private void loadProfile() {
        // Without a signed-in user there is nothing to edit, so the screen closes before any view
        // is filled.
        currentUser = LoginHelper.getCurrentUser();
        if (currentUser == null) {
            finish();
            return;
        }
        // A stored city id means the user's own country and hometown are shown; otherwise a
        // default is picked from the "location" config, and any other location leaves
        // selectedCountry null, so a hometown tap first opens the country picker.
        if (!TextUtils.isEmpty(currentUser.cityId)) {
            selectedCountry = new Country();
            selectedCountry.id = currentUser.countryId;
            selectedCountry.code = currentUser.countryCode;
            selectedCountry.name = currentUser.countryName;
            // The text shows "city , province", while the tag carries the city id that hasChanges
            // compares and saveProfile sends.
            hometownView.setText(currentUser.cityName + " , " + currentUser.provinceName);
            hometownView.setTag(currentUser.cityId);
        } else {
            String localCountry = AppConfig.getConfig("location");
            // Because the user's stored cityId is empty on this branch, a default tag set here
            // counts as changed in hasChanges, so the first refreshSaveButton call enables save.
            if ("IN".equals(localCountry)) {
                selectedCountry = new Country();
                selectedCountry.id = "101";
                selectedCountry.code = "IN";
                selectedCountry.name = "India";
                hometownView.setText("New Delhi , Delhi");
                hometownView.setTag("707");
            } else if ("ID".equals(localCountry)) {
                selectedCountry = new Country();
                selectedCountry.id = "102";
                selectedCountry.code = "ID";
                selectedCountry.name = "Indonesia";
                hometownView.setText("Jakarta , Jakarta");
                hometownView.setTag("21497");
            }
        }

        // The avatar and its caption get click listeners only when the user already has an avatar
        // URL; otherwise tapping them does nothing.
        if (!TextUtils.isEmpty(currentUser.getAvatar_url())) {
            ImageLoaderManager.getInstance().displayLargeThumbImage(currentUser.getAvatar_url(), avatarView, ImageLoaderManager.createPlaceholderOptions(R.drawable.default_avatar));
            avatarView.setOnClickListener(this);
            tapToChangeView.setOnClickListener(this);
        }

        // Stored gender "1" maps to selection 0 and "2" to selection 1; any other value leaves
        // gender null and the label untouched.
        if ("1".equals(currentUser.getGender())) {//男
            updateGender(0);
        } else if ("2".equals(currentUser.getGender())) {//女
            updateGender(1);
        }
        nicknameEdit.setText(currentUser.getNickname());
        biographyEdit.setText(currentUser.getBiography());
        // Save starts disabled; the watchers that could enable it are bound only after this method
        // returns.
        this.saveButton.setEnabled(false);
        if (selectedCountry != null) {
            countryView.setText(selectedCountry.code);
            // The province list for the starting country is preloaded so the hometown picker can
            // open without a wait.
            loadProvinceCities(selectedCountry);
        }
        birthdayView.setText(currentUser.birthday);
    }

    /**
     * Selection 0 shows the male icon and stores "1"; any other value shows the female icon and
     * stores "2".
     */
    private void updateGender(int selection) {
        sexualIconView.setVisibility(View.VISIBLE);
        if (selection == 0) {
            sexualIconView.setImageResource(R.drawable.login_gender_male);
            sexualView.setText(getString(R.string.ugc_me_profile_male));
            gender = "1";
        } else {
            sexualIconView.setImageResource(R.drawable.login_gender_female);
            sexualView.setText(getString(R.string.ugc_me_profile_female));
            gender = "2";
        }
    }

    /**
     * Null and empty strings count as the same value. For example, null vs "" gives false, "a" vs
     * "" gives true and "a" vs "b" gives true.
     */
    private boolean isValueChanged(String oldValue, String newValue) {
        if (TextUtils.isEmpty(oldValue) && TextUtils.isEmpty(newValue)) {
            return false;
        }

        if (!TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(newValue)) {
            return !oldValue.equals(newValue);
        }

        return true;
    }

    /**
     * Compares each on-screen value with the User loaded at start, returning on the first
     * difference. Country is not compared directly; a new country shows up only through the
     * hometown tag, which onCountrySelected clears.
     */
    private boolean hasChanges() {
        if (avatarChanged) {
            return true;
        }

        if (isValueChanged(currentUser.getNickname(), nicknameEdit.getText().toString())) {
            return true;
        }

        if (isValueChanged(currentUser.getGender(), gender)) {
            return true;
        }

        if (isValueChanged(currentUser.getBiography(), biographyEdit.getText().toString())) {
            return true;
        }

        if (isValueChanged(currentUser.birthday, birthdayView.getText().toString())) {
            return true;
        }

        // A missing tag is treated as an empty city id.
        if (isValueChanged(currentUser.cityId, hometownView.getTag() == null ? "" : hometownView.getTag().toString())) {
            return true;
        }

        return false;
    }

    /**
     * onBackPressed reads the enabled state set here to decide whether to ask before leaving.
     */
    private void refreshSaveButton() {
        if (hasChanges()) {
            this.saveButton.setEnabled(true);
            this.saveButton.setImageResource(R.drawable.me_profile_edit_modify);
        } else {
            this.saveButton.setEnabled(false);
            this.saveButton.setImageResource(R.drawable.me_profile_edit_unmodify);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or crop returns without touching the avatar.
        if (resultCode != RESULT_OK) {//需判断返回码
            return;
        }
        switch (requestCode) {
            case 1://相册
                // A gallery result is usable only when the intent carries a content URI.
                if (data != null && data.getData() != null) {
                    AvatarHelper.cropImage(this, data.getData(), "gallery");
                }
                break;
            case 2://相机
                // The camera branch reads the image from AvatarHelper.getAvatarFile rather than
                // from the intent, and only when that path is an existing regular file.
                File file = AvatarHelper.getAvatarFile();
                if (file != null && file.isFile()) {
                    AvatarHelper.cropImage(this, Uri.fromFile(file), "camera");
                }
                break;
            case 3://裁剪
                // Decoding the crop output and setting avatarChanged makes the next save upload
                // AvatarHelper.getAvatarFile.
                if (avatarView != null) {
                    avatarView.setImageBitmap(AvatarHelper.decodeAvatar());
                    avatarChanged = true;
                }
                refreshSaveButton();
                break;
            default:
                break;
        }
    }

    private void saveProfile() {
        // The network check comes before the saving flag is set, so going offline leaves the flag
        // untouched.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.g_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        //规避快速点击
        if (saving) {
            return;
        }
        saving = true;

        final String nickname = nicknameEdit.getText().toString();
        // An empty nickname is the only check made before sending; the red divider and error row
        // appear and saving is reset so the user can retry.
        if (TextUtils.isEmpty(nickname)) {
            saving = false;
            nicknameDivider.setBackgroundColor(getResources().getColor(R.color.app_red));
            nicknameErrorLayout.setVisibility(View.VISIBLE);
            nicknameErrorText.setText(R.string.ugc_me_profile_name_blank_tip);
            return;
        }

        final String birthday = birthdayView.getText().toString();
        final String biography = biographyEdit.getText().toString();
        // Values are captured before the async work so the posted analytics compare exactly what
        // is being sent.
        final String hometownId = hometownView.getTag() == null ? "" : hometownView.getTag().toString();
        // Errors left by an earlier attempt are cleared before the new request.
        nicknameDivider.setBackgroundColor(getResources().getColor(R.color.app_divider_color));
        nicknameErrorLayout.setVisibility(View.GONE);
        nicknameErrorText.setText("");
        profileErrorLayout.setVisibility(View.GONE);
        profileErrorText.setText("");
        // The start event is posted to the handler and runs after saveProfile returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Analytics.getInstance().logEvent("ugc_save_info", "action", "start",
                        "avatar", (avatarChanged ? 1 : 0),
                        "name", isValueChanged(currentUser.getNickname(), nickname) ? 1 : 0,
                        "profile", isValueChanged(currentUser.getBiography(), biography) ? 1 : 0,
                        "gender", isValueChanged(currentUser.getGender(), gender) ? 1 : 0,
                        "birthday", isValueChanged(currentUser.birthday, birthday) ? 1 : 0,
                        "hometown", isValueChanged(currentUser.cityId, hometownId) ? 1 : 0,
                        "uid", LoginHelper.getUid());
            }
        });
        KeyboardUtils.hideActivityKeyboard(this);
        // This dialog is dismissed in the request callbacks when the activity is not finishing,
        // and otherwise in onDestroy.
        loadingDialog = DialogHelper.createLoadingDialog(this, null);
        // The avatar file is attached only when avatarChanged is set; otherwise null goes in its
        // place.
        profileUpdateTask = ProfileUpdateRequest.create(avatarChanged ? AvatarHelper.getAvatarFile() : null, nickname,
                gender, biography, birthday, hometownId,
                new BaseRequest.Callback2() {
                    @Override
                    public void onSuccess(BaseRequest.Result result) {
                        // Status 1 with data is success and closes the screen; 2 puts the message
                        // under the nickname, 3 under the biography, and any other status shows
                        // the message or the network-error text as a toast.
                        saving = false;
                        // A null result only resets saving and dismisses the dialog; nothing is
                        // shown or logged.
                        if (result != null) {
                            if (result.statusCode == 1 && result.data != null) {
                                if (!isFinishing()) {
                                    // reportSaveSuccess reads avatarChanged, so it must run before
                                    // the flag is cleared on the next lines.
                                    reportSaveSuccess();
                                    saveButton.setEnabled(false);
                                    avatarChanged = false;
                                    finish();
                                }
                            } else {
                                if (!isFinishing()) {
                                    if (result.statusCode == 2) {
                                        nicknameDivider.setBackgroundColor(getResources().getColor(R.color.app_red));
                                        nicknameErrorLayout.setVisibility(View.VISIBLE);
                                        nicknameErrorText.setText(result.message == null ? "" : result.message);
                                    } else if (result.statusCode == 3) {
                                        profileErrorLayout.setVisibility(View.VISIBLE);
                                        profileErrorText.setText(result.message == null ? "" : result.message);
                                    } else {
                                        ToastUtils.showShort(TextUtils.isEmpty(result.message) ? getString(R.string.g_network_error) : result.message);
                                    }
                                    // The failure event carries the server status code; onError
                                    // reports 4 instead for failures that arrive there.
                                    reportSaveFailure(result.statusCode);
                                }
                            }
                        }
                        // On success the activity is already finishing, so this is skipped and
                        // onDestroy dismisses the dialog.
                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        saving = false;
                        if (!isFinishing()) {
                            Toast.makeText(ProfileEditActivity.this, R.string.g_network_error, Toast.LENGTH_SHORT).show();
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            reportSaveFailure(4);
                        }
                    }
                }, new NetworkEngine.ProgressCallback() {
            // The progress callback ignores every event and returns false from its onSuccess.
            @Override
            public void onProgress(long written, long total) {
            }

            @Override
            public void onError(ApiException e) {
            }

            @Override
            public boolean onSuccess(String resultBody) {
                return false;
            }
        }).execute();
    }

    /**
     * Reads the current view values, so the event matches what was sent as long as the views were
     * not edited during the request.
     */
    private void reportSaveSuccess() {
        final String nickname = nicknameEdit.getText().toString();
        final String birthday = birthdayView.getText().toString();
        final String biography = biographyEdit.getText().toString();
        final String hometownId = hometownView.getTag() == null ? "" : hometownView.getTag().toString();

        Analytics.getInstance().logEvent("ugc_save_info", "action", "succ",
                "avatar", (avatarChanged ? 1 : 0),
                "name", isValueChanged(currentUser.getNickname(), nickname) ? 1 : 0,
                "profile", isValueChanged(currentUser.getBiography(), biography) ? 1 : 0,
                "gender", isValueChanged(currentUser.getGender(), gender) ? 1 : 0,
                "birthday", isValueChanged(currentUser.birthday, birthday) ? 1 : 0,
                "hometown", isValueChanged(currentUser.cityId, hometownId) ? 1 : 0,
                "uid", LoginHelper.getUid());
    }

    /**
     * Same fields as the success event, plus the status code passed in by the request callback.
     */
    private void reportSaveFailure(int status) {
        final String nickname = nicknameEdit.getText().toString();
        final String birthday = birthdayView.getText().toString();
        final String biography = biographyEdit.getText().toString();
        final String hometownId = hometownView.getTag() == null ? "" : hometownView.getTag().toString();

        Analytics.getInstance().logEvent("ugc_save_info", "action", "fail",
                "status", status,
                "avatar", (avatarChanged ? 1 : 0),
                "name", isValueChanged(currentUser.getNickname(), nickname) ? 1 : 0,
                "profile", isValueChanged(currentUser.getBiography(), biography) ? 1 : 0,
                "gender", isValueChanged(currentUser.getGender(), gender) ? 1 : 0,
                "birthday", isValueChanged(currentUser.birthday, birthday) ? 1 : 0,
                "hometown", isValueChanged(currentUser.cityId, hometownId) ? 1 : 0,
                "uid", LoginHelper.getUid());
    }

    /**
     * Posted from onCreate and removed in onDestroy so it cannot run after the activity is
     * destroyed.
     */
    private Runnable showBirthdayPickerTask = new Runnable() {
        @Override
        public void run() {
            showBirthdayPicker();
        }
    };

    /**
     * The initial date is the stored birthday parsed as day, short US month name and year
     * separated by " , "; if parsing fails the picker opens at today, and with no stored birthday
     * it opens birthYearOffset years back.
     */
    private void showBirthdayPicker() {
        if (currentUser == null) {
            return;
        }
        Calendar dateTime = Calendar.getInstance();
        if (!TextUtils.isEmpty(currentUser.birthday)) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd , MMM , yyyy", Locale.US);
            try {
                Date date = formatter.parse(currentUser.birthday);
                dateTime.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            dateTime.set(Calendar.YEAR, dateTime.get(Calendar.YEAR) + birthYearOffset);
        }

        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here is January.
        startDate.set(1900, 0, 1);

        // The range ends at the current moment, so a future birthday cannot be picked.
        Calendar endDate = Calendar.getInstance();

        birthdayPicker = new TimePickerView.TimePickerBuilder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // formatBirthday uses the same pattern as the parse above, so a picked date reads
                // back correctly the next time the screen opens.
                String birthday = formatBirthday(date);
                birthdayView.setText(birthday);
                refreshSaveButton();
            }
        }).setType(new boolean[]{true, true, true})
                .setLabel("", "", "").isCenterLabel(false).setDividerType(0).setContentSize(20)
                .setDate(dateTime).setRangeDate(startDate, endDate).setBackgroundId(0)
                .setDecorView((ViewGroup) null).setDividerColor(getResources().getColor(R.color.app_black_50_p))
                .setSubmitColor(getResources().getColor(R.color.app_red)).setTextColorCenter(getResources().getColor(R.color.app_black))
                .setTextColorOut(getResources().getColor(R.color.app_black_50_p)).setLineSpacingMultiplier(2.4f)
                .isDialog(true).build();
    }

    private String formatBirthday(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd , MMM , yyyy", Locale.US);
        return formatter.format(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both delayed tasks are removed so neither builds a picker on a destroyed activity.
        handler.removeCallbacks(showBirthdayPickerTask);
        handler.removeCallbacks(showHometownPickerTask);
        // Marks the running save request as cancelled.
        if (profileUpdateTask != null) {
            profileUpdateTask.setCancelled(true);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (birthdayPicker != null) {
            birthdayPicker.dismiss();
        }
        if (sexualDialog != null) {
            sexualDialog.dismiss();
            sexualDialog = null;
        }
        if (countryPicker != null) {
            countryPicker.dismiss();
            countryPicker = null;
        }
        // Cancels any province load still running.
        if (cityLoader != null) {
            cityLoader.cancel();
            cityLoader = null;
        }
        if (provinceDialog != null) {
            provinceDialog.dismiss();
            provinceDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These two ids reach here only when the user already had an avatar URL, since
            // loadProfile registers them only then.
            case R.id.iv_user_header:
            case R.id.tap_to_change:
                AvatarDialog.showAvatarDialog(this);
                Analytics.getInstance().logEvent("ugc_click_avator_change", "uid", LoginHelper.getUid());
                break;
            case R.id.sexual:
                showSexualDialog();
                break;
            case R.id.sexual_icon:
                showSexualDialog();
                break;
            case R.id.birth:
                // The picker is null when currentUser was null, so the tap is ignored.
                if (birthdayPicker != null) {
                    birthdayPicker.show();
                }
                break;
            case R.id.country_select:
                pickCountry();
                break;
            case R.id.hometown:
                showHometownPicker();
                break;
            default:
                break;
        }
    }

    private void pickCountry() {
        // The keyboard is hidden first so it does not cover the picker.
        KeyboardUtils.hideKeyboard(biographyEdit, this);
        // A new picker is created on each call; onDismiss clears the field when it closes.
        countryPicker = new CountryPickView(this, this, this);
        countryPicker.show(selectedCountry);
    }

    private void showSexualDialog() {
        // The gender dialog is built once, reused on later taps, and dismissed in onDestroy.
        if (sexualDialog == null) {
            sexualDialog = new Dialog(this, R.style.DialogTransparent);
            sexualDialog.setContentView(R.layout.me_profile_edit_sexual_pick_dialog);
            TextView maleView = sexualDialog.findViewById(R.id.pick_male);
            maleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateGender(0);
                    refreshSaveButton();
                    // Logged after updateGender so the event carries the new gender code.
                    Analytics.getInstance().logEvent("ugc_click_sex_option", "gender", gender, "uid", LoginHelper.getUid());
                    sexualDialog.dismiss();
                }
            });
            TextView femaleView = sexualDialog.findViewById(R.id.pick_female);
            femaleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateGender(1);
                    refreshSaveButton();
                    Analytics.getInstance().logEvent("ugc_click_sex_option", "gender", gender, "uid", LoginHelper.getUid());
                    sexualDialog.dismiss();
                }
            });
            TextView cancleView = sexualDialog.findViewById(R.id.cancle);
            cancleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sexualDialog.dismiss();
                }
            });
            sexualDialog.setCancelable(true);

            Window dialogWindow = sexualDialog.getWindow();
            // The dialog width comes from the "screen_width" config when present; a non-numeric
            // value throws, is caught and leaves the default width.
            String width = AppConfig.getConfig("screen_width");
            if (width != null && !width.equals("")) {
                try {
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    int windowWidth = Integer.valueOf(width);
                    lp.width = windowWidth;
                    dialogWindow.setAttributes(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Anchored to the bottom with a slide animation, like a bottom sheet.
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.DialogBottomAnim);
        }
        sexualDialog.show();
    }

    @Override
    public void onDismiss(Object source) {
        // Clearing the field keeps onBackPressed and onDestroy from touching a picker that is
        // already closed.
        countryPicker = null;
    }

    @Override
    public void onCountrySelected(Country country) {
        // The hometown is cleared only when the country really changes, or when no province list
        // is held yet. The new country's list starts loading at once, replacing any load still in
        // flight, and the picker reopens after 300 ms.
        if (selectedCountry == null || provinceCityList == null || selectedCountry.id == null || !selectedCountry.id.equals(country.id)) {
            provinceCityList = null;
            loadProvinceCities(country);
            hometownView.setText("");
            hometownView.setTag(null);
            handler.postDelayed(showHometownPickerTask, 300);
        }
        // selectedCountry is updated only after the comparison above, which needs the previous
        // country.
        selectedCountry = country;
        if (countryPicker != null) {
            countryPicker.dismiss();
        }
        // The country row shows only the country code.
        countryView.setText(country.code);
        refreshSaveButton();
    }

    @Override
    public void onProvincesLoaded(ProvinceCityList provinceCityList, int taskId) {
        // The task id is not checked; the list is stored whether or not the user is waiting.
        provinceLoading = false;
        this.provinceCityList = provinceCityList;
        if (!isFinishing()) {
            // A showing provinceDialog means the user tapped hometown during the load, so the
            // loading dialog closes and the picker opens now; otherwise the list waits for the
            // next tap.
            if (provinceDialog != null && provinceDialog.isShowing()) {
                provinceDialog.dismiss();
                provinceDialog = null;
                showHometownPicker();
            }
        }
    }

    @Override
    public void onProvinceFailed(int taskId, String body) {
        // provinceCityList stays null, so the next hometown tap starts a new load because
        // provinceLoading is false again.
        provinceLoading = false;
        if (!isFinishing()) {
            if (provinceDialog != null && provinceDialog.isShowing()) {
                // The failure is shown only when the user is waiting behind the loading dialog.
                ToastUtils.showShort(TextUtils.isEmpty(body) ? getString(R.string.g_network_error) : body);
                provinceDialog.dismiss();
                provinceDialog = null;
            }
        }
    }

    private void loadProvinceCities(Country country) {
        // Any earlier loader is cancelled and dropped before a new one starts, so only one is held
        // at a time.
        if (cityLoader != null) {
            cityLoader.cancel();
            cityLoader = null;
        }
        provinceLoading = true;
        cityLoader = new ProvinceListLoader(this);
        cityLoader.load(0, country.id);
    }

    /**
     * Posted 300 ms after a country change and removed in onDestroy.
     */
    private Runnable showHometownPickerTask = new Runnable() {
        @Override
        public void run() {
            showHometownPicker();
        }
    };

    private void showHometownPicker() {
        // With no country the country picker opens instead; once a country is chosen the hometown
        // picker reopens through the posted task.
        if (selectedCountry == null) {
            pickCountry();
            return;
        }
        // Without a list, a load starts unless one is running, and the loading dialog is kept in
        // provinceDialog so the loader callbacks know the user is waiting.
        if (provinceCityList == null) {
            if (!provinceLoading) {
                loadProvinceCities(selectedCountry);
            }
            provinceDialog = DialogHelper.createLoadingDialog(this, null);
            return;
        }
        OptionsPickerView cityPicker = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // An empty province list ignores the selection, leaving the hometown unchanged.
                if (StringUtils.isEmpty(provinceCityList.provinceList)) {
                    return;
                }
                Province province = provinceCityList.provinceList.get(options1);
                // cityArrayList runs parallel to provinceList: options1 picks the province and
                // options2 the city within it.
                City city = provinceCityList.cityArrayList.get(options1).get(options2);
                String hometown = city.name + " , " + province.name;
                hometownView.setText(hometown);
                hometownView.setTag(city.id);
                refreshSaveButton();
            }
        }).setLabels("", "").isCenterLabel(false).setDividerType(0).setContentSize(20).setBackgroundId(0).setDecorView(null)
                .setDividerColor(getResources().getColor(R.color.app_black_50_p)).setSubmitColor(getResources().getColor(R.color.app_red))
                .setTextColorCenter(getResources().getColor(R.color.app_black)).setTextColorOut(getResources().getColor(R.color.app_black_50_p))
                .setLineSpacingMultiplier(2.4f).isDialog(true).build();
        cityPicker.setPicker(provinceCityList.provinceList, provinceCityList.cityArrayList);
        // Preselect the province and city of the current hometown
        if (hometownView.getTag() != null) {
            String cityId = hometownView.getTag().toString();
            // i and j stay at -1 when the current city id is not in this country's list, and the
            // picker then opens at its default position.
            int i = -1;
            int j = -1;
            for (int p = 0; p < provinceCityList.cityArrayList.size(); p++) {
                ArrayList<City> cities = provinceCityList.cityArrayList.get(p);
                for (int c = 0; c < cities.size(); c++) {
                    if (cities.get(c).id.equals(cityId)) {
                        i = p;
                        j = c;
                        break;
                    }
                }
                // Stops the outer loop once a match is found in the inner one.
                if (i >= 0) {
                    break;
                }
            }
            if (i != -1 && j != -1) {
                cityPicker.setSelectOptions(i, j);
            }
        }
        // A new picker is built and shown on each call, so it always reflects the latest
        // provinceCityList.
        cityPicker.show();
    }
}
