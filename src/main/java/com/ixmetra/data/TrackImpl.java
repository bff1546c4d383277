/*
 * A track held as a plain bean: its id, name, description and list of WorldWind positions, each
 * set and returned by reference as given; TrekImpl keeps tracks like this in its tracks list.
 */
package com.ixmetra.data;

import gov.nasa.worldwind.geom.Position;

import java.util.ArrayList;

public class TrackImpl {

    long id;
    String name;
    String desc;
    /**
     * Null until setPositions is called.
     */
    ArrayList<Position> positions;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ArrayList<Position> getPositions() {
        return positions;
    }

    public void setPositions(ArrayList<Position> positions) {
        this.positions = positions;
    }
}
