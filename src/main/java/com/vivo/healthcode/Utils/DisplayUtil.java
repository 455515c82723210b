/*
 * Applies a night-mode setting to views through a reflective setNightMode call, and uses it to set
 * mode 0 on an AlertDialog's positive and negative buttons.
 */
package com.vivo.healthcode.Utils;

import android.os.Build;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.vivo.healthcode.util.CommonUtils;

import java.lang.reflect.Method;

public class DisplayUtil {

    public static void setNightMode(View view,int mode){
        try {
            Class clz = null;
            // From Android Q the method is looked up on View, before that on VivoBaseView; if
            // either lookup or the call fails, the exception is swallowed and the view is left
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                clz = Class.forName("android.view.View");
            }else {
                clz = Class.forName("android.view.VivoBaseView");
            }
            Method method = clz.getMethod( "setNightMode",int.class);
            if (method != null){
                method.invoke(view, mode);
            }
        }catch (Exception e){
            // do nothing
        }
    }

    public static void setDialogButtonNight(AlertDialog dialog){
        if (!CommonUtils.isVosOs()){
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (btnPositive != null){
                setNightMode(btnPositive,0);
            }
            if (btnNegative != null){
                setNightMode(btnNegative,0);
            }
        }
    }
}
