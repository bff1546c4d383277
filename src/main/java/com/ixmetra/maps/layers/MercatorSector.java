package com.ixmetra.maps.layers;

/**
 * A sector in Mercator coordinates, named by MercatorBulkRetrievable.
 */
public class MercatorSector {
}
