/*
 * Collects one event record in a ContentValues through chained setters, then queues a copy to a
 * shared background thread that passes it to ExceptionPolicyManager.recordEvent. Each setter
 * checks its input and only logs on bad values, leaving that key unset instead of throwing.
 * buildAndRecord checks that the required keys are present before sending. The HandlerThread and
 * its Handler are created lazily, once per process, and shared by every builder. setReason reads
 * the stored subtype, so setSubType must succeed first.
 */
package vivo.app.ffpm;

import android.content.ContentValues;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import vivo.app.epm.ExceptionPolicyManager;
import vivo.util.VLog;

public class FFPMBuilder {
    /**
     * When false, buildAndRecord still runs its checks but sends nothing.
     */
    public static boolean FFPM_SWITCH = true;
    /**
     * Created on first send under the class lock; volatile so the double-checked creation in
     * buildAndRecord publishes fully built objects.
     */
    private static volatile HandlerThread sFFPMThread;
    private static volatile Handler sFFPMHandler;
    /**
     * Per-builder field map; a rejected value simply leaves its key absent.
     */
    ContentValues values = new ContentValues();
    /**
     * Becomes message.arg1 and sets the prefix that subtypes must carry.
     */
    int extype;

    /**
     * Applies the same checks as setAppVersion, setLevel and setTrouble.
     */
    public FFPMBuilder(int type, String version, int level, int trouble) {
        this.extype = type;
        if (TextUtils.isEmpty(version)) {
            VLog.e("FFPM", "Error. Your app version should not be empty !");
        } else {
            values.put("version", version);
        }
        if (level < 1 || level > 5) {
            VLog.e("FFPM", "Error. Your level param should between 1 to 5!");
        } else {
            values.put("level", level);
        }
        if (trouble < 0 || trouble > 1) {
            VLog.e("FFPM", "Error. Your trouble param value should be 0 or 1!");
        } else {
            values.put("trouble", trouble);
        }
    }

    public FFPMBuilder setSubType(String subtype) {
        // A null or empty subtype is skipped without any log.
        if (!TextUtils.isEmpty(subtype)) {
            // For example, extype 12 requires subtype to start with "12_".
            if (!subtype.startsWith(String.valueOf(extype) + "_")) {
                VLog.e("FFPM", "Error. Your subtype is not starts with " + extype + "_");
                return this;
            }
            // Rejects the bare prefix, such as "12_" of length 3, which has nothing after the
            // underscore.
            if (subtype.length() == String.valueOf(extype).length() + 1) {
                VLog.e("FFPM", "Error. The length of your subtype is non-compliant.");
                return this;
            }
            values.put("subtype", subtype);
        }
        return this;
    }

    public FFPMBuilder setAppVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            VLog.e("FFPM", "Error. Your app version should not be empty !");
        } else {
            values.put("version", version);
        }
        return this;
    }

    public FFPMBuilder setLevel(int level) {
        if (level < 1 || level > 5) {
            VLog.e("FFPM", "Error. Your level param should between 1 to 5!");
        } else {
            values.put("level", level);
        }
        return this;
    }

    public FFPMBuilder setTrouble(int trouble) {
        if (trouble < 0 || trouble > 1) {
            VLog.e("FFPM", "Error. Your trouble param value should be 0 or 1!");
        } else {
            values.put("trouble", trouble);
        }
        return this;
    }

    public FFPMBuilder setExpose(String expose) {
        if (TextUtils.isEmpty(expose)) {
            VLog.e("FFPM", "Error. Your expose param should not be empty !");
        } else {
            values.put("expose", expose);
        }
        return this;
    }

    public FFPMBuilder setExpsrc(String expsrc) {
        if (TextUtils.isEmpty(expsrc)) {
            VLog.e("FFPM", "Error. Your expsrc param should not be empty !");
        } else {
            values.put("expsrc", expsrc);
        }
        return this;
    }

    public FFPMBuilder setInfoKey(String infokey) {
        if (TextUtils.isEmpty(infokey)) {
            VLog.e("FFPM", "Error. Your infokey param should not be empty !");
        } else {
            values.put("infokey", infokey);
        }
        return this;
    }

    /**
     * Shares the infovalue key with setInfoValueLong, so the last call wins.
     */
    public FFPMBuilder setInfoValue(int infovalue) {
        values.put("infovalue", infovalue);
        return this;
    }

    public FFPMBuilder setInfoValueLong(long infovalue) {
        values.put("infovalue", infovalue);
        return this;
    }

    public FFPMBuilder setReason(String reason) {
        if (TextUtils.isEmpty(reason)) {
            VLog.e("FFPM", "Error. Your reason param should not be empty !");
        } else {
            // If setSubType was skipped or rejected, every reason is refused here.
            String subtype = values.getAsString("subtype");
            if (TextUtils.isEmpty(subtype)) {
                VLog.e("FFPM", "Error. You should call setSubType before calling setReason.");
            } else if (!reason.startsWith(subtype + "_")) {
                VLog.e("FFPM", "Error. Your reason is not starts with " + subtype + "_.");
            } else if (reason.length() == subtype.length() + 1) {
                VLog.e("FFPM", "Error. The length of your reason is non-compliant.");
            } else {
                values.put("reason", reason);
            }
        }
        return this;
    }

    public FFPMBuilder setExData(int index, String data) {
        if (index < 1 || index > 20) {
            VLog.e("FFPM", "Invalid index. Your index should between 1 to 20.");
        } else {
            // Keys run from data1 to data20; data itself is stored unchecked, null included.
            values.put("data" + index, data);
        }
        return this;
    }

    public void buildAndRecord() {
        // Required keys are checked in the order level, trouble, version; only the first missing
        // one is logged.
        if (values.get("level") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setLevel method!");
            return;
        }
        if (values.get("trouble") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setTrouble method!");
        } else if (TextUtils.isEmpty(values.getAsString("version"))) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setAppVersion method!");
        } else if (FFPM_SWITCH && Build.VERSION.SDK_INT >= 28) {
            if (sFFPMHandler == null) {
                synchronized (FFPMBuilder.class) {
                    if (sFFPMHandler == null) {
                        sFFPMThread = new HandlerThread("FFPMThread");
                        sFFPMThread.start();
                        Looper looper = sFFPMThread.getLooper();
                        // Returns without setting the handler, so the next call tries to create a
                        // thread again.
                        if (looper == null) {
                            VLog.e("FFPM", "ErrorState. Can not get Looper!");
                            return;
                        }
                        sFFPMHandler = new FFPMHandler(looper);
                    }
                }
            }
            Message message = sFFPMHandler.obtainMessage();
            message.arg1 = extype;
            // Queues a copy so that later setter calls on this builder cannot change a record
            // already waiting in the queue.
            message.obj = new ContentValues(values);
            sFFPMHandler.sendMessage(message);
        }
    }

    private static class FFPMHandler extends Handler {
        FFPMHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            try {
                // The timestamp is taken when the message is handled on the background thread, not
                // when buildAndRecord was called.
                ExceptionPolicyManager.getInstance().recordEvent(msg.arg1, System.currentTimeMillis(), (ContentValues) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
