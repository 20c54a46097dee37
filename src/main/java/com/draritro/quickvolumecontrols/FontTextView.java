/*
 * Text view that draws its text in the regular typeface that MyApplication loads at startup.
 */
package com.draritro.quickvolumecontrols;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface();
    }

    private void applyTypeface() {
        // Skipped in layout-editor previews, where that startup code has not run.
        if (!isInEditMode()) {
            setTypeface(MyApplication.getRegularTypeface());
        }
    }

}
