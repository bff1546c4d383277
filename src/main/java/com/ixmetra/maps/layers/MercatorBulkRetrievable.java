package com.ixmetra.maps.layers;

import gov.nasa.worldwind.cache.FileStore;
import gov.nasa.worldwind.event.BulkRetrievalListener;

/**
 * Bulk retrieval of data for Mercator sectors.
 */
public interface MercatorBulkRetrievable
{
    /**
     * Return an estimate of the number of bytes that must be transferred to update local data for a given sector at a
     * given resolution.
     *
     * @param sector     The sector for which to determine the data transfer size.
     * @param resolution The target resolution.
     *
     * @return The estimated size, in bytes.
     */
    long getEstimatedMissingDataSize(MercatorSector sector, double resolution);

    /**
     * Return an estimate of the number of bytes that must be transferred to update local data for a given sector at a
     * given resolution.
     *
     * @param sector         The sector for which to determine the data transfer size.
     * @param resolution     The target resolution.
     * @param localFileStore The {@link gov.nasa.worldwind.cache.FileStore} in which the data resides.
     *
     * @return The estimated size, in bytes.
     */
    long getEstimatedMissingDataSize(MercatorSector sector, double resolution, FileStore localFileStore);

    /**
     * Returns a name for this retrievable object.
     *
     * @return A name to represent this retrievable object.
     */

    String getName();

    /**
     * Initiates a thread that makes local data available for a designated sector, and returns a reference to the
     * thread.
     *
     * @param sector     The sector for which to initiate data transfers.
     * @param resolution The resolution at which to transfer data.
     * @param callback   A listener to notify when data transfer completes, or if it fails.
     *
     * @return A reference to the thread retrieving the data.
     */
    MercatorBulkRetrievalThread makeLocal(MercatorSector sector, double resolution, BulkRetrievalListener callback);

    /**
     * Initiates a thread that makes local data available for a designated sector, and returns a reference to the
     * thread.
     *
     * @param sector         The sector for which to initiate data transfers.
     * @param resolution     The resolution at which to transfer data.
     * @param localFileStore The {@link gov.nasa.worldwind.cache.FileStore} with which the current data is associated.
     * @param callback       A listener to notify when data transfer completes, or if it fails.
     *
     * @return A reference to the thread retrieving the data.
     */

    MercatorBulkRetrievalThread makeLocal(MercatorSector sector, double resolution, FileStore localFileStore,
        BulkRetrievalListener callback);
}
