/*
 * Shows the feedback popup without a title bar and, on opening, resets the stored launch_count to
 * 0, so the count starts over from here. Its close button shows a long thanks toast at the top of
 * the screen and then finishes the activity.
 */
package com.draritro.quickvolumecontrols;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class FeedbackPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_popup);

        MyApplication.preferences.edit().putLong("launch_count", 0).commit();

        findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(FeedbackPopupActivity.this, getString(R.string.txt_Thanks), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                FeedbackPopupActivity.this.finish();
            }
        });
    }
}
