/*
 * Declares a class with no members, so it carries no state or behavior.
 */
package com.ixmetra.maps.layers;

public class AirTempLayer {
}
