/*
 * Holds library-wide constants in a class that cannot be instantiated.
 */
package de.sylarex;

/**
 * Library-wide switches.
 */
public final class FrameworkConfig {

    /** Whether request bodies are written to the log. */
    public static final boolean ENABLE_LOGGING = true;

    private FrameworkConfig() {
    }
}
