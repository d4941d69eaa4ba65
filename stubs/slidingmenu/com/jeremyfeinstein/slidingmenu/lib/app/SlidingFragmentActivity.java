/*
 * Stand-in for the sliding-menu library, which is not served under these (shortened) names:
 * a FragmentActivity whose window holds the sliding menu above its content.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    /** The activity's sliding menu. */
    public SlidingMenu c() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    /** Puts the menu view into the window, behind the content until the menu opens. */
    public void setBehindContentView(View view) {
        SlidingMenu menu = c();
        menu.setMenu(view);
        if (menu.getParent() == null) {
            // Added at once here; the library attaches it in onPostCreate.
            addContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
