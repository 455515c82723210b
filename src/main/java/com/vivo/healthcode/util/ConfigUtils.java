/*
 * Loads a city configuration from a unified-config content provider, parses its XML payload into a
 * CityGroup and caches it in a static field. getConfigBean hands out the cache and, while it is
 * null, schedules updateConfigBean, whose pool task calls queryConfig, which passes the first
 * row's blob to parseConfig. Because loading is asynchronous, the first getConfigBean call returns
 * null. Failures end in a null result after being logged or recorded through FFPMLogic.
 */
package com.vivo.healthcode.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.beans.CityBean;
import com.vivo.healthcode.beans.CityGroup;
import com.vivo.healthcode.ffpm.FFPMLogic;
import com.vivo.healthcode.threading.ThreadPoolExecutors;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import vivo.util.VLog;

public class ConfigUtils {

    private final static String TAG = "ConfigUtils";
    private volatile static ConfigUtils instance;
    private final static String CONFIG_PUB_ID = "HealthCode";
    private final static Uri configUri = Uri.parse("content://com.vivo.abe.unifiedconfig.provider/configs");
    private final static String CONFIG_PROC_ID = "1";
    private final static String CONFIG_VERSION_CODE = "1";
    private final static String UNIFIED_CONFIG_APP_ID = "456";
    /**
     * Written by the pool task and read by getConfigBean on other threads; volatile makes the new
     * value visible to those readers.
     */
    private volatile static CityGroup configBean = null;

    /**
     * Double-checked locking; the volatile instance field keeps other threads from seeing a partly
     * built object.
     */
    public static ConfigUtils getInstance() {
        if (instance == null) {
            synchronized (ConfigUtils.class) {
                if (instance == null) {
                    instance = new ConfigUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The four values become the selectionArgs in the order confidentLevel, procId, version,
     * appId; the result is the parsed first row, or null.
     */
    public static CityGroup queryConfig(Context context, Uri configUri, String confidentLevel,
                                        String procId, String version, String appId) {
        String select[] = new String[] {confidentLevel, procId, version, appId};
        ContentProviderClient client = null;
        try {
            // An unstable client makes a provider crash surface as an exception here instead of
            // also killing this process.
            client = context.getContentResolver().acquireUnstableContentProviderClient(configUri);
            if (client == null) {
                VLog.w(TAG, "getConfig client is null!");
                return null;
            }
            Cursor cursor = null;
            try {
                cursor = client.query(configUri, null, null, select, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        // Only the first row is handled: the body either breaks on an empty
                        // payload or returns.
                        while (!cursor.isAfterLast()) {
                            VLog.d(TAG, "id = " + cursor.getInt(0)
                                    + " targetIdentifier = " + cursor.getString(1)
                                    + " fileVersion = " + cursor.getString(2));
                            // Columns are read by position: 0 id, 1 target identifier, 2 file
                            // version, 3 the XML payload.
                            byte[] configData = cursor.getBlob(3);
                            String destConfigData = new String(configData);
                            // An empty payload is recorded under 10005_1_1, then the loop exits
                            // and null is returned.
                            if (TextUtils.isEmpty(destConfigData)) {
                                FFPMLogic.getInstance().recordAffect("10005_1", "10005_1_1", 1);
                                break;
                            }
                            return parseConfig(new String(configData));
                        }
                    } else {
                        VLog.w(TAG, "getConfig cursor size is null!");
                    }
                } else {
                    VLog.w(TAG, "getConfig cursor is null!");
                }
            } catch (Exception e) {
                VLog.d(TAG, "e1 = " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            VLog.d(TAG, "e2 = " + e.getMessage());
            // Errors outside the cursor block, such as acquiring the client, are recorded under
            // 10005_1_0.
            FFPMLogic.getInstance().recordAffect("10005_1", "10005_1_0", 1);
        } finally {
            if (client != null) {
                // ContentProviderClient.close() exists from API 24 (N); older releases only offer
                // release().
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
     * Each citysInfo child of the root becomes a CityBean, and five root elements fill the group.
     * Every looked-up element is required: a missing one makes element() return null, so getText()
     * throws and the parse records 10005_1_2 and returns null.
     */
    private static CityGroup parseConfig(String xml) {
        CityGroup cityGroup = new CityGroup();
        try {
            SAXReader reader = new SAXReader();
            // 禁止解析外部实体
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                VLog.w(TAG, "setFeature failed: " + e.getMessage());
            }
            Document document = reader.read(new StringReader(xml));
            Element rootEl = document.getRootElement();
            List<CityBean> cityBeanList = new ArrayList<>();
            Iterator cityIt = rootEl.elementIterator("citysInfo");
            while (cityIt.hasNext()) {
                Element element = (Element) cityIt.next();
                CityBean cityBean = new CityBean();
                cityBean.cityName = element.element("cityName").getText();
                cityBean.weChatAppId = element.element("weChat_appID").getText();
                cityBean.weChatPath = element.element("weChat_path").getText();
                cityBean.weChatUserName = element.element("weChat_userName").getText();
                cityBean.aliPayAppId = element.element("aliPay_appID").getText();
                cityBean.aliPayPagePath = element.element("aliPay_pagePath").getText();
                cityBean.aliPayQuery = element.element("aliPay_query").getText();
                // Only the exact text "true" sets a flag; "TRUE" or " true" give false.
                cityBean.weChatSupport = TextUtils.equals("true",element.element("weChatSupport").getText());
                cityBean.aliPaySupport = TextUtils.equals("true",element.element("aliPaySupport").getText());
                cityBeanList.add(cityBean);
            }
            cityGroup.cities = cityBeanList;
            // Root elements map to fields under other names: aliPay_deeplink to provinceCode,
            // quickAppAddress to provinceName, and the three *_platformSupport flags to isOpen,
            // isDefault and isHot.
            cityGroup.provinceCode = rootEl.element("aliPay_deeplink").getText();
            cityGroup.provinceName = rootEl.element("quickAppAddress").getText();
            cityGroup.isOpen = TextUtils.equals("true", rootEl.element("weChat_platformSupport").getText());
            cityGroup.isDefault = TextUtils.equals("true", rootEl.element("aliPay_platformSupport").getText());
            cityGroup.isHot = TextUtils.equals("true", rootEl.element("quickApp_platformSupport").getText());
            return cityGroup;
        } catch (Exception e) {
            FFPMLogic.getInstance().recordAffect("10005_1", "10005_1_2", 1);
            e.printStackTrace();
        }
        return null;
    }

    public final CityGroup getConfigBean() {
        // Each call that sees null schedules another load, so calls made before the first load
        // finishes queue several.
        if (configBean == null) {
            updateConfigBean();
        }
        return configBean;
    }

    public final void updateConfigBean() {
        VLog.d(TAG, "updateConfigBean");
        ThreadPoolExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VLog.d(TAG, "updateConfigBean start!");
                // The cache is replaced even when the query returns null.
                configBean = queryConfig(HealthCodeApplication.getAppContext(), configUri,
                        CONFIG_PUB_ID, CONFIG_PROC_ID, CONFIG_VERSION_CODE, UNIFIED_CONFIG_APP_ID);
            }
        });
    }
}
