package com.sollalia.bean;

import java.io.Serializable;

/**
 * 数据模型基类
 */
public class JavaBean implements Serializable {
}
