// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.util;

import gov.nasa.worldwind.avlist.AVListImpl;

/** Whether the last network check failed; listeners hear HostAvailable/HostUnavailable on each change. */
public class NetworkStatus extends AVListImpl
{
    protected volatile boolean networkUnavailable;

    public boolean isNetworkUnavailable()
    {
        return this.networkUnavailable;
    }

    void setNetworkUnavailable(boolean unavailable)
    {
        if (unavailable == this.networkUnavailable)
            return;
        this.networkUnavailable = unavailable;
        this.firePropertyChange(unavailable ? "gov.nasa.worldwind.util.NetworkStatus.HostUnavailable"
            : "gov.nasa.worldwind.util.NetworkStatus.HostAvailable", null, null);
    }
}
