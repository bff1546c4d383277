// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.layers;

import android.graphics.Point;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GpuTextureTile;
import gov.nasa.worldwind.util.Level;
import gov.nasa.worldwind.util.LevelSet;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.Tile;
import gov.nasa.worldwind.util.TileFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A tile pyramid over the globe. Each frame picks the visible tiles fine enough for the view
 * (addTileOrDescendants, meetsRenderCriteria, addTile) into currentTiles; tile requests queued on
 * getRequestQ() run on one worker thread. The subclass decides which tiles to add, request and load.
 * Tiles are assembled but not drawn: the stand-in has no terrain geometry to drape them on.
 */
public abstract class BasicTiledImageLayer extends AbstractLayer implements TileFactory
{
    protected final LevelSet levels;
    protected final List<GpuTextureTile> currentTiles = new ArrayList<GpuTextureTile>();
    protected GpuTextureTile currentAncestorTile;
    protected final Object fileLock = new Object();
    protected boolean forceLevelZeroLoads;
    protected final PriorityBlockingQueue<Runnable> requestQ = new PriorityBlockingQueue<Runnable>();
    protected List<GpuTextureTile> topLevels;
    protected Thread requestThread;

    public BasicTiledImageLayer(LevelSet levels)
    {
        this.levels = levels;
    }

    public BasicTiledImageLayer(AVList params)
    {
        this(new LevelSet(params));
    }

    public LevelSet getLevels()
    {
        return this.levels;
    }

    public PriorityBlockingQueue<Runnable> getRequestQ()
    {
        return this.requestQ;
    }

    public MemoryCache getTextureTileCache()
    {
        return GpuTextureTile.getTextureTileMemoryCache();
    }

    public boolean isRetainLevelZeroTiles()
    {
        // Always false in this stub; the SDK's layer returns a flag that can be set.
        return false;
    }

    /** Tiles are not drawn, so transparency changes nothing. */
    public void setUseTransparentTextures(boolean useTransparentTextures)
    {
    }

    public Tile createTile(Sector sector, Level level, int row, int column)
    {
        return new GpuTextureTile(sector, level, row, column);
    }

    @Override
    protected void doRender(DrawContext dc)
    {
        if (this.requestThread == null)
        {
            // Queued requests run one at a time on a daemon thread started on the first frame, and
            // a failing request is only logged so the loop goes on; the SDK instead passes queued
            // requests to its task service.
            this.requestThread = new Thread(new Runnable()
            {
                public void run()
                {
                    while (true)
                    {
                        try
                        {
                            requestQ.take().run();
                        }
                        catch (InterruptedException e)
                        {
                            return;
                        }
                        catch (RuntimeException e)
                        {
                            Logging.error("Tile request failed: " + e);
                        }
                    }
                }
            }, "Tile requests");
            this.requestThread.setDaemon(true);
            this.requestThread.start();
        }

        this.currentTiles.clear();
        for (GpuTextureTile tile : this.getTopLevels())
        {
            this.currentAncestorTile = null;
            if (this.isTileVisible(dc, tile))
                this.addTileOrDescendants(dc, tile);
        }
    }

    /** The level-zero tiles covering the sector. */
    protected List<GpuTextureTile> getTopLevels()
    {
        if (this.topLevels == null)
        {
            List<GpuTextureTile> tiles = new ArrayList<GpuTextureTile>();
            Level level = this.levels.getLevel(0);
            Sector s = this.levels.getSector();
            double dLat = level.tileDelta.latitude.degrees, dLon = level.tileDelta.longitude.degrees;
            for (int row = 0; s.minLatitude.degrees + row * dLat < s.maxLatitude.degrees; row++)
            {
                for (int col = 0; s.minLongitude.degrees + col * dLon < s.maxLongitude.degrees; col++)
                {
                    double lat = s.minLatitude.degrees + row * dLat, lon = s.minLongitude.degrees + col * dLon;
                    tiles.add((GpuTextureTile) this.createTile(new Sector(Angle.fromDegrees(lat),
                        Angle.fromDegrees(Math.min(lat + dLat, s.maxLatitude.degrees)), Angle.fromDegrees(lon),
                        Angle.fromDegrees(Math.min(lon + dLon, s.maxLongitude.degrees))), level, row, col));
                }
            }
            this.topLevels = tiles;
        }
        return this.topLevels;
    }

    protected void addTileOrDescendants(DrawContext dc, GpuTextureTile tile)
    {
        this.updateTileExtent(dc, tile);
        if (this.meetsRenderCriteria(dc, tile))
        {
            this.addTile(dc, tile);
            return;
        }

        GpuTextureTile ancestor = this.currentAncestorTile;
        if (tile.isTextureInMemory(dc.getGpuResourceCache()) || tile.getLevelNumber() == 0)
            this.currentAncestorTile = tile;
        MemoryCache cache = this.getTextureTileCache();
        for (Tile child : tile.subdivide(this.levels.getLevel(tile.getLevelNumber() + 1), cache, this))
        {
            if (!cache.contains(child.getTileKey()))
                cache.put(child.getTileKey(), child);
            if (this.levels.getSector().intersects(child.getSector()) && this.isTileVisible(dc, (GpuTextureTile) child))
                this.addTileOrDescendants(dc, (GpuTextureTile) child);
        }
        this.currentAncestorTile = ancestor;
    }

    /** A tile's extent is computed where it is needed: on the flat globe it never changes. */
    protected void updateTileExtent(DrawContext dc, GpuTextureTile tile)
    {
    }

    /** Radius (m) of a sphere about the tile's centroid point holding its corners. */
    protected double getExtentRadius(DrawContext dc, GpuTextureTile tile)
    {
        Vec4 centroid = tile.getCentroidPoint(dc.getGlobe());
        Sector s = tile.getSector();
        double radius = 0;
        for (Angle lat : new Angle[] {s.minLatitude, s.maxLatitude})
            for (Angle lon : new Angle[] {s.minLongitude, s.maxLongitude})
                radius = Math.max(radius, centroid.distanceTo3(dc.getGlobe().computePointFromPosition(lat, lon, 0)));
        return radius;
    }

    protected boolean isTileVisible(DrawContext dc, GpuTextureTile tile)
    {
        return dc.getView().getFrustumInModelCoordinates().intersects(tile.getCentroidPoint(dc.getGlobe()),
            this.getExtentRadius(dc, tile));
    }

    /** True while a texel of the tile is larger than a screen pixel at the tile's nearest distance. */
    protected boolean needToSubdivide(DrawContext dc, GpuTextureTile tile)
    {
        double distance = Math.max(1, dc.getView().getEyePoint().distanceTo3(tile.getCentroidPoint(dc.getGlobe()))
            - this.getExtentRadius(dc, tile));
        double pixelSize = 2 * distance * dc.getView().getFieldOfView().tanHalfAngle() / dc.getViewportWidth();
        double texelSize = Math.toRadians(tile.getSector().getDeltaLatDegrees()) * dc.getGlobe().getRadius()
            / tile.getLevel().getTileHeight();
        return texelSize > pixelSize;
    }

    protected abstract boolean meetsRenderCriteria(DrawContext dc, GpuTextureTile tile);

    protected abstract void addTile(DrawContext dc, GpuTextureTile tile);

    protected abstract void requestTile(DrawContext dc, GpuTextureTile tile);

    protected void forceTextureLoad(GpuTextureTile tile)
    {
        URL url = WorldWind.getDataFileStore().findFile(tile.getPath(), true);
        if (url != null)
            this.loadTexture(tile, url);
    }

    protected abstract boolean loadTexture(GpuTextureTile tile, URL textureURL);

    protected void addTileToCache(GpuTextureTile tile)
    {
        this.getTextureTileCache().put(tile.getTileKey(), tile);
    }

    /** The model point under the centre of the viewport, or null. */
    protected Vec4 getReferencePoint(DrawContext dc)
    {
        Position center = new Position();
        return dc.getView().computePositionFromScreenPoint(dc.getGlobe(),
            new Point(dc.getViewportWidth() / 2, dc.getViewportHeight() / 2), center)
            ? dc.getGlobe().computePointFromPosition(center) : null;
    }
}
