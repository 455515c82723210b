/*
 * Builds fault-report subtype IDs by string concatenation under one main ID. Adding a string to
 * the int 10005 turns it into text, so FFPM_MAIN_EXCEPTION_ID + "_1" is "10005_1", and appending
 * "_0" gives "10005_1_0". Three channels (_1, _2, _3) each carry numbered reasons. All three level
 * constants are 1.
 */
package com.vivo.healthcode.ffpm;

public final class FFPMConstant {

    /**
     * FFPMLogic passes this as the first argument of every FFPMBuilder it creates, so every
     * subtype here is recorded under this one ID.
     */
    public static final int FFPM_MAIN_EXCEPTION_ID = 10005;
    /**
     * These are separate names with the same value, so one level can be changed without affecting
     * the others.
     */
    public static final int FFPM_SCAN_FAIL_LEVEL = 1;
    public static final int FFPM_QUICKAPP_DATA_GET_FAIL_LEVEL = 1;
    public static final int FFPM_HEALTHCODE_DIDPLAY_FAIL_LEVEL = 1;

    /**
     * 健康码二维码显示失败甬道
     * 10005_1
     */
    public static final String FFPM_HEALTHCODE_DIDPLAY_FAIL_SUBTYPE_ID = FFPM_MAIN_EXCEPTION_ID + "_1";
    /**
     * 健康码数据获取失败 10005_1_0
     */
    public static final String FFPM_HEALTHCODE_DATA_GET_FAIL = FFPM_HEALTHCODE_DIDPLAY_FAIL_SUBTYPE_ID + "_0";
    /**
     * 获取到数据为空 10005_1_1
     */
    public static final String FFPM_HEALTHCODE_DATA_GET_NULL = FFPM_HEALTHCODE_DIDPLAY_FAIL_SUBTYPE_ID + "_1";
    /**
     * 解析数据失败 10005_1_2
     */
    public static final String FFPM_HEALTHCODE_DATA_PARSE_FAIL = FFPM_HEALTHCODE_DIDPLAY_FAIL_SUBTYPE_ID + "_2";
    /**
     * 支付宝健康码触发失败 10005_1_3
     */
    public static final String FFPM_ALIPAY_HEALTHCODE_FAIL = FFPM_HEALTHCODE_DIDPLAY_FAIL_SUBTYPE_ID + "_3";
    /**
     * 微信健康码触发失败 10005_1_4
     */
    public static final String FFPM_WECHAT_HEALTHCODE_FAIL = FFPM_HEALTHCODE_DIDPLAY_FAIL_SUBTYPE_ID + "_4";

    /**
     * 快应用异常甬道
     */
    public static final String FFPM_QUICKAPP_DATA_GET_FAIL_SUBTYPE_ID = FFPM_MAIN_EXCEPTION_ID + "_2";
    /**
     * 无响应 10005_2_0
     */
    public static final String FFPM_QUICKAPP_DATA_NO_RESPONDING_FAIL = FFPM_QUICKAPP_DATA_GET_FAIL_SUBTYPE_ID + "_0";
    /**
     * 数据获取失败 10005_2_1
     */
    public static final String FFPM_QUICKAPP_DATA_GET_FAIL = FFPM_QUICKAPP_DATA_GET_FAIL_SUBTYPE_ID + "_1";

    /**
     * 扫一扫异常
     */
    public static final String FFPM_SCAN_FAIL_SUBTYPE_ID = FFPM_MAIN_EXCEPTION_ID + "_3";
    /**
     * 支付宝扫一扫显示失败 10005_3_0
     */
    public static final String FFPM_ALIPAY_SCAN_DISPLAY_FAIL = FFPM_SCAN_FAIL_SUBTYPE_ID + "_0";
    /**
     * 微信扫一扫显示失败 10005_3_1
     */
    public static final String FFPM_WECHAT_SCAN_DISPLAY_FAIL = FFPM_SCAN_FAIL_SUBTYPE_ID + "_1";
}
