/*
 * Presents a feedback form whose submit button in the header stays disabled until a feedback type
 * is chosen and the trimmed description is non-empty. Submitting logs the type, description and
 * contact as a "feedback" analytics event, then shows a confirmation dialog whose dismissal closes
 * the screen. makeTranslucent must run before initFormFields, because the form listeners call
 * updateSubmitEnabled, which uses the submit button that makeTranslucent looks up.
 */
package com.uc.vmlite.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.utils.KeyboardUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.widgets.header.HeaderView;

/**
 * 反馈页面
 */
public class FeedbackActivity extends BaseActivity {

    private Context context;
    private HeaderView headerView;
    private Button submitButton;

    private RadioGroup typeGroup;
    private EditText descriptionEdit;
    private EditText contactEdit;
    private DialogHelper feedbackManager;
    private View fbLinkContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        // Kept so the anonymous listeners can cast it back to Activity when hiding the keyboard.
        context = this;
        makeTranslucent();
        initFormFields();
        // Sets the initial disabled state, since nothing is selected or typed when the listeners
        // are first attached.
        updateSubmitEnabled();
    }

    private void makeTranslucent() {
        feedbackManager = new DialogHelper(this);
        headerView = findViewById(R.id.title_bar);
        headerView.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtils.hideActivityKeyboard((Activity) context);
                finish();
            }
        });
        headerView.setTitle(getString(R.string.me_page_feedback));
        headerView.setRightLayout(R.layout.feedback_title_right);
        submitButton = headerView.findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtils.hideActivityKeyboard((Activity) context);
                // Only the suggestion button maps to "Suggestion"; any other checked id is
                // reported as "Problem".
                String type = (typeGroup.getCheckedRadioButtonId() == R.id.feedback_type_suggestion)
                        ? "Suggestion"
                        : "Problem";
                String description = descriptionEdit.getText().toString().trim();
                String contact = contactEdit.getText().toString().trim();
                // The form contents go out as parameters of the analytics event; contact may be
                // empty because updateSubmitEnabled never checks it.
                Analytics.getInstance().logEvent("feedback", "type", type, "description", description, "contact", contact);
                feedbackManager.showConfirmDialog(getString(R.string.settings_feedback_submit_title),
                        getString(R.string.settings_feedback_submit_content),
                        getString(R.string.settings_feedback_submit_tail),
                        new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The screen closes no matter how the confirmation dialog is
                                // dismissed.
                                finish();
                            }
                        });
            }
        });
    }

    private void initFormFields() {
        typeGroup = findViewById(R.id.feedback_type);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateSubmitEnabled();
            }
        });
        descriptionEdit = findViewById(R.id.feedback_description);
        contactEdit = findViewById(R.id.feedback_contact);
        // Only the description is watched, so edits to the contact field never change the button
        // state.
        descriptionEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        fbLinkContainer = findViewById(R.id.feedback_fb_link_container);
        fbLinkContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NavigationUtils.openFacebookGroup(context);
            }
        });
    }

    private void updateSubmitEnabled() {
        // getCheckedRadioButtonId returns -1 while no type is selected. A chosen type with a
        // description of only spaces still leaves the button disabled, because the text is trimmed
        // before the empty check.
        if (typeGroup.getCheckedRadioButtonId() < 0) {
            submitButton.setEnabled(false);
            return;
        }
        if (StringUtils.isEmpty(descriptionEdit.getText().toString().trim())) {
            submitButton.setEnabled(false);
            return;
        }
        submitButton.setEnabled(true);
    }

}
