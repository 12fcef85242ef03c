/*
 * Keeps one process-wide JumpManager that holds a single pluggable JumpHandler. Code elsewhere
 * installs the handler with setJumpHandler, and callers fetch it through getInstance to resolve a
 * URL into a page jump.
 */
package com.elverix.base.route;

import android.content.Context;

/**
 * 单例管理类
 */
public class JumpManager {
    /**
     * Stays null until setJumpHandler is called, so callers of getJumpHandler must check for null.
     */
    private JumpHandler jumpHandler;

    public JumpHandler getJumpHandler() {
        return jumpHandler;
    }

    public void setJumpHandler(JumpHandler jumpHandler) {
        this.jumpHandler = jumpHandler;
    }

    public static JumpManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is only initialized on the first getInstance call, and JVM class
     * initialization then creates exactly one instance.
     */
    private static class InstanceHolder {
        private static final JumpManager INSTANCE = new JumpManager();
    }

    /**
     * 跳转时对URL的处理接口
     */
    public interface JumpHandler {
        /**
         * 解析URL，进行页面跳转
         *
         * @param context 上下文
         * @param url     跳转的URL
         * @param from    跳转来源
         * @return 是否成功跳转
         */
        boolean jumpV2(Context context, String url, String from);
    }
}
