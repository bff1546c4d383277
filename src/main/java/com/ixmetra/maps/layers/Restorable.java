package com.ixmetra.maps.layers;

/**
 * Simple interface that is used in WorldWind to get the information about current layer state for
 * resuming or persisting.
 */

public interface Restorable
{
    /** Get the current state of the restorable class */
    String getRestorableState();

    /** Set any needed parameters from a string gathered from getRestorableState()
     * This is the same string that would have been returned earlier */
    void restoreState(String restorableStateInXml);
}
