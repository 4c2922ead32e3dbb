package com.parse;

/**
 * Parse can be set up once per JVM; each Robolectric test makes a new application, so this clears
 * Parse's plugins first.
 */
public class ParseReset {
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
