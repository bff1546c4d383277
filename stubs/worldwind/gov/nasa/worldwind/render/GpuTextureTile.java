// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.render;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.util.Level;
import gov.nasa.worldwind.util.Tile;

/** A tile with image data. */
public class GpuTextureTile extends Tile
{
    protected volatile GpuTextureData textureData;

    public GpuTextureTile(Sector sector, Level level, int row, int column)
    {
        super(sector, level, row, column);
    }

    public static MemoryCache getTextureTileMemoryCache()
    {
        return WorldWind.getMemoryCache(GpuTextureTile.class.getName());
    }

    public Vec4 getCentroidPoint(Globe globe)
    {
        Sector s = this.getSector();
        return globe.computePointFromPosition(Angle.fromDegrees((s.minLatitude.degrees + s.maxLatitude.degrees) / 2),
            Angle.fromDegrees((s.minLongitude.degrees + s.maxLongitude.degrees) / 2), 0);
    }

    public boolean isTextureInMemory(GpuResourceCache cache)
    {
        return this.textureData != null || cache.getTexture(this.getTileKey()) != null;
    }

    public void setTextureData(GpuTextureData textureData)
    {
        this.textureData = textureData;
    }

    /** Tiles are not drawn, so no ancestor is drawn from either. */
    public void setFallbackTile(GpuTextureTile fallbackTile)
    {
    }

    /** Children are not kept here (subdivide finds them in the memory cache), so there is nothing to clear. */
    public void clearChildList()
    {
    }
}
