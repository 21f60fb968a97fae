package com.dravonia.jkx.server.utils;

public class JkxTimeUtils {

    /**
     * Server seconds (Beijing wall-clock read as UTC) to epoch milliseconds.
     */
    public static long changeTickTimeTimestamp(int time) {
        return time * 1000L - 8 * 3600 * 1000L;
    }
}
