package com.prinovio.pcooler.utils.killprocess;

import com.prinovio.pcooler.utils.L;

public class Debug {

    /**
     * Shell output, at debug level.
     */
    public static void logOutput(String message) {
        L.d("Shell", message);
    }
}
