/*
 * Runs every intent through a fixed chain of handlers and returns the first handled result. It
 * then clears the app badge after a delay when the intent has an action, and reports the start
 * source whichever handler took it.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.uc.vmlite.badge.BadgeUtils;
import com.uc.vmlite.manager.startup.StartSourceReporter;

public class IntentDispatcher implements IntentHandler {

    private AbstractIntentHandler chain;

    public IntentDispatcher(Context context) {
        chain = buildChain(context);
    }

    private AbstractIntentHandler buildChain(Context context) {
        // StopIntentHandler always returns 0 and only forwards. Because setNextHandler returns its
        // argument, the handlers run in the order written. NoticeIntentHandler reports handled for
        // any non-null intent, so ContinueIntentHandler is reached only for a null intent.
        AbstractIntentHandler intentHandler = new StopIntentHandler(context);
        intentHandler
                .setNextHandler(new AppLinkHandler(context))
                .setNextHandler(new EntranceIntentHandler(context))
                .setNextHandler(new VideoFileIntentHandler(context))
                .setNextHandler(new PushIntentHandler2(context))
                .setNextHandler(new PermanentPushIntentHandler(context))
                .setNextHandler(new NoticeMsgIntentHandler(context))
                .setNextHandler(new PushIntentHandler(context))
                .setNextHandler(new LaunchActionHandler(context))
                .setNextHandler(new NoticeIntentHandler(context))
                .setNextHandler(new ContinueIntentHandler(context));
        return intentHandler;
    }

    @Override
    public int process(Intent intent) {
        int result = chain.dispatch(intent);
        if (null != intent && !TextUtils.isEmpty(intent.getAction())) {
            BadgeUtils.clearBadgeDelayed();
        }
        StartSourceReporter.reportStartSource();
        return result;
    }
}
