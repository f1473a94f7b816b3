/*
 * Builds an RTMP play string for a channel on its host. getVideoUrlWithReferer reads the channel
 * query parameter and fetches the embed player page with the given Referer and a browser
 * User-Agent. It cuts out the JSON passed to setup(...) and fetches a token JSON from a second
 * endpoint with the same headers. The setup JSON supplies the streamer and file, getSwfUrl picks
 * the player address, and these are joined as space-separated options after the stream URL.
 * getVideoUrl always returns "", so callers must use the referer variant.
 */
package com.talleza.player.model.servers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.talleza.player.model.Video;
import com.talleza.player.model.servers.json.C9StreamJson;
import com.talleza.player.util.Network;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class C9Stream extends Video {

	public static final Pattern server = Pattern
			.compile("(.*)9stream\\.com/(.*)");

	/**
	 * Gson target for the token endpoint's reply; token stays "" when the key is missing.
	 */
	public static class Token {
		@SerializedName("token")
		public String token = "";

	}

	@Override
	public String getVideoUrlWithReferer(Context mContext, String path,
			String referer) {
		C9StreamJson mC9StreamJson;
		String token = "", tokenString = "", json = "";
		String videoUrl;
		String swfUrl;

		try {

			/* Step 1, get the player setup. */

			Uri uri = Uri.parse(path);

			String channel = uri.getQueryParameter("channel");

			// The same header map is sent with both requests below.
			HashMap<String, String> headersList = new HashMap<String, String>();
			headersList.put("Referer", referer);
			headersList
					.put("User-Agent",
							"Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.8 Safari/537.36");

			json = Network.convertStreamToString(Network.Get(
					"http://www.9stream.com/embedplayer.php?width=650&height=400&channel="
							+ channel + "&autoplay=true", headersList));
			// decode returns its input unchanged, so this keeps the text after the first "setup(",
			// and the next line cuts it at the first ");".
			json = decode(json).split("setup\\(")[1];
			json = json.split("\\);")[0];

			/* Step 2, get token. */

			tokenString = Network.convertStreamToString(Network.Get(
					"http://www.9stream.com/server1.php?id="
							+ System.currentTimeMillis(), headersList));

			// A reply that is not JSON, or is empty, throws or yields null here, and the catch
			// returns "".
			token = (new Gson().fromJson(tokenString, Token.class)).token;
			/*
			 * Parse the player setup and build the rtmp url
			 */
			mC9StreamJson = new Gson().fromJson(json, C9StreamJson.class);
			videoUrl = mC9StreamJson.streamer + "/"
					+ mC9StreamJson.file.split("\\.")[0];
			swfUrl = getSwfUrl(mC9StreamJson.modes);


			// Options follow in this order: swfUrl, token, live=1 conn=S:OK, then pageUrl set to
			// the original path.
			videoUrl += " swfUrl=" + swfUrl;
			videoUrl += " token=" + token;
			videoUrl += " live=1 conn=S:OK";
			videoUrl += " pageUrl=" + path;

		} catch (Exception e) {
			e.printStackTrace();
			videoUrl = "";
		}
		return videoUrl;
	}

	@Override
	public String getVideoUrl(Context mContext, String path) {
		return "";
	}

	/**
	 * Walks token one character at a time, taking each as an offset from '0' into the
	 * comma-separated key table. Each table value is OR-ed into an accumulator at the current
	 * shift. The shift starts at 0, so the first character only sets it to 6. After that, each
	 * character emits the low byte XOR 0xA5, drops eight bits and lowers the shift by 2.
	 */
	private static String finishDecode(String token, String key) {
		int buffersize = 0x400;
		int data = 0;
		int shiftvalue = 0;
		int position = 0;
		String out = "", chunk = "";

		int tokenLength = token.length();
		String[] charactermap = key.split(",");

		int chunkcount = (int) Math.ceil(tokenLength / buffersize);

		while (chunkcount > 0) {

			chunk = "";

			chunkcount--;
			int index = Math.min(tokenLength, buffersize);

			while (index > 0) {

				int chunkbyte = token.charAt(position++) - 0x30;

				data |= Integer.parseInt(charactermap[chunkbyte]) << shiftvalue;
				if (shiftvalue != 0) {
					chunk += fromCharCode(0xFF & data ^ 0xA5);
					data >>= 8;
					shiftvalue -= 2;
				} else {
					shiftvalue = 0x06;
				}
				index--;
			}

			out += chunk;
		}

		return out;
	}

	public static String decode(String ntoken) {
		return ntoken;
	}

	/**
	 * JavaScript's string.fromCharCode(). Accepts code points over 0x10000.
	 * 
	 * @param codePoints
	 *            the code points in UTF-32
	 * @return the String in UTF-16
	 */

	private static String fromCharCode(int... codePoints) {
		// Capacity is one char per code point; code points above 0xFFFF take two chars and the
		// builder grows as needed.
		StringBuilder builder = new StringBuilder(codePoints.length);

		for (int codePoint : codePoints) {
			// Character.toChars returns a surrogate pair for supplementary code points and throws
			// IllegalArgumentException for invalid ones.
			builder.append(Character.toChars(codePoint));
		}

		return builder.toString();
	}

	/**
	 * Returns the src of the first mode whose type is "flash" and whose src is non-empty. A null
	 * list or null type throws inside the try and, like finding no match, falls back to the fixed
	 * address.
	 */
	private String getSwfUrl(List<C9StreamJson.Modes> modes) {
		String swf = "";
		try {
			for (C9StreamJson.Modes mode : modes) {
				if (mode.type.equals("flash") && !TextUtils.isEmpty(mode.src)) {
					swf = mode.src;
					break;
				}
			}
			if (!TextUtils.isEmpty(swf)) {
				return swf;
			}

		} catch (Exception e) {
		}

		return "http://www.9stream.com/player/player_orig_XXXXX.swf";

	}

	private String getApp(String path) {
		Uri uri = Uri.parse(path);
		String mpath = uri.getPath();
		String query = uri.getQuery();

		String app = mpath.substring(1);
		if (!TextUtils.isEmpty(query)) {
			app += "?" + query;
		}
		return app;
	}

	@Override
	public String getServerName() {
		return "9stream";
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
