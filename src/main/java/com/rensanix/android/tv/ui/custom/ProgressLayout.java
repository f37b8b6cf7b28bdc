package com.rensanix.android.tv.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the screen's loading progress.
 */
public class ProgressLayout extends FrameLayout {

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
