/*
 * Declares a public class with no fields or methods of its own.
 */
package com.ixmetra.maps.data;

/**
 * Declares a public class with no fields or methods of its own.
 */
public class MapIcon {
}
