/*
 * Shows comments with avatar, nickname, time and content. The row layout is a constructor
 * argument: the public constructor uses invite_comment_item, and the protected one lets
 * ProCommentAdapter supply its own layout. That layout must contain the same iv_head, tv_name,
 * tv_time and tv_content ids. Rows cache their views in a Holder tag, and the avatar either loads
 * from the comment's picture URL through BitmapUtils or falls back to n_head.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gj.test.R;
import com.lidroid.xutils.BitmapUtils;
import com.sollalia.bean.CommentInfo;

import java.util.List;

/**
 * 邀约评论
 */
public class InviteCommentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Protected so subclasses can read the item at a position, as ProCommentAdapter does for the
	 * star rating.
	 */
	protected List<CommentInfo> mList;
	private int layout;

	public InviteCommentAdapter(Context context, List<CommentInfo> list) {
		this(context, list, R.layout.invite_comment_item);
	}

	/** 项目评论（ProCommentAdapter）用它自己的条目布局 */
	protected InviteCommentAdapter(Context context, List<CommentInfo> list, int layout) {
		mContext = context;
		mList = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
			holder = new Holder();
			holder.headIv = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CommentInfo info = mList.get(position);
		holder.nameTv.setText(info.getNickname());
		holder.timeTv.setText(info.getCreateDate());
		holder.contentTv.setText(info.getContent());
		String picture = info.getPicture();
		// An empty string or the literal text "null" is treated like a missing picture, so those
		// comments get the default head image, which also resets a recycled row's avatar.
		if (picture != null && !picture.equals("") && !picture.equals("null")) {
			new BitmapUtils(mContext).display(holder.headIv, picture);
		} else {
			holder.headIv.setImageResource(R.drawable.n_head);
		}
		return convertView;
	}

	class Holder {
		ImageView headIv;
		TextView nameTv, timeTv, contentTv;
	}
}
