/*
 * One notice row inflated from notice_system_item: avatars, name, description, relative time and a
 * cover image. bind does all per-row work, first resetting and filling the avatars, then setting
 * the text and cover, so a recycled view shows nothing of its previous message. The adapter reads
 * the public avatar fields and the name view to attach its own click handlers.
 */
package com.uc.vmlite.ui.me.notice.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.ui.me.notice.text.NoticeTextUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageUrlUtils;
import com.uc.vmlite.utils.TimeUtils;

import java.util.List;

public class SimpleItemView extends FrameLayout {

  /**
   * The adapter reads this view's parent to attach the avatar click.
   */
  public ImageView singleAvatar;
  public ImageView doubleAvatarFirst;
  public ImageView doubleAvatarSecond;

  TextView nameText;
  TextView desText;
  ImageView likeCover;
  TextView timeText;

  public SimpleItemView(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.notice_system_item, this);
    singleAvatar = findViewById(R.id.iv_notice_item_single_avatar);
    doubleAvatarFirst = findViewById(R.id.iv_notice_item_double_avatar_first);
    doubleAvatarSecond = findViewById(R.id.iv_notice_item_double_avatar_second);

    nameText = findViewById(R.id.itemName);
    desText = findViewById(R.id.itemDes);
    timeText = findViewById(R.id.itemTime);
    likeCover = findViewById(R.id.iv_notice_item_like_cover);
  }

  public void bind(NoticeMsg data, String userName) {
    List<User> userData = data.getUser();
    bindAvatars(data, userData);
    bindContent(data, userName);
  }

  private void bindAvatars(NoticeMsg data, List<User> userData) {
    // reset, so a recycled row keeps no avatar of its last message; with no users none shows
    singleAvatar.setVisibility(GONE);
    doubleAvatarFirst.setVisibility(GONE);
    doubleAvatarSecond.setVisibility(GONE);
    if (userData == null || userData.isEmpty()) {
      return;
    }
    // With two or more users, the last two in the list fill the paired avatars, matching the two
    // names buildUserNames picks; one user uses the single avatar. Without a video, each avatar
    // gets an empty URL instead of the user's.
    if (userData.size() > 1) {
      doubleAvatarFirst.setVisibility(VISIBLE);
      doubleAvatarSecond.setVisibility(VISIBLE);
      String avatarUrl = userData.get(userData.size() - 2).getAvatar_url();
      String avatarUrl2 = userData.get(userData.size() - 1).getAvatar_url();

      NoticeTextUtils.loadAvatar(data.getVideo() == null ? "" : avatarUrl, doubleAvatarFirst);
      NoticeTextUtils.loadAvatar(data.getVideo() == null ? "" : avatarUrl2, doubleAvatarSecond);
    } else {
      singleAvatar.setVisibility(VISIBLE);
      User singleData = userData.get(0);
      NoticeTextUtils.loadAvatar(data.getVideo() == null ? "" : singleData.getAvatar_url(), singleAvatar);
    }
    return;
  }

  private void bindContent(NoticeMsg data, String userName) {

    String desContent = "";
    // Types 7 and 11 use fixed strings; any other type shows the content title, or stays empty
    // when there is no content.
    if (data.getBizType() == 7) {
      desContent = getResources().getString(R.string.notice_type_share);
    } else if (data.getBizType() == 11) {
      desContent = getResources().getString(R.string.notice_type_post_duet);
    }
    else if (data.getContent() != null) {
      desContent = data.getContent().getTitle();
    }

    nameText.setText(userName);
    desText.setText(desContent);
    timeText.setText(TimeUtils.formatRelativeTime(getContext(), data.getCTime()));

    // A missing video shows the default notice image; otherwise the cover URL is sized for 48dp
    // converted to pixels.
    if (data.getVideo() == null) {
      likeCover.setImageResource(R.drawable.image_default_notice);
    } else {
      String coverUrl = ImageUrlUtils.getUgcUrl(data.getVideo(),
          DensityUtils.dpToPx(AppContextProvider.getContext(), 48F));
      NoticeTextUtils.loadNoticeImage(data.getVideo() == null ? "" : coverUrl, likeCover);
    }
  }
}
