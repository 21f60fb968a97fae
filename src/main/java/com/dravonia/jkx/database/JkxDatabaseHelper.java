/*
 * Opens the jinkaixun.db SQLite file at schema version 1 through one lazily created instance bound
 * to the application context, creating every listed table when the file is first made.
 */
package com.dravonia.jkx.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravonia.jkx.JkxApplication;

public class JkxDatabaseHelper extends SQLiteOpenHelper {
    private static JkxDatabaseHelper mInstance = null;

    public static JkxDatabaseHelper getInstance() {
        if (mInstance == null) {
            mInstance = new JkxDatabaseHelper(JkxApplication.getInstance(), "jinkaixun.db", null, 1);
        }
        return mInstance;
    }


    public JkxDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new table must be added here; onCreate runs only when the database file does not yet
        // exist.
        ITable[] table = {new DrawLineTable(), new MsgTable()};
        for (int i = 0; i < table.length; i++){
            table[i].onCreateTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
}
