/*
 * Holds a mutable, global APP_TYPE setting that starts at 2.
 */
package app.config;

public class AppConstants {

    public static int APP_TYPE = 2;
}
