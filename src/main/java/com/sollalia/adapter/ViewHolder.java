/*
 * Package-private holder for one ImageView and two TextView references.
 */
package com.sollalia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public ImageView mAvatar;
	public TextView mName;
	public TextView mNumber;
}
