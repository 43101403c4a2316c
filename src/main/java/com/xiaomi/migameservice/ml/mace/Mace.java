/*
 * Shared constants: a log tag for MACE timing messages and the runtime names CPU, GPU and APU.
 */
package com.xiaomi.migameservice.ml.mace;

public class Mace {
    public static final String MACE_PERF_TAG = "MACE_PERF";

    public static class Runtime {
        public final static String CPU = "CPU";
        public final static String GPU = "GPU";
        public final static String APU = "APU";
    }
}
