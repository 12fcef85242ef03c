/*
 * Keeps the detail page's source, position and extra arguments in static fields shared across the
 * process. setState resets to the defaults (position 1, source -1, empty extras) first, so extras
 * never carry over between calls.
 */
package com.uc.vmlite.ui.ugc.videodetail;

import android.os.Bundle;

/*
* 记录详情页的来源、位置及附加参数
* */
public class VideoDetailState {
    public static int position = 1;
    public static int source = -1;
    public static Bundle extras = new Bundle();

    /*
     * 先重置，再记录来源、位置及附加参数
     * */
    public static void setState(int source, int position, Bundle bundle) {
        reset();
        VideoDetailState.source = source;
        VideoDetailState.position = position;
        if (bundle != null) extras.putAll(bundle);
    }

    /**
     * 初始化默认值
     */
    public static void reset() {
        position = 1;
        source = -1;
        extras.clear();
    }
}
