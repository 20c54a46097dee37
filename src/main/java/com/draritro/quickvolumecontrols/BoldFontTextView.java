/*
 * Text view that draws its text in the bold typeface that MyApplication loads at startup.
 */
package com.draritro.quickvolumecontrols;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BoldFontTextView extends AppCompatTextView {
    public BoldFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldTypeface();
    }

    private void applyBoldTypeface() {
        // Skipped in layout-editor previews, where that startup code has not run.
        if(!isInEditMode()) {
            setTypeface(MyApplication.getBoldTypeface());
        }
    }
}
