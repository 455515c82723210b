/*
 * Reports the outcome of an install for each package name as an int code. INSTALL_RESULT_OK is 0,
 * and every other constant falls in the 997–999 or 1000–1003 range.
 */
package org.brivirel.card.api;

public interface InstallListener {
    int INSTALL_RESULT_OK = 0;
    int INSTALL_PLATFORM_RESULT_TIMEOUT = 1000;
    int INSTALL_RESULT_BIND_FAILED = 1001;
    int DOWNLOAD_FAILED_IS_NULL = 1002;
    int DOWNLOAD_FAILED_OPEN_CONNECT = 1003;
    int INSTALL_RESULT_CANCEL = 999;
    int INSTALL_RESULT_TIMEOUT = 998;
    int INSTALL_RESULT_FAILED = 997;

    void onInstallResult(String packageName, int resultCode);
}
