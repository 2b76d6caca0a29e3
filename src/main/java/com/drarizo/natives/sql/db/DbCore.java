/*
 * Keeps one process-wide database helper and greenDAO session in static fields. init closes any
 * earlier helper, then opens the named database writable at schema version 1. getDaoSession
 * returns null before init and after close.
 */
package com.drarizo.natives.sql.db;

import android.content.Context;

import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Opens one database by name through the context, with greenDAO.
 */
public class DbCore {

    private static final int SCHEMA_VERSION = 1;

    private static DatabaseOpenHelper helper;

    private static DaoSession daoSession;

    public static void init(Context context, String name) {
        // Closing first means a second init, even for another name, releases the earlier helper
        // instead of leaving it open.
        close();
        helper = new DatabaseOpenHelper(context, name, SCHEMA_VERSION) {
        };
        daoSession = new DaoSession(helper.getWritableDb());
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        daoSession = null;
    }
}
