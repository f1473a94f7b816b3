package com.talleza.player.model.servers;

import android.content.Context;

import com.talleza.player.model.Video;

/**
 * Fallback resolver that plays the path unchanged through Vitamio, without a media player. MIME
 * type and extension are null.
 */
public class DirectLink extends Video {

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
		return "DirectLink";
	}

	@Override
	public String getMimeType() {
		return null;
	}

	@Override
	public String getVideoExtension() {
		return null;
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
