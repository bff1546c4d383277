/*
 * Runtime exception carrying only a message, built on the World Wind runtime exception type.
 */
package com.ixmetra.maps.utils;

import gov.nasa.worldwind.exception.WWRuntimeException;

public class ServiceException extends WWRuntimeException {

    public ServiceException(String message)
    {
        super(message);
    }
}
