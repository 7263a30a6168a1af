/*
 * Supplies the pager with fragments from a list kept in insertion order, so a page's position is
 * the index at which its fragment was added. getItem throws for a position beyond the list, and
 * the pager learns of additions only through notifyDataSetChanged.
 */
package de.drasabex.mrrecord.android.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;
import java.util.Vector;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragments = new Vector<Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

}
