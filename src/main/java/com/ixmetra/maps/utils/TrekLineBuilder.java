/*
 * The constructor puts one terrain-following path on the crosshairs layer and subscribes to that
 * layer's position events. While the public active flag is true, each reported position goes
 * through addPosition, which appends it to the internal list, points the path at that list and
 * redraws. firstSegPos always ends as the newest position, and from the second point on lastSegPos
 * is set too, with a "LineBuilder.MouseReleased" property change. addPositions replaces what the
 * path shows with a whole list without touching the internal list, while clear trims the internal
 * list from its end, firing "LineBuilder.RemovePosition" for each point. The armed flag is only
 * stored and read; nothing shown here checks it.
 */
package com.ixmetra.maps.utils;

import com.ixmetra.maps.layers.MapDrawingCenterCrosshairsLayer;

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
 * Builds a ground-clamped line from the positions reported by the crosshairs layer while the builder is active.
 */
public class TrekLineBuilder extends AVListImpl {
    private final WorldWindow wwd;

    /**
     * path and line are the same object; line is the final handle used everywhere after
     * construction.
     */
    Path path;
    private final Path line;
    private boolean armed = false;
    /**
     * Points collected one by one through addPosition; the path is pointed at this list after
     * every change.
     */
    private ArrayList<Position> positions = new ArrayList<Position>();
    private Position firstSegPos;

    private final MapDrawingCenterCrosshairsLayer layer;

    /**
     * Gate read by the position listener; positions are recorded only while it is true.
     */
    public boolean active = false;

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


    private Position lastSegPos;

    public TrekLineBuilder(WorldWindow wwd, MapDrawingCenterCrosshairsLayer layer) {
        this.wwd = wwd;

        this.path = new Path();
        this.path.setAltitudeMode("gov.nasa.worldwind.avkey.ClampToGround");
        this.path.setFollowTerrain(true);

        Color.red();
        this.line = this.path;

        this.layer = layer;
        this.layer.addRenderable(this.line);

        this.layer.addPositionListener(new PositionListener() {
            @Override
            public void moved(PositionEvent event) {
                // Events arriving while inactive are dropped, not buffered.
                if (active == false) return;

                addPosition(event.getPosition());
            }
        });


    }

    public RenderableLayer getLayer() {
        return layer;
    }

    public Path getLine() {
        return this.line;
    }

    public void clear() {
        // Drains the list from its end one point at a time, so n points produce n RemovePosition
        // events and n redraws.
        while ( positions.size() > 0 ) {
            Position lastPos = removePosition();

        }
    }

    /**
     * Indicates whether the LineBuilder is armed.
     *
     * @return true if the LineBuilder is armed, otherwise false.
     */
    public boolean isArmed() {
        return this.armed;
    }

    /**
     * Sets whether the LineBuilder is armed.
     *
     * @param tf true to arm the LineBuilder, and false to disarm it.
     */
    public void setArmed(boolean tf) {
        this.armed = tf;
    }

    /**
     * Null lists and lists with fewer than two points are ignored, leaving the path unchanged.
     */
    public void addPositions(ArrayList<Position> positions) {
        if ( positions == null )
            return;

        if ( positions.size() < 2 )
            return;

        // Only the path gets the new list; the internal positions list is untouched, so the next
        // addPosition redraws the path from the internal list instead.
        this.line.setPositions(positions);

        // The first given position is marked as the segment end and the last becomes firstSegPos;
        // for points A, B, C, lastSegPos becomes A and firstSegPos becomes C.
        markSegEnd(positions.get(0));
        this.firstSegPos = positions.get(positions.size()-1);

        wwd.redraw();
    }

    /**
     * A null position is ignored and null is returned.
     */
    public Position addPosition(Position pos) {
        if ( pos == null ) return null;

        this.positions.add(pos);
        this.line.setPositions(this.positions);

        // Only from the second point on is the new point also marked as a segment end; after
        // adding P1 then P2, firstSegPos and lastSegPos are both P2 and one MouseReleased event
        // has fired.
        if (positions.size() > 1) {
            markSegEnd(pos);
            this.firstSegPos = pos;
        }
        else {
                this.firstSegPos = pos;
        }



        this.wwd.redraw();
        return pos;
    }

    private void replacePosition() {
        Position pos = this.wwd.getCurrentPosition();
        if (pos == null)
            return;

        int lastPos = this.positions.size() - 1;
        if (lastPos < 0)
            lastPos = 0;

        Position oldPosition = this.positions.get(lastPos);
        this.positions.set(lastPos, pos);
        this.line.setPositions(this.positions);

        this.firePropertyChange("LineBuilder.ReplacePosition", oldPosition, pos);
        this.wwd.redraw();
    }

    /**
     * Returns the removed last point, or null when the list is already empty.
     */
    private Position removePosition() {
        if (this.positions.size() == 0)
            return null;

        if (this.positions.size() > 0) {
            Position oldPosition = this.positions.get(this.positions.size() - 1);
            this.positions.remove(this.positions.size() - 1);
            this.line.setPositions(this.positions);

            this.firePropertyChange("LineBuilder.RemovePosition", oldPosition, null);
            this.wwd.redraw();
            return oldPosition;
        }

        return null;
    }

    /**
     * A null argument falls back to the window's current position; either way lastSegPos is set
     * and the event carries the position as its old value and null as its new value.
     */
    private void markSegEnd(Position pos) {
        if (pos == null) {
            pos = this.wwd.getCurrentPosition();
            this.lastSegPos = pos;
            this.firePropertyChange("LineBuilder.MouseReleased", pos, null);
        }
        else {
            this.lastSegPos = pos;
            this.firePropertyChange("LineBuilder.MouseReleased", pos, null);
        }
    }


    public ArrayList<Position> getPositions() {
        return positions;
    }

    /**
     * Toggles visibility only; the positions stay as they are.
     */
    public void viewLine(boolean flag) {
        this.line.setVisible(flag);
    }


}
