/*
 * Shows a grid of album images passed in the intent and lets the user toggle them. Photos already
 * in SendCircleActivity.photos plus those selected here may not exceed
 * SendCircleActivity.MAX_PHOTOS. Each ImageItem's isSelected flag holds the selection, and the
 * grid reads it to show the check mark. onComplete appends the selected paths to that shared
 * static list, skipping ones already there, then closes the album list and this screen.
 */
package com.sollalia.activitys.circle;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.test.R;
import com.sollalia.bean.ImageItem;
import com.sollalia.utils.GjtcUtils;

import java.util.List;

/**
 * 相册里的图片：选好后回到发表说说
 */
public class ImageGridActivity extends Activity {

	private Context mContext;
	private List<ImageItem> dataList;
	private GridAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_activity);
		mContext = this;
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.albums);
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(PicturesActivity.EXTRA_IMAGE_LIST);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				// Deselecting is always allowed; a new pick is refused once the total reaches the
				// limit. For example, with a limit of 9, 6 photos already attached and 3 selected
				// here, 6 + 3 >= 9 and the toast is shown.
				if (!item.isSelected && SendCircleActivity.photos.size() + selectedCount() >= SendCircleActivity.MAX_PHOTOS) {
					Toast.makeText(mContext, getResources().getString(R.string.most_tips), Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Recounts on every tap by scanning the whole list.
	 */
	private int selectedCount() {
		int count = 0;
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				count++;
			}
		}
		return count;
	}

	/** 完成：选中的图片交给发表说说，关掉相册 */
	public void onComplete(View view) {
		for (ImageItem item : dataList) {
			// The contains check stops the same path being added twice when the picker is opened
			// again.
			if (item.isSelected && !SendCircleActivity.photos.contains(item.imagePath)) {
				SendCircleActivity.photos.add(item.imagePath);
			}
		}
		// Finishes the album list screen too, when it is still open, so both picker screens close
		// together.
		if (PicturesActivity.instance != null) {
			PicturesActivity.instance.finish();
		}
		finish();
	}

	public void onBack(View view) {
		finish();
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.image_grid_item, parent, false);
			}
			ImageItem item = dataList.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes each image at a quarter of its width and height; for example, a 4000x3000
			// photo becomes 1000x750, a sixteenth of the pixels. This happens on every getView
			// with no cache.
			options.inSampleSize = 4;
			((ImageView) convertView.findViewById(R.id.iv_image)).setImageBitmap(BitmapFactory.decodeFile(item.imagePath, options));
			// Set on every bind, so a recycled cell never keeps another image's mark.
			convertView.findViewById(R.id.iv_select).setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
