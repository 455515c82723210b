package com.vivo.vipc.databus.interfaces;

/** A request's reply channel: nothing arrives until it is registered. */
public interface Bus {
    void register();
}
