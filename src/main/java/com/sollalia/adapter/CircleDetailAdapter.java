/*
 * Binds a list of circle posts to list rows and turns each row's praise, comment, copy and delete
 * gestures into HTTP requests, then patches the in-memory lists when the server answers. getView
 * fills a row from the CircleInfo at its position and wires listeners that capture that position
 * and the row's own comment and praise lists. Those listeners lead to displayCommentSend,
 * deleteWindow, savePraiser or the delete methods. Each request sends the stored session cookie
 * and token as headers with a JSON body from JsonUtils, and its callback reads a "code" field: 200
 * changes the lists and calls notifyDataSetChanged, while 401 clears saved data and opens the
 * login screen.
 */
package com.sollalia.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.circle.CircleFragment;
import com.sollalia.activitys.circle.PictureBrowseActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.bean.CircleInfo;
import com.sollalia.bean.CommentInfo;
import com.sollalia.bean.PraiseInfo;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.MyDialog;
import com.sollalia.view.MyGridView;
import com.sollalia.view.MyListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子详情适配器
 * 
 */
public class CircleDetailAdapter extends BaseAdapter {

	/**
	 * Tag for the Log.d call inside savePraiser's success callback.
	 */
	private static final String TAG = "CircleListAdapter";
	/**
	 * List shared with the caller and read by index in getCount, getItem and every callback;
	 * deleletCircle removes posts from it directly.
	 */
	private List<CircleInfo> mlist;
	private Context mContext;
	/**
	 * Reassigned on every getView call, so it holds the comment adapter of the row bound most
	 * recently; the callbacks call the outer notifyDataSetChanged first, which rebinds every
	 * visible row with new comment adapters.
	 */
	private CommentCircleAdapter commentAdapter;
	private PraiseListAdapter praiseAdapter;
	/**
	 * Rebuilt in each getView as the space-separated praiser nicknames of the row being bound;
	 * savePraiser appends to whatever row set it last.
	 */
	private StringBuffer prasierStr;
	private static final boolean DEBUG = false;

	/**
	 * Keeps the caller's list reference, so later additions or removals by the caller show up
	 * after notifyDataSetChanged.
	 */
	public CircleDetailAdapter(Context mContext, List<CircleInfo> mlist) {
		this.mContext = mContext;
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever a post is removed from mlist.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new Holder is made on every call but only kept when a view is inflated; a recycled
		// view replaces it with the holder stored in its tag.
		Holder holder = new Holder();

		if (convertView == null) {

			// Inflated with attachToRoot false so the list view itself adds the row to its parent.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.circle_detail_item, parent, false);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.delTv = (TextView) convertView.findViewById(R.id.tv_del);
			holder.dataTv = (TextView) convertView.findViewById(R.id.tv_data);
			holder.gridView = (MyGridView) convertView
					.findViewById(R.id.gv_photo);
			holder.commentLv = (MyListView) convertView
					.findViewById(R.id.lv_comment);
			holder.prasierTv = (TextView) convertView
					.findViewById(R.id.gv_praiser);
			holder.praiserLl = (LinearLayout) convertView
					.findViewById(R.id.llayout_praiser);
			holder.commentLl = (LinearLayout) convertView
					.findViewById(R.id.llayout_comment);
			holder.llayout = (LinearLayout) convertView
					.findViewById(R.id.llayout);
			holder.commentAmountTv = (TextView) convertView.findViewById(R.id.tv_comment_amount);
			holder.praiseAmountTv = (TextView) convertView.findViewById(R.id.tv_praiser_amount);
			// Looks up the same tv_del view as delTv, so both fields point at one view; deleletTv
			// is the one the code below uses.
			holder.deleletTv = (TextView) convertView.findViewById(R.id.tv_del);
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}
		// A recycled row may still show another post, so every text and visibility below is set in
		// both branches rather than only when it changes.
		holder.timeTv.setText(mlist.get(position).getTime());

		// Dashes are stripped and the last two characters get the small style while the rest get
		// the big one; a ten-character value with two dashes becomes eight characters, six big and
		// two small. The value must have at least two characters after stripping, or the span
		// indices turn negative.
		String data = mlist.get(position).getDate().replace("-", "");

		SpannableString styledText = new SpannableString(data);

		styledText.setSpan(new TextAppearanceSpan(mContext,
				R.style.textview_big_style), 0, data.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		styledText.setSpan(new TextAppearanceSpan(mContext,
				R.style.textview_small_style), data.length() - 2,
				data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.dataTv.setText(styledText, TextView.BufferType.SPANNABLE);

		holder.nameTv.setText(mlist.get(position).getNickname());

		holder.contentTv.setText(mlist.get(position).getContent());

		// Kept final so the listeners act on the very list objects held by this CircleInfo; adding
		// or removing through them changes the post's data in place.
		final List<CommentInfo> commentList = mlist.get(position)
				.getCommentList();
		final List<PraiseInfo> praiseList = mlist.get(position).getPraiseList();
		// The comment count is shown only when there is at least one comment.
		if (commentList.size() > 0) {
			holder.commentAmountTv.setVisibility(View.VISIBLE);
		} else {
			holder.commentAmountTv.setVisibility(View.GONE);
		}
		
		// The praise count and the llayout block are hidden together when nobody has praised the
		// post.
		if (praiseList.size() > 0) {
			holder.praiseAmountTv.setVisibility(View.VISIBLE);
			holder.llayout.setVisibility(View.VISIBLE);
		} else {
			holder.praiseAmountTv.setVisibility(View.GONE);
			holder.llayout.setVisibility(View.GONE);
		}
		holder.commentAmountTv.setText(String.valueOf(commentList.size()));
		holder.praiseAmountTv.setText(String.valueOf(praiseList.size()));
		final String imgUrl = mlist.get(position).getAttachment();

		// The attachment is a comma-separated list of image URLs; null, empty or the literal text
		// "null" hide the grid, and a value with two entries gives two cells in a three-column
		// grid.
		if (imgUrl == null || imgUrl.equals("") || imgUrl.equals("null")) {
			holder.gridView.setVisibility(View.GONE);
		} else {

			holder.gridView.setVisibility(View.VISIBLE);
			GridViewPhotoAdapter photoAdapter = new GridViewPhotoAdapter(
					mContext, imgUrl.split(","));
			holder.gridView.setNumColumns(3);
			holder.gridView.setHorizontalSpacing(5);
			holder.gridView.setVerticalSpacing(5);
			holder.gridView.setAdapter(photoAdapter);
		}
		
		// Set even when the grid is hidden; the inner position is the tapped cell index, not the
		// row position, and the whole comma-joined attachment string is passed along.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  starPictureBrowseActivity(position, imgUrl);
		 }
		});

		// One nickname plus a trailing space per praise, so two praisers named A and B give "A B
		// ".
		prasierStr = new StringBuffer();
		if (mlist.get(position).getPraiseList().size() > 0) {

			praiseAdapter = new PraiseListAdapter(mContext, praiseList);

			for (int i = 0; i < mlist.get(position).getPraiseList().size(); i++) {
				prasierStr
						.append(mlist.get(position).getPraiseList().get(i)
								.getNickname()
								+ " ");
			}
		}

		holder.prasierTv.setText(prasierStr.toString());

		commentAdapter = new CommentCircleAdapter(mContext, commentList);
		holder.commentLv.setAdapter(commentAdapter);
		holder.commentLv.setDividerHeight(0);
		
		// Tapping someone else's comment opens the reply box with that comment's id and nickname;
		// tapping your own comment does nothing.
		holder.commentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positions, long id) {
				int userId = GjtcUtils.getPreUser(mContext).getId();
				if (userId == commentList.get(positions).getCreateBy()) {

				} else {
					displayCommentSend(mlist.get(position).getId(),
							commentList.get(positions).getId(), mlist.get(
									position).getCreateBy(), commentList
									.get(positions).getNickname(), commentList);
				}
			}
		});

		// Long-press passes type 1 when the comment's username matches the saved user, which
		// enables delete in deleteWindow; other comments get type 2, copy only. Returning true
		// consumes the event so the item click does not also fire.
		holder.commentLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {
				if (GjtcUtils.getPreUser(mContext).getUsername()
						.equals(commentList.get(index).getUsername())) {

					deleteWindow(index, commentList, 1, commentList.get(index)
							.getContent(), commentList.get(index).getId());
				} else {
					deleteWindow(index, commentList, 2, commentList.get(index)
							.getContent(), commentList.get(index).getId());
				}
				return true;
			}
		});
		
		
		// 点赞
		holder.praiserLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same call both adds and removes a praise; the server's "data" value decides
				// which, see savePraiser.
				savePraiser(position, mlist.get(position).getId(), mlist
						.get(position).getCreateBy(), mlist.get(position)
						.getUsername(), praiseList);
			}
		});

		// 评论

		holder.commentLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Raises the soft keyboard first; toCommentId 0 marks a top-level comment, so
				// displayCommentSend shows no reply hint.
				GjtcUtils.popupInputMethodWindow(mContext);
				displayCommentSend(mlist.get(position).getId(), 0, mlist.get(
						position).getCreateBy(), "", commentList);
			}
		});

		// Delete is offered only when the post's creator id equals the saved user's id.
		if (mlist.get(position).getCreateBy() == GjtcUtils
				.getPreUser(mContext).getId()) {
			holder.deleletTv.setVisibility(View.VISIBLE);
		} else {
			holder.deleletTv.setVisibility(View.GONE);
		}

		holder.deleletTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On confirmation the captured row position is used to call deleletCircle.
				Dialog myDialog = new MyDialog(mContext,
						mContext.getResources().getString(R.string.is_del_circle),
						2,
						new MyDialog.OnMyDialgListener() {
							@Override
							public void onSureOnlistener(View view) {
								deleletCircle(position, mlist.get(position)
										.getId());
							}
						});
				myDialog.show();
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class Holder {
		TextView nameTv, contentTv, timeTv, delTv, dataTv, prasierTv,
				commentAmountTv,praiseAmountTv, deleletTv;
		MyGridView gridView;
		MyListView commentLv;
		LinearLayout praiserLl, commentLl, llayout;
	}

	/**
	 * Shows a full-width popup at the bottom of the screen with an edit field and a send button;
	 * pressing send closes the popup and keyboard and hands the typed text to sendComment.
	 */
	private void displayCommentSend(final int circleId, final int toCommentId,
			final int createBy, final String toCommentUsername,
			final List<CommentInfo> commentList) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.send_comment_window, null);
		final PopupWindow popWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		final EditText commentEt = (EditText) view.findViewById(R.id.et_send);
		final Button sendBtn = (Button) view.findViewById(R.id.btn_send);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup can dismiss it.
		popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// The popup window resizes to sit above the soft keyboard instead of being covered by it.
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		// 弹窗位置
		popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		// Any non-zero comment id means a reply, so the hint reads "回复" followed by the replied
		// user's nickname.
		if (toCommentId != 0) {
			commentEt.setHint("回复" + toCommentUsername);
		}

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is dismissed before the request; the EditText object still holds the
				// text that is read next.
				popWindow.dismiss();
				GjtcUtils.closeMethodWindow(mContext);
				sendComment(circleId, createBy, toCommentId, commentEt.getText()
						.toString(), toCommentUsername, commentList);
			}
		});
	}
	
	/**
	 * 删除评论弹窗
	 * @param position
	 * @param commentList
	 * @param type
	 * @param content
	 * @param commentId
	 */
	private void deleteWindow(final int position, final List<CommentInfo> commentList, final int type,
			final String content, final int commentId) {

		// Builds a full-width dialog with copy and delete buttons; type 1 shows delete, any other
		// type hides it and leaves only copy.
		final Dialog dialog = new Dialog(mContext, R.style.Dialog);

		dialog.setContentView(R.layout.delete_window);
		dialog.show();
		// Size attributes are applied after show so the dialog window spans the full screen width.
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);

		Button copyBtn = (Button) dialog.findViewById(R.id.btn_copy);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_delete);

		if (type == 1) {
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.setFocusable(true);
		} else {
			deleteBtn.setVisibility(View.GONE);
			deleteBtn.setFocusable(false);
		}

		copyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 得到剪贴板管理器
				ClipboardManager copy = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Uses the older android.text ClipboardManager, which copies the comment as plain
				// text.
				copy.setText(content);
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
				// The type is checked again here, so the delete request is only sent for type 1
				// even if the button were shown.
				if (type == 1) {
					deleletComment(position, commentList, commentId);
				}
			}
		});

	}

	/**
	 * 发表评论
	 * 
	 * @param noId
	 *            圈子id
	 * @param toUserId
	 *            圈子发布者creaby
	 * @param toCommentId
	 *            被回复评论id
	 * @param content
	 * @param toCommentUsername
	 *            被回复者昵称
	 * @param commentList
	 */
	private void sendComment(final int noId, final int toUserId,
			final int toCommentId, final String content,
			final String toCommentUsername, final List<CommentInfo> commentList) {

		// Posts a comment or reply and, on success, adds a local CommentInfo so the row updates
		// without reloading.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Session cookie and token come from saved preferences under "sid" and "tokenid"; every
		// request method in this adapter sends the same three headers.
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type", "application/json");

		// Only this request encodes its body as UTF-8; if building the body throws, the request
		// still goes out without it.
		try {
			params.setBodyEntity(new StringEntity(JsonUtils
					.getSendCircleCommentJson(noId, toCommentId, content,
							GjtcUtils.getPreUser(mContext).getId()).toString(),
					"utf-8"));
		} catch (Exception e) {
		}
		String url = "http://www.sports-circle.example/sports-web/circle/comment/";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A transport-level 401 shows the network error toast; any other failure
						// shows the send-failed toast.
						if (exception.getExceptionCode() == 401) {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.Network_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources()
											.getString(
													R.string.send_comment_fails),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result
									.toString());
							// only code 200 stores the comment; 401 asks for a login again
							if (401 == json.getInt("code")) {
								startLoginActivity();
								return;
							} else if (200 != json.getInt("code")) {
								Toast.makeText(
										mContext,
										mContext.getResources().getString(
												R.string.send_comment_fails),
										Toast.LENGTH_SHORT).show();
								return;
							}
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.send_comment_succuse),
									Toast.LENGTH_SHORT).show();

							// Built from the saved user so it appears at once; its id is the
							// server's "data" value, which a later deleletComment relies on.
							CommentInfo info = new CommentInfo();

							info.setNickname(GjtcUtils.getPreUser(mContext)
									.getNickname());

							info.setContent(content);

							info.setToUsername("");

							info.setToCommentId(toCommentId);

							info.setUsername(GjtcUtils.getPreUser(mContext)
									.getUsername());
							info.setCreateBy(GjtcUtils.getPreUser(mContext)
									.getId());
							info.setId(json.getInt("data"));
							info.setToCommentNickname(toCommentUsername);

							// Added to the same list object the post holds, then both the row list
							// and the comment adapter are told to refresh.
							commentList.add(info);
							notifyDataSetChanged();
							commentAdapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 删除朋友圈
	 * 
	 */
	private void deleletCircle(final int position, final int id) {
		// the post itself is removed on success: the list may have changed meanwhile
		final CircleInfo post = mlist.get(position);
		// Sends a DELETE with a JSON body naming the post id and the current user id.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type", "application/json");

		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getDelCircleJson(
					id, GjtcUtils.getPreUser(mContext).getId()).toString()));
		} catch (Exception e) {
		}
		String url = "http://www.sports-circle.example/sports-web/circle/mood/";
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (exception.getExceptionCode() == 401) {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.Network_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.delete_fails),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jObject = new JSONObject(
									responseInfo.result.toString());
							// Codes other than 200 and 401 leave the list unchanged and show
							// nothing.
							if (200 == jObject.getInt("code")) {
								mlist.remove(post);
								notifyDataSetChanged();
								Toast.makeText(
										mContext,
										mContext.getResources().getString(
												R.string.delete_succuse),
										Toast.LENGTH_SHORT).show();
							} else if (401 == jObject.getInt("code")) {
								startLoginActivity();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 删除评论
	 * 
	 * @param position
	 * @param commentList
	 * @param id
	 */
	private void deleletComment(final int position,
			final List<CommentInfo> commentList, final int id) {
		// the comment itself is removed on success: the list may have changed meanwhile
		final CommentInfo comment = commentList.get(position);
		// Sends a DELETE naming the comment id and current user; the comment is removed by object
		// reference on success.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type", "application/json");

		try {
			params.setBodyEntity(new StringEntity(JsonUtils
					.getDelCircleCommentJson(id,
							GjtcUtils.getPreUser(mContext).getId()).toString()));
		} catch (Exception e) {
		}
		String url = "http://www.sports-circle.example/sports-web/circle/comment/";
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (exception.getExceptionCode() == 401) {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.Network_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.delete_fails),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jObject = new JSONObject(
									responseInfo.result.toString());
							if (200 == jObject.getInt("code")) {
								Toast.makeText(
										mContext,
										mContext.getResources().getString(
												R.string.delete_succuse),
										Toast.LENGTH_SHORT).show();
								// The toast is shown before the removal; both the row list and the
								// comment adapter refresh afterwards.
								commentList.remove(comment);
								notifyDataSetChanged();
								commentAdapter.notifyDataSetChanged();
							} else if (401 == jObject.getInt("code")) {
								startLoginActivity();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 点赞
	 */
	private void savePraiser(final int position, final int toId,
			final int toUserId, final String toUsername,
			final List<PraiseInfo> list) {
		// One POST toggles the praise: a "data" value of 1 means it was added and a local
		// PraiseInfo is appended; any other value means it was removed and entries created by the
		// current user are taken out of the list.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type", "application/json");

		try {
			params.setBodyEntity(new StringEntity(JsonUtils
					.getAddPraiserJson(toId,
							GjtcUtils.getPreUser(mContext).getId()).toString()));
		} catch (Exception e) {
		}
		String url = "http://www.sports-circle.example/sports-web/circle/praise/";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (exception.getExceptionCode() == 401) {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.Network_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.praise_fails),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							if (jsonObject.getInt("code") == 200) {
								if (jsonObject.getInt("data") != 1) {
									// Scans the post's praise list for entries whose creator id
									// equals the saved user's id.
									for (int i = 0; i < list.size(); i++) {
										if (GjtcUtils.getPreUser(mContext)
												.getId() == list.get(i)
												.getCreateBy()) {

											// Reads mlist's praise list at the same index as list,
											// which is the same list object when called from
											// getView.
											Log.d(TAG,
													" userId:"
															+ mlist.get(
																	position)
																	.getCreateBy()
															+ " id:"
															+ mlist.get(
																	position)
																	.getPraiseList()
																	.get(i)
																	.getCreateBy());

											list.remove(i);
											if (prasierStr.toString() != null) {
												prasierStr
														.toString()
														.replace(
																GjtcUtils
																		.getPreUser(
																				mContext)
																		.getNickname(),
																"");
											}
											// Rebinding rebuilds prasierStr from the list, so the
											// list contents are what the row finally shows.
											notifyDataSetChanged();
										}
									}

									Toast.makeText(
											mContext,
											mContext.getResources()
													.getString(
															R.string.cancel_praise),
											Toast.LENGTH_SHORT).show();

								} else {
									// Built from the saved user and the post's id, author id and
									// username so the row shows the new praise without reloading.
									PraiseInfo info = new PraiseInfo();
									info.setFromUsername(GjtcUtils
											.getPreUser(mContext).getUsername());
									info.setNickname(GjtcUtils
											.getPreUser(mContext).getNickname());
									info.setToId(toId);
									info.setToUserId(toUserId);
									info.setToUsername(toUsername);
									info.setCreateBy(GjtcUtils
											.getPreUser(mContext).getId());
									list.add(info);

									// Appended with a leading space; the next getView rebuilds the
									// string from the list anyway.
									prasierStr.append(" "
											+ GjtcUtils.getPreUser(mContext)
													.getNickname());
									notifyDataSetChanged();
									Toast.makeText(
											mContext,
											mContext.getResources()
													.getString(
															R.string.praise_succuse),
											Toast.LENGTH_SHORT).show();

								}
							} else if (401 == jsonObject.getInt("code")) {
								startLoginActivity();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 取消点赞
	 */
	private void cancelPraiser(final int position, final int id) {
		// Sends a DELETE to the praise endpoint; on 200 it removes every praise whose creator id
		// equals the post author's id, then refreshes praiseAdapter and the rows.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type", "application/json");

		try {
			params.setBodyEntity(new StringEntity(JsonUtils
					.getCancelPraiserJson(id,
							GjtcUtils.getPreUser(mContext).getId()).toString()));
		} catch (Exception e) {
		}
		String url = "http://www.sports-circle.example/sports-web/circle/praise/";
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (exception.getExceptionCode() == 401) {

							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.Network_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.praise_fails),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jObject = new JSONObject(
									responseInfo.result.toString());
							if (200 == jObject.getInt("code")) {
								for (int i = 0; i < mlist.get(position)
										.getPraiseList().size(); i++) {
									if (mlist.get(position).getCreateBy() == mlist
											.get(position).getPraiseList()
											.get(i).getCreateBy()) {
										mlist.get(position).getPraiseList()
												.remove(i);
										// praiseAdapter holds whatever getView assigned last, from
										// the most recent row that had praises.
										praiseAdapter.notifyDataSetChanged();
										notifyDataSetChanged();
									}
								}
								Toast.makeText(
										mContext,
										mContext.getResources().getString(
												R.string.praise_succuse),
										Toast.LENGTH_SHORT).show();
							} else if (401 == jObject.getInt("code")) {
								startLoginActivity();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Clears saved data, finishes the circle fragment and personal screen if their static
	 * instances are set, then opens the login screen; any exception is only printed.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		try {

			GjtcUtils.cleanData(mContext);
			if (CircleFragment.instance != null) {
				CircleFragment.instance.finish();
			}
			if (PersonalActivity.instance != null) {
				PersonalActivity.instance.finish();
			}
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Opens the picture browser with the tapped cell index under "id" and the full
	  * comma-separated attachment string under "data".
	  */
	 private void starPictureBrowseActivity(int postion, String data) {
	  Intent intent = new Intent(mContext, PictureBrowseActivity.class);
	  try {
	   intent.putExtra("id", postion);
	   intent.putExtra("data", data);
	   mContext.startActivity(intent);
	  } catch (Exception e) {
	   e.printStackTrace();
	  }
	 }

}
