package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalleria.mvaccine.crypto.SecretStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the risk of one permission from the engine's permission table.
 */
public final class AppDao {

	/** The permission's row (column name to value), or null when it is unknown. */
	public Map lookup(Context context, String permName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = DatabaseManager2.openDatabase(context);
			cursor = db.rawQuery(SecretStore.decode(""), new String[] { permName });
			// No row gives null, just as any error does, so callers cannot tell the two apart.
			if (!cursor.moveToFirst()) {
				return null;
			}
			Map row = new HashMap();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every value is read as a string, whatever the column type.
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			return row;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The cursor is closed before the database, and both are closed on every path.
			DatabaseManager2.closeCursor(cursor);
			DatabaseManager2.closeDatabase(db);
		}
	}
}
