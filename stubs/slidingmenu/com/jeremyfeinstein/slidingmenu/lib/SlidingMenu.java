/*
 * Stand-in for the sliding-menu library, which is not served under these (shortened) names.
 * It holds the menu view that stands behind the content and shows or hides it, drawn plainly: an
 * open menu covers the content from the left, leaving the offset fraction of the width uncovered.
 * Mode, touch mode, shadow and fade are looks this replacement does not draw.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private View behind;
    private float offset;
    private n openListener;
    private l closeListener;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
    }

    /** Puts the menu view in place of any earlier one. */
    public void setMenu(View view) {
        removeAllViews();
        behind = view;
        addView(view);
    }

    /** Menu mode (0: left, the only side drawn here). */
    public void a(int mode) {
    }

    /** Touch mode that opens the menu; here only d() opens it. */
    public void b(int touchMode) {
    }

    /** Shadow along the menu's edge: not drawn here. */
    public void i() {
    }

    /** Fading the menu in and out: not drawn here. */
    public void j() {
    }

    /** Fraction of the width that the open menu leaves to the content. */
    public void a(float offset) {
        this.offset = offset;
    }

    public void a(n listener) {
        openListener = listener;
    }

    public void a(l listener) {
        closeListener = listener;
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Toggles the menu: opening tells the open listener, closing the close listener. */
    public void d() {
        // Shows or hides at once, where the library slides the menu with an animation.
        if (isMenuShowing()) {
            setVisibility(GONE);
            if (closeListener != null) {
                closeListener.a();
            }
        } else {
            int width = getResources().getDisplayMetrics().widthPixels;
            if (behind != null) {
                behind.getLayoutParams().width = (int) (width * (1 - offset));
            }
            setVisibility(VISIBLE);
            if (openListener != null) {
                openListener.b();
            }
        }
    }
}
