package com.ixmetra.data;

import java.util.ArrayList;

/**
 * A named trek and its tracks. tracks is never null, as deleteTrek reads its size. checked is the
 * row state of the delete list.
 */
public class TrekImpl {

    long id;
    String name;
    String desc;
    ArrayList<TrackImpl> tracks = new ArrayList<TrackImpl>();
    boolean checked = false;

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

    public ArrayList<TrackImpl> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<TrackImpl> tracks) {
        this.tracks = tracks;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }

    public String toString() {
        return name;
    }
}
