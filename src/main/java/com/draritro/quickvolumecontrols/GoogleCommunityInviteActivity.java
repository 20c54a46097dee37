/*
 * Shows a community invite popup without a title bar. The close button only finishes the activity.
 * Tapping the image records isGPlusclicked as true in preferences and opens the community page
 * through AppActions.openUrl, leaving the popup open.
 */
package com.draritro.quickvolumecontrols;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

public class GoogleCommunityInviteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_google_community);

        setTitle("");

        findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleCommunityInviteActivity.this.finish();
            }
        });

        findViewById(R.id.invite_friends_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before the page opens.
                MyApplication.preferences.edit().putBoolean("isGPlusclicked", true).commit();
                AppActions.openUrl("https://www.facebook.com/pg/example-community-page/posts/", GoogleCommunityInviteActivity.this);
            }
        });
    }
}
