// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.util;

import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The levels of a tile pyramid over a sector; each level halves the tile span of the one above. */
public class LevelSet
{
    protected final Sector sector;
    protected final List<Level> levels = new ArrayList<Level>();
    protected final Set<Object> absentTiles = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());

    public LevelSet(AVList params)
    {
        // A missing level count or tile size throws NullPointerException here on unboxing, unlike
        // the library, which checks the parameters first and throws IllegalArgumentException.
        this.sector = (Sector) params.getValue("gov.nasa.worldwind.avKey.Sector");
        LatLon delta = (LatLon) params.getValue("gov.nasa.worldwind.avkey.LevelZeroTileDelta");
        int numLevels = (Integer) params.getValue("gov.nasa.worldwind.avkey.NumLevels");
        int numEmpty = (Integer) params.getValue("gov.nasa.worldwind.avkey.NumEmptyLevels");
        int width = (Integer) params.getValue("gov.nasa.worldwind.avkey.TileWidthKey");
        int height = (Integer) params.getValue("gov.nasa.worldwind.avkey.TileHeightKey");
        String cacheName = params.getStringValue("gov.nasa.worldwind.avkey.DataCacheName");
        String suffix = params.getStringValue("gov.nasa.worldwind.avkey.FormatSuffixKey");
        for (int i = 0; i < numLevels; i++)
        {
            this.levels.add(new Level(i, LatLon.fromDegrees(delta.latitude.degrees / (1 << i),
                delta.longitude.degrees / (1 << i)), width, height, i < numEmpty, cacheName + "/" + i, suffix));
        }
    }

    public Sector getSector()
    {
        return this.sector;
    }

    public Level getLevel(int levelNumber)
    {
        // A number outside the levels throws IndexOutOfBoundsException in this stub, unlike the
        // library, which returns null.
        return this.levels.get(levelNumber);
    }

    public boolean isFinalLevel(int levelNumber)
    {
        return levelNumber == this.levels.size() - 1;
    }

    public void setExpiryTime(long expiryTime)
    {
        for (Level level : this.levels)
            level.expiryTime = expiryTime;
    }

    public boolean isResourceAbsent(Tile tile)
    {
        return this.absentTiles.contains(tile.getTileKey());
    }

    public void markResourceAbsent(Tile tile)
    {
        this.absentTiles.add(tile.getTileKey());
    }

    public void unmarkResourceAbsent(Tile tile)
    {
        this.absentTiles.remove(tile.getTileKey());
    }
}
