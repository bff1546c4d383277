package com.ixmetra.maps.utils;

/**
 * Carries only a message, with no cause.
 */
public class NoItemException extends WWRuntimeException {

    public NoItemException(String message) {
        super(message);
    }

}
