/*
 * An image view marked as a RemoteView, so widget layouts delivered through RemoteViews may
 * inflate it.
 */
package com.vivo.healthcode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatImageView;

@SuppressLint("ViewConstructor")
@RemoteViews.RemoteView
public class HealthCodeImageView extends AppCompatImageView {

    protected HealthCodeImageView() {
        super(null, null, 0);
    }

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public HealthCodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
