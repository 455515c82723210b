/*
 * Launches a debug session from a context and a params string, and returns whether it succeeded.
 */
package org.brivirel.card.api.debug;

import android.content.Context;

public interface CardDebugHost {
    boolean launch(Context context, String params);
}
