/*
 * Ranks the app's open activities into one integer by scanning the list kept by BaseApplication
 * and keeping the highest score found. IMActivity ends the scan at once with 6. The follow screen
 * scores 5, search 4 and topic 3. MainActivity scores 8 on its "UGCVideoStatus" scene, else 1.
 */
package com.uc.vmlite.ui.ugc.follow;

import android.app.Activity;
import android.app.Application;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.ugc.UGCSearchActivity;
import com.uc.vmlite.ui.ugc.im.ui.main.IMActivity;
import com.uc.vmlite.ui.ugc.topic.TopicActivity;

public class ActivityPriority {

    public static int resolvePriority(Application app) {
        try {
            // Any other Application type, or any exception during the scan, falls through to 999;
            // an empty activity list gives 0.
            if (app instanceof BaseApplication) {
                int priority = 0;
                for (Activity activity : ((BaseApplication) app).getActivities()) {
                    int newPriority = 0;
                    // Because this returns early, an IMActivity found after a MainActivity that
                    // scored 8 still yields 6. Example: MainActivity on another scene plus
                    // TopicActivity gives max(1, 3) = 3.
                    if (activity instanceof IMActivity) {
                        return 6;
                    }else if (activity instanceof UGCMeFollowActivity) {
                        newPriority = 5;
                    } else if (activity instanceof UGCSearchActivity) {
                        newPriority = 4;
                    } else if (activity instanceof TopicActivity) {
                        newPriority = 3;
                    } else if (activity instanceof MainActivity) {
                        String tabTag = ((MainActivity) activity).getCurrentScene();
                        if ("UGCVideoStatus".equals(tabTag)) {
                            newPriority = 8;
                        } else {
                            newPriority = 1;
                        }
                    }
                    if (newPriority > priority) {
                        priority = newPriority;
                    }
                }
                return priority;
            }

        } catch (Exception e) {
        }
        return 999;
    }

}
