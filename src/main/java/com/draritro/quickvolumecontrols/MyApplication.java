/*
 * Holds process-wide state in static fields: the application context, default shared preferences,
 * the regular and bold typefaces and a list of status icons, all set up once in onCreate.
 * Activities, views and other components read these statics directly, so the values exist only
 * after onCreate has run; before that the getters return null. currentActivity is assigned by
 * MainActivity.
 */
package com.draritro.quickvolumecontrols;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class MyApplication
        extends Application {
    public static Activity currentActivity;

    public static Context appContext;
    public static SharedPreferences preferences;

    private static ArrayList<StatusIcon> statusIcons;
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;

    /**
     * The list has 15 entries, so valid positions are 0 to 14; any other position throws
     * IndexOutOfBoundsException.
     */
    public static int getStatusIcon(int position) {
        return statusIcons.get(position).getIconRes();
    }

    public static Typeface getRegularTypeface() {
        return regularTypeface;
    }

    public static Typeface getBoldTypeface() {
        return boldTypeface;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes reach every other reader.
     */
    public static ArrayList<StatusIcon> getStatusIcons() {
        return statusIcons;
    }

    /**
     * Clears first so a repeated call rebuilds the list instead of appending; index 0 holds
     * icn_status_o and indexes 1 to 14 hold icn_status_1 to icn_status_14.
     */
    private void initStatusIcons() {
        statusIcons.clear();
        statusIcons.add(new StatusIcon(R.drawable.icn_status_o));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_1));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_2));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_3));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_4));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_5));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_6));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_7));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_8));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_9));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_10));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_11));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_12));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_13));
        statusIcons.add(new StatusIcon(R.drawable.icn_status_14));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Preferences are built from appContext, so these two lines must stay in this order and
        // before anything that reads either one.
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        NotificationController.createChannel();
        regularTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/caviardreams.ttf");
        boldTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/caviardreamsbold.ttf");
        statusIcons = new ArrayList<>();
        initStatusIcons();
    }
}
