package com.vivo.healthcode.manager;

import android.location.Location;

public interface LocationCallback {
    /**
     * @param location Received location details
     */
    void onLocationReceived(Location location);

    /**
     * Reports a failed location request with a numeric error code.
     */
    void onLocationError(int errorCode);
}
