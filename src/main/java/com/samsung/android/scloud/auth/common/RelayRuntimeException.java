/*
 * An unchecked exception that carries a message and no cause.
 */
package com.samsung.android.scloud.auth.common;

public class RelayRuntimeException extends RuntimeException {

    public RelayRuntimeException(String message) {
        super(message);
    }
}
