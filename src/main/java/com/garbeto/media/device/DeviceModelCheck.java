package com.garbeto.media.device;

import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 检查设备型号
 */

public class DeviceModelCheck {

    /** 需要屏蔽的机型 */
    private static final String[] blockedModels = {
            "Meizu PRO 6"
    };


    /** 是否是需要屏蔽的机型 */
    public static boolean isMeizuPro6() {
        // The current device is matched as BRAND plus a space plus MODEL; contains is
        // case-sensitive, so "Meizu PRO 6s" also matches but "meizu PRO 6" does not.
        List<String> blockedModelsList = Arrays.asList(blockedModels);

        for (String model : blockedModelsList) {
            String currentModel = Build.BRAND + " " + Build.MODEL;
            if (!TextUtils.isEmpty(currentModel)) {
                if (currentModel.contains(model)) {
                    return true;
                }
            }
        }
        return false;
    }
}
