/*
 * Gson target holding a streamer, a file and a list of modes, each with a type and a source
 * address; omitted keys stay empty instead of null.
 */
package com.talleza.player.model.servers.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class C9StreamJson {

    @SerializedName("streamer")
    public String streamer = "";

    @SerializedName("file")
    public String file = "";

    @SerializedName("modes")
    public List<Modes> modes = new ArrayList<>();

    public static class Modes {

        @SerializedName("type")
        public String type = "";

        @SerializedName("src")
        public String src = "";

    }

}
