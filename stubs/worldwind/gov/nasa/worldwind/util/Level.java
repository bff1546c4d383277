// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.util;

import gov.nasa.worldwind.geom.LatLon;

/** One level of a tile pyramid. */
public class Level
{
    public final int levelNumber;
    public final LatLon tileDelta;
    protected final int tileWidth;
    protected final int tileHeight;
    protected final boolean empty;
    /** Store directory of the level's tiles and their file suffix. */
    protected final String path;
    protected final String formatSuffix;
    protected long expiryTime;

    public Level(int levelNumber, LatLon tileDelta, int tileWidth, int tileHeight, boolean empty, String path,
        String formatSuffix)
    {
        this.levelNumber = levelNumber;
        this.tileDelta = tileDelta;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.empty = empty;
        this.path = path;
        this.formatSuffix = formatSuffix;
    }

    public long getExpiryTime()
    {
        return this.expiryTime;
    }

    public int getTileWidth()
    {
        return this.tileWidth;
    }

    public int getTileHeight()
    {
        return this.tileHeight;
    }

    public boolean isEmpty()
    {
        return this.empty;
    }
}
