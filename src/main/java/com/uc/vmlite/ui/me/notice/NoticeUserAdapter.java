package com.uc.vmlite.ui.me.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.round.FollowView;

import java.util.List;

/**
 * Adapter over the given user list. The list is kept by reference, so getCount follows its current
 * size.
 */
public class NoticeUserAdapter extends BaseAdapter {

	private Context                   context;
	private LayoutInflater            inflater;
	private List<User>                users;
	private int avatarWidth;
	private int avatarHeight;

	public NoticeUserAdapter(Context context, List<User> users) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.users = users;
		// Avatars load resized to a 32dp square. The height reuses the width.
		avatarWidth = DensityUtils.dp2px(context, 32.0F);
		avatarHeight = avatarWidth;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notice_user_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.avatar = (ImageView) convertView.findViewById(R.id.itemLeft);
			holder.name = (TextView) convertView.findViewById(R.id.itemName);
			holder.desc = (TextView) convertView.findViewById(R.id.itemDes);
			holder.follow = (FollowView) convertView.findViewById(R.id.itemRightFollow);
		} else {
			// Recycled rows reuse their holder. Every field is set again below, so no data from
			// the previous row remains.
			holder = (ViewHolder) convertView.getTag();
		}

		User user = users.get(position);
		ImageLoaderManager.getInstance().displayImageResized(user.getAvatar_url(), holder.avatar, avatarWidth, avatarHeight,
		                                                     ImageLoaderManager.createCustomFadeOptions(R.drawable.default_avatar));
		holder.name.setText(user.getNickname());
		holder.desc.setText("ID " + user.getUid());

		// The follow button counts as followed whenever rs is anything other than "0".
		holder.follow.bind(user.getUid(), !user.getRs().equals("0"), "notice_feed", "UGCMe", "", "");
		return convertView;
	}

	class ViewHolder {
		public ImageView avatar;
		public TextView  name;
		public TextView  desc;
		public FollowView follow;
	}

}
