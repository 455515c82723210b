/*
 * Single-method callback that receives a boolean blur result.
 */
package app.blur;

public interface BlurResultListener {
    void onBlurResult(boolean blurResult);
}
