// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.util;

import gov.nasa.worldwind.WorldWind;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Until interrupted, and while showNetworkStatus is set, tries a connection to host:port every
 * INTERVAL ms and sets isNetworkAvailable (and WorldWind's network status) from the result.
 */
public class NetworkCheckThread extends Thread
{
    /** The host tried; tests point it at 127.0.0.1. */
    public static volatile String host = "www.google.com";
    public static volatile int port = 80;
    protected static final long INTERVAL = 10000;

    protected final AtomicBoolean showNetworkStatus;
    protected final AtomicBoolean isNetworkAvailable;

    /** The third argument is not used. */
    public NetworkCheckThread(AtomicBoolean showNetworkStatus, AtomicBoolean isNetworkAvailable, Object unused)
    {
        this.showNetworkStatus = showNetworkStatus;
        this.isNetworkAvailable = isNetworkAvailable;
    }

    @Override
    public void run()
    {
        while (!this.isInterrupted())
        {
            if (this.showNetworkStatus.get())
            {
                boolean available = isHostReachable();
                this.isNetworkAvailable.set(available);
                WorldWind.getNetworkStatus().setNetworkUnavailable(!available);
            }
            try
            {
                Thread.sleep(INTERVAL);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    protected static boolean isHostReachable()
    {
        Socket socket = new Socket();
        try
        {
            socket.connect(new InetSocketAddress(host, port), 3000);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException ignore)
            {
            }
        }
    }
}
