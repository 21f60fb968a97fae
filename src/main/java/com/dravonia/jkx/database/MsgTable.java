/*
 * Keeps a per-user message log in msg_table: insert stamps each MsgInfo with the current user name
 * and time, setRead flips its is_read flag, and the queries read rows back filtered to the current
 * user. Both writes post a MsgEvent on the default EventBus after the database call, whatever its
 * result, so subscribers can refresh views such as the unread count. Rows belong to whatever user
 * name SPUtil holds at insert time, while deleteAll and deleteById ignore the user.
 */
package com.dravonia.jkx.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravonia.jkx.main.other.bean.MsgEvent;
import com.dravonia.jkx.main.other.bean.MsgInfo;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息的记录表
 */
public class MsgTable implements ITable {

    /**
     * Column names shared by the CREATE statement, the writes, and the getColumnIndex lookups in
     * getRecords and getMsgInfoById.
     */
    public static final String _ID = "_id";
    public static final String PHONE = "phone";
    public static final String TIME = "time";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    public static final String KEY_1 = "key_1";
    public static final String KEY_2 = "key_2";
    public static final String KEY_3 = "key_3";
    public static final String IS_READ = "is_read";

    @Override
    public String getTableName() {
        return "msg_table";
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS").append(" ").append(getTableName()).append(" ( ");
        sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(PHONE).append(" TEXT, ");
        // SQLite gives the declared type LONG numeric affinity, so millisecond timestamps stay
        // integers and TIME DESC sorts them numerically.
        sb.append(TIME).append(" LONG, ");
        sb.append(TITLE).append(" TEXT, ");
        sb.append(CONTENT).append(" TEXT, ");
        sb.append(TYPE).append(" TEXT, ");
        sb.append(KEY_1).append(" TEXT, ");
        sb.append(KEY_2).append(" TEXT, ");
        sb.append(KEY_3).append(" TEXT, ");
        // New rows start unread because insert never sets is_read and this default supplies 0.
        sb.append(IS_READ).append(" INTEGER DEFAULT 0 ");
        sb.append(" ) ");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void deleteAll() {
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(getTableName(), null, null);
    }

    /**
     * Returns the id from SQLiteDatabase.insert; a caller's open transaction is joined and left to
     * the caller, otherwise one is opened and committed only for a nonzero id.
     */
    public long insert(MsgInfo msgInfo) {
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean isTransaction = db.inTransaction();
        if (!isTransaction) {
            db.beginTransaction();
        }
        ContentValues cv = new ContentValues();
        cv.put(PHONE, SPUtil.getString("user_name", ""));
        // The time is taken from the device clock at save time, not from msgInfo.time, so
        // getRecords orders messages by when they were stored.
        cv.put(TIME, System.currentTimeMillis());
        cv.put(TITLE, msgInfo.title);
        cv.put(CONTENT, msgInfo.content);
        cv.put(TYPE, msgInfo.type);
        cv.put(KEY_1, msgInfo.key1);
        cv.put(KEY_2, msgInfo.key2);
        cv.put(KEY_3, msgInfo.key3);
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
        // Inside a caller's transaction this event is posted before that transaction commits.
        EventBus.getDefault().post(new MsgEvent());
        return id;
    }

    /**
     * Marks one message read by key and returns the rows changed, 1 when the id exists and 0
     * otherwise; it does not check the user.
     */
    public long setRead(int _id) {
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean isTransaction = db.inTransaction();
        if (!isTransaction) {
            db.beginTransaction();
        }
        ContentValues cv = new ContentValues();
        cv.put(IS_READ, 1);
        long count = db.update(getTableName(), cv, _ID + "=?", new String[]{_id + ""});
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
        EventBus.getDefault().post(new MsgEvent());
        return count;
    }

    /**
     * Returns the current user's messages newest first, each with all columns copied into a
     * MsgInfo, or an empty list.
     */
    public ArrayList<MsgInfo> getRecords() {
        ArrayList<MsgInfo> records = new ArrayList<>();
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // A null column list selects every column, which the getColumnIndex lookups below rely
            // on.
            cursor = db.query(getTableName(), null,
                    PHONE + "=?", new String[] {SPUtil.getString("user_name", "")}, null, null, TIME + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                        MsgInfo info;
                        try {
                            info = new MsgInfo();
                            info._id = cursor.getInt(cursor.getColumnIndex(_ID));
                            info.title = cursor.getString(cursor.getColumnIndex(TITLE));
                            info.time = cursor.getLong(cursor.getColumnIndex(TIME));
                            info.content = cursor.getString(cursor.getColumnIndex(CONTENT));
                            info.type = cursor.getString(cursor.getColumnIndex(TYPE));
                            info.key1 = cursor.getString(cursor.getColumnIndex(KEY_1));
                            info.key2 = cursor.getString(cursor.getColumnIndex(KEY_2));
                            info.key3 = cursor.getString(cursor.getColumnIndex(KEY_3));
                            info.isRead = cursor.getInt(cursor.getColumnIndex(IS_READ));
                            records.add(info);
                        } catch (Exception e) {
                            // A row that throws while being read is logged and left out.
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
     * Returns null when no row has this id for the current user, so a message stored under another
     * user name is not found even though the id exists.
     */
    public MsgInfo getMsgInfoById(int _id) {
        MsgInfo info = null;
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), null,
                    _ID + "=? and " + PHONE + "=?", new String[] {_id + "", SPUtil.getString("user_name", "")}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // _id is the primary key, so at most one row matches and the body runs once.
                do {
                    try {
                        info = new MsgInfo();
                        info._id = cursor.getInt(cursor.getColumnIndex(_ID));
                        info.title = cursor.getString(cursor.getColumnIndex(TITLE));
                        info.time = cursor.getLong(cursor.getColumnIndex(TIME));
                        info.content = cursor.getString(cursor.getColumnIndex(CONTENT));
                        info.type = cursor.getString(cursor.getColumnIndex(TYPE));
                        info.key1 = cursor.getString(cursor.getColumnIndex(KEY_1));
                        info.key2 = cursor.getString(cursor.getColumnIndex(KEY_2));
                        info.key3 = cursor.getString(cursor.getColumnIndex(KEY_3));
                        info.isRead = cursor.getInt(cursor.getColumnIndex(IS_READ));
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
        return info;
    }

    /**
     * Counts the current user's rows with is_read 0 by the cursor size; with two unread and one
     * read message it returns 2.
     */
    public int getUnreadMsgCount() {
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        int cnt = 0;
        try {
            cursor = db.query(getTableName(), null,
                    MsgTable.IS_READ + "=? and " + PHONE + "=?", new String[] {"0", SPUtil.getString("user_name", "")},null, null, null);
            if (cursor != null && cursor.getCount() != -1) {
                cnt = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cnt;
    }

    /**
     * Deletes by key only, without the user filter the reads apply.
     */
    public void deleteById(int _id) {
        JkxDatabaseHelper helper = JkxDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        db.delete(getTableName(), _ID + "=?", new String[]{_id + ""});
    }
}
