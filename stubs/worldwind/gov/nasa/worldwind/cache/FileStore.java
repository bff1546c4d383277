// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.cache;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/** Data files under one directory, named by store-relative paths. */
public class FileStore
{
    protected final File root;

    public FileStore(File root)
    {
        this.root = root;
    }

    /** The URL of the stored file, or of a class-path resource when asked, or null. */
    public URL findFile(String fileName, boolean checkClassPath)
    {
        File file = new File(this.root, fileName);
        try
        {
            if (file.exists())
                return file.toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            return null;
        }
        return checkClassPath ? this.getClass().getResource("/" + fileName) : null;
    }

    /** The file for the path, its parent directories made; null when they can't be. */
    public File newFile(String fileName)
    {
        File file = new File(this.root, fileName);
        file.getParentFile().mkdirs();
        return file.getParentFile().isDirectory() ? file : null;
    }

    public void removeFile(URL url)
    {
        if ("file".equals(url.getProtocol()))
            new File(URI.create(url.toString())).delete();
    }
}
