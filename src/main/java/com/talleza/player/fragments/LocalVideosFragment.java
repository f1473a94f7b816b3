/*
 * Shows the videos in the external MediaStore in a grid and opens the player when one is tapped.
 * onCreateView inflates the grid and the loading view. onActivityCreated then starts a background
 * task that reads each video's title, id, file path, duration and bucket name into a LocalVideo.
 * When the task finishes, it builds the adapter and hides the loading view. A tap starts
 * IJKPlayerActivity with the file path and the values from a new MediaUri.
 */
package com.talleza.player.fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talleza.player.IJKPlayerActivity;
import com.talleza.player.adapters.LocalVideoAdapter;
import com.talleza.player.model.LocalVideo;
import com.talleza.player.model.servers.MediaUri;
import com.xinplayer.R;

import java.util.ArrayList;

public class LocalVideosFragment extends Fragment implements AdapterView.OnItemClickListener {

	private GridView list;
	private LocalVideoAdapter adapter;
	private View loading;
	private ContentResolver resolver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container,
				false);
		list = (GridView) rootView.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		loading = rootView.findViewById(R.id.loading);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The MediaStore query runs off the main thread, through the resolver taken here while the
		// fragment is attached. The loading view stays visible until it completes.
		resolver = getActivity().getContentResolver();
		new GetLocalVideosTask().execute();
	}

	/**
	 * Takes no parameters and reports no progress; the result is the list of videos.
	 */
	private class GetLocalVideosTask extends
			AsyncTask<String, Void, ArrayList<LocalVideo>> {

		@Override
		protected ArrayList<LocalVideo> doInBackground(String... params) {
			return getLocalVideos();
		}

		@Override
		protected void onPostExecute(ArrayList<LocalVideo> videos) {
			// Runs on the main thread and uses getActivity() and the views from onCreateView. A
			// fragment left while the query ran is no longer attached, and shows nothing.
			if (getActivity() == null)
				return;
			adapter = new LocalVideoAdapter(getActivity(), videos);
			list.setAdapter(adapter);
			loading.setVisibility(View.GONE);
		}
	}

	private ArrayList<LocalVideo> getLocalVideos() {
		ArrayList<LocalVideo> videos = new ArrayList<LocalVideo>();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Video.Media.TITLE, MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
		// With no selection and no sort order, every video row comes back in the provider's
		// default order. A null cursor leaves the list empty.
		Cursor c = resolver.query(uri, projection,
				null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					LocalVideo lv = new LocalVideo();
					lv.id = c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID));
					lv.title = c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE));
					lv.path = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
					lv.album = c.getString(c
							.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
					// The duration is in milliseconds, which is the form that getFormattedDuration
					// in the adapter expects.
					lv.duration = c.getInt(c.getColumnIndex(MediaStore.Video.Media.DURATION));
					videos.add(lv);
				}
			}
			c.close();
		}
		return videos;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter is created only once the task finishes. Until then the grid has no items, so
		// no click can reach this point.
		LocalVideo video = adapter.getItem(position);
		MediaUri mMediaUri =  new MediaUri();
		
		Intent i = new Intent(getActivity(), IJKPlayerActivity.class);
		i.putExtra("video_url", video.path);
		i.putExtra("server_name",
				mMediaUri.getServerName());
		i.putExtra("needs_media_player",
				mMediaUri.needsMediaPlayer());
		// The flag is passed as the string "false", not as a boolean extra.
		i.putExtra("show_ads", "false");
		startActivity(i);
	}
}
