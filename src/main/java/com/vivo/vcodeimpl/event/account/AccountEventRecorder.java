/*
 * Remembers the account type from the last sign-in until sign-out and logs both events. The
 * gender, birthday and first-login arguments are accepted but never stored.
 */
package com.vivo.vcodeimpl.event.account;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Keeps the signed-in account's type; the app signs no account in.
 */
public final class AccountEventRecorder {
    private static final String TAG = RuleUtil.genTag(AccountEventRecorder.class);
    private static final AccountEventRecorder INSTANCE = new AccountEventRecorder();
    /**
     * Volatile, so a type written by one thread's sign-in is seen by another thread's sign-out
     * log.
     */
    private volatile String accountType;

    public static AccountEventRecorder getInstance() {
        return INSTANCE;
    }

    public void onAccountSignIn(String accountType, int gender, long birthday, long childBirthday, long firstLoginTime) {
        this.accountType = accountType;
        LogUtil.i(TAG, "sign in " + accountType);
    }

    public void onAccountSignOut(long birthday, long childBirthday, long firstLoginTime) {
        // Logs the type before clearing it, so the log names the account that signed out.
        LogUtil.i(TAG, "sign out " + accountType);
        accountType = null;
    }
}
