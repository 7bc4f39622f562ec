/*
 * Lets the user pick a city and then one of its districts from two lists read through
 * GjtcTestContract, and passes the choice back to its own caller. On start the first city is
 * selected and its districts are shown, and tapping a city reloads the district list. Tapping a
 * district opens InputAddressActivity with the district's id and name and the city. When that
 * screen answers with result code 2, the same three values are returned with code 2 and this
 * screen closes.
 */
package com.sollalia.activitys.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.gj.test.R;
import com.sollalia.activitys.ifriend.InputAddressActivity;
import com.sollalia.adapter.AreaAdapter;
import com.sollalia.adapter.CityAdapter;
import com.sollalia.bean.CityInfo;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;

/**
 * 选择区域
 */
public class AreaActivity extends BaseActivity {

    private static final String TAG = "AreaActivity";
    private static final boolean DEBUG = false;
    
    /**
     * Static, so it can be reached without a reference to the activity; each onCreate overwrites
     * it with the newest instance.
     */
    public static AreaActivity instance = null; 

    private ListView cityLv;
    private ListView areaLv;
    private TextView titleTv;
    
    private Context mContext;
    
    private AreaAdapter areaAdapter;
    private CityAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_activity);
        GjtcUtils.setStatusBar(this,getResources().getColor(R.color.title_color));
        instance = this ;
        mContext = this;
        initView();
    }

    private void initView() {
        cityLv = (ListView) findViewById(R.id.lv_city);
        areaLv = (ListView) findViewById(R.id.lv_area);
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(mContext.getResources().getString(R.string.please_check_city)); 
        initData();
    }

    private void initData() {
        cityAdapter = new CityAdapter(mContext, 
                GjtcTestContract.getCityList(mContext));
        cityLv.setAdapter(cityAdapter);
        selectDefult();
        cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int cityPosition,
                    long id) {
                // The city list is read again on every tap and indexed by cityPosition, so it must
                // still be in the same order as the list the adapter was built from.
                cityAdapter.setSelectedPosition(cityPosition);
                cityAdapter.notifyDataSetChanged();
                areaAdapter = new AreaAdapter(mContext,
                        GjtcTestContract.getDistrictList(mContext, 
                                GjtcTestContract.getCityList(mContext).get(cityPosition)));
                areaLv.setAdapter(areaAdapter);
                areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        Intent intent = new Intent(mContext, InputAddressActivity.class);
                        // Each district item from the adapter is a CityInfo; its city id becomes
                        // the id extra and its district becomes the name extra.
                        intent.putExtra("id",
                                ((CityInfo)parent.getAdapter().getItem(position)).getCityId());
                        intent.putExtra("name", 
                                ((CityInfo)parent.getAdapter().getItem(position)).getDistrict());
                        intent.putExtra("city", 
                                GjtcTestContract.getCityList(mContext).get(cityPosition));
                        // Request code 2 is sent, but onActivityResult checks only the result
                        // code.
                        startActivityForResult(intent, 2);
                    }
                });
            }
        });
    }
    
    private void selectDefult(){
        // Position 0 is marked even when the city list is empty; districts are loaded and the
        // click listener set only when there is at least one city.
        cityAdapter.setSelectedPosition(0);
        cityAdapter.notifyDataSetInvalidated();
        if(GjtcTestContract.getCityList(mContext).size()!=0){
            areaAdapter = new AreaAdapter(mContext,
                    GjtcTestContract.getDistrictList(mContext, 
                            GjtcTestContract.getCityList(mContext).get(0)));
            areaLv.setAdapter(areaAdapter);
            areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    Intent intent = new Intent(mContext, InputAddressActivity.class);
                    intent.putExtra("id",
                            ((CityInfo)parent.getAdapter().getItem(position)).getCityId());
                    intent.putExtra("name", 
                            ((CityInfo)parent.getAdapter().getItem(position)).getDistrict());
                    intent.putExtra("city", 
                            GjtcTestContract.getCityList(mContext).get(0));
                    startActivityForResult(intent, 2);
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 is forwarded; a reply with id 15 returns id 15, a reply without an id
        // returns 1, and any other result leaves this screen open.
        if(resultCode == 2){
            Intent intent = new Intent();
            intent.putExtra("id", data.getIntExtra("id", 1));
            intent.putExtra("name", data.getStringExtra("name"));
            intent.putExtra("city", data.getStringExtra("city"));
            setResult(2, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBack(View view) {
        finish();
    }
}
