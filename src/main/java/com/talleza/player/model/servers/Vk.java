/*
 * Turns a vk.com or vkontakte.ru video link into a direct MP4 address. getVideoUrl takes an owner
 * id and a video id from the link, fetches the video page to scrape its hash2 value, then fetches
 * the embed page with those three values and parses the object after "var vars =" into VkJson.
 * From host, uid and vtag it builds addresses for 720, 480, 360 and 240 in that order and returns
 * the first that Network.checkUrl accepts. A link that does not match, a swallowed exception or no
 * accepted quality gives an empty string.
 */
package com.talleza.player.model.servers;

import android.content.Context;

import com.google.gson.Gson;
import com.talleza.player.model.Video;
import com.talleza.player.model.servers.json.VkJson;
import com.talleza.player.util.Network;
import com.talleza.player.util.Utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Vk extends Video {

    /**
     * Group 4 is the path after the host: video_ext.php query links, "video<oid>_<vid>" paths, or
     * paths carrying "?z".
     */
    public static final Pattern server = Pattern.compile("http://((www\\.)*)(vk\\.com|vkontakte\\.ru)/((video_ext\\.php\\?.+)|(video.+_.+)|(.+\\?z.+))");
    public static final Pattern hostPattern = Pattern.compile("video_host = '(.+?)'");
    public static final Pattern uidPattern = Pattern.compile("video_uid = '([0-9]+?)'");
    public static final Pattern vtagPattern = Pattern.compile("video_vtag = '([0-9a-z]+?)'");
    public static final Pattern maxHdPattern = Pattern.compile("video_max_hd = '([0-9]+?)'");
    public static final Pattern titlePattern = Pattern.compile("video_title = '(.+?)'");
    public static final Pattern hash2Pattern = Pattern.compile("\\\\\"hash2\\\\\":\\\\\"(.+?)\\\\\"");
    /**
     * Both greedy groups favour the last "video" and the last "_", so "video-123_456" gives oid
     * "-123" and vid "456".
     */
    public static final Pattern oidVidPattern = Pattern.compile("(.*)video(.+)_(.+)");

    @Override
    public String playerNeeded() { return "ijk"; }

    @Override
    public String getVideoUrlWithReferer(Context mContext, String url, String referer) {
        // Always null: this host resolves links without a referer.
        return null;
    }

    @Override
    public String getVideoUrl(Context mContext, String url) {
        String vkLink;
        Matcher serverMatcher = server.matcher(url);
        Matcher oidVidMatcher;
        if (serverMatcher.matches()) {

            String path = serverMatcher.group(4);
            String oid = "";
            String vid = "";
            if (path.contains("video_ext")) {
                // Embed links carry the ids as query parameters, so
                // "video_ext.php?oid=-1&id=2&hash=x" gives oid "-1" and vid "2".
                oid = path.split("oid=")[1].split("&")[0];
                vid = path.split("&id=")[1].split("&")[0];
            } else {
                oidVidMatcher = oidVidPattern.matcher(path);
                // When this does not match, oid and vid stay empty and the requests below use
                // empty ids.
                if (oidVidMatcher.matches()) {
                    oid = oidVidMatcher.group(2);
                    vid = oidVidMatcher.group(3);
                    // Trims trailing text from vid: "456?hash=ab" becomes "456?" and then "456";
                    // "456%2Fx" and "456/x" both become "456".
                    if (vid.contains("hash"))
                        vid = vid.split("hash")[0].replace("?", "");
                    if (vid.contains("%2F"))
                        vid = vid.split("%2F")[0];
                    if (vid.contains("/"))
                        vid = vid.split("/")[0];
                }
            }

            Utilities.log(getServerName() + " Path: " + path + " OID " + oid + " VID " + vid);
            String SUrl = "http://vk.com/video" + oid + "_" + vid;
            Utilities.log(getServerName() + " SUrl: " + SUrl);

            try {
                // Keeps the text after the first "hash2" up to the next quote-comma, then strips
                // backslashes and the quote-colon-quote separator so only the hash value remains.
                String sHash = Network.readInputStream(Network.Get(SUrl)).split("hash2")[1].split("\",")[0]
                        .replace("\\", "").replace("\\\":\\\"", "").replace("\":\"", "").trim();
                Utilities.log(getServerName() + " SHash: " + sHash);
                String html = Network.convertStreamToString(
                        Network.Get("http://vk.com/video_ext.php?oid=" + oid + "&id=" + vid + "&hash=" + sHash + "&hd=1"));

                // The embed page's vars object, up to "var fixed_player_size", is parsed as JSON;
                // a missing marker throws into the empty catch and the method returns "".
                String response = html.split("var vars =")[1].split("var fixed_player_size")[0].trim();

                Gson mGSon = new Gson();
                VkJson miVk = mGSon.fromJson(response, VkJson.class);

                // Each candidate is host + "u" + uid + "/videos/" + vtag + ".<height>.mp4";
                // highest first, so every missing quality costs one more checkUrl request.
                vkLink = miVk.host + "u" + miVk.uid + "/videos/" + miVk.vtag + ".720.mp4";
                if (Network.checkUrl(vkLink)) {
                    Utilities.log(getServerName() + " ValidUrl 720");
                    return vkLink;
                }
                vkLink = miVk.host + "u" + miVk.uid + "/videos/" + miVk.vtag + ".480.mp4";
                if (Network.checkUrl(vkLink)) {
                    Utilities.log(getServerName() + " ValidUrl 480");
                    return vkLink;
                }
                vkLink = miVk.host + "u" + miVk.uid + "/videos/" + miVk.vtag + ".360.mp4";
                if (Network.checkUrl(vkLink)) {
                    Utilities.log(getServerName() + " ValidUrl 360");
                    return vkLink;
                }
                vkLink = miVk.host + "u" + miVk.uid + "/videos/" + miVk.vtag + ".240.mp4";
                if (Network.checkUrl(vkLink)) {
                    Utilities.log(getServerName() + " ValidUrl 240");
                    return vkLink;
                }

            } catch (Exception e) {
            }

        }

        return "";
    }

    @Override
    public Boolean needsMediaPlayer() {
        return true;
    }

    @Override
    public String getServerName() {
        return "VK";
    }

    @Override
    public String getMimeType() {
        return "video/mp4";
    }

    @Override
    public String getVideoExtension() {
        return ".mp4";
    }
}
