/*
 * Shows one image from a URL under a title bar. The URL and title come from the launching intent,
 * the back button finishes the activity, and the default avatar stands in while the image loads.
 */
package com.uc.vmlite.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.header.HeaderView;

public class PictureActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        Intent intent = getIntent();
        // Both extras are read as given; the title goes straight into the header and the URL
        // straight to the image loader.
        String imageUrl = intent.getStringExtra("image_url");
        String title = intent.getStringExtra("image_title");
        HeaderView titleBar = (HeaderView) findViewById(R.id.title_bar);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(title);
        ImageView imageView = (ImageView) findViewById(R.id.picture);
        // The placeholder option keeps the default avatar visible until the loaded image replaces
        // it.
        ImageLoaderManager.getInstance().displayImage2(imageUrl, imageView,
                ImageLoaderManager.createPlaceholderOptions(R.drawable.default_avatar));
    }
}
