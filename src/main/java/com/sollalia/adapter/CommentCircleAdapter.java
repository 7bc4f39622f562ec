/*
 * Binds a list of CommentInfo entries to rows of the comment_circle_item layout, showing the
 * commenter's nickname, an optional reply target and the comment text. Row views are recycled
 * through a Holder stored in each view's tag, so getView fills the same four TextViews whether the
 * row is new or reused.
 */
package com.sollalia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.bean.CommentInfo;

import java.util.List;

public class CommentCircleAdapter extends BaseAdapter {
	private static final String TAG = "CommentCircleAdapter";
	private static final boolean DEBUG = false;
	private List<CommentInfo> mList;
	private Context mContext;

	public CommentCircleAdapter(Context context, List<CommentInfo> list) {
		mContext = context;
		mList = list;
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

	@SuppressLint("NewApi") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hodler = new Holder();
		// Only a freshly inflated row looks up its views; a recycled convertView already carries
		// its Holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_circle_item, null);
			hodler.fromTv = (TextView)convertView.findViewById(R.id.tv_form_name);
			hodler.toTv = (TextView)convertView.findViewById(R.id.tv_to_name);
			hodler.contentTv = (TextView)convertView.findViewById(R.id.tv_content);
			hodler.replyTv = (TextView)convertView.findViewById(R.id.tv_reply);
			
			convertView.setTag(hodler);
		}else{
			hodler = (Holder)convertView.getTag();
		}
		
		hodler.fromTv.setText(mList.get(position).getNickname());
		// A non-zero toCommentId marks a reply, so both the reply label and the target nickname
		// are shown; zero hides both with GONE so they take no space in the row.
		if (mList.get(position).getToCommentId() != 0) {
			hodler.replyTv.setVisibility(View.VISIBLE);
			hodler.toTv.setVisibility(View.VISIBLE);
			hodler.toTv.setText(mList.get(position).getToCommentNickname());
		}else{
			hodler.toTv.setVisibility(View.GONE);
			hodler.replyTv.setVisibility(View.GONE);
		}
		// The colon is prepended here, e.g. content "hi" displays as ":hi" right after the name or
		// names.
		hodler.contentTv.setText(":"+mList.get(position).getContent());
		
		return convertView;
	}
	class Holder{
		TextView fromTv,toTv,contentTv,replyTv;
	}
}
