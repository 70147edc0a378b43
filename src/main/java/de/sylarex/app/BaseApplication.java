/*
 * Gives an Application subclass a logMessage helper that tags CrashLogger debug output with the
 * runtime class's simple name. It also supplies empty implementations of every activity lifecycle
 * callback, so subclasses override only the ones they need. The callbacks run only after this
 * instance is passed to registerActivityLifecycleCallbacks, which this class does not do itself.
 */
package de.sylarex.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import de.sylarex.util.CrashLogger;

/**
 * Base application: empty activity lifecycle callbacks for subclasses to override, and logging
 * under the class name.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * getClass() is the runtime class, so a subclass logs under its own name, not this one.
     */
    public void logMessage(String message) {
        CrashLogger.debug(getClass().getSimpleName(), message);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
