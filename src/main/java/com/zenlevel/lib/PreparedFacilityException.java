/*
 * Checked exception used to report a preparation failure, whose message is passed on to failure
 * callbacks.
 */
package com.zenlevel.lib;

public class PreparedFacilityException extends Exception {

    public PreparedFacilityException(String detailMessage) {
        super(detailMessage);
    }

    public PreparedFacilityException(Throwable throwable) {
        super(throwable);
    }

    public PreparedFacilityException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
