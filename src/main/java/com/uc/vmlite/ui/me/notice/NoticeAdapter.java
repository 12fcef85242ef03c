/*
 * Binds a list of Msg entries to notice_list_item rows for a ListView, and reuses each row's child
 * views through a ViewHolder stored as the row tag. getView branches on the runtime type of each
 * entry. A UserMsg row gets avatars from bindAvatars, a name line from buildUserNames, a relative
 * time, and a description and right-side widget chosen by getMtype. A TrumpetMsg row shows an HTML
 * title and body, the launcher icon and a resized image. setMessages replaces the message list as
 * a whole and triggers a redraw, and getCount treats a null list as empty.
 */
package com.uc.vmlite.ui.me.notice;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.Msg;
import com.uc.vmlite.entity.TrumpetMsg;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.entity.UserMsg;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.utils.TimeUtils;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji.EmojiParser;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.round.FollowView;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * thumbWidth and thumbHeight are the pixel size passed to displayImageResized for the
     * TrumpetMsg image (36 by 48 dp).
     */
    private int thumbHeight;
    private int thumbWidth;
    private int avatarSize;
    private int iconSize;
    private int badgeSize;
    private int badgeInset;
    private int badgeMargin;
    private int badgePadding;
    private List<Msg> messages;

    /**
     * Converts fixed dp sizes to pixels once per adapter using the context's density. Each later
     * size field copies the previous one, so iconSize equals avatarSize (32 dp) and every badge
     * field equals badgeSize (24 dp).
     */
    public NoticeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        thumbWidth = DensityUtils.dpToPx(context, 36);
        thumbHeight = DensityUtils.dpToPx(context, 48);
        avatarSize = DensityUtils.dpToPx(context, 32);
        iconSize = avatarSize;
        badgeSize = DensityUtils.dpToPx(context, 24);
        badgeInset = badgeSize;
        badgeMargin = badgeInset;
        badgePadding = badgeMargin;
    }

    /**
     * Keeps the caller's list reference and calls notifyDataSetChanged, so the ListView asks
     * getCount and getView again; passing null shows an empty list.
     */
    public void setMessages(List<Msg> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }

    /**
     * Unlike getCount, this needs setMessages to have been given a non-null list and i to lie in
     * 0..size-1; otherwise List.get throws.
     */
    public Msg getMessage(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so the same message gets a different id once the list is
        // replaced or reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with a null root, and its child views are looked up once and
        // cached in the tag; recycled rows skip the lookups and reuse the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notice_list_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.itemLeft);
            holder.nameView = (TextView) convertView.findViewById(R.id.itemName);
            holder.desView = (TextView) convertView.findViewById(R.id.itemDes);
            holder.timeView = (TextView) convertView.findViewById(R.id.itemTime);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.itemRightArrow);
            holder.likeView = (ImageView) convertView.findViewById(R.id.itemRightLike);
            holder.trumpetView = (ImageView) convertView.findViewById(R.id.itemRightTrumpt);
            holder.followView = (FollowView) convertView.findViewById(R.id.itemRightFollow);
            // The follow button icon size is set once per inflated row, not on every bind.
            holder.followView.setIconSize(DensityUtils.dpToPx(context, 24));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are bound by runtime type; an entry that is neither a UserMsg nor a TrumpetMsg
        // leaves the recycled view as it was.
        if (messages.get(i) instanceof UserMsg) {
            final UserMsg msg = (UserMsg) messages.get(i);

            List<User> userList = msg.getListUser();
            bindAvatars(holder.leftLayout, msg, userList);
            String entryText = buildUserNames(msg, userList);
            holder.nameView.setText(entryText);
            holder.timeView.setText(TimeUtils.formatRelativeTime(context, msg.getCtime()));
            // A recycled row may still show widgets, or a hidden description, left by another
            // message type such as a TrumpetMsg row, so every right-side widget is hidden and the
            // description shown before the type switch turns the needed ones back on.
            holder.arrowView.setVisibility(View.GONE);
            holder.likeView.setVisibility(View.GONE);
            holder.trumpetView.setVisibility(View.GONE);
            holder.followView.setVisibility(View.GONE);
            holder.desView.setVisibility(View.VISIBLE);

            String text = "";
            // Each getMtype value picks a string resource and a right-side widget: 2, 3, 4, 7 and
            // 11 show the item poster in likeView, 5 may show a follow button or an arrow, and 6
            // shows only text taken from getContent.
            if (msg.getMtype() == 2) {
                text = context.getString(R.string.notice_type_like);
                holder.desView.setText(text);
                holder.likeView.setVisibility(View.VISIBLE);

                // With no item attached, the default notice image is set directly; otherwise the
                // poster URL loads asynchronously, with the same image as placeholder.
                if (msg.getItem() == null) {
                    holder.likeView.setImageResource(R.drawable.image_default_notice);
                } else {
                    String url = msg.getItem().getPoster();
                    ImageLoaderManager.getInstance().displayImage2(url, holder.likeView, ImageLoaderManager.createPlaceholderOptions(R.drawable.image_default_notice));
                }
            } else if (msg.getMtype() == 5) {
                text = context.getString(R.string.notice_type_follow);
                holder.desView.setText(text);

                // The follow button or the arrow appears only when exactly one user is in the
                // list; with several users, both stay hidden.
                if (userList != null && userList.size() == 1) {
                    User user = userList.get(0);
                    // A getRs value of "0" shows the follow button bound to that user's uid with
                    // the notice_feed and UGCMe labels; any other value shows the arrow instead.
                    if (user.getRs().equals("0")) {
                        holder.followView.setVisibility(View.VISIBLE);
                        holder.followView.bind(user.getUid(), !user.getRs().equals("0"),
                                "notice_feed", "UGCMe", "", "");
                    } else {
                        holder.arrowView.setVisibility(View.VISIBLE);
                    }
                }

            } else if (msg.getMtype() == 3) {
                text = context.getString(R.string.notice_type_comment);
                // The first user's comment is appended straight after the type string. If the
                // combined text contains emoji, it becomes a SpannableString with images sized to
                // the description's current text size.
                text += userList.get(0).getComment();
                if (EmojiParser.containsEmoji(text)) {
                    SpannableString spannableString = EmojiParser.replaceWithImages(context, holder.desView.getTextSize(), text);
                    holder.desView.setText(spannableString);
                } else {
                    holder.desView.setText(text);
                }
                holder.likeView.setVisibility(View.VISIBLE);
                if (msg.getItem() == null) {
                    holder.likeView.setImageResource(R.drawable.image_default_notice);
                } else {
                    String url = msg.getItem().getPoster();
                    ImageLoaderManager.getInstance().displayImage2(url, holder.likeView, ImageLoaderManager.createPlaceholderOptions(R.drawable.image_default_notice));
                }
            } else if (msg.getMtype() == 4) {
                // The referenced name stays empty when getListRefUser is null or empty, so the
                // description then starts the colon straight after the reply string.
                String referUserName = "";
                List<User> rUsers = msg.getListRefUser();
                if (rUsers != null && !rUsers.isEmpty()) {
                    User user = rUsers.get(0);
                    // When the first referenced user has the logged-in uid, the "you" string
                    // replaces the nickname.
                    if (user.getUid().equals(LoginHelper.getUid())) {
                        referUserName = context.getString(R.string.notice_type_reply_name_you);
                    } else {
                        referUserName = user.getNickname();
                    }
                }
                text = context.getString(R.string.notice_type_reply);
                text += referUserName + "\uff1a";
                text += userList.get(0).getComment();
                if (EmojiParser.containsEmoji(text)) {
                    SpannableString spannableString = EmojiParser.replaceWithImages(context, holder.desView.getTextSize(), text);
                    holder.desView.setText(spannableString);
                } else {
                    holder.desView.setText(text);
                }
                holder.likeView.setVisibility(View.VISIBLE);
                if (msg.getItem() == null) {
                    holder.likeView.setImageResource(R.drawable.image_default_notice);

                } else {
                    String url = msg.getItem().getPoster();
                    ImageLoaderManager.getInstance().displayImage2(url, holder.likeView, ImageLoaderManager.createPlaceholderOptions(R.drawable.image_default_notice));
                }
            } else if (msg.getMtype() == 6) {
                // Type 6 takes its description from getContent().getDesc(), while buildUserNames
                // uses getContent().getTitle() for the name line of this type.
                text = msg.getContent().getDesc();
                holder.desView.setText(text);
                holder.arrowView.setVisibility(View.VISIBLE);

                holder.arrowView.setVisibility(View.GONE);
                holder.likeView.setVisibility(View.GONE);
                holder.followView.setVisibility(View.GONE);

                holder.desView.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
            } else if (msg.getMtype() == 7) {
                text = context.getString(R.string.notice_type_share);
                holder.desView.setText(text);
                holder.likeView.setVisibility(View.VISIBLE);

                if (msg.getItem() == null) {
                    holder.likeView.setImageResource(R.drawable.image_default_notice);
                } else {
                    String url = msg.getItem().getPoster();
                    ImageLoaderManager.getInstance().displayImage2(url, holder.likeView, ImageLoaderManager.createPlaceholderOptions(R.drawable.image_default_notice));
                }
            } else if (msg.getMtype() == 11) {
                text = context.getString(R.string.notice_type_post_duet);
                holder.desView.setText(text);
                holder.likeView.setVisibility(View.VISIBLE);

                if (msg.getItem() == null) {
                    holder.likeView.setImageResource(R.drawable.image_default_notice);
                } else {
                    String url = msg.getItem().getPoster();
                    ImageLoaderManager.getInstance().displayImage2(url, holder.likeView, ImageLoaderManager.createPlaceholderOptions(R.drawable.image_default_notice));
                }
            }
        } else if (messages.get(i) instanceof TrumpetMsg) {
            // TrumpetMsg rows show the trumpet image and hide the arrow, follow button and poster.
            holder.arrowView.setVisibility(View.GONE);
            holder.followView.setVisibility(View.GONE);
            holder.trumpetView.setVisibility(View.VISIBLE);

            TrumpetMsg trumpetMsg = (TrumpetMsg) messages.get(i);
            // An empty title clears the name text.
            if (!TextUtils.isEmpty(trumpetMsg.getTitle())) {
                // Html.fromHtml turns the title markup into styled text.
                holder.nameView.setText(Html.fromHtml(trumpetMsg.getTitle()));
            } else {
                holder.nameView.setText("");
            }
            // An empty body hides the description line entirely instead of showing blank space.
            if (!TextUtils.isEmpty(trumpetMsg.getMsg())) {
                holder.desView.setVisibility(View.VISIBLE);
                holder.desView.setText(Html.fromHtml(trumpetMsg.getMsg()));
            } else {
                holder.desView.setVisibility(View.GONE);
            }
            holder.timeView.setText(TimeUtils.formatRelativeTime(context, trumpetMsg.getCtime()));

            // The first avatar slot shows the launcher icon and the other two are hidden. The
            // click listener set by an earlier UserMsg binding is cleared, so tapping the avatar
            // area does nothing here.
            final ImageView leftImage = (ImageView) holder.leftLayout.findViewById(R.id.itemLeft1);
            leftImage.setImageResource(R.drawable.ic_launcher);
            leftImage.setVisibility(View.VISIBLE);
            holder.leftLayout.findViewById(R.id.itemLeft2).setVisibility(View.GONE);
            holder.leftLayout.findViewById(R.id.itemLeft3).setVisibility(View.GONE);
            holder.leftLayout.setOnClickListener(null);

            holder.likeView.setVisibility(View.GONE);

            // The image is loaded at the thumbWidth by thumbHeight pixel size, with the default
            // notice image as placeholder.
            ImageLoaderManager.getInstance().displayImageResized(trumpetMsg.getImage(), holder.trumpetView,  thumbWidth,  thumbHeight, ImageLoaderManager.createPlaceholderOptions(R.drawable.image_default_notice));
        }
        return convertView;
    }

    /**
     * Does nothing for a null or empty user list, so the slots and click listener from the row's
     * previous binding stay. Otherwise all three slots are hidden first. Two or more users show
     * the last two avatars in slots 2 and 3, and a tap opens the user list for the message.
     * Exactly one user shows in slot 1, and a tap opens that user's profile with the notice_feed
     * source.
     */
    private void bindAvatars(View layout, final UserMsg msg, List<User> users) {
        if (users != null && !users.isEmpty()) {
            ImageView left1 = (ImageView) layout.findViewById(R.id.itemLeft1);
            left1.setVisibility(View.GONE);
            ImageView left2 = (ImageView) layout.findViewById(R.id.itemLeft2);
            left2.setVisibility(View.GONE);
            ImageView left3 = (ImageView) layout.findViewById(R.id.itemLeft3);
            left3.setVisibility(View.GONE);

            if (users.size() > 1) {
                left2.setVisibility(View.VISIBLE);
                left3.setVisibility(View.VISIBLE);
                // The last two entries are used; for example, five users show the avatars at
                // indexes 3 and 4.
                String user2Url = users.get(users.size() - 2).getAvatar_url();
                String user3Url = users.get(users.size() - 1).getAvatar_url();

                ImageLoaderManager.getInstance().displayImage2(user2Url, left2,  ImageLoaderManager.createAvatarOptions(R.drawable.default_avatar));
                ImageLoaderManager.getInstance().displayImage2(user3Url, left3,  ImageLoaderManager.createAvatarOptions(R.drawable.default_avatar));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavigationUtils.openNoticeUserList(context, msg);
                    }
                });
            } else {
                left1.setVisibility(View.VISIBLE);
                final User user = users.get(0);
                ImageLoaderManager.getInstance().displayImage2(user.getAvatar_url(), left1,  ImageLoaderManager.createAvatarOptions(R.drawable.default_avatar));

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavigationUtils.openUserInfo(context, user.getUid(), "notice_feed");
                    }
                });
            }
        }
    }

    /**
     * Type 6 with a non-empty content title returns that title. Otherwise, one user gives its
     * nickname, two users give both nicknames joined by a comma in list order, three or more give
     * the last two nicknames plus a count of the rest, and a null or empty list gives "".
     */
    private String buildUserNames(UserMsg msg, List<User> users) {
        if (msg.getMtype() == 6 && msg.getContent() != null && !TextUtils.isEmpty(msg.getContent().getTitle())) {
            return msg.getContent().getTitle();
        }

        if (users != null && !users.isEmpty()) {
            String names = "";
            if (users.size() > 1) {
                if (users.size() > 2) {
                    // The count excludes the two named users; for example, 5 users give other = 3
                    // and "d,e and other 3 users" for the nicknames at indexes 3 and 4.
                    int other = users.size() - 2;
                    names = users.get(users.size() - 2).getNickname() + "," + users.get(users.size() - 1).getNickname();

                    names += " and other " + other + " users";
                } else {
                    // With exactly two users, the first nickname starts the string and the second
                    // is added after a comma.
                    for (User usr : users) {
                        if (TextUtils.isEmpty(names)) {
                            names = usr.getNickname();
                        } else {
                            names += "," + usr.getNickname();
                        }
                    }
                }
            } else {
                names = users.get(0).getNickname();
            }
            return names;
        }
        return "";
    }

    /**
     * Holds the child views of one row, stored as the row's tag and reused on every later getView
     * for that recycled row.
     */
    class ViewHolder {
        public RelativeLayout leftLayout;
        public TextView nameView;
        public TextView desView;
        public TextView timeView;
        public ImageView arrowView;
        public ImageView likeView;
        public ImageView trumpetView;
        public FollowView followView;
    }

}
