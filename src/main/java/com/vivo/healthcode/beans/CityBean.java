/*
 * Plain data holder for one city's entry: a name plus two parallel groups of launch parameters,
 * each with its own support flag (weChatUserName, weChatPath and weChatAppId with weChatSupport;
 * aliPayAppId, aliPayPagePath and aliPayQuery with aliPaySupport). The fields are public and can
 * also be reached through accessors with underscore names such as getCity_name and
 * isWeChat_support. Code that works through accessor-derived property names therefore sees those
 * underscore forms, not the field names. toString prints every field under the underscore names.
 */
package com.vivo.healthcode.beans;

public class CityBean {

    public String cityName;

    public String weChatUserName;
    public String weChatPath;
    public String weChatAppId;
    /**
     * Both support flags default to false until a setter or direct assignment changes them.
     */
    public boolean weChatSupport;

    public String aliPayAppId;
    public String aliPayPagePath;
    public String aliPayQuery;
    public boolean aliPaySupport;

    /**
     * Boolean accessors use the is-prefix, so as a bean property this flag is named
     * weChat_support.
     */
    public boolean isWeChat_support() {
        return weChatSupport;
    }

    public void setWeChat_support(boolean weChat_support) {
        this.weChatSupport = weChat_support;
    }

    public boolean isAliPay_support() {
        return aliPaySupport;
    }

    public void setAliPay_support(boolean aliPay_support) {
        this.aliPaySupport = aliPay_support;
    }

    public String getCity_name() {
        return cityName;
    }

    public void setCity_name(String city_name) {
        this.cityName = city_name;
    }

    public String getWeChat_userName() {
        return weChatUserName;
    }

    public void setWeChat_userName(String weChat_userName) {
        this.weChatUserName = weChat_userName;
    }

    public String getWeChat_path() {
        return weChatPath;
    }

    public void setWeChat_path(String weChat_path) {
        this.weChatPath = weChat_path;
    }

    public String getWeChat_appID() {
        return weChatAppId;
    }

    public void setWeChat_appID(String weChat_appID) {
        this.weChatAppId = weChat_appID;
    }

    public String getAliPay_appID() {
        return aliPayAppId;
    }

    public void setAliPay_appID(String aliPay_appID) {
        this.aliPayAppId = aliPay_appID;
    }

    public String getAliPay_pagePath() {
        return aliPayPagePath;
    }

    public void setAliPay_pagePath(String aliPay_pagePath) {
        this.aliPayPagePath = aliPay_pagePath;
    }

    public String getAliPay_query() {
        return aliPayQuery;
    }

    public void setAliPay_query(String aliPay_query) {
        this.aliPayQuery = aliPay_query;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and booleans are not, so a null string prints
        // as 'null' inside quotes.
        return "CityBean{" +
                "city_name='" + cityName + '\'' +
                ", weChat_userName='" + weChatUserName + '\'' +
                ", weChat_path='" + weChatPath + '\'' +
                ", weChat_appID='" + weChatAppId + '\'' +
                ", weChat_support=" + weChatSupport +
                ", aliPay_appID='" + aliPayAppId + '\'' +
                ", aliPay_pagePath='" + aliPayPagePath + '\'' +
                ", aliPay_query='" + aliPayQuery + '\'' +
                ", aliPay_support=" + aliPaySupport +
                '}';
    }
}
