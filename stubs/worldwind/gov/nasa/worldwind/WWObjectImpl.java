// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind;

import gov.nasa.worldwind.avlist.AVListImpl;

public class WWObjectImpl extends AVListImpl implements WWObject
{
}
