/*
 * Forwards a broadcast to a service, copying its action and any extras. action_floating_panel
 * first closes system dialogs and then goes to floatingPanelService; every other action goes to
 * notificationActionService.
 */
package com.draritro.quickvolumecontrols;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ServiceCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent;

        // The match ignores case, so ACTION_FLOATING_PANEL also selects the panel service.
        if (intent.getAction().equalsIgnoreCase("action_floating_panel")) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            serviceIntent = new Intent(context, floatingPanelService.class);
        } else {
            serviceIntent = new Intent(context, notificationActionService.class);
        }

        serviceIntent.setAction(intent.getAction());

        Bundle extras = intent.getExtras();
        if (extras != null) {
            serviceIntent.putExtras(extras);
        }

        // From Android O on, a foreground start is used, so the started service must call
        // startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

    }
}
