/*
 * Sends red-dot analytics events through LogWriter. One is a click on the top-left avatar carrying
 * the dot count, a dot flag and login state. Another is a lighter show event carrying only the
 * count. A task event records whether the launcher supports badges. Only the click report catches
 * failures.
 */
package com.uc.vmlite.redpoint;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;
import com.uc.elverix.mack.stats.ShowEvent;
import com.uc.elverix.mack.stats.TaskEvent;
import com.uc.vmlite.manager.user.LoginHelper;

/**
 * 小红点的数据上报
 */
public class RedPointStats {

    /**
     * 上报小红点状态已经点击头像事件
     *
     * @param redCount 红点的数量
     */
    public static void reportRedCount(String redCount) {
        try {
            ClickEvent event = new ClickEvent();
            event.setClickModule("left_upper");
            event.setClickAction("avatar");
            event.addParam("red_cnt", redCount);
            // A non-numeric count throws here, and the catch then skips sendLog, so nothing is
            // reported. Example: "3" gives is_red_point 1, and "0" gives 0.
            event.addParam("is_red_point", Integer.parseInt(redCount) > 0 ? "1" : "0");
            event.addParam("is_login", LoginHelper.isLoggedIn() ? "1" : "0");
            LogWriter.sendLog(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportRedCountSimple(String redCount) {
        // The count is not parsed here, so any string is sent as is.
        ShowEvent event = new ShowEvent();
        event.setModule("left_upper");
        event.setAction("avatar");
        event.addParam("red_cnt", redCount);
        LogWriter.sendLog(event);
    }

    /**
     * 上报是否支持桌面角标
     *
     * @param model 手机型号
     * @param isSupport 是否支持桌面角标  0 : 不支持  其他 : 支持
     */
    public static void reportDesktopRed(String model, int isSupport) {
        TaskEvent event = new TaskEvent();
        event.setTaskModule("red");
        event.setAction("launcher");
        event.addParam("model", model);
        event.addParam("is_support_model", String.valueOf(isSupport));
        LogWriter.sendLog(event);
        if (isSupport == 0) {
            RedPointLog.logBadge("该机型不支持桌面红点:" + model);
        } else {
            RedPointLog.logBadge("该机型支持桌面红点:" + model);
        }
    }

}
