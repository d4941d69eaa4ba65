/*
 * Stand-in for the sliding-menu library, which is not served under these (shortened) names:
 * the listener told when the menu opens.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface n {
    void b();
}
