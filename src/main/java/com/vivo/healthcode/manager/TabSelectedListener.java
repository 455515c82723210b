/*
 * Reacts to TabLayout selection changes. The newly selected tab's id becomes ConfigManager.tabId,
 * the card and buttons are restyled for it, its strategy is launched, and the choice is saved and
 * reported. TabLayout calls onTabUnselected for the old tab before onTabSelected for the new one,
 * so the previous strategy quits before the next launches.
 */
package com.vivo.healthcode.manager;

import com.google.android.material.tabs.TabLayout;
import com.vivo.healthcode.R;
import com.vivo.healthcode.stats.EventData;
import com.vivo.healthcode.stats.ReportUtils;
import com.vivo.healthcode.util.CommonUtils;

import java.util.HashMap;

import vivo.util.VLog;

public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    private final ConfigManager configManager;
    public TabSelectedListener(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tabItem) {
        configManager.tabId = tabItem.getId();
        VLog.d(ConfigManager.TAG, "onTabSelected tabId " + configManager.tabId);
        int closeImg = R.drawable.ic_close_white;
        // Ids other than 1 and 2 (the quick-app tab) get the light card, a black title and dark
        // icons. Ids 1 and 2 get white ones and, in scan mode, their own title.
        if (configManager.tabId != 1 && configManager.tabId != 2) {
            configManager.healthCodeLayout.setBackgroundResource(R.drawable.shape_health_code_quick_bg);
            configManager.titleText.setTextColor(configManager.context.getResources().getColor(R.color.color_black));
            configManager.openButton.setImageResource(R.drawable.ic_open);
            closeImg = R.drawable.ic_close;
        }
        else if(configManager.tabId == 1) {
            if(configManager.windowType == 2) {
                configManager.titleText.setText(R.string.scan_wechat);
            }
            configManager.healthCodeLayout.setBackgroundResource(R.drawable.shape_health_code_wechat_bg);
            configManager.titleText.setTextColor(configManager.context.getResources().getColor(R.color.color_white));
            configManager.openButton.setImageResource(R.drawable.ic_open_white);
        } else {
            if(configManager.windowType == 2) {
                configManager.titleText.setText(R.string.scan_alipay);
            }
            configManager.healthCodeLayout.setBackgroundResource(R.drawable.shape_health_code_alipay_bg);
            configManager.titleText.setTextColor(configManager.context.getResources().getColor(R.color.color_white));
            configManager.openButton.setImageResource(R.drawable.ic_open_white);
        }
        configManager.closeButton.setImageResource(closeImg);
        // The strategy gets the picture-in-picture rect and the window type; selection alone is
        // what starts it.
        ManagerFactory.getStrategy(configManager.tabId)
                .launch(CommonUtils.getPictureInPictureRect(),configManager.windowType);
        // Saved per mode, so the next refresh() reselects this tab.
        CommonUtils.putPreferenceValue(configManager.windowType == 1 ?
                "key_health_tab" : "key_scan_tab",configManager.tabId);
        String eventId;
        eventId = configManager.windowType == 1 ? "A673|10007" : "A673|10011";
        HashMap<String,String> params= new HashMap<>();
        params.put("icon_name", ReportUtils.getChannelName(configManager.tabId));
        // Tab 3 reports an empty city; the others report the located one, which is empty until a
        // city matched.
        params.put("city",configManager.tabId == 3 ?
                "":configManager.city);
        ReportUtils.traceEventCommit(eventId,new EventData(params));
        eventId = configManager.windowType == 1 ? "A673|10006" : "A673|10010";
        ReportUtils.reportOncePerDay(eventId,
                new EventData.Builder().addParam("icon_name",
                        ReportUtils.getChannelName(configManager.tabId)).build());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        int tabId = tab.getId();
        VLog.d(ConfigManager.TAG, "onTabUnselected tabId " + tabId);
        // Stops the strategy of the tab being left.
        ManagerFactory.getStrategy(tabId).quit();
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
