/*
 * Rebuilds an RTMP play string from a link. It reads a play path from after "/live/" or after
 * "playpath=", then fetches the current server address from the host's load balancer. Both are
 * joined into a URL with app, pageUrl, swfUrl, tcUrl, playpath, conn and live options. The text of
 * the play path before "id=", without "?", names the channel in pageUrl. An empty string comes
 * back when no play path contains "?id=" or the balancer request fails.
 */
package com.talleza.player.model.servers;

import android.content.Context;

import com.talleza.player.model.Video;
import com.talleza.player.util.Network;

import java.util.regex.Pattern;

public class Ucaster extends Video {

	public static final Pattern server = Pattern
			.compile("(.*)ucaster\\.eu/(.*)");

	@Override
	public String getVideoUrlWithReferer(Context mContext, String path, String referer) {
		return null;
	}

	@Override
	public String getVideoUrl(Context mContext, String path) {
		String streamer;
		String playpath1 = "";
		String playpath2 = "";
		// getting my video url
		if (path.contains("playPath")) {
			// Lower-cases the key so the "playpath=" split below finds it.
			path = path.replace("playPath", "playpath");
		}
		// Each value runs up to the next space; a missing marker throws an index error that is
		// swallowed, leaving the value "".
		try {
			playpath1 = path.split("/live/")[1].split(" ")[0].trim();
		} catch (Exception e) {
		}
		try {
			playpath2 = path.split("playpath=")[1].split(" ")[0].trim();
		} catch (Exception e) {
		}
		String real_playpath = "";

		// True whenever either path is non-empty; when both are empty the equality clause also
		// passes, but the "?id=" checks below leave real_playpath empty, so "" is returned.
		if ((playpath1.equals(playpath2)) || (playpath1.length() > 0)
				|| (playpath2.length() > 0)) {
			if (playpath1.contains("?id=")) {
				real_playpath = playpath1;
			}

			// When both contain "?id=", playpath2 wins because it is checked last.
			if (playpath2.contains("?id=")) {
				real_playpath = playpath2;
			}

			if (real_playpath.length() > 0) {
				// e.g. "chan?id=42" gives streamer "chan".
				streamer = real_playpath.split("id=")[0].replace("?", "");
				try {
					// The balancer's reply loses its "redirect=" prefix, leaving the host address
					// used twice below.
					final String ip = Network.readInputStream(Network
							.Get("http://www.ucaster.eu:1935/loadbalancer"))
							.replace("redirect=", "").trim();

					String urlToPlay = "rtmp://" + ip
							+ "/live/"
							+ real_playpath
							+ " app=live "

							+ "pageUrl=http://www.ucaster.eu/embedded/"
							+ streamer
							+ "/1/620/382 "

							+ "swfUrl=http://www.ucaster.eu/static/scripts/fplayer.swf "

							+ "tcUrl=rtmp://"
							+ ip
							+ "/live "

							+ "playpath="
							+ real_playpath
							+ " conn=S:OK "

							+ " live=1";

					return urlToPlay;
				} catch (Exception e1) {
					return "";
				}
			}

		}
		return "";
	}

	@Override
	public String getServerName() {
		return "Ucaster";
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
