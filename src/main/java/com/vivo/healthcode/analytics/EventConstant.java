/*
 * Event IDs for analytics reporting. Each one is prefixed with the same module ID "A673" that
 * VcodeReportUtils uses as sModuleId, followed by an event number. Page events come in pairs of
 * first exposure and repeated exposure.
 */
package com.vivo.healthcode.analytics;

public class EventConstant {

    public static final String ID_ICON_CLICK = "A673|10001";//　健康码icon点击

    public static final String  ID_POPUP_EXPOSURE = "A673|10002";//健康码弹窗曝光
    public static final String  ID_POPUP_CLICK = "A673|10003";//健康码弹窗点击

    public static final String ID_ABOUT_EXPOSURE  = "A673|10004"; //从健康码进入关于页曝光
    public static final String ID_ABOUT_CLICK = "A673|10005";    //从健康码进入关于页点击

    public static final String ID_HEALTHCODE_FIRST_EXPOSURE = "A673|10006";//（健康码页）首次进入曝光
    public static final String ID_HEALTHCODE_EXPOSURE = "A673|10007";//（健康码页）曝光
    public static final String ID_HEALTHCODE_PAGE_CLICK = "A673|10008";//（健康码页）点击
    public static final String ID_HEALTHCODE_ABNORMAL_CLOSE = "A673|10009";//（健康码页）异常关闭

    public static final String ID_SCAN_FIRST_EXPOSURE = "A673|10010";//（证件页）首次进入曝光
	public static final String ID_SCAN_EXPOSURE = "A673|10011";//（证件页）曝光
    public static final String ID_SCAN_PAGE_CLICK = "A673|10012";//（证件页）点击
    public static final String ID_SCAN_ABNORMAL_CLOSE = "A673|10013";//（证件页）异常关闭

}
