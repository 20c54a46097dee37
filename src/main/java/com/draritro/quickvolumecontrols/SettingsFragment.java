/*
 * Builds the appearance and about screen. onCreateView inflates the layout, and initViews binds
 * each row, draws the stored notification colours, sets the theme switch and shows the installed
 * version name. onClick routes taps to the share chooser, store and developer pages, feedback
 * mail, or a colour picker; it also saves the dark theme flag and relaunches the app, or resets a
 * stored colour. onColorSelected takes the dialog id set when a picker was opened (1001 for the
 * dark theme colour, 1002 for the light one). Both it and the reset buttons redraw the matching
 * preview and refresh the notification.
 */
package com.draritro.quickvolumecontrols;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jrummyapps.android.colorpicker.ColorPickerDialog;

public class SettingsFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    private SwitchCompat darkThemeSwitch;
    private RelativeLayout darkThemeRow;
    private RelativeLayout darkThemeSwitchRow;
    private RelativeLayout lightThemeRow;
    private ImageView darkThemePreview;
    private ImageView lightThemePreview;
    private ImageView resetDarkThemeButton;
    private ImageView resetLightThemeButton;
    /**
     * Created in initViews, and used after every colour change to refresh the notification with
     * the current ring volume level.
     */
    private NotificationController panelUpdater;
    private ImageView ad1Image;
    private LinearLayout ad1Row;
    private LinearLayout adRow;
    private LinearLayout suggestionsRow;
    private LinearLayout rateRow;
    private LinearLayout moreAppsRow;
    private LinearLayout shareRow;
    /**
     * Must run before onClick or onColorSelected touch the preview and switch fields.
     */
    private void initViews(View view){
        ad1Image = (ImageView) view.findViewById(R.id.imgAd1);
        ad1Image.setOnClickListener(this);
        ad1Image.setImageResource(R.drawable.app_giveaway);
        ad1Row = (LinearLayout) view.findViewById(R.id.viewAd1);
        ad1Row.setOnClickListener(this);
        adRow = (LinearLayout) view.findViewById(R.id.viewAd);
        adRow.setOnClickListener(this);
        resetDarkThemeButton = (ImageView) view.findViewById(R.id.imgResetDarkTheme);
        resetDarkThemeButton.setOnClickListener(this);
        resetLightThemeButton = (ImageView) view.findViewById(R.id.imgResetLightTheme);
        resetLightThemeButton.setOnClickListener(this);
        panelUpdater = new NotificationController(MyApplication.appContext);
        darkThemeRow = (RelativeLayout) view.findViewById(R.id.viewDarkThemeColor);
        darkThemeRow.setOnClickListener(this);
        lightThemeRow = (RelativeLayout) view.findViewById(R.id.viewLightThemeColor);
        lightThemeRow.setOnClickListener(this);
        darkThemePreview = (ImageView) view.findViewById(R.id.imgDarkNotColorPreview);
        lightThemePreview = (ImageView) view.findViewById(R.id.imgLightNotColorPreview);
        // Each preview shows the stored colour, or colorAccent for dark and colorPrimary for light
        // when none is stored. onClick uses the same defaults for the pickers and the resets.
        showColorPreview(darkThemePreview, MyApplication.preferences.getInt("darkthemecolor",getResources().getColor(R.color.colorAccent)));
        showColorPreview(lightThemePreview, MyApplication.preferences.getInt("lightthemecolor",getResources().getColor(R.color.colorPrimary)));
        darkThemeSwitchRow = (RelativeLayout) view.findViewById(R.id.viewDarkTheme);
        darkThemeSwitchRow.setOnClickListener(this);
        darkThemeSwitch = (SwitchCompat) view.findViewById(R.id.chkDarkTheme);
        darkThemeSwitch.setOnClickListener(this);
        darkThemeSwitch.setChecked(MyApplication.preferences.getBoolean("isDarkTheme", false));
        moreAppsRow = (LinearLayout) view.findViewById(R.id.viewMoreApps);
        moreAppsRow.setOnClickListener(this);
        rateRow = (LinearLayout) view.findViewById(R.id.viewRate);
        rateRow.setOnClickListener(this);
        shareRow = (LinearLayout) view.findViewById(R.id.viewShare);
        shareRow.setOnClickListener(this);
        suggestionsRow = (LinearLayout) view.findViewById(R.id.viewSuggestions);
        suggestionsRow.setOnClickListener(this);
        TextView versionText = (TextView) view.findViewById(R.id.txtVersion);
        try {
            String pkgName = getActivity().getApplicationContext().getPackageName();
            // Flags 0 requests only the basic package info, which already includes versionName.
            String versionName = getActivity().getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0 ).versionName;
            versionText.setText(getActivity().getString(R.string.txt_Version) + versionName);
        }catch (PackageManager.NameNotFoundException e){
            // If the package lookup fails, the label ends with a question mark instead of a
            // version.
            versionText.setText(getActivity().getString(R.string.txt_Version)+"?");
        }
    }

    /**
     * Replaces the image with an oval filled with the given colour. The 100 by 100 intrinsic size
     * is the drawable's natural size when the view sizes itself from its content.
     */
    private void showColorPreview(ImageView view, int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicHeight(100);
        drawable.setIntrinsicWidth(100);
        drawable.getPaint().setColor(color);
        view.setImageDrawable(drawable);
    }

    /**
     * Saves a picked colour under the key that matches the picker's dialog id and redraws that
     * preview. Any other id returns early, so nothing is saved or refreshed.
     */
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId) {
            case 1001: {
                MyApplication.preferences.edit().putInt("darkthemecolor", color).commit();
                showColorPreview(darkThemePreview, color);
                break;
            }
            case 1002: {
                MyApplication.preferences.edit().putInt("lightthemecolor", color).commit();
                showColorPreview(lightThemePreview, color);
                break;
            }
            default:
                return;
        }
        // Reached only for ids 1001 and 1002, after the new colour is committed.
        panelUpdater.updateNotification(0, AppActions.getRingVolumeLevel(MyApplication.appContext));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.setting_layout, container,false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Starts this package's launch intent with NEW_TASK and CLEAR_TOP; it is called right after
     * the theme flag is committed.
     */
    private void restartApp(){
        Intent i = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewShare: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The shared text is the store listing address built from this app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + MyApplication.appContext.getPackageName());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.txt_Sharevia)));
                break;
            }
            case R.id.imgAd1:
            case R.id.viewAd1:{
                AppActions.openMarketApp("com.greatapps.appssalesfree");
                break;
            }
            case R.id.viewAd:{
                AppActions.openMarketApp("com.example.volumescheduler");
                break;
            }
            case R.id.viewDarkThemeColor:{
                // Id 1001 sends the chosen colour to the dark theme branch of onColorSelected. The
                // picker opens on the stored colour or the same colorAccent default the preview
                // uses.
                ColorPickerDialog.newBuilder().setDialogId(1001).setShowAlphaSlider(false).setAllowPresets(true).setColor(MyApplication.preferences.getInt("darkthemecolor", ContextCompat.getColor(getActivity(), R.color.colorAccent))).show(getActivity());
                break;
            }
            case R.id.viewLightThemeColor:{
                // Id 1002 pairs with the light theme branch, defaulting to colorPrimary as the
                // preview does.
                ColorPickerDialog.newBuilder().setDialogId(1002).setShowAlphaSlider(false).setAllowPresets(true).setColor(MyApplication.preferences.getInt("lightthemecolor", ContextCompat.getColor(getActivity(), R.color.colorPrimary))).show(getActivity());
                break;
            }
            case R.id.viewDarkTheme:{
                // Unlike the home screen rows, this row flips the switch's own current state
                // rather than the stored preference, then falls through to save it.
                darkThemeSwitch.setChecked(!darkThemeSwitch.isChecked());
            }
            case R.id.chkDarkTheme:{
                MyApplication.preferences.edit().putBoolean("isDarkTheme", darkThemeSwitch.isChecked()).commit();
                // Every change of the theme flag, from the row or the switch, relaunches the app
                // right after the save.
                restartApp();
                break;
            }
            case R.id.imgResetDarkTheme:{
                // Removing the key instead of writing a colour makes every later read fall back to
                // the default, which the redrawn preview then shows.
                MyApplication.preferences.edit().remove("darkthemecolor").commit();
                showColorPreview(darkThemePreview, MyApplication.preferences.getInt("darkthemecolor",getResources().getColor(R.color.colorAccent)));
                panelUpdater.updateNotification(0, AppActions.getRingVolumeLevel(MyApplication.appContext));
                break;
            }
            case R.id.imgResetLightTheme:{
                MyApplication.preferences.edit().remove("lightthemecolor").commit();

                showColorPreview(lightThemePreview, MyApplication.preferences.getInt("lightthemecolor",getResources().getColor(R.color.colorPrimary)));
                panelUpdater.updateNotification(0, AppActions.getRingVolumeLevel(MyApplication.appContext));
                break;
            }
            case R.id.viewRate:{
                AppActions.openAppMarketPage(getActivity());
                // Records that the rate row was tapped, once the store page has been opened.
                MyApplication.preferences.edit().putBoolean("isRateclicked", true).commit();
                break;
            }
            case R.id.viewSuggestions:{
                AppActions.sendFeedbackEmail();
                break;
            }
            case R.id.viewMoreApps:{
                AppActions.openDeveloperPage(getActivity());
                break;
            }
        }
    }
}
