/*
 * A LinearLayout for the floating window that patches its four corners after its children draw. It
 * copies corner-sized tiles of a wallpaper bitmap, taken at the edges of WindowState's targetRect,
 * into four bitmaps. It paints each bitmap with the background colour and its corner path, then
 * draws it at the matching corner. Size and position come from setSizeAndPosition and from
 * onLayout, which reads positionX/positionY from the cached WindowState controller, and rotation
 * changes go back to that controller. setClose(true) stops the corner pass until it is set back to
 * false.
 */
package com.vivo.minscreen_sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.util.AttributeSet;
import android.util.FtFeature;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.minscreen_sdk.WindowState;
import com.vivo.minscreen_sdk.utils.MinScreenUtils;
import com.vivo.vcodecommon.logcat.LogUtil;

public class FloatWindowView extends LinearLayout {
    private static final String TAG = "FloatWindowView";
    private float offsetX;
    private float offsetY;
    private View frontView;
    private View backView;
    private ImageView wallpaperView;
    private Paint paint;
    private boolean closed;
    private Bitmap wallpaperBitmap;
    private Bitmap topLeftBitmap;
    private Bitmap topRightBitmap;
    private Bitmap bottomLeftBitmap;
    private Bitmap bottomRightBitmap;
    private Canvas topLeftCanvas;
    private Canvas topRightCanvas;
    private Canvas bottomLeftCanvas;
    private Canvas bottomRightCanvas;
    private int[] pixelBuffer;
    private Path topLeftPath;
    private Path topRightPath;
    private Path bottomLeftPath;
    private Path bottomRightPath;
    private RectF surfaceRect;
    private WindowState controller;
    private int backgroundColor;
    private boolean scaleAnimating;

    private static long sLastUpdateTime;
    private static int sCachedRotation = -1;

    public FloatWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getService();
    }

    /**
     * Fills the whole corner bitmap with the colour, applies the night-mode call, then draws the
     * path on top with the shared paint.
     */
    private void drawCorner(Canvas canvas, Path path, int color) {
        canvas.drawColor(color);
        setCanvasNightMode(canvas);
        canvas.drawPath(path, paint);
    }

    private void getService() {
        controller = WindowState.getInstance();
    }

    private void setCanvasNightMode(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Runs only on devices that report the night-mode feature; setNightMode is invoked by
        // reflection through MinScreenUtils with argument 0.
        if (FtFeature.isFeatureSupport("vivo.software.nightmode")) {
            MinScreenUtils.invokeMethod(canvas, "setNightMode", new Class[]{int.class},
                    new Object[]{0});
        }
    }

    public final void setTranslation(float x, float y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    public final void setSizeAndPosition(int w, int h, float x, float y) {
        // Without layout params only the translation is applied. The wallpaper view is resized
        // along with the window, so it covers the same area.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = w;
            layoutParams.height = h;
            if (wallpaperView != null) {
                wallpaperView.getLayoutParams().width = w;
                wallpaperView.getLayoutParams().height = h;
            }
            requestLayout();
        }
        setTranslation(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children draw first, so the corner bitmaps land on top of them.
        super.draw(canvas);
        setCanvasNightMode(canvas);
        if (WindowState.getInstance() == null) {
            return;
        }
        if (closed) {
            return;
        }
        int sX;
        int sY;
        RectF newRectF = WindowState.getInstance().targetRect;
        float rectWidth = newRectF.width();
        float rectHeight = newRectF.height();
        boolean tooLarge = false;
        // A targetRect whose left edge is under 5 px skips the corner pass entirely.
        if (newRectF.left < 5.0f) {
            return;
        }
        int rectL = (int) newRectF.left;
        int rectT = (int) newRectF.top;
        int rectR = (int) newRectF.right;
        int rectB = (int) newRectF.bottom;
        int width = (int) newRectF.width();
        int height = (int) newRectF.height();
        if (wallpaperBitmap != null) {
            // If targetRect is wider or taller than the wallpaper, the tile copy is skipped and
            // the corner bitmaps keep their pixels from the last pass.
            if (width > wallpaperBitmap.getWidth()
                    || height > wallpaperBitmap.getHeight()) {
                tooLarge = true;
            }


            if (!tooLarge) {
                // Each tile is offsetX by offsetY, truncated, and pixelBuffer must hold at least
                // sX * sY ints. For targetRect 100,200,500,900 and offsets of 24, the tiles start
                // at (100,200), (476,200), (100,876) and (476,876) in the wallpaper.
                sX = (int) (offsetX + 0.0f);
                sY = (int) (offsetY + 0.0f);
                try {
                    wallpaperBitmap
                            .getPixels(pixelBuffer, 0, sX, (int) (rectL - 0.0f),
                                    (int) (rectT - 0.0f), sX, sY);
                    topLeftBitmap.setPixels(pixelBuffer, 0, sX, 0, 0, sX, sY);
                    wallpaperBitmap.getPixels(pixelBuffer, 0, sX, (int) (rectR - offsetX),
                            (int) (rectT - 0.0f), sX, sY);
                    topRightBitmap.setPixels(pixelBuffer, 0, sX, 0, 0, sX, sY);
                    wallpaperBitmap.getPixels(pixelBuffer, 0, sX, (int) (rectL - 0.0f),
                            (int) (rectB - offsetY), sX, sY);
                    bottomLeftBitmap.setPixels(pixelBuffer, 0, sX, 0, 0, sX, sY);
                    wallpaperBitmap
                            .getPixels(pixelBuffer, 0, sX, (int) (rectR - offsetX),
                                    (int) (rectB - offsetY), sX, sY);
                    bottomRightBitmap.setPixels(pixelBuffer, 0, sX, 0, 0, sX, sY);
                } catch (Exception e) {
                    LogUtil.w("FloatWindowView", "wallpaper bitmap getPixels error" + e);
                }
            }
        }

        if (topLeftCanvas == null) {
            return;
        }
        drawCorner(topLeftCanvas, topLeftPath, backgroundColor);
        drawCorner(topRightCanvas, topRightPath, backgroundColor);
        drawCorner(bottomLeftCanvas, bottomLeftPath, backgroundColor);
        drawCorner(bottomRightCanvas, bottomRightPath, backgroundColor);

        // Tiles are placed by targetRect's size, not the view's. With a 400x700 rect and offsets
        // of 24, top-right goes to (376,0), bottom-left to (-2,678) and bottom-right to (378,678),
        // so the bottom pair sits 2 px further out.
        canvas.drawBitmap(topLeftBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(topRightBitmap, 0.0f + (rectWidth - offsetX), 0.0f, null);
        canvas.drawBitmap(bottomLeftBitmap, -2.0f, 0.0f + (rectHeight - offsetY) + 2.0f, null);
        canvas.drawBitmap(bottomRightBitmap,
                (rectWidth - offsetX) + 0.0f + 2.0f, (rectHeight - offsetY) + 0.0f + 2.0f, null);

        LogUtil.i(TAG, "test min screen draw mCurrSurfaceRect: " + surfaceRect
                + ", mIsScaleAnimatorRunning: " + scaleAnimating);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.i(TAG, " onConfigurationChanged  ");
        if (controller == null) {
            return;
        }
        // Reads the live rotation of the default display rather than the configuration's
        // orientation. ROTATION_0 is not forwarded; every other rotation goes to updateRotation.
        int rotation =
                ((DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE))
                        .getDisplay(Display.DEFAULT_DISPLAY).getRotation();
        LogUtil.i(TAG, "display.getRotation:" + rotation + "  " + newConfig.orientation);
        if (rotation == Surface.ROTATION_0) {
            return;
        }
        controller.updateRotation(rotation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setCanvasNightMode(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil.i(TAG, "test min screen onFinishInflate");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogUtil.i(TAG, "------onLayout------");
        super.onLayout(changed, left, top, right, bottom);
        if (wallpaperView != null) {
            // After the children are laid out, the wallpaper view moves to the controller's
            // position truncated to whole pixels, so new positionX/positionY values apply on the
            // next layout.
            wallpaperView.setX((int) controller.positionX);
            wallpaperView.setY((int) controller.positionY);
        }
    }

    public void setClose(boolean close) {
        closed = close;
    }

    public void setFrameAlpha(float alpha) {
        if (frontView != null) {
            frontView.setAlpha(alpha);
        }
        if (backView != null) {
            backView.setAlpha(alpha);
        }
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setScreenShot(Bitmap bitmap) {
    }

    /**
     * isShown() is true only when this view and every ancestor are visible and the view is
     * attached to a window.
     */
    public boolean isShowing() {
        return isShown();
    }

    /** The screen went off: the corner pass stops (draw() still draws the children). */
    public void onScreenOff() {
        setClose(true);
    }
}
