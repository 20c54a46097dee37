/*
 * Home-screen widget provider whose work is refreshing the volume notification with the current
 * ring volume level. It does so once when the first widget is enabled, and once per widget id on
 * each update.
 */
package com.draritro.quickvolumecontrols;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class VolumeControlWidget extends AppWidgetProvider {

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        new NotificationController(context).updateNotification(0, AppActions.getRingVolumeLevel(context));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onEnabled(Context context) {
        new NotificationController(context).updateNotification(0, AppActions.getRingVolumeLevel(context));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id in the batch triggers its own refresh, so an update for three widgets refreshes
        // the notification three times.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
