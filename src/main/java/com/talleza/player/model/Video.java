package com.talleza.player.model;

import android.content.Context;

import com.talleza.player.model.servers.Allmyvideos;
import com.talleza.player.model.servers.C9Stream;
import com.talleza.player.model.servers.DirectLink;
import com.talleza.player.model.servers.Kyeurl;
import com.talleza.player.model.servers.MediaUri;
import com.talleza.player.model.servers.Nowvideo;
import com.talleza.player.model.servers.Pastebin;
import com.talleza.player.model.servers.Streamcloud;
import com.talleza.player.model.servers.Ucaster;
import com.talleza.player.model.servers.Vaughnlive;
import com.talleza.player.model.servers.Vidspot;
import com.talleza.player.model.servers.Vk;

public abstract class Video {
	
	/**
	 * Resolve the playable video URL for the given path
	 */
	public abstract String getVideoUrl(Context mContext, String path);

	/**
	 * Resolve the playable video URL, sending the given referer
	 */
	public abstract String getVideoUrlWithReferer(Context mContext, String path,
			String referer);

	/**
	 * Get the name of the server used
	 */
	public abstract String getServerName();

	/**
	 * Get the MIMEtype of the video
	 */
	public abstract String getMimeType();

	/**
	 * get the extension used, used for clients to identify
	 */
	public abstract String getVideoExtension();

	/**
	 * Ask to know if the video needs mediaplayer
	 */
	public abstract Boolean needsMediaPlayer();

	/**
	 * get the library player used to play
	 */
	public abstract String playerNeeded();

	/**
	 * Picks a resolver for a link. Any path containing .mp4, .flv or .3gp goes to DirectLink
	 * before any host pattern is tried, so such a link on a known host is played as it is.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Video> T getVideoClass(String path) {
		//-- If the link is direct, lets play with it
		try {
			if (path.contains(".mp4") || path.contains(".flv")
					|| path.contains(".3gp")) {
				return (T) new DirectLink();
			} else {
				// The patterns are tried in this order and the first one wins. Each pattern must
				// match the whole path, not just part of it.
				if (Vidspot.server.matcher(path).matches()) {
					return (T) new Vidspot();
				} else if (Vk.server.matcher(path).matches()) {
					return (T) new Vk();
				} else if (Vaughnlive.server.matcher(path).matches()) {
					return (T) new Vaughnlive();

				} else if (Ucaster.server.matcher(path).matches()) {
					return (T) new Ucaster();

				} else if (Nowvideo.server.matcher(path).matches()) {
					return (T) new Nowvideo();

				} else if (Allmyvideos.server.matcher(path).matches()) {
					return (T) new Allmyvideos();

				} else if (MediaUri.server.matcher(path).matches()) {
					return (T) new MediaUri();

				} else if (Kyeurl.server.matcher(path).matches()) {
					return (T) new Kyeurl();

				} else if (Pastebin.server.matcher(path).matches()) {
					return (T) new Pastebin();

				} else if (Streamcloud.server.matcher(path).matches()) {
					return (T) new Streamcloud();

				} else if (C9Stream.server.matcher(path).matches()) {
					return (T) new C9Stream();

				} else {
					return (T) new DirectLink();
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null path, also falls back to DirectLink. The cast is
			// unchecked, so a caller expecting another subclass fails at its own assignment.
			return (T) new DirectLink();
		}
	}

}
