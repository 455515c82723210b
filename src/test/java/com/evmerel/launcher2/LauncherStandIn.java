package com.evmerel.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.test.core.app.ApplicationProvider;
import com.vivo.healthcode.provider.HealthCodeWidgetProvider;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Puts the launcher in place as the phone has it: its component service installed in the package
 * manager and handed out when the SDK binds it, and this app's widget provider installed and
 * bindable. Each call is a freshly started launcher.
 */
public final class LauncherStandIn {
    public static final ComponentName SERVICE = new ComponentName("com.evmerel.launcher2", ComponentServer.class.getName());

    public static ComponentServer.EventProcess install() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(SERVICE);
        packages.addIntentFilterForService(SERVICE, new IntentFilter(ComponentServer.ACTION));
        Intent intent = new Intent(ComponentServer.ACTION).setPackage(SERVICE.getPackageName());
        ComponentServer server = Robolectric.setupService(ComponentServer.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, SERVICE, server.process);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider();
        info.providerInfo = app.getPackageManager().getReceiverInfo(info.provider, 0);
        widgets.addInstalledProvider(info);
        widgets.setAllowedToBindAppWidgets(true);
        return server.process;
    }

    public static ComponentName provider() {
        return new ComponentName(ApplicationProvider.getApplicationContext(), HealthCodeWidgetProvider.class);
    }
}
