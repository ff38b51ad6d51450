package com.zenlevel.lib;

/**
 * Marker interface for a listener.
 */
public interface Listener {
    // Marker for listeners
}
