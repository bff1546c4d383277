// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.util;

import gov.nasa.worldwind.cache.Cacheable;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Sector;

/** A sector of one level; rows count from the south, columns from the west. */
public class Tile implements Cacheable
{
    protected final Sector sector;
    protected final Level level;
    protected final int row;
    protected final int column;
    protected final String path;
    protected volatile double priority;

    public Tile(Sector sector, Level level, int row, int column)
    {
        this.sector = sector;
        this.level = level;
        this.row = row;
        this.column = column;
        this.path = pathOf(level, row, column);
    }

    protected static String pathOf(Level level, int row, int column)
    {
        return level.path + "/" + row + "/" + row + "_" + column + level.formatSuffix;
    }

    public Sector getSector()
    {
        return this.sector;
    }

    public Level getLevel()
    {
        return this.level;
    }

    public int getLevelNumber()
    {
        return this.level.levelNumber;
    }

    /** Store-relative path of the tile's image file. */
    public String getPath()
    {
        return this.path;
    }

    public Object getTileKey()
    {
        return this.path;
    }

    public double getPriority()
    {
        return this.priority;
    }

    public void setPriority(double priority)
    {
        this.priority = priority;
    }

    /** The four tiles of the next level covering this one, taken from the cache when it holds them. */
    public Tile[] subdivide(Level nextLevel, MemoryCache cache, TileFactory factory)
    {
        double[] lats = {this.sector.minLatitude.degrees, 0, this.sector.maxLatitude.degrees};
        double[] lons = {this.sector.minLongitude.degrees, 0, this.sector.maxLongitude.degrees};
        lats[1] = (lats[0] + lats[2]) / 2;
        lons[1] = (lons[0] + lons[2]) / 2;
        Tile[] children = new Tile[4];
        for (int i = 0; i < 4; i++)
        {
            int r = i / 2, c = i % 2;
            Tile child = (Tile) cache.get(pathOf(nextLevel, 2 * this.row + r, 2 * this.column + c));
            children[i] = child != null ? child : factory.createTile(new Sector(Angle.fromDegrees(lats[r]),
                Angle.fromDegrees(lats[r + 1]), Angle.fromDegrees(lons[c]), Angle.fromDegrees(lons[c + 1])),
                nextLevel, 2 * this.row + r, 2 * this.column + c);
        }
        return children;
    }
}
