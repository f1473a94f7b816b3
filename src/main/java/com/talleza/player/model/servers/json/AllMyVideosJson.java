/*
 * Gson target for the player config: a playlist whose entries each list sources, each with a file
 * address and a label; absent keys keep the empty defaults.
 */
package com.talleza.player.model.servers.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllMyVideosJson {

    @SerializedName("playlist")
    public List<Playlist> playlist = new ArrayList<>();

    public static class Playlist {

        @SerializedName("sources")
        public List<Sources> sources = new ArrayList<>();

    }

    public static class Sources {

        @SerializedName("file")
        public String file = "";

        @SerializedName("label")
        public String label = "";
    }

}
