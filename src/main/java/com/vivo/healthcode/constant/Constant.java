/*
 * Shared literal constants: the app's package name, intent action strings, system property keys
 * for a stored longitude and latitude, deeplink URIs, numeric type codes, window margin sizes, and
 * a settings key with its values. Nothing here is computed; every value is fixed in the source.
 */
package com.vivo.healthcode.constant;

public class Constant {
    public static final String PACKAGE_NAME = "com.vivo.healthcode";
    public static final String SYS_PROP_LON = "persist.vivo.location_lon";
    public static final String SYS_PROP_LAT = "persist.vivo.location_lat";

    public static final String ALIPAY_HEALTH_DEEPLIINK = "alipays://platformapi/startapp?appId=ALIPAY_HEALTH_APP_ID&chInfo=ch_vivo_left_shouyeduanwai&sceneCode=KF_DYW04&shareUserId=ALIPAY_SHARE_USER_ID&partnerId=ch_vivo_left_shouyeduanwai&pikshemo=YES";
    public static final String ALIPAY_SCAN_DEEPLIINK = "alipays://platformapi/startapp?appId=ALIPAY_SCAN_APP_ID&chInfo=ch_vivoJoviQuick";


    public static final String ACTION_SCAN = "com.vivo.healthcode.scan";
    public static final String ACTION_PERMISSION = "com.vivo.healthcode.permission";
    public static final String ACTION_KEY = "action";
    public static final String ACTION_WECHAT_SCAN = "com.tencent.mm.action.BIZSHORTCUT";

    /**
     * TYPE_WECHAT, TYPE_ALIPAY and TYPE_QUICK_APP are the distinct values 1, 2 and 3. The
     * TYPE_HEALTH_CODE and TYPE_SCAN pair below reuses 1 and 2, so a value from one group also
     * equals a constant from the other, and the two groups must not be compared against each
     * other.
     */
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_ALIPAY = 2;

    public static final int TYPE_QUICK_APP = 3;

    public static final String KEY_SCAN_TAB = "key_scan_tab";
    public static final String KEY_HEALTH_TAB = "key_health_tab";
    public static final String ACTION_HEALTH_CODE = "com.vivo.healthcode.healthcode";
    public static final int TYPE_HEALTH_CODE = 1;
    public static final int TYPE_SCAN = 2;

    /**
     * Three sides share the same margin of 9; only the top differs, at 115.
     */
    public static final int WINDOW_OUT_RIGHT_WIDTH = 9;
    public static final int WINDOW_OUT_TOP_HEIGHT = 115;
    public static final int WINDOW_OUT_LEFT_WIDTH = 9;
    public static final int WINDOW_OUT_BOTTOM_HEIGHT = 9;

    public static final String SOFT_INPUT_STATE = "input_method_state";



    //其他app
    public static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    public static final String WECHAT_HOME = "WECHAT_HOME_APP_ID";
    public static final String WECHAT_MINI_PROGROM = "WECHAT_MINI_PROGRAM_APP_ID";
    public static final String WECHAT_LAUNCH_UI = "com.tencent.mm.ui.LauncherUI";
    public static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    //快应用
    public static final String QUICK_CARD_APP_ID = "0006";

    public static final String CONFIG_UPDATE_BROADCAST = "com.vivo.daemonService.unifiedconfig.update_finish_broadcast_Healthcode";

    public static final String AGENT_WINDOW_STATUS = "agent_window_status";

    //超级卡片
    public static final String SETTING_KEY_SUPER_CARD = "health_code_widget_mix_panel_show";
    /**
     * The mapping is open = 0 and close = 1, the reverse of a boolean-style flag, so a stored 0
     * means open.
     */
    public static final int SETTING_VAL_SUPER_CARD_OPEN = 0;
    public static final int SETTING_VAL_SUPER_CARD_CLOSE = 1;


}
