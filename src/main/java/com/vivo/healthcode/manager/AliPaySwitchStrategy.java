/*
 * Launches the target payment package through a deep link into a picture-in-picture window, then
 * follows foreground changes of that package and a family-care package to adjust the host window.
 * launch registers this object with the process observer and records the launch type.
 * onForegroundChanged consumes that type and uses 500 ms picture-state checks to hide the loading
 * hint or close the window. quit sets the quitting flag, unregisters and leaves
 * picture-in-picture. The flags and launch type are shared between these paths and guarded by the
 * class-level lock.
 */
package com.vivo.healthcode.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.R;
import com.vivo.healthcode.beans.CityGroup;
import com.vivo.healthcode.util.CommonUtils;
import com.vivo.healthcode.util.ConfigUtils;
import com.vivo.healthcode.util.ProcessObserverUtils;

import vivo.util.VLog;

public class AliPaySwitchStrategy implements ProcessObserverUtils.ForegroundListener, SwitchStrategy
{
    private String tag = "AliPaySwitchStrategy";
    Context context;
    /**
     * familyCareActive marks that the family-care package came forward during a pending launch;
     * quitting, set by quit and cleared by launch, makes the delayed callbacks and close checks do
     * nothing.
     */
    boolean familyCareActive, quitting;
    /**
     * Nonzero while a launch waits for its first relevant foreground event; the foreground handler
     * resets it to 0, so the hide-hint check runs once per launch.
     */
    private int launchType;

    public AliPaySwitchStrategy()
    {
        context = HealthCodeApplication.getAppContext();
    }

    private boolean launchDeepLink(String deepLink, Rect rect)
    {
        try
        {
            Uri uri = Uri.parse(deepLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Success means only that this call returned without throwing; any Throwable is logged
            // and reported as false.
            CommonUtils.launchPictureInPicture(intent, "com.eg.android.AlipayGphone", rect);
            return true;
        } catch (Throwable e)
        {
            VLog.w(tag, "deepLink error:" + e.getMessage());
        }
        return false;
    }

    @Override
    public void onForegroundChanged(String pkgName, boolean foregroundActivities)
    {
        // Takes the same class lock as launch and quit, so a foreground event cannot interleave
        // with their updates to the flags and launch type.
        synchronized (AliPaySwitchStrategy.class)
        {
            VLog.d(tag, "onForegroundActivityChanged packageName:" + pkgName + ",foregroundActivities:" + foregroundActivities);
            if (TextUtils.equals(pkgName, "com.eg.android.AlipayGphone"))
            {
                if (foregroundActivities)
                {
                    // Coming forward clears familyCareActive, so a later background event of the
                    // family-care package no longer closes the window.
                    familyCareActive = false;
                    if (launchType != 0)
                    {
                        launchType = 0;
                        CommonUtils.startCountDownTimer(500, new CommonUtils.PictureStateListener()
                        {
                            @Override
                            public void onResult(boolean inPictureInPicture)
                            {
                                VLog.d(tag, "onPictureChange " + inPictureInPicture);
                                if (inPictureInPicture && !quitting)
                                {
                                    ConfigManager.getInstance().hideHint();
                                }
                            }
                        }, true);
                    }
                } else if (!quitting)
                {
                    // Leaving the foreground closes the window only if, after 500 ms, the app is
                    // not in picture-in-picture, so a move into the small window keeps it open.
                    CommonUtils.startCountDownTimer(500, new CommonUtils.PictureStateListener()
                    {
                        @Override
                        public void onResult(boolean inPictureInPicture)
                        {
                            VLog.d(tag, "onPictureChange " + inPictureInPicture);
                            if (!inPictureInPicture && !quitting)
                            {
                                ConfigManager.getInstance().closeDownWindow();
                            }
                        }
                    }, false);
                }
            } else if (TextUtils.equals(pkgName, "com.vivo.familycare.local"))
            {
                if (!foregroundActivities)
                {
                    // Closes the window only when this package came forward during a launch, as
                    // recorded in the foreground branch below.
                    if (familyCareActive && !quitting)
                    {
                        ConfigManager.getInstance().closeDownWindow();
                    }
                } else
                {
                    if (launchType != 0)
                    {
                        CommonUtils.startCountDownTimer(500, new CommonUtils.PictureStateListener()
                        {
                            @Override
                            public void onResult(boolean inPictureInPicture)
                            {
                                VLog.d(tag, "onPictureChange " + inPictureInPicture);
                                if (inPictureInPicture && !quitting)
                                {
                                    ConfigManager.getInstance().hideHint();
                                }
                            }
                        }, true);
                        familyCareActive = true;
                    }
                }
                // Resetting here means any family-care event, foreground or background, ends the
                // pending launch.
                launchType = 0;
            }
        }
    }

    @Override
    public boolean isInstalled()
    {
        return CommonUtils.isAppInstalled("com.eg.android.AlipayGphone");
    }

    @Override
    public boolean isSupported()
    {
        if (CommonUtils.isAppInstalled("com.eg.android.AlipayGphone"))
        {
            CityGroup cityGroup = ConfigUtils.getInstance().getConfigBean();
            // Supported only when installed and the city config is missing or marked default.
            if (cityGroup == null || cityGroup.isDefault)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean launch(Rect rect, int launchType)
    {
        if (!isSupported())
        {
            VLog.w(tag, "launch app not support!");
            ConfigManager.getInstance().showHint(context.getString(R.string.server_unavailable));
            return false;
        }
        if (CommonUtils.isPackageHidden("com.eg.android.AlipayGphone"))
        {
            ConfigManager.getInstance().showHint(context.getString(R.string.package_hide_hint));
            VLog.w(tag, "launch app is hide!");
            return false;
        }
        synchronized (AliPaySwitchStrategy.class)
        {
            quitting = false;
            // Cancels a timer left by an earlier launch so its callback cannot act on this one.
            CommonUtils.cancelCountDownTimer();
            ConfigManager.getInstance().startLoading();
            // Registering here is what makes foreground events arrive; quit removes the listener
            // again.
            ProcessObserverUtils.getInstance().addListener(this);
            this.launchType = launchType;
            VLog.d(tag, "launch type " + launchType);
            CityGroup cityGroup = ConfigUtils.getInstance().getConfigBean();
            // Type 1 prefers the config's deep link and otherwise uses the first fixed link below;
            // any other type uses the second fixed link.
            if (launchType == 1 && cityGroup != null && !TextUtils.isEmpty(cityGroup.provinceCode))
            {
                // The city config's deep link, when it gives one.
                return launchDeepLink(cityGroup.provinceCode, rect);
            } else if (launchType == 1)
            {
                return launchDeepLink("alipays://platformapi/startapp?appId=68687564&chInfo=ch_vivo_left_shouyeduanwai&sceneCode=KF_DYW04&shareUserId=2088000000000000&partnerId=ch_vivo_left_shouyeduanwai&pikshemo=YES", rect);
            } else
            {
                return launchDeepLink("alipays://platformapi/startapp?appId=10000007&chInfo=ch_vivoJoviQuick", rect);
            }
        }
    }

    @Override
    public boolean quit()
    {
        VLog.d(tag, "quit");
        synchronized (AliPaySwitchStrategy.class)
        {
            // Set first, so timer callbacks that are already pending skip hiding the hint or
            // closing the window.
            quitting = true;
            launchType = 0;
            ConfigManager.getInstance().showEmpty();
            CommonUtils.cancelCountDownTimer();
            ProcessObserverUtils.getInstance().removeListener(this);
            CommonUtils.exitPictureInPicture();
            return false;
        }
    }

    @Override
    public boolean enLargePicture()
    {
        VLog.d(tag, "enLargePicture");
        // Only toggles freeform windowing; the result is not checked and true is always returned.
        CommonUtils.toggleFreeformWindowing();
        return true;
    }
}
