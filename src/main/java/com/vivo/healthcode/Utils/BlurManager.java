/*
 * Produces blurred or round-cornered bitmaps from screen captures, views or given bitmaps. One
 * instance, created on the first getInstance call, holds a RenderScript context and a single blur
 * script that every blur call reuses, so the radius and input set by one call stay set until the
 * next. Every screen capture goes through screenShotByReflect, which reaches a hidden platform
 * screenshot method by reflection and yields null when that fails. The capture methods copy the
 * result into a software bitmap and recycle the original; the code and dialog variants also clip
 * it to rounded corners.
 */
package com.vivo.healthcode.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;

import com.vivo.healthcode.util.DimensionUtils;

import java.io.File;
import java.lang.reflect.Method;

public class BlurManager {
    private static final String TAG = "BlurManager";
    private static final float UP_SLIDE_BLUR_SCALED = 3.0F;
    private static BlurManager sInstance = null;
    /**
     * The null check is not synchronized. Only the context passed on the first call is used, and
     * only as its application context.
     */
    public static BlurManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BlurManager(context);
        }
        return sInstance;
    }
    private Context mContext;
    private RenderScript mRenderScript;
    private ScriptIntrinsicBlur mScriptIntrinsicBlur;

    /**
     * The steps run in a fixed order: the disk cache is set up, then the RenderScript context is
     * created, then the blur script is built on that context. The script uses four 8-bit channels,
     * which matches the ARGB_8888 bitmaps it is given.
     */
    private BlurManager(Context context) {
        mContext = context.getApplicationContext();
        if (mRenderScript == null) {
            setupRenderScriptCacheDir(context);
            mRenderScript = RenderScript.create(mContext);
            mRenderScript.setMessageHandler(new RenderScript.RSMessageHandler());
        }
        if (mScriptIntrinsicBlur == null) {
            mScriptIntrinsicBlur = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
        }
    }

    /**
     * Finds RenderScriptCacheDir.setupDiskCache by reflection and points it at the app's code
     * cache directory. Any failure, such as the class or method being absent, is swallowed and
     * construction goes on.
     */
    private static void setupRenderScriptCacheDir(Context context) {
        try {
            Class<?> javaRSDir = Class.forName("android.renderscript.RenderScriptCacheDir");
            Method setCacheDir = javaRSDir.getMethod("setupDiskCache", new Class[]{File.class});
            setCacheDir.invoke(null, new Object[]{context.getCodeCacheDir()});
        } catch (Exception exception) {
            /* ignore */
        }
    }

    /**
     * 对当前窗口图像做模糊处理
     *
     * @param bgColor 背景色
     * @param radius  模糊半径
     * @return 截屏后模糊处理的bitmap
     */
    public Bitmap doBlurWindow(int bgColor, int radius, float scaled) {
        return blur(bgColor, radius, scaled);
    }

    /**
     * 对bitmap做模糊处理
     *
     * @param src    原始图片
     * @param radius 模糊半径
     * @return 处理过后的图片
     */
    public Bitmap doBlurBitmap(Bitmap src, int radius) {
        // Unlike blurBitmap, this blurs src in place at full size and returns src itself, or null
        // on error.
        if (src == null) {
            return null;
        }
        return doBlurByRenderScript(src, radius);
    }

    private Bitmap blur(int bgColor, int radius, float scaled) {
        Bitmap result = null;
        Bitmap shotBitmap = takeScreenShot(scaled);
        // Timing starts after the capture, so the logged figure covers only the blur, and it
        // counts thread CPU time rather than wall-clock time.
        long startTime = SystemClock.currentThreadTimeMillis();
        if (shotBitmap != null) {
            result = blurBitmap(shotBitmap, radius);
        }
        LogUtils.d(TAG, "blur time: " + (SystemClock.currentThreadTimeMillis() - startTime) + " ms");
        return result;
    }

    /**
     * Captures the whole screen at its own size and current rotation. A HARDWARE bitmap's pixels
     * are not reachable by software code such as Allocation.createFromBitmap, so it is copied to
     * ARGB_8888; any other config is copied as mutable. If the copy throws, null is returned.
     */
    public Bitmap takeScreenShot(float scaled) {
        long startTime = SystemClock.currentThreadTimeMillis();
        Bitmap screenBitmap = null;
        int screenWidth = DeviceUtils.getScreenWidth();
        int screenHeight = DeviceUtils.getScreenHeight();
        int rotation = DeviceUtils.getWindowManager().getDefaultDisplay().getRotation();

        // Overwrites the shared rect field, as the other capture methods also do.
        rect = new Rect(0, 0, screenWidth, screenHeight);
        Bitmap shotBitmap = screenShotByReflect(rect, screenWidth, screenHeight, false, rotation);
        if (shotBitmap != null) {
            try {
                if (shotBitmap.getConfig() == Bitmap.Config.HARDWARE) {
                    // 将硬件位图复制为软件位图
                    screenBitmap = shotBitmap.copy(Bitmap.Config.ARGB_8888, false);
                } else {
                    screenBitmap = shotBitmap.copy(shotBitmap.getConfig(), true);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "takeScreenShot error:" + e.getMessage());
            }
            if (!shotBitmap.isRecycled()) {
                shotBitmap.recycle();
            }
        }
        LogUtils.d(TAG, "shot time: " + (SystemClock.currentThreadTimeMillis() - startTime) + " ms");
        return screenBitmap;
    }

    /**
     * Captures a dpToPx(256) by dpToPx(346) region, centred horizontally, whose bottom edge lies
     * bottom pixels above the screen's bottom. For example, on a 1080 px wide screen where
     * dpToPx(256) returns 768, left = (1080 - 768) / 2 = 156 and right = (1080 + 768) / 2 = 924.
     */
    public Bitmap takeScreenShotOfCode(int bottom) {
        long startTime = SystemClock.currentThreadTimeMillis();
        Bitmap screenBitmap = null;
        int screenWidth = DeviceUtils.getScreenWidth();
        int screenHeight = DeviceUtils.getScreenHeight();
        int rotation = DeviceUtils.getWindowManager().getDefaultDisplay().getRotation();

        rect = new Rect((screenWidth - DimensionUtils.dpToPx(256)) / 2, screenHeight - bottom - DimensionUtils.dpToPx(346), (screenWidth + DimensionUtils.dpToPx(256)) / 2, screenHeight - bottom);
        Bitmap shotBitmap = screenShotByReflect(rect, DimensionUtils.dpToPx(256), DimensionUtils.dpToPx(346), false, rotation);
        if (shotBitmap != null) {
            try {
                if (shotBitmap.getConfig() == Bitmap.Config.HARDWARE) {
                    // 将硬件位图复制为软件位图
                    screenBitmap = shotBitmap.copy(Bitmap.Config.ARGB_8888, false);
                } else {
                    screenBitmap = shotBitmap.copy(shotBitmap.getConfig(), true);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "takeScreenShot error:" + e.getMessage());
            }
            if (!shotBitmap.isRecycled()) {
                shotBitmap.recycle();
            }
        }

        LogUtils.d(TAG, "shot time: " + (SystemClock.currentThreadTimeMillis() - startTime) + " ms");
        // A failed capture or copy gives null here, which getRoundedCornerBitmap passes through.
        return getRoundedCornerBitmap(screenBitmap);
    }

    public Bitmap takeScreenShotOfDialog(int bottom) {
        long startTime = SystemClock.currentThreadTimeMillis();
        Bitmap screenBitmap = null;
        int screenWidth = DeviceUtils.getScreenWidth();
        int screenHeight = DeviceUtils.getScreenHeight();
        int rotation = DeviceUtils.getWindowManager().getDefaultDisplay().getRotation();

        // The region is dpToPx(288) wide and centred. The bottom argument sets only its top edge,
        // while its bottom edge lies dpToPx(30) above the screen's bottom.
        rect = new Rect((screenWidth - DimensionUtils.dpToPx(288)) / 2, screenHeight - bottom - DimensionUtils.dpToPx(402), (screenWidth + DimensionUtils.dpToPx(288)) / 2, screenHeight - DimensionUtils.dpToPx(30));
        Bitmap shotBitmap = screenShotByReflect(rect, DimensionUtils.dpToPx(256), DimensionUtils.dpToPx(346), false, rotation);
        if (shotBitmap != null) {
            try {
                if (shotBitmap.getConfig() == Bitmap.Config.HARDWARE) {
                    // 将硬件位图复制为软件位图
                    screenBitmap = shotBitmap.copy(Bitmap.Config.ARGB_8888, false);
                } else {
                    screenBitmap = shotBitmap.copy(shotBitmap.getConfig(), true);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "takeScreenShot error:" + e.getMessage());
            }
            if (!shotBitmap.isRecycled()) {
                shotBitmap.recycle();
            }
        }

        LogUtils.d(TAG, "shot time: " + (SystemClock.currentThreadTimeMillis() - startTime) + " ms");
        return getRoundedCornerBitmap(screenBitmap);
    }

    /**
     * Draws an opaque rounded rectangle with a 42 px corner radius onto a transparent canvas, then
     * draws the source with SRC_IN, so only pixels inside that shape survive. The fill colour
     * serves only as the mask and does not show. The input is not recycled, so the caller still
     * owns it.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 42;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 用RenderScript对bitmap做模糊处理，结果写回src
     */
    private Bitmap doBlurByRenderScript(Bitmap src, int radius) {
        if (src == null) {
            LogUtils.w(TAG, "doBlurByRenderScript bitmap is null!");
            return null;
        }
        // With no RenderScript context, src comes back unblurred. A radius outside the range (0,
        // 25] makes setRadius throw, which the catch turns into a null result.
        if (mRenderScript == null) {
            return src;
        }
        try {
            // 分配用于渲染脚本的内存
            Allocation input = Allocation.createFromBitmap(mRenderScript, src);
            Allocation output = Allocation.createTyped(mRenderScript, input.getType());

            // 设置渲染的模糊程度, 25f是最大模糊度
            mScriptIntrinsicBlur.setRadius(radius);
            // 设置input分配要模糊的数据
            mScriptIntrinsicBlur.setInput(input);

            //对input内存模糊处理后写入output内存中
            mScriptIntrinsicBlur.forEach(output);
            //将output数据存进bitmap中
            output.copyTo(src);
            //释放资源
            input.destroy();
            output.destroy();
            return src;
        } catch (Exception e) {
            Log.e(TAG, "doBlurByRenderScript failed:", e);
            return null;
        }
    }

    /**
     * Shrinks the image to 40% of its size on each side before blurring and returns that small
     * bitmap without scaling it back. For example, 1080 x 2400 becomes 432 x 960. Each side must
     * be at least 2 px: round(1 * 0.4) = 0, and a bitmap with a zero-length side cannot be
     * created.
     */
    public Bitmap blurBitmap(Bitmap image, float blurRadius) {
        int widthDivider = Math.round(image.getWidth() * 0.4f);
        int heightDivider = Math.round(image.getHeight() * 0.4f);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, widthDivider, heightDivider, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        Allocation tmpIn = Allocation.createFromBitmap(mRenderScript, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(mRenderScript, outputBitmap);
        mScriptIntrinsicBlur.setRadius(blurRadius);

        mScriptIntrinsicBlur.setInput(tmpIn);
        mScriptIntrinsicBlur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        // The guard keeps the returned bitmap and the caller's image from being recycled if either
        // create call hands back the same object.
        if (inputBitmap != outputBitmap && inputBitmap != image) {
            inputBitmap.recycle();
        }
        return outputBitmap;
    }

    /**
     * The view must already be laid out, since a zero width or height makes createBitmap throw.
     */
    public Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    Rect rect;

    /** A screenshot of one screen region scaled to width x height; null where the platform refuses. */
    public Bitmap captureRegion(Rect region, int width, int height) {
        return screenShotByReflect(region, width, height, false,
                DeviceUtils.getWindowManager().getDefaultDisplay().getRotation());
    }

    /**
     * Calls the hidden static SurfaceControl.screenshot(Rect, int, int, boolean, int) through
     * reflection. Where the method is missing or access is refused, the exception is logged and
     * null is returned. A null result from the call also ends in the catch, because
     * getAllocationByteCount is read from it before returning.
     */
    private Bitmap screenShotByReflect(Rect rect, int width, int height, boolean useIdentityTransform, int rotation) {
        Bitmap screenBitmap = null;
        try {
            Class<?> demo = Class.forName("android.view.SurfaceControl");
            Method method = demo.getDeclaredMethod("screenshot", Rect.class,
                    int.class, int.class,
                    boolean.class, int.class);
            method.setAccessible(true);
            screenBitmap = (Bitmap) method.invoke(null, rect, width, height, useIdentityTransform, rotation);
            LogUtils.d(TAG, "screenShotByReflect size:" + screenBitmap.getAllocationByteCount());
        } catch (Exception e) {
            LogUtils.w(TAG, "screenShotByReflect error:" + e.getMessage());
        }
        return screenBitmap;
    }
}
