/*
 * Immutable description of a reporting module: its id, version code and name as strings, its
 * package name and an int type. TrackerConfig builds one with TYPE_APP and registers it.
 */
package com.vivo.vcode.bean;

/**
 * A module that reports events. Type 2 modules live in the AI engine and report through its binder.
 */
public class ModuleInfo {
    public static final int TYPE_APP = 1;
    private final String moduleId;
    /**
     * Held as text; TrackerConfig passes String.valueOf of the package's int versionCode.
     */
    private final String versionCode;
    private final String versionName;
    private final String pkgName;
    private final int type;

    public ModuleInfo(String moduleId, String versionCode, String versionName, String pkgName, int type) {
        this.moduleId = moduleId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.pkgName = pkgName;
        this.type = type;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getType() {
        return type;
    }
}
