/*
 * Process-wide singleton behind PushService. When the service is created, it starts keep-alive,
 * applies the language, registers the notice observer and the screen receiver. Every start intent
 * restarts a self-rescheduling notice job on ScheduledTaskExecutor and forwards the intent's
 * source to stats, the permanent pull task and the trumpet helper. Separately, a dedicated handler
 * thread starts the TCP push client once, at construction, and incoming TCP messages re-enter the
 * service with source tcp. currentSource is written by onIntent and read later by the notice job.
 */
package com.uc.base.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.uc.base.presenter.PresenterCallbacks;
import com.uc.base.push.alive.PushAliveHelper;
import com.uc.base.push.alive.ScreenReceiver;
import com.uc.base.push.gcm.GcmTokenRegistry;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.permanent.PermanentPullTask;
import com.uc.base.push.stat.PushStatScheduler;
import com.uc.base.push.tcp.MessageCallback;
import com.uc.base.push.tcp.PushConfig;
import com.uc.base.push.tcp.PushMessageBuilder;
import com.uc.base.push.tcp.PushTcpClient;
import com.uc.base.push.trumpet.TrumpetPresenter;
import com.uc.base.push.trumpet.TrumpetSettings;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.language.LanguageManager;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.me.notice.NoticeNotifier;
import com.uc.vmlite.utils.ScheduledTaskExecutor;
import com.uc.vmlite.utils.SwitchConfig;

public class PushServicePresenter implements PresenterCallbacks {

    private static volatile PushServicePresenter instance;
    private Context appContext;
    private String currentSource;
    private Handler workHandler;
    private Runnable aliveChecker = new Runnable() {
        @Override
        public void run() {
            Log.i("PushServicePresenter", System.currentTimeMillis() + " , I'm alive O(∩_∩)O~");
            workHandler.postDelayed(aliveChecker, 1000);
        }
    };

    /**
     * Double-checked locking on the volatile field builds one instance per process. Only the first
     * caller's context is used, reduced to its application context.
     */
    public static PushServicePresenter getInstance(Context context) {
        if (instance == null) {
            synchronized (PushServicePresenter.class) {
                if (instance == null) {
                    instance = new PushServicePresenter(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle state) {
        PushAliveHelper.startAlive(appContext);
        LanguageManager.getInstance().applyCurrentLanguage(appContext);
        NoticeManager.getInstance().registerObserver(appContext);
        ScreenReceiver.register(appContext);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // On service destruction, PushAliveHelper is first asked to wake the service with reason
        // self_on_destroy, and only then does notice observing stop.
        PushAliveHelper.wakeUp(appContext, "self_on_destroy");
        NoticeManager.getInstance().unregisterObserver(appContext);
    }

    private PushServicePresenter(Context context) {
        appContext = context.getApplicationContext();
        // TCP setup runs on its own thread at audio priority, so it does not block the thread that
        // built the singleton. Because the constructor runs once, scheduleTcp also runs once per
        // process.
        HandlerThread thread = new HandlerThread("push-service-tcp", Process.THREAD_PRIORITY_AUDIO);
        thread.start();
        workHandler = new Handler(thread.getLooper());
        scheduleTcp();
    }

    private TrumpetPresenter pushBizHelper;

    /**
     * 获取PushBizHelper
     */
    private TrumpetPresenter getBizHelper() {
        // Built on first use; onIntent is the only caller.
        if (pushBizHelper == null) {
            pushBizHelper = new TrumpetPresenter(appContext);
        }
        return pushBizHelper;
    }

    /**
     * 收到事件，重新调度
     */

    private final Runnable noticeRunnable = new Runnable() {
        // Each run requests notices for the latest source, refreshes the GCM token if it has
        // expired, then reposts itself. A configured interval is taken only within 20 minutes to 2
        // hours (1,200,000 to 7,200,000 ms); a value of 600,000, for example, is ignored and the
        // previous interval stays. Debug mode forces 15 seconds.
        @Override
        public void run() {
            NoticeNotifier.getInstance(appContext).requestNotices(currentSource);
            GcmTokenRegistry.getInstance().registerIfExpired();
            if (!AppConfig.debugMode) {
                long configInternal = AppConfig.getConfigInt("config_notice_interval");
                if (configInternal >= 20 * 60 * 1000 && configInternal <= 2 * 60 * 60 * 1000) {
                    noticeIntervalMs = configInternal;
                }
            } else {
                noticeIntervalMs = 15 * 1000;
            }
            ScheduledTaskExecutor.getInstance().postDelayed(this, noticeIntervalMs);
        }
    };

    /**
     * Static, so an accepted config value persists across runs; it starts at 30 minutes, 1,800,000
     * ms.
     */
    private static long noticeIntervalMs = 30 * 60 * 1000;

    public void onIntent(Intent intent) {
        // Removing before posting keeps a single notice chain: each intent moves the next run to
        // one second from now.
        ScheduledTaskExecutor.getInstance().removeTask(noticeRunnable);
        ScheduledTaskExecutor.getInstance().postDelayed(noticeRunnable, 1000);
        currentSource = PushUtils.getSourceFromIntent(intent);
        // Only the main_activity_on_create source turns the trumpet setting on.
        // getSourceFromIntent already returns other for a null intent.
        if ("main_activity_on_create".equals(currentSource)) {
            if (intent != null) {
                TrumpetSettings.setTrumpetEnabled(true);
            }
        }
        PushStatScheduler.onEvent(currentSource);
        PermanentPullTask.getInstance().pull(currentSource);
        getBizHelper().onPushArrived(currentSource);
    }

    private void scheduleTcp() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                startTcpClient();
            }
        });
    }

    private void startTcpClient() {
        // The switch is read once on the work thread; if it is off, no client starts for the life
        // of this singleton.
        if (!SwitchConfig.isPushTcpEnabled()) {
            return;
        }
        PushTcpClient pushTcpClient = PushTcpClient.getInstance();
        pushTcpClient.init("usermsgnotify", new MessageCallback() {
            // The message text is not used here; it restarts PushService with source tcp, which
            // loops back into onIntent.
            @Override
            public void onMessage(String msg) {
                NavigationUtils.startPushService(appContext, "tcp");
            }
        }, new PushConfig() {
            // Each getter reads AppConfig when the client calls it, rather than capturing values
            // at init.
            @Override
            public int getVersion() {
                return AppConfig.getConfigInt("push_tcp_enable");
            }

            @Override
            public String getServer() {
                return AppConfig.getConfig("push_tcp_server");
            }

            @Override
            public int getReconnectInterval() {
                return AppConfig.getConfigInt("push_tcp_reconnect");
            }

            @Override
            public int getHeartbeatInterval() {
                return AppConfig.getConfigInt("push_tcp_heartbeat");
            }

            @Override
            public int getTimeout() {
                return AppConfig.getConfigInt("push_tcp_timeout");
            }

            @Override
            public String getSessionId() {
                return PushMessageBuilder.buildRegisterContent();
            }
        });
        pushTcpClient.startService();
    }

}
