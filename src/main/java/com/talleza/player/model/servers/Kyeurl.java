/*
 * Passes links on its host through unchanged and tags them as an HLS playlist
 * ("application/x-mpegURL", ".m3u8"). The "vitamio" player tag is used without a media player, and
 * the referer variant returns null.
 */
package com.talleza.player.model.servers;

import android.content.Context;

import com.talleza.player.model.Video;

import java.util.regex.Pattern;

public class Kyeurl extends Video {

	public static final Pattern server = Pattern
			.compile("(.*)kyeurl\\.ml/(.*)");

	@Override
	public String getVideoUrl(Context mContext, String path) {
		return path;
	}

	@Override
	public String getVideoUrlWithReferer(Context mContext, String path, String referer) {
		return null;
	}

	@Override
	public String getServerName() {
		return "kyeurl.ml";
	}

	@Override
	public String getMimeType() {
		return "application/x-mpegURL";
	}

	@Override
	public String getVideoExtension() {
		return ".m3u8";
	}

	@Override
	public Boolean needsMediaPlayer() {
		return false;
	}

	@Override
	public String playerNeeded() {
		return "vitamio";
	}

}
