package org.zennonia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import org.zennonia.utils.InternetConnection;
import org.zennonia.utils.Path;

/**
 * Plays the live stream URL from Path in a VideoView with media controls.
 */
public class Live extends Activity{

	private ProgressDialog pDialog;
	private VideoView videoview;
	private InternetConnection internetConnection;
	private Path path;
	
	@Override
  	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      
		setContentView(R.layout.player);
		path= new Path(this);
		internetConnection=new InternetConnection(this);

		// Without a connection the player stays empty and no message is shown.
		if (internetConnection.isActive())
		{
			this.videoview = (VideoView)findViewById(R.id.playersurface);

			new StreamVideo().execute();
		}
	}
	
	//----------------------------------AsyncTask inner class to manage Buffering View------------------------------------------//
    /**
     *<br>
     *This AsyncTask class will Preexecute buffering view and do nothing on background and once post execute finished
     * switch to next view.
     *
     *
     */
	private class StreamVideo extends AsyncTask<Void, Void, Void> {

		/**
		 * The task does no background work; it only shows the buffering dialog before the player
		 * is set up on the UI thread.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Live.this);
			pDialog.setMessage(getString(R.string.buffering));
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		 /**
		 * <br>
		 * This is will be run on a background thread and where we do our long-running task
	     * @param params
		 */
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		 /**
		 * <br>
		 * This is should run on the UI thread after doInBackground() finishes
	     * @param unused
		 */
		protected void onPostExecute(Void unused) {
			try 
			{
				//Create the media controls
				MediaController mediacontroller = new MediaController(Live.this,false);
				mediacontroller.setAnchorView(videoview);
				// Get the live stream URL
				String liveURL= path.getLiveURL();
				Uri video = Uri.parse(liveURL);
				videoview.setVideoURI(video);
				videoview.setMediaController(mediacontroller);
				videoview.requestFocus();
				videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) 
					{
						pDialog.dismiss();
						videoview.start();
					}
				});
					mediacontroller.show();
				 
			} catch (Exception e) 
			{
				// getMessage may be null, which Log.e rejects, so it is passed through valueOf.
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
		    } 
			finally 
			{
				// The dialog is dismissed here right after setup, so it usually closes before
				// onPrepared runs; dismissing it again there is harmless.
				pDialog.dismiss();
			}
		}
	}
}
