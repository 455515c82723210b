package com.vivo.healthcode;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.vivo.abe.unifiedconfig.UnifiedConfigProvider;
import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.util.ConfigUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Puts the window's surroundings in place: installed apps, the unified config, location. */
public final class WindowFixture {
    /** A city config as the unified-config server publishes it; Beijing has only Alipay. */
    public static final String CONFIG = "<config>"
            + city("北京市", false, true) + city("上海市", true, true)
            + "<aliPay_deeplink>alipays://platformapi/startapp?appId=2021001</aliPay_deeplink>"
            + "<quickAppAddress>https://card.example/healthcode</quickAppAddress>"
            + "<weChat_platformSupport>true</weChat_platformSupport>"
            + "<aliPay_platformSupport>true</aliPay_platformSupport>"
            + "<quickApp_platformSupport>true</quickApp_platformSupport></config>";

    private static String city(String name, boolean weChat, boolean aliPay) {
        return "<citysInfo><cityName>" + name + "</cityName><weChat_appID>wx1</weChat_appID>"
                + "<weChat_path>pages/code</weChat_path><weChat_userName>gh_1</weChat_userName>"
                + "<aliPay_appID>2021</aliPay_appID><aliPay_pagePath>pages/code</aliPay_pagePath>"
                + "<aliPay_query>q=1</aliPay_query><weChatSupport>" + weChat + "</weChatSupport>"
                + "<aliPaySupport>" + aliPay + "</aliPaySupport></citysInfo>";
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    public static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(context().getPackageManager()).installPackage(info);
        }
    }

    /** Shows the window as the permission gate does once it lets the launch through (1 health code, 2 scan). */
    public static void show(int windowType) {
        ConfigManager.getInstance().windowType = windowType;
        ConfigManager.getInstance().refresh();
    }

    /** Publishes the city config to the provider stand-in and waits until the app has read it. */
    public static void publishConfig(String xml) {
        Robolectric.setupContentProvider(UnifiedConfigProvider.class, UnifiedConfigProvider.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put("targetIdentifier", "HealthCode");
        values.put("fileVersion", "1");
        values.put("data", xml.getBytes());
        context().getContentResolver().insert(Uri.parse("content://" + UnifiedConfigProvider.AUTHORITY + "/configs"), values);
        ConfigManager.updateConfig();
        waitFor(() -> ConfigUtils.getInstance().getConfigBean() != null);
    }

    /** Location permissions granted and the network provider on, as on a phone that allows it. */
    public static LocationManager allowLocation() {
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_BACKGROUND_LOCATION");
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return lm;
    }

    /** About a second of the phone's time passes: posted work and short animations run. */
    public static void settle() {
        waitFor(20, () -> false);
    }

    /** Runs the main looper until the condition holds, 15 s of the phone's time at most. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(300, condition);
    }

    private static void waitFor(int steps, BooleanSupplier condition) {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
