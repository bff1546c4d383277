// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.util;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class WWIO
{
    /** True when the expiry time has passed and the file was last written before it (0 = never expires). */
    public static boolean isFileOutOfDate(URL url, long expiryTime)
    {
        return expiryTime > 0 && expiryTime < System.currentTimeMillis()
            && new File(URI.create(url.toString())).lastModified() < expiryTime;
    }
}
