/*
 * Result callbacks: one receives a JavaBean with a request flag and cache flag, the other an error
 * id and message.
 */
package com.sollalia.bean;

public interface UICallBackInterface {

	public abstract void RequestCallBack(JavaBean obj, int RequestFlag, boolean ISCache);

	public abstract void RequestError(int errorId, String msg );

}
