/*
 * Contract for an identifier source: init supplies the Context, then getters query identifiers.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

public interface IIdentifier {

    void init(Context context);

    String getOAID();

    String getAAID();

    String getVAID();

    String getGUID();

    boolean isSupported();
}
