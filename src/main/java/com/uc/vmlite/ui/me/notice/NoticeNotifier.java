/*
 * Posts system notifications: one for each notice message fetched from the server, and three fixed
 * ones for status, download and offline counts. requestNotices fetches pending notices for the
 * logged-in user, and parseNotices keeps the supported message types as UserMsg objects.
 * showNotices then filters those by per-type config switches, loads each poster image and calls
 * showNotice with an id from nextNoticeId. Notice ids rotate through a small range kept in
 * AppConfig, so a new notice replaces the earlier one that had the same id, and each fixed
 * notification always reuses its own id. parseNotices is static and is also used by
 * NoticeViewModel for the same response format.
 */
package com.uc.vmlite.ui.me.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.uc.base.misc.BitmapLoader;
import com.uc.base.push.NotificationChannels;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.Msg;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.entity.UserMsg;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.ui.ugc.im.service.ImServiceWrapper;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeNotifier {

    private Context context;
    /**
     * volatile, together with the double check in getInstance, makes the lazily built instance
     * visible to other threads only once it is fully constructed.
     */
    private static volatile NoticeNotifier instance;

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument, so an Activity passed first stays referenced for the life of the process.
     */
    public static NoticeNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (NoticeNotifier.class) {
                if (instance == null)
                    instance = new NoticeNotifier(context);
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so an instance made with it is separate from the one getInstance
     * returns.
     */
    public NoticeNotifier(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when no user is logged in. The request sends an empty seq and direction "0" and
     * always goes to the network; a failed request is dropped without a notification. source is
     * only passed on to the "notice_reach" event.
     */
    public void requestNotices(final String source) {
        User user = LoginHelper.getCurrentUser();
        if (user == null) return;


        String oid = user.getUid();
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("oid", oid);
        request.addQueryParam("version", "1");
        request.addQueryParam("seq", "");
        request.addQueryParam("direction", "0");
        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildApiUrl("/v1/usermsg/classpush"),
                request,
                NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK,
                new NetworkEngine.ResponseCallback() {
            @Override
            public boolean onSuccess(String result) {
                Logger.log("requestNotice reponse: " + result);
                // Passing false keeps types 1, 12, 13 and 14, which the list page filters out, so
                // they can still become notifications.
                List<Msg> messages = parseNotices(result, false);
                if (messages != null && !messages.isEmpty()) {
                    showNotices(messages, source);
                }
                return false;
            }

            @Override
            public void onError(ApiException error) {

            }
        });
    }

    /**
     * Every message is logged as reached before filtering. A dropped message adds a
     * "notice_ignore" event only when its config switch is off, not when its type is unsupported
     * or it has no users.
     */
    private void showNotices(List<Msg> messages, String source) {
        for (int i = 0; i < messages.size(); i++) {
            UserMsg msg = (UserMsg) messages.get(i);
            Analytics.getInstance().logEvent("notice_reach",
                    "mtype", msg.getMtype(),
                    "seq", msg.getSeq(),
                    "source", source);
            Logger.log("Notice", "requestNoticeCallback --- " + msg.getMtype());
            // Types 1 to 5 and 14 each have a switch read with true as the default. The empty
            // branch lets the message go on to be shown.
            if (msg.getMtype() == 2) {
                if (AppConfig.getConfigBool("ntf_like", true))
                    ;
                else {
                    Analytics.getInstance().logEvent("notice_ignore",
                            "mtype", msg.getMtype(),
                            "seq", msg.getSeq());
                    continue;
                }
            } else if (msg.getMtype() == 5) {
                if (AppConfig.getConfigBool("ntf_follow", true))
                    ;
                else {
                    Analytics.getInstance().logEvent("notice_ignore",
                            "mtype", msg.getMtype(),
                            "seq", msg.getSeq());
                    continue;
                }
            } else if (msg.getMtype() == 3) {
                if (AppConfig.getConfigBool("ntf_comment", true))
                    ;
                else {
                    Analytics.getInstance().logEvent("notice_ignore",
                            "mtype", msg.getMtype(),
                            "seq", msg.getSeq());
                    continue;
                }
            } else if (msg.getMtype() == 4) {
                if (AppConfig.getConfigBool("ntf_reply", true))
                    ;
                else {
                    Analytics.getInstance().logEvent("notice_ignore",
                            "mtype", msg.getMtype(),
                            "seq", msg.getSeq());
                    continue;
                }


            } else if (msg.getMtype() == 1) {
                if (AppConfig.getConfigBool("ntf_post", true))
                    ;
                else {
                    Analytics.getInstance().logEvent("notice_ignore",
                            "mtype", msg.getMtype(),
                            "seq", msg.getSeq());
                    continue;
                }
            } else if (msg.getMtype() == 14) {
                if (AppConfig.getConfigBool("ntf_message", true)) {
                    // For type 14, the message service is started in addition to the notification
                    // being shown.
                    context.startService(new Intent(context, ImServiceWrapper.class));
                } else {
                    Analytics.getInstance().logEvent("notice_ignore",
                            "mtype", msg.getMtype(),
                            "seq", msg.getSeq());
                    continue;
                }
            } else if (msg.getMtype() == 6 || msg.getMtype() == 7 || msg.getMtype() == 11 || msg.getMtype() == 12 || msg.getMtype() == 13) {
                // These types have no switch and are shown whenever they list users.
                ;// 不做开关
            } else {
                // Do not show others
                continue;
            }
            List<User> users = msg.getListUser();
            // A message with a null or empty user list is never shown, whatever its type.
            if (users == null || users.isEmpty()) {
                continue;
            }
            final String title = msg.getContent().getTitle();
            final String desc = msg.getContent().getDesc();
            // With a poster, the notification is posted from the loader callback, so it can appear
            // after later messages in the loop and takes its id only then. Without a poster, or
            // when loading gives null, the notice is shown with no large icon.
            if (msg.getItem() != null && !TextUtils.isEmpty(msg.getItem().getPoster())) {
                BitmapLoader.loadBitmap(msg.getItem().getPoster(), new BitmapLoader.DataCallback() {
                    @Override
                    public void onGetData(Object data) {
                        showBitmap((Bitmap) data);
                    }

                    public void showBitmap(Bitmap result) {
                        if (result != null) {
                            // The poster is cropped to a 40 dp square with 6 dp rounded corners,
                            // converted to pixels for this device; at density 3, for example, that
                            // is 120 by 120 px with an 18 px radius.
                            float width = DensityUtils.dipToPx(context, 40.0F);
                            float height = DensityUtils.dipToPx(context, 40.0F);
                            float radius = DensityUtils.dipToPx(context, 6.0F);
                            result = BitmapLoader.centerCropRounded(result, width, height, radius, true);
                            showNotice(msg, result, nextNoticeId(), title, desc);
                        } else {
                            showNotice(msg, null, nextNoticeId(), title, desc);
                        }
                    }
                });
            } else {
                showNotice(msg, null, nextNoticeId(), title, desc);
            }
        }
    }

    /**
     * Posts with the fixed id 2000 and uses 2000 as the delete intent's request code, so a new
     * call replaces the previous status notification. A tap opens EntranceActivity with
     * notice_type 1.
     */
    public void showWaStatusNotification(int count) {
        Intent intent = new Intent(context, EntranceActivity.class);
        intent.setAction("com.uc.vmlite.notice.action.INVOKE");
        intent.putExtra("notice_type", 1);
        // Intents that differ only in extras match as PendingIntents. This one uses request code
        // 0, while the download and offline ones use their notification ids as request codes, so
        // FLAG_UPDATE_CURRENT leaves each carrying its own "notice_type".
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android 8 and later, the channel is created on every call; creating a channel that
        // already exists only updates its name, so user settings on it are kept.
        NotificationCompat.Builder builder = NotificationChannels.createMainChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.uc.vmlite.channel.status",
                                                                  "status",
                                                                  NotificationManager.IMPORTANCE_DEFAULT);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
            builder.setChannelId("com.uc.vmlite.channel.status");
        }
        builder.setContentIntent(contentIntent)
                .setDeleteIntent(buildDeleteIntent(2000, "wastatus"))
                .setSmallIcon(R.drawable.wastatus_notify_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.wastatus_notify_icon))
                .setContentTitle((CharSequence) context.getString(R.string.whatsapp_status_new_status_count, count));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        onNotificationPosted(notification, "wastatus");
        nm.notify(2000, notification);
    }

    /**
     * Follows the same steps as the status notification, with id 3000 and notice_type 5; the count
     * goes into the content text and the title is fixed.
     */
    public void showDownloadNotification(int count) {
        Intent intent = new Intent(context, EntranceActivity.class);
        intent.setAction("com.uc.vmlite.notice.action.INVOKE");
        intent.putExtra("notice_type", 5);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 3000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = NotificationChannels.createMainChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.uc.vmlite.channel.download", "download", NotificationManager.IMPORTANCE_DEFAULT);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
            builder.setChannelId("com.uc.vmlite.channel.download");
        }
        builder.setContentIntent(contentIntent)
                .setDeleteIntent(buildDeleteIntent(3000, "download"))
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentText((CharSequence) context.getString(R.string.notification_downlaod_success, count))
                .setContentTitle((CharSequence) context.getString(R.string.notification_downlaod_title));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        onNotificationPosted(notification, "download");
        nm.notify(3000, notification);
    }

    /**
     * The delete broadcast is limited to this app's package and carries push_name, so the receiver
     * can tell which notification was dismissed. Each caller passes its own request code, because
     * intents that differ only in extras would otherwise match and overwrite each other.
     */
    private PendingIntent buildDeleteIntent(int requestCode, String pushName) {
        Intent deleteIntent = new Intent("com.uc.vmlite.notice.action.DELETE");
        deleteIntent.setPackage(context.getPackageName());
        deleteIntent.putExtra("push_name", pushName);
        return PendingIntent.getBroadcast(context, requestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Follows the same steps as the other fixed notifications, with id 2100 and notice_type 6;
     * here the count goes into the title.
     */
    public void showOfflineNotification(int count) {
        Intent intent = new Intent(context, EntranceActivity.class);
        intent.setAction("com.uc.vmlite.notice.action.INVOKE");
        intent.putExtra("notice_type", 6);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 2100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = NotificationChannels.createMainChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.uc.vmlite.channel.offline", "offline", NotificationManager.IMPORTANCE_DEFAULT);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
            builder.setChannelId("com.uc.vmlite.channel.offline");
        }

        builder.setContentIntent(contentIntent)
                .setDeleteIntent(buildDeleteIntent(2100, "offline"))
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle((CharSequence) context.getString(R.string.offline_video_watch_notification, count))
                .setContentText((CharSequence) context.getString(R.string.offline_video_watch_notification_sub_title));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        onNotificationPosted(notification, "offline");
        nm.notify(2100, notification);
    }

    // cycles the notification id through 1000 .. 1000 + ntf_count - 1
    public int nextNoticeId() {
        int id;
        int count;
        id = AppConfig.getConfigInt("ntf_id");
        count = AppConfig.getConfigInt("ntf_count");
        // A stored count of -1 is replaced with 3 and saved, so later calls read 3.
        if (count == -1) {
            count = 3;
            AppConfig.setConfigInt("ntf_count", count);
        }
        // With ntf_count 3 and a stored id of 1001, this returns 1002; the next call sees 1002,
        // which is not below 1002, and wraps to 1000. Any stored id outside the range restarts at
        // 1000, and a count of 1 always gives 1000.
        id = id >= 1000 && id < 1000 + count - 1 ? id + 1 : 1000;
        AppConfig.setConfigInt("ntf_id", id);
        return id;
    }

    /**
     * Both PendingIntents use the notification id as their request code, so each live notice keeps
     * its own message extra; when the id wraps, the new notice replaces the old one along with its
     * intents. Any exception while building or posting is printed, and the notice is then skipped
     * without a "notice_show" event.
     */
    private void showNotice(UserMsg msg, Bitmap bitmap, int id, String title, String desc) {
        try {
            Bundle bundle = new Bundle();
            // The whole UserMsg travels as a Serializable extra in both the tap intent and the
            // delete intent.
            bundle.putSerializable("notice_msg", msg);
            Intent intent = new Intent(context, EntranceActivity.class);
            intent.setAction("com.uc.vmlite.notice.action.INVOKE");
            intent.putExtras(bundle);
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent deleteIntent = new Intent("com.uc.vmlite.notice.action.DELETE");
            deleteIntent.setPackage(context.getPackageName());
            deleteIntent.putExtras(bundle);
            PendingIntent pi = PendingIntent.getBroadcast(context, id, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = NotificationChannels.createMainChannel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("com.uc.vmlite.channel.notice", "notice", NotificationManager.IMPORTANCE_DEFAULT);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
                builder.setChannelId("com.uc.vmlite.channel.notice");
            }

            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setSubText(context.getResources().getString(R.string.app_name))
                    .setContentTitle((CharSequence) title)
                    .setContentText((CharSequence) desc)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(pi)
                    .setGroup("com.uc.vmlite.channel").setGroupSummary(true).setAutoCancel(true);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            // 2 is NotificationCompat.PRIORITY_MAX and -1 is DEFAULT_ALL, so before Android 8
            // notices show at top priority with default sound, vibration and lights; on 8 and
            // later the channel's importance applies instead.
            builder.setPriority(2);
            builder.setDefaults(-1);

            notificationManager.notify(id, builder.build());
            Analytics.getInstance().logEvent("notice_show",
                    "mtype", msg.getMtype(),
                    "seq", msg.getSeq());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the JSON fails to parse, status is not "1" or "data" is missing, and an
     * empty list when no item has a supported type. For example, items of types 2, 14 and 9 give
     * two messages when filterUnvisible is false and one when it is true. A null result from
     * UserMsg.parseFromJson is dropped.
     */
    public static List<Msg> parseNotices(String result, boolean filterUnvisible) {
        try {
            JSONObject data = new JSONObject(result);
            if ("1".equals(data.optString("status"))) {
                JSONArray msgArray = data.optJSONArray("data");
                if (msgArray != null) {
                    List<Msg> messages = new ArrayList<>();
                    for (int i = 0; i < msgArray.length(); i++) {
                        JSONObject msgObj = msgArray.optJSONObject(i);
                        // A missing mtype reads as 0, which reaches the default branch and is
                        // skipped.
                        switch (msgObj.optInt("mtype")) {
                            case 1: // POST
                            case 12:
                            case 13:
                            case 14: // MESSAGE
                                if (filterUnvisible) {
                                    break;
                                }
                                // falls through when not filtered
                            case 2: // LIKE
                            case 3: //COMMENT
                            case 4: //REPLY COMMENT
                            case 5: // FOLLOW
                            case 6:
                            case 7:
                            case 11: {
                                UserMsg msg = UserMsg.parseFromJson(msgObj);
                                if (msg != null) {
                                    messages.add(msg);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    return messages;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onNotificationPosted(Notification notification, String pushName) {
    }
}
