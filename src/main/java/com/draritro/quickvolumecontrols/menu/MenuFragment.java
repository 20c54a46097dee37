/*
 * Inflates the drawer menu and makes this fragment the one click listener for its three rows.
 * onClick maps the tapped row's id to a new fragment and a tag, swaps that fragment into
 * content_main with a fade, and then asks MainActivity to close the drawer.
 */
package com.draritro.quickvolumecontrols.menu;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritro.quickvolumecontrols.AboutAppFragment;
import com.draritro.quickvolumecontrols.HomeFragment;
import com.draritro.quickvolumecontrols.MainActivity;
import com.draritro.quickvolumecontrols.R;
import com.draritro.quickvolumecontrols.SettingsFragment;

/**
 * The drawer's menu: one row for each screen. A tap shows that screen in content_main, under the
 * tag the rest of the app looks it up by, and closes the drawer.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.menu_layout, container, false);
        view.findViewById(R.id.txtMenuHome).setOnClickListener(this);
        view.findViewById(R.id.txtMenuSettings).setOnClickListener(this);
        view.findViewById(R.id.txtMenuAbout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        String tag;
        switch (v.getId()) {
            case R.id.txtMenuSettings:
                fragment = new SettingsFragment();
                tag = SettingsFragment.class.getName();
                break;
            case R.id.txtMenuAbout:
                fragment = new AboutAppFragment();
                tag = AboutAppFragment.class.getName();
                break;
            // Every id other than the Settings and About rows lands here, including the Home row.
            default:
                // MainActivity adds Home under the class's toString().
                fragment = new HomeFragment();
                // Class.toString() gives "class " followed by the full name, so this tag differs
                // from the getName() tags used by the other rows.
                tag = HomeFragment.class.toString();
                break;
        }
        // replace removes whatever fragment content_main holds, so only one screen sits there at a
        // time. The swap is committed asynchronously and lands on a later main-loop pass.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_main, fragment, tag)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
        MainActivity.closeDrawer();
    }
}
