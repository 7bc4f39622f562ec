/*
 * Discover tab screen: it inflates a layout with four entry items and a settings icon and
 * registers itself as the click listener for all five. On a click it builds an Intent for the
 * matching screen and starts it. For the circle, venue and invite-friend entries, putLocation
 * first attaches the last known coordinates as extras. The course and settings entries carry no
 * extras.
 */
package com.sollalia.activitys.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gj.test.R;
import com.sollalia.activitys.circle.CircleFragment;
import com.sollalia.activitys.circle.SendCircleActivity;
import com.sollalia.activitys.exercise.ExerciseFragment;
import com.sollalia.activitys.ifriend.InviteFriendActivity;
import com.sollalia.activitys.settings.ui.SetActivity;
import com.sollalia.activitys.venue.VenueActivity;

/**
 * 发现：运动圈、课程、场馆、约伴
 */
public class DiscoverFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.discover_fragment, container, false);
		view.findViewById(R.id.discover_set_iv).setOnClickListener(this);
		view.findViewById(R.id.tv_circle).setOnClickListener(this);
		view.findViewById(R.id.tv_pro).setOnClickListener(this);
		view.findViewById(R.id.tv_venue).setOnClickListener(this);
		view.findViewById(R.id.tv_ifriend).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_circle:
			intent.setClass(getActivity(), CircleFragment.class);
			putLocation(intent);
			break;
		case R.id.tv_pro:
			intent.setClass(getActivity(), ExerciseFragment.class);
			break;
		case R.id.tv_venue:
			intent.setClass(getActivity(), VenueActivity.class);
			putLocation(intent);
			break;
		case R.id.tv_ifriend:
			intent.setClass(getActivity(), InviteFriendActivity.class);
			putLocation(intent);
			break;
		case R.id.discover_set_iv:
			intent.setClass(getActivity(), SetActivity.class);
			break;
		// Clicks from any other view return here, so an Intent with no target class never reaches
		// startActivity.
		default:
			return;
		}
		// Any exception from startActivity, such as ActivityNotFoundException, is printed instead
		// of propagating out of the click handler.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 最近一次定位的经纬度；没有定位时为 0 */
	private void putLocation(Intent intent) {
		// Coordinates go in as double extras under "latitude" and "longitude". When getLocation
		// returns null the Intent gets neither key, so the receiving screen falls back to whatever
		// default it reads for a missing extra.
		Location location = SendCircleActivity.getLocation(getActivity());
		if (location != null) {
			intent.putExtra("latitude", location.getLatitude());
			intent.putExtra("longitude", location.getLongitude());
		}
	}
}
