/*
 * Service-style lifecycle contract for debugging (bind, start, unbind, create, destroy), plus a
 * setter for a CardDebugHost.
 */
package org.brivirel.card.api.debug;

import android.content.Intent;
import android.os.IBinder;

public interface CardDebugService {
    IBinder onBind(Intent intent);

    int onStartCommand(Intent intent, int flag, int startId);

    boolean onUnbind(Intent intent);

    void onCreate();

    void onDestroy();

    void setCardDebugHost(CardDebugHost cardDebugHost);
}
