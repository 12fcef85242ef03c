/*
 * Fits a template's width and height into the screen area left for the preview, then writes the
 * size and margins into the given RelativeLayout params.
 */
package com.uc.vmlite.mv.edit;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.garbeto.media.shortvideo.template.TemplateConfig;
import com.uc.vmlite.notch.NotchUtils;
import com.uc.vmlite.utils.DensityUtils;

class PreviewLayoutHelper {

    static void applyLayout(Activity activity, TemplateConfig.TemplateSettings settings, RelativeLayout.LayoutParams lp) {
        if (settings == null) {
            return;
        }
        int smallPadding = DensityUtils.dp2px(16.0f);
        int bigPadding = DensityUtils.dp2px(50.0f);
        int width = settings.getWidth();
        int height = settings.getHeight();
        // space left on screen for the preview
        int sh = DensityUtils.getScreenHeight() - DensityUtils.dp2px(202.0f) - NotchUtils.getNotchHeight(activity);
        int sw = DensityUtils.getScreenWidth() - DensityUtils.dp2px(100.0f);
        float rate = (float) height / (float) width;
        float screenRate = ((float) sh / (float) sw);
        // A template wider than the area scales to the area's width, otherwise to its height.
        // Example: an 800x1400 px area and a 544x960 template give a rate of 1.765 against 1.75,
        // so width = 1400/1.765 = 793 and height = 1400. The top margin then falls back to the
        // small padding, and the left margin is the big padding plus 3.
        if (rate < screenRate) {
            height = (int) (sw * rate);
            width = sw;
        } else {
            width = (int) (sh / rate);
            height = sh;
        }
        int margin = sh > height ? (sh - height) / 2 : smallPadding;
        int leftMargin = sw > width ? bigPadding + (sw - width) / 2 : bigPadding;
        lp.width = width;
        lp.height = height;
        lp.topMargin = margin;
        lp.leftMargin = leftMargin;
    }

}
