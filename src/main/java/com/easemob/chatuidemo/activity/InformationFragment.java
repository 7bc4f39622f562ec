/*
 * Shows a two-page ViewPager, with chat history on page 0 and the contact list on page 1, under
 * two tab labels and an underline image that slides between them. initWidth works out the
 * underline's two x positions from the screen width, and onCreateView, tab clicks and
 * MyOnPageChangeListener all animate between those values. currIndex holds the last selected page,
 * so the listener knows which way to slide and which label to recolor. onCreate checks saved-state
 * flags and sends the user to the login screen. The public refresh and error methods forward to
 * the child fragments once onCreateView has created them.
 */
package com.easemob.chatuidemo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.adapter.MyFragmentPagerAdapter;
import com.easemob.util.NetUtils;
import com.gj.test.R;
import com.sollalia.GjtcApp;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.utils.GjtcUtils;

import java.util.ArrayList;

public class InformationFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "InformationActivity";

    private ImageView ivBottomLine, addImg;
    private TextView chatHistoryTv, contactlistTv;
    /**
     * Last selected page, 0 or 1; it starts at 0 to match setCurrentItem(0) in initViewPager.
     */
    private int currIndex = 0;
    private int bottomLineWidth;
    /**
     * Left x of the underline under tab 0, which centers the line within the first half of the
     * screen.
     */
    private int offset = 0;
    /**
     * Left x of the underline under tab 1, which is offset plus half the screen width.
     */
    private int position_one;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentsList;
    /**
     * Page count, also used as the divisor in initWidth.
     */
    public static final int num = 2;
    Resources resources;
    ChatAllHistoryFragment chatHistoryFragment;
    ContactlistFragment contactlistFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A removed account logs out first and then goes to login; a conflict flag goes to login
        // without the logout call.
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            GjtcApp.getInstance().logout(null);
            startLoginActivity();
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            startLoginActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initWidth must run before the animation below, because it sets offset and position_one;
        // both are still 0 until it runs.
        View view = inflater.inflate(R.layout.information_fragment, null);
        resources = getResources();
        initWidth(view);
        initView(view);
        initViewPager(view);

        // Slides from the tab-1 position to the tab-0 position, so the underline ends under the
        // first tab, which matches the initial page.
        TranslateAnimation animation = new TranslateAnimation(position_one, offset, 0, 0);
        // Gives the contact list label the unselected color; the chat history label keeps its
        // layout color.
        contactlistTv.setTextColor(resources.getColor(R.color.area_tv_color));
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        ivBottomLine.startAnimation(animation);
        return view;
    }

    private void initWidth(View view) {
        ivBottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
        bottomLineWidth = ivBottomLine.getLayoutParams().width;

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Example: screenW 1080 and a 200 px line give offset (540 - 200) / 2 = 170, avg 540 and
        // position_one 710, so the line sits centered in each half.
        offset = ((screenW / num - bottomLineWidth) / num);
        int avg = screenW / num;
        position_one = (offset + avg);
    }

    private void initView(View view) {
        chatHistoryTv = (TextView) view.findViewById(R.id.tv_all_news);
        contactlistTv = (TextView) view.findViewById(R.id.tv_friends_list);
        addImg = (ImageView) view.findViewById(R.id.iv_new_contact);
        addImg.setOnClickListener(this);

        // Indexes 0 and 1 follow the order in which initViewPager adds the fragments, chat history
        // first.
        chatHistoryTv.setOnClickListener(new MyOnClickListener(0));
        contactlistTv.setOnClickListener(new MyOnClickListener(1));
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager(View parent) {
        mPager = (ViewPager) parent.findViewById(R.id.view_pager);
        fragmentsList = new ArrayList<Fragment>();

        contactlistFragment = new ContactlistFragment();
        chatHistoryFragment = new ChatAllHistoryFragment();
        // List order sets the page positions that MyOnClickListener and onPageSelected rely on.
        fragmentsList.add(chatHistoryFragment);
        fragmentsList.add(contactlistFragment);

        mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_new_contact:
                // Any exception from starting AddContactActivity is swallowed, so the tap does
                // nothing visible.
                try{
                    startActivity(new Intent(getActivity(), AddContactActivity.class));
                }catch(Exception e){
                }
                break;
            default:
                break;
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    // The underline only slides when the previous page was the other one; the
                    // labels are then swapped between selected and unselected colors.
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, offset, 0, 0);
                        contactlistTv.setTextColor(resources.getColor(R.color.area_tv_color));
                    }
                    chatHistoryTv.setTextColor(resources.getColor(R.color.area_color));
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_one, 0, 0);
                        chatHistoryTv.setTextColor(resources.getColor(R.color.area_tv_color));
                    }
                    contactlistTv.setTextColor(resources.getColor(R.color.area_color));
                    break;
            }
            // Updated before the animation starts, so the next page change compares against this
            // page.
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Does nothing until initViewPager has created the child fragment.
     */
    public void refreshHistory() {
        if (chatHistoryFragment != null) {
            chatHistoryFragment.refresh();
        }
    }

    public void refreshList() {
        if (contactlistFragment != null) {
            contactlistFragment.refresh();
        }
    }

    public void setErrorItem() {
        String st1 = getResources().getString(R.string.Less_than_chat_server_connection);
        String st2 = getResources().getString(R.string.the_current_network);
        if (chatHistoryFragment != null) {

            // Writes straight to the chat history fragment's errorItem and errorText fields. The
            // message is the server-connection string when the device has a network, and the
            // no-network string otherwise.
            chatHistoryFragment.errorItem.setVisibility(View.VISIBLE);
            if (NetUtils.hasNetwork(getActivity()))
                chatHistoryFragment.errorText.setText(st1);
            else
                chatHistoryFragment.errorText.setText(st2);
        }
    }

    //启动登陆界面
    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        try {
            // Saved data is cleared before login starts. Only ActivityNotFoundException is caught,
            // and the host activity is then left open.
            GjtcUtils.cleanData(getActivity());
            startActivity(intent);
            getActivity().finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }
}
