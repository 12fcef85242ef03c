package com.uc.vmlite.splash;

import com.uc.vmlite.operate.OperateRange;

/**
 * 配置更新数据结构
 */
public class SplashInfo extends OperateRange {
    /**
     * 每一次下发的运营配置，需要定义一个此次下发的配置生效ID
     * 需要对比此生效ID是否与当前的相同
     * 不同则表示是新的运营配置，记录中的历史展示数据需要重置
     * 相同则表示非新配置，沿用历史记录即可
     */
    String subItemId;

    /**
     * 配置素材展示时长
     */
    long duration;

    /**
     * 配置素材可展示次数
     * 小于改值才展示
     */
    int maxShow;

    /**
     * 素材封面图片
     */
    String poster;

    /**
     * 跳转类型
     */
    String type;

    /**
     * 跳转链接
     */
    String url;
}
