/*
 * Event-logging hooks with empty bodies, so calls record nothing.
 */
package com.baidu.universe;

public class StatisticsLogger {
    public static void logEvent(String key, String channel) {
    }

    public static void logEventExtra(String key, String channel) {
    }
}
