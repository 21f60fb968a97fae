/*
 * Contract each table class fulfils so the helper can create its schema.
 */
package com.dravonia.jkx.database;

import android.database.sqlite.SQLiteDatabase;

public interface ITable {
    String getTableName();
    void onCreateTable(SQLiteDatabase db);
    void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
}
