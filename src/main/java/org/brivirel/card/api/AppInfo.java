/*
 * Immutable description of a quick app: the constructor sets every field once, and the getters
 * only read them back.
 */
package org.brivirel.card.api;

/**
 * A quick app's name, package, version and the lowest engine version it runs on.
 */
public class AppInfo {
    private final String name;
    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final int minPlatformVersion;

    /**
     * No checks are made: null strings and any version numbers are stored exactly as given.
     */
    public AppInfo(String name, String packageName, String versionName, int versionCode, int minPlatformVersion) {
        this.name = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.minPlatformVersion = minPlatformVersion;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns packageName; the getter's name differs from the field's.
     */
    public String getPackage() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getMinPlatformVersion() {
        return minPlatformVersion;
    }
}
