/*
 * Wraps the card SDK client used to show a quick-app card. A lazily created singleton reads the
 * device's ANDROID_ID when it is built. Static helpers check that the engine is available,
 * initialize the SDK and release it. Instance methods build a card descriptor from a URL and ask
 * the SDK's shared client for the card, and they forward resume, pause and destroy to that same
 * shared client, not to one card object.
 */
package com.vivo.healthcode.view;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.healthcode.BuildConfig;
import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.Utils.LogUtils;

import org.brivirel.card.api.CardListener;
import org.brivirel.card.sdk.CardClient;
import org.brivirel.card.sdk.utils.CardUtils;

public class QuickAppCard {
    public static final String TAG = "QuickAppCard";
    private static QuickAppCard sInstance = null;
    /**
     * Read once in the constructor; within this class it only appears in getQuickCard's log line.
     */
    public String androidId = "";

    private QuickAppCard() {
        androidId = Settings.Secure.getString(HealthCodeApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static QuickAppCard getInstance() {
        if (sInstance == null) {
            synchronized (QuickAppCard.class) {
                if (sInstance == null) {
                    sInstance = new QuickAppCard();
                }
            }
        }
        return sInstance;
    }

    /** Whether the card engine is installed and new enough; asks the package manager now. */
    public static boolean isAvailable() {
        Context context = HealthCodeApplication.getAppContext();
        return CardUtils.isEngineAvailable(context.getPackageName(), BuildConfig.VERSION_CODE, context);
    }

    /** Initializes the card SDK for this app, before a card is asked for. */
    public static void prepare() {
        Context context = HealthCodeApplication.getAppContext();
        CardClient.init(context, context.getPackageName(), BuildConfig.VERSION_CODE);
    }

    /** Destroys the cards and lets the engine go. */
    public static void release() {
        getInstance().destroy();
    }

    public boolean isSupport() {
        boolean isSupportCard = CardClient.getInstance().isSupportCard();
        LogUtils.d(TAG, "isSupport " + isSupportCard);
        return isSupportCard;
    }

    public void getQuickCard(String cardUrl, CardListener cardListener) {
        // An empty URL or a null listener logs and returns without calling the SDK, so the
        // listener gets no callback.
        if (TextUtils.isEmpty(cardUrl) || null == cardListener) {
            LogUtils.w(TAG, " getQuickCard cardUrl is " + cardUrl
                    + ",cardListener is " + cardListener);
            return;
        }

        // JSON card descriptor with a fixed card package, path, minimum platform version, scale
        // and version code. Only cardUrl varies, and it is inserted as-is between quotes.
        String path = "{\n"
                + "\"rpkName\": \"org.hap.govaffairs\",\n"
                + "\"rpkCardPath\": \"/Card\",\n"
                + "\"minPlatformVersion\": 1020,\n"
                + "\"scale\": 1,\n"
                + "\"cardUrl\": \"" + cardUrl + "\",\n"
                + "\"versionCode\": 1\n"
                + "}";

        LogUtils.d(TAG, " getQuickCard path is " + path + ",androidId:" + androidId);
        CardClient.getInstance().createCard(path, "", "", cardListener);
    }

    public void resume() {
        LogUtils.d(TAG, " resume");
        CardClient.getInstance().resume();
    }

    public void pause() {
        LogUtils.d(TAG, " pause");
        CardClient.getInstance().pause();
    }

    public void destroy() {
        LogUtils.d(TAG, " destroy");
        CardClient.getInstance().destroy();
    }
}
