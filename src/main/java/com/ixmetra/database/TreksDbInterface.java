package com.ixmetra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixmetra.data.TrackImpl;
import com.ixmetra.data.TrekImpl;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Manage the Trekance database through the application.
 */
public class TreksDbInterface {
    /**
     * Every method gets its database through this one helper, and none of them closes it.
     */
    public TreksDbHelper mDbHelper;

    public TreksDbInterface(Context context) {
        //Open the databas helper
        mDbHelper = new TreksDbHelper(context);
    }

        //Trackpoint functions

    /**
     * get the trackpoints that are linked to one track
     *
     * @param trackId
     * @return ArrayList<Position> representing all trackpoints gained in the track
     */
    public ArrayList<Position> getTrackPoints(long trackId) {
        // Only latitude and longitude are read back. Altitude, attitude and rate values stored by
        // addTrackpoints are not returned.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Define selection query
        String selection = TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE1 + " = ?";
        // Specify arguments in placec of '?'
        String[] selectionArgs = {Long.toString(trackId)};

        // Which columns to return back in Cursor. Nulls return all columns
        String[] projection = {
                TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE2,
                TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE3
        };

        // No sort order is given, so SQLite does not guarantee the points come back in insertion
        // order.
        Cursor cursor = db.query(
                TreksContract.TrackpointsTable.TRACKPOINTS_TABLE_NAME,   // Table to query
                projection,                                             // The array of columns to return (pass null to get all)
                selection,                                              // The columns for the WHERE clause
                selectionArgs,                                          // The values for the WHERE clause
                null,               // don't group the rows
                null,                // don't filter by row groups
                null                // The sort order
        );

        ArrayList<Position> trackPoints = new ArrayList<Position>();
        //itterate over the results
        while (cursor.moveToNext()) {
            String sLatitude = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE2));
            String sLongitude = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE3));

            // create a position from the latitude and longitude elements if they are present
            Position trackPoint = new Position();
            // A row with a NULL latitude or longitude still adds an entry, left as Position()
            // built it. The list size therefore always equals the number of matching rows.
            if ((sLatitude != null) && (sLongitude != null)) {
                // Text that is not a number makes Double.parseDouble throw NumberFormatException,
                // and the cursor is then never closed.
                trackPoint.set(Angle.fromDegrees(Double.parseDouble(sLatitude)),
                            Angle.fromDegrees(Double.parseDouble(sLongitude)));
            }

            trackPoints.add(trackPoint);
        }

        cursor.close();

        return trackPoints;
    }

    /**
     * Add a list of trackpoints into the database
     *
     * @param trackId
     * @param trackPoints
     */
    public void addTrackpoints(long trackId, List<Position> trackPoints) {
        // All inserts share one transaction, so they are committed together instead of one
        // implicit transaction per row.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < trackPoints.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE1, trackId);
            // Each double is written into a TEXT column and stored as its text form.
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE2, trackPoints.get(i).getLatitude().degrees);
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE3, trackPoints.get(i).getLongitude().degrees);
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE4, trackPoints.get(i).getAltitude());
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE5, trackPoints.get(i).elevation);
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE7, trackPoints.get(i).heading);
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE8, trackPoints.get(i).tilt);
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE9, trackPoints.get(i).roll);
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE10, trackPoints.get(i).rate);
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE11, trackPoints.get(i).hdgrate);
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE12, trackPoints.get(i).tiltrate);
            values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE13, trackPoints.get(i).rollrate);
            // Inserting Row
            db.insert(TreksContract.TrackpointsTable.TRACKPOINTS_TABLE_NAME, null, values);
        }
        // SQLiteDatabase.insert returns -1 on a failed row rather than throwing, so the loop goes
        // on and the other rows are still committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * delete trackpoints that are attached to one particular track
     *
     * @param trackId
     */
    public void deleteTrackpoints(int trackId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();

        // LIKE with a plain number and no wildcards acts as a text match. A trackId of 12 matches
        // '12' but not '120'.
        String selection = TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE1 + " LIKE ?";
        // Specify arguments in placec of '?'
        String selectionArgs = Integer.toString(trackId);
        String[] selectionArgsa = {selectionArgs};
        db.delete(TreksContract.TrackpointsTable.TRACKPOINTS_TABLE_NAME,
                selection, //clause
                selectionArgsa);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Updates the position for a specific trackpoint.
     *
     * @param trackPointId
     * @param trackPoint
     */
    public void updateTrackPoint(int trackPointId, Position trackPoint) {
        // Only latitude and longitude change. Every other column of the row keeps its stored
        // value, and the updated row count is discarded.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE2, trackPoint.latitude.degrees);
        values.put(TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE3, trackPoint.longitude.degrees);
        String selection = TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE0_PK + " LIKE ?";
        // Specify arguments in placec of '?'
        String selectionArgs = Integer.toString(trackPointId);
        String[] selectionArgsa = {selectionArgs};

        db.update(
                TreksContract.TrackpointsTable.TRACKPOINTS_TABLE_NAME,
                values,
                selection,
                selectionArgsa);
    }

        //tracks functions

    /**
     * add a list of tracks that are linked to one Trek
     *
     * @param trekId
     * @param tracks
     */
    public void addTracks(long trekId, List<TrackImpl> tracks) {
        // All inserts share one transaction and are committed together at endTransaction.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < tracks.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(TreksContract.TracksTable.T_COLUMN_NAME_TITLE1, trekId);
            values.put(TreksContract.TracksTable.T_COLUMN_NAME_TITLE2, tracks.get(i).getName());
            values.put(TreksContract.TracksTable.T_COLUMN_NAME_TITLE3, tracks.get(i).getDesc());
            // Inserting Row and update the track id
            try {
                // The track gets the new row id, or -1 when the insert fails. addTrek later uses
                // these ids to attach trackpoints.
                long id = db.insert(TreksContract.TracksTable.TRACKS_TABLE_NAME, null, values);
                tracks.get(i).setId(id);
            } catch (Exception e) {
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * get a list of track associated to a Trek
     *
     * @param trekId
     * @return ArrayList<TrackImpl>
     */
    public ArrayList<TrackImpl> getTrack(String[] trekId) {
        // The array must hold exactly one value, for the single placeholder. It is matched with
        // LIKE, so a '%' or '_' in the value acts as a wildcard. The returned tracks carry no
        // positions.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String[] projection = {
                TreksContract.TracksTable.T_COLUMN_NAME_TITLE0_PK,
                TreksContract.TracksTable.T_COLUMN_NAME_TITLE1,
                TreksContract.TracksTable.T_COLUMN_NAME_TITLE2,
                TreksContract.TracksTable.T_COLUMN_NAME_TITLE3,
        };

        String selection = TreksContract.TracksTable.T_COLUMN_NAME_TITLE1 + " LIKE ?";
        String[] selectionArgs = trekId;

        Cursor cursor = db.query(
                TreksContract.TracksTable.TRACKS_TABLE_NAME,   // Table to query
                projection,                                             // The array of columns to return (pass null to get all)
                selection,                                              // The columns for the WHERE clause
                selectionArgs,                                          // The values for the WHERE clause
                null,               // don't group the rows
                null,                // don't filter by row groups
                null                // The sort order
        );

        ArrayList<TrackImpl> tracks = new ArrayList<TrackImpl>();
        while (cursor.moveToNext()) {
            String strKey = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TracksTable.T_COLUMN_NAME_TITLE0_PK));
            String sName = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TracksTable.T_COLUMN_NAME_TITLE2));
            String sDesc = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TracksTable.T_COLUMN_NAME_TITLE3));
            TrackImpl track = new TrackImpl();
            // The key text is parsed as an int, so a row id above 2147483647 throws
            // NumberFormatException.
            track.setId(Integer.valueOf(strKey));
            track.setName(sName);
            track.setDesc(sDesc);
            tracks.add(track);
        }

        cursor.close();

        return tracks;
    }

    /**
     * Update an existing track
     *
     * @param trackId
     * @param trackName
     * @param trackDescription
     * @return int
     */
    public int updateTrack(int trackId, String trackName, String trackDescription) {
        // Returns the number of rows changed: 0 when no track has this key, and at most 1 because
        // the key is the primary key.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TreksContract.TracksTable.T_COLUMN_NAME_TITLE2, trackName);
        values.put(TreksContract.TracksTable.T_COLUMN_NAME_TITLE3, trackDescription);
        String selection = TreksContract.TracksTable.T_COLUMN_NAME_TITLE0_PK + " LIKE ?";
        // Specify arguments in placec of '?'
        String selectionArgs = Integer.toString(trackId);
        String[] selectionArgsa = {selectionArgs};

        int count = db.update(
                TreksContract.TracksTable.TRACKS_TABLE_NAME,
                values,
                selection,
                selectionArgsa);

        return count;
    }

    /**
     * Deletes a given track from the database
     *
     * @param trackId
     */
    public void deleteTrack(int trackId) {
        // Removes only the tracks row. Its trackpoints stay unless deleteTrackpoints is also
        // called.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();

        String selection = TreksContract.TracksTable.T_COLUMN_NAME_TITLE0_PK + " LIKE ?";
        // Specify arguments in placec of '?'
        String selectionArgs = Integer.toString(trackId);
        String[] selectionArgsa = {selectionArgs};
        db.delete(TreksContract.TracksTable.TRACKS_TABLE_NAME,
                selection, //clause
                selectionArgsa);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

        //treks function

    /**
     * add a Trek to the database
     *
     * @param trekname
     * @param trekDescription
     * @return the id of the inserted trek
     */
    public long addTrek(String trekname, String trekDescription) {
        // newRowId stays 0 only if insert throws. A duplicate name makes insert return -1, so
        // callers must treat both 0 and -1 as no trek added.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        // Create a new map of values, where column names are the keys
        long newRowId = 0;
        ContentValues values = new ContentValues();
        values.put(TreksContract.TreksTable.TK_COLUMN_NAME_TITLE1, trekname);
        values.put(TreksContract.TreksTable.TK_COLUMN_NAME_TITLE2, trekDescription);

        // Inserting Row
        try {
            newRowId = db.insert(TreksContract.TreksTable.TREK_TABLE_NAME, null, values);
        } catch (Exception e) {
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return newRowId;
    }

    /**
     * add a treks and all there asociated info to to a Trek
     *
     * @param trekImpl
     */
    public void addTrek(TrekImpl trekImpl) {
        // The order matters. The trek is inserted first so its id exists for the tracks, and
        // addTracks sets each track's id before the trackpoints use it. Each call commits its own
        // transaction, so a later failure leaves the earlier rows in place.
        long id = addTrek(trekImpl.getName(), trekImpl.getDesc());
        trekImpl.setId(id);
        if (id <= 0) {
            return;
        }
        ArrayList<TrackImpl> tracks = trekImpl.getTracks();
        addTracks(trekImpl.getId(), tracks);
        for (int i = 0; i < tracks.size(); i++) {
            // A track with null positions is stored without trackpoints.
            if (tracks.get(i).getPositions() != null) {
                addTrackpoints(tracks.get(i).getId(), tracks.get(i).getPositions());
            }
        }

    }

    /**
     * get a list of treks from the database whose name matches the argument
     *
     * @param trekId
     * @return List<TrekImpl>
     */
    public List<TrekImpl> getTrek(String[] trekId) {
        // The single value is matched against the name column with LIKE, not against the key. The
        // returned treks have no tracks loaded.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String[] projection = {
                TreksContract.TreksTable.TK_COLUMN_NAME_TITLE0_PK,
                TreksContract.TreksTable.TK_COLUMN_NAME_TITLE1,
                TreksContract.TreksTable.TK_COLUMN_NAME_TITLE2,
        };

        // Filter results
        String selection = TreksContract.TreksTable.TK_COLUMN_NAME_TITLE1 + " LIKE ?";
        String[] selectionArgs = trekId;

        // Query
        Cursor cursor = db.query(
                TreksContract.TreksTable.TREK_TABLE_NAME,   // Table to query
                projection,                                             // The array of columns to return (pass null to get all)
                selection,                                              // The columns for the WHERE clause
                selectionArgs,                                          // The values for the WHERE clause
                null,               // don't group the rows
                null,                // don't filter by row groups
                null                // The sort order
        );

        List<TrekImpl> treks = new ArrayList<TrekImpl>();
        while (cursor.moveToNext()) {
            String strKey = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TreksTable.TK_COLUMN_NAME_TITLE0_PK));
            String sName = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TreksTable.TK_COLUMN_NAME_TITLE1));
            String sDesc = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TreksTable.TK_COLUMN_NAME_TITLE2));
            TrekImpl trek = new TrekImpl();
            trek.setId(Integer.valueOf(strKey));
            trek.setName(sName);
            trek.setDesc(sDesc);
            treks.add(trek);
        }

        cursor.close();

        return treks;
    }

    /**
     * get a hashtable of all the treks
     *
     * @return Hashtable <String, TrekImpl>
     */
    public Hashtable<String, TrekImpl> getTrekList() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String[] projection = {
                TreksContract.TreksTable.TK_COLUMN_NAME_TITLE0_PK,
                TreksContract.TreksTable.TK_COLUMN_NAME_TITLE1,
                TreksContract.TreksTable.TK_COLUMN_NAME_TITLE2,
        };
        // Query
        Cursor cursor = db.query(
                TreksContract.TreksTable.TREK_TABLE_NAME,   // Table to query
                projection,                                             // The array of columns to return (pass null to get all)
                null,                                              // The columns for the WHERE clause
                null,                                          // The values for the WHERE clause
                null,               // don't group the rows
                null,                // don't filter by row groups
                null                // The sort order
        );

        Hashtable<String, TrekImpl> treks = new Hashtable<String, TrekImpl>();
        while (cursor.moveToNext()) {
            String strKey = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TreksTable.TK_COLUMN_NAME_TITLE0_PK));
            String sName = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TreksTable.TK_COLUMN_NAME_TITLE1));
            String sDesc = cursor.getString(cursor.getColumnIndexOrThrow(TreksContract.TreksTable.TK_COLUMN_NAME_TITLE2));
            TrekImpl trek = new TrekImpl();
            trek.setId(Integer.valueOf(strKey));
            trek.setName(sName);
            trek.setDesc(sDesc);
            // The trek key is passed as the trekId value, which is what addTracks stores in the
            // tracks table.
            String[] s = {String.valueOf(strKey)};
            // This runs one extra query per trek to load its tracks, without their positions.
            trek.setTracks(getTrack(s));
            // Names are UNIQUE, so no entry is overwritten. Hashtable rejects null keys, so a trek
            // row with a NULL name makes put throw NullPointerException.
            treks.put(trek.getName(), trek);
        }

        cursor.close();

        return treks;
    }

    /**
     * update Trek information
     *
     * @param trekId
     * @param trekName
     * @param trekDescription
     * @return int the number of rows affected
     */
    public int updateTrek(int trekId, String trekName, String trekDescription) {
        // Renaming to a name another trek already has breaks the UNIQUE constraint. Unlike insert,
        // SQLiteDatabase.update throws on that conflict.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TreksContract.TreksTable.TK_COLUMN_NAME_TITLE1, trekName);
        values.put(TreksContract.TreksTable.TK_COLUMN_NAME_TITLE2, trekDescription);
        String selection = TreksContract.TreksTable.TK_COLUMN_NAME_TITLE0_PK + " LIKE ?";
        // Specify arguments in placec of '?'
        String selectionArgs = Integer.toString(trekId);
        String[] selectionArgsa = {selectionArgs};

        int count = db.update(
                TreksContract.TreksTable.TREK_TABLE_NAME,
                values,
                selection,
                selectionArgsa);

        return count;
    }

    /**
     * delete a trek in respect to the parent and child tables
     *
     * @param trek
     */
    public void deleteTrek(TrekImpl trek) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The trek, its tracks and their trackpoints are deleted in one transaction, so they are
        // committed together.
        db.beginTransaction();
        ContentValues values = new ContentValues();

        String selection = TreksContract.TreksTable.TK_COLUMN_NAME_TITLE0_PK + " LIKE ?";
        // Specify arguments in placec of '?'
        String selectionArgs = Long.toString(trek.getId());
        String[] selectionArgsa = {selectionArgs};
        db.delete(TreksContract.TreksTable.TREK_TABLE_NAME,  // The table to query
                selection, //clause
                selectionArgsa);

        // Tracks are matched by their trekId column against the trek's own key, which is reused
        // from the first delete.
        selection = TreksContract.TracksTable.T_COLUMN_NAME_TITLE1 + " LIKE ?";
        // The track ids come from the in-memory trek, not from the database. A stored track
        // missing from trek.getTracks() keeps its trackpoints, and getTracks() must not return
        // null.
        String[] selectionArgswhere = new String[trek.getTracks().size()];
        for (int i = 0; i < trek.getTracks().size(); i++) {
            selectionArgswhere[i] = String.valueOf(trek.getTracks().get(i).getId());
        }
        db.delete(TreksContract.TracksTable.TRACKS_TABLE_NAME,   // Table to query
                selection, //clause
                selectionArgsa);

        selection = TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE1 + " LIKE ?";
        // the selection has a single placeholder, so delete the trackpoints one track at a time
        for (int i = 0; i < selectionArgswhere.length; i++) {
            db.delete(TreksContract.TrackpointsTable.TRACKPOINTS_TABLE_NAME,   // Table to query
                    selection, //clause
                    new String[]{selectionArgswhere[i]});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
