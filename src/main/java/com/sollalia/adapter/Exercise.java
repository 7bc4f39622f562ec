/*
 * An empty serializable type with no fields or methods.
 */
package com.sollalia.adapter;

import java.io.Serializable;

public class Exercise implements Serializable {

}
