// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.render;

import gov.nasa.worldwind.geom.Position;

/** A line through positions on the globe. Plain state: this stand-in draws no lines. */
public class Path implements Renderable
{
    protected Iterable<? extends Position> positions;
    protected boolean visible = true;

    public void setPositions(Iterable<? extends Position> positions)
    {
        this.positions = positions;
    }

    public void setAltitudeMode(String altitudeMode)
    {
    }

    public void setFollowTerrain(boolean followTerrain)
    {
    }

    public boolean isVisible()
    {
        return this.visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void render(DrawContext dc)
    {
    }
}
