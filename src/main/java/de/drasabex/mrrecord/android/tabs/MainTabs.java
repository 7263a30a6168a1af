/*
 * Links a TabHost strip to a ViewPager, so the three screens (station list, player and recordings)
 * can be reached by tapping a tab or by swiping. Tabs and pager pages are matched only by index,
 * so the order of the addTab calls must equal the order in addFragments. Swiping selects the
 * matching tab with a short vibration, and a tab change moves the pager to that tab's index. The
 * constructor needs the activity's layout to be set already, because it looks up both views.
 */
package de.drasabex.mrrecord.android.tabs;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import de.drasabex.mrrecord.android.MainActivity;
import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.ui.fragment.PlayerFragment;
import de.drasabex.mrrecord.android.ui.fragment.RecorderFragment;
import de.drasabex.mrrecord.android.ui.fragment.StationListFragment;

public class MainTabs implements ViewPager.OnPageChangeListener, View.OnLongClickListener, TabHost.OnTabChangeListener {

    private TabHost tabHost;
    private ViewPager viewPager;
    private Vibrator vibrator;
    private MainActivity activity;

    public MainTabs(MainActivity activity) {
        this.activity = activity;
        this.vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);

        // The adapter starts empty and is attached before its fragments are added. The
        // notifyDataSetChanged call at the end is what makes the pager see them.
        TabPagerAdapter adapter = new TabPagerAdapter(this.activity.getSupportFragmentManager());
        this.viewPager = (ViewPager) this.activity.findViewById(R.id.viewpager);
        this.viewPager.setAdapter(adapter);
        this.viewPager.setOnPageChangeListener(this);

        this.tabHost = (TabHost) this.activity.findViewById(android.R.id.tabhost);
        this.tabHost.setOnTabChangedListener(this);
        // TabHost.setup must run before any tab is added when the host is found by id rather than
        // provided by a TabActivity.
        this.tabHost.setup();

        addTab("stationlist_tab_id", R.string.tab_stationlist, R.layout.tab_stationlist);
        addTab("player_tab_id", R.string.tab_player, R.layout.tab_player);
        addTab("records_tab_id", R.string.tab_records, R.layout.tab_records);

        // The count must equal the number of tabs added above. A larger number would ask the tab
        // widget for a child that does not exist.
        setTabHeights(3);

        addFragments(adapter);
        adapter.notifyDataSetChanged();
    }

    private void addFragments(TabPagerAdapter adapter) {
        adapter.addFragment(new StationListFragment());
        adapter.addFragment(new PlayerFragment());
        adapter.addFragment(new RecorderFragment());
    }

    private void addTab(String tag, int labelId, int tabContentId) {
        FakeTabContent fakeContent = new FakeTabContent(this.activity);
        TabHost.TabSpec spec = this.tabHost.newTabSpec(tag);
        spec.setContent(fakeContent);

        // The indicator is inflated against the tab widget to get matching layout params, but it
        // is not attached, because addTab attaches it.
        View tabView = LayoutInflater.from(this.activity).inflate(R.layout.apptheme_tab_indicator_holo, this.tabHost.getTabWidget(), false);
        TextView tv = (TextView) tabView.findViewById(android.R.id.title);
        tabView.setTag(labelId);
        tabView.setOnLongClickListener(this);
        tv.setText(labelId);
        spec.setIndicator(tabView);

        tabHost.addTab(spec);
    }

    private void setTabHeights(int count) {
        // only in landscape mode the tabs get a fixed small height
        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 30 dp is converted for the screen density; for example, it becomes 60 px at density
            // 2.0.
            int heightDp = 30;
            int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, this.activity.getResources().getDisplayMetrics());

            for (int i = 0; i < count; i++) {
                // Each tab's indicator view gets the same height. In portrait, the height from the
                // layout stays.
                this.tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = heightPx;
            }
        }
    }

    public String getCurrentTag() {
        return this.tabHost.getCurrentTabTag();
    }

    /**
     * Called when a swipe or setCurrentItem settles on a page. It vibrates for 25 ms and selects
     * the tab with the same index.
     */
    @Override
    public void onPageSelected(int position) {
        // vibrate
        this.vibrator.vibrate(25);
        // select tab
        this.tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // we do nothing here
    }

    public void selectTab(String tag) {
        this.tabHost.setCurrentTabByTag(tag);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // we do nothing here
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed, so it is handled the default way.
        return false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tab index is used directly as the page number, which is correct only while both
        // lists were built in the same order.
        int selectedItem = this.tabHost.getCurrentTab();
        this.viewPager.setCurrentItem(selectedItem);
    }

}
