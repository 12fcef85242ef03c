/*
 * Shows settings for one IM conversation, named by the "uid" intent extra. The user can open the
 * peer's profile, toggle muting, clear the messages or delete the conversation. onCreate looks the
 * conversation up once in ImMessageManager and keeps it in chatInfo. The header and content read
 * from chatInfo, and the mute click changes and saves it. If no conversation is found,
 * setupContent returns before filling views or attaching listeners. Clear and delete ask for
 * confirmation first and act only on the dialog's right button.
 */
package com.uc.vmlite.ui.ugc.im.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.header.HeaderView;

public class ChatSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null when the lookup finds nothing. onClick uses it without a check, which holds because its
     * listeners are attached only after setupContent's null check.
     */
    private ImUserInfo chatInfo;

    /**
     * One DialogHelper serves both the clear and delete confirmations.
     */
    private DialogHelper confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_settings);

        String chatUid = getIntent().getStringExtra("uid");
        chatInfo = ImMessageManager.getInstance().getConversation(chatUid);

        confirmDialog = new DialogHelper(this);

        // chatInfo must be assigned before these two calls, since both read it.
        setupHeader();
        setupContent();
    }

    private void setupHeader() {
        HeaderView header = findViewById(R.id.title_bar);
        header.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (chatInfo != null) {
            header.setTitle(chatInfo.getUserName());
        }
    }

    /**
     * Assigned in setupContent and read only in the mute click, which can only fire after that
     * assignment.
     */
    private ImageView muteSwitcher;

    private void setupContent() {
        if (chatInfo == null) {
            return;
        }

        ImageView iv = findViewById(R.id.iv_user_cover);
        ImageLoaderManager.getInstance().displayLargeThumbImage(chatInfo.getUserAvatar(), iv,
                ImageLoaderManager.createDefaultOptions());

        iv = findViewById(R.id.iv_user_gender);
        // A gender of "1" shows the male icon. Any other value, including null, shows the female
        // icon.
        iv.setImageResource("1".equals(chatInfo.getUserGender()) ?
                R.drawable.author_gender_male : R.drawable.author_gender_female);

        TextView tv = findViewById(R.id.tv_host_user_name);
        tv.setText(chatInfo.getUserName());
        tv = findViewById(R.id.tv_user_id);
        tv.setText(String.format(getString(R.string.chat_setting_user_id), chatInfo.getUserId()));

        muteSwitcher = findViewById(R.id.mute_switcher);
        muteSwitcher.setImageResource(chatInfo.hasMute() ?
                R.drawable.switcher_on : R.drawable.switcher_off);

        findViewById(R.id.user_detail).setOnClickListener(this);
        findViewById(R.id.mute).setOnClickListener(this);
        findViewById(R.id.clear_chat).setOnClickListener(this);
        findViewById(R.id.delete_conversation).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_detail:
                Router.findRoute("/UserInfo").withString("user_id", chatInfo.getUserId())
                        .withString("refer", refer()).build().navigate();
                break;
            case R.id.mute: {
                // Flips the flag in memory, saves it, then redraws the switch and logs using the
                // new state. So turning mute on logs mute=true.
                boolean flag = chatInfo.hasMute();
                chatInfo.setHasMute(!flag);
                ImMessageManager.getInstance().saveConversation(chatInfo);

                muteSwitcher.setImageResource(chatInfo.hasMute() ?
                        R.drawable.switcher_on : R.drawable.switcher_off);
                Analytics.getInstance().logEvent("ugc_im", "action", "im_chat_mute",
                        "userid", LoginHelper.getUid(), "mute",
                        chatInfo.hasMute(), "chat_uid", chatInfo.getUserId());
                break;
            }
            case R.id.clear_chat:
                confirmDialog.showQuitDialog(getResources().getString(R.string.chat_clear_dialog_title),
                        getResources().getString(R.string.g_delete),
                        getResources().getColor(R.color.app_red),
                        new DialogHelper.DialogResultListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                ImMessageManager.getInstance().clearMessages(chatInfo.getUserId());
                                // After clearing, the activity closes and the previous screen
                                // shows again.
                                finish();

                                Analytics.getInstance().logEvent("ugc_im", "action", "im_chat_clear",
                                        "userid", LoginHelper.getUid(), "chat_uid", chatInfo.getUserId());
                            }

                            @Override
                            public void onDismissed(boolean cancelByTouchOutside) {
                            }
                        });
                break;
            case R.id.delete_conversation:
                confirmDialog.showQuitDialog(getResources().getString(R.string.chat_clear_dialog_title),
                        getResources().getString(R.string.g_delete),
                        getResources().getColor(R.color.app_red),
                        new DialogHelper.DialogResultListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                // After deleting, the app navigates to the notice screen on tab
                                // index 1. Unlike clear, this branch does not call finish.
                                ImMessageManager.getInstance().deleteConversations(chatInfo.getUserId());
                                Router.findRoute("/NoticeMessage")
                                        .withInt("tabIndex", 1).navigate();

                                Analytics.getInstance().logEvent("ugc_im", "action", "im_chat_delete",
                                        "userid", LoginHelper.getUid(), "chat_uid", chatInfo.getUserId());
                            }

                            @Override
                            public void onDismissed(boolean cancelByTouchOutside) {
                            }
                        });

                break;
            default:
                break;
        }
    }

    /**
     * Sent as the "refer" value when opening the user profile route.
     */
    public String refer() {
        return "ChatSettings";
    }
}
