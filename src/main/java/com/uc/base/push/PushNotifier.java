/*
 * Turns push payloads into system notifications, entries in the persistent bar kept by
 * AliveBarService, or a popup activity. Each notification path builds a NotificationCompat builder
 * on a channel chosen from the payload and applies the sound and vibration mode. It then either
 * posts plain text at once, or loads the style's picture through BitmapLoader and finishes the
 * work on WorkExecutor. Style names select the RemoteViews layouts, and below Lollipop the views
 * are also coloured and sized from the style. Some steps write back into the PushStyle passed in
 * (fixName, fixWidth, fixHeight), so those changes stay on that object for later calls.
 */
package com.uc.base.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.uc.base.misc.BitmapLoader;
import com.uc.base.push.alive.AliveBarService;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.popup.PopupActivity;
import com.uc.base.push.style.PushStyle;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.me.notice.NoticeNotifier;
import com.uc.vmlite.utils.BitmapUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.SwitchConfig;
import com.uc.vmlite.utils.TextFormatUtils;
import com.uc.vmlite.utils.WorkExecutor;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.util.CommonUtils;

/**
 * PushNotifier —— 推送通知渲染器
 *
 * <p>负责构建并展示系统通知、常驻栏通知和弹窗。</p>
 *
 * <p>所有方法接受一个可选的 {@link ShowCallback}，用于在通知展示后回调是否按样式成功展示。</p>
 */
public class PushNotifier {

    /**
     * 通知展示完成后的回调。按样式成功展示时 success=true，否则 success=false。
     */
    public interface ShowCallback {
        /**
         * May run on the caller's thread or on the WorkExecutor thread, depending on which path
         * finished the work.
         */
        void onShow(boolean success);
    }

    /** 通过 WorkExecutor 执行 Runnable */
    private static void runAsync(Runnable r) {
        // Bitmap-loader callbacks hand their rendering here, so cropping, RemoteViews building and
        // notify calls run on WorkExecutor and not on the thread that delivered the bitmap.
        WorkExecutor.execute(r);
    }

    /** 安全调用 callback，统一处理 null */
    private static void notifyShow(ShowCallback cb, boolean success) {
        // Every show path reports through here, so all public methods accept a null callback.
        if (cb != null) {
            cb.onShow(success);
        }
    }

    /**
     * 根据 PushData 构建并展示一条系统通知（文本推送 / 普通样式推送）。
     * <p>
     * 以文本通知兜底展示时 callback 收到 false。
     *
     * @param callback 渲染完成后回调；null 时不回调
     */
    public static void showStyledPush(android.content.Context context, AbsPushData pushData,
            PushStyle style, PendingIntent clickIntent, PendingIntent deleteIntent,
            ShowCallback callback) {
        // The same builder is used by both branches and by the async lambda. applyShowType has to
        // run before any branch calls build(), because the defaults are read at build time.
        NotificationCompat.Builder builder = createBuilder(context, clickIntent, deleteIntent, pushData);
        applyShowType(builder, style);

        // 无样式推送（style 为空、pic 为空、name 未知等）走文本通知
        if (isPlainStyle(style)) {
            showTextNotification(context, builder, pushData.getTitle(), pushData.getDesc(), pushData.getTag());
            notifyShow(callback, false);
        } else {
            // style.pic is non-empty here because isPlainStyle rejected empty values.
            BitmapLoader.loadBitmap(style.pic, createdBitmap -> runAsync(() -> {
                // A recycled bitmap can't be drawn into a notification, so it is handled like a
                // failed load.
                if (createdBitmap == null || createdBitmap.isRecycled()) {
                    // 图片加载失败兜底为文本推送
                    showTextNotification(context, builder, pushData.getTitle(), pushData.getDesc(), pushData.getTag());
                    notifyShow(callback, false);
                } else {
                    boolean shown = true;
                    // 系统原生样式
                    if (isSystemStyle(style)) {
                        showTextWithBitmap(context, builder, style, pushData.getTitle(), pushData.getDesc(), pushData.getTag(), createdBitmap);
                    } else {
                        // showFloatPic wraps any failure, including one from parsing a colour
                        // string or from notify, in IllegalStateException. Catching only that type
                        // here turns render failures into a false callback.
                        try {
                            showFloatPic(context, builder, createdBitmap, pushData.getTitle(), pushData.getDesc(), pushData.getTag(), style);
                        } catch (IllegalStateException e) {
                            shown = false;
                        }
                    }
                    // true reports that the styled branch ran. A failure in showFloatPic reports
                    // false. This callback, like the fallback
                    // above, runs on the WorkExecutor thread, while the plain path at the top
                    // calls back on the caller's thread.
                    notifyShow(callback, shown);
                }
            }));
        }
    }

    /**
     * 常驻栏推送通知。
     * <p>
     * 以默认图标兜底展示时 callback 收到 false。
     *
     * @param callback 渲染完成后回调；null 时不回调
     */
    public static void showPushWithIntents(android.content.Context context, final AbsPushData pushData,
            PendingIntent clickIntent, PendingIntent deleteIntent,
            final PushStyle style, ShowCallback callback) {
        // Unlike the plain and image paths, a null builder ends this call with no callback at all.
        NotificationCompat.Builder builder = createBuilder(context, clickIntent, deleteIntent, pushData);
        if (builder == null) return;
        applyShowType(builder, style);
        // 无样式推送（style 为空、pic 为空、name 未知等）使用默认图标
        if (isPlainStyle(style)) {
            // The launcher icon serves as the large icon when there is no picture. The result goes
            // to the persistent bar, not straight to NotificationManager.
            Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            postBitmapNotification(builder, pushData.getTitle(), pushData.getDesc(), def);
            notifyShow(callback, false);
        } else {
            BitmapLoader.loadBitmap(style.pic, createdBitmap -> runAsync(() -> {
                if (createdBitmap == null || createdBitmap.isRecycled()) {
                    // 图片加载失败兜底为默认图标
                    Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                    postBitmapNotification(builder, pushData.getTitle(), pushData.getDesc(), def);
                    notifyShow(callback, false);
                } else {
                    if (isSystemStyle(style)) {
                        // System styles on this path keep the loaded bitmap uncropped, whereas
                        // showStyledPush rounds it to the style size.
                        postBitmapNotification(builder, pushData.getTitle(), pushData.getDesc(), createdBitmap);
                    } else {
                        // 自定义布局样式
                        showPicNotification(context, builder, createdBitmap, pushData.getTitle(), pushData.getDesc(), style);
                    }
                    // true is sent as soon as the work is dispatched. For the custom layout, the
                    // fixPic load and the persistent-bar update are still pending, and their
                    // errors are only printed.
                    notifyShow(callback, true);
                }
            }));
        }
    }

    /**
     * Starts PopupActivity with the payload and tips text. No builder or channel is involved, and
     * the callback gets true without waiting for the activity to appear.
     */
    public static void showPopup(Context context, final AbsPushData pushData, String tips, final ShowCallback callback) {
        PopupActivity.start(context, pushData, tips);
        // popup 直接回调 true
        notifyShow(callback, true);
    }

    /**
     * Decides whether a style has enough to draw a picture. Example: name "customSinglePic" with a
     * pic maps to its own layout and is not plain, while "customText", "systemText" or a name
     * unknown to notificationLayoutFor such as "customFullFloat2" counts as plain. The name is
     * checked for emptiness before the String switch, which would throw on null.
     */
    private static boolean isPlainStyle(PushStyle style) {
        return style == null || StringUtils.isEmpty(style.pic)
                || StringUtils.isEmpty(style.name)
                || style.name.equals("systemText")
                // 非系统原生样式且未匹配到布局，视为文本推送
                || (!isSystemStyle(style) && notificationLayoutFor(style.name) == R.layout.push_notification_default);
    }

    /**
     * Substring and case-sensitive match, so "systemText" or "customsystem" qualify. Callers must
     * already know style is non-null.
     */
    private static boolean isSystemStyle(PushStyle style) {
        return !StringUtils.isEmpty(style.name) && style.name.contains("system");
    }

    /**
     * Every name other than "customFullFloat2" falls back to the middle-picture float layout. A
     * null name throws NullPointerException, because a switch on a String calls hashCode.
     */
    public static int floatLayoutFor(String originalName) {
        switch (originalName) {
            case "customFullFloat2": // 大图悬浮窗
                return R.layout.push_float_fullpic;
            case "customMiddleFloat2": // 中图悬浮窗
            default:
                return R.layout.push_float_middlepic;
        }
    }

    /**
     * "customText" and every unrecognised name share the default layout, which isPlainStyle treats
     * as the sign that no custom layout exists. The argument must be non-null for the String
     * switch.
     */
    private static int notificationLayoutFor(String originalName) {
        switch (originalName) {
            case "customText":
            default:                   return R.layout.push_notification_default;
            case "customSinglePic":        return R.layout.push_notification_singlepic;
            case "customSinglePicTitle":   return R.layout.push_notification_singlepictitle;
            case "customMiddlePic":        return R.layout.push_notification_middlepic;
            case "customMiddlePic2":        return R.layout.push_notification_middlepic_v2;
            case "customFullPic2":         return R.layout.push_notification_fullpic_v2;
            case "customFullPic3":         return R.layout.push_notification_fullpic;
        }
    }

    /**
     * Returns null only when chooseBuilder returns null.
     */
    private static NotificationCompat.Builder createBuilder(android.content.Context context, PendingIntent piClick, PendingIntent piDelete, AbsPushData pushData) {
        NotificationCompat.Builder builder = chooseBuilder(pushData);
        if (builder == null) return null;

        // The group key joins the tag and the current millisecond time, so each notification sits
        // in its own group and is not bundled with earlier pushes by this key. No summary is
        // posted.
        builder.setAutoCancel(true)
                .setWhen(0L)
                .setColor(context.getResources().getColor(R.color.color_ffff6060))
                .setContentIntent(piClick).setDeleteIntent(piDelete)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSubText(context.getResources().getString(cn.uc.acs.R.string.app_name))
                .setGroup("elverix:" + pushData.getTag() + ":" + System.currentTimeMillis())
                .setGroupSummary(false).setPriority(NotificationCompat.PRIORITY_MAX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        return builder;
    }

    /** 按业务类型、推送状态和展示类型选择通知 builder */
    private static NotificationCompat.Builder chooseBuilder(AbsPushData pushData) {
        // bizType 99 always gets the resident channel. A push whose status isn't STATUS_DELIVERED
        // and that has no style or the default show type gets the misc channel. Everything else
        // uses the main channel; for example, a delivered push with showType sound goes to main.
        PushStyle style = pushData.getStyleInfo();
        if (pushData.getBizType() == 99) {
            return NotificationChannels.createResidentChannel();
        } else if (pushData.getStatus() != PushConstants.STATUS_DELIVERED
                && (style == null || style.showType == PushStyle.SHOW_TYPE_DEFAULT)) {
            return NotificationChannels.createMiscChannel();
        }
        return NotificationChannels.createMainChannel();
    }

    /**
     * On Android 8.0 and above, sound and vibration come from the notification channel, so the
     * mode set here mostly matters on older releases.
     */
    private static void applyShowType(NotificationCompat.Builder builder, PushStyle style) {
        int mode;
        // A null style is treated as showType 1 and takes the default branch. Mapping: 2→sound, 3→vibrate,
        // 4→all, 5→lights. Any other type gives 0 on Android 8.0 and above, and 8 below it.
        int type = style != null ? style.showType : PushStyle.SHOW_TYPE_DEFAULT;
        switch (type) {
            case PushStyle.SHOW_TYPE_SOUND: {
                mode = NotificationCompat.DEFAULT_SOUND;
                break;
            }
            case PushStyle.SHOW_TYPE_VIBRATE: {
                mode = NotificationCompat.DEFAULT_VIBRATE;
                break;
            }
            case PushStyle.SHOW_TYPE_ALL: {
                mode = NotificationCompat.DEFAULT_ALL;
                break;
            }
            case PushStyle.SHOW_TYPE_LIGHT: {
                mode = NotificationCompat.DEFAULT_LIGHTS;
                break;
            }
            default: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mode = 0;
                } else {
                    // Android 8.0 以下清空震动和铃声
                    builder.setVibrate(new long[]{0L});
                    builder.setSound(null);
                    mode = 8;
                }
                break;
            }
        }
        builder.setDefaults(mode);
    }

    /**
     * Draws custom picture layouts: a collapsed and heads-up view from the no-expand layout and,
     * from Jelly Bean on, an expanded view from notificationLayoutFor(style.name). Every failure
     * is rethrown as IllegalStateException so showStyledPush can report false.
     */
    private static void showFloatPic(android.content.Context context, NotificationCompat.Builder builder, Bitmap bitmap, String title, String desc,
            String tag, PushStyle style) {
        try {
            // style.width and style.height are dp values converted to px for the crop, and the 6
            // dp value is the corner radius.
            float dp6 = DensityUtils.dpToPx(context, 6);
            float pxWidth = DensityUtils.dpToPx(context, style.width);
            float pxHeight = DensityUtils.dpToPx(context, style.height);
            int layoutId = notificationLayoutFor(style.name);
            // Every style except "customFullPic3" shows the rounded crop in the expanded view;
            // "customFullPic3" gets the bitmap as loaded there.
            boolean isBhCircle = !"customFullPic3".equals(style.name);
            if (style.name.equals("customMiddlePic2")) {
                dp6 = 0; // 中图不切圆角
            }
            Bitmap flBmp;
            // On Android 8.0 and above, with the SwitchConfig switch read here turned on, the
            // bitmap is used as loaded, with no crop or rounding in either view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && SwitchConfig.isPush80BugfixEnabled()) {
                flBmp = bitmap;
            } else {
                flBmp = BitmapLoader.centerCropRounded(bitmap, pxWidth, pxHeight, dp6, isBhCircle);
            }
            RemoteViews remoteBig = null;
            // Below Jelly Bean remoteBig stays null, so only the float view is attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                remoteBig = createRemoteViews(context, layoutId, title, desc, isBhCircle ? flBmp : bitmap, style);
                // 大图推送，额外设置背景图和播放图标
                if ("customFullPic2".equals(style.name)) {
                    remoteBig.setImageViewBitmap(R.id.iv_notify_image_bg, flBmp);
                    remoteBig.setViewVisibility(R.id.iv_play_icon, style.showPlay ? View.VISIBLE : View.GONE);
                }
            }
            Notification notification;
            // One RemoteViews object serves as both the collapsed view and the heads-up view.
            RemoteViews floatCustomView = createRemoteViews(context, R.layout.push_notification_title_msg_noexpand, title, desc, flBmp, style);
            // On Nougat and above the views are set through the builder. Below it they are written
            // into the built Notification's fields, and bigContentView is set only from Jelly
            // Bean, where that field exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(floatCustomView);
                builder.setCustomBigContentView(remoteBig);
                builder.setCustomHeadsUpContentView(floatCustomView);
                notification = builder.build();
            } else {
                notification = builder.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification.bigContentView = remoteBig;
                }
                notification.contentView = floatCustomView;
            }

            NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // An empty tag gets a fresh id from NoticeNotifier, so each push stacks as a new
            // notification. A non-empty tag is posted with id 0, so a later push with the same tag
            // replaces this one.
            if (StringUtils.isEmpty(tag)) {
                nm.notify(NoticeNotifier.getInstance(context).nextNoticeId(), notification);
            } else {
                nm.notify(tag, 0, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills the title, message and image ids that the push layouts share. Text goes through
     * Html.fromHtml, so markup such as bold is kept, and fromHtml yields null for empty input.
     */
    private static RemoteViews createRemoteViews(android.content.Context context, int layoutId, String title, String desc, Bitmap bmp, PushStyle style) {
        RemoteViews smallRemoteViews = new RemoteViews(context.getPackageName(), layoutId);
        smallRemoteViews.setTextViewText(R.id.tv_notify_title, fromHtml(TextFormatUtils.nullToEmpty(title)));
        smallRemoteViews.setTextViewText(R.id.tv_notify_msg, fromHtml(TextFormatUtils.nullToEmpty(desc)));
        smallRemoteViews.setImageViewBitmap(R.id.iv_notify_image, bmp);

        // "customSinglePicTitle" shows only the title.
        if (style.name.equals("customSinglePicTitle")) {
            smallRemoteViews.setViewVisibility(R.id.tv_notify_msg, View.GONE);
        }

        // Below Lollipop the layout is coloured and sized here and the arrow is drawn by hand; on
        // later releases only text and image are set. "customFullPic3" passes false, so its text
        // keeps the resource default colours instead of white.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            applyColors(context, smallRemoteViews, style, !style.name.equals("customFullPic3"));
            if (!style.name.equals("customFullPic2")) {
                // Android 5.0 以下手动添加小箭头
                smallRemoteViews.setImageViewResource(R.id.notifyIcon, R.drawable.notification_push_arrow_low);
            }
        }
        return smallRemoteViews;
    }

    /**
     * Background, text colours and text sizes come from the style, with resource fallbacks. When
     * circleRadiusVis is true below Lollipop, the text colours are set a second time and replace
     * the first pair. Example: an empty titleColor then ends as 0xFFFFFFFF, and an empty descColor
     * as 0xCCFFFFFF, which is white at 204/255, about 80% alpha.
     */
    private static void applyColors(android.content.Context context, RemoteViews remoteViews, PushStyle style, boolean circleRadiusVis) {
        remoteViews.setInt(R.id.lay_root, "setBackgroundColor",
                parseColorOr(style.bgColor, context.getResources().getColor(R.color.notification_push_backgroud)));
        remoteViews.setTextColor(R.id.tv_notify_title,
                parseColorOr(style.titleColor, context.getResources().getColor(R.color.app_black)));
        remoteViews.setTextColor(R.id.tv_notify_msg,
                parseColorOr(style.descColor, context.getResources().getColor(R.color.app_black_80_p)));
        // setTextViewTextSize exists only from Jelly Bean. Example: a titleDp of 0 gives 16 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            remoteViews.setTextViewTextSize(R.id.tv_notify_title, TypedValue.COMPLEX_UNIT_DIP,
                    positiveOr(style.titleDp, 16));
            remoteViews.setTextViewTextSize(R.id.tv_notify_msg, TypedValue.COMPLEX_UNIT_DIP,
                    positiveOr(style.descDp, 12));
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && circleRadiusVis) {
            remoteViews.setTextColor(R.id.tv_notify_title, parseColorOr(style.titleColor, 0xFFFFFFFF));
            remoteViews.setTextColor(R.id.tv_notify_msg, parseColorOr(style.descColor, 0xCCFFFFFF));

            if (!style.name.equals("customFullPic2")) {
                remoteViews.setImageViewResource(R.id.notifyIcon, R.drawable.notification_push_arrow_low);
            }
        }
    }

    /**
     * Only a null or empty string falls back to defaultColor. Any other string goes to
     * Color.parseColor, which throws IllegalArgumentException if it can't parse it. Example:
     * "#FF6060" gives 0xFFFF6060.
     */
    private static int parseColorOr(String color, int defaultColor) {
        return !StringUtils.isEmpty(color) ? Color.parseColor(color) : defaultColor;
    }

    /**
     * Passes a null style and a null bitmap, so the crop block is skipped and style is never read.
     */
    private static void showTextNotification(android.content.Context context, NotificationCompat.Builder builder, String title, String desc, String tag) {
        showTextWithBitmap(context, builder, null, title, desc, tag, null);
    }

    /**
     * When bitmap is non-null, style must be non-null, because its width and height size the crop.
     * Errors from build or notify are printed and not reported.
     */
    private static void showTextWithBitmap(android.content.Context context, NotificationCompat.Builder builder, PushStyle style, String title, String desc, String tag, Bitmap bitmap) {
        builder.setContentTitle(TextFormatUtils.nullToEmpty(title)).setContentText(TextFormatUtils.nullToEmpty(desc));

        if (bitmap != null) {
            float dp6 = DensityUtils.dpToPx(context, 6);
            float pxWidth = DensityUtils.dpToPx(context, style.width);
            float pxHeight = DensityUtils.dpToPx(context, style.height);
            // Crops to the style size in px with 6 dp rounded corners.
            bitmap = BitmapLoader.centerCropRounded(bitmap, pxWidth, pxHeight, dp6, true);
            builder.setLargeIcon(bitmap);
        }

        try {
            Notification notify = builder.build();
            NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            if (StringUtils.isEmpty(tag)) {
                nm.notify(NoticeNotifier.getInstance(context).nextNoticeId(), notify);
            } else {
                nm.notify(tag, 0, notify);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only errors raised before the fixPic load is handed off are caught here; the rest runs later
     * on WorkExecutor. The views go to the persistent bar because isFix is true, so the empty tag
     * is never used.
     */
    private static void showPicNotification(android.content.Context context, NotificationCompat.Builder builder, Bitmap bitmap, String title, String desc, PushStyle style) {
        try {
            buildFixPicNotification(context, bitmap, title, desc, style, remoteSmall -> postRemoteNotification(context, remoteSmall, builder, true, ""));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds on the calling thread and hands only the finished Notification to a handler from
     * ThreadUtils.newBackgroundHandler, which passes it to AliveBarService. Build errors are
     * printed and dropped.
     */
    private static void postBitmapNotification(final NotificationCompat.Builder builder, String title, String desc, Bitmap bitmap) {
        try {
            builder.setContentTitle(TextFormatUtils.nullToEmpty(title)).setContentText(TextFormatUtils.nullToEmpty(desc));
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }

            final Notification notification = builder.build();
            ThreadUtils.newBackgroundHandler().post(() -> showInAliveBar(notification));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showInAliveBar(Notification notification) {
        AliveBarService.updateNotification(notification);
    }

    /**
     * On Nougat and above the views are set through the builder as the content and heads-up views;
     * earlier releases set contentView on the built Notification. Dispatch runs later through a
     * background handler, so the try here covers only the build.
     */
    private static void postRemoteNotification(final android.content.Context context, final RemoteViews remoteSmall, final NotificationCompat.Builder builder, final boolean isFix, final String tag) {
        try {
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(remoteSmall);
                builder.setCustomHeadsUpContentView(remoteSmall);
                notification = builder.build();
            } else {
                notification = builder.build();
                notification.contentView = remoteSmall;
            }

            ThreadUtils.newBackgroundHandler().post(() -> dispatchNotification(isFix, notification, context, tag));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * isFix sends the notification to the persistent bar. Otherwise it is posted with a new
     * NoticeNotifier id, or under the tag with id 0 when the tag is non-empty.
     */
    private static void dispatchNotification(boolean isFix, Notification notification, android.content.Context context, String tag) {
        if (isFix) {
            AliveBarService.updateNotification(notification);
        } else {
            notifyById(context, notification, tag, NoticeNotifier.getInstance(context).nextNoticeId());
        }
    }

    /**
     * The id argument is used only when tag is empty; a tagged post always uses id 0.
     */
    private static void notifyById(android.content.Context context, Notification notification, String tag, int id) {
        try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            if (CommonUtils.isEmpty(tag)) {
                notificationManager.notify(id, notification);
            } else {
                notificationManager.notify(tag, 0, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** RemoteViews 构建完成后的回调 */
    interface CreatedCallback {
        /**
         * Runs synchronously when the fixPic config is incomplete. Otherwise it runs on
         * WorkExecutor after the second image load.
         */
        void onCreated(RemoteViews remoteViews);
    }

    /**
     * Builds the collapsed views for custom persistent-bar styles, optionally with a second image
     * from style.fixPic. It changes style: fixName may become "noExpFixPic", and fixWidth and
     * fixHeight are clamped.
     */
    private static void buildFixPicNotification(final android.content.Context context, final Bitmap pushImage,
            final String title, final String desc, final PushStyle style,final CreatedCallback callback) {
        // Read before any change to style.fixName and made non-null, so the String switch in
        // fixLayoutFor never sees null.
        final String fixName = TextFormatUtils.nullToEmpty(style.fixName);

        if (isFixPicDisabled(style)) {
            // 仅展示推送图片
            style.fixName = "noExpFixPic";
            RemoteViews remoteViews = buildRemoteViews(context, R.layout.push_notification_title_msg_noexpand, title, desc, pushImage, style);
            if (callback != null) {
                callback.onCreated(remoteViews);
            }
        } else {
            // Clamping comes before the full-width check. Example: a fixWidth of 400 becomes 360,
            // which isFullWidth then turns into the screen width, and a fixHeight of 80 becomes 64
            // dp.
            clampFixSize(style);
            final int layoutId = fixLayoutFor(fixName);
            // fixWidth 为 dp 值
            float pxWidth = DensityUtils.dpToPx(context, style.fixWidth);
            if (isFullWidth(style)) {
                pxWidth = DensityUtils.screenWidth();
            }
            final float finalPxWidth = pxWidth;
            final float finalPxHeight = DensityUtils.dpToPx(context, style.fixHeight);

            // fixPic is non-empty here, since isFixPicDisabled returned false. The build runs on
            // WorkExecutor whether or not a usable bitmap arrives.
            BitmapLoader.loadBitmap(TextFormatUtils.nullToEmpty(style.fixPic), lastFixBitmap ->
                runAsync(() -> buildFixPic(pushImage, lastFixBitmap, finalPxWidth, finalPxHeight, style, context, layoutId, title, desc, callback)));
        }
    }

    /**
     * Prefers the fixPic image scaled to the target size, with the px values truncated to int. It
     * falls back to the push image when that bitmap is null or recycled, when scaling returns
     * null, or when scaling throws.
     */
    private static void buildFixPic(final Bitmap pushImage, final Bitmap lastFixBitmap, final float pxWidth,
           final float pxHeight, final PushStyle style, final android.content.Context context, final int layoutId, final String title, final String desc, final CreatedCallback callback) {
        // Starts true, so every fallback counts as failure, including an exception from
        // scaleBitmap thrown before the assignment below.
        boolean notSuc = true;
        RemoteViews remoteSmall;
        Bitmap nfBitmap = pushImage;
        try {
            if (lastFixBitmap != null && !lastFixBitmap.isRecycled()) {
                nfBitmap = BitmapUtils.scaleBitmap(lastFixBitmap, (int) pxWidth, (int) pxHeight);
                notSuc = nfBitmap == null;
                if (notSuc) {
                    nfBitmap = pushImage;
                }
            }
        } catch (Throwable e) {
            nfBitmap = pushImage;
        }

        // On failure fixName becomes "noExpFixPic", which turns off the flex play icon and button
        // in buildRemoteViews. layoutId was chosen before the load and stays as it is, so a flex
        // layout can still be used with the push image.
        if (notSuc) {
            style.fixName = "noExpFixPic";
        }
        remoteSmall = buildRemoteViews(context, layoutId, title, desc, nfBitmap, style);
        if (callback != null) {
            callback.onCreated(remoteSmall);
        }
    }

    /**
     * Sets the same ids as createRemoteViews but with markup removed. A null bitmap leaves the
     * image view as the layout defines it.
     */
    private static RemoteViews buildRemoteViews(android.content.Context context, int layoutId, String title, String desc, Bitmap bitmap, PushStyle style) {
        RemoteViews remoteSmall = new RemoteViews(context.getPackageName(), layoutId);
        remoteSmall.setTextViewText(R.id.tv_notify_title, htmlToPlainText(title));
        remoteSmall.setTextViewText(R.id.tv_notify_msg, htmlToPlainText(desc));
        if (bitmap != null) {
            remoteSmall.setImageViewBitmap(R.id.iv_notify_image, bitmap);
        }

        // The flex extras apply only to "noExpFlexPic" with a complete fixPic config; the button
        // text is stripped of markup too.
        if (style.fixName.equals("noExpFlexPic") && !isFixPicDisabled(style)) {
            // 设置固定图片的展示状态
            remoteSmall.setViewVisibility(R.id.iv_flex_play_icon, style.fixShowPlay ? View.VISIBLE : View.GONE);
            remoteSmall.setViewVisibility(R.id.notifyButton, style.fixShowButton ? View.VISIBLE : View.GONE);
            remoteSmall.setTextViewText(R.id.notifyButton, htmlToPlainText(style.fixButtonText));
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Passes true, so below Lollipop empty text colours default to white.
            applyColors(context, remoteSmall, style, true);
        }
        return remoteSmall;
    }

    /**
     * 样式配置会包含 Html 标签，此处统一处理保留纯文本展示
     * */
    private static String htmlToPlainText(String html) {
        // Example: "<b>New</b> video" gives "New video", and null or empty input gives "".
        CharSequence html2Char = fromHtml(TextFormatUtils.nullToEmpty(html));
        if (html2Char == null) {
            return "";
        }
        String plainText = html2Char.toString();
        return TextUtils.isEmpty(plainText) ? "" : plainText;
    }

    /** 是否需要填充屏幕宽度的图 */
    private static boolean isFullWidth(PushStyle pushStyle) {
        // 360 is also the clamp maximum, so after clampFixSize any fixWidth of 360 or more means
        // full screen width.
        return pushStyle.fixWidth == 360;
    }

    /** 限制固定图的尺寸小于最大设计尺寸 */
    private static void clampFixSize(PushStyle pushStyle) {
        // A null style is left alone, and values at or under the limits, including zero and
        // negatives, pass unchanged.
        if (pushStyle == null) {
            return;
        }

        int maxWidth = 360;
        int maxHeight = 64;

        pushStyle.fixWidth = pushStyle.fixWidth <= maxWidth ? pushStyle.fixWidth : maxWidth;
        pushStyle.fixHeight = pushStyle.fixHeight <= maxHeight ? pushStyle.fixHeight : maxHeight;
    }

    /** 固定图伸缩 */
    private static int fixLayoutFor(String originalName) {
        // Only "noExpFlexPic" has its own layout; "noExpFixPic", the empty string and any other
        // name use the no-expand layout. The argument must be non-null.
        switch (originalName) {
            case "noExpFlexPic":   return  R.layout.push_notification_flexpic;
            case "noExpFixPic":
            default:                   return R.layout.push_notification_title_msg_noexpand;
        }
    }

    private static boolean isFixPicDisabled(final PushStyle style) {
        // Any one missing piece turns the fixPic image off: an empty fixName or fixPic, or a
        // fixHeight or fixWidth of zero or less.
        return CommonUtils.isEmpty(style.fixName)
                || CommonUtils.isEmpty(style.fixPic)
                || style.fixHeight <= 0
                || style.fixWidth <= 0;
    }

    /**
     * 将 Html 文本转换为 CharSequence，空串返回 null
     */
    @SuppressWarnings("deprecation")
    private static CharSequence fromHtml(String source) {
        // Html.fromHtml(String) is deprecated from Nougat, which is why the warning is suppressed.
        // The null result for empty input reaches createRemoteViews as is, while htmlToPlainText
        // turns it into "".
        CharSequence result = null;
        if (!TextUtils.isEmpty(source)) {
            result = Html.fromHtml(source);
        }
        return result;
    }

    /**
     * Example: positiveOr(0, 16) gives 16, and positiveOr(14, 16) gives 14.
     */
    private static int positiveOr(int value, int fallback) {
        return value > 0 ? value : fallback;
    }

}
