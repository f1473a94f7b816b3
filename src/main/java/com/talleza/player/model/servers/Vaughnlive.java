/*
 * Builds an RTMP play string for a channel. getVideoUrl takes the channel name from the link,
 * either after the host's domain or after "playpath=live_", cutting at the first space.
 * getVideoUrlInternal fetches the embed page to read a key and the first server address, and uses
 * both in the stream path, app and tcUrl. Links matching neither pattern give "", and the referer
 * variant returns null.
 */
package com.talleza.player.model.servers;

import android.content.Context;

import com.talleza.player.model.Video;
import com.talleza.player.util.Network;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Vaughnlive extends Video {

	public static final Pattern server = Pattern
			.compile("(.*)vaughnlive\\.tv/((.*))");

	public static final Pattern playpathPattern = Pattern
			.compile("(.*)playpath=live_(.*)");

	@Override
	public String getVideoUrlWithReferer(Context mContext, String path,
			String referer) {
		return null;
	}

	@Override
	public String getVideoUrl(Context mContext, String path) {
		Matcher match = server.matcher(path);
		String videoName;
		if (match.matches()) {
			// Group 3 is the inner of the two nested groups and holds the same text as group 2.
			videoName = match.group(3).split(" ")[0].trim();
			videoName = getVideoUrlInternal(videoName);
		} else {
			match = playpathPattern.matcher(path);
			match.reset();
			if (match.matches()) {
				videoName = match.group(2).split(" ")[0].trim();
				videoName = getVideoUrlInternal(videoName);
			} else {
				videoName = "";
			}
		}

		return videoName;
	}

	public String getVideoUrlInternal(String videoName) {
		final String videoUrl;
		String web;
		try {
			web = Network.readInputStream(Network
					.Get("https://vaughnlive.tv/embed/video/"
							+ videoName));
			// The third piece after splitting on "\"0m0" runs up to the next "\";". The "0m0"
			// prefix added back here is removed again at realToken, so the key is just that text.
			final String private_key = "0m0"
					+ web.split("\"0m0")[2]
							.split("\";")[0];

			// split takes a regex, so the empty "()" matches nothing and this splits on
			// "getEdgeServers"; the kept piece therefore still starts with "()", which is stripped
			// below.
			web = web.split("getEdgeServers()")[1];
			final String ipDirty = web
					.replace("{ return \"", "");
			// A body like ( { return "a,b"; } loses its return prefix, then everything from the
			// first "\";", the braces and "()", leaving "a,b" split on commas; only the first
			// address is used.
			final String[] ipArrayDirty = ipDirty
					.split("\";")[0].replace(
							"}", "").replace("()",
							"").trim()
					.split(",");

			String realToken = private_key.replace(
					"0m0", "");

			videoUrl = "rtmp://"
					+ ipArrayDirty[0]
					+ "/live?"

					+ realToken

					+ "/live_"

					+ videoName

					+ " app=live?"

					+ realToken

					+ " pageUrl=http://vaughnlive.tv/"

					+ videoName

					+ " swfUrl=http://vaughnlive.tv/800021294/swf/VaughnSoftPlayer.swf "

					+ "tcUrl=rtmp://"
					+ ipArrayDirty[0]
					+ "/live?"

					+ realToken

					+ " conn=S:OK live=1";

		} catch (IOException e) {
			return "";
		}
		return videoUrl;
	}

	@Override
	public String getServerName() {
		return "Vaughnlive";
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
		return false;
	}

	@Override
	public String playerNeeded() {
		return "ijk";
	}
}
