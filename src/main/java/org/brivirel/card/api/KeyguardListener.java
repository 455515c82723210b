/*
 * Keyguard authentication contract made of a request method, a string constant holding that
 * method's name, and four int result codes numbered 0 through 3.
 */
package org.brivirel.card.api;

public interface KeyguardListener {
    /**
     * 请求锁屏
     */
    String REQUEST_AUTHENTICATION = "requestAuthenticationScreen";

    void requestAuthenticationScreen();

    /**
     * 未加锁,不需要锁屏操作
     */
    int WITHOUT_LOCK_CALLBACK = 0;
    /**
     * 解锁成功
     */
    int UNLOCK_SUCCESS_CALLBACK = 1;
    /**
     * 解锁错误
     */
    int UNLOCK_ERROR_CALLBACK = 2;
    /**
     * 取消解锁
     */
    int UNLOCK_CANCEL_CALLBACK = 3;
}
