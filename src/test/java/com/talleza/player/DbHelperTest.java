/*
 * Checks DbHelper and Database against the test database. A list's url acts as its key for save,
 * read and delete, and stations without a url are dropped on read. Text is quoted by
 * Database.escape, and an open transaction holds off other queries.
 */
package com.talleza.player;

import android.database.sqlite.SQLiteStatement;

import com.talleza.player.core.Database;
import com.talleza.player.core.DbHelper;
import com.talleza.player.model.servers.json.Wise;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DbHelperTest extends AppCase {

    /**
     * Builds an unsaved Wise whose stations are named after their urls; null or empty urls are
     * kept here so that reads can be checked for dropping them.
     */
    private Wise list(String name, String url, String... stationUrls) {
        Wise wise = new Wise();
        wise.name = name;
        wise.url = url;
        for (String stationUrl : stationUrls) {
            Wise.Station s = new Wise.Station();
            s.name = "station " + stationUrl;
            s.url = stationUrl;
            wise.stations.add(s);
        }
        return wise;
    }

    @Test
    public void savingAnUrlAgainReplacesItsRow() {
        DbHelper.saveWiseList(app, list("Old", "http://pastebin.com/a"));
        DbHelper.saveWiseList(app, list("New", "http://pastebin.com/a"));
        ArrayList<Wise> lists = DbHelper.getWiseListLight(app);
        assertEquals(1, lists.size());
        assertEquals("New", lists.get(0).name);
    }

    @Test
    public void getListByUrlDropsStationsWithoutUrl() {
        // Of the five station urls, the empty one and the two null ones are dropped, and the two
        // real ones keep their order.
        DbHelper.saveWiseList(app, list("Sports", "http://pastebin.com/a", "", "http://x/1", null, null, "http://x/2"));
        Wise wise = DbHelper.getListByUrl(app, "http://pastebin.com/a");
        assertEquals(2, wise.stations.size());
        assertEquals("http://x/1", wise.stations.get(0).url);
        assertEquals("http://x/2", wise.stations.get(1).url);
        // An unknown url gives a Wise with no stations, not null.
        assertTrue(DbHelper.getListByUrl(app, "http://pastebin.com/unknown").stations.isEmpty());
    }

    @Test
    public void deleteRemovesOnlyThatUrl() {
        DbHelper.saveWiseList(app, list("A", "http://pastebin.com/a"));
        // The apostrophe in the url exercises the quoting in deleteListByUrl.
        DbHelper.saveWiseList(app, list("O'Neil", "http://pastebin.com/o'neil"));
        DbHelper.deleteListByUrl(app, "http://pastebin.com/o'neil");
        assertEquals(1, DbHelper.getWiseListLight(app).size());
        assertEquals("A", DbHelper.getWiseListLight(app).get(0).name);
    }

    @Test
    public void escapeQuotesTextAndEmptiesToTwoQuotes() {
        assertEquals("''", Database.escape(null));
        assertEquals("''", Database.escape("  "));
        assertEquals("'O''Neil'", Database.escape("O'Neil"));
    }

    @Test
    public void whileATransactionHoldsTheLockQueriesAndStatementsWait() {
        Database db = Database.getInstance(app);
        SQLiteStatement insert = db.startTransaction("INSERT INTO wise (name, url) VALUES (?, ?)");
        insert.bindString(1, "A");
        insert.bindString(2, "http://pastebin.com/a");
        long id = insert.executeInsert();
        // While the transaction is open, a query returns null and the DELETE leaves the inserted
        // row in place: after endTransaction exactly one row remains, and its id is the last
        // insert id.
        assertNull(db.rawQuery("SELECT name FROM wise", null));
        db.execSQL("DELETE FROM wise");
        db.endTransaction();
        assertEquals(id, db.getLastInsertId("wise"));
        assertEquals(1, DbHelper.getWiseListLight(app).size());
    }
}
