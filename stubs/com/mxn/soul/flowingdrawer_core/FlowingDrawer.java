package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Stand-in for the FlowingDrawer library, which no package registry serves. It keeps only the
 * members MainActivity calls and hands the drawer work to the support library's DrawerLayout:
 * openMenu() and closeMenu() open and close it at once, without the slide.
 * The menu is the child with layout_gravity="start".
 */
public class FlowingDrawer extends DrawerLayout {

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Mode 0 keeps the menu from being dragged open; any other mode lets a swipe open it. */
    public void setTouchMode(int mode) {
        setDrawerLockMode(mode == 0 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    public void openMenu() {
        openDrawer(GravityCompat.START, false);
    }

    public void closeMenu() {
        closeDrawer(GravityCompat.START, false);
    }

    public boolean isMenuOpen() {
        return isDrawerOpen(GravityCompat.START);
    }
}
