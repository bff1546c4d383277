// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** An image for a texture; the bitmap is null when there was nothing to read. */
public class GpuTextureData
{
    protected final Bitmap bitmap;

    protected GpuTextureData(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public static GpuTextureData createTextureData(Bitmap bitmap)
    {
        return new GpuTextureData(bitmap);
    }

    public static GpuTextureData createTextureData(InputStream stream)
    {
        return new GpuTextureData(stream != null ? BitmapFactory.decodeStream(stream) : null);
    }

    /** Null when the URL holds no image. */
    public static GpuTextureData createTextureData(URL url) throws IOException
    {
        InputStream stream = url.openStream();
        try
        {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            return bitmap != null ? new GpuTextureData(bitmap) : null;
        }
        finally
        {
            stream.close();
        }
    }
}
