/*
 * Unchecked exception extending WorldWind's runtime exception, carrying only a message.
 */
package com.ixmetra.maps.utils;

import gov.nasa.worldwind.exception.WWRuntimeException;

public class NoItemException extends WWRuntimeException {

    public NoItemException(String message) {
        super(message);
    }

}
