/*
 * Holds the app's display name as a public static string that any class can reassign.
 */
package app.checkin.constants;

public class AppInfo {
    //アプリ名
    public static String APP_NAME = "SampleRailSpApp";
}
