package com.vivo.healthcode.manager;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.tabs.TabLayout;
import com.vivo.healthcode.R;

import vivo.util.VLog;

/**
 * 区域改变
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    private final ConfigManager configManager;
    public LayoutChangeListener(ConfigManager configManager) {
        this.configManager = configManager;
    }
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs on the first layout change only: the tab names are measured now, so each indicator
        // takes its name's width, then the listener removes itself. The insets listener stays, so
        // later hint changes still set the touchable region. A null windowView ends in the catch
        // and is only logged.
        try {
            VLog.d(ConfigManager.TAG, "onLayoutChange");
            TabLayout tabLayout = configManager.tabLayout;
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                View tabView = tabItem.getCustomView();
                View title = tabView.findViewById(R.id.tab_title);
                View indicator = tabView.findViewById(R.id.tab_indicator);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                params.width = tabView.findViewById(R.id.tv_tab_name).getMeasuredWidth();
                indicator.setLayoutParams(params);
                indicator.setVisibility(tabItem.isSelected() ? View.VISIBLE : View.GONE);
                indicator.setAlpha(0.8f);
                title.setAlpha(tabItem.isSelected() ? 1f : 0.7f);
                title.setScaleX(tabItem.isSelected() ? 1f : 0.8f);
                title.setScaleY(tabItem.isSelected() ? 1f : 0.8f);
            }
            configManager.windowView.removeOnLayoutChangeListener(this);
        }catch (Exception e) {
            VLog.e(ConfigManager.TAG,"onLayoutChange error",e);
        }
    }
}
