package com.vivo.vcode.interf;

/**
 * Told when the host process is about to be killed, to save what it holds.
 */
public interface IKillProcess {
    void onKillProcess();
}
