/*
 * Loads a context and class loader for the package named by CardConfig.getPlatform(), caching both
 * in static fields, and computes a card's height from a JSON layout config and card data.
 * getClassLoader(Context) builds on getHybridContext, which creates the package context once and
 * adjusts its LoadedApk fields by reflection. clearClassLoader drops both cached values so the
 * next call rebuilds them. The height path runs getCardHeight, getCardRatio, then getItemHeight,
 * which picks a per-item ratio from the config's variable_height rules by matching the keys that
 * carry data, falling back to the config's height. isEngineAvailable and CheckFlagRunnable both
 * forward a flag to StatusControl.
 */
package org.brivirel.card.sdk.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brivirel.card.sdk.StatusControl;
import org.json.JSONArray;
import org.json.JSONObject;

public class CardUtils {

    private static String TAG = "CardUtils";

    /**
     * Both caches are volatile and written only under sLock, so the unlocked null checks in the
     * getters see a fully published value.
     */
    private static volatile ClassLoader sClassLoader;
    /**
     * Shared by getClassLoader(Context), getHybridContext and clearClassLoader. getClassLoader
     * calls getHybridContext while holding it, which works because Java monitors are reentrant.
     */
    private static final Object sLock = new Object();
    private static volatile Context sHybridContext;

    private static final String HEIGHT_KEY = "height";
    private static final String VARIABLE_HEIGHT_KEY = "variable_height";
    private static final String KEYS_KEY = "keys";
    private static final String CARD_HEIGHT_KEY = "card_height";

    /**
     * Returns only what getClassLoader(Context) has cached, so it is null until that call succeeds
     * and again after clearClassLoader.
     */
    public static ClassLoader getClassLoader() {
        return sClassLoader;
    }

    public static ClassLoader getClassLoader(Context context) {
        // Double-checked locking: a null hybrid context leaves sClassLoader null, so nothing is
        // cached and the next call tries again.
        if (sClassLoader == null) {
            synchronized (sLock) {
                if (sClassLoader == null) {
                    LogUtils.d(TAG,"sClassLoader is null, start create");
                    Context hybridContext = getHybridContext(context);
                    if (null != hybridContext) {
                        sClassLoader = hybridContext.getClassLoader();
                        LogUtils.d(TAG,"getClassLoader sClassLoader= "+sClassLoader);
                        if(sClassLoader!= null){
                            LogUtils.d(TAG,"getClassLoader sClassLoader hashCode= "+sClassLoader.hashCode());
                        }
                    }else{
                        LogUtils.d(TAG,"getClassLoader failed： hybridContext is null");
                    }
                }
            }
        }
        return sClassLoader;
    }

    public static Context getHybridContext(Context context) {
        // Created once. If context is null or any step before the wrapper throws, sHybridContext
        // stays null and a later call retries.
        if (null == sHybridContext) {
            synchronized (sLock) {
                if (null == sHybridContext) {
                    LogUtils.d(TAG,"hybridContext is null, start create");
                    if (context != null) {
                        try {
                            int sdkInt = Build.VERSION.SDK_INT;
                            // True only on API 24 and 25 (N, N_MR1). There the context is created
                            // without CONTEXT_INCLUDE_CODE and the LoadedApk is patched to include
                            // code afterwards; other releases ask for code directly in the flags.
                            boolean needIncludeCode =
                                    sdkInt == Build.VERSION_CODES.N || sdkInt == Build.VERSION_CODES.N_MR1;
                            Context applicationContext = context.getApplicationContext();

                            int flags;
                            if (needIncludeCode) {
                                flags = Context.CONTEXT_IGNORE_SECURITY;
                            } else {
                                flags = Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY;
                            }
                            // Throws PackageManager.NameNotFoundException when the platform
                            // package is not installed; the outer catch logs it and nothing is
                            // cached.
                            Context hybridContext = applicationContext.createPackageContext(getPlatformName(), flags);

                            // Reads ContextImpl.mPackageInfo, the LoadedApk. On N/N_MR1 it sets
                            // mIncludeCode to true and clears mClassLoader; on other releases it
                            // sets mRegisterPackage to false. Any failure here, such as a field
                            // missing on a given release, is only logged, and the context is still
                            // wrapped and cached.
                            try {
                                LogUtils.d(TAG,"getHybridContext register");
                                Field fieldPackageInfo =
                                        CardUtils.class.getClassLoader().loadClass("android.app.ContextImpl").getDeclaredField("mPackageInfo");
                                fieldPackageInfo.setAccessible(true);
                                Object resultLoaderPackageInfo = fieldPackageInfo.get(hybridContext);
                                Class<?> LoadPackageInfoClass = CardUtils.class.getClassLoader().loadClass("android.app.LoadedApk");
                                if (needIncludeCode) {
                                    LogUtils.d(TAG,"change LoadedApk mIncludeCode/mClassLoader value");
                                    Field fieldIncludeCode = LoadPackageInfoClass.getDeclaredField("mIncludeCode");
                                    fieldIncludeCode.setAccessible(true);
                                    fieldIncludeCode.setBoolean(resultLoaderPackageInfo, true);

                                    Field fieldClassLoader = LoadPackageInfoClass.getDeclaredField("mClassLoader");
                                    fieldClassLoader.setAccessible(true);
                                    fieldClassLoader.set(resultLoaderPackageInfo, null);
                                } else {
                                    LogUtils.d(TAG,"change LoadedApk mRegisterPackage value");
                                    Field fieldApplication = LoadPackageInfoClass.getDeclaredField("mRegisterPackage");
                                    fieldApplication.setAccessible(true);
                                    fieldApplication.setBoolean(resultLoaderPackageInfo, false);
                                }
                                LogUtils.d(TAG,"getHybridContext register success");
                            } catch (ClassNotFoundException e) {
                                LogUtils.e(TAG,"getHybridContext ClassNotFoundException", e);
                            } catch (NoSuchFieldException e) {
                                LogUtils.e(TAG,"getHybridContext NoSuchFieldException", e);
                            } catch (IllegalAccessException e) {
                                LogUtils.e(TAG,"getHybridContext IllegalAccessException", e);
                            } catch (Exception e) {
                                LogUtils.e(TAG,"getHybridContext Exception", e);
                            }

                            // The wrapper answers getApplicationContext with itself, so code given
                            // this context that asks for the application context keeps the
                            // platform package context instead of reaching the host app's.
                            sHybridContext = new ContextWrapper(hybridContext) {
                                @Override
                                public Context getApplicationContext() {
                                    return this;
                                }
                            };
                        } catch (Exception e) {
                            LogUtils.e(TAG,"getHybridContext err: ", e);
                        }
                    } else {
                        LogUtils.d(TAG,"context is null, create failed");
                    }
                }
            }
        }
        return sHybridContext;
    }

    /**
     * Resets both caches together, so the next getClassLoader(Context) also recreates the package
     * context rather than reusing the old one.
     */
    public static void clearClassLoader() {
        synchronized (sLock) {
            sClassLoader = null;
            sHybridContext = null;
        }
    }

    public static String getPlatformName() {
        return CardConfig.getPlatform();
    }

    /**
     * Wraps the same StatusControl.setCloudControlFlag call as isEngineAvailable, for running on
     * another thread or handler. It returns nothing, so the support result is not reported back
     * from here.
     */
    public static class CheckFlagRunnable implements Runnable{

        String packageName;
        int flag;
        Context context;
        public CheckFlagRunnable(String packageName, int flag, Context ctx) {
            this.packageName = packageName;
            this.flag = flag;
            this.context = ctx;
        }

        @Override
        public void run() {
            StatusControl.setCloudControlFlag(packageName,flag, context);
        }
    }

    /**
     * Static synchronized, so concurrent calls are serialized on CardUtils.class. The flag is
     * applied first and isSupportCard is read afterwards, so the return value reflects the state
     * left by that call.
     */
    public static synchronized boolean isEngineAvailable(String packageName, int flag, Context context) {
        LogUtils.i(TAG,"hybrid card sdk version is: 2.1.4");
        StatusControl.setCloudControlFlag(packageName,flag, context);
        return StatusControl.isSupportCard;
    }

    // height : width
    public static int getCardHeight(Context context, String js, String data) {
        // Scales the ratio by screen width: with ratio 0.3 and widthPixels 1080 the result is
        // (int) 324.0 = 324. A ratio of 0 or less returns 0.
        if (context != null) {
            float ratio = getCardRatio(js, data);
            return ratio > 0 ? (int) (ratio * context.getResources().getDisplayMetrics().widthPixels) : 0;
        } else {
            LogUtils.d(TAG,"getCardHeight(int) err: context is null!");
        }
        return 0;
    }

    // height : width
    public static float getCardRatio(String js, String data) {
        // An empty config gives 0 before the data is looked at. With empty data, the fixed height
        // key is used alone.
        if (TextUtils.isEmpty(js)) {
            LogUtils.d(TAG,"getCardHeight(float) : params is null!");
            return 0;
        }
        float ratio = 0;
        try {
            JSONObject config = new JSONObject(js);
            // optString returns an empty string when height is missing, which parseRatio turns
            // into 0.
            String height = config.optString(HEIGHT_KEY);
            if (TextUtils.isEmpty(data)) {
                LogUtils.d(TAG,"getCardHeight(float) : cardData is null!");
                return parseRatio(height);
            }
            JSONArray variableHeight = config.optJSONArray(VARIABLE_HEIGHT_KEY);
            // The data shape is chosen by its first and last characters. An array sums one ratio
            // per element, so two items at 30% and 20% give 0.5. An object gives its own ratio,
            // and anything else falls back to height.
            if (data.startsWith("[") && data.endsWith("]")) {
                JSONArray array = new JSONArray(data);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    // Elements that are not objects come back null and are counted with the
                    // default height by getItemHeight.
                    JSONObject item = array.optJSONObject(i);
                    ratio += getItemHeight(item, variableHeight, height);
                }
            } else if (data.startsWith("{") && data.endsWith("}")) {
                JSONObject item = new JSONObject(data);
                ratio = getItemHeight(item, variableHeight, height);
            } else {
                ratio = parseRatio(height);
                LogUtils.d(TAG,"getCardHeight(float) : cardData is not json!");
            }
        } catch (Exception e) {
            LogUtils.e(TAG,"getCardHeight(float) err: ", e);
            return 0;
        }
        return ratio;
    }

    /**
     * Walks the variable_height rules in order and returns the card_height of the first rule whose
     * keys all carry data in the item. With no item, no rules, no data keys or no match, it
     * returns the default height. For example, rule keys ["title","image"] match
     * {"title":"a","image":"b"} but not {"title":"a","image":""}.
     */
    private static float getItemHeight(JSONObject dataJsonObject, JSONArray heightArray, String defaultHeight) {
        if (dataJsonObject != null && heightArray != null) {
            List<String> dataKeyList = getKeyList(dataJsonObject);
            int arrayHeightLen = heightArray.length();
            if (arrayHeightLen > 0 && dataKeyList.size() > 0) {
                for (int i = 0; i < arrayHeightLen; i++) {
                    JSONObject heightJsonObject = heightArray.optJSONObject(i);
                    if (heightJsonObject != null) {
                        JSONArray keys = heightJsonObject.optJSONArray(KEYS_KEY);
                        if (containsAllKeys(keys, dataKeyList)) {
                            return parseRatio(heightJsonObject.optString(CARD_HEIGHT_KEY));
                        }
                    }
                }
            } else {
                LogUtils.d(TAG,"getItemHeight : heightArray or dataKeyList is empty");
            }
        } else {
            LogUtils.d(TAG,"getItemHeight : heightArray is null");
        }
        return parseRatio(defaultHeight);
    }

    /**
     * A missing or empty keys array never matches, so a rule must list at least one key. Any empty
     * key string, or any key absent from the list, fails the rule.
     */
    private static boolean containsAllKeys(JSONArray keys, List<String> cardDataKeyList) {
        int keysLen = keys != null ? keys.length() : 0;
        if (keysLen > 0) {
            for (int i = 0; i < keysLen; i++) {
                String key = keys.optString(i);
                if (TextUtils.isEmpty(key) || !cardDataKeyList.contains(key)) {
                    return false;
                }
            }
            return true;
        } else {
            LogUtils.d(TAG,"getItemHeight : keys is empty!");
        }
        return false;
    }

    /**
     * Collects only keys whose value, with spaces removed, is not empty, "null", "{}" or "[]". So
     * {"a":" ","b":"x"} gives [b]. Key order follows the JSONObject iterator.
     */
    private static List<String> getKeyList(JSONObject jsonObject) {
        List<String> keyList = new ArrayList<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key).replaceAll(" ", "");
                if (!TextUtils.isEmpty(value) && !"null".equals(value) && !"{}".equals(value) && !"[]".equals(value)) {
                    keyList.add(key);
                }
            }
        } else {
            LogUtils.d(TAG,"getKeyList : object is null!");
        }
        return keyList;
    }

    // %30  30% 30
    private static float parseRatio(String value) {
        // Every '%' is stripped, so "%30", "30%" and "30" all parse to 30 / 100 = 0.3. A value
        // with other non-numeric text throws NumberFormatException to the caller.
        return TextUtils.isEmpty(value) ? 0 : Float.valueOf(value.replace("%", "")) / 100f;
    }
}
