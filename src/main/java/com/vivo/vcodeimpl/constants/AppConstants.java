/*
 * Holds a version string and a random offset that is picked once when the class loads.
 */
package com.vivo.vcodeimpl.constants;

import java.util.Random;

public class AppConstants {

    public static final String VERSION = "1";

    /**
     * Random value in the range 17-27.
     */
    public static final int RANDOM_OFFSET = new Random().nextInt(11) + (12 + 5);
}
