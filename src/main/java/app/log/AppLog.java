/*
 * Logging hooks that take a key and a value; every shown body is empty, so a call has no effect.
 */
package app.log;

public class AppLog {

    public static void logValue(String key, String value) {
    }

    public static void logParam(String key, String value) {
    }

    public static void logDebug(String key, String value) {
    }
}
