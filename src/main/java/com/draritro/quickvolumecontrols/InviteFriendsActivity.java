/*
 * Shows a title-less invite popup with two tap targets. The close control only finishes the
 * activity. The image builds a plain-text send intent carrying the app's store link, opens it in a
 * chooser and then finishes, so the popup does not stay behind the share sheet.
 */
package com.draritro.quickvolumecontrols;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class InviteFriendsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invite_friends_popup);

        findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteFriendsActivity.this.finish();
            }
        });

        findViewById(R.id.invite_friends_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same share as the Settings share row: the app's store link in a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // getPackageName() ties the link to whatever package id is installed, so the link
                // needs no change when the id changes.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.txt_Sharevia)));
                // Finishing right after startActivity does not cancel the share, because the
                // chooser runs as its own activity.
                InviteFriendsActivity.this.finish();
            }
        });
    }
}
