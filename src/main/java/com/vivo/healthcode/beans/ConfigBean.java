/*
 * Top-level configuration holder: a list of CityBean entries plus platform-wide settings, namely a
 * deeplink string, a quick-app address and three support flags. The list starts empty, so
 * getCityData returns an empty list rather than null until setCityData replaces it.
 */
package com.vivo.healthcode.beans;

import java.util.ArrayList;
import java.util.List;

public class ConfigBean {

    private List<CityBean> CityData = new ArrayList<>();
    private String aliPay_deeplink;
    private boolean aliPay_platformSupport;

    private String quickApp_address;
    private boolean quickApp_suport;
    private boolean weChat_platformSupport;

    public List<CityBean> getCityData() {
        return CityData;
    }

    /**
     * Stores the given reference as is, so later changes the caller makes to that list show
     * through getCityData, and passing null makes the getter return null.
     */
    public void setCityData(List<CityBean> cityData) {
        CityData = cityData;
    }

    public String getAliPay_deeplink() {
        return aliPay_deeplink;
    }

    public void setAliPay_deeplink(String aliPay_deeplink) {
        this.aliPay_deeplink = aliPay_deeplink;
    }

    public String getQuickApp_address() {
        return quickApp_address;
    }

    public void setQuickApp_address(String quickApp_address) {
        this.quickApp_address = quickApp_address;
    }

    public boolean isQuickApp_suport() {
        return quickApp_suport;
    }

    public void setQuickApp_suport(boolean quickApp_suport) {
        this.quickApp_suport = quickApp_suport;
    }

    /**
     * Accessor names differ from the fields they read: isWeChat_support and isAliPay_support
     * return weChat_platformSupport and aliPay_platformSupport.
     */
    public boolean isWeChat_support() {
        return weChat_platformSupport;
    }

    public void setWeChat_support(boolean weChat_support) {
        this.weChat_platformSupport = weChat_support;
    }

    public boolean isAliPay_support() {
        return aliPay_platformSupport;
    }

    public void setAliPay_support(boolean aliPay_support) {
        this.aliPay_platformSupport = aliPay_support;
    }

}
