/*
 * Supplies a pager with the given fragments in list order, plus optional page titles.
 */
package com.welvavik.samrtlockb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvavik.samrtlockb.base.BaseFragment;

import java.util.List;

/**
 * @描述：登录页面的 adapter
 */
public class UserLoginPageAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> list;
    private List<String> titles;

    public UserLoginPageAdapter(FragmentManager fm, List<BaseFragment> list) {
        super(fm);
        this.list = list;
    }

    public UserLoginPageAdapter(FragmentManager fm, List<BaseFragment> list, List<String> titles) {
        this(fm, list);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by modulo: with three fragments and two titles, page 2 gets title 0. A null
        // or empty title list gives null.
        return titles == null || titles.size() == 0 ? null : titles.get(position % titles.size());
    }
}
