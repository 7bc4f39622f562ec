/*
 * Binds a list of circle posts (CircleInfo) to list rows, each showing the author, text, time,
 * avatar, a photo grid, praiser names and a nested comment list, and wires taps in the row to
 * network actions. getView reads the post at a position and attaches listeners that capture that
 * position and the post's own comment and praise lists. Those listeners call
 * displayCommentSend/sendComment, deleteWindow/deleletComment, deleletCircle and savePraiser, each
 * of which sends JSON with session cookie and token headers through xUtils HttpUtils. When the
 * response body's code is 200, the callbacks change the shared lists and call
 * notifyDataSetChanged; when it is 401, they clear stored data and open the login screen.
 */
package com.sollalia.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.GjtcApp;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.circle.CircleDetailActivity;
import com.sollalia.activitys.circle.CircleFragment;
import com.sollalia.activitys.circle.PictureBrowseActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.bean.CircleInfo;
import com.sollalia.bean.CommentInfo;
import com.sollalia.bean.PraiseInfo;
import com.sollalia.request.JsonUtils;
import com.sollalia.utils.FileUtils;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.MyDialog;
import com.sollalia.view.MyDialog.OnMyDialgListener;
import com.sollalia.view.MyGridView;
import com.sollalia.view.MyListView;
import com.lidroid.xutils.BitmapUtils;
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
 * 发表的说说
 */
public class CircleListAdapter extends BaseAdapter{
    private final static boolean DEBUG = false;
	private final static String TAG = CircleListAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Backing list stored by reference, so removals made by deleletCircle also change the caller's
	 * list; getCount and getItem read it directly.
	 */
	private List<CircleInfo> mlist;
	/**
	 * Reassigned on every getView call, so it refers to the comment adapter of the row bound most
	 * recently; sendComment and deleletComment notify this instance.
	 */
	private CommentCircleAdapter commentAdapter;
	private PraiseListAdapter praiseAdapter;
	/**
	 * Rebuilt from scratch on each getView call; it only holds the text for the row being bound.
	 */
	private StringBuffer prasierStr;
	private GjtcApp app;

	public CircleListAdapter(Context mContext, List<CircleInfo> mlist) {
		this.mContext = mContext;
		this.mlist = mlist;
		app = GjtcApp.getInstance();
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
		// The position itself serves as the id, so ids shift when a post is removed from mlist.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The fresh Holder is only kept when a new view is inflated; for a recycled view it is
		// replaced by the one stored in the view's tag.
		Holder holder = new Holder();
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params,
			// and the ListView adds the view itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.circle_list_item, parent, false);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.delTv = (TextView) convertView.findViewById(R.id.tv_del);
			holder.headIv = (ImageView) convertView.findViewById(R.id.iv_head);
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
			holder.llayout = (LinearLayout) convertView.findViewById(R.id.llayout);
			holder.commentAmountTv=(TextView) convertView.findViewById(R.id.tv_comment_amount);
			holder.praiseAmountTv=(TextView) convertView.findViewById(R.id.tv_praiser_amount);
			holder.deleletTv=(TextView) convertView.findViewById(R.id.tv_del);
			// Storing the holder lets a recycled view skip repeating these findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every field is set again on each call, because a recycled view still shows the previous
		// post's values.
		holder.nameTv.setText(mlist.get(position).getNickname());
		holder.contentTv.setText(mlist.get(position).getContent());
		holder.timeTv.setText(mlist.get(position).getTime());

		// These are the post's own list objects, captured by the listeners below, so adding to or
		// removing from them changes the post data directly.
		final List<CommentInfo> commentList = mlist.get(position)
				.getCommentList();
		final List<PraiseInfo> praiseList=mlist.get(position).getPraiseList();
		
		// The comment counter is hidden for an empty list; with three comments it shows "3".
		if(commentList.size()>0){
			holder.commentAmountTv.setVisibility(View.VISIBLE);
		}else{
			holder.commentAmountTv.setVisibility(View.GONE);
		}
		// The praise counter and llayout are both shown only when at least one praise exists.
		if(praiseList.size()>0){
			holder.praiseAmountTv.setVisibility(View.VISIBLE);
			holder.llayout.setVisibility(View.VISIBLE);
		}else{
			holder.praiseAmountTv.setVisibility(View.GONE);
			holder.llayout.setVisibility(View.GONE);
		}

		holder.commentAmountTv.setText(String.valueOf(commentList.size()));
		holder.praiseAmountTv.setText(String.valueOf(praiseList.size()));

		final String imgUrl = mlist.get(position).getAttachment();
		// The attachment is a comma-separated list of image URLs; null, an empty string or the
		// literal text "null" hide the grid. For example, "a.jpg,b.jpg" yields two cells in the
		// three-column grid.
		if (imgUrl != null && !imgUrl.equals("") && !imgUrl.equals("null")) {
			holder.gridView.setVisibility(View.VISIBLE);
			GridViewPhotoAdapter photoAdapter = new GridViewPhotoAdapter(
					mContext, imgUrl.split(","));
			holder.gridView.setNumColumns(3);
			holder.gridView.setHorizontalSpacing(5);
			holder.gridView.setVerticalSpacing(5);
			holder.gridView.setAdapter(photoAdapter);
		} else {
			holder.gridView.setVisibility(View.GONE);
		}
		
		//点击查看大图
		holder.gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				starPictureBrowseActivity(position, imgUrl);
			}
		});

		// Each nickname is followed by a space; two praisers with nicknames x and y give "x y ".
		prasierStr = new StringBuffer();
		if(mlist.get(position).getPraiseList().size()>0){
			for (int i = 0; i < mlist.get(position).getPraiseList().size(); i++) {
				prasierStr = prasierStr.append(mlist.get(position)
						.getPraiseList().get(i).getNickname() + " ");
			}
		}
		
		holder.prasierTv.setText(prasierStr.toString());

		// A new comment adapter is created on every bind over this post's comment list.
		commentAdapter = new CommentCircleAdapter(mContext, commentList);
		holder.commentLv.setAdapter(commentAdapter);
		holder.commentLv.setDividerHeight(0);
		// Tapping a comment opens the reply window only when the comment was written by someone
		// other than the logged-in user. The comment's id becomes toCommentId, which triggers the
		// reply hint.
		holder.commentLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int positions, long id) {
				int userId=GjtcUtils.getPreUser(mContext).getId();
				if(userId!=commentList.get(positions).getCreateBy()){
					displayCommentSend(mlist.get(position).getId(),commentList.get(positions).getId(),mlist.get(position).getCreateBy(),commentList.get(positions).getNickname(),commentList);
				}
			}
		});
		// Own comments open the window with type 1 (copy and delete); others open it with type 2
		// (copy only). Returning true consumes the long press, so the item click does not fire as
		// well.
		holder.commentLv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				//弹出删除窗口
				if(GjtcUtils.getPreUser(mContext).getId()==commentList.get(arg2).getCreateBy()){
					deleteWindow(arg2,commentList,1,commentList.get(arg2).getContent(),commentList.get(arg2).getId());
				}else{
					deleteWindow(arg2,commentList,2,commentList.get(arg2).getContent(),commentList.get(arg2).getId());
				}
				return true;
			} 
		});
		// Praising works as a toggle: the server's reply tells savePraiser whether a praise was
		// added or removed.
		holder.praiserLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				savePraiser(position,mlist.get(position).getId(),mlist.get(position).getCreateBy(),mlist.get(position).getUsername(),praiseList);
			}
		});
		// The delete control is visible only on posts created by the logged-in user.
		if(mlist.get(position).getCreateBy()==GjtcUtils.getPreUser(mContext).getId()){
			holder.deleletTv.setVisibility(View.VISIBLE);
		}else{
			holder.deleletTv.setVisibility(View.GONE);
		}
		//评论
		holder.commentLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GjtcUtils.popupInputMethodWindow(mContext);
				displayCommentSend(mlist.get(position).getId(),0,mlist.get(position).getCreateBy(),"",commentList);
			}
		});
		
		//删除自己发的说说
		holder.deleletTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The post is deleted only after the user confirms in the dialog.
				Dialog myDialog = new MyDialog(mContext,mContext.getResources().getString(R.string.is_del_circle),2,new OnMyDialgListener()
				{
					@Override
					public void onSureOnlistener(View view) {
						deleletCircle(position,mlist.get(position).getId());
					}
				});
				myDialog.show();
			}
		});
		// A null, empty or literal "null" picture URL falls back to the default avatar.
		String headUrl = mlist.get(position).getPicture();
		if (headUrl != null && !headUrl.equals("") && !headUrl.equals("null")) {
			// A new BitmapUtils is built per bind, using FileUtils.IMGPATH, and loads the avatar
			// asynchronously into the ImageView.
			BitmapUtils bitmapUtils = new BitmapUtils(mContext, FileUtils.IMGPATH);
			bitmapUtils.display(holder.headIv, mlist.get(position).getPicture());
		} else {
			holder.headIv.setImageResource(R.drawable.default_avatar);
		}
		//查看圈子详情
		holder.headIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				starCircleDetailActivity(position);
			}
		});
		return convertView;
	}
	
	/**
	 * 发表评论窗
	 * @param circleId
	 * @param toCommentId
	 * @param createBy
	 * @param toCommentUsername
	 * @param commentList
	 */
	 private void displayCommentSend(final int circleId, final int toCommentId,final int createBy,final String toCommentUsername,final List<CommentInfo> commentList){
	    	// Inflated with no parent, since the popup provides its own window.
	    	View view=LayoutInflater.from(mContext).inflate(R.layout.send_comment_window, null);
	    	// Spans the screen width and wraps its height; focusability is turned on below so the
	    	// EditText can receive keyboard input.
	    	final PopupWindow popWindow = new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,false);
	    	final EditText commentEt=(EditText)view.findViewById(R.id.et_send);
	    	Button sendBtn=(Button)view.findViewById(R.id.btn_send);
	    	popWindow.setBackgroundDrawable(new ColorDrawable(0000000000));	
	    	// ADJUST_RESIZE keeps the popup above the soft keyboard when the keyboard opens.
	    	popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    	// Together with the background drawable set above, this lets a touch outside the popup
	    	// dismiss it.
	    	popWindow.setOutsideTouchable(true);
	    	popWindow.setFocusable(true);
	    	popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	    	// A nonzero toCommentId means a reply, so the hint shows "回复" followed by the target's
	    	// nickname.
	    	if(toCommentId!=0){
	    		commentEt.setHint("回复"+toCommentUsername);
	    	}
	    	sendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup and keyboard are closed first; the text is read at the moment of
					// the tap and passed on exactly as typed.
					popWindow.dismiss();
					GjtcUtils.closeMethodWindow(mContext);
					sendComment(circleId,createBy,toCommentId,commentEt.getText().toString(),toCommentUsername,commentList);
				}
			});
	    }
	
	/**
	 * 圈友个人资料页
	 * @param postion
	 */
	private void starCircleDetailActivity(int postion) {
		// Opens the author's page with the author id, username, picture and nickname as extras;
		// any exception is swallowed, so a failed start does nothing.
		try {
			Intent intent = new Intent(mContext, CircleDetailActivity.class);
			intent.putExtra("userId", mlist.get(postion).getCreateBy());
			intent.putExtra("username", mlist.get(postion).getUsername());
			intent.putExtra("picture", mlist.get(postion).getPicture());
			intent.putExtra("nickname", mlist.get(postion).getNickname());
			mContext.startActivity(intent);
		} catch (Exception e) {}
	}

	/**
	 * 删除窗口
	 * @param position
	 * @param commentList
	 * @param type   区分是删除自己的评论还是复制别人评论
	 */
	private void deleteWindow(final int position,final List<CommentInfo> commentList,final int type,final String content,final int commentId){
		// The dialog is shown before its window attributes are changed, so the full-width,
		// wrap-height size applies to the displayed window.
		final Dialog dialog = new Dialog(mContext, R.style.Dialog);
		dialog.setContentView(R.layout.delete_window);
		dialog.show();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);
		Button copyBtn = (Button) dialog.findViewById(R.id.btn_copy);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_delete);
		// Type 1 shows the delete button; any other type hides it and leaves only copy.
		if(type==1){
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.setFocusable(true);
		}else{
			deleteBtn.setVisibility(View.GONE);
			deleteBtn.setFocusable(false);
		}
		//复制文本
		copyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Uses the android.text ClipboardManager to put the comment's plain text on the
				// clipboard.
				ClipboardManager copy=(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				copy.setText(content); 
			}
		});
		//删除评论
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Delete only calls the server for type 1, matching the button's visibility.
				if(type==1){
					deleletComment(position,commentList,commentId);
				}
			}
		});
	}
	
	/**
	 * 
	 * 方法描述: 发表评论
	 * @return void
	 */
	private void sendComment(int noId, final int toUserId, final int toCommentId,final String content,final String toNickname,final List<CommentInfo> commentList) {
		    // Each request uses a new HttpUtils and sends the stored "sid" value as the Cookie
		    // header and the stored "tokenid" value as the Token header.
		    HttpUtils httpUtils = new HttpUtils();
    		RequestParams params=new RequestParams();
    		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
    		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
    		params.addHeader("Content-Type", "application/json");
    		try {
    			// The JSON holds the post id, the reply target id, the text and the current user
    			// id, encoded as UTF-8. If building the body throws, the exception is ignored and
    			// the request goes out without a body.
    			params.setBodyEntity(new StringEntity(JsonUtils.getSendCircleCommentJson(noId, toCommentId, content, GjtcUtils.getPreUser(mContext).getId()).toString(),"utf-8"));
			} catch (Exception e1){}
			String url = "http://www.sports-circle.example/sports-web/circle/comment/";
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// An HTTP 401 failure shows the network error message; any other failure shows
					// the send-failed message.
					int exceptionCode=arg0.getExceptionCode();
					if(exceptionCode==401){
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.Network_error), Toast.LENGTH_SHORT)
								.show();
					}else{
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.send_comment_fails), Toast.LENGTH_SHORT)
								.show();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						JSONObject json=new JSONObject(arg0.result.toString());
						// The body's "code" field is checked separately from the HTTP status: 200
						// adds the comment, 401 forces a login, and any other code changes
						// nothing.
						if(200==json.getInt("code")){
							Toast.makeText(mContext, mContext.getResources().getString(R.string.send_comment_succuse),
									Toast.LENGTH_SHORT).show();
							// The new comment is built locally instead of reloading the list. Its
							// id comes from the response's "data" field, which is what
							// deleletComment later sends to delete it.
							CommentInfo info=new CommentInfo();
							info.setContent(content);
							info.setToCommentId(toCommentId);
							info.setToUsername("");
							info.setUsername(GjtcUtils.getPreUser(mContext).getUsername());
							info.setNickname(GjtcUtils.getPreUser(mContext).getNickname());
							info.setCreateBy(GjtcUtils.getPreUser(mContext).getId());
							info.setId(json.getInt("data"));
							info.setToCommentNickname(toNickname);
							// The comment is appended to the post's own list, then both this
							// adapter and commentAdapter are refreshed.
							commentList.add(info);
							CircleListAdapter.this.notifyDataSetChanged();
							commentAdapter.notifyDataSetChanged();
						}else if(401==json.getInt("code")){
							startLoginActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}

	 /**删除自己发的说说
	 * 
	 * 方法描述:
	 * @param id :说说id
	 * @return void
	 */
	private void deleletCircle(final int position,int id) {
		 // the post itself is removed on success: the list may have changed meanwhile
		 final CircleInfo post = mlist.get(position);
		 // Sends the same Cookie, Token and JSON content-type headers as sendComment, with a body
		 // carrying the post id and the current user id.
		 HttpUtils httpUtils = new HttpUtils();
		 RequestParams params=new RequestParams();
		 params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		 params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		 params.addHeader("Content-Type", "application/json");
		 try {
			 params.setBodyEntity(new StringEntity(JsonUtils.getDelCircleJson(id,GjtcUtils.getPreUser(mContext).getId()).toString()));
		 } catch (Exception e1) {}
		 String url = "http://www.sports-circle.example/sports-web/circle/mood/";
		 // A DELETE request that carries a JSON body.
		 httpUtils.send(HttpRequest.HttpMethod.DELETE,url,params, new RequestCallBack<String>() {
			 @Override
			 public void onFailure(HttpException arg0, String arg1) {
				 int exceptionCode=arg0.getExceptionCode();
				 if(exceptionCode==401){
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.Network_error), Toast.LENGTH_SHORT)
							.show();
				 }else{
			 		Toast.makeText(mContext,
			 				mContext.getResources().getString(R.string.delete_fails), Toast.LENGTH_SHORT)
			 				.show();
				 }
			 }
			 @Override
			 public void onSuccess(ResponseInfo<String> arg0) {
				 try {
					 JSONObject jObject=new JSONObject(arg0.result.toString());
					 if(200==jObject.getInt("code")){
						 // remove(Object) matches by equals, so if the post is no longer in mlist,
						 // nothing is removed.
						 mlist.remove(post);
						 CircleListAdapter.this.notifyDataSetChanged();
						 Toast.makeText(mContext,
								 mContext.getResources().getString(R.string.delete_succuse), Toast.LENGTH_SHORT)
								 .show();
					 }else if(401== jObject.getInt("code")){
						 startLoginActivity();
					 }
				 } catch (Exception e) {
					e.printStackTrace(); 
			 	}
			 }
		 });
	}
	
	 /**
 	 * 方法描述: 删除对说说的评论
	 * @return void
      * @param commentList 
	 */
	private void deleletComment(final int position,final List<CommentInfo> commentList,int id) {
		// the comment itself is removed on success: the list may have changed meanwhile
		final CommentInfo comment = commentList.get(position);
		// Sends the same headers; the body carries the comment id and the current user id.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getDelCircleCommentJson(id,GjtcUtils.getPreUser(mContext).getId()).toString()));
		} catch (Exception e1) {}
		String url = "http://www.sports-circle.example/sports-web/circle/comment/";
	    httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
                int exceptionCode=arg0.getExceptionCode();
                if(exceptionCode==401){
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.Network_error), Toast.LENGTH_SHORT)
							.show();
				}else{
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.delete_fails), Toast.LENGTH_SHORT)
							.show();
				}
			}
			@Override  
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jObject=new JSONObject(arg0.result.toString());
					if(200==jObject.getInt("code")){
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.delete_succuse), Toast.LENGTH_SHORT)
								.show();
						// Removes the captured comment object rather than the original index, then
						// refreshes both adapters.
						commentList.remove(comment);
						CircleListAdapter.this.notifyDataSetChanged();
						commentAdapter.notifyDataSetChanged();
					}else if(401==jObject.getInt("code")){
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
	/**给说说点赞
	 * 
	 * 方法描述:
	 * @param toId 说说的id
	 * @param toUsername 发送对象的用户名
	 * @return void
	 */
	private void savePraiser(final int position,final int toId,final int toUserId,final String toUsername,final List<PraiseInfo> list) {
		// A single POST to the praise endpoint; the server decides whether this adds or cancels
		// the current user's praise.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params=new RequestParams();
		params.addHeader("Cookie", GjtcUtils.getPreference(mContext, "sid"));
		params.addHeader("Token", GjtcUtils.getTokenPre(mContext, "tokenid"));
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.getAddPraiserJson(toId,GjtcUtils.getPreUser(mContext).getId()).toString()));
		} catch (Exception e1) {}
		String url = "http://www.sports-circle.example/sports-web/circle/praise/";
		httpUtils.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
                int exceptionCode=arg0.getExceptionCode();
                if(exceptionCode==401){
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.Network_error), Toast.LENGTH_SHORT)
							.show();
				}else{
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.praise_fails), Toast.LENGTH_SHORT)
							.show();
				}
			}
			@Override  
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0.result.toString());
					if(200==jsonObject.getInt("code")){
                        // A "data" value of 1 means a praise was added; any other value means it
                        // was cancelled.
                        if(jsonObject.getInt("data")!=1){
							// Removes the current user's entry from the praise list and refreshes
							// the rows after each removal.
							for (int i = 0; i < list.size(); i++) {
								if(GjtcUtils.getPreUser(mContext).getId()==list.get(i).getCreateBy()){
									list.remove(i);
									CircleListAdapter.this.notifyDataSetChanged();
								}
							}
							Toast.makeText(mContext, mContext.getResources().getString(R.string.cancel_praise), Toast.LENGTH_SHORT).show();
						}else {
							// Builds the new praise locally from the stored user plus the post's
							// id, author id and username.
							PraiseInfo info = new PraiseInfo();
							info.setFromUsername(GjtcUtils.getPreUser(mContext).getUsername());
							info.setNickname(GjtcUtils.getPreUser(mContext).getNickname());
							info.setToId(toId);
							info.setToUserId(toUserId);
							info.setToUsername(toUsername);
							info.setCreateBy(GjtcUtils.getPreUser(mContext).getId());
							// Appended at the end, so the new nickname appears last in the praiser
							// text on the next bind.
							list.add(info);
							CircleListAdapter.this.notifyDataSetChanged();
							Toast.makeText(mContext,
									mContext.getResources().getString(R.string.praise_succuse), Toast.LENGTH_SHORT)
									.show();
						}
					}else if(401==jsonObject.getInt("code")){
						startLoginActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 跳转
	 */
	private void startLoginActivity() {
		// Clears stored user data, finishes CircleFragment.instance and PersonalActivity.instance
		// when they are set, then opens the login screen; any exception is only printed.
		Intent intent = new Intent(mContext,LoginActivity.class);
		try {
			GjtcUtils.cleanData(mContext);
			if (CircleFragment.instance != null) {
				CircleFragment.instance.finish();
			}
			if(PersonalActivity.instance!=null){
			    PersonalActivity.instance.finish();
		    }
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void starPictureBrowseActivity(int postion,String data)
	{
		// "id" carries the tapped photo's index and "data" the full comma-separated attachment
		// string.
		Intent intent=new Intent(mContext,PictureBrowseActivity.class);
		try {
			intent.putExtra("id", postion);
			intent.putExtra("data", data);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Caches each row's child views so getView can reuse them; delTv and deleletTv are both looked
	 * up with R.id.tv_del, so they refer to the same view.
	 */
	class Holder {
		TextView nameTv;
		TextView contentTv;
		TextView timeTv;
		ImageView headIv;
		MyListView commentLv;
		MyGridView gridView;
		LinearLayout praiserLl;
		LinearLayout commentLl;
		TextView prasierTv;
		TextView delTv;
		LinearLayout llayout;
		TextView commentAmountTv;
		TextView praiseAmountTv;
		TextView deleletTv;
	}

	
}
