/*
 * Checked exception that CardClient.setStatisticsListenerOrThrow throws when the loaded card
 * service lacks that method.
 */
package org.brivirel.card.sdk;

public class IncompatibleException extends Exception {

    public IncompatibleException(String message) {
        super(message);
    }

    public IncompatibleException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public IncompatibleException(Throwable throwable) {
        super(throwable);
    }
}
