package com.drataro.sdk.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the SDK database: opens DATABASE_NAME / DATABASE_VERSION on first use (subclasses set them after the
 * constructor) and hands creation and upgrade to the subclass. Failures go to printError and give null or -1.
 */
public abstract class EDBAdapter {
    protected String DATABASE_NAME;
    protected int DATABASE_VERSION = 1;

    private final Context mContext;
    private SQLiteOpenHelper mHelper;

    public EDBAdapter(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected abstract void onDBCreate(SQLiteDatabase db);

    protected abstract void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void printError(Exception e);

    private synchronized SQLiteDatabase db() {
        if (mHelper == null) {
            mHelper = new SQLiteOpenHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    onDBCreate(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onDBUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        return mHelper.getWritableDatabase();
    }

    public Cursor rawQuery(String sql, String[] args) {
        try {
            return db().rawQuery(sql, args);
        } catch (Exception e) {
            printError(e);
            return null;
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] args, String groupBy,
                        String having, String orderBy) {
        try {
            return db().query(table, columns, selection, args, groupBy, having, orderBy);
        } catch (Exception e) {
            printError(e);
            return null;
        }
    }

    public void execSQL(String sql) {
        try {
            db().execSQL(sql);
        } catch (Exception e) {
            printError(e);
        }
    }

    public void execSQL(String sql, Object[] args) {
        try {
            db().execSQL(sql, args);
        } catch (Exception e) {
            printError(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return db().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            printError(e);
            return -1;
        }
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        try {
            return db().update(table, values, where, args);
        } catch (Exception e) {
            printError(e);
            return -1;
        }
    }

    public int delete(String table, String where, String[] args) {
        try {
            return db().delete(table, where, args);
        } catch (Exception e) {
            printError(e);
            return -1;
        }
    }
}
