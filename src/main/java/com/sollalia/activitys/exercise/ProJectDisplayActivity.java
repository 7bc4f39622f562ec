/*
 * Shows the projects of the kind given by the type extra (default 1) in a two-column grid, read
 * from the local provider through GjtcTestContract. Tapping one returns result code 1 with its id
 * and projectName as the extras id and name, then closes. Callers check for resultCode 1 to tell a
 * pick from a back press.
 */
package com.sollalia.activitys.exercise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gj.test.R;
import com.sollalia.adapter.ProjectAdapter;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.provider.GjtcTestContract;

/**
 * 选择运动项目：项目表中 type 类的项目，选中后以 resultCode 1 返回 id 和 name
 */
public class ProJectDisplayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_display_activity);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setNumColumns(2);
		gridView.setAdapter(new ProjectAdapter(this, GjtcTestContract.getExeriseList(this,
				String.valueOf(getIntent().getIntExtra("type", 1)))));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, so the cast depends on ProjectAdapter handing
				// back ExerciseInfo objects.
				ExerciseInfo info = (ExerciseInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra("id", info.getId());
				intent.putExtra("name", info.getProjectName());
				setResult(1, intent);
				finish();
			}
		});
	}
}
