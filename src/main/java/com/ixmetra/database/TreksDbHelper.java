/*
 * Creates and versions the SQLite file for treks, tracks and trackpoints, building each statement
 * from the contract's constants. SQLiteOpenHelper calls onCreate when the file is new. It calls
 * onUpgrade or onDowngrade when the stored version differs from DATABASE_VERSION, and both of
 * those drop and rebuild all three tables, so stored data is lost.
 */
package com.ixmetra.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Manage the database
 *
 */
public class TreksDbHelper extends SQLiteOpenHelper {

    //SQL syntax
    public static final String SQL_CREATE_TRACKPOINTS_TABLE_ENTRIES =
            "CREATE TABLE " + TreksContract.TrackpointsTable.TRACKPOINTS_TABLE_NAME + " ("
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE0_PK + " INTEGER PRIMARY KEY,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE1 + " INTEGER,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE2 + " TEXT,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE3 + " TEXT,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE4 + " TEXT,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE5 + " TEXT,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE6 + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE7 + " TEXT,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE8 + " TEXT,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE9 + " TEXT,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE10 + " TEXT,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE11 + " TEXT,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE12 + " TEXT,"
                    + TreksContract.TrackpointsTable.TP_COLUMN_NAME_TITLE13 + " TEXT)";

    /**
     * trekId is a plain INTEGER, so deleting a trek does not remove its tracks through the schema.
     */
    public static final String SQL_CREATE_TRACKS_TABLE_ENTRIES =
            "CREATE TABLE " + TreksContract.TracksTable.TRACKS_TABLE_NAME + " ("
                    + TreksContract.TracksTable.T_COLUMN_NAME_TITLE0_PK + " INTEGER PRIMARY KEY,"
                    + TreksContract.TracksTable.T_COLUMN_NAME_TITLE1 + " INTEGER,"
                    + TreksContract.TracksTable.T_COLUMN_NAME_TITLE2 + " TEXT,"
                    + TreksContract.TracksTable.T_COLUMN_NAME_TITLE3 + " TEXT)";

    /**
     * The unique constraint on name makes a second trek with an existing name fail to insert.
     */
    public static final String SQL_CREATE_TREK_TABLE_ENTRIES =
            "CREATE TABLE " + TreksContract.TreksTable.TREK_TABLE_NAME + " ("
                    + TreksContract.TreksTable.TK_COLUMN_NAME_TITLE0_PK + " INTEGER PRIMARY KEY,"
                    + TreksContract.TreksTable.TK_COLUMN_NAME_TITLE1 + " TEXT unique,"
                    + TreksContract.TreksTable.TK_COLUMN_NAME_TITLE2 + " TEXT)";


    /**
     * IF EXISTS lets the drop succeed even when the table was never created.
     */
    private static final String SQL_DELETE_ENTRIES_TREK_TABLE =
            "DROP TABLE IF EXISTS " + TreksContract.TreksTable.TREK_TABLE_NAME;

    private static final String SQL_DELETE_ENTRIES_TRACKS_TABLE =
            "DROP TABLE IF EXISTS " + TreksContract.TracksTable.TRACKS_TABLE_NAME;

    private static final String SQL_DELETE_ENTRIES_TRACKPOINTS_TABLE =
            "DROP TABLE IF EXISTS " + TreksContract.TrackpointsTable.TRACKPOINTS_TABLE_NAME;

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    /**
     * Renaming this file makes the app open a new, empty database.
     */
    public static final String DATABASE_NAME = "treks.db";

    public TreksDbHelper(Context context) {
        // The version passed here decides whether onCreate, onUpgrade or onDowngrade runs on first
        // open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation order does not matter, because no table references another through a
        // constraint.
        db.execSQL(SQL_CREATE_TRACKPOINTS_TABLE_ENTRIES);
        db.execSQL(SQL_CREATE_TRACKS_TABLE_ENTRIES);
        db.execSQL(SQL_CREATE_TREK_TABLE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES_TREK_TABLE);
        db.execSQL(SQL_DELETE_ENTRIES_TRACKS_TABLE);
        db.execSQL(SQL_DELETE_ENTRIES_TRACKPOINTS_TABLE);
        // Rebuilds the empty tables so the schema matches a fresh install.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path. Without this override,
        // SQLiteOpenHelper throws on a downgrade.
        onUpgrade(db, oldVersion, newVersion);
    }
}
