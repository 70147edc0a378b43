/*
 * Wraps the fragment's arguments bundle with typed helpers; only putIntArgument creates the
 * bundle, so the getters expect arguments to have been set first.
 */
package de.sylarex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.sylarex.util.CrashLogger;

/**
 * Base fragment: logging under the class name and typed access to the arguments bundle.
 */
public class BasicFragment extends Fragment {

    public void log(String message) {
        CrashLogger.debug(getClass().getSimpleName(), message);
    }

    /**
     * Creates the arguments bundle when the fragment has none yet.
     */
    public void putIntArgument(String key, int value) {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putInt(key, value);
    }

    /**
     * Throws NullPointerException when no arguments exist; a missing key yields 0.
     */
    public int getIntArgument(String key) {
        return getArguments().getInt(key);
    }

    public String getStringArgument(String key) {
        // A missing key yields null.
        return getArguments().getString(key);
    }
}
