/*
 * Keeps notes in the catatan table through NoteDbHelper. open must run before any other call,
 * because it builds the helper and the writable database that every other method uses. backupNotes
 * turns the table into one string of records, each starting with "|[(", and restoreNotes reads
 * that string back, adding only notes whose isi text is not stored yet.
 */
package org.lanlezo.azan.scheduler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

public class NoteDatabase {
	private final Context context;
	private NoteDbHelper dbHelper;
	private SQLiteDatabase db;

	public NoteDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Only isi is given, so kunci comes from autoincrement and waktu from the column default; the
	 * result is the new row id, or -1 if the insert fails.
	 */
	public long addNote(String note) {
		ContentValues _values = new ContentValues();
		_values.put("isi", note);
		return this.db.insert("catatan", null, _values);
	}

	public NoteDatabase open() {
		this.dbHelper = new NoteDbHelper(this.context);
		this.db = this.dbHelper.getWritableDatabase();
		return this;
	}

	public boolean deleteNote(long id) {
		return this.db.delete("catatan",	"kunci = ?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * The "isi != ?" condition skips unchanged text, so false means either an unknown id or no
	 * change; a real change stamps waktu with the local time and moves the note to the top of
	 * getAllNotes.
	 */
	public boolean updateNote(long id, String value ) {
		Time _currentTime = new Time();
		_currentTime.setToNow();
		
		ContentValues _values = new ContentValues();
		_values.put("isi", value);
		_values.put("waktu", _currentTime.format("%Y-%m-%d %H:%M:%S"));
		return this.db.update("catatan", _values,
				"kunci = ? and isi != ?", 
				new String[] { String.valueOf(id), value }) > 0;
	}

	public Cursor getAllNotes() {
		return this.db.rawQuery("select kunci, substr(isi, 0, 70 ) as isi from catatan order by waktu desc", null);
	}

	public Cursor getNote(long id) {
		return this.db.rawQuery(
				"select distinct kunci, isi, waktu from catatan where kunci = ?", new String[] { String.valueOf(id) });
	}
	
	public String restoreNotes(String notes) {
		// A backup "|[(t1)]|a|[(t2)]|b" splits into "", "t1)]|a" and "t2)]|b"; the loop starts at
		// 1 to skip the leading piece, and the -1 limit keeps an empty isi.
		String[] _notes = notes.split("\\|\\[\\(");
		try {
			for (int x = 1; x < _notes.length; x++) {
				String[] _note = _notes[x].split("\\)\\]\\|", -1);
				Cursor _cursor = db.rawQuery("select '1' from catatan where isi = ?", new String[] { _note[1] } );
				// An isi that already exists is skipped, so restoring the same backup twice adds
				// nothing; a piece without ")]|" throws, and the error text is returned with
				// earlier pieces already inserted.
				if(!_cursor.moveToNext()) {
					ContentValues _values = new ContentValues();
					_values.put("waktu", _note[0]);
					_values.put("isi", _note[1]);
					db.insert("catatan", null, _values);
				}
				_cursor.close();
			}
			return "";
		} catch (Exception e) {
			return "Error on restore process! " + e.getMessage();
		}
	}

	public String backupNotes() {
		Cursor _cursor = db.rawQuery("select isi, waktu from catatan", null);
		String _notes = "";
		while (_cursor.moveToNext()) {
			_notes += "|[(" + _cursor.getString(_cursor.getColumnIndex("waktu"))
					+ ")]|" + _cursor.getString(_cursor.getColumnIndex("isi"));
		}
		_cursor.close();
		return _notes;
	}
}
