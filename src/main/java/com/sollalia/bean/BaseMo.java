/*
 * Empty serializable base that holds no state and has a fixed serialVersionUID.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class BaseMo implements Serializable {

	private static final long serialVersionUID = -6726765348119986275L;

}
