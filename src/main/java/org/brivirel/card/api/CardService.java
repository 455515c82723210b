/*
 * Contract for the card engine's entry point. It installs and uninstalls packages, is initialised
 * with a context and a local path, and creates cards and insets. It also covers service binding,
 * theme, proxy choice, statistics, debug access and keyguard handling. install returns nothing;
 * its outcome reaches the caller only through InstallListener, as one of that interface's result
 * codes. createCard also returns nothing and hands the card, or a failure code, to the
 * VirtualCardListener. setKeyguardListener takes a plain Object, and keyguard outcomes come back
 * as an int through notifyKeyguardResult.
 */
package org.brivirel.card.api;

import android.app.Activity;
import android.content.Context;

import org.brivirel.card.api.debug.CardDebugController;
import org.brivirel.card.api.debug.CardDebugService;

public interface CardService {
    void install(String packageName, int versionCode, String hash, InstallListener listener);

    void uninstall(String packageName, String tag);

    void init(Context context, String localPath);

    boolean destroy();

    void destroyForUpdate();

    void setHostAppId(String appId);

    void setHostVersion(int hostVersion);

    Inset createInset(Activity activity);

    Inset createInset(Activity activity, String theme);

    void createCard(
            String source,
            String appId,
            String theme,
            final VirtualCardListener cardListener
    );

    CardDebugController getCardDebugController();

    void setStatisticsListener(StatisticsListener statisticsListener);

    boolean bindService();

    boolean unbindService();

    void setTheme(String theme);

    void useProxyV8(boolean use);

    CardDebugService getCardDebugService();

    void setKeyguardListener(Object keyguardListener);

    void notifyKeyguardResult(int resultCode);
}
