package com.sollalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gj.test.R;
import com.lidroid.xutils.BitmapUtils;
import com.sollalia.bean.CommentInfo;

import java.util.List;

/**
 * 项目评论
 */
public class ProCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentInfo> mList;
	private BitmapUtils bitmapUtils;

	public ProCommentAdapter(Context context, List<CommentInfo> list) {
		mContext = context;
		mList = list;
		bitmapUtils = new BitmapUtils(context);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pro_comment_item, parent, false);
			holder = new Holder();
			holder.headIv = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CommentInfo info = mList.get(position);
		holder.nameTv.setText(info.getNickname());
		holder.timeTv.setText(info.getCreateDate());
		holder.contentTv.setText(info.getContent());
		holder.ratingBar.setRating((float) info.getStars());
		if ("".equals(info.getPicture())) {
			holder.headIv.setImageResource(R.drawable.n_head);
		} else {
			bitmapUtils.display(holder.headIv, info.getPicture());
		}
		return convertView;
	}

	class Holder {
		ImageView headIv;
		TextView nameTv, timeTv, contentTv;
		RatingBar ratingBar;
	}
}
