/*
 * Stand-in for the sliding-menu library, which is not served under these (shortened) names:
 * the listener told when the menu closes.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface l {
    void a();
}
