package de.drasabex.mrrecord.android.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.o;

import java.util.List;
import java.util.Vector;

public class TabPagerAdapter extends o {

    private List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragments = new Vector<Fragment>();
    }

    @Override
    public Fragment a(int position) {
        return this.fragments.get(position);
    }

    public void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
    }

    @Override
    public int b() {
        return this.fragments.size();
    }

}
