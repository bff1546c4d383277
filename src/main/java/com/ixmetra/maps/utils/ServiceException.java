package com.ixmetra.maps.utils;

/**
 * Carries only a message, which is passed unchanged to WWRuntimeException.
 */
public class ServiceException extends WWRuntimeException {

    public ServiceException(String message)
    {
        super(message);
    }
}
