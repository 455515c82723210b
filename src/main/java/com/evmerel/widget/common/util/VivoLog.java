/*
 * Gates every log call on one static flag, sLogEnable, before passing it to VLog with mBasePackage
 * in front of the message. The flag is first computed at class load from the log-ctrl system
 * property and a VLog.isLoggable check. It is then recomputed by checkLogEnable whenever
 * setDebugOn or setLogEnableFromHost runs. The dInCircle methods gather short messages in a
 * caller-owned StringBuilder and emit them as fewer, longer debug lines.
 */
package com.evmerel.widget.common.util;

import vivo.util.VLog;

public final class VivoLog {
    public static final String KEY_LOG_RATELIMIT = "persist.log.ratelimit";
    public static final String KEY_VIVO_LOG_CTRL = "persist.sys.log.ctrl";
    public static final int MSG_MAX_LENGTH = 4000;
    public static final int STACK_INFO_DEEP = 5;
    public static boolean sHostLogEnable = false;
    public static boolean sDebugOn = false;
    public static String mBasePackage;
    /**
     * This call can run while VivoLog is still initializing. sLogEnable then still has its default
     * false, so a failure logged from here prints nothing.
     */
    public static final boolean IS_LOG_CTRL_OPEN = SystemPropertyUtil.get(KEY_VIVO_LOG_CTRL, "no").equals("yes");
    /**
     * checkLogEnable recomputes this value when either setter runs, and still counts the log-ctrl
     * property.
     */
    public static boolean sLogEnable = sDebugOn || IS_LOG_CTRL_OPEN || VLog.isLoggable("Launcher", 3);
    /**
     * Read once at class load; true only when the rate-limit property is exactly "0", which
     * dNoLimite requires.
     */
    public static final boolean IS_LOG_NO_LIMIT = SystemPropertyUtil.get(KEY_LOG_RATELIMIT, "").equals("0");

    public static boolean isDebugOn() {
        return sDebugOn;
    }

    /**
     * Before this runs, string concatenation puts the text "null" in front of every message; after
     * setBasePackage("card"), d("T", "hi") logs "card_hi".
     */
    public static void setBasePackage(String basePackage) {
        mBasePackage = basePackage + "_";
    }

    /**
     * Passing false cannot turn logging off while the host flag, the log-ctrl property or the
     * Launcher isLoggable check is still true, since all terms are OR-ed.
     */
    public static void setDebugOn(boolean debugOn) {
        sDebugOn = debugOn;
        checkLogEnable();
    }

    public static void setLogEnableFromHost(boolean debugOn) {
        sHostLogEnable = debugOn;
        checkLogEnable();
    }

    public static void dDebugVersion(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
        if (sLogEnable) {
            VLog.d(tag, mBasePackage + msg);
        }
    }

    /**
     * The tag becomes businessName, an underscore, then tag: tag "Net" with businessName "Pay"
     * logs under "Pay_Net".
     */
    public static void dForBusiness(String tag, String businessName, String msg) {
        if (sLogEnable) {
            VLog.d(businessName + "_" + tag, mBasePackage + msg);
        }
    }

    /**
     * Needs both flags; the d call then checks sLogEnable again.
     */
    public static void dNoLimite(String tag, String msg) {
        if (sLogEnable && IS_LOG_NO_LIMIT) {
            d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable e) {
        if (sLogEnable) {
            VLog.d(tag, mBasePackage + msg, e);
        }
    }

    public static void v(String tag, String msg) {
        if (sLogEnable) {
            VLog.v(tag, mBasePackage + msg);
        }
    }

    public static void v(String tag, String msg, Throwable e) {
        if (sLogEnable) {
            VLog.v(tag, mBasePackage + msg, e);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogEnable) {
            VLog.i(tag, mBasePackage + msg);
        }
    }

    public static void i(String tag, String msg, Throwable e) {
        if (sLogEnable) {
            VLog.i(tag, mBasePackage + msg, e);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogEnable) {
            VLog.w(tag, mBasePackage + msg);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        if (sLogEnable) {
            VLog.w(tag, mBasePackage + msg, e);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogEnable) {
            VLog.e(tag, mBasePackage + msg);
        }
    }

    public static void eForBusiness(String tag, String businessName, String msg) {
        if (sLogEnable) {
            VLog.e(businessName + "_" + tag, mBasePackage + msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (sLogEnable) {
            VLog.e(tag, mBasePackage + msg, e);
        }
    }

    /**
     * Flushes the buffer first if adding message would bring it to 4000 characters or more. It
     * then appends message and ";" unless message is empty, and flushes again when isBreak is set.
     * With 3990 characters buffered and a 10-character message, 3990 + 10 = 4000 triggers the
     * flush, leaving only the new 11 characters. While logging is disabled nothing is appended;
     * while it is on, a null message throws NullPointerException.
     */
    public static void dInCircle(String tag, StringBuilder logMessage, String message, boolean isBreak) {
        if (sLogEnable && logMessage != null) {
            int currentLength = logMessage.length();
            if (currentLength + message.length() >= 4000) {
                d(tag, logMessage.toString());
                logMessage.delete(0, logMessage.length());
                logMessage.setLength(0);
            }
            if (message.length() > 0) {
                logMessage.append(message + ";");
            }
            if (isBreak && logMessage.length() > 0) {
                d(tag, logMessage.toString());
                logMessage.delete(0, logMessage.length());
                logMessage.setLength(0);
            }
        }
    }

    /**
     * Same batching, but lines go out under tag + positiveTag and entries are separated by "; "
     * instead of ";".
     */
    public static void dInCircle(String tag, String positiveTag, StringBuilder logMessage, String message, boolean isBreak) {
        if (sLogEnable && logMessage != null) {
            int currentLength = logMessage.length();
            if (currentLength + message.length() >= 4000) {
                d(tag + positiveTag, logMessage.toString());
                logMessage.delete(0, logMessage.length());
                logMessage.setLength(0);
            }
            if (message.length() > 0) {
                logMessage.append(message + "; ");
            }
            if (isBreak && logMessage.length() > 0) {
                d(tag + positiveTag, logMessage.toString());
                logMessage.delete(0, logMessage.length());
                logMessage.setLength(0);
            }
        }
    }

    public static void checkLogEnable() {
        // Recomputed by both setters; the log-ctrl property is part of this value.
        sLogEnable = sDebugOn || sHostLogEnable || IS_LOG_CTRL_OPEN || VLog.isLoggable("Launcher", 3);
    }
}
