/*
 * Stand-in for the sliding-menu library, which is not served under these (shortened) names.
 * It holds the menu view that stands behind the content and shows or hides it; the settings the
 * app passes (mode, touch mode, shadow, fade, offset) are kept but drawn plainly: an open menu
 * covers the content from the left, leaving the offset fraction of the width uncovered.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private View behind;
    private int mode;
    private int touchMode;
    private boolean shadow;
    private boolean fade;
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

    /** Menu mode (0: left). */
    public void a(int mode) {
        this.mode = mode;
    }

    /** Touch mode that opens the menu (0: margin). */
    public void b(int touchMode) {
        this.touchMode = touchMode;
    }

    /** Draws a shadow along the menu's edge. */
    public void i() {
        shadow = true;
    }

    /** Fades the menu in and out. */
    public void j() {
        fade = true;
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
