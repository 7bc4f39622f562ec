/*
 * Project comments: reuses InviteCommentAdapter's row binding with the pro_comment_item layout,
 * then sets each row's rating bar from the comment's star count.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.gj.test.R;
import com.sollalia.bean.CommentInfo;

import java.util.List;

/**
 * 项目评论：邀约评论的条目再加上评分
 */
public class ProCommentAdapter extends InviteCommentAdapter {

	public ProCommentAdapter(Context context, List<CommentInfo> list) {
		super(context, list, R.layout.pro_comment_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and fills the shared fields, so the returned
		// view must contain a ratingBar id.
		convertView = super.getView(position, convertView, parent);
		((RatingBar) convertView.findViewById(R.id.ratingBar)).setRating((float) mList.get(position).getStars());
		return convertView;
	}
}
