/*
 * Gives activities a log tag, taken once at construction from the runtime class's simple name, and
 * a setToolbar shortcut for setSupportActionBar.
 */
package de.sylarex.app;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import de.sylarex.util.CrashLogger;

/**
 * Base activity: a log tag named after the class and a toolbar that serves as the support action
 * bar.
 */
public class BasicActivity extends AppCompatActivity {

    protected final String tag = getClass().getSimpleName();

    public void logMessage(String message) {
        CrashLogger.debug(tag, message);
    }

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
