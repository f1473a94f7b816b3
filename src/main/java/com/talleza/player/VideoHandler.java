/*
 * Resolves an incoming data URI into a playable link and opens a player with it, or, in "wise"
 * mode, downloads and stores a station list and returns to MainActivity. onCreate reads the
 * optional "type" and "referal" extras, builds videoClass from the URI and starts ProgressTask
 * with that same URI. A launch with no data URI finishes at once. ProgressTask shows a dialog,
 * resolves the link off the main thread in doInBackground, then onPostExecute routes by mime type,
 * type and playerNeeded and finishes this activity on both the success and the failure branch.
 * videoClass, type and referal are shared by all these steps, so onCreate must set them before the
 * task runs.
 */
package com.talleza.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talleza.player.core.DbHelper;
import com.talleza.player.core.Tracking;
import com.talleza.player.events.WiseListRefresh;
import com.talleza.player.model.Video;
import com.talleza.player.model.servers.json.Wise;
import com.talleza.player.util.Network;
import com.talleza.player.util.Utilities;
import com.xinplayer.R;

import de.greenrobot.event.EventBus;

public class VideoHandler extends Activity {

	 /**
	  * Set in onCreate before the task starts; both doInBackground and onPostExecute dereference
	  * it.
	  */
	 private Video videoClass;
	 /**
	  * Defaults to "" so the type.equals("wise") checks in the task work when the extra is absent.
	  */
	 private String type = "";
     private String referal = "";

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	         Bundle b=getIntent().getExtras();
	           // Extras are optional; without them type and referal stay "".
	           if(b != null){
	          type = b.getString("type","");
              referal = b.getString("referal","");
	          }

	        if(getIntent().getDataString() != null){
	            String PATH_VIDEO = getIntent().getDataString();
	          Utilities.log("PATH_VIDEO " + PATH_VIDEO);
	          videoClass = Video.getVideoClass(PATH_VIDEO);

	          ProgressTask loadVideo = new ProgressTask(this);
              loadVideo.execute(PATH_VIDEO);

              // execute only queues the task, so this tracking call runs before the link is
              // resolved.
              Tracking.trackView(this, "Handler " +PATH_VIDEO+" VideoUrl (" + videoClass.getServerName()+"/"+videoClass.playerNeeded()+") ");
                
                
	        }else{
	        	// Nothing to resolve without a data URI.
	        	finish();
	        }
	   
	    }

    /**
     * Parses the JSON at xUrl as a Wise list and stores it. Returns true when that fails: any
     * exception, including one caused by a null result for empty input, ends the method without
     * rethrowing.
     */
    private Boolean downloadAndSaveWiseList(String xUrl) {

        Gson gson = new Gson();

        try {
            Wise mWise = gson.fromJson(Network.readInputStream(Network.Get(xUrl)),Wise.class);
            DbHelper.saveWiseList(getApplicationContext(), mWise);

            // A null stations list throws here, which the catch below also reports as failure.
            for(Wise.Station s : mWise.stations)
                Utilities.log("WiseStation " + s.name);

        }catch (Exception e){
            return true;
        }



        // false means success; the caller at the "wise" branch clears xUrl only on true.
        return false;
    }

    public class ProgressTask extends AsyncTask<String, Void, String>{

	        private ProgressDialog dialog;

	        public ProgressTask(Activity activity) {
	            dialog = new ProgressDialog(activity);
	        }

	        @Override
	        protected void onPreExecute() {
	        	 dialog.setMessage(getString(R.string.getting_link));
	             dialog.show();
	       }
	        @Override
	        protected void onPostExecute(final String url) {

                Utilities.log("VideoUrl (" + videoClass.getServerName() + "/" + videoClass.playerNeeded() + ") " + url);

                // dialog is set to null after dismissal, so this check keeps a second dismiss from
                // running.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.cancel();
                    dialog = null;
                }

                // A null or empty url marks failure: doInBackground returns "" on any exception,
                // and null where the resolver has no referer lookup.
                if(url != null && url.length()>0) {


	            Intent i;
                    // && binds tighter than ||, so this reads (mime type is "wise") or (type is
                    // "wise"); the wise path uses url only to know the list was saved.
                    if(videoClass.getMimeType() != null && videoClass.getMimeType().equals("wise") || type.equals("wise")){

                        startActivity(new Intent(VideoHandler.this, MainActivity.class));
                        EventBus.getDefault().post(new WiseListRefresh());


                    }else{
                        // Only "vitamio" selects VitamioPlayerActivity; every other value goes to
                        // IJKPlayerActivity.
                        if(videoClass.playerNeeded().equals("vitamio")) {
                            i = new Intent(VideoHandler.this, VitamioPlayerActivity.class);

                        }else {
                            i = new Intent(VideoHandler.this, IJKPlayerActivity.class);

                        }
                        Bundle b = new Bundle();
                        // No "show_ads" extra is added, so both players fall back to "true" and
                        // request an interstitial.
                        b.putString("video_url", url);
                        b.putString("server_name", videoClass.getServerName());

                        b.putBoolean("needs_media_player", videoClass.needsMediaPlayer());
                        i.putExtras(b);
                        startActivity(i);
                    }
                    }else{
                    // ""+url records a null url as the text "null".
                    Tracking.trackEvent(VideoHandler.this, "error","handler", ""+url , 0);
                    // The message is chosen by mime type alone, so a failure reached only through
                    // type "wise" shows video_not_found.
                    Toast toast = Toast.makeText(VideoHandler.this, (videoClass.getMimeType() != null && videoClass.getMimeType().equals("wise")?getString(R.string.wise_not_found):getString(R.string.video_not_found)), Toast.LENGTH_LONG);
                    toast.show();
                }
	              // Runs after both branches, so the handler closes once it has routed or
	              // reported.
	              finish();
	            
	        }

	        @Override
	        protected String doInBackground(String... args) {
	            try {


                   String xUrl;
                     // An empty or null referal uses the plain resolver; otherwise the referer
                     // variant, which may return null.
                     xUrl = (referal == null || referal.length() <= 0 ? videoClass.getVideoUrl(VideoHandler.this, args[0]) :  videoClass.getVideoUrlWithReferer(VideoHandler.this, args[0], referal)) ;




                    Utilities.log("VideoUrl " + xUrl);

                    if (videoClass.getMimeType() != null && videoClass.getMimeType().equals("wise") || type.equals("wise")) {
                        Utilities.log("VideoUrl wise");

                        // When the mime type is set but not "wise" (wise chosen only by the type
                        // extra), the raw URI is the list address; a null mime type keeps the
                        // resolved xUrl.
                        if (videoClass.getMimeType() != null && !videoClass.getMimeType().equals("wise")) {
                            xUrl = args[0];
                            Utilities.log("VideoUrl other wise");
                        }
                        // true means the download or save failed; "" makes onPostExecute show the
                        // error toast.
                        if (downloadAndSaveWiseList(xUrl)) {
                            xUrl = "";
                            Utilities.log("VideoUrl save wise");
                        }




                    }

                    Utilities.log("VideoUrl return " + xUrl);
                    return xUrl;


              }catch(Exception e){
	            	// Any exception from resolving or saving ends here and yields "", the failure
	            	// marker.
	            	Utilities.log(videoClass.getServerName() + " exception " + e.getMessage());
                    return "";
	            }
	        }
	    }

}
