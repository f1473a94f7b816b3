/*
 * Resolves a vidspot.net link to a direct stream address. getVideoUrl first finds the video id:
 * for "/v/" links it fetches the page and takes the last path segment before ".jpg", otherwise it
 * takes group 2 of videoIdPattern. getAllMyVideosJson then posts a form to the video page, cuts
 * out the argument of its jwConfig( call and parses it with Gson. The last source of the first
 * playlist entry becomes the result, with "&direct=false" appended, and any failure yields an
 * empty string.
 */
package com.talleza.player.model.servers;

import android.content.Context;

import com.google.gson.Gson;
import com.talleza.player.model.Video;
import com.talleza.player.model.servers.json.AllMyVideosJson;
import com.talleza.player.util.Matches;
import com.talleza.player.util.Network;
import com.talleza.player.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Vidspot extends Video {

    public static final Pattern server = Pattern.compile("(.*)vidspot\\.net/(.*)");
    public static final Pattern videoIdPattern = Pattern.compile("(.*)vidspot\\.net/([0-9a-zA-Z]+)(.*)");

    /**
     * Returns the parsed player config, or null when the request, the text cut or the parse
     * throws.
     */
    private static AllMyVideosJson getAllMyVideosJson(String video_id) {

        AllMyVideosJson response = new AllMyVideosJson();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            // The three form fields are posted to the video's own page, whose response holds the
            // jwConfig call.
            nameValuePairs.add(new BasicNameValuePair("id", "" + video_id));
            nameValuePairs.add(new BasicNameValuePair("op", "download1"));
            nameValuePairs.add(new BasicNameValuePair("method_free", "1"));
            String html = (String) Network.Post("http://vidspot.net/" + video_id, nameValuePairs, "", "", true);

            // Keeps the text between the first "jwConfig(" and the next "));" and drops newlines;
            // with no "jwConfig(" in the page, index [1] throws and the catch returns null.
            String json = html.split("jwConfig\\(")[1].split("\\)\\);")[0].replace("\n", "").trim();

            Utilities.log("Vidspot json " + json);

            Gson mGSon = new Gson();
            response = mGSon.fromJson(json, AllMyVideosJson.class);

        } catch (Exception e) {
            e.printStackTrace();
            // A null result makes the dereference in getVideoUrl throw, which is caught there and
            // turned into "".
            response = null;
        }

        return response;

    }

    @Override
    public String getVideoUrlWithReferer(Context mContext, String url, String referer) {
        // Always null: this host resolves links without a referer.
        return null;
    }

    @Override
    public String getVideoUrl(Context mContext, String url) {
        String video_id;
        if (url.contains("http://vidspot.net/v/")) {
            // The page body is cut at its first ".jpg" and split on "/", so a body containing
            // "/thumbs/ab12cd.jpg" yields the id "ab12cd".
            String[] split = Network.convertStreamToString(Network.Get(url)).split("\\.jpg")[0].split("\\/");
            video_id = split[split.length - 1];
        } else {
            // returnMatch gives "" when the url does not match, and that empty id is still posted.
            video_id = Matches.returnMatch(url, videoIdPattern, 2);
        }

        String videoUrl;

        try {
            AllMyVideosJson mAllMyVideosJson = getAllMyVideosJson(video_id);

            // The last entry of the first playlist's sources list is chosen; an empty playlist or
            // sources list throws and falls to the catch below.
            videoUrl = mAllMyVideosJson.playlist.get(0).sources.get(mAllMyVideosJson.playlist.get(0).sources.size() - 1).file + "&direct=false";

        } catch (Exception e) {
            videoUrl = "";
            e.printStackTrace();
        }

        return videoUrl;
    }

    @Override
    public String getServerName() {
        return "Vidspot";
    }

    @Override
    public String getMimeType() {
        return "video/flv";
    }

    @Override
    public String getVideoExtension() {
        return ".flv";
    }

    @Override
    public Boolean needsMediaPlayer() {
        return true;
    }

    @Override
    public String playerNeeded() { return "ijk"; }
}
