/*
 * Main screen: it applies the light or dark theme from preferences and hosts a flowing side drawer
 * with the menu fragment and a content area holding HomeFragment. Launch extras switch it to an
 * overlay-permission HomeFragment or a do-not-disturb access prompt. The toolbar switch stores
 * isAppEnabled and shows or cancels the volume notification. The drawer sits in a static field so
 * other classes can call closeDrawer, which ties it to the most recently created instance. The
 * first launch starts the intro screen; later launches go through the rating, invite and community
 * prompts in AppActions.
 */
package com.draritro.quickvolumecontrols;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.draritro.quickvolumecontrols.menu.MenuFragment;
import com.draritro.quickvolumecontrols.introlib.IntroActivity;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;

public class MainActivity extends AppCompatActivity implements ColorPickerDialogListener {

    /**
     * Set in onCreate, so closeDrawer needs onCreate to have run first.
     */
    private static FlowingDrawer drawer;
    private NotificationController volumeController;

    public static void closeDrawer() {
        drawer.closeMenu();
    }

    /**
     * The fragment manager restores an attached fragment after a configuration change, so a new
     * one is added only when none is found, avoiding a second copy.
     */
    private void addMenuFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        MenuFragment menuFragment = (MenuFragment) fragmentManager.findFragmentById(R.id.id_container_menu);
        if (menuFragment == null) {
            menuFragment = new MenuFragment();
            fragmentManager.beginTransaction().add(R.id.id_container_menu, menuFragment).commit();
        }
    }

    /**
     * Forwards color-picker results to the SettingsFragment found by its class-name tag, so that
     * fragment must be attached under that tag while a picker is open.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        ((SettingsFragment) getFragmentManager().findFragmentByTag(SettingsFragment.class.getName())).onColorSelected(dialogId, color);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icn_nav_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openMenu();
            }
        });
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/caviardreamsbold.ttf"));
        // The toolbar_title view shows the title in the bold font instead, so the default action
        // bar title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Asks for do-not-disturb policy access on Android N and later when it is not yet granted. The
     * dialog is built on MyApplication.currentActivity, which onCreate sets before any call here.
     * It cannot be cancelled by back or outside taps: OK opens the system access settings and
     * Cancel only closes it.
     */
    public void checkNotificationPolicy() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isNotificationPolicyAccessGranted()) {
            new AlertDialog.Builder(MyApplication.currentActivity)
                    .setMessage(getString(R.string.txt_donotdisturbPermission) + " " + getString(R.string.app_name) + ".")
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);
                        }
                    }).setNegativeButton(getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // handle back normally.
        if (drawer.isMenuOpen()) {
            drawer.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme((MyApplication.preferences.getBoolean("isDarkTheme", false)) ? R.style.ThemeBaseDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set before checkNotificationPolicy runs below, because its dialog is built on this
        // activity.
        MyApplication.currentActivity = MainActivity.this;

        volumeController = new NotificationController(this);

        drawer = (FlowingDrawer) findViewById(R.id.drawerlayout);
        drawer.setTouchMode(1);
        // Light theme gets the platinum drawer background, dark theme the accent color.
        drawer.setBackgroundColor(ContextCompat.getColor(this, (!MyApplication.preferences.getBoolean("isDarkTheme", false)) ? R.color.white_platinum : R.color.colorAccent));

        setupToolbar();
        addMenuFragment();

        // overlay_permission opens HomeFragment with that flag and returns early, skipping the
        // default fragment, the policy prompt and the intro or prompt logic.
        // action_set_notif_policy_permission shows the policy prompt and then continues.
        if (getIntent() != null && getIntent().getExtras() != null) {

            if (getIntent().getExtras().getBoolean("overlay_permission", false)) {
                HomeFragment fragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("overlay_permission", true);
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_main, fragment, fragment.getClass().getName())
                        .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                return;
            } else if (getIntent().getExtras().getBoolean("action_set_notif_policy_permission", false))
                checkNotificationPolicy();
        }

        getFragmentManager().beginTransaction()
                .replace(R.id.content_main, new HomeFragment(), HomeFragment.class.toString())
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();

        // The policy-permission extra has asked already, so the prompt is not stacked twice.
        if (getIntent() == null || !getIntent().getBooleanExtra("action_set_notif_policy_permission", false))
            checkNotificationPolicy();

        // The flag is stored before the intro starts, so the intro appears only on the first
        // launch; the rating, invite and community prompts are tried only on later launches.
        if (!MyApplication.preferences.getBoolean("isHelpShown", false)) {
            MyApplication.preferences.edit().putBoolean("isHelpShown", true).commit();
            startActivity(new Intent(this, IntroActivity.class));
        } else {
            AppActions.maybeAskRating(this);
            AppActions.maybeAskInvite(this);
            AppActions.maybeShowCommunityInvite(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.switch_menu, menu);

        // The switch is the action view of the toggleservice menu item.
        final SwitchCompat toggleSwitch = (SwitchCompat) MenuItemCompat.getActionView(menu.findItem(R.id.toggleservice));
        toggleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new switch state is stored, then read back to decide whether to post the
                // notification with the current ring volume or to cancel notification 954.
                MyApplication.preferences.edit().putBoolean("isAppEnabled", toggleSwitch.isChecked()).commit();

                if (MyApplication.preferences.getBoolean("isAppEnabled", false)) {
                    new NotificationController(MyApplication.appContext).updateNotification(0, AppActions.getRingVolumeLevel(MyApplication.appContext));
                } else {
                    NotificationController.cancelNotification(954);
                }
            }
        });

        // A missing isAppEnabled counts as enabled here, so a fresh install starts with the switch
        // on and the notification posted whenever the menu is created.
        if (MyApplication.preferences.getBoolean("isAppEnabled", true)) {
            toggleSwitch.setChecked(true);
            volumeController.updateNotification(0, AppActions.getRingVolumeLevel(MyApplication.appContext));
        } else {
            toggleSwitch.setChecked(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is treated as back, which closes an open drawer first.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
