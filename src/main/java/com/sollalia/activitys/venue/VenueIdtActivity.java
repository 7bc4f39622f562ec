/*
 * Shows a venue text screen from intent extras. Type 1 shows the venue name, a 2:1 header image
 * and the introduction under the introduction title, while type 2 hides the name and image and
 * uses the traffic title. The content text is rendered with Html.fromHtml for every type.
 */
package com.sollalia.activitys.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.utils.GjtcUtils;
import com.lidroid.xutils.BitmapUtils;

/**
 * 场馆介绍
 */
public class VenueIdtActivity extends Activity {
    private Context mContext;
    private ImageView bgIv;
    private TextView nameTv;
    private TextView contentTv;
    private String name;
    private String content;
    private String attachment;// 图片
    private int type;
    private TextView titleTv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venueidt_activity);
        mContext=this;
        GjtcUtils.setStatusBar(this,mContext.getResources().getColor(R.color.title_color));
        initView();
    }

    private void initView() {
        nameTv=(TextView)findViewById(R.id.tv_venue_name);
        contentTv=(TextView)findViewById(R.id.tv_venue_content);
        bgIv=(ImageView)findViewById(R.id.iv_bg);
        titleTv=(TextView)findViewById(R.id.tv_title);
        initData();
    }

    private void initData() {
        Intent intent=getIntent();
        name=intent.getStringExtra("name");
        content=intent.getStringExtra("content");
        attachment=intent.getStringExtra("attachment");
        // A missing type gives 0, which matches neither branch, so only the content text is set.
        type=intent.getIntExtra("type", 0);

        if(type==2){// 交通信息
            nameTv.setVisibility(View.GONE);
            bgIv.setVisibility(View.GONE);
            titleTv.setText(mContext.getResources().getString(R.string.venue_traffic));
        }else if(type==1){// 场馆特色介绍
            // Colons are removed from the title string and the name, e.g. "Intro:" becomes
            // "Intro".
            String title=mContext.getResources().getString(R.string.venue_introduction).replace(":", "");
            titleTv.setText(title);
            nameTv.setText(name.replace(":", ""));
            // Same 2:1 sizing as the details screen: full window width by half of it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(GjtcUtils.getWindow(mContext).getWidth(),
                    GjtcUtils.getWindow(mContext).getWidth()/2);
            bgIv.setLayoutParams(params);
            // An empty string or the text "null" falls back to the default venue header drawable.
            if(attachment!=null&&!attachment.equals("")&&!attachment.equals("null")){
                BitmapUtils bitmapUtils=new BitmapUtils(mContext);
                bitmapUtils.display(bgIv, attachment);
            }else{
            	 bgIv.setImageResource(R.drawable.n_venue_head);
            }
        }
        // Applied for every type, including the unmatched ones.
        contentTv.setText(Html.fromHtml(content));
    }

    public void onBack(View view){
        finish();
    }
}
