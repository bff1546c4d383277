// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.render;

import android.opengl.GLES20;
import android.opengl.GLUtils;

/** A GL texture made from texture data; its size is the image's, 0 without one. */
public class GpuTexture
{
    protected final int textureId;
    protected final int width;
    protected final int height;

    protected GpuTexture(GpuTextureData data)
    {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        this.textureId = ids[0];
        this.width = data.bitmap != null ? data.bitmap.getWidth() : 0;
        this.height = data.bitmap != null ? data.bitmap.getHeight() : 0;
        this.bind();
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        if (data.bitmap != null)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, data.bitmap, 0);
    }

    /**
     * dc is ignored, and null data throws NullPointerException here, where the SDK rejects null
     * arguments with IllegalArgumentException.
     */
    public static GpuTexture createTexture(DrawContext dc, GpuTextureData data)
    {
        return new GpuTexture(data);
    }

    public static GpuTexture createTexture(GpuTextureData data)
    {
        return new GpuTexture(data);
    }

    public void bind()
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
    }

    public void dispose()
    {
        GLES20.glDeleteTextures(1, new int[] {this.textureId}, 0);
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getHeight()
    {
        return this.height;
    }
}
