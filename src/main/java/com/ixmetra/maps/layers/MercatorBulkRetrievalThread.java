package com.ixmetra.maps.layers;

/**
 * The thread that makes a Mercator sector's data local, named by MercatorBulkRetrievable.
 */
public class MercatorBulkRetrievalThread extends Thread {
}
