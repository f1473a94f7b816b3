/*
 * Backs a list or grid with one row per LocalVideo, showing its title, its duration as
 * hours:minutes:seconds and a small MediaStore thumbnail looked up by the video's id. getView
 * inflates the row layout only when no recycled view is passed in, and keeps the child views in a
 * ViewHolder stored as the view's tag. The list given to the constructor is held by reference, so
 * later changes to it show up in getCount and getItem.
 */
package com.talleza.player.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleza.player.model.LocalVideo;
import com.xinplayer.R;

import java.util.ArrayList;

public class LocalVideoAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<LocalVideo> videos;
	ContentResolver mContentResolver;

	public LocalVideoAdapter(Context context,
			ArrayList<LocalVideo> data) {
		mContext = context;
		videos = data;
		mContentResolver = mContext.getContentResolver();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public LocalVideo getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The MediaStore id of the video serves as the row id and is also the key for the
		// thumbnail lookup.
		return videos.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalVideo item = getItem(position);
		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated once and
		// its views are cached. Otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.adapter_local_video, null);
			holder.videoTitle = (TextView) convertView
					.findViewById(R.id.videoTitle);
			holder.videoDuration = (TextView) convertView
					.findViewById(R.id.videoDuration);
			holder.videoThumb = (ImageView) convertView
					.findViewById(R.id.videoThumb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.videoTitle.setText(item.title);
		holder.videoDuration.setText(getFormattedDuration(item.duration));
		// The thumbnail is fetched again on every bind, including for recycled rows.
		holder.videoThumb.setImageBitmap(getVideoThumb(item.id));
		
		return convertView;
	}

	private class ViewHolder {
		public TextView videoTitle;
		public TextView videoDuration;
		public ImageView videoThumb;
	}

	private String getFormattedDuration(long duration) {
		// The duration is in milliseconds. For example, 3723000 gives seconds 3723 % 60 = 3,
		// minutes 62 % 60 = 2 and hours 1, which formats as "01:02:03". Hours wrap at 24, so a
		// 25-hour video shows 01.
		int seconds = (int) (duration / 1000) % 60;
		int minutes = (int) ((duration / (1000 * 60)) % 60);
		int hours = (int) ((duration / (1000 * 60 * 60)) % 24);
		// Each placeholder is replaced in turn with a two-digit value. Zero becomes "00", a single
		// digit gets a leading zero, and larger values are used as they are.
		String text = "_H_:_M_:_S_";
		if (hours == 0) {
			text = text.replace("_H_", "00");
		} else {
			if (("" + hours).length() == 1) {
				text = text.replace("_H_", "0" + hours);
			} else {
				text = text.replace("_H_", "" + hours);
			}
		}

		if (minutes == 0) {
			text = text.replace("_M_", "00");
		} else {
			if (("" + minutes).length() == 1) {
				text = text.replace("_M_", "0" + minutes);
			} else {
				text = text.replace("_M_", "" + minutes);
			}
		}

		if (seconds == 0) {
			text = text.replace("_S_", "00");
		} else {
			if (("" + seconds).length() == 1) {
				text = text.replace("_S_", "0" + seconds);
			} else {
				text = text.replace("_S_", "" + seconds);
			}
		}
		return text;
	}

	private Bitmap getVideoThumb(long id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes the micro thumbnail at full size, without scaling it down.
		options.inSampleSize = 1;
		return MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, id,
				MediaStore.Video.Thumbnails.MICRO_KIND, options);
	}
}
