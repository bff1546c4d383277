/*
 * Generates map tile images locally instead of downloading them. When the renderer asks for a
 * tile, requestTile sets the tile's priority from its distance to a reference point and queues a
 * RequestTask. The task first tries an image already in the data file store. If none loads,
 * downloadTextureXY has the subclass's createTileImage draw into a bitmap, writes it as PNG to the
 * tile's path, and loads it back through loadTexture, which caches the texture and fires a layer
 * property change. addTile requests final-level tiles that have no file, and meetsRenderCriteria
 * accepts any tile above level 8 without testing subdivision.
 */
package com.ixmetra.maps.layers;

import android.graphics.Bitmap;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.BasicTiledImageLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GpuTextureData;
import gov.nasa.worldwind.render.GpuTextureTile;
import gov.nasa.worldwind.util.LevelSet;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.Tile;
import gov.nasa.worldwind.util.WWIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Subclasses supply only createTileImage; queueing, file storage, caching and level traversal come
 * from BasicTiledImageLayer plus the overrides below.
 */
public abstract class ProceduralTiledImageLayer extends BasicTiledImageLayer {

    /**
     * Every requestTile call overwrites these two fields, so after each call they hold only the
     * most recently requested tile's centroid and reference point.
     */
    Vec4 centroid;
    Vec4 referencePoint;
    boolean latlonfound = false;
    public ProceduralTiledImageLayer(LevelSet levels) {
        super(levels);
    }

    public ProceduralTiledImageLayer(AVList params) {
        super(params);
    }

    WorldWindowGLSurfaceView wwd;
    Globe globe;

    /**
     * The globe is read from the window's model once, here, so a later change of globe in that
     * model does not reach this field.
     */
    public void setWwd(WorldWindowGLSurfaceView wwd) {
        this.wwd = wwd;
        globe = wwd.getModel().getGlobe();
    }

    /**
     * The bitmap arrives transparent, sized to the tile level's width and height, in ARGB_8888.
     * Returning false skips caching, writing and loading, so nothing is stored for that tile.
     */
    abstract boolean createTileImage(GpuTextureTile tile, android.graphics.Bitmap bitmap); //fills bitmap with image - returns false if no image was produced

    /**
     * Runs on the request task after no stored image loaded. The texture is loaded back from the
     * written PNG rather than taken from the bitmap in memory.
     */
    protected void downloadTextureXY(final GpuTextureTile tile) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(tile.getLevel().getTileWidth(), tile.getLevel().getTileHeight(), Bitmap.Config.ARGB_8888);
        if (createTileImage(tile, bitmap)) {
            MemoryCache cache = WorldWind.getMemoryCache(GpuTextureTile.class.getName());
            // The tile object is cached under its key before it has texture data; loadTexture
            // fills that in later.
            cache.put(tile.getTileKey(), tile);

            File outFile = WorldWind.getDataFileStore().newFile(tile.getPath());
            // A null from newFile ends the method, and the generated image is dropped.
            if(outFile == null) {
                System.out.println("ProceduralTiledImage.downloadTexture() file " + tile.getPath() + " does not exist");
                return; // an error occurred.
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(outFile);
                // PNG keeps the bitmap's alpha channel, so transparent pixels stay transparent
                // when the tile is drawn.
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Flush and close errors are swallowed; if the written file then fails to load,
                // loadTexture returns false and no change is fired.
                if(fos != null) try {fos.flush(); fos.close();} catch (IOException ignore) {}
            }
            // With false, only the file store is searched, not the class path.
            URL textureURL = WorldWind.getDataFileStore().findFile(tile.getPath(), false);
            if (textureURL != null && this.loadTexture(tile, textureURL)) {
                // Clearing the absent mark lets addTile request this tile again; the property
                // change tells listeners that the layer has new content.
                this.getLevels().unmarkResourceAbsent(tile);
                this.firePropertyChange("gov.nasa.worldwind.avkey.Layer", null, this);
            }
        }
    }

    @Override
    public void requestTile(DrawContext dc, GpuTextureTile tile) {
        // Priority is the 3D distance from the tile's centroid to the reference point. compareTo
        // ranks smaller distances first: tiles 1000 and 5000 away compare as -1 and 1.
        centroid = tile.getCentroidPoint(dc.getGlobe());
        referencePoint = getReferencePoint(dc);
        // Without a reference point, the tile keeps whatever priority it already had.
        if (referencePoint != null)
            tile.setPriority(centroid.distanceTo3(referencePoint));

        RequestTask task = new RequestTask(tile, this);
        this.getRequestQ().add(task);
    }

    /**
     * Wraps a tile and orders tasks by its priority; run does nothing here, and RequestTask
     * supplies the work.
     */
    private static class TileTask implements Runnable, Comparable<TileTask> {
        private final GpuTextureTile tile;

        private TileTask(GpuTextureTile tile) {
            this.tile = tile;
        }

        public final GpuTextureTile getTile() {
            return this.tile;
        }

        @Override
        public int compareTo(TileTask that) {
            if (that == null) {
                String msg = Logging.getMessage("nullValue.RequestTaskIsNull");
                throw new IllegalArgumentException(msg);
            }

            // Ascending by priority: 2.0 against 5.0 gives -1, and equal priorities give 0. Tasks
            // for different tiles with equal priority therefore compare 0 while equals is false.
            return this.tile.getPriority() == that.tile.getPriority() ? 0 :
                    this.tile.getPriority() < that.tile.getPriority() ? -1 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            TileTask that = (TileTask) o;

            // Two tasks are equal when both tiles are null or tile.equals matches, whatever their
            // priorities.
            return !(this.tile != null ? !this.tile.equals(that.tile) : that.tile != null);
        }

        @Override
        public int hashCode() {
            return (this.tile != null ? this.tile.hashCode() : 0);
        }

        @Override
        public String toString() {
            return this.tile.getPath();
        }

        public void run() {
        }
    }

    private static class RequestTask extends TileTask {
        private final ProceduralTiledImageLayer layer;
        GpuTextureTile tile; //shadows the private field of TileTask

        private RequestTask(GpuTextureTile tile, ProceduralTiledImageLayer layer) {
            super(tile);
            this.layer = layer;
            this.tile = tile;
        }

        public void run() {

            //Does the tile point exist in this tile?
            if(tile.getSector().minLatitude.degrees < 36.837 && tile.getSector().maxLatitude.degrees > 36.837 &&
                    tile.getSector().minLongitude.degrees < -121.8 && tile.getSector().maxLongitude.degrees > -121.8) {
                // Diagnostic only: it prints when the fixed latitude and longitude lie strictly
                // inside the tile's sector, boundaries excluded, and does not change what run
                // does.
                System.out.println("ProceduralTiledImageLayer.RequestTask() tile for point requested");
            }

            // Here true also searches the class path, unlike the lookup after generation.
            URL textureURL = WorldWind.getDataFileStore().findFile(this.tile.getPath(), true);

            if (textureURL != null) {
                // A successful load ends the task, so an existing image is never regenerated.
                if (this.layer.loadTexture(this.tile, textureURL)) {
                    this.layer.getLevels().unmarkResourceAbsent(this.tile);
                    this.layer.firePropertyChange("gov.nasa.worldwind.avkey.Layer", null, this);
                    return;
                } else {
                    // Assume that something's wrong with the file and delete it.
                    WorldWind.getDataFileStore().removeFile(textureURL);
                    // Reached when loadTexture fails, including when it has already deleted an
                    // expired file. The tile is marked absent, and downloadTextureXY below unmarks
                    // it if generation succeeds.
                    this.layer.getLevels().markResourceAbsent(this.tile);
                }
            }

            // Reached both when no file exists and when the file failed to load.
            layer.downloadTextureXY(tile);
        }
    }

    /**
     * Any exception becomes null, so loadTexture reports failure by returning false instead of
     * throwing.
     */
    private static GpuTextureData readTexture(URL url, boolean useMipMaps) {
        try {
            return GpuTextureData.createTextureData(url);
        } catch (java.lang.Exception e) {
            Logging.getMessage("layers.TextureLayer.ExceptionAttemptingToReadTextureFile", url.toString());
            return null;
        }
    }

    // OVERRIDDEN METHODS FROM BasicTiledImageLayer

    @Override public boolean loadTexture(GpuTextureTile tile, URL textureURL)
    {
        // If the texture file exists but old, remove it.
        if (WWIO.isFileOutOfDate(textureURL, tile.getLevel().getExpiryTime()))
        {
            // An expired file is deleted and false is returned; the caller decides whether to
            // regenerate it.
            WorldWind.getDataFileStore().removeFile(textureURL);
        }
        else {

            GpuTextureData textureData;

            // Reading under the layer's fileLock keeps this read from overlapping other file
            // access that holds the same lock.
            synchronized (this.fileLock)
            {
                textureData = readTexture(textureURL, false);
            }

            if (textureData == null)
                return false;

            tile.setTextureData(textureData);
            // Only a level-zero tile with level-zero retention on stays out of the tile cache;
            // every other loaded tile is cached.
            if (tile.getLevelNumber() != 0 || !isRetainLevelZeroTiles())
                this.addTileToCache(tile);

            return true;
        }
        return false;
    }

    // Adds the tile if it meets the render criteria, otherwise descends into its visible children.
    protected void addTileOrDescendantsOld(DrawContext dc, GpuTextureTile tile)
    {
        // TODO: Cull subdivided tiles outside the frustum before refreshing the tile's extent.
        // TODO: Better to update the tile geometry only if the globe's elevations are out of date.
        this.updateTileExtent(dc, tile);

        // A tile that meets the criteria is added as it is, and its children are never visited.
        if (this.meetsRenderCriteria(dc, tile))
        {
            this.addTile(dc, tile);
            return;
        }

        // The incoming tile does not meet the rendering criteria, so it must be subdivided and those
        // subdivisions tested against the criteria.

        MemoryCache cache = this.getTextureTileCache();

        GpuTextureTile ancestorTile = null;
        try
        {
            // Only a tile with its texture in memory, or a level-zero tile, becomes the fallback
            // ancestor for its descendants. The previous ancestor is saved for the finally block.
            if (tile.isTextureInMemory(dc.getGpuResourceCache()) || tile.getLevelNumber() == 0)
            {
                // We must continue to descend the tiling hierarchy in order to load at the resolution of this layer,
                // but we cannot do so if the parent tile is null.
                ancestorTile = this.currentAncestorTile;
                this.currentAncestorTile = tile;
            }

            // Children come from the next level, reusing cached tiles and caching new ones. Only
            // children inside the layer's sector that are also visible are visited recursively.
            for (Tile child : tile.subdivide(this.levels.getLevel(tile.getLevelNumber() + 1), cache, this))
            {
                if (!cache.contains(child.getTileKey()))
                    cache.put(child.getTileKey(), child);

                if (this.levels.getSector().intersects(child.getSector()))
                {
                    if (this.isTileVisible(dc, ((GpuTextureTile) child)))
                        this.addTileOrDescendants(dc, ((GpuTextureTile) child));
                }
            }
            tile.clearChildList();
        }
        finally
        {
            if (ancestorTile != null)
                this.currentAncestorTile = ancestorTile;
        }
    }

    // Final-level tiles whose image file does not exist yet are requested and shown right away.
    @Override
    protected void addTile(DrawContext dc, GpuTextureTile tile)
    {
        // Cleared first so that a fallback set in an earlier frame does not persist.
        tile.setFallbackTile(null);

        if (this.levels.isFinalLevel(tile.getLevelNumber()))
        {
            File tileFile = WorldWind.getDataFileStore().newFile(tile.getPath());
            // A final-level tile with no file is requested and added at once, bypassing the
            // empty-level check, the absent-resource check, the level-zero load and the ancestor
            // fallback below.
            if (tileFile == null || !tileFile.exists())
            {
                requestTile(dc, tile);
                this.currentTiles.add(tile);
                return;
            }
        }

        // An empty level has no images, so its tiles are neither requested nor drawn.
        if (tile.getLevel().isEmpty())
            return;

        if (tile.isTextureInMemory(dc.getGpuResourceCache()))
        {
            this.currentTiles.add(tile);
            return;
        }

        if (tile.getLevelNumber() == 0 && this.forceLevelZeroLoads
                && !tile.isTextureInMemory(dc.getGpuResourceCache()))
        {
            // This load runs synchronously, so a level-zero tile can be drawn in this same frame
            // if it succeeds.
            this.forceTextureLoad(tile);
            if (tile.isTextureInMemory(dc.getGpuResourceCache()))
            {
                this.currentTiles.add(tile);
                return;
            }
        }

        // A tile marked absent is not requested again until a successful load clears the mark.
        if (!this.levels.isResourceAbsent(tile))
            this.requestTile(dc, tile);

        // Set up to use the currentAncestorTile if no better tile is found.
        if (this.currentAncestorTile != null)
        {
            // Make sure we have the ancestor's texture data cached so that we can create the texture transform below.
            if (this.currentAncestorTile.getLevelNumber() == 0 && this.forceLevelZeroLoads
                    && !GpuTextureTile.getTextureTileMemoryCache().contains(this.currentAncestorTile.getTileKey()))
            {
                // Loads a level-zero ancestor on the spot so its texture can serve as the
                // fallback.
                this.forceTextureLoad(this.currentAncestorTile);
            }

            if (this.currentAncestorTile.isTextureInMemory(dc.getGpuResourceCache()))
            {
                // The tile is drawn with the ancestor's texture until its own arrives. If the
                // ancestor's texture is not in memory either, the tile is left out this frame.
                tile.setFallbackTile(this.currentAncestorTile);
                this.currentTiles.add(tile);
            }
        }
    }

    @Override
    protected boolean meetsRenderCriteria(DrawContext dc, GpuTextureTile tile) {
        // Tiles at level 9 and deeper pass without the subdivision test. For example, a level-10
        // tile is accepted at once, while a level-3 tile passes only if needToSubdivide returns
        // false.
        if(tile.getLevelNumber() > 8) {
            return true;
        }
        return !needToSubdivide(dc, tile);
    }
}
