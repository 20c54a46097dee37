/*
 * Tests the Home screen's rows on a freshly set-up MainActivity. Each helper taps a row, works the
 * dialog it opens, and reads back the stored preference, the on-screen summary or the posted panel
 * notification 954. The helpers idle the main looper before each lookup, so fragment and
 * notification work posted to the looper has already run.
 */
package com.draritro.quickvolumecontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The Home screen as MainActivity shows it at launch. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Built in a field initialiser, so each test gets a new activity that has already gone through
     * create, start and resume.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private View view(int id) {
        ShadowLooper.idleMainLooper();
        return activity.findViewById(id);
    }

    private AlertDialog tap(int rowId) {
        view(rowId).performClick();
        // Returns the dialog the row's click opened, which ShadowAlertDialog records as the latest
        // one shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Notification posted() {
        ShadowLooper.idleMainLooper();
        // 954 is the id the panel is posted under.
        return shadowOf(NotificationController.getNotificationManager()).getNotification(954);
    }

    private void enterSeconds(String text) {
        AlertDialog dialog = tap(R.id.viewPanelDuration);
        ((EditText) dialog.findViewById(R.id.txtInput)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog must close on the positive button even when the input is empty.
        assertFalse(dialog.isShowing());
    }

    private void assertSeconds(int expected) {
        assertEquals(expected, MyApplication.preferences.getInt("PanelDurationSeconds", 0));
        assertEquals(expected + "", ((TextView) view(R.id.txtPanelDuration)).getText().toString());
    }

    @Test
    public void autoHideDialogSavesRaisesBelowTwoAndKeepsOnEmpty() {
        // "9" is stored unchanged. "1" is raised to the floor of 2. Empty input keeps the previous
        // 2, and the summary text matches the stored value each time.
        enterSeconds("9");
        assertSeconds(9);
        enterSeconds("1");
        assertSeconds(2);
        enterSeconds("");
        assertSeconds(2);
    }

    private void pickIcon(int position) {
        AlertDialog dialog = tap(R.id.viewStatusBarIcon);
        GridView grid = (GridView) shadowOf(dialog).getView();
        // The click passes a freshly built cell view for that position, and the position is also
        // used as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickedStatusIconIsSavedPreviewedAndPostedWithZeroTransparent() {
        // Index 3 must be stored, posted as icn_status_3 and shown in the preview. Index 0 posts
        // the fulltransparent drawable instead.
        pickIcon(3);
        assertEquals(3, MyApplication.preferences.getInt("StatusBarIconIndex", -1));
        assertEquals(R.drawable.icn_status_3, posted().getSmallIcon().getResId());
        ImageView preview = (ImageView) view(R.id.imgStatusBarIconPreview);
        assertEquals(R.drawable.icn_status_3, shadowOf(preview.getDrawable()).getCreatedFromResId());

        pickIcon(0);
        assertEquals(R.drawable.fulltransparent, posted().getSmallIcon().getResId());
    }

    @Test
    public void leftHandRowFlipsItsSwitchAndRebuildsThePanel() {
        // With the default preferences, the panel uses the right-hand bottom layout.
        assertEquals(R.layout.volume_controls_notification_bottom, posted().contentView.getLayoutId());
        view(R.id.viewLeftHandMode).performClick();
        assertTrue(((SwitchCompat) view(R.id.chkLeftHandMode)).isChecked());
        assertTrue(MyApplication.preferences.getBoolean("isLeftHandMode", false));
        assertEquals(R.layout.volume_controls_notification_bottom_left, posted().contentView.getLayoutId());
    }

    private TextView snackbar() {
        return (TextView) view(android.support.design.R.id.snackbar_text);
    }

    @Test
    public void grantedOverlayResultHidesRowDividerAndSnackbar() {
        // Without overlay permission, both the row and a snackbar ask for it.
        assertTrue(view(R.id.viewOverlayPermission).isShown());
        assertEquals(activity.getString(R.string.txt_floatingPermission), snackbar().getText().toString());

        view(R.id.viewOverlayPermission).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The request targets this package's own overlay setting through a package: URI.
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // The screen updates only when the result arrives, so the permission is granted before the
        // result is delivered.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        // Delayed UI tasks are run as well, so any deferred view update has happened before the
        // checks.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(View.GONE, view(R.id.viewOverlayPermission).getVisibility());
        assertEquals(View.GONE, view(R.id.viewDeviderOverlay).getVisibility());
        // A null result means the snackbar's text view has left the hierarchy, not just that it is
        // empty.
        assertNull(snackbar());
    }
}
