/*
 * Tests MainActivity's launch behaviour and top-level navigation. The cases cover the one-time
 * intro and the rating counter, the policy-access prompt, the overlay-permission entry extra, the
 * toolbar switch that posts or cancels panel 954, and the drawer opened through the toolbar's
 * button. Stored preferences are kept between launches within one test, so launching twice models
 * a second app start.
 */
package com.draritro.quickvolumecontrols;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.draritro.quickvolumecontrols.introlib.IntroActivity;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        // setup() runs create, start and resume, and idling lets work posted during those steps
        // finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private FlowingDrawer openDrawer(MainActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The navigation button is an ImageButton child of the toolbar; clicking each such child
        // avoids relying on its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        FlowingDrawer drawer = (FlowingDrawer) activity.findViewById(R.id.drawerlayout);
        assertTrue(drawer.isMenuOpen());
        return drawer;
    }

    private boolean isPanelPosted() {
        return shadowOf(NotificationController.getNotificationManager()).getNotification(954) != null;
    }

    @Test
    public void firstLaunchOpensIntroOnceAndLaterLaunchesCountRatingAsks() {
        // On the first launch the intro is started, isHelpShown is set, and the rating-ask counter
        // stays at 0.
        MainActivity first = launch();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(MyApplication.preferences.getBoolean("isHelpShown", false));
        assertEquals(0, MyApplication.preferences.getInt("countofratingask", 0));

        // On the second launch no activity is started and the counter rises to 1.
        launch();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, MyApplication.preferences.getInt("countofratingask", 0));
    }

    @Test
    public void launchAsksForPolicyAccessUntilItIsGranted() {
        launch();
        // Clears the intro start so the next started activity read is the settings screen the
        // prompt opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Resetting makes the null check below see only the dialogs from the second launch.
        ShadowAlertDialog.reset();
        shadowOf(NotificationController.getNotificationManager()).setNotificationPolicyAccessGranted(true);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void overlayPermissionExtraShowsHomeAndSkipsTheIntro() {
        // The overlay_permission extra opens Home directly; it is found under getName(), the intro
        // is not started, and isHelpShown is left false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("overlay_permission", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getFragmentManager().findFragmentByTag(HomeFragment.class.getName()).isAdded());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(MyApplication.preferences.getBoolean("isHelpShown", false));
    }

    @Test
    public void appSwitchPostsAndCancelsThePanel() {
        MainActivity activity = launch();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The switch is the action view of the toggleservice menu item and starts checked with the
        // panel posted.
        SwitchCompat toggle = (SwitchCompat) toolbar.getMenu().findItem(R.id.toggleservice).getActionView();
        assertTrue(toggle.isChecked());
        assertTrue(isPanelPosted());

        // Each tap flips isAppEnabled and posts or cancels notification 954 to match.
        toggle.performClick();
        assertFalse(MyApplication.preferences.getBoolean("isAppEnabled", true));
        assertFalse(isPanelPosted());

        toggle.performClick();
        assertTrue(MyApplication.preferences.getBoolean("isAppEnabled", false));
        assertTrue(isPanelPosted());
    }

    @Test
    public void menuRowShowsSettingsUnderItsClassNameAndClosesTheDrawer() {
        MainActivity activity = launch();
        FlowingDrawer drawer = openDrawer(activity);

        // Tapping the Settings row must put a SettingsFragment in content_main, tagged with its
        // getName(), and close the drawer.
        activity.findViewById(R.id.txtMenuSettings).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof SettingsFragment);
        assertTrue(activity.getFragmentManager().findFragmentByTag(SettingsFragment.class.getName()).isAdded());
        assertFalse(drawer.isMenuOpen());
    }

    @Test
    public void backClosesAnOpenDrawerAndKeepsTheActivity() {
        MainActivity activity = launch();
        FlowingDrawer drawer = openDrawer(activity);

        // Back with the drawer open only closes it; the activity does not finish and the home
        // content stays visible.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertFalse(drawer.isMenuOpen());
        assertFalse(activity.isFinishing());
        View home = activity.findViewById(R.id.coordinatorLayout);
        assertTrue(home.isShown());
    }
}
