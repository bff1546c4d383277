// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.pick;

import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.geom.Position;

/** A pickable thing and its values. The stand-in resolves no picks, so only the values are kept. */
public class PickedObject extends AVListImpl
{
    public PickedObject(int colorCode, Object userObject, Position position, boolean isTerrain)
    {
    }
}
