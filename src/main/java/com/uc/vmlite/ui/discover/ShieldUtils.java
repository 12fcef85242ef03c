/*
 * Reads the stored config flags that decide whether to offer the shield dialog, and logs its show
 * and choice events under "eighteen_plus".
 */
package com.uc.vmlite.ui.discover;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;

public class ShieldUtils {
  public static boolean shouldShowShield() {
    boolean showDialog = AppConfig.getConfigBool("shield_config_isopen", false);
    boolean allowed = AppConfig.getConfigBool("shield_isallow", false);
    boolean dialogVisible = AppConfig.getConfigBool("shield_dialog_isshow", false);
    // True only when the feature is switched on, the user has not allowed it, and the dialog has
    // not been shown before.
    return showDialog && !allowed && !dialogVisible;
  }

  public static void reportDialogShown() {
    Analytics.getInstance()
        .logEvent("eighteen_plus", "action", "eighteen_plus_show");
  }

  public static void reportShieldChoice(String type) {
    Analytics.getInstance()
        .logEvent(
            "eighteen_plus",
            "action",
            "eighteen_plus_dialog_click",
            "choose_type",
            type);
  }
}
