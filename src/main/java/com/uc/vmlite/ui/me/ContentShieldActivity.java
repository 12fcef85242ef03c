/*
 * One on/off switch backed by the config boolean "shield_isallow", which defaults to false. The
 * switch image is drawn from that value on create, and each tap flips and saves it.
 */
package com.uc.vmlite.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.widgets.header.HeaderView;

public class ContentShieldActivity extends BaseActivity implements View.OnClickListener{
    private ImageView switcherView;

    @Override
    protected void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        setContentView(R.layout.activity_setting_shield);
        makeTranslucent();
        initSwitcher();
    }

    private void makeTranslucent() {
        HeaderView headerView = (HeaderView) findViewById(R.id.title_bar);
        headerView.setTitleRes(R.string.me_page_content_shield);
        // The lambda only forwards to onBackClicked, which finishes the screen.
        headerView.setBackClickListener(v -> {onBackClicked(v);});
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void initSwitcher() {
        switcherView = (ImageView) findViewById(R.id.ivSwitcher);
        switcherView.setOnClickListener(this);
        boolean isAllow = AppConfig.getConfigBool("shield_isallow", false);
        switcherView.setImageResource(isAllow ? R.drawable.switcher_on : R.drawable.switcher_off);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ivSwitcher == id) {
            // The new value is computed from the stored config rather than from the image. The
            // image is updated first and the value saved after.
            boolean isAllow = !AppConfig.getConfigBool("shield_isallow", false);
            switcherView.setImageResource(isAllow ? R.drawable.switcher_on : R.drawable.switcher_off);
            AppConfig.setConfigBool("shield_isallow", isAllow);
        }
    }
}
