/*
 * Holds the text of one sport plan read from the plan content provider. startQuery starts an
 * asynchronous query on ALL_PLAN_URI with ALL_PLAN_PROJECTION. fillFromCursor copies the current
 * row's columns into the public fields by the position constants, so the projection order and the
 * constants must stay in step. Getters and setters only read and write the fields.
 */
package com.sollalia.bean;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.sollalia.provider.GjtcTestContract;

public class Plan {
	
	private static final boolean DEBUG = true;
	private static final String TAG = "Plan";
	private Context mContext;
	
	/**
	 * Not in the projection and not set by fillFromCursor, so it stays 0 unless assigned directly.
	 */
	public int sportId;
	/**
	 * 运动介绍
	 */
	public String introduce;
	/**
	 * 运动准备
	 */
	public String prepare;
	/**运动项目名称*/
	public String sportProject;
	/**运动图片*/
	public Bitmap sportPicture;
	/**动作要领*/
	public String actionEssention;
	/**运动强度*/
	public String intensity;
	/**运动要求*/
	public String request;
	/**结束活动*/
	public String finishAction;
	/**温馨提示*/
	public String warmTip;
	/**饮食建议*/
	public String dietSuggest;
	
	/**
	 * Position i here is column i of the result cursor, which the constants below index; for
	 * example, sport_pro sits at 2, which is SPORT_PROJECTION.
	 */
	private static String[] ALL_PLAN_PROJECTION = { 
		"introduce", 
		"prepare",
		"sport_pro",
		"sport_pic", 
		"action_ess",
		"intensity",
		"request", 
		"finish_ac",
		"warm_tip",
		"diet_sugg",

	};
	
	private static final int INTRODUCE = 0;
	private static final int PREPARE = 1;
	private static final int SPORT_PROJECTION = 2;
	/**
	 * sport_pic is requested but never read, so sportPicture stays null after a cursor fill.
	 */
	private static final int SPORT_PICTURE = 3;
	private static final int ACTION_ESS = 4;
	private static final int INTENSITY = 5;
	private static final int REQUEST = 6;
	private static final int FINISH_ACTION = 7;
	private static final int WARM_TIP = 8;
	private static final int DIET_SUGGESTION = 9;

	public static Uri ALL_PLAN_URI = GjtcTestContract.PLAN_URI;
	
	private Plan(Context context, Cursor cursor) {
		mContext = context;
		fillFromCursor(context, this, cursor);
	}
	/**
	 * Reads the row the cursor currently points at, so the caller must first move it onto a row.
	 * The cursor must be non-null, because getString is called on it without a check.
	 */
	private static void fillFromCursor(Context context, Plan plan, Cursor cursor) {
		synchronized (plan) {
			
			if(DEBUG && cursor != null){
				Log.d(TAG, "cursor.count: " + cursor.getCount());
			}
			
			plan.introduce = cursor.getString(INTRODUCE);
			plan.prepare = cursor.getString(PREPARE);
			plan.sportProject = cursor.getString(SPORT_PROJECTION);
			plan.actionEssention = cursor.getString(ACTION_ESS);
			plan.intensity = cursor.getString(INTENSITY);
			plan.request = cursor.getString(REQUEST);
			plan.finishAction = cursor.getString(FINISH_ACTION);
			plan.warmTip = cursor.getString(WARM_TIP);
			plan.dietSuggest = cursor.getString(DIET_SUGGESTION);
		}
		
	}

	/**
	 * Cancelling first drops any pending query with the same token, so only the newest result
	 * reaches the handler. combine is the raw WHERE clause, passed with no selection arguments and
	 * no sort order.
	 */
	public static void startQuery(AsyncQueryHandler handler, int token,
			String combine, int planidx) {
		handler.cancelOperation(token);
		handler.startQuery(token, // token
				null, // cookie
				ALL_PLAN_URI, // uri
				ALL_PLAN_PROJECTION, // projection
				combine, null, // selection, selectionArgs
				null); // orderBy
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getPrepare() {
		return prepare;
	}
	public void setPrepare(String prepare) {
		this.prepare = prepare;
	}
	public String getSportProject() {
		return sportProject;
	}
	public void setSportProject(String sportProject) {
		this.sportProject = sportProject;
	}
	public Bitmap getSportPicture() {
		return sportPicture;
	}
	public void setSportPicture(Bitmap sportPicture) {
		this.sportPicture = sportPicture;
	}
	public String getActionEssention() {
		return actionEssention;
	}
	public void setActionEssention(String actionEssention) {
		this.actionEssention = actionEssention;
	}
	public String getIntensity() {
		return intensity;
	}
	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}
	public String getRequest() {
		return request;
	}
	public void setRequest(String request) {
		this.request = request;
	}
	public String getFinishAction() {
		return finishAction;
	}
	public void setFinishAction(String finishAction) {
		this.finishAction = finishAction;
	}
	public String getWarmTip() {
		return warmTip;
	}
	public void setWarmTip(String warmTip) {
		this.warmTip = warmTip;
	}
	public String getDietSuggest() {
		return dietSuggest;
	}
	public void setDietSuggest(String dietSuggest) {
		this.dietSuggest = dietSuggest;
	}
	public static String getTag() {
		return TAG;
	}
	public static boolean isDebug() {
		return DEBUG;
	}
	
	
}
