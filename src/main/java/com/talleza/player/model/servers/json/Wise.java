/*
 * A named collection with author, url and station list, mapped by Gson from JSON or built from a
 * database row.
 */
package com.talleza.player.model.servers.json;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Wise {

    @SerializedName("name")
    public String name = "";

    @SerializedName("author")
    public String author = "";

    @SerializedName("url")
    public String url = "";

    @SerializedName("stations")
    public List<Station> stations = new ArrayList<>();

    /**
     * Fills only name, author and url from the cursor's current row, leaving stations empty; the
     * cursor must sit on a row, and getColumnIndex returns -1 for a missing column.
     */
    public static Wise getLightByCursor(Cursor c) {

        Wise wise = new Wise();

        wise.name = c.getString(c.getColumnIndex("name"));
        wise.author = c.getString(c.getColumnIndex("author"));
        wise.url = c.getString(c.getColumnIndex("url"));

        return wise;
    }

    public static class Station {

        @SerializedName("name")
        public String name = "";

        @SerializedName("image")
        public String image = "";

        @SerializedName("url")
        public String url = "";

        @SerializedName("referer")
        public String referer = "";

        /**
         * Stays false when the JSON has no isHost key.
         */
        @SerializedName("isHost")
        public Boolean isHost = false;

    }

}
