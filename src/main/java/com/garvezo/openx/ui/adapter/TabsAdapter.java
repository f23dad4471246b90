package com.garvezo.openx.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tabbed screen in a ViewPager, kept in step with its TabHost and its row of radio
 * buttons: a tab change turns the pager, a page turn selects the tab and checks the button at the
 * same index. The pages are made by the pager (fragment tag "android:switcher:&lt;pager id&gt;:&lt;index&gt;"),
 * and the page shown gets setUserVisibleHint(true).
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {
    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final RadioGroup mRadioGroup;
    private final List<TabInfo> mTabs = new ArrayList<TabInfo>();

    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager, RadioGroup radioGroup) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mRadioGroup = radioGroup;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Adds the page of a tab the caller has put in the TabHost under the same tag. The button of
     * the page shown first is checked once it is there.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        mTabs.add(new TabInfo(clss, args));
        notifyDataSetChanged();
        if (mRadioGroup != null && mRadioGroup.getCheckedRadioButtonId() == -1
                && mRadioGroup.getChildCount() > mViewPager.getCurrentItem()) {
            ((RadioButton) mRadioGroup.getChildAt(mViewPager.getCurrentItem())).setChecked(true);
        }
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        int position = mTabHost.getCurrentTab();
        if (position >= 0 && position < mTabs.size() && mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mTabHost.getCurrentTab() != position) {
            mTabHost.setCurrentTab(position);
        }
        if (mRadioGroup != null && position < mRadioGroup.getChildCount()) {
            RadioButton button = (RadioButton) mRadioGroup.getChildAt(position);
            if (!button.isChecked()) {
                button.setChecked(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
