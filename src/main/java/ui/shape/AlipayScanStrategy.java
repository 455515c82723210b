/*
 * Opens a scan screen in another app by firing a fixed deep-link URI as a VIEW intent, and reports
 * itself available only when that app's package is installed. It also serves as a MenuPresenter
 * callback whose close handler does nothing and whose submenu handler never claims the submenu.
 * The static fromStyleRes reads the calendar-item style attributes, recycles the TypedArray and
 * returns a new instance made with the no-argument constructor, which keeps no state.
 */
package ui.shape;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import scan.ScanLauncher;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.vivo.healthcode.Utils.CommonUtils;
import com.vivo.healthcode.Utils.LogUtils;

public class AlipayScanStrategy implements ScanLauncher, MenuPresenter.Callback {

    /**
     * The view argument is not kept; this builds the same stateless object as the no-argument
     * constructor.
     */
    public AlipayScanStrategy(View view) {
    }

    public AlipayScanStrategy() {
    }

    @NonNull
    public static AlipayScanStrategy fromStyleRes(
            @NonNull Context context, @StyleRes int itemStyle) {
        // The check is given whether itemStyle is nonzero; obtainStyledAttributes below needs a
        // real style resource.
        reflect.w_2.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", itemStyle != 0);

        TypedArray a = context.obtainStyledAttributes(itemStyle, R.styleable.MaterialCalendarItem);

        // Each inset falls back to 0 when the attribute is absent, and getDimensionPixelOffset
        // truncates the dimension to whole pixels rather than rounding.
        Rect itemInsets =
                new Rect(
                        a.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetLeft, 0),
                        a.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetTop, 0),
                        a.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetRight, 0),
                        a.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetBottom, 0));

        MaterialResources.getColorStateList(context, a, R.styleable.MaterialCalendarItem_itemFillColor);
        MaterialResources.getColorStateList(context, a, R.styleable.MaterialCalendarItem_itemTextColor);
        MaterialResources.getColorStateList(context, a, R.styleable.MaterialCalendarItem_itemStrokeColor);

        a.getDimensionPixelSize(R.styleable.MaterialCalendarItem_itemStrokeWidth, 0);

        ShapeAppearanceModel.builder(
                        context,
                        a.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearance, 0),
                        a.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearanceOverlay, 0))
                .build();
        // Recycle comes after the last read from a; reading from it after this point is not
        // allowed.
        a.recycle();

        AlipayScanStrategy style =
                new AlipayScanStrategy();

        // The insets are checked after recycling, which works because their values were already
        // copied into the Rect.
        reflect.w_2.checkNonNegative(itemInsets.left);
        reflect.w_2.checkNonNegative(itemInsets.top);
        reflect.w_2.checkNonNegative(itemInsets.right);
        reflect.w_2.checkNonNegative(itemInsets.bottom);

        return style;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean closeAll) {

    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        return false;
    }

    @Override
    public void launch(Context context) {
        // Any exception from parsing the URI or starting the activity is caught and logged below
        // instead of reaching the caller.
        LogUtils.i("AliPaySwitchStrategy", "open scan!");
        try {
            Uri uri = Uri.parse("alipays://platformapi/startapp?appId=10000007&chInfo=CHANNEL_ID&sceneCode=KF_CHANGSHANG&shareUserId=SHARE_USER_ID&partnerId=CHANNEL_ID&pikshemo=YES");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets this start from a non-Activity context; CLEAR_TASK, which needs
            // NEW_TASK, clears the task the target activity would join before it starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            LogUtils.e("AliPaySwitchStrategy", "open scan error!", ex);
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        // Availability depends only on whether the fixed package is installed; launch does not
        // check it itself.
        return CommonUtils.isAppInstalled(context, "com.eg.android.AlipayGphone");
    }
}
