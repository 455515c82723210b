package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import widget.OnMenuItemClickListener;

import reflect.w_2;

/**
 * Horizontal layout that is its own click listener. Every click passes the clicked view to w_2.clearItemTag.
 */
public class VActionMenuViewInternal extends LinearLayout implements View.OnClickListener {

    public VActionMenuViewInternal(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        w_2.clearItemTag(view);
    }
}
