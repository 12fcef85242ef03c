/*
 * A horizontal row whose content comes from a layout holding a privacy link and a terms-of-use
 * link; tapping either one opens its screen. All three constructors run the same setup, so the row
 * behaves the same whether it is built in code or from XML.
 */
package com.uc.vmlite.manager.user;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.ui.me.PrivacyActivity;
import com.uc.vmlite.ui.me.TermsOfUseActivity;

public class UserLoginPrompt extends LinearLayout {
    public UserLoginPrompt(Context context) {
        super(context);
        setupViews(context);
    }

    public UserLoginPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public UserLoginPrompt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(final Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        // Passing this as the root attaches the inflated children directly to this row.
        LayoutInflater.from(context).inflate(R.layout.layout_user_login_prompt, this);

        // The layout must contain this id; otherwise the lookup returns null and the next line
        // throws.
        TextView privacyTV = findViewById(R.id.appPrivacy);
        privacyTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the context given to the constructor, which the listener keeps.
                Intent intent = new Intent(context, PrivacyActivity.class);
                context.startActivity(intent);
            }
        });

        TextView termsTV = findViewById(R.id.tvTermsOfUse);
        termsTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TermsOfUseActivity.class);
                context.startActivity(intent);
            }
        });
    }
}
