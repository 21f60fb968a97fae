/*
 * Stores each DrawLineInfo as a Gson JSON string in one row of line_record_table, tagged with the
 * user name and K-line period read from SPUtil at insert time. Reads filter on those same two
 * values, so rows saved under another user or period stay hidden until the settings match again.
 * Each record read back carries its row _id, which update and deleteById then use to address the
 * row.
 */
package com.dravonia.jkx.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.dravonia.jkx.main.kline.bean.DrawLineInfo;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;

/**
 * 便于在APP杀死之后, 还能知道上次离开APP前画了哪些线标和涂鸦
 */
public class DrawLineTable implements ITable {
    public static final String _ID = "_id";
    public static final String PHONE = "phone";
    public static final String LINE_PERIOD = "line_period";
    public static final String STOCK_ID = "stock_id";
    public static final String DRAW_LINE = "draw_line";

    @Override
    public String getTableName() {
        return "line_record_table";
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS").append(" ").append(getTableName()).append(" ( ");
        sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(PHONE).append(" TEXT, ");
        sb.append(LINE_PERIOD).append(" INTEGER, ");
        sb.append(STOCK_ID).append(" TEXT, ");
        sb.append(DRAW_LINE).append(" TEXT ");
        sb.append(" ) ");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Removes every row of every user and period, not only the current user's.
     */
    public void deleteAll() {
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(getTableName(), null, null);
    }

    /**
     * Returns the id from SQLiteDatabase.insert. If the caller already holds a transaction this
     * joins it and leaves commit and end to the caller; otherwise it opens its own and commits
     * only when the id is nonzero.
     */
    public long insert(DrawLineInfo drawLineInfo) {
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean isTransaction = db.inTransaction();
        if (!isTransaction) {
            db.beginTransaction();
        }
        ContentValues cv = new ContentValues();
        // Owner and period come from the current preferences, not from drawLineInfo, so getRecords
        // only finds the row while they are unchanged; 9 is just the fallback passed when no
        // period is stored.
        cv.put(PHONE, SPUtil.getString("user_name", ""));
        cv.put(LINE_PERIOD, SPUtil.getInt("common_kline_period", 9));
        cv.put(STOCK_ID, drawLineInfo.stockId);
        // stockId goes both into its own column, for filtering in getRecordsByStockId, and inside
        // the JSON with the rest of the object.
        String json = new Gson().toJson(drawLineInfo);
        cv.put(DRAW_LINE, json);
        long id = db.insert(getTableName(), null, cv);
        if (id != 0) {
            if (!isTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } else {
            if (!isTransaction) {
                db.endTransaction();
            }
        }
        return id;
    }

    /**
     * Rewrites only the JSON of the row whose key equals drawLineInfo._id; owner, period and
     * stock_id keep their inserted values. For example, an info read back with _id 42 updates row
     * 42; if no row 42 exists, count is 0, an own transaction ends unmarked, and 0 is returned.
     */
    public long update(DrawLineInfo drawLineInfo) {
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean isTransaction = db.inTransaction();
        if (!isTransaction) {
            db.beginTransaction();
        }
        ContentValues cv = new ContentValues();
        String json = new Gson().toJson(drawLineInfo);
        cv.put(DRAW_LINE, json);
        long count = db.update(getTableName(), cv, _ID + "=?", new String[]{drawLineInfo._id + ""});
        if (count != 0) {
            if (!isTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } else {
            if (!isTransaction) {
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * Returns the current user's drawings at the current period across all stocks, or an empty
     * list when none match.
     */
    public ArrayList<DrawLineInfo> getRecords() {
        ArrayList<DrawLineInfo> records = new ArrayList<>();
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), new String[]{_ID, DRAW_LINE},
                    PHONE + "=? and " + LINE_PERIOD + "=?", new String[]{SPUtil.getString("user_name", ""), String.valueOf(SPUtil.getInt("common_kline_period", 9))}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                        try {
                            // A row whose JSON fails to parse is logged and skipped, so the list
                            // can be shorter than the matching rows.
                            String json = cursor.getString(cursor.getColumnIndex(DRAW_LINE));
                            DrawLineInfo info = new Gson().fromJson(json, DrawLineInfo.class);
                            // The row key overwrites whatever _id the JSON held, because the JSON
                            // was serialized before the key existed.
                            info._id = cursor.getInt(cursor.getColumnIndex(_ID));
                            records.add(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Same as getRecords, further restricted to one stock.
     */
    public ArrayList<DrawLineInfo> getRecordsByStockId(String stockId) {
        ArrayList<DrawLineInfo> records = new ArrayList<>();
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), new String[]{_ID, STOCK_ID, DRAW_LINE},
                    STOCK_ID + "=? and " + PHONE + "=? and " + LINE_PERIOD + "=?", new String[]{stockId, SPUtil.getString("user_name", ""), String.valueOf(SPUtil.getInt("common_kline_period", 9))}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                        try {
                            String json = cursor.getString(cursor.getColumnIndex(DRAW_LINE));
                            DrawLineInfo info = new Gson().fromJson(json, DrawLineInfo.class);
                            info._id = cursor.getInt(cursor.getColumnIndex(_ID));
                            // Every dot is returned with isActive false, whatever was saved; a
                            // null dots list is left null.
                            if (info.dots != null) {
                                for (int i=0; i<info.dots.size(); i++) {
                                    info.dots.get(i).isActive = false;
                                }
                            }
                            records.add(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Deletes by key regardless of user or period; an unknown id deletes nothing.
     */
    public void deleteById(int _id) {
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        db.delete(getTableName(), _ID + "=?", new String[]{_id + ""});
    }
}
