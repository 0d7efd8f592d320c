package app.config;

public class AppConstants {

    /**
     * Static but not final, so it can be reassigned at runtime.
     */
    public static int DEFAULT_SPAN_COUNT = 2;
}
