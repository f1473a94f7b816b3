/*
 * Resolves a page link on its host to a playable stream URL by scraping. getVideoUrl first finds a
 * video id, either from the link through videoIdPattern or, for "/v/" links, from an image path in
 * the fetched page. getAllMyVideosJson then reads the download form's fname, posts the form back,
 * and parses the jwConfig(...) argument in the reply with Gson. The last source of the first
 * playlist entry is returned with "&direct=false" appended. Any failure gives an empty string, and
 * the referer variant returns null.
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

public class Allmyvideos extends Video {

	public static final Pattern server = Pattern
			.compile("(.*)allmyvideos\\.net/(.*)");
	public static final Pattern videoIdPattern = Pattern
			.compile("(.*)allmyvideos\\.net/([0-9a-zA-Z]+)(.*)");

	private static AllMyVideosJson getAllMyVideosJson(String video_id) {
		String html = null;
		AllMyVideosJson json = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("usr_login", "usr_login"));
			nameValuePairs.add(new BasicNameValuePair("id", video_id));
			nameValuePairs.add(new BasicNameValuePair("referer", ""));
			nameValuePairs.add(new BasicNameValuePair("method_free", "1"));

			String page = Network.convertStreamToString(Network
					.Get("http://allmyvideos.net/" + video_id));
			// fname is the text between name="fname" value=" and the next "> in the page; if the
			// marker is absent, the [1] index throws and the method returns null.
			String fname = page.split("name=\"fname\" value=\"")[1]
					.split("\">")[0].trim();
			nameValuePairs.add(new BasicNameValuePair("fname", "" + fname));
			Utilities.log("Allmyvideos " + fname);
			// getting the final url
			html = (String) Network.Post("http://allmyvideos.net/" + video_id,
					nameValuePairs, "", "", true);
			// Keeps the argument text of jwConfig( up to the first "));" and strips newlines, so
			// Gson gets a single JSON object.
			String json_map = html.split("jwConfig\\(")[1].split("\\)\\);")[0]
					.replace("\n", "").trim();
			Utilities.log("Allmyvideos json " + json_map);
			json = new Gson().fromJson(json_map, AllMyVideosJson.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null on any failure; getVideoUrl's catch turns that into "".
		return json;
	}

	@Override
	public String getVideoUrlWithReferer(Context mContext, String path,
			String referer) {
		return null;
	}

	@Override
	public String getVideoUrl(Context mContext, String path) {

		AllMyVideosJson mAllMyVideosJson = null;
		String video_id = "";
		if (path.contains("http://allmyvideos.net/v/")) {
			String page = Network.convertStreamToString(Network.Get(path));
			String[] tmp;
			// For "/v/" links the id is the last path segment before the first ".jpg" in the page,
			// e.g. ".../i/abc123.jpg" gives "abc123".
			tmp = page.split("\\.jpg")[0].split("\\/");
			video_id = tmp[tmp.length - 1];
		} else {
			video_id = Matches.returnMatch(path, videoIdPattern, 2);
		}
		String videoUrl = "";
		try {
			mAllMyVideosJson = getAllMyVideosJson(video_id);
			// Picks the final entry of the first playlist item's sources; a null json or an empty
			// list throws and falls to the catch.
			videoUrl = mAllMyVideosJson.playlist.get(0).sources
					.get(mAllMyVideosJson.playlist.get(0).sources.size() - 1).file
					+ "&direct=false";
		} catch (Exception e) {
			e.printStackTrace();
			videoUrl = "";
		}
		return videoUrl;
	}

	@Override
	public String getServerName() {
		return "Allmyvideos";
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
	public String playerNeeded() {
		return "ijk";
	}
}
