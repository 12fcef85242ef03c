/*
 * Both methods start TopicActivity with refer and id extras and then record the entry through
 * TopicStats. A null context, null topic or empty id does nothing, and an exception from
 * startActivity is printed and skips the stats calls.
 */
package com.uc.vmlite.ui.ugc.topic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.uc.vmlite.ui.ugc.UGCVideo;

public class TopicNavigator {
    public static void openTopic(Context context, UGCVideo topic, String refer) {
        if (context != null && topic != null) {
            try {
                Intent intent = new Intent(context, TopicActivity.class);
                intent.putExtra("refer", refer);
                intent.putExtra("id", topic.getId());
                context.startActivity(intent);
                TopicStats.setTopicInfo(topic.getId(), refer);
                TopicStats.reportEnterTopic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openTopicById(Context context, String id, String refer) {
        if (context != null && !TextUtils.isEmpty(id)) {
            try {
                Intent intent = new Intent(context, TopicActivity.class);
                // TopicIntentParser reads only refer and id, so this empty topic extra has no
                // effect there.
                intent.putExtra("topic", "");
                intent.putExtra("refer", refer);
                intent.putExtra("id", id);
                context.startActivity(intent);
                TopicStats.setTopicInfo(id, refer);
                TopicStats.reportEnterTopic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
