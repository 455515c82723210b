/*
 * Reacts to the boolean outcome of a blur request for one VBlurLinearLayout. When the result is
 * true, it passes the layout's blurAlpha to BlurUtils.setMaterialAlpha and replaces the background
 * with a transparent ColorDrawable. Whatever the result, it then calls applyMaterialToChildren
 * with that result.
 */
package app.blur;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.torviria.core.blur.VBlurLinearLayout;
import com.torviria.core.utils.BlurUtils;
import com.torviria.core.utils.LogUtils;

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
        // Both branches act the same; mode only picks the debug log label, with 0 giving
        // blurBackground and any other value giving blurBackgroundCustomized.
        switch (mode)
        {
            case 0:
                if (LogUtils.debugEnabled) {
                    LogUtils.debug("VBlurLinearLayout", "blurBackground-result:" + blurResult + ",blurAlpha:" + layout.blurAlpha);
                }
                if (blurResult) {
                    BlurUtils.setMaterialAlpha(layout, layout.blurAlpha);
                    ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
                    // Clearing the background only on a true result leaves the existing background
                    // in place when blur was not applied.
                    layout.setBackground(backgroundColor);
                }
                layout.applyMaterialToChildren(layout, blurResult);
                break;
            default:
                if (LogUtils.debugEnabled) {
                    LogUtils.debug("VBlurLinearLayout", "blurBackgroundCustomized-result:" + blurResult + ",blurAlpha:" + layout.blurAlpha);
                }
                if (blurResult) {
                    BlurUtils.setMaterialAlpha(layout, layout.blurAlpha);
                    ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
                    layout.setBackground(backgroundColor);
                }

                layout.applyMaterialToChildren(layout, blurResult);
                break;

        }
    }
}
