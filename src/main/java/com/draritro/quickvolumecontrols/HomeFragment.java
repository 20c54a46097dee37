/*
 * Builds the home settings screen. onCreateView inflates the layout and calls initViews, which
 * binds each row and switch, registers this fragment as their click listener and loads their
 * starting state from MyApplication.preferences. onClick then routes every tap by view id and
 * writes the changed value back under the same preference key. For settings that affect the
 * notification, it also asks the NotificationController to refresh it with the current ring volume
 * level. On Android M and later, the overlay permission row stays visible with a shake animation
 * and an indefinite snackbar until onActivityResult finds the permission granted; earlier versions
 * hide the row at once.
 */
package com.draritro.quickvolumecontrols;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private View overlayDivider;
    private RelativeLayout overlayPermissionRow;
    private SwitchCompat systemOverlaySwitch;
    private RelativeLayout panelDurationRow;
    private RelativeLayout statusBarIconRow;
    private FontTextView panelDurationText;
    private ImageView statusBarIconPreview;
    /**
     * Created in initViews from the application context. Each notification-related setting calls
     * updateNotification(0, ring level) on it right after committing its preference.
     */
    private NotificationController panelUpdater;
    /**
     * Set only when the overlay permission is missing on M or later, and null otherwise, which is
     * why onActivityResult checks it before dismissing.
     */
    private Snackbar permissionSnackbar;
    private RelativeLayout showSystemUiRow;
    private SwitchCompat showSystemUiSwitch;
    private RelativeLayout darkNotificationRow;
    private SwitchCompat darkNotificationSwitch;
    private RelativeLayout leftHandRow;
    private SwitchCompat leftHandSwitch;
    private RelativeLayout topRow;
    private SwitchCompat topSwitch;
    private RelativeLayout closeOnTapRow;
    private SwitchCompat closeOnTapSwitch;
    /**
     * Read once in initViews. It chooses which accent colour tints the status bar icon preview,
     * both at start and after a new icon is picked.
     */
    private boolean isDarkTheme;
    private FontTextView heading1Text;
    private FontTextView heading2Text;

    /**
     * Holds the icon picker dialog so the grid's item listener, which is built before the dialog
     * exists, can dismiss it.
     */
    private AlertDialog iconDialog = null;

    /**
     * Must run before anything reads the fields, because onClick, the duration dialog and
     * onCreateView all use the views it finds. Each switch starts from the same key and default
     * that onClick later toggles and saves.
     */
    private void initViews(View view) {
        overlayDivider = view.findViewById(R.id.viewDeviderOverlay);
        overlayPermissionRow = (RelativeLayout) view.findViewById(R.id.viewOverlayPermission);
        overlayPermissionRow.setOnClickListener(this);
        systemOverlaySwitch = (SwitchCompat) view.findViewById(R.id.chkSystemOverlay);
        systemOverlaySwitch.setOnClickListener(this);
        panelDurationRow = (RelativeLayout) view.findViewById(R.id.viewPanelDuration);
        panelDurationRow.setOnClickListener(this);
        panelDurationText = (FontTextView) view.findViewById(R.id.txtPanelDuration);
        // Shows the stored auto-hide duration in seconds, defaulting to 5 when none is stored.
        // Appending an empty string turns the int into text.
        panelDurationText.setText(MyApplication.preferences.getInt("PanelDurationSeconds", 5) + "");
        isDarkTheme = MyApplication.preferences.getBoolean("isDarkTheme", false);
        panelUpdater = new NotificationController(MyApplication.appContext);
        statusBarIconPreview = (ImageView) view.findViewById(R.id.imgStatusBarIconPreview);
        statusBarIconRow = (RelativeLayout) view.findViewById(R.id.viewStatusBarIcon);
        statusBarIconRow.setOnClickListener(this);
        // Position 12 is the default icon index. The picker dialog writes the chosen grid position
        // under this same key.
        int iconId = MyApplication.getStatusIcon(MyApplication.preferences.getInt("StatusBarIconIndex", 12));
        Drawable drawable = getActivity().getResources().getDrawable(iconId);
        // MULTIPLY blends the accent colour with the icon's pixels, so the preview tint follows
        // the theme. The picker listener repeats the same branch.
        if (isDarkTheme)
            drawable.setColorFilter(new PorterDuffColorFilter(getActivity().getResources().getColor(R.color.colorAccentForDarkTheme), PorterDuff.Mode.MULTIPLY));
        else
            drawable.setColorFilter(new PorterDuffColorFilter(getActivity().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
        statusBarIconPreview.setImageDrawable(drawable);
        heading1Text = (FontTextView) view.findViewById(R.id.txtHeading1);
        heading2Text = (FontTextView) view.findViewById(R.id.txtHeading2);

        showSystemUiRow = (RelativeLayout) view.findViewById(R.id.viewShowSystemUI);
        showSystemUiRow.setOnClickListener(this);
        showSystemUiSwitch = (SwitchCompat) view.findViewById(R.id.chkShowSystemUI);
        showSystemUiSwitch.setOnClickListener(this);
        // Show system UI is the only toggle here that defaults to on. Its row handler uses the
        // same true default, so the first row tap turns it off.
        showSystemUiSwitch.setChecked(MyApplication.preferences.getBoolean("isShowSystemUI", true));

        darkNotificationRow = (RelativeLayout) view.findViewById(R.id.viewDarkNotification);
        darkNotificationRow.setOnClickListener(this);
        darkNotificationSwitch = (SwitchCompat) view.findViewById(R.id.chkDarkNotification);
        darkNotificationSwitch.setOnClickListener(this);
        darkNotificationSwitch.setChecked(MyApplication.preferences.getBoolean("isDarkNotification", false));

        leftHandRow = (RelativeLayout) view.findViewById(R.id.viewLeftHandMode);
        leftHandRow.setOnClickListener(this);
        leftHandSwitch = (SwitchCompat) view.findViewById(R.id.chkLeftHandMode);
        leftHandSwitch.setOnClickListener(this);
        leftHandSwitch.setChecked(MyApplication.preferences.getBoolean("isLeftHandMode", false));

        topRow = (RelativeLayout) view.findViewById(R.id.viewTop);
        topRow.setOnClickListener(this);
        topSwitch = (SwitchCompat) view.findViewById(R.id.chkTop);
        topSwitch.setOnClickListener(this);
        topSwitch.setChecked(MyApplication.preferences.getBoolean("isToggleOnTop", false));

        closeOnTapRow = (RelativeLayout) view.findViewById(R.id.viewCloseOnTap);
        closeOnTapRow.setOnClickListener(this);
        closeOnTapSwitch = (SwitchCompat) view.findViewById(R.id.chkCloseOnTap);
        closeOnTapSwitch.setOnClickListener(this);
        closeOnTapSwitch.setChecked(MyApplication.preferences.getBoolean("isCloseOnTap", false));

        // Settings.canDrawOverlays exists only from M onward, so the version check must
        // short-circuit first. Below M no runtime check is made and the row is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MyApplication.appContext)) {
            // Shake the permission row to draw attention to it
            ObjectAnimator.ofFloat(overlayPermissionRow, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(2000).start();
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
            // LENGTH_INDEFINITE keeps the prompt on screen until onActivityResult dismisses it
            // once the permission is present.
            permissionSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.txt_floatingPermission), Snackbar.LENGTH_INDEFINITE);
            permissionSnackbar.show();
        } else {
            overlayPermissionRow.setVisibility(View.GONE);
            overlayDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a dialog whose field is prefilled with the stored duration. Only the OK button saves;
     * Cancel just dismisses.
     */
    public void showPanelDurationDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getString(R.string.txt_AutoHidePanel));
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.input_layout, null, false);
        final EditText text = (EditText) v.findViewById(R.id.txtInput);
        text.setText(MyApplication.preferences.getInt("PanelDurationSeconds", 5) + "");
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Asks the dialog window to keep the soft keyboard visible once the field
                    // gains focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.setView(v);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field leaves the stored value untouched and the dialog simply closes.
                if (text.getText().length() > 0) {
                    int val = Integer.valueOf(text.getText().toString());
                    // Minimum auto-hide duration is 2 seconds
                    if (val < 2) {
                        val = 2;
                    }
                    // Entering 0 or 1 saves 2, while 10 is saved unchanged. commit writes
                    // synchronously before the row text is updated to match.
                    MyApplication.preferences.edit().putInt("PanelDurationSeconds", val).commit();
                    panelDurationText.setText(val + "");
                }
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back presses and outside taps cannot close the dialog, so it ends only through one of
        // its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(MyApplication.appContext)) {
                overlayPermissionRow.setVisibility(View.GONE);
                overlayDivider.setVisibility(View.GONE);
                if (permissionSnackbar != null)
                    permissionSnackbar.dismiss();
            }
        } else {
            overlayPermissionRow.setVisibility(View.GONE);
            overlayDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Row taps toggle their switch, then fall through to save the switch state
        switch (v.getId()) {
            // Both the switch and its row open the system overlay permission page for this
            // package, with the outcome handled in onActivityResult.
            case R.id.chkSystemOverlay:
            case R.id.viewOverlayPermission: {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 1234);
                break;
            }
            case R.id.viewPanelDuration: {
                showPanelDurationDialog();
                break;
            }
            case R.id.viewLeftHandMode: {
                // The new state is the inverse of the stored preference, not of the switch, with
                // the same default the switch was first drawn with.
                leftHandSwitch.setChecked(!MyApplication.preferences.getBoolean("isLeftHandMode", false));
            }
            case R.id.chkLeftHandMode: {
                // After a row tap, this saves the state just set above. After a direct switch tap,
                // it saves the state the switch already toggled to on its own.
                MyApplication.preferences.edit().putBoolean("isLeftHandMode", leftHandSwitch.isChecked()).commit();
                // Refreshes the notification through the controller once the new value is
                // committed, passing 0 and the current ring volume level.
                panelUpdater.updateNotification(0, AppActions.getRingVolumeLevel(MyApplication.appContext));
                break;
            }
            case R.id.viewShowSystemUI: {
                showSystemUiSwitch.setChecked(!MyApplication.preferences.getBoolean("isShowSystemUI", true));
            }
            case R.id.chkShowSystemUI: {
                MyApplication.preferences.edit().putBoolean("isShowSystemUI", showSystemUiSwitch.isChecked()).commit();
                // This setting, like close on tap below, is only saved; no notification refresh
                // follows.
                break;
            }
            case R.id.viewDarkNotification: {
                darkNotificationSwitch.setChecked(!MyApplication.preferences.getBoolean("isDarkNotification", false));
            }
            case R.id.chkDarkNotification: {
                MyApplication.preferences.edit().putBoolean("isDarkNotification", darkNotificationSwitch.isChecked()).commit();
                panelUpdater.updateNotification(0, AppActions.getRingVolumeLevel(MyApplication.appContext));
                break;
            }
            case R.id.viewTop: {
                topSwitch.setChecked(!MyApplication.preferences.getBoolean("isToggleOnTop", false));
            }
            case R.id.chkTop: {
                MyApplication.preferences.edit().putBoolean("isToggleOnTop", topSwitch.isChecked()).commit();
                panelUpdater.updateNotification(0, AppActions.getRingVolumeLevel(MyApplication.appContext));
                break;
            }
            case R.id.viewCloseOnTap: {
                closeOnTapSwitch.setChecked(!MyApplication.preferences.getBoolean("isCloseOnTap", false));
            }
            case R.id.chkCloseOnTap: {
                MyApplication.preferences.edit().putBoolean("isCloseOnTap", closeOnTapSwitch.isChecked()).commit();
                break;
            }
            case R.id.viewStatusBarIcon: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                GridView gridList = new GridView(getActivity());
                // The adapter receives the full icon list, so a grid position is the same index
                // passed to getStatusIcon and stored as StatusBarIconIndex.
                StatusBarIconAdapter adapter = new StatusBarIconAdapter(getActivity(), MyApplication.getStatusIcons());
                // The grid background is always colorAccent whatever the theme, while the adapter
                // tints the icons with colorPrimary.
                gridList.setBackgroundColor(getActivity().getResources().getColor(R.color.colorAccent));
                gridList.setAdapter(adapter);
                gridList.setNumColumns(3);
                gridList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
                gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Called on every icon pick, before the choice is applied.
                        AppActions.maybeShowRatePrompt(getActivity());
                        int iconId = MyApplication.getStatusIcon(position);
                        Drawable drawable = getActivity().getResources().getDrawable(iconId);
                        if (isDarkTheme)
                            drawable.setColorFilter(new PorterDuffColorFilter(getActivity().getResources().getColor(R.color.colorAccentForDarkTheme), PorterDuff.Mode.MULTIPLY));
                        else
                            drawable.setColorFilter(new PorterDuffColorFilter(getActivity().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
                        statusBarIconPreview.setImageDrawable(drawable);
                        // Stores the raw grid position, the value initViews later passes to
                        // getStatusIcon when the screen is rebuilt.
                        MyApplication.preferences.edit().putInt("StatusBarIconIndex", position).commit();
                        panelUpdater.updateNotification(0, AppActions.getRingVolumeLevel(MyApplication.appContext));
                        // iconDialog is assigned before show(), so it is already set when any grid
                        // item can be tapped.
                        iconDialog.dismiss();
                    }
                });
                dialogBuilder.setView(gridList);
                iconDialog = dialogBuilder.create();
                iconDialog.show();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.home_fragment, container, false);
        // Must come before the typeface calls, since initViews assigns heading1Text and
        // heading2Text.
        initViews(viewGroup);
        // Loads the bundled bold font from assets on each view creation and applies it to both
        // headings.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/caviardreamsbold.ttf");
        heading1Text.setTypeface(tf);
        heading2Text.setTypeface(tf);
        return viewGroup;
    }

}
