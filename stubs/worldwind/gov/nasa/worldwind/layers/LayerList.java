// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.layers;

import java.util.concurrent.CopyOnWriteArrayList;

/** The model's layers, in drawing order; safe to iterate while other threads change it. */
public class LayerList extends CopyOnWriteArrayList<Layer>
{
}
