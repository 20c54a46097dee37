package com.draritro.quickvolumecontrols;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the posted panel notification 954 as the shade would: a click fires the view's own
 * PendingIntent, the main looper delivers it to ServiceCallReceiver (manifest) and the service that
 * the receiver starts is created and given its start command.
 */
final class PanelClicks {

    /** The views of the panel as posted now. */
    static View panel() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(NotificationController.getNotificationManager()).getNotification(954).contentView.apply(app, new FrameLayout(app));
    }

    /** Clicks viewId on the posted panel and runs the started service; returns its controller. */
    static ServiceController<? extends Service> click(int viewId) throws Exception {
        panel().findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        return Robolectric.buildService(cls, started).create().startCommand(0, 1);
    }
}
