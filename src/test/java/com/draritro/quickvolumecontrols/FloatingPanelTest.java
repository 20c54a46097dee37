/*
 * Posts the notification panel, taps its Float button through the shared click helper, and
 * inspects the overlay windows that the window-manager shadow records. Setup grants overlay
 * permission and posts control 0, so each test starts with a panel to tap. Tests then advance the
 * main looper to check auto-hide timing. Other tests store preferences before the click to check
 * which rows are visible and which theme colour is used.
 */
package com.draritro.quickvolumecontrols;

import static com.draritro.quickvolumecontrols.PanelClicks.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The panel's Float button, through ServiceCallReceiver and floatingPanelService. */
@RunWith(RobolectricTestRunner.class)
public class FloatingPanelTest {

    /**
     * JUnit creates a new instance for each test, so each test gets these fields fresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void postPanel() {
        // The permission is granted by default here, and withoutOverlayPermissionOnlyAToast turns
        // it back off.
        ShadowSettings.setCanDrawOverlays(true);
        new NotificationController(app).updateNotification(0, 0);
    }

    /**
     * Returns the views added to the window manager in the order they were added, so get(0) is the
     * first panel shown.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void panelShowsStreamsSetsMediaAndCloses() throws Exception {
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL};
        int[] bars = {R.id.seekBarPhone, R.id.seekBarNotification, R.id.seekBarMedia, R.id.seekBarAlarm, R.id.seekBarSystem, R.id.seekBarCall};
        for (int i = 0; i < 6; i++) {
            // Volumes 1 to 6 give each stream a unique value, for example 3 for music, so a bar
            // wired to the wrong stream fails.
            audio.setStreamVolume(streams[i], i + 1, 0);
        }
        ServiceController<? extends Service> floating = click(R.id.imgFloatingPanel);
        // The service has to go to the foreground under the app's first notification channel.
        assertEquals(NotificationController.getNotificationManager().getNotificationChannels().get(0).getId(),
                shadowOf(floating.get()).getLastForegroundNotification().getChannelId());
        View window = windows().get(0);
        for (int i = 0; i < 6; i++) {
            assertEquals("bar " + i, i + 1, ((SeekBar) window.findViewById(bars[i])).getProgress());
        }
        ((SeekBar) window.findViewById(R.id.seekBarMedia)).setProgress(6);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        window.findViewById(R.id.imgCloseFloat).performClick();
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
        // The window list is checked only after destroy, so removing the overlay is expected at
        // teardown and not at the close tap.
        floating.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void panelHidesAfterStoredSecondsAnd3sAfterAChange() throws Exception {
        MyApplication.preferences.edit().putInt("PanelDurationSeconds", 2).commit();
        ServiceController<? extends Service> floating = click(R.id.imgFloatingPanel);
        // With 2 stored seconds, the service is still running at 1.9 s and has stopped itself by
        // 2.0 s.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(floating.get()).isStoppedBySelf());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());

        floating = click(R.id.imgFloatingPanel);
        // The media bar changes 1 s after the second panel appears. If the hide waits 3 s from the
        // change, the panel must survive to 3.9 s and stop at 4.0 s, well past the stored 2 s.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((SeekBar) windows().get(windows().size() - 1).findViewById(R.id.seekBarMedia)).setProgress(3);
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(floating.get()).isStoppedBySelf());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
    }

    @Test
    public void withoutOverlayPermissionOnlyAToast() throws Exception {
        // This overrides the permission granted in setup.
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<? extends Service> floating = click(R.id.imgFloatingPanel);
        assertEquals(app.getString(R.string.txt_floatingPermission), ShadowToast.getTextOfLatestToast());
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
    }

    @Test
    public void storedAllSelectionShowsEveryRow() throws Exception {
        // A value read back from storage is equal to "ALL" but not the same object.
        MyApplication.preferences.edit().putString("SelectedItems", new String("ALL")).commit();
        click(R.id.imgFloatingPanel);
        // All six stream rows must be visible for a stored "ALL".
        for (int row : new int[] {R.id.viewRing, R.id.viewNotification, R.id.viewMedia, R.id.viewAlarm, R.id.viewSystem, R.id.viewVoice}) {
            assertEquals(View.VISIBLE, windows().get(0).findViewById(row).getVisibility());
        }
    }

    @Test
    public void darkThemeUsesTheDarkPanel() throws Exception {
        // The light and dark colours differ, so the background colour shows which one was picked.
        MyApplication.preferences.edit().putBoolean("isDarkTheme", true).putInt("darkthemecolor", 0xFF123456).putInt("lightthemecolor", 0xFFABCDEF).commit();
        click(R.id.imgFloatingPanel);
        // Exactly one window is expected, so the theme must not add a second one.
        assertEquals("panel windows", 1, windows().size());
        assertEquals(0xFF123456, ((ColorDrawable) windows().get(0).getBackground()).getColor());
    }
}
