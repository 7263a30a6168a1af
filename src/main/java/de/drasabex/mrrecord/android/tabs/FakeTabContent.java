/*
 * Supplies each TabHost tab with an empty view of zero minimum size, so the tab widget contributes
 * only its indicators.
 */
package de.drasabex.mrrecord.android.tabs;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * An empty tab content of no size; the ViewPager shows the pages.
 */
public class FakeTabContent implements TabHost.TabContentFactory {

    private final Context context;

    public FakeTabContent(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        // A new view is made on every call and the tag is ignored.
        View view = new View(context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
