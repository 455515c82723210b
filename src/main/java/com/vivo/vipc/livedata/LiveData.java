package com.vivo.vipc.livedata;

/**
 * One piece of live data a producer published for a schema: the command it answers, a code (0 is
 * success) and the card content (NuwaJsonContent as JSON).
 */
public class LiveData {
    public interface ChangedListener {
        void onChanged(int cmd, LiveData liveData);
    }

    public interface GetListener {
        void onGet(LiveData liveData);
    }

    private final String pkgName;
    private final String schema;
    private final int cmd;
    private final int code;
    private final String content;

    public LiveData(String pkgName, String schema, int cmd, int code, String content) {
        this.pkgName = pkgName;
        this.schema = schema;
        this.cmd = cmd;
        this.code = code;
        this.content = content;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getSchema() {
        return schema;
    }

    public int getCmd() {
        return cmd;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "LiveData{pkg=" + pkgName + ", schema=" + schema + ", cmd=" + cmd + ", code=" + code
                + ", content=" + content + "}";
    }
}
