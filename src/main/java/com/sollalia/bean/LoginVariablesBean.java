/*
 * Empty JavaBean subclass, so it fits RequestCallBack's JavaBean parameter.
 */
package com.sollalia.bean;

public class LoginVariablesBean extends JavaBean {
}
