package com.uc.vmlite.ui.me.notice.text;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.utils.ImageLoaderManager;

import java.util.List;

public class NoticeTextUtils {

    /**
     * Builds the title text: "A" for one user, "A and B" for two, and "A and other N users" for
     * more, with N = size - 1 (4 users give "A and other 3 users"). Empty names are dropped. An
     * empty first name among three or more becomes a single space. An empty list gives "".
     */
    public static String buildUserNames(NoticeMsg msg) {
        StringBuilder develop_str = new StringBuilder();
        List<User> usersList = msg.getUser();
        String name1;
        String name2;
        if (usersList.size() == 1 && !TextUtils.isEmpty(usersList.get(0).getNickname())) {
            develop_str.append(usersList.get(0).getNickname());
        } else if (usersList.size() == 2) {
            name1 = usersList.get(0).getNickname();
            name2 = usersList.get(1).getNickname();
            if (!TextUtils.isEmpty(name1)) {
                develop_str.append(name1);
                if (!TextUtils.isEmpty(name2)) {
                    develop_str.append(" and " + name2);
                }
            } else if (!TextUtils.isEmpty(name2)) {
                develop_str.append(name2);
            }
        } else if (usersList.size() > 2) {
            develop_str.append(TextUtils.isEmpty(usersList.get(0).getNickname()) ? " " : usersList.get(0).getNickname());
            develop_str.append(" and other ");
            develop_str.append(usersList.size() - 1);
            develop_str.append(" users");
        }
        return develop_str.toString();
    }

    public static void bindUserNames(TextView titleView, NoticeMsg msg) {
        int start_one = 0;
        int end_one = -1;
        int start_two = -1;
        int end_two = -1;
        String titleString = buildUserNames(msg);
        // separators are matched with their spaces so names containing "and" are not split
        int ands = titleString.indexOf(" and ");
        // When " and other " is found, " and " is found at the same index. That is why the first
        // branch also requires other == -1.
        int other = titleString.indexOf(" and other ");
        SpannableString titleSpan = new SpannableString(titleString);
        if (ands != -1 && other == -1) {// 两个用户名
            end_one = ands;
            start_two = ands + " and ".length();
            end_two = titleString.length();
        } else if (ands == -1 && other == -1) {// 单个用户名
            start_one = 0;
            end_one = titleString.length();
        } else if (other != -1) {// 多个用户名
            end_one = other;
            // For "Ann and other 3 users": other = 3, so start_two = 13 and end_two =
            // lastIndexOf(" ") = 15. The second span covers " 3".
            start_two = other + " and other".length();
            end_two = titleString.lastIndexOf(" ");
        }

        applySpan(titleSpan, start_one, end_one);

        // end_two stays -1 for a single name, so only the first span is applied.
        if (end_two > 0) {
            applySpan(titleSpan, start_two, end_two);
        }
        titleView.setText(titleSpan);
    }

    // 修改文本局部样式
    private static void applySpan(SpannableString titleSpan, int start, int end) {
        // Bounds that are reversed, negative or past the end are skipped here instead of being
        // passed to setSpan.
        if (start > end || start < 0 || end < 0 || start > titleSpan.length() || end > titleSpan.length()) {
            return;
        }
        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
        // 给spannableString设置粗体样式
        titleSpan.setSpan(boldStyleSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The colour is looked up through the application context on every call.
        ForegroundColorSpan foreGStyleSpan = new ForegroundColorSpan(AppContextProvider.getContext().getResources().getColor(R.color.app_black));
        titleSpan.setSpan(foreGStyleSpan, start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public static void loadAvatar(String avatarInfo, ImageView avatarView) {
        ImageLoaderManager.getInstance().displayResolvedDefault(avatarInfo, avatarView, ImageLoaderManager.createCustomFadeOptions(R.drawable.default_avatar));
    }

    public static void loadNoticeImage(String imageInfo, ImageView imageView) {
        ImageLoaderManager.getInstance().displayImage2(imageInfo, imageView, ImageLoaderManager.createPlaceholderOptions(R.drawable.image_default_notice));
    }
}
