package com.draritro.quickvolumecontrols.introlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.draritro.quickvolumecontrols.R;

/**
 * The help that MainActivity opens once, on the first launch: how to use the panel, and a button
 * that closes it.
 */
public class IntroActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        findViewById(R.id.btnIntroDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntroActivity.this.finish();
            }
        });
    }
}
