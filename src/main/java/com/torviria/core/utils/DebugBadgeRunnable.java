/*
 * Posted by DebugBadgeUtils.showBadge to add or remove a debug badge in a view's overlay. When
 * show is set, it builds a DebugBadgeDrawable whose label and color follow the text's prefix,
 * sizes it to the view and adds it to the overlay. When show is false, it clears the overlay.
 */
package com.torviria.core.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

public final class DebugBadgeRunnable implements Runnable {

    public final View view;
    public final boolean show;
    public final String text;

    public DebugBadgeRunnable(View view, boolean show, String text) {
        this.view = view;
        this.show = show;
        this.text = text;
    }

    @Override
    public final void run() {
        if (view != null) {
            if (show) {
                DebugBadgeDrawable badgeDrawable = new DebugBadgeDrawable();
                // With empty text the drawable gets no paint and no stroke, so it is still added,
                // but its draw skips the label.
                if (!TextUtils.isEmpty(text)) {
                    // 根据版本前缀决定标记文字与颜色
                    String badgeText = "";
                    // The label stays empty unless DebugBadgeUtils.debugEnabled is set, and the
                    // drawable skips an empty label. Example: "4.1" gives label "V4" in red,
                    // "5.0.2" gives "V5" in blue, and "G2x" gives "G2" in green.
                    if (DebugBadgeUtils.debugEnabled) {
                        if (!TextUtils.isEmpty(text)) {
                            if (text.startsWith("5.0")) {
                                badgeText = "V5";
                            } else if (text.startsWith("4.")) {
                                badgeText = "V4";
                            } else if (text.startsWith("G2")) {
                                badgeText = "G2";
                            } else {
                                badgeText = "V";
                            }
                        } else {
                            badgeText = "V";
                        }
                    }
                    badgeDrawable.text = badgeText;
                    int badgeColor = Color.RED;
                    if (!TextUtils.isEmpty(text)) {
                        if (text.startsWith("5.0")) {
                            badgeColor = Color.BLUE;
                        } else if (text.startsWith("G2")) {
                            badgeColor = Color.GREEN;
                        } else {
                            badgeColor = Color.RED;
                        }
                    }
                    badgeDrawable.color = badgeColor;
                    Paint textPaint = new Paint();
                    badgeDrawable.paint = textPaint;
                    textPaint.setColor(badgeDrawable.color);
                    badgeDrawable.paint.setTextSize(16);
                    badgeDrawable.setShape(GradientDrawable.RECTANGLE);
                    badgeDrawable.setStroke(5, badgeDrawable.color);
                }

                Rect badgeBounds = new Rect();
                view.getDrawingRect(badgeBounds);
                // A view that has not been laid out yet has an empty drawing rect, so its measured
                // size is used instead. If that is zero as well, the badge keeps empty bounds and
                // only an error is logged.
                if (badgeBounds.width() == 0 && badgeBounds.height() == 0) {
                    if (view.getMeasuredWidth() != 0 && view.getMeasuredHeight() != 0) {
                        badgeBounds.set(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    } else {
                        LogUtils.error("TorviRiaDebugUtils", "setTorviRiaDebugUtils ERROR !!! , badgeBounds : " + badgeBounds.toString() + " , view : " + view);
                    }
                }
                badgeDrawable.setBounds(badgeBounds);
                view.getOverlay().add(badgeDrawable);
            } else {
                // Clearing removes every drawable in the overlay, including any that this class
                // did not add.
                view.getOverlay().clear();
            }
        }
    }
}
