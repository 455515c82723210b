package app.blur;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.torviria.core.blur.VBlurLinearLayout;
import com.torviria.core.utils.d;
import com.torviria.core.utils.f_2;

/**
 * Mode 0 and every other mode run the same steps and differ only in the log text.
 */
public final class BlurResultCallback implements BlurResultListener {

    public final VBlurLinearLayout layout;
    public final int mode;

    public BlurResultCallback(VBlurLinearLayout layout, int mode)
    {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public void onBlurResult(boolean blurResult) {
        VBlurLinearLayout layout = this.layout;
        switch (mode)
        {
            case 0:
                if (f_2.a) {
                    f_2.b("VBlurLinearLayout", "blurBackground-result:" + blurResult + ",blurAlpha:" + layout.d_2);
                }
                // On success, d.e is applied with d_2 and the background is replaced by a
                // transparent ColorDrawable.
                if (blurResult) {
                    d.e(layout, layout.d_2);
                    ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
                    layout.setBackground(backgroundColor);
                } else {
                    int defaultBlurMaterial = VBlurLinearLayout.l;
                }
                // Runs for both outcomes and passes the result flag on after any background
                // change.
                layout.a(layout, blurResult);
                break;
            default:
                if (f_2.a) {
                    f_2.b("VBlurLinearLayout", "blurBackgroundCustomized-result:" + blurResult + ",blurAlpha:" + layout.d_2);
                }
                if (blurResult) {
                    d.e(layout, layout.d_2);
                    ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
                    layout.setBackground(backgroundColor);
                } else {
                    int defaultBlurMaterial = VBlurLinearLayout.l;
                }

                layout.a(layout, blurResult);
                break;

        }
    }
}
