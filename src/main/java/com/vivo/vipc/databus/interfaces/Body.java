package com.vivo.vipc.databus.interfaces;

/** A request's payload. */
public interface Body {
    byte[] data();
}
