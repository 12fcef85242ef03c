package com.uc.base.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.uc.base.net.model.PullData;
import com.uc.base.push.provider.CacheTable;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.base.push.trumpet.TrumpetUtils;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** What the push tests share: the push cache, the stand-in server, pulled pushes and the notifications shown. */
public final class PushTestSupport {

    private PushTestSupport() {
    }

    /** The app's database outlives a test here, so each test starts from an empty push cache. */
    public static TestRule emptyCache() {
        return new ExternalResource() {
            @Override
            protected void before() {
                CacheTable<PushCacheRecord> table = new CacheTable<>(PushCacheRecord.class);
                RuntimeEnvironment.getApplication().getContentResolver().delete(table.getUri(), null, null);
            }
        };
    }

    /** The stand-in server for a test class, up before Robolectric creates the Application, so every request stays on this machine. */
    public static TestRule standInServer() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                System.setProperty("vmlite.server", StandInServer.start());
            }

            @Override
            protected void after() {
                StandInServer.stop();
                System.clearProperty("vmlite.server");
            }
        };
    }

    /** A trumpet item as a pull's reply parses it, dispatched as the pull's result is. */
    public static void pulled(int bizType, String bizId, String title, String payload) {
        PullData item = new PullData();
        item.setBizType(bizType);
        item.setBizId(bizId);
        item.setShowTitle(title);
        item.setDesc("new for you");
        item.setPayload(payload);
        TrumpetPushDispatcher.dispatch("timed_succ", TrumpetUtils.toTrumpetPushList(Collections.singletonList(item)));
    }

    public static List<PushCacheRecord> cached(String... types) {
        return new CacheTable<>(PushCacheRecord.class).queryByType(types);
    }

    /** The one cached row of a type, or null while there is none or more than one. */
    public static PushCacheRecord onlyCached(String type) {
        List<PushCacheRecord> rows = cached(type);
        return rows.size() == 1 ? rows.get(0) : null;
    }

    public static boolean onlyCachedIs(String type, Predicate<PushCacheRecord> which) {
        PushCacheRecord row = onlyCached(type);
        return row != null && which.test(row);
    }

    public static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    public static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    public static List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : notifications()) {
            titles.add(title(n));
        }
        return titles;
    }
}
