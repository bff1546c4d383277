// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind;

import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.LayerList;

/** An Earth globe and a layer list, empty at first. */
public class BasicModel implements Model
{
    protected final Globe globe = new Globe();
    protected final LayerList layers = new LayerList();

    public Globe getGlobe()
    {
        return this.globe;
    }

    public LayerList getLayers()
    {
        return this.layers;
    }
}
