package com.zenlevel.lib;

/**
 * A Custom Exception for handling Expansion File approval
 *
 */
public class ObbException extends Exception {

    /**
     * Checked exception carrying only a message, with no cause.
     */
    public ObbException(String message) {
        super(message);
    }
}
