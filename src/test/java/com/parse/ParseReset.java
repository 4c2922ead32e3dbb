package com.parse;

/**
 * Parse can be set up once per JVM; each Robolectric test makes a new application, so this clears
 * Parse's plugins first. Retries of a failed request start after 10 ms instead of a second.
 */
public class ParseReset {
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
        ParseRequest.setDefaultInitialRetryDelay(10);
    }
}
