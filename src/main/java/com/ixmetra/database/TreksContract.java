/*
 * Holds the table and column names for a three-level store: treks, tracks that point to a trek
 * through trekId, and trackpoints that point to a track through trackId. TreksDbHelper joins these
 * constants into its CREATE and DROP statements, so renaming a constant changes the schema itself.
 */
package com.ixmetra.database;

import android.provider.BaseColumns;

/**
 * Database contract
 */
public class TreksContract {

    //Treks table
    public static class TreksTable implements BaseColumns {
        public static final String TREK_TABLE_NAME = "treks";
        /**
         * Each table's primary key column is named key, not the _ID name inherited from
         * BaseColumns.
         */
        public static final String TK_COLUMN_NAME_TITLE0_PK = "key";
        public static final String TK_COLUMN_NAME_TITLE1 = "name";
        public static final String TK_COLUMN_NAME_TITLE2 = "description";
    }

    //Tracks table
    public static class TracksTable implements BaseColumns {
        public static final String TRACKS_TABLE_NAME = "tracks";
        public static final String T_COLUMN_NAME_TITLE0_PK = "key";
        /**
         * Stores the owning trek's key. No foreign key is declared, so only the code that writes
         * rows keeps this link.
         */
        public static final String T_COLUMN_NAME_TITLE1 = "trekId";
        public static final String T_COLUMN_NAME_TITLE2 = "name";
        public static final String T_COLUMN_NAME_TITLE3 = "description";
    }

    //Trackpoints table
    public static class TrackpointsTable implements BaseColumns {
        public static final String TRACKPOINTS_TABLE_NAME = "trackpoints";
        public static final String TP_COLUMN_NAME_TITLE0_PK = "key";
        /**
         * Stores the owning track's key, kept the same way as trekId.
         */
        public static final String TP_COLUMN_NAME_TITLE1 = "trackId";
        public static final String TP_COLUMN_NAME_TITLE2 = "latitude";
        public static final String TP_COLUMN_NAME_TITLE3 = "longitude";
        public static final String TP_COLUMN_NAME_TITLE4 = "altitude";
        public static final String TP_COLUMN_NAME_TITLE5 = "elevation";
        /**
         * This is the only trackpoint column with a default. The helper fills it with the insert
         * time when a row leaves it out.
         */
        public static final String TP_COLUMN_NAME_TITLE6 = "date";
        public static final String TP_COLUMN_NAME_TITLE7 = "heading";
        public static final String TP_COLUMN_NAME_TITLE8 = "pitch";
        public static final String TP_COLUMN_NAME_TITLE9 = "roll";
        public static final String TP_COLUMN_NAME_TITLE10 = "fwdrate";
        public static final String TP_COLUMN_NAME_TITLE11 = "hdgrate";
        public static final String TP_COLUMN_NAME_TITLE12 = "pitchrate";
        public static final String TP_COLUMN_NAME_TITLE13 = "rollrate";

    }

}
