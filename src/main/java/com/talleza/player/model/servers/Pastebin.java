package com.talleza.player.model.servers;

import android.content.Context;

import com.talleza.player.model.Video;

import java.util.regex.Pattern;

public class Pastebin extends Video {

	public static final Pattern server = Pattern
			.compile("(.*)pastebin\\.com/(.*)");

	@Override
	public String getVideoUrl(Context mContext, String path) {
		String pastebinId;
		String[] tmp;
		// raw.php links carry the id after i=, other links after com/, e.g. pastebin.com/abc gives
		// abc. A missing marker throws to the caller.
		if (path.contains("raw.php")) {
			tmp = path.split("i=");
			pastebinId = tmp[1].trim();
		} else {
			tmp = path.split("com\\/");
			pastebinId = tmp[1].trim();
		}
		return "http://pastebin.com/raw.php?i=" + pastebinId;
	}

	@Override
	public String getVideoUrlWithReferer(Context mContext, String path, String referer) {
		return null;
	}

	@Override
	public String getServerName() {
		return "Pastebin";
	}

	@Override
	public String getMimeType() {
		return "wise";
	}

	@Override
	public String getVideoExtension() {
		return "";
	}

	@Override
	public Boolean needsMediaPlayer() {
		return false;
	}

	@Override
	public String playerNeeded() {
		return "wise";
	}

}
