package com.talleza.player.model.servers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talleza.player.model.Video;
import com.talleza.player.util.Utilities;

import java.util.regex.Pattern;

public class MediaUri extends Video {

	public static final Pattern server = Pattern.compile("content://media(.*)");

	@Override
	public String getVideoUrlWithReferer(Context mContext, String path,
			String referer) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public String getVideoUrl(Context mContext, String path) {
		String videoUrl = "";
		// trying to get mediaURL
		Utilities.log("VideoUrl getCotnentUrl");
		// A null projection, selection and sort order ask for all columns of all matching rows.
		Cursor c = mContext.getContentResolver().query(Uri.parse(path), null,
				null, null, null);
		if (c != null) {
			Utilities.log("VideoUrl not null");
			if (c.moveToNext()) {
				videoUrl = c.getString(c.getColumnIndex("_data"));
				Utilities.log("VideoUrl realPath " + videoUrl);
			}
			// The cursor is closed whether or not a row was found.
			c.close();
		}
		Utilities.log("VideoUrl return");
		return videoUrl;
	}

	@Override
	public String getServerName() {
		return "MediaUri";
	}

	@Override
	public String getMimeType() {
		return "video/mp4";
	}

	@Override
	public String getVideoExtension() {
		return ".mp4";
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
