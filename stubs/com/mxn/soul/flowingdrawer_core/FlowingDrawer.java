package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Stand-in for the FlowingDrawer library, which no package registry serves. It keeps only the
 * members MainActivity calls and hands the drawer work to the support library's DrawerLayout:
 * b() opens the menu, c() closes it (both at once, without the slide), d() says whether it is open.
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

    public void b() {
        openDrawer(GravityCompat.START, false);
    }

    public void c() {
        closeDrawer(GravityCompat.START, false);
    }

    public boolean d() {
        return isDrawerOpen(GravityCompat.START);
    }
}
