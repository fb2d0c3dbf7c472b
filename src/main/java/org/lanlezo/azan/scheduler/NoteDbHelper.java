/*
 * Creates the catatan table in the database named "data" at version 1, with an autoincrement kunci
 * and waktu defaulting to the local datetime; an upgrade drops and recreates the table, discarding
 * every stored note.
 */
package org.lanlezo.azan.scheduler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class NoteDbHelper extends SQLiteOpenHelper {
	public NoteDbHelper(Context context) {
		super(context, "data", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table catatan (kunci integer primary key autoincrement, isi text not null, waktu text default (datetime('now','localtime')));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("drop table if exists catatan");
		onCreate(database);
	}
}
