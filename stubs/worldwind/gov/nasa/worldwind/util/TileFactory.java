// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.util;

import gov.nasa.worldwind.geom.Sector;

public interface TileFactory
{
    Tile createTile(Sector sector, Level level, int row, int column);
}
