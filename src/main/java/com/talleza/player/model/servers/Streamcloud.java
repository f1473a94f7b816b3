/*
 * Resolves a page link to a stream URL by replaying its download form. getVideoUrl pulls the id
 * with videoIdPattern. getUrl fetches the page for the form's fname, waits eleven seconds, posts
 * the form with fixed fields, and cuts the file: value out of the flashplayer setup in the reply.
 * A failure in getUrl gives null, which getVideoUrl maps to "". Thread.sleep blocks the calling
 * thread, so this must run off the Android UI thread.
 */
package com.talleza.player.model.servers;

import android.content.Context;

import com.talleza.player.model.Video;
import com.talleza.player.util.Matches;
import com.talleza.player.util.Network;
import com.talleza.player.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Streamcloud extends Video {

	public static final Pattern server = Pattern
			.compile("(.*)streamcloud\\.eu/(.*)");
	public static final Pattern videoIdPattern = Pattern
			.compile("(.*)streamcloud\\.eu/([0-9a-zA-Z]+)(.*)");

	private static String getUrl(String video_id) {
		String html = null;
		String final_url;
		try {
			// The capacity of 6 is only a starting size; eight pairs are added.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("",
					"Waiting time ? seconds"));
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
			nameValuePairs.add(new BasicNameValuePair("id", video_id));
			String page = Network.convertStreamToString(Network
					.Get("http://streamcloud.eu/" + video_id));
			String fname = page.split("name=\"fname\" value=\"")[1]
					.split("\">")[0].trim();
			nameValuePairs.add(new BasicNameValuePair("fname", "" + fname));
			nameValuePairs.add(new BasicNameValuePair("referer", ""));
			nameValuePairs.add(new BasicNameValuePair("hash", ""));
			nameValuePairs.add(new BasicNameValuePair("imhuman", "Watch video now"));
			Utilities.log("Streamcloud fname " + fname);
			// wait before submitting the form
			Thread.sleep(11000);
			// getting the final url
			html = (String) Network.Post("http://streamcloud.eu/" + video_id,
					nameValuePairs, "", "", true);
			Utilities.log("Streamcloud " + html.split("flashplayer")[1]);
			// getting data
			final_url = html.split("flashplayer")[1].split("file:")[1]
					.split("image")[0].replace("\"", "").replace(",", "")
					.trim();
			Utilities.log("Streamcloud final_url " + final_url);
		} catch (Exception e) {
			e.printStackTrace();
			final_url = null;
		}
		return final_url;
	}

	@Override
	public String getVideoUrlWithReferer(Context mContext, String path,
			String referer) {
		return null;
	}

	@Override
	public String getVideoUrl(Context mContext, String path) {
		// The id is the alphanumeric run right after the domain and slash, e.g.
		// ".../ab12cd/name.html" gives "ab12cd".
		String video_id = Matches.returnMatch(path, videoIdPattern, 2);
		String videoUrl;
		try {
			// A null result marks failure with an empty string, as the other resolvers do.
			String url = getUrl(video_id);
			videoUrl = url == null ? "" : url;
		} catch (Exception e) {
			e.printStackTrace();
			videoUrl = "";
		}
		return videoUrl;
	}

	@Override
	public String getServerName() {
		return "StreamCloud";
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
