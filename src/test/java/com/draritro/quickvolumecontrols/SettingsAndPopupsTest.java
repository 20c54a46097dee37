/*
 * Exercises the settings screen, the rating, feedback and invite popups and the prompt cycles of
 * AppActions by clicking real views and reading what the app started. Each check runs in the same
 * way: act on a view, idle the main looper so that posted work runs, then take the next started
 * activity or read the shared preferences. The launch() and settings() helpers clear activities
 * that were started during setup, so next() sees only what the test's own click caused. Prompt
 * tests record which call numbers opened a popup, so each cycle becomes one string that is
 * compared whole.
 */
package com.draritro.quickvolumecontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Settings from the drawer menu, the popups and the prompt cycles of AppActions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPopupsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling first lets clicks that post their startActivity run. The shadow then hands back the
     * oldest started activity that has not been taken yet, or null if there is none, and opened()
     * relies on that null.
     */
    private Intent next() {
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Clears whatever the activity started while it was being set up, so later next() calls
        // see only activities started by the test.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private MainActivity settings() {
        MainActivity activity = launch();
        // Opens the settings page through the drawer menu entry, the same way a user would reach
        // it.
        activity.findViewById(R.id.txtMenuSettings).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        // A store visit must also record isRateclicked, and that is the flag the rating prompt
        // checks before it stops asking.
        assertTrue(MyApplication.preferences.getBoolean("isRateclicked", false));
    }

    private int darkPanelColor() {
        // Inflates the content view of the posted notification 954 into a throwaway FrameLayout,
        // so the colour that was actually posted can be read.
        View panel = shadowOf(NotificationController.getNotificationManager()).getNotification(954)
                .contentView.apply(app, new FrameLayout(app));
        // The cast assumes that the panel background is a plain ColorDrawable.
        return ((ColorDrawable) panel.findViewById(R.id.viewMain).getBackground()).getColor();
    }

    @Test
    public void pickedDarkColourPaintsTheDarkPanelAndResetRemovesIt() {
        // The dark notification must be turned on before the pick, or the panel would not use the
        // dark theme colour.
        MyApplication.preferences.edit().putBoolean("isDarkNotification", true).commit();
        MainActivity activity = settings();
        activity.findViewById(R.id.viewDarkThemeColor).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("color-picker-dialog")).getDialog();
        GridView presets = (GridView) dialog.findViewById(com.jrummyapps.android.colorpicker.R.id.gridView);
        int picked = (Integer) presets.getAdapter().getItem(5);
        // The pick must differ from the accent colour, because the reset check below tells the two
        // states apart by that colour alone.
        assertFalse(picked == app.getColor(R.color.colorAccent));
        // Clicking the swatch only selects it. The positive button then confirms the choice, and
        // the idle lets the save and the panel update run.
        presets.getChildAt(5).findViewById(com.jrummyapps.android.colorpicker.R.id.cpv_color_panel_view).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(picked, MyApplication.preferences.getInt("darkthemecolor", 0));
        assertEquals(picked, darkPanelColor());

        activity.findViewById(R.id.imgResetDarkTheme).performClick();
        assertFalse(MyApplication.preferences.contains("darkthemecolor"));
        assertEquals(app.getColor(R.color.colorAccent), darkPanelColor());
    }

    @Test
    public void darkThemeSwitchSavesAndRestartsTheApp() {
        settings().findViewById(R.id.chkDarkTheme).performClick();
        assertTrue(MyApplication.preferences.getBoolean("isDarkTheme", false));
        Intent restart = next();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // The flags are masked, so extra flags are allowed as long as both NEW_TASK and CLEAR_TOP
        // are set.
        assertEquals(flags, restart.getFlags() & flags);
    }

    @Test
    public void rateRowOpensTheStorePage() {
        settings().findViewById(R.id.viewRate).performClick();
        assertStorePage(next());
    }

    @Test
    public void aboutShowsTheVersionAndItsRateButtonOpensTheStorePage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.txtMenuAbout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        activity.findViewById(R.id.btnRateUs).performClick();
        Intent store = next();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    /** Taps the bar inside the given star, as a finger would. */
    private void rate(int stars) {
        RatingPopupActivity popup = Robolectric.setupActivity(RatingPopupActivity.class);
        RatingBar bar = (RatingBar) popup.findViewById(R.id.ratingbar);
        // Aims at three quarters of the way into the given star, away from the star's edges. For
        // example, stars=4 gives paddingLeft + 3.75/5 = 75% of the content width, and stars=1
        // gives 15%.
        float x = bar.getPaddingLeft() + (stars - 0.25f) / 5 * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP are sent at the same time and the same point, so the bar sees a tap
            // rather than a drag. The y value is the bar's vertical middle.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
        // The rating must equal the star count exactly (delta 0), which confirms the tap landed in
        // the intended star.
        assertEquals(stars, bar.getRating(), 0f);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void ratingPopupSendsFourStarsToTheStoreAndOneStarToFeedback() {
        rate(4);
        assertStorePage(next());

        rate(1);
        assertEquals(FeedbackPopupActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void inviteImageSharesTheStoreLinkAndCloses() {
        InviteFriendsActivity popup = Robolectric.setupActivity(InviteFriendsActivity.class);
        popup.findViewById(R.id.invite_friends_image).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(popup.isFinishing());
    }

    /** Calls the prompt n times; lists each call number that started an activity, with its class. */
    private String opened(Runnable prompt, int calls) {
        StringBuilder opened = new StringBuilder();
        for (int call = 1; call <= calls; call++) {
            prompt.run();
            Intent started = next();
            if (started != null) {
                // getShortClassName keeps the leading dot for classes in the app's package, so
                // call 4 appends "4.RatingPopupActivity".
                opened.append(call).append(started.getComponent().getShortClassName());
            }
        }
        return opened.toString();
    }

    @Test
    public void promptCyclesOpenOnTheirCallsAndStopOnceAnswered() {
        final Activity activity = launch();
        Runnable rating = () -> AppActions.maybeAskRating(activity);
        // Across ten calls, the rating popup opens on calls 4 and 9. Once isRateclicked is set,
        // ten more calls open nothing.
        assertEquals("4.RatingPopupActivity9.RatingPopupActivity", opened(rating, 10));
        MyApplication.preferences.edit().putBoolean("isRateclicked", true).commit();
        assertEquals("", opened(rating, 10));

        assertEquals("16.InviteFriendsActivity33.InviteFriendsActivity",
                opened(() -> AppActions.maybeAskInvite(activity), 33));

        Runnable community = () -> AppActions.maybeShowCommunityInvite(activity);
        String invite = ".GoogleCommunityInviteActivity";
        // The community invite opens on calls 2, 9 and 13. After isGPlusclicked is set, it stops
        // opening.
        assertEquals("2" + invite + "9" + invite + "13" + invite, opened(community, 13));
        MyApplication.preferences.edit().putBoolean("isGPlusclicked", true).commit();
        assertEquals("", opened(community, 11));
    }
}
