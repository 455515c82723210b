/*
 * Fetches the app's remote configuration as an XML blob from a content provider, parses it into a
 * ConfigBean, and answers lookups from that cached bean. getConfigBean lazily starts
 * updateConfigBean, which runs getConfig on a pool thread. getConfig queries the provider and
 * hands the blob to ParseXml, and the result is stored in the shared volatile configBean field.
 * QueryCity and the getters read that field, so until the first background load finishes they see
 * null and fall back to null or false. Query and parse failures are logged, reported through
 * FFPMLogic with distinct codes, and turned into null.
 */
package com.vivo.healthcode.Utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.beans.AreaBean;
import com.vivo.healthcode.beans.CityBean;
import com.vivo.healthcode.beans.ConfigBean;
import com.vivo.healthcode.ffpm.FFPMLogic;
import com.vivo.healthcode.thread.ThreadPoolExecutors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import vivo.util.VLog;

public class ConfigUtils {
    /**
     * These four values are sent as the query's selection arguments in the order module name,
     * type, version, identifier; the provider receives no selection string, only this array.
     */
    private static final String identifier = "456";
    private static final String moduleName = "HealthCode";
    private static final String type = "1";
    private static final String version = "1";
    private static final Uri uri = Uri.parse("content://com.vivo.abe.unifiedconfig.provider/configs");

    private static final String TAG = "ConfigUtils";
    /**
     * Written by the pool thread in updateConfigBean and read by any caller thread; volatile makes
     * a finished load visible to readers without locking.
     */
    private static volatile ConfigBean configBean = null;
    private static volatile ConfigUtils sInstance = null;

    /**
     * Double-checked locking; the volatile sInstance keeps a half-built object from being seen by
     * another thread.
     */
    public static ConfigUtils getInstance() {
        if (sInstance == null) {
            synchronized (ConfigUtils.class) {
                if (sInstance == null) {
                    sInstance = new ConfigUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the ConfigBean parsed from the first row's blob column, or null when the client,
     * cursor or rows are missing, the blob is empty, or any step throws.
     */
    public ConfigBean getConfig(Context context, Uri uri, String moduleName, String type, String version, String identifier) {
        Cursor cursor = null;
        String[] args = {moduleName, type, version, identifier};
        ContentProviderClient client = null;

        try {
            // An unstable client is used, so a crash of the provider process surfaces as an
            // exception here, caught below, rather than taking this process down.
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                LogUtils.w(TAG, "getConfig client is null!");
                return null;
            }
            try {
                cursor = client.query(uri, null, null, args, null);
                if (cursor == null) {
                    LogUtils.w(TAG, "getConfig cursor is null!");
                    return null;
                }
                cursor.moveToFirst();
                if (cursor.getCount() <= 0) {
                    LogUtils.w(TAG, "getConfig cursor size is null!");
                    return null;
                }
                // The loop body always returns, so only the first row is ever used; columns are
                // read by index, with column 3 holding the XML bytes.
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    String xmlID = cursor.getString(1);
                    String xmlVersion = cursor.getString(2);
                    VLog.d(TAG, "id = " + id + " targetIdentifier = " + xmlID + " fileVersion = " + xmlVersion);
                    byte[] filecontent = cursor.getBlob(3);//获取xml文件的Blob数据
                    String fileXml = new String(filecontent);
                    if (TextUtils.isEmpty(fileXml)) {
                        FFPMLogic.getInstance().recordAffect("10005_1", "10005_1_1", 1);
                        return null;
                    }
                    ConfigBean configBean = ParseXml(new String(filecontent));

                    return configBean;
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "e1 = " + e.getMessage());
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "e2 = " + e.getMessage());
            FFPMLogic.getInstance().recordAffect("10005_1", "10005_1_0", 1);
            return null;
        } finally {
            if (client != null) {
                // ContentProviderClient.close exists from API 24; older releases need release to
                // free the client.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close();
                } else {
                    client.release();
                }
            }
        }
        return null;
    }

    /**
     * Builds one CityBean per citysInfo child of the root, then reads the root-level fields. Every
     * listed child element is required: a missing one makes element() return null, getText throws,
     * and the whole parse records 10005_1_2 and returns null.
     */
    public ConfigBean ParseXml(String xmlStr) {
        ConfigBean configBean = new ConfigBean();
        try {
            Document document = DocumentHelper.parseText(xmlStr);//xmlStr 为获取到的xml数据
            Element root = document.getRootElement();
            List<CityBean> cityData = new ArrayList<>();
            Iterator iter = root.elementIterator("citysInfo");
            Element recordEle = null;
            while (iter.hasNext()) {
                recordEle = (Element) iter.next();
                // 通过名称获取element
                CityBean cityBean = new CityBean();
                cityBean.setCity_name(recordEle.element("cityName").getText());
                cityBean.setWeChat_appID(recordEle.element("weChat_appID").getText());
                cityBean.setWeChat_path(recordEle.element("weChat_path").getText());
                cityBean.setWeChat_userName(recordEle.element("weChat_userName").getText());
                cityBean.setAliPay_appID(recordEle.element("aliPay_appID").getText());
                cityBean.setAliPay_pagePath(recordEle.element("aliPay_pagePath").getText());
                cityBean.setAliPay_query(recordEle.element("aliPay_query").getText());
                // A flag is true only for the exact text "true"; "True" or " true" with a leading
                // space reads as false.
                cityBean.setWeChat_support(TextUtils.equals("true", recordEle.element("weChatSupport").getText()));
                cityBean.setAliPay_support(TextUtils.equals("true", recordEle.element("aliPaySupport").getText()));
                cityData.add(cityBean);
            }
            configBean.setCityData(cityData);
            // 通过名称获取element
            configBean.setAliPay_deeplink(root.element("aliPay_deeplink").getText());
            configBean.setQuickApp_address(root.element("quickAppAddress").getText());
            configBean.setWeChat_support(TextUtils.equals("true", root.element("weChat_platformSupport").getText()));
            configBean.setAliPay_support(TextUtils.equals("true", root.element("aliPay_platformSupport").getText()));
            configBean.setQuickApp_suport(TextUtils.equals("true", root.element("quickApp_platformSupport").getText()));
            return configBean;
        } catch (Exception ex) {
            FFPMLogic.getInstance().recordAffect("10005_1", "10005_1_2", 1);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Non-blocking: when nothing is loaded yet it schedules a background load and still returns
     * the current value, so the first call normally returns null. Each call made while the field
     * is still null schedules another load.
     */
    public ConfigBean getConfigBean() {
        if (configBean == null) {
            updateConfigBean();
        }
        return configBean;
    }

    /**
     * The result is assigned even when it is null, so a failed refresh clears a previously loaded
     * config.
     */
    public void updateConfigBean() {
        LogUtils.d(TAG, "updateConfigBean");
        ThreadPoolExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "updateConfigBean start!");
                configBean = getConfig(HealthCodeApplication.getAppContext(), uri, moduleName, type, version, identifier);
            }
        }, 2);

    }

    /**
     * The name to match is the province when present; otherwise the country when the country and
     * city equal the two fixed strings below, else the city. For example, an empty province with
     * city "X" searches for a CityBean named "X".
     */
    public CityBean QueryCity(AreaBean areaBean) {
        if (areaBean == null) {
            return null;
        }
        String areaName = areaBean.getProvince();
        if (TextUtils.isEmpty(areaName)) {
            if (TextUtils.equals(areaBean.getCountry(), "台湾省") && TextUtils.equals(areaBean.getCity(), "全国")) {
                areaName = "台湾省";
            } else {
                areaName = areaBean.getCity();
            }
        }
        ConfigBean configBean = getConfigBean();
        if (configBean == null) {
            return null;
        }
        List<CityBean> cityBeans = configBean.getCityData();
        if (cityBeans == null) {
            return null;
        }

        // Returns the first CityBean whose name equals areaName exactly; null entries are skipped
        // and no match gives null.
        for (int position = 0; position < cityBeans.size(); position++) {
            CityBean cityBean = cityBeans.get(position);
            if (cityBean == null) {
                continue;
            }
            if (TextUtils.equals(cityBean.getCity_name(), areaName)) {
                return cityBean;
            }
        }
        return null;
    }

    /**
     * This and the three flag getters below go through getConfigBean, so they can trigger a load
     * and report null or false until it completes.
     */
    public String getQuickAppAddress() {
        ConfigBean configBean = getConfigBean();
        if (configBean != null) {
            return configBean.getQuickApp_address();
        }
        return null;
    }

    public boolean isQuickAppSupport() {
        ConfigBean configBean = getConfigBean();
        if (configBean != null) {
            return configBean.isQuickApp_suport();
        }
        return false;
    }

    public boolean isWeChatSupport() {
        ConfigBean configBean = getConfigBean();
        if (configBean != null) {
            return configBean.isWeChat_support();
        }
        return false;
    }

    public boolean isAliPaySupport() {
        ConfigBean configBean = getConfigBean();
        if (configBean != null) {
            return configBean.isAliPay_support();
        }
        return false;
    }

}
