/*
 * Turns the single location result requested by refresh() into a tab choice. The point is resolved
 * to an area, and its province is matched by exact name against the configured city list.
 * CommonUtils.getSelectTabId then maps the matched city (or null) plus the current tab and window
 * type to the id passed to ConfigManager.selectTab. Every failure path still calls selectTab with
 * a null city, except a null location, which selects nothing.
 */
package com.vivo.healthcode.manager;

import android.location.Location;
import android.text.TextUtils;

import com.vivo.healthcode.beans.AreaBean;
import com.vivo.healthcode.beans.CityBean;
import com.vivo.healthcode.beans.CityGroup;
import com.vivo.healthcode.location.AreaRequester;
import com.vivo.healthcode.util.CommonUtils;
import com.vivo.healthcode.util.ConfigUtils;

import java.util.List;

import vivo.util.VLog;

/**
 * 位置监听
 */
public final class LocationRequestCallback implements LocationCallback{
    private final ConfigManager configManager;
    public LocationRequestCallback(ConfigManager manager) {
        configManager = manager;
    }

    @Override
    public final void onLocationError(int errorCode) {
        // A location failure falls back to the no-city choice.
        VLog.w(ConfigManager.TAG, "requestLocation errorCode:" + errorCode);
        int tabId = CommonUtils.getSelectTabId(null,
                configManager.tabId, configManager.windowType);
        configManager.selectTab(tabId);
    }

    @Override
    public final void onLocationReceived(Location location) {
        if(location != null) {
            try {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Longitude goes first here and latitude second.
                AreaBean areaBean = AreaRequester.getInstance().requestAreaByPoint(longitude, latitude);
                if (areaBean != null) {
                    ConfigUtils configUtils = ConfigUtils.getInstance();
                    // 按省份名称查找对应的城市配置
                    CityBean cityBean = null;
                    String province = areaBean.getProvince();
                    // An empty province falls back to the area's city name, except for one fixed
                    // country and city pair, which maps to a fixed province name.
                    if (TextUtils.isEmpty(province)) {
                        if (TextUtils.equals(areaBean.getCountry(), "\u53f0\u6e7e\u7701")
                                && TextUtils.equals(areaBean.getCity(), "\u5168\u56fd")) {
                            province = "\u53f0\u6e7e\u7701";
                        } else {
                            province = areaBean.getCity();
                        }
                    }
                    CityGroup cityGroup = configUtils.getConfigBean();
                    if (cityGroup != null) {
                        List<CityBean> cityList = cityGroup.cities;
                        if (cityList != null) {
                            // The first entry whose cityName equals the province exactly wins;
                            // null entries are skipped.
                            for (int i = 0; i < cityList.size(); i++) {
                                CityBean bean = cityList.get(i);
                                if (bean != null && TextUtils.equals(bean.cityName, province)) {
                                    cityBean = bean;
                                    break;
                                }
                            }
                        }
                    }
                    // With no configured entry for that name, or no config at all, it takes the
                    // same fallback as an error, and city stays as refresh() left it.
                    if (cityBean == null) {
                        int tabId = CommonUtils.getSelectTabId(null,
                                configManager.tabId, configManager.windowType);
                        configManager.selectTab(tabId);
                        VLog.w(ConfigManager.TAG, "cityBean is null!");
                        return;
                    }
                    // Stored for TabSelectedListener's report before selectTab posts the switch.
                    configManager.city = cityBean.cityName;
                    int tabId = CommonUtils.getSelectTabId(cityBean,
                            configManager.tabId, configManager.windowType);
                    configManager.selectTab(tabId);
                }
                else {
                    int tabId = CommonUtils.getSelectTabId(null,
                            configManager.tabId, configManager.windowType);
                    configManager.selectTab(tabId);
                }
            }catch (Exception e) {
                // Exceptions from the area lookup or the config also fall back to the no-city
                // choice.
                VLog.e(ConfigManager.TAG, "requestLocation onLocSuccess error:" + e);
                int tabId = CommonUtils.getSelectTabId(null,
                        configManager.tabId, configManager.windowType);
                configManager.selectTab(tabId);
            }
        }
    }
}
