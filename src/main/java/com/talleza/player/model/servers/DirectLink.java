package com.talleza.player.model.servers;

import android.content.Context;

import com.talleza.player.model.Video;

/**
 * Fallback resolver that plays the path unchanged. MIME type, extension and needsMediaPlayer are
 * null, and a null Boolean throws if unboxed.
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
		return null;
	}

	@Override
	public String playerNeeded() {
		return "vitamio";
	}

}
