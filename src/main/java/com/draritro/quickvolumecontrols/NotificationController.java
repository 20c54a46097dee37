/*
 * Builds the custom volume-control panel that is shown both as an ongoing notification and in
 * every VolumeControlWidget instance, using one RemoteViews per update. updateNotification picks
 * one of four layouts from two preferences. applyTheme then paints every bar and icon in its
 * resting state for the light or dark scheme, and the method overwrites the header, one control
 * icon and the filled bars for the given controlID and controlLevel. Every button is then wired to
 * a broadcast for ServiceCallReceiver, the notification with ID 954 is posted or cancelled, and
 * the same views are pushed to the widgets. All instances share the static NotificationManager
 * cache and the channel that the constructor creates.
 */
package com.draritro.quickvolumecontrols;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

/**
 * As a ContextWrapper, getString in updateNotification resolves against the Context passed to the
 * constructor. Every other resource, preference and system-service lookup goes through
 * MyApplication.appContext and MyApplication.preferences, so those must be assigned before any
 * method here runs.
 */
public class NotificationController extends ContextWrapper
{
    /**
     * Filled lazily by getNotificationManager and shared by every instance and every static
     * caller. It stays null until the first call, so read it through that method rather than
     * directly.
     */
    private static NotificationManager notificationManager;

    /**
     * Constructing a controller also registers the notification channel, so the channel exists
     * before updateNotification posts to it on API 26 and above.
     */
    public NotificationController(Context base)
    {
        super(base);
        // Called through the class name because createChannel is static. It relies on the cached
        // NotificationManager, not on this instance's base context.
        NotificationController.createChannel();
    }

    /**
     * Static, so it can run without an instance. On API levels below 26 it does nothing; channels
     * don't exist there and NotificationCompat ignores the builder's channel ID.
     */
    public static void createChannel()
    {
        // Build.VERSION_CODES.O is API 26, the first level with NotificationChannel. On older
        // devices this branch is skipped, so the class is never touched there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // This channel ID must match the one passed to NotificationCompat.Builder in
            // updateNotification; on API 26+ a notification posted to an unknown channel is not
            // shown. Default importance would normally play a sound, which the setSound call below
            // removes.
            NotificationChannel channel = new NotificationChannel("com.example.quickvolumecontrols.notif", "VOLUME CONTROL CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(false);
            // Passing null for both the sound and the audio attributes makes the channel silent.
            // Each repost of the panel after a level change is frequent, and with lights and
            // vibration also off those reposts stay quiet.
            channel.setSound(null, null);
            // Calling this on every construction does not reset a channel that already exists with
            // this ID; the system keeps the user's settings for it.
            NotificationController.getNotificationManager().createNotificationChannel(channel);
        }
    }

    /**
     * Removes a posted notification by ID; updateNotification calls it with 954 when the app is
     * disabled. Cancelling an ID that isn't showing has no effect.
     */
    public static void cancelNotification(int notificationID)
    {
        NotificationController.getNotificationManager().cancel(notificationID);
    }

    /**
     * Resets the whole panel to its unhighlighted look for the scheme chosen by
     * isDarkNotification, which is false when unset. It sets all eight level bars to the empty
     * color, plus the panel background, the header text color and every icon. updateNotification
     * relies on this full reset because afterwards it changes only the current control's icon and
     * the filled bars. The dark scheme rests on the _selected control and ringer drawables and the
     * light scheme on the plain ones. For the five toolbar icons the pairing is the other way
     * round.
     */
    private void applyTheme(RemoteViews RemoteViews)
    {
        if (MyApplication.preferences.getBoolean("isDarkNotification", false))
        {
            // The bars are colored through setInt with the View method name setBackgroundColor.
            // RemoteViews invokes that method reflectively when the notification or widget host
            // applies the views.
            RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            RemoteViews.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            RemoteViews.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            RemoteViews.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));
            RemoteViews.setInt(R.id.imgLevel7, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmptyDark));

            // The background comes from the darkthemecolor preference and falls back to the
            // colorAccent resource when none is stored. The header text is forced to white so it
            // reads against that background.
            RemoteViews.setInt(R.id.viewMain, "setBackgroundColor", MyApplication.preferences.getInt("darkthemecolor", MyApplication.appContext.getResources().getColor(R.color.colorAccent)));
            RemoteViews.setTextColor(R.id.txtControlHeader, Color.WHITE);

            // In the dark scheme these seven control icons rest in their _selected variants.
            // updateNotification later switches the current control back to the plain variant, so
            // the dark highlight is the inverse of the light one.
            RemoteViews.setImageViewResource(R.id.imgRing, R.drawable.icn_notif_ring_selected);
            RemoteViews.setImageViewResource(R.id.imgNotification, R.drawable.icn_notif_notification_selected);
            RemoteViews.setImageViewResource(R.id.imgMedia, R.drawable.icn_notif_media_selected);
            RemoteViews.setImageViewResource(R.id.imgAlarm, R.drawable.icn_notif_alarm_selected);
            RemoteViews.setImageViewResource(R.id.imgSystem, R.drawable.icn_notif_system_selected);
            RemoteViews.setImageViewResource(R.id.imgInCallVoice, R.drawable.icn_notif_incallvoice_selected);
            RemoteViews.setImageViewResource(R.id.imgBluetooth, R.drawable.icn_notif_bluetooth_selected);

            RemoteViews.setImageViewResource(R.id.imgRingerNormal, R.drawable.icn_not_normal_selected);
            RemoteViews.setImageViewResource(R.id.imgRingerSilent, R.drawable.icn_not_silent_selected);
            RemoteViews.setImageViewResource(R.id.imgRingerVibrate, R.drawable.icn_not_vibrate_selected);

            // Dark-scheme toolbar icons use the plain drawables, the opposite of the control and
            // ringer icons just above.
            RemoteViews.setImageViewResource(R.id.imgNext, R.drawable.icn_next);
            RemoteViews.setImageViewResource(R.id.imgPrevious, R.drawable.icn_previous);
            RemoteViews.setImageViewResource(R.id.imgFloatingPanel, R.drawable.icn_notif_floating);
            RemoteViews.setImageViewResource(R.id.imgVolumeSetting, R.drawable.icn_volume_setting);
            RemoteViews.setImageViewResource(R.id.imgStopNotification, R.drawable.icn_stop);
        }
        else
        {
            // The light scheme mirrors the dark branch, using progresslevelEmpty for the eight
            // empty bars.
            RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            RemoteViews.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            RemoteViews.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            RemoteViews.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));
            RemoteViews.setInt(R.id.imgLevel7, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelEmpty));

            // The light background comes from lightthemecolor and defaults to white; the header
            // text is set to black.
            RemoteViews.setInt(R.id.viewMain, "setBackgroundColor", MyApplication.preferences.getInt("lightthemecolor", Color.WHITE));
            RemoteViews.setTextColor(R.id.txtControlHeader, Color.BLACK);
            // imgLevel0 is set a second time here, so in the light scheme the first bar rests in
            // colorPrimary rather than progresslevelEmpty. That resting color is visible only when
            // controlLevel falls outside 0..7, because every level case in updateNotification
            // repaints imgLevel0 with the filled color.
            RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.colorPrimary));

            RemoteViews.setImageViewResource(R.id.imgRing, R.drawable.icn_notif_ring);
            RemoteViews.setImageViewResource(R.id.imgNotification, R.drawable.icn_notif_notification);
            RemoteViews.setImageViewResource(R.id.imgMedia, R.drawable.icn_notif_media);
            RemoteViews.setImageViewResource(R.id.imgAlarm, R.drawable.icn_notif_alarm);
            RemoteViews.setImageViewResource(R.id.imgSystem, R.drawable.icn_notif_system);
            RemoteViews.setImageViewResource(R.id.imgInCallVoice, R.drawable.icn_notif_incallvoice);
            RemoteViews.setImageViewResource(R.id.imgBluetooth, R.drawable.icn_notif_bluetooth);

            RemoteViews.setImageViewResource(R.id.imgRingerNormal, R.drawable.icn_not_normal);
            RemoteViews.setImageViewResource(R.id.imgRingerSilent, R.drawable.icn_not_silent);
            RemoteViews.setImageViewResource(R.id.imgRingerVibrate, R.drawable.icn_not_vibrate);

            // Light-scheme toolbar icons use the _selected drawables, the reverse of their
            // dark-scheme pairing.
            RemoteViews.setImageViewResource(R.id.imgNext, R.drawable.icn_next_selected);
            RemoteViews.setImageViewResource(R.id.imgPrevious, R.drawable.icn_previous_selected);
            RemoteViews.setImageViewResource(R.id.imgFloatingPanel, R.drawable.icn_notif_floating_selected);
            RemoteViews.setImageViewResource(R.id.imgVolumeSetting, R.drawable.icn_volume_setting_selected);
            RemoteViews.setImageViewResource(R.id.imgStopNotification, R.drawable.icn_stop_selected);
        }
    }

    /**
     * Returns the system NotificationManager, fetching it from MyApplication.appContext on the
     * first call. That context must already be assigned, or the lookup fails.
     */
    public static NotificationManager getNotificationManager()
    {
        // Only the first call runs getSystemService; later calls return the cached reference.
        if (notificationManager == null)
        {
            notificationManager = (NotificationManager) MyApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Rebuilds and republishes the whole panel for controlID and controlLevel. The cases handle
     * controlID 0..6 (ring, notification, media, alarm, system, in-call voice, Bluetooth) and
     * controlLevel 0..7. Values outside those ranges are not rejected: an unknown controlID leaves
     * the layout's default header text with no icon highlighted, and an unknown controlLevel
     * leaves every bar at applyTheme's resting color. A fresh RemoteViews is created on each call,
     * so nothing carries over from an earlier call and every click target has to be attached again
     * below.
     */
    public void updateNotification(int controlID, int controlLevel)
    {
        RemoteViews RemoteViews;

        // Two booleans, both defaulting to false, select one of four layouts. Left-hand with
        // toggle-on-top gives volume_controls_notification_left, and left-hand alone gives
        // volume_controls_notification_bottom_left. Toggle-on-top alone gives
        // volume_controls_notification, and neither gives volume_controls_notification_bottom. All
        // code below addresses the same view IDs whichever layout is picked.
        if (MyApplication.preferences.getBoolean("isLeftHandMode", false))
        {
            if(MyApplication.preferences.getBoolean("isToggleOnTop", false))
            {
                RemoteViews = new RemoteViews(MyApplication.appContext.getPackageName(), R.layout.volume_controls_notification_left);
            }
            else
            {
                RemoteViews = new RemoteViews(MyApplication.appContext.getPackageName(), R.layout.volume_controls_notification_bottom_left);
            }
        }
        else
        {
            if(MyApplication.preferences.getBoolean("isToggleOnTop", false))
            {
                RemoteViews = new RemoteViews(MyApplication.appContext.getPackageName(), R.layout.volume_controls_notification);
            }
            else
            {
                RemoteViews = new RemoteViews(MyApplication.appContext.getPackageName(), R.layout.volume_controls_notification_bottom);
            }
        }

        // applyTheme must run before the highlighting below. It puts every icon and bar in its
        // resting state, and the switches then overwrite only one icon and the filled bars; in the
        // reverse order applyTheme would wipe out the highlight.
        applyTheme(RemoteViews);

        // Highlight the current control and fill the level bars up to the current level
        if (!MyApplication.preferences.getBoolean("isDarkNotification", false))
        {
            // In the light scheme the current control's icon switches from its plain drawable to
            // the _selected one, and the header shows that control's string. These case numbers
            // fix the controlID-to-control mapping that the selection intents further down also
            // use.
            switch (controlID)
            {
                case 0:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Ring));
                    RemoteViews.setImageViewResource(R.id.imgRing, R.drawable.icn_notif_ring_selected);
                    break;
                case 1:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Notification));
                    RemoteViews.setImageViewResource(R.id.imgNotification, R.drawable.icn_notif_notification_selected);
                    break;
                case 2:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Media));
                    RemoteViews.setImageViewResource(R.id.imgMedia, R.drawable.icn_notif_media_selected);
                    break;
                case 3:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Alarm));
                    RemoteViews.setImageViewResource(R.id.imgAlarm, R.drawable.icn_notif_alarm_selected);
                    break;
                case 4:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_System));
                    RemoteViews.setImageViewResource(R.id.imgSystem, R.drawable.icn_notif_system_selected);
                    break;
                case 5:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_InCallVoice));
                    RemoteViews.setImageViewResource(R.id.imgInCallVoice, R.drawable.icn_notif_incallvoice_selected);
                    break;
                case 6:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Bluetooth));
                    RemoteViews.setImageViewResource(R.id.imgBluetooth, R.drawable.icn_notif_bluetooth_selected);
                    break;
            }

            // Level N fills bars imgLevel0 through imgLevelN, so N + 1 bars are filled and level 0
            // still fills one bar. For example, controlLevel 3 fills imgLevel0..imgLevel3, four of
            // the eight, while imgLevel4..imgLevel7 keep applyTheme's empty color.
            switch (controlLevel)
            {
                case 0:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    break;
                case 1:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    break;
                case 2:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    break;
                case 3:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    break;
                case 4:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    break;
                case 5:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    break;
                case 6:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    break;
                case 7:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    RemoteViews.setInt(R.id.imgLevel7, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledLight));
                    break;
            }
        }
        else
        {
            // In the dark scheme applyTheme has already put every control icon in its _selected
            // variant. The current control is therefore marked by switching it back to the plain
            // drawable; the header text is set the same way as in the light branch.
            switch (controlID)
            {
                case 0:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Ring));
                    // Ring uses icn_notif_ring here, whereas the light branch uses
                    // icn_notif_ring_selected; the same swap applies to each of the seven cases.
                    RemoteViews.setImageViewResource(R.id.imgRing, R.drawable.icn_notif_ring);
                    break;
                case 1:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Notification));
                    RemoteViews.setImageViewResource(R.id.imgNotification, R.drawable.icn_notif_notification);
                    break;
                case 2:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Media));
                    RemoteViews.setImageViewResource(R.id.imgMedia, R.drawable.icn_notif_media);
                    break;
                case 3:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Alarm));
                    RemoteViews.setImageViewResource(R.id.imgAlarm, R.drawable.icn_notif_alarm);
                    break;
                case 4:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_System));
                    RemoteViews.setImageViewResource(R.id.imgSystem, R.drawable.icn_notif_system);
                    break;
                case 5:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_InCallVoice));
                    RemoteViews.setImageViewResource(R.id.imgInCallVoice, R.drawable.icn_notif_incallvoice);
                    break;
                case 6:
                    RemoteViews.setTextViewText(R.id.txtControlHeader, MyApplication.appContext.getString(R.string.txt_Bluetooth));
                    RemoteViews.setImageViewResource(R.id.imgBluetooth, R.drawable.icn_notif_bluetooth);
                    break;
            }

            // Same fill rule as the light branch, but with progresslevelFilledDark. For example,
            // controlLevel 7 fills all eight bars, and a value above 7 or below 0 fills none.
            switch (controlLevel)
            {
                case 0:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    break;
                case 1:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    break;
                case 2:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    break;
                case 3:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    break;
                case 4:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    break;
                case 5:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    break;
                case 6:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    break;
                case 7:
                    RemoteViews.setInt(R.id.imgLevel0, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel1, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel2, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel3, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel4, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel5, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel6, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    RemoteViews.setInt(R.id.imgLevel7, "setBackgroundColor", MyApplication.appContext.getResources().getColor(R.color.progresslevelFilledDark));
                    break;
            }
        }

        // Both variables are reused for every click target below. Each block creates a new Intent
        // before calling getBroadcast, so one button's extras never end up in the next button's
        // intent.
        PendingIntent pendingIntent;
        Intent intent;

        // Each PendingIntent gets its own request code. Intents that share component and action
        // but differ only in extras compare as equal, and FLAG_UPDATE_CURRENT would then overwrite
        // the extras of the earlier one. Without distinct codes, every level button would end up
        // sending the same level. The bases are: 50000/51000/52000 for the ringer buttons, 110000 to
        // 150000 for toolbar buttons, 190000 to 260000 for control selection, and 300000 to 370000
        // for levels. Each has controlID (0..6) added. For example, level 3 on control 2 uses
        // 330000 + 2 = 330002. The ranges stay disjoint only while controlID is below 1000.
        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        // The three ringer intents carry only an action and no extras, so the ringer mode is
        // conveyed by the action string alone.
        intent.setAction("action_ringer_vibrate");
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 52000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgRingerVibrate, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_ringer_silent");
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 51000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgRingerSilent, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_ringer_normal");
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 50000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgRingerNormal, pendingIntent);

        // Level clicks are attached to the viewLevel0..viewLevel7 containers, not to the imgLevel
        // bars painted above. Each sends action_set_current_volumelevel with the current controlID
        // and a new_volumelevel equal to its own index.
        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_volumelevel");
        intent.putExtra("args_control_id", controlID);
        // The level value is a constant per button. Tapping viewLevel7 always requests 7 for
        // whichever control was current when this panel was built, so the buttons only point at
        // another control after updateNotification runs again.
        intent.putExtra("new_volumelevel", 7);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 370000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.viewLevel7, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_volumelevel");
        intent.putExtra("args_control_id", controlID);
        intent.putExtra("new_volumelevel", 6);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 360000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.viewLevel6, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_volumelevel");
        intent.putExtra("args_control_id", controlID);
        intent.putExtra("new_volumelevel", 5);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 350000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.viewLevel5, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_volumelevel");
        intent.putExtra("args_control_id", controlID);
        intent.putExtra("new_volumelevel", 4);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 340000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.viewLevel4, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_volumelevel");
        intent.putExtra("args_control_id", controlID);
        intent.putExtra("new_volumelevel", 3);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 330000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.viewLevel3, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_volumelevel");
        intent.putExtra("args_control_id", controlID);
        intent.putExtra("new_volumelevel", 2);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 320000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.viewLevel2, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_volumelevel");
        intent.putExtra("args_control_id", controlID);
        intent.putExtra("new_volumelevel", 1);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 310000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.viewLevel1, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_volumelevel");
        intent.putExtra("args_control_id", controlID);
        intent.putExtra("new_volumelevel", 0);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 300000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.viewLevel0, pendingIntent);

        // Each of the seven control-selection buttons sends action_set_current_controls with a
        // fixed target in args_control_id. The targets follow the same 0..6 numbering as the
        // controlID switch above: Bluetooth is 6, in-call voice 5, and so on down to ring at 0.
        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_controls");
        intent.putExtra("args_control_id", 6);
        // The request code adds the current controlID, not the target. It therefore changes from
        // panel to panel while the target stays fixed; for example, with media current (2) this
        // Bluetooth button uses 260002.
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 260000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgBluetooth, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_controls");
        intent.putExtra("args_control_id", 5);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 250000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgInCallVoice, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_controls");
        intent.putExtra("args_control_id", 4);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 240000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgSystem, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_controls");
        intent.putExtra("args_control_id", 3);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 230000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgAlarm, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_controls");
        intent.putExtra("args_control_id", 2);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 220000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgMedia, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_controls");
        intent.putExtra("args_control_id", 1);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 210000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgNotification, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_set_current_controls");
        intent.putExtra("args_control_id", 0);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 190000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgRing, pendingIntent);

        // Each of the five toolbar intents (volume setting, stop, previous, next, floating panel)
        // carries the current controlID in args_control_id.
        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_open_volumesetting");
        intent.putExtra("args_control_id", controlID);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 120000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgVolumeSetting, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_stop_notification");
        intent.putExtra("args_control_id", controlID);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 130000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgStopNotification, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_previous_controls");
        intent.putExtra("args_control_id", controlID);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 140000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgPrevious, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_next_controls");
        intent.putExtra("args_control_id", controlID);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 150000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgNext, pendingIntent);

        intent = new Intent(MyApplication.appContext, ServiceCallReceiver.class);
        intent.setAction("action_floating_panel");
        intent.putExtra("args_control_id", controlID);
        // The floating-panel intent is the only one carrying snoozed_selected, and it always sets
        // it to 1.
        intent.putExtra("snoozed_selected", 1);
        pendingIntent = PendingIntent.getBroadcast(MyApplication.appContext, 110000 + controlID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews.setOnClickPendingIntent(R.id.imgFloatingPanel, pendingIntent);

        // A vibration pattern whose single entry is a zero delay, with no on-time after it, so it
        // vibrates for no time at all. It matters only where the builder's vibration applies; on
        // API 26+ the channel's disabled vibration takes over.
        long[] no_vibrate = {0};

        // isAppEnabled defaults to true, so the notification is posted unless the preference has
        // been set to false. In either branch the widgets below are still updated.
        if (MyApplication.preferences.getBoolean("isAppEnabled", true))
        {
            // StatusBarIconIndex defaults to 12 and is read here and again in the check below. The
            // small icon is whatever MyApplication.getStatusIcon returns for that index.
            int iconID = MyApplication.getStatusIcon(MyApplication.preferences.getInt("StatusBarIconIndex", 12));

            // Index 0 replaces the icon returned by getStatusIcon with R.drawable.fulltransparent.
            if (MyApplication.preferences.getInt("StatusBarIconIndex", 12) == 0)
            {
                iconID = R.drawable.fulltransparent;
            }
            // The collapsed and expanded views are the same RemoteViews, so the panel looks the
            // same in both states. Ongoing, together with auto-cancel off, keeps it from being
            // swiped away or dismissed by a tap. The title and text strings come from this
            // wrapper's base context, and the channel ID must equal the one registered in
            // createChannel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.appContext, "com.example.quickvolumecontrols.notif").setSmallIcon(iconID).setContent(RemoteViews).setCustomBigContentView(RemoteViews).setAutoCancel(false).setPriority(NotificationCompat.PRIORITY_MAX).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.app_subtitle)).setVibrate(no_vibrate).setOngoing(true);

            // With the fixed ID 954, each call replaces the previous panel instead of stacking a
            // new notification. The cancel in the else branch uses the same number.
            getNotificationManager().notify(954, builder.build());
        }
        else
        {
            // Removes any panel still showing from an earlier call made while the app was enabled.
            cancelNotification(954);
        }

        // notify has already been called above, so this visibility change is added for the widget
        // updates that follow.
        RemoteViews.setViewVisibility(R.id.imgStopNotification, View.GONE);
        // Finds every placed VolumeControlWidget instance. With none placed the array is empty and
        // the loop does nothing.
        int[] allWidgetIds = AppWidgetManager.getInstance(MyApplication.appContext).getAppWidgetIds(new ComponentName(MyApplication.appContext, VolumeControlWidget.class));

        for (int widgetId : allWidgetIds)
        {
            // Every widget gets the same RemoteViews, so all widgets show the control, level,
            // theme, layout and click targets of this call, with the stop button hidden.
            AppWidgetManager.getInstance(MyApplication.appContext).updateAppWidget(widgetId, RemoteViews);
        }
    }
}
