package com.draritro.quickvolumecontrols;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

/**
 * Started-only service that carries out one panel action sent by ServiceCallReceiver, redraws the
 * panel through NotificationController and stops itself.
 */
public class notificationActionService extends Service
{
    /**
     * The stream of each control id 0..6. Stream 6 is Bluetooth SCO, which AudioManager does not
     * name publicly.
     */
    private static final int[] STREAMS = {AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL, 6};

    AudioManager audioManager;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Not bindable; driven only through start commands.
        return null;
    }

    /**
     * Volume steps per level, on the scale of AppActions.getRingVolumeLevel (max / 7). It is at
     * least 1, so a stream with fewer than 7 steps never divides by zero.
     */
    private int getStep(int stream)
    {
        return Math.max(audioManager.getStreamMaxVolume(stream) / 7, 1);
    }

    private int getLevel(int stream)
    {
        return Math.min(audioManager.getStreamVolume(stream) / getStep(stream), 7);
    }

    private void setLevel(int stream, int level, int flags)
    {
        audioManager.setStreamVolume(stream, Math.min(level * getStep(stream), audioManager.getStreamMaxVolume(stream)), flags);
    }

    private void redraw(int controlID)
    {
        new NotificationController(this).updateNotification(controlID, getLevel(STREAMS[controlID]));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Started with startForegroundService, so it has to enter the foreground at once. The
            // id differs from the panel's 954, which stopForeground below must leave posted.
            Notification notification = new Notification.Builder(this, "com.example.quickvolumecontrols.notif").setContentTitle("").setContentText("").build();
            startForeground(94445, notification);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int controlID = intent.getIntExtra("args_control_id", 0);
        boolean isTap = false;

        switch (intent.getAction())
        {
            case "action_set_current_controls":
                redraw(controlID);
                break;
            case "action_previous_controls":
                redraw((controlID + 6) % 7);
                break;
            case "action_next_controls":
                redraw((controlID + 1) % 7);
                break;
            case "action_set_current_volumelevel":
                setLevel(STREAMS[controlID], intent.getIntExtra("new_volumelevel", 0), MyApplication.preferences.getBoolean("isShowSystemUI", true) ? AudioManager.FLAG_SHOW_UI : 0);
                redraw(controlID);
                isTap = true;
                break;
            case "action_ringer_normal":
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                redraw(0);
                isTap = true;
                break;
            case "action_ringer_silent":
                // Silent needs notification-policy access on N and later; MainActivity asks for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted())
                {
                    startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("action_set_notif_policy_permission", true));
                }
                else
                {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    redraw(0);
                }
                isTap = true;
                break;
            case "action_ringer_vibrate":
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                redraw(0);
                isTap = true;
                break;
            case "action_open_volumesetting":
                startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "action_stop_notification":
                MyApplication.preferences.edit().putBoolean("isAppEnabled", false).commit();
                NotificationController.cancelNotification(954);
                break;
        }

        // Closes the notification shade after a level or ringer tap, as ServiceCallReceiver does
        // for the floating panel.
        if (isTap && MyApplication.preferences.getBoolean("isCloseOnTap", false))
        {
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        // Removes only the foreground notification 94445; the panel 954 stays posted.
        stopForeground(true);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
