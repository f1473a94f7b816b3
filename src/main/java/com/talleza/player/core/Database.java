/*
 * Keeps one SQLiteOpenHelper for the version-1 "xinplayer" database, whose creation builds a
 * single "wise" table where a row with an existing url replaces the old row. All instances share
 * one static writable handle, which getMyWritableDatabase reopens when it is null or closed.
 * execSQL and rawQuery synchronize on the Lock string and do nothing while the locked flag is set,
 * so startTransaction, which sets the flag, must be paired with endTransaction, which clears it.
 */
package com.talleza.player.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class Database extends SQLiteOpenHelper {

	public static SQLiteDatabase myWritableDb;
	public static String Lock = "dblock";
	public static int db_version = 1;
	public boolean locked = false;
	private static Database instance = null;
	public static final String DATABASE_NAME = "xinplayer";

	static public Database getInstance(Context ctx) {
		// The singleton is built on the application context the first time. If the constructor
		// throws, instance stays null and null is returned.
		if (instance == null) {
			try {
				instance = new Database(ctx.getApplicationContext(), "");
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return instance;
	}

	/**
	 * The caller binds and executes the returned statement, then calls endTransaction to commit.
	 */
	public SQLiteStatement startTransaction(String SQL) {
		locked = true;
		getMyWritableDatabase();
		myWritableDb.beginTransaction();
		return (myWritableDb.compileStatement(SQL));
	}

	public void endTransaction() {
		getMyWritableDatabase();
		// The transaction is always marked successful, so everything run since startTransaction is
		// committed.
		myWritableDb.setTransactionSuccessful();
		myWritableDb.endTransaction();
		locked = false;
	}

	public void execSQL(String query) {
		if (!locked) {
			synchronized (Lock) {
				getMyWritableDatabase();
				myWritableDb.execSQL(query);
			}
		}
	}

	public Cursor rawQuery(String query, String[] selectionArgs) {
		if (!locked)
			synchronized (Lock) {
				getMyWritableDatabase();
				return myWritableDb.rawQuery(query, selectionArgs);
			}
		// Returns null while a transaction holds the flag, so callers have to check for null.
		return null;
	}

	public long getLastInsertId(String table) {
		long id = 0;
		Cursor cursor = null;
		synchronized (Lock) {
			getMyWritableDatabase();
			// Reads the rowid of the most recent insert on the shared connection, or returns 0 if
			// the query gives no row.
			cursor = myWritableDb.rawQuery("select last_insert_rowid();", null);
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}

		return id;
	}

	public Database(Context context, String name) throws PackageManager.NameNotFoundException {
		super(context, DATABASE_NAME, null, db_version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		synchronized (Lock) {
			String sql = "CREATE TABLE IF NOT EXISTS wise (name TEXT,author TEXT,url TEXT UNIQUE,json TEXT,unique (url) on conflict replace);";
			db.execSQL(sql);
		}
	}

	public static void updateDatabase(Database db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Agrega comillas simples a las cadenas sql o devuelve '' si están vacías
	 */
	public static String escape(String value) {
		// A blank value such as "   " also becomes an empty literal. Otherwise sqlEscapeString
		// wraps the value in single quotes and doubles any quote inside it, so O'Neil becomes
		// 'O''Neil'.
		if (value == null || value.trim().equals("")) {
			return "''";
		} else {
			return DatabaseUtils.sqlEscapeString(value);
		}
	}

	public SQLiteDatabase getMyWritableDatabase() {
		if (myWritableDb == null || !myWritableDb.isOpen()) {
			myWritableDb = this.getWritableDatabase();
		}
		return myWritableDb;
	}

	@Override
	public void close() {
		super.close();
		// The handle is set to null so that the next getMyWritableDatabase opens a fresh one.
		if (myWritableDb != null) {
			myWritableDb.close();
			myWritableDb = null;
		}
	}
}
