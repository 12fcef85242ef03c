/*
 * Schedules preloading of upcoming feed videos one at a time. Public methods only post messages to
 * a Handler, and handleMessage makes every change to waitingList, runningItem and playingItem, so
 * that state is touched on the handler's thread. The usual path: enqueue fills the waiting list,
 * message 11 runs triggerPreload, which starts one library task for the first waiting item, and
 * library callbacks post 21 to 25 to free the slot and trigger the next item. Position updates,
 * the ready signal, scene changes and play exit gate or clear this queue.
 */
package com.uc.vmlite.mediaplayer.preload;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.uc.vmlite.ui.ugc.UGCPair;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;
import com.uc.vmlite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PreloadManager {
    /**
     * Created when the class loads; the constructor registers the statistics listener, and the
     * no-argument Handler binds to the Looper of the thread doing that.
     */
    private static PreloadManager instance = new PreloadManager();
    private PlayingItem playingItem;
    private PreloadItem runningItem;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    triggerPreload();
                    break;
                case 1:
                    clearPreload("pre_page");
                    break;
                case 2:
                    handleEnqueue((List<PreloadItem>) msg.obj);
                    break;
                // the running preload task ended, failed or was removed
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    // Callbacks carry their own item; those for an item that is no longer running,
                    // such as one left over after play exit, are ignored.
                    if (msg.obj == runningItem) {
                        onPreloadDiscontinue();
                    }
                    break;
                case 0:
                    handlePlayingUpdate((PlayingItem) msg.obj);
                    break;
                case 5:
                    handlePlayingVideoReady();
                    break;
                // References are cleared here directly rather than by a callback, so later
                // callbacks for the removed task fail the runningItem check.
                case 4:
                    clearPreload("play_exit");
                    playingItem = null;
                    runningItem = null;
                    break;
                // Updates the config flag before reading it; triggerPreload checks the same flag.
                case 3:
                    config.setSceneSupport((boolean) msg.obj);
                    if (!config.isSceneSupport()) {
                        clearPreload("scene_unsup");
                    }
                    break;
                case 6:
                    clearPreload("dl_duet");
                    break;
                default:
                    break;
            }
        }
    };
    private List<PreloadItem> waitingList = new ArrayList<>();
    private PreloadConfig config = PreloadConfig.getInstance();

    private PreloadManager() {
        ApolloPreloadWrapper.initStatisticListener();
    }

    public PreloadConfig getConfig() {
        return config;
    }

    /**
     * The list is read later on the handler's thread, so the caller should not change it after
     * this call.
     */
    void enqueue(List<PreloadItem> preloadItems) {
        handler.obtainMessage(2, preloadItems).sendToTarget();
    }

    void onPrePage() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Null and local-source videos are not tracked. A new playing item starts in state 1, not
     * ready.
     */
    void onPlayingUpdated(int position, DataSource<UGCVideo> source) {
        UGCVideo video = source.getItem(position);
        if (video == null || video.isLocalSource()) return;
        handler.obtainMessage(0, new PlayingItem(position, video, 1)).sendToTarget();
    }

    void onPlayingVideoReady() {
        handler.sendEmptyMessage(5);
    }

    void onPlayExit() {
        handler.sendEmptyMessage(4);
    }

    void onSceneSupportChanged(boolean sceneSupport) {
        handler.obtainMessage(3, sceneSupport).sendToTarget();
    }

    /**
     * The waiting list is replaced, not merged. With a task running, only items after its position
     * are kept, so running position 4 with items 4 to 8 leaves 5 to 8.
     */
    private void handleEnqueue(List<PreloadItem> preloadItems) {
        waitingList.clear();
        if (runningItem == null) {
            waitingList.addAll(preloadItems);
            log("[I]enqueuePreloadVideo " + StringUtils.sizeOf(preloadItems));
        } else {
            int addCount = 0;
            for (PreloadItem item : preloadItems) {
                if (item.position > runningItem.position) {
                    addCount++;
                    waitingList.add(item);
                }
            }
            log("[I]enqueuePreloadVideo " + addCount);
        }
        handler.sendEmptyMessage(11);
        log("[I]waiting list update");
        onWaitingListUpdated();
    }


    /**
     * Each call starts at most one task. It returns early while a task runs, while no playing item
     * is known, or while the playing video is not ready and the first waiting item lies beyond the
     * next position. Example: playing 3 in state 1 lets position 4 start but holds position 5
     * until message 5 marks it ready and posts 11 again.
     */
    private void triggerPreload() {
        log("[I]trigger preload");
        if (!isPreloadSupported()) {
            log("[E]preload failed, not support, onlineSupport=" + config.isOnlineSupport() + ", sceneSupport" + config.isSceneSupport() + ", disablePreload" + config.isPreloadDisabled());
            return;
        }

        if (waitingList.isEmpty()) {
            log("[I]no video waiting for preload");
            onWaitingListUpdated();
            return;
        }

        if (runningItem != null) {
            log("[I]already existing a running task, wait next peek");
            return;
        }

        PreloadItem preloadItem = waitingList.get(0);
        PlayingItem playItem = playingItem;
        if (playItem == null) {
            log("[E]state error,no playing video, wait next peek");
            return;
        }

        if (playItem.state == 1 && preloadItem.position > playItem.position + 1) {
            log("[E]playing video not ready, do not add this task. taskPos : " + preloadItem.position + " playingPos : " + playItem.position);
            return;
        }

        ApolloPreloadWrapper.Task preloadTask = PreloadHelper.buildTask(preloadItem.video, config);
        if (preloadTask == null) {
            log("[E]failed to build task, do not add this task");
            return;
        }
        // Removed only after the task is built, so an item whose task cannot be built stays first
        // in the list and holds back later ones until the list changes.
        waitingList.remove(preloadItem);
        // Already cached items are skipped without a library task and the next item is tried at
        // once.
        if (PreloadHelper.isCachedEntry(new UGCPair(preloadTask.url, preloadTask.quality))) {
            log("[I]preload success, peek next");
            handler.sendEmptyMessage(11);
            return;
        }

        log("[I]preload status update");
        preloadItem.task = preloadTask;
        runningItem = preloadItem;
        onWaitingListUpdated();

        // Whatever thread the library calls back on, onApolloState only reports statistics and
        // posts messages, leaving state changes to the handler.
        ApolloPreloadWrapper.addTask(preloadItem.task, (id, state, extra) -> {
            onApolloState(preloadItem, id, state, extra);
        });

    }

    /**
     * States 100, 102, 103, 104 and 105 end the running slot through messages 21, 23, 22, 25 and
     * 24; state 101 is only reported. Once the disabled flag is set for extra 921, later
     * triggerPreload calls stop at the support check.
     */
    private void onApolloState(PreloadItem item, String id, int state, int extra) {
        log("[I]on apollo-> id : " + id + " state : " + state + " extra : " + extra);
        switch (state) {
            case 100:
                PreloadStatistics.reportTaskState(item.task, state, extra);
                SpeedTracker.reportSpeed(extra, PreloadHelper.taskKey(item.task) + "_preload", "preload data ready");
                handler.obtainMessage(21, item).sendToTarget();
                break;
            case 101:
                PreloadStatistics.reportTaskState(item.task, state, extra);
                break;
            case 102:
                PreloadStatistics.reportTaskState(item.task, state, extra);
                handler.obtainMessage(23, item).sendToTarget();
                break;
            case 103:
                // this error code turns preloading off
                if (extra == 921) {
                    config.setPreloadDisabled(true);
                }
                PreloadStatistics.reportTaskState(item.task, state, extra);
                handler.obtainMessage(22, item).sendToTarget();
                break;
            case 104:
                if (extra == 921) {
                    config.setPreloadDisabled(true);
                }
                PreloadStatistics.reportTaskState(item.task, state, extra);
                handler.obtainMessage(25, item).sendToTarget();
                break;
            case 105:
                PreloadStatistics.reportTaskState(item.task, state, extra);
                handler.obtainMessage(24, item).sendToTarget();
                break;
            default:
                break;
        }
    }

    /**
     * A running preload whose position is behind the new playing position is removed with reason
     * slide_fast. runningItem stays set until a discontinue message for it arrives.
     */
    private void handlePlayingUpdate(PlayingItem item) {
        if (item == null || item.video == null) {
            log("[E]playing video is null");
            return;
        }

        log("[I]playing video updated -> pos " + item.position + " id " + item.video.getId());
        playingItem = item;
        PreloadItem runningPreload = runningItem;
        if (runningPreload != null && !(runningPreload.position >= item.position) && runningPreload.task != null) {
            // current task need removed;
            log("[E]running preload pos not valid, cancel it, playing pos : " + item.position + " runningTask : " + runningPreload.position);
            runningPreload.task.rmReason = "slide_fast";
            ApolloPreloadWrapper.removeTask(runningPreload.task);
        }
    }

    /**
     * Marking the playing video ready lifts the next-position limit in triggerPreload, then the
     * trigger is retried.
     */
    private void handlePlayingVideoReady() {
        log("[I]paling video ready");
        if (playingItem != null) {
            playingItem.state = 2;
        }
        handler.sendEmptyMessage(11);
    }

    /**
     * Only removes the library task and empties the waiting list; runningItem is left for a
     * callback to clear, except on play exit.
     */
    private void clearPreload(String reason) {
        log("[I]clear preload");
        if (runningItem != null && runningItem.task != null) {
            runningItem.task.rmReason = reason;
            ApolloPreloadWrapper.removeTask(runningItem.task);
        }
        waitingList.clear();
    }

    /**
     * Frees the slot and posts 11 so the next waiting item can start.
     */
    private void onPreloadDiscontinue() {
        log("[I]on preload discontinue");
        runningItem = null;
        onWaitingListUpdated();
        handler.sendEmptyMessage(11);
    }

    public void onWaitingListUpdated() {
    }

    private boolean isPreloadSupported() {
        return config.isOnlineSupport() && config.isSceneSupport() && !config.isPreloadDisabled();
    }

    public static void log(String msg) {
        PreloadHelper.log(msg);
    }

    static PreloadManager getInstance() {
        return instance;
    }

    /**
     * position is the index in the data source; task is set only once the item starts running.
     */
    static class PreloadItem {
        int position;
        UGCVideo video;
        ApolloPreloadWrapper.Task task;

        PreloadItem(int position, UGCVideo video) {
            this.position = position;
            this.video = video;
        }
    }

    public static class PlayingItem {
        int state = 0; // 1 - playing, not ready; 2 - ready
        int position;
        UGCVideo video;

        public PlayingItem(int position, UGCVideo video, int state) {
            this.position = position;
            this.video = video;
            this.state = state;
        }
    }
}
