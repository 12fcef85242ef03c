package com.uc.elverix.mack;

import com.uc.elverix.mack.stats.ClickEvent;
import com.uc.elverix.mack.stats.LogEvent;
import com.uc.elverix.mack.stats.PageViewEvent;
import com.uc.elverix.mack.stats.PerformanceEvent;
import com.uc.elverix.mack.stats.PlayEndEvent;
import com.uc.elverix.mack.stats.PlayStartEvent;
import com.uc.elverix.mack.stats.ProduceEvent;
import com.uc.elverix.mack.stats.ShowEvent;
import com.uc.elverix.mack.stats.TaskEvent;

/**
 * Static entry points for reporting events. Every overload without a sendType passes 1.
 */
public class LogWriter {

    /**
     * 使用列表页面记录
     *
     * @param page 页面参数集合
     */
    public static void sendText(final String page) {
        sendText(1, page);
    }

    /**
     * 使用指定上报类型记录
     *
     * @param sendType 上报类型
     * @param page 页面参数集合
     */
    public static void sendText(int sendType, final String page) {
        PageViewEvent event = new PageViewEvent();
        event.setPage(page);
        sendEvent(sendType, event);
    }

    /**
     * 使用列表页面记录
     *
     * @param event 页面事件
     */
    public static void sendEvent(PageViewEvent event) {
        sendEvent(1, event);
    }

    /**
     * 使用指定上报类型记录
     *
     * @param sendType 上报类型
     * @param event 页面事件
     */
    public static void sendEvent(int sendType, PageViewEvent event) {
        // The page's start; sendRawEvent reports its end.
        sendLog(sendType, (LogEvent) event.startPage());
    }

    /**
     * 查看 LogWriter#sendRawEvent 注释
     *
     * @param page 页面参数
     */
    public static void sendRawText(final String page) {
        sendRawText(1, page);
    }

    /**
     * 查看 LogWriter#sendRawEvent 注释
     *
     * @param sendType 上报类型
     * @param page 页面参数集合
     */
    public static void sendRawText(int sendType, final String page) {
        PageViewEvent event = new PageViewEvent();
        event.setPage(page);
        sendRawEvent(sendType, event);
    }

    /**
     * 使用事件记录
     *
     * @param event 页面事件
     */
    public static void sendRawEvent(PageViewEvent event) {
        sendRawEvent(1, event);
    }

    /**
     * 使用事件记录
     *
     * @param sendType 上报类型
     * @param event 页面事件
     */
    public static void sendRawEvent(int sendType, PageViewEvent event) {
        // The page's end, with how long it was shown since sendEvent started it.
        sendLog(sendType, (LogEvent) event.endPage());
    }

    public static void sendLog(ClickEvent event) {
        sendLog(1, event);
    }

    public static void sendLog(int sendType, ClickEvent event) {
        event.report(sendType);
    }

    public static void sendLog(int sendType, ShowEvent event) {
        event.report(sendType);
    }

    public static void sendLog(ShowEvent showEvent) {
        sendLog(1, showEvent);
    }

    /**
     * 上报任务入口
     */
    public static void sendLog(TaskEvent event) {
        sendLog(1, event);
    }

    /**
     * 上报任务入口
     */
    public static void sendLog(int sendType, TaskEvent event) {
        event.report(sendType);
    }

    public static void sendLog(PerformanceEvent event) {
        sendLog(1, event);
    }

    public static void sendLog(int sendType, PerformanceEvent event) {
        event.report(sendType);
    }

    public static void sendLog(ProduceEvent event) {
        sendLog(1, event);
    }

    public static void sendLog(int sendType, ProduceEvent event) {
        event.report(sendType);
    }

    public static void sendLog(int sendType, PlayStartEvent pse) {
        pse.report(sendType);
    }

    public static void sendLog(PlayStartEvent pse) {
        sendLog(1, pse);
    }

    public static void sendLog(PlayEndEvent pee) {
        sendLog(1, pee);
    }

    /**
     * Private, so outside callers must use the typed overloads above.
     */
    private static void sendLog(int sendType, LogEvent event) {
        event.report(sendType);
    }
}
