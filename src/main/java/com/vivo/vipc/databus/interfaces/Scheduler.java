/*
 * Supplies the bus's two thread pools, one for IO work and one for computation; Timeout schedules
 * its watches on calculate().
 */
package com.vivo.vipc.databus.interfaces;

import java.util.concurrent.ExecutorService;

public interface Scheduler {
    ExecutorService io();

    ExecutorService calculate();
}
