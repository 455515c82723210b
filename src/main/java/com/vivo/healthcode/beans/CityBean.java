package com.vivo.healthcode.beans;

/**
 * Plain holder for one city's entry. It has a name, three WeChat strings and three Alipay strings,
 * and each channel has its own boolean support flag. Strings that are never set stay null, and
 * flags that are never set stay false.
 */
public class CityBean {

    private String city_name;

    private String weChat_userName;
    private String weChat_path;
    private String weChat_appID;
    private boolean weChat_support;

    private String aliPay_appID;
    private String aliPay_pagePath;
    private String aliPay_query;
    private boolean aliPay_support;

    /**
     * Boolean fields use the "is" getter form. A city whose flag was never set reports no WeChat
     * support.
     */
    public boolean isWeChat_support() {
        return weChat_support;
    }

    public void setWeChat_support(boolean weChat_support) {
        this.weChat_support = weChat_support;
    }

    public boolean isAliPay_support() {
        return aliPay_support;
    }

    public void setAliPay_support(boolean aliPay_support) {
        this.aliPay_support = aliPay_support;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getWeChat_userName() {
        return weChat_userName;
    }

    public void setWeChat_userName(String weChat_userName) {
        this.weChat_userName = weChat_userName;
    }

    public String getWeChat_path() {
        return weChat_path;
    }

    public void setWeChat_path(String weChat_path) {
        this.weChat_path = weChat_path;
    }

    public String getWeChat_appID() {
        return weChat_appID;
    }

    public void setWeChat_appID(String weChat_appID) {
        this.weChat_appID = weChat_appID;
    }

    public String getAliPay_appID() {
        return aliPay_appID;
    }

    public void setAliPay_appID(String aliPay_appID) {
        this.aliPay_appID = aliPay_appID;
    }

    public String getAliPay_pagePath() {
        return aliPay_pagePath;
    }

    public void setAliPay_pagePath(String aliPay_pagePath) {
        this.aliPay_pagePath = aliPay_pagePath;
    }

    public String getAliPay_query() {
        return aliPay_query;
    }

    public void setAliPay_query(String aliPay_query) {
        this.aliPay_query = aliPay_query;
    }

    @Override
    public String toString() {
        // Prints every field, with null strings shown as 'null' inside quotes. Extend it when a
        // field is added so logs stay complete.
        return "CityBean{" +
                "city_name='" + city_name + '\'' +
                ", weChat_userName='" + weChat_userName + '\'' +
                ", weChat_path='" + weChat_path + '\'' +
                ", weChat_appID='" + weChat_appID + '\'' +
                ", weChat_support=" + weChat_support +
                ", aliPay_appID='" + aliPay_appID + '\'' +
                ", aliPay_pagePath='" + aliPay_pagePath + '\'' +
                ", aliPay_query='" + aliPay_query + '\'' +
                ", aliPay_support=" + aliPay_support +
                '}';
    }
}
