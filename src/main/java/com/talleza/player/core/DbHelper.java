/*
 * Saves, reads and deletes Wise lists in the wise table through the Database singleton, using the
 * url as the key. Each row stores name, author and url in their own columns and the whole object
 * as Gson JSON. Light reads take only the three columns, and full reads parse the JSON back into a
 * Wise.
 */
package com.talleza.player.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.talleza.player.model.servers.json.Wise;

import java.util.ArrayList;

public class DbHelper {

	public static void saveWiseList(Context context, Wise mWise) {
		Database db = Database.getInstance(context);
		ContentValues cv = new ContentValues();
		cv.put("name", mWise.name);
		cv.put("author", mWise.author);
		cv.put("url", mWise.url);
		cv.put("json", new Gson().toJson(mWise));
		// The insert goes straight to the writable handle without the lock or the locked check.
		// Because of the table's replace-on-conflict rule, saving the same url again overwrites
		// the row.
		db.getMyWritableDatabase().insert("wise", null, cv);
	}

	public static ArrayList<Wise> getWiseListLight(Context context) {
		Database db = Database.getInstance(context);
		ArrayList<Wise> lists = new ArrayList<Wise>();
		Cursor c = db.rawQuery("SELECT name,author,url FROM wise", null);
		if (c != null) {
			while (c.moveToNext()) {
				Wise w = Wise.getLightByCursor(c);
				lists.add(w);
			}
			c.close();
		}
		return lists;
	}

	public static Wise getListByUrl(Context context, String url) {
		Database db = Database.getInstance(context);
		// An empty Wise is returned when no row matches or when rawQuery returned null.
		Wise wise = new Wise();
		Cursor c = db.rawQuery("SELECT json FROM wise WHERE url=" + Database.escape(url), null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				Gson gson = new Gson();
				wise = gson.fromJson(c.getString(c.getColumnIndex("json")),
						Wise.class);

				// Stations with a null or empty url are dropped. The i-- keeps the index on the
				// element that shifted into the removed slot.
				for (int i = 0; i < wise.stations.size(); i++) {
					if (wise.stations.get(i).url == null
							|| wise.stations.get(i).url.length() == 0 ) {
						wise.stations.remove(i);
						i--;
					}
				}
				
			}
			c.close();
		}
		return wise;
	}

	public static void deleteListByUrl(Context context, String url) {
		Database db = Database.getInstance(context);
		db.execSQL("DELETE FROM wise WHERE url=" + Database.escape(url));
	}

}
