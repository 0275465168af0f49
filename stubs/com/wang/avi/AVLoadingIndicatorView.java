package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for AVLoadingIndicatorView, which no registry here serves: the framework's spinning
 * ProgressBar, inflated from the layouts.
 */
public class AVLoadingIndicatorView extends ProgressBar {
    /**
     * The library's AVLoadingIndicatorView extends View; this stub extends ProgressBar.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
