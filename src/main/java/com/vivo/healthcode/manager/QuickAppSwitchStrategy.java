/*
 * Shows a quick-app card in the host window instead of launching a separate app. launch checks the
 * city config, builds a JSON card descriptor and asks CardClient to create the card. The result
 * arrives later in onCreated, which posts the card view to ConfigManager's handler, or in
 * onFailed, which records a failure count. quit and onCreated both clear pending handler messages,
 * so the later of them decides what is shown. A card message with code 10000 opens the full quick
 * app through enLargePicture.
 */
package com.vivo.healthcode.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.R;
import com.vivo.healthcode.beans.CityGroup;
import com.vivo.healthcode.ffpm.FFPMLogic;
import com.vivo.healthcode.util.ConfigUtils;
import com.vivo.healthcode.view.QuickAppCard;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.api.CardMessageCallback;
import org.brivirel.card.sdk.CardClient;

import vivo.util.VLog;

public final class QuickAppSwitchStrategy implements SwitchStrategy, CardListener, CardMessageCallback
{
    private String tag = "QuickAppSwitchStrategy";
    QuickAppCard cardHost;
    Context context;
    /**
     * Default card address, used when the city config supplies no provinceName.
     */
    private String cardUrl = "https://files.example/card/healthcode.rpk";
    public QuickAppSwitchStrategy()
    {
        cardHost = QuickAppCard.getInstance();
        context = HealthCodeApplication.getAppContext();
    }
    @Override
    public boolean isInstalled()
    {
        return QuickAppCard.isAvailable();
    }

    @Override
    public boolean isSupported()
    {
        CityGroupHolder:
        {
        }
        // whether is hot area
        boolean isHotArea = isHotArea();
        // Requires a city config marked hot and an available card engine; with no config,
        // isHotArea is false.
        return isHotArea &&  QuickAppCard.isAvailable();
    }

    private static boolean isHotArea()
    {
        com.vivo.healthcode.beans.CityGroup cityGroup = ConfigUtils.getInstance().getConfigBean();
        return cityGroup != null && cityGroup.isHot;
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

        // The city config's quick-app address, when it gives one.
        CityGroup cityGroup = ConfigUtils.getInstance().getConfigBean();
        String cardUrl = cityGroup != null && !TextUtils.isEmpty(cityGroup.provinceName)
                ? cityGroup.provinceName : this.cardUrl;

        VLog.d(tag, "launch start!");
        ConfigManager.getInstance().startLoading();
        // Prepared before the asynchronous createCard request below.
        QuickAppCard.prepare();
        // With an empty address no card is requested and only a log line is written, yet launch
        // still returns true with loading started.
        if (TextUtils.isEmpty(cardUrl))
        {
            VLog.w("QuickAppCard", " getQuickCard cardUrl is " + cardUrl + ",cardListener is " + this);
        } else
        {
            // The address is concatenated verbatim into the cardUrl field of the JSON descriptor;
            // the package name, card path, platform version, scale and version code are fixed.
            String cardPath = "{\n\"rpkName\": \"org.hap.govaffairs\",\n\"rpkCardPath\": \"/Card\",\n\"minPlatformVersion\": 1020,\n\"scale\": 1,\n\"cardUrl\": \""
                    + cardUrl + "\",\n\"versionCode\": 1\n}";
            VLog.d("QuickAppCard", " getQuickCard path is " + cardPath + ",androidId:" + cardHost.androidId);
            // The card is delivered later to this listener's onCreated or onFailed, so the true
            // returned below does not mean a card was shown.
            CardClient.getInstance().createCard(cardPath, "", "", this);
        }
        return true;
    }

    @Override
    public boolean quit()
    {
        ConfigManager configManager = ConfigManager.getInstance();
        // Drops pending hint, card and card-close messages before posting a fresh close, so a
        // card view queued by onCreated cannot be shown after quit.
        configManager.handler.removeMessages(ConfigManager.MSG_SHOW_HINT);
        configManager.handler.removeMessages(ConfigManager.MSG_SHOW_QUICK_APP);
        configManager.handler.removeMessages(ConfigManager.MSG_CLOSE_QUICK_APP);
        configManager.handler.sendEmptyMessage(ConfigManager.MSG_CLOSE_QUICK_APP);
        ConfigManager.getInstance().showEmpty();
        // Releases the card host after the close is queued; the close itself runs later on the
        // handler.
        QuickAppCard.release();
        return true;
    }

    @Override
    public boolean enLargePicture()
    {
        QuickAppCard.release();
        Uri uri = Uri.parse("https://brivirel.org/app/org.hap.govaffairs");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the activity is started from the application context;
        // CLEAR_TASK clears any existing task of the target before it starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        HealthCodeApplication.getAppContext().startActivity(intent);
        return true;
    }

    @Override
    public void onCreated(Card card)
    {
        VLog.d(tag, "onCreated");
        View view = card.getView();
        if (view != null)
        {
            // Registers for card messages only when a view exists, so onMessage can reach
            // enLargePicture.
            card.setMessageCallback(QuickAppSwitchStrategy.this);
            // The view is measured unspecified so its natural size is known before
            // MSG_SHOW_QUICK_APP hands it to the handler. Older hint, card and card-close messages
            // are removed first, so only this view is shown.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            ConfigManager configManager = ConfigManager.getInstance();
            configManager.handler.removeMessages(ConfigManager.MSG_SHOW_QUICK_APP);
            configManager.handler.removeMessages(ConfigManager.MSG_CLOSE_QUICK_APP);
            configManager.handler.removeMessages(ConfigManager.MSG_SHOW_HINT);
            Message message = Message.obtain();
            message.what = ConfigManager.MSG_SHOW_QUICK_APP;
            message.obj = view;
            configManager.handler.sendMessage(message);
        } else
        {
            // A card without a view counts as a failure with sub-code 10005_2_1, while onFailed
            // records 10005_2_0.
            FFPMLogic.getInstance().recordAffect("10005_2", "10005_2_1", 1);
        }
    }

    @Override
    public void onFailed(int errCode)
    {
        FFPMLogic.getInstance().recordAffect("10005_2", "10005_2_0", 1);
        VLog.d(tag, "onFailed code:" + errCode);
    }

    @Override
    public boolean onUpdate()
    {
        return true;
    }

    @Override
    public void onReloadStart()
    {
        VLog.d(tag, "onReloadStart");
    }

    @Override
    public void onReloadEnd()
    {
        VLog.d(tag, "onReloadEnd");
    }

    @Override
    public void onMessage(int code, String value)
    {
        VLog.d(tag, "onMessage code:" + code + ",value:" + value);
        // Code 10000 from the card releases it and opens the full quick app; other codes are only
        // logged.
        if (code == 10000)
        {
            enLargePicture();
        }
    }
}
