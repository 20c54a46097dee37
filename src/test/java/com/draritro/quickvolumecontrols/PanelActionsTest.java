/*
 * Posts the panel for a chosen control, presses one of its buttons through the shared click
 * helper, and checks what notificationActionService leaves behind. That includes the audio state,
 * started activities, broadcasts and the redrawn panel. The last two tests build the app widget
 * from its provider, to check its version of the same layout and that its declared minimum size
 * holds the measured panel.
 */
package com.draritro.quickvolumecontrols;

import static com.draritro.quickvolumecontrols.PanelClicks.click;
import static com.draritro.quickvolumecontrols.PanelClicks.panel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Each panel button, from its own PendingIntent through notificationActionService. */
@RunWith(RobolectricTestRunner.class)
public class PanelActionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    private void post(int control) {
        // Posts panel 954 for this control at level 0. Control ids run 0 to 6, from Ring to
        // Bluetooth.
        new NotificationController(app).updateNotification(control, 0);
    }

    private String header(View panel) {
        return ((TextView) panel.findViewById(R.id.txtControlHeader)).getText().toString();
    }

    @Test
    public void levelTapSetsStreamAndRedrawsBars() throws Exception {
        // With a maximum of 14 the step is 14 / 7 = 2. Level 5 sets 5 * 2 = 10, and reading back
        // 10 / 2 = 5 redraws five filled bars plus bar 0.
        shadowOf(audio).setStreamMaxVolume(14); // two steps a level
        post(2);
        click(R.id.viewLevel5);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        View panel = panel();
        // Control 2 is media, so the redrawn header must read Media.
        assertEquals(app.getString(R.string.txt_Media), header(panel));
        int filled = app.getColor(R.color.progresslevelFilledLight);
        for (int i = 0; i < 8; i++) {
            View bar = panel.findViewById(app.getResources().getIdentifier("imgLevel" + i, "id", app.getPackageName()));
            // Bars 0 to 5 are filled and bars 6 and 7 are not.
            assertEquals("bar " + i, i <= 5, ((ColorDrawable) bar.getBackground()).getColor() == filled);
        }
    }

    @Test
    public void controlButtonsSelectAndWrap() throws Exception {
        post(6);
        // Next from control 6 wraps to (6 + 1) % 7 = 0, Ring. Previous from 0 gives (0 + 6) % 7 =
        // 6, Bluetooth. The alarm button selects its control directly.
        click(R.id.imgNext);
        assertEquals(app.getString(R.string.txt_Ring), header(panel()));
        click(R.id.imgPrevious);
        assertEquals(app.getString(R.string.txt_Bluetooth), header(panel()));
        click(R.id.imgAlarm);
        assertEquals(app.getString(R.string.txt_Alarm), header(panel()));
    }

    @Test
    public void vibrateAndNormalSetTheirRingerModes() throws Exception {
        post(0);
        click(R.id.imgRingerVibrate);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        click(R.id.imgRingerNormal);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void silentNeedsPolicyAccess() throws Exception {
        post(0);
        // Without policy access, the button only opens MainActivity with the permission extra, and
        // the ringer stays normal.
        click(R.id.imgRingerSilent);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.getBooleanExtra("action_set_notif_policy_permission", false));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf(NotificationController.getNotificationManager()).setNotificationPolicyAccessGranted(true);
        click(R.id.imgRingerSilent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void volumeSettingOpensSoundSettings() throws Exception {
        post(0);
        click(R.id.imgVolumeSetting);
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void stopCancelsPanelAndDisablesApp() throws Exception {
        // Enabled is set first, so the false read afterwards comes from the stop button.
        MyApplication.preferences.edit().putBoolean("isAppEnabled", true).commit();
        post(0);
        click(R.id.imgStopNotification);
        assertNull(shadowOf(NotificationController.getNotificationManager()).getNotification(954));
        assertFalse(MyApplication.preferences.getBoolean("isAppEnabled", true));
    }

    @Test
    public void closeOnTapClosesTheShade() throws Exception {
        post(0);
        // isCloseOnTap defaults to false, so the first ringer tap must not send the close
        // broadcast.
        click(R.id.imgRingerVibrate);
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction())));
        MyApplication.preferences.edit().putBoolean("isCloseOnTap", true).commit();
        click(R.id.imgRingerVibrate);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction())));
    }

    @Test
    public void handAndTogglePrefsPickTheLayout() {
        // Each row holds left-hand mode, toggle-on-top and the expected layout; the panel is
        // reposted after each preference change.
        int[][] cases = {
                {0, 0, R.layout.volume_controls_notification_bottom},
                {1, 0, R.layout.volume_controls_notification_bottom_left},
                {0, 1, R.layout.volume_controls_notification},
                {1, 1, R.layout.volume_controls_notification_left}};
        for (int[] c : cases) {
            MyApplication.preferences.edit().putBoolean("isLeftHandMode", c[0] == 1).putBoolean("isToggleOnTop", c[1] == 1).commit();
            post(0);
            assertEquals(c[2], shadowOf(NotificationController.getNotificationManager()).getNotification(954).contentView.getLayoutId());
        }
    }

    @Test
    public void widgetShowsPanelWithoutStopButton() {
        // The widget reuses the bottom layout, hides the stop button and starts with bar 0 filled.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(VolumeControlWidget.class, R.layout.volume_controls_notification_bottom);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.imgStopNotification).getVisibility());
        assertEquals(app.getColor(R.color.progresslevelFilledLight), ((ColorDrawable) widget.findViewById(R.id.imgLevel0).getBackground()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics for the header's height
    public void widgetMinimumSizeHoldsWholePanel() throws Exception {
        XmlResourceParser xml = app.getResources().getXml(R.xml.volume_control_widget_info);
        // The first start tag is the root element of the widget info, which carries minWidth and
        // minHeight.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        TypedArray size = app.getResources().obtainAttributes(xml, new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(VolumeControlWidget.class, R.layout.volume_controls_notification_bottom);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // The width is fixed at minWidth and the height is left unconstrained, so the measured
        // height is what the content needs.
        widget.measure(View.MeasureSpec.makeMeasureSpec(size.getDimensionPixelSize(0, 0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(widget.getMeasuredHeight() + " > minHeight", widget.getMeasuredHeight() <= size.getDimensionPixelSize(1, 0));
    }
}
