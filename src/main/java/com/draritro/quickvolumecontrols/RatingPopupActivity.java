/*
 * Shows a title-less rating popup and resets the stored launch_count to 0 when it opens and again
 * when it is closed. Any rating change marks isRateclicked, sends the user on, and closes the
 * popup.
 */
package com.draritro.quickvolumecontrols;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

public class RatingPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_popup);

        MyApplication.preferences.edit().putLong("launch_count", 0).commit();

        findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.preferences.edit().putLong("launch_count", 0).commit();
                RatingPopupActivity.this.finish();
            }
        });

        ((RatingBar) findViewById(R.id.ratingbar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                MyApplication.preferences.edit().putBoolean("isRateclicked", true).commit();
                // Only user ratings above 2 open the market page. For example, 3 stars goes there,
                // while 2 stars, or a change not made by the user, goes to the feedback screen.
                if (fromUser && rating > 2) {
                    AppActions.openAppMarketPage(RatingPopupActivity.this);
                } else {
                    AppActions.showFeedback(RatingPopupActivity.this);
                }
                RatingPopupActivity.this.finish();
            }
        });
    }

}
