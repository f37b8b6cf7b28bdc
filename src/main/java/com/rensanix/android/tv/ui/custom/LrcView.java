package com.rensanix.android.tv.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The lyrics view of the screen; nothing fills it yet.
 */
public class LrcView extends View {

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
