package com.zaldator.banjiralerts;

import com.parse.ParseReset;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The application under Robolectric, which picks it by name: Parse is reset before the real set-up.
 */
public class TestMainApplication extends MainApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        ParseReset.reset();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
