/*
 * Resolves a page link to a stream URL in three steps. The id is taken from after "video/". The
 * page is then fetched to find the name of the variable holding the file key, that variable's
 * value, and the flashvars file. These three go to the host's player API, whose reply begins
 * "url=...&". Any exception yields "".
 */
package com.talleza.player.model.servers;

import android.content.Context;

import com.talleza.player.model.Video;
import com.talleza.player.util.Network;
import com.talleza.player.util.Utilities;

import java.util.regex.Pattern;

public class Nowvideo extends Video {

	public static final Pattern server = Pattern
			.compile("(.*)nowvideo\\.(.*)/(.*)");

	@Override
	public String getVideoUrlWithReferer(Context mContext, String path, String referer) {
		return null;
	}

	@Override
	public String getVideoUrl(Context mContext, String path) {
		String video_id;
		String playKey;
		String file;
		String videoUrl;
		try {
			Utilities.log("nowvideo path " + path);
			// Links on the .eu domain are fetched from .sx, while the API call below still uses
			// .eu.
			path = path.replace("nowvideo.eu", "nowvideo.sx");
			video_id = path.split("video/")[1].trim();
			Utilities.log("nowvideo video_id " + video_id);
			// getting var
			String page = Network.convertStreamToString(Network.Get(path));
			// The text between flashvars.filekey= and flashvars.advURL is a variable name, e.g.
			// "fkz;" becomes "fkz", which the next line looks up as var fkz="...".
			String var = page.split("flashvars.filekey=")[1].split("flashvars.advURL")[0]
					.trim().replace(";", "");
			Utilities.log("nowvideo var " + var + "=\"");
			playKey = page.split("var " + var + "=\"")[1].split("\"")[0];
			file = page.split("flashvars.file=\"")[1].split("\"")[0];
			Utilities.log("nowvideo http://www.nowvideo.eu/api/player.api.php?file="
					+ video_id
					+ "&key="
					+ playKey
					+ "&user=undefin&cid3=undefineded&cid=1&numOfErrors=0"
					+ "&cid2=undefined&file=" + file);
			// getting the final url
			page = Network.convertStreamToString(Network
					.Get("http://www.nowvideo.eu/api/player.api.php?file="
							+ video_id
							+ "&key="
							+ playKey
							+ "&user=undefin&cid3=undefineded&cid=1&numOfErrors=0"
							+ "&cid2=undefined&file=" + file));
			videoUrl = page.split("&")[0].replace("url=", "").trim();
		} catch (Exception e) {
			e.printStackTrace();
			videoUrl = "";
		}
		return videoUrl;
	}

	@Override
	public String getServerName() {
		return "Nowvideo";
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
