/*
 * Gson target for the embed page's vars object; Vk builds MP4 addresses from host, uid and vtag.
 */
package com.talleza.player.model.servers.json;

import com.google.gson.annotations.SerializedName;

public class VkJson {

    @SerializedName("uid")
    public String uid = "";

    @SerializedName("vtag")
    public String vtag = "";

    @SerializedName("host")
    public String host = "";

}
