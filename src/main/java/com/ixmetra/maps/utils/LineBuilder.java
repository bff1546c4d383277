/*
 * Maintains a list of positions that drives a WorldWind Path, which is added to the given layer at
 * construction, and reports each change as a property-change event on this object. Points arrive
 * one at a time through addPosition(Position), in bulk through addPositions, or from the cursor
 * through a position listener that acts only while armed. Every change to the list passes it to
 * the Path again and asks the window to redraw. Callers add at least one point before arming: the
 * first cursor move then appends a second point, and later moves keep overwriting the last one.
 */
package com.ixmetra.maps.utils;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Color;
import gov.nasa.worldwind.render.Path;

import java.util.ArrayList;

/**
 * Keeps a Path on the layer in step with its own list of points. While armed, it also makes the
 * last point follow the cursor.
 */
public class LineBuilder extends AVListImpl
{
    private final WorldWindow wwd;
    private final Path line;
    private final RenderableLayer layer;
    /**
     * Gates the cursor listener; it starts off, so mouse movement changes nothing until
     * setArmed(true).
     */
    private boolean armed = false;
    /**
     * Backing list for the Path; each mutator below passes it to line.setPositions after changing
     * it.
     */
    private ArrayList<Position> positions = new ArrayList<>();
    private Position firstSegPos;
    private Position lastSegPos;
    public LineBuilder(final WorldWindow wwd, RenderableLayer layer, Path line, Color lineColor)
    {
        this.wwd = wwd;
        this.line = line;
        this.layer = layer;

        this.layer.addRenderable(this.line);

        // Track the cursor position to extend or update the line's last point.

        this.wwd.addPositionListener(new PositionListener()
        {
            @Override
            public void moved(PositionEvent event)
            {if(!armed)
                    return;
                // With one point, the first move appends the cursor position as a rubber-band end,
                // so [A] becomes [A, cursor]; later moves overwrite that end instead of growing
                // the list.
                if(positions.size()==1)
                    addPosition(); // add a second position when only one exists

                else
                    replacePosition();
            }
        });

    }

    public RenderableLayer getLayer()
    {
        return this.layer;
    }

    public Path getLine()
    {
        return line;
    }

    public void clear()
    {
        // Pops from the end one point at a time, so listeners get one LineBuilder.RemovePosition
        // event and the window one redraw per removed point.
        while (positions.size() > 0)
            this.removePosition();
    }

    public boolean isArmed()
    {
        return this.armed;
    }

    public void setArmed(boolean armed)
    {
        this.armed = armed;
    }



    private Position addPosition()
    {
        Position pos = this.wwd.getCurrentPosition();
        // The cursor may be off the globe, in which case nothing is added and no event fires.
        if (pos == null)
            return null;

        this.positions.add(pos);
        this.line.setPositions(this.positions);
        this.firePropertyChange("LineBuilder.AddPosition", null, pos);
        wwd.redraw();

        return pos;
    }

    public void addPositions(ArrayList<Position> path)
    {
        Position pos;
        if (path == null)
            return ;
        // Lists of fewer than two points are ignored. Otherwise the Path takes the given list
        // directly, and the internal positions list is left as it was, so later cursor moves and
        // clear act on that separate list.
        if (path.size() < 2)
            return;
        line.setPositions(path);

        // The first point of the list becomes lastSegPos and the last point becomes firstSegPos.
        markSegEnd(path.get(0));

        pos = path.get(path.size()-1);
        firstSegPos = pos;

        wwd.redraw();
    }
    /**
     *
     * @param pos add position
     * @return the added position, or null if pos is null
     */
    public Position addPosition(Position pos)
    {
        if (pos == null)
            return null;

        positions.add(pos);
        line.setPositions(this.positions);
        // The first point only records firstSegPos. Each later point also becomes lastSegPos and
        // fires LineBuilder.MouseReleased before firstSegPos moves to it, so both markers end up
        // on the newest point.
        if(positions.size()>1) {
            markSegEnd(pos);
            firstSegPos=pos;
        }else{
            firstSegPos=pos;
        }
        wwd.redraw();

        return pos;
    }
    private void replacePosition()
    {
        Position newPos, replacedPos;
        newPos = this.wwd.getCurrentPosition();

        if (newPos == null)
            return;

        int index = positions.size() - 1;
        // The clamp only covers the empty list; normally this is the last point, and the event
        // reports the old and new values of that point.
        if (index < 0)
            index = 0;

        replacedPos = positions.get(index);

        positions.set(index, newPos);
        line.setPositions(positions);
        this.firePropertyChange("LineBuilder.ReplacePosition", replacedPos, newPos);
        wwd.redraw();
    }
    private Position removePosition()
    {
        if (positions.size() == 0)
            return null;

        Position removedPos;

        if (positions.size() > 0)
        {
            removedPos=positions.get(positions.size() - 1);
            positions.remove((positions.size() - 1));
            line.setPositions(this.positions);

            this.firePropertyChange("LineBuilder.RemovePosition", removedPos, null);
            wwd.redraw();
            return removedPos;
        }
        else
            return null;

    }


    private void markSegEnd(Position pos) {
        // A null pos falls back to the cursor position; either way the event carries the marker as
        // its old value and null as its new one.
        if (pos==null) {
            this.lastSegPos = this.wwd.getCurrentPosition();
            this.firePropertyChange("LineBuilder.MouseReleased", this.lastSegPos, null);
        }else{
            this.lastSegPos=pos;
            this.firePropertyChange("LineBuilder.MouseReleased", this.lastSegPos, null);
        }

    }

    public Position getFirstSegPos() {
        return firstSegPos;
    }

    public void setFirstSegPos(Position firstSegPos) {
        this.firstSegPos = firstSegPos;
    }

    public Position getLastSegPos() {
        return lastSegPos;
    }

    public void setLastSegPos(Position lastSegPos) {
        this.lastSegPos = lastSegPos;
    }


}
