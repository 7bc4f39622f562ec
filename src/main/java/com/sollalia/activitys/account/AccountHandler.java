/*
 * Keeps the context and UI callback passed to its constructor; nothing in this class reads them.
 */
package com.sollalia.activitys.account;

import android.content.Context;

import com.sollalia.bean.UICallBackInterface;

public class AccountHandler{

	@SuppressWarnings("unused")
	private UICallBackInterface mCallBack;
	@SuppressWarnings("unused")
	private Context mContext;

	public AccountHandler(Context context,UICallBackInterface callback)
	{
		mContext=context;
		mCallBack=callback;
	}

}
