/*
 * Plays an MP4 whose address arrives in the launching intent under the JCRTag.MP4 extra, using a
 * VideoView with a media controller. onCreate reads the address and starts StreamVideo. Its
 * onPreExecute shows a buffering dialog, and its onPostExecute runs on the UI thread to attach the
 * controller and URI to the view. A prepared listener then closes the dialog and starts playback.
 * Back closes the activity with a left slide.
 */
package org.zennonia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import org.zennonia.utils.JCRTag;

public class Ondemand extends Activity{

    /**
     * Created in onPreExecute; dismissed both by the prepared listener and in the finally block of
     * onPostExecute.
     */
    private ProgressDialog pDialog;
    private VideoView videoview;
    private String mp4Href;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        //get intent from library item
        Intent myIntent = getIntent();
        // Null when the intent carries no such extra; the URI is parsed inside the try of
        // onPostExecute, so a failure there is logged and the dialog still closes.
        mp4Href = myIntent.getStringExtra(JCRTag.MP4.toString());
        videoview = (VideoView) findViewById(R.id.playersurface);
        new StreamVideo().execute();

    }

    private class StreamVideo extends AsyncTask<Void, Void, Void>{


        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Ondemand.this);
            pDialog.setMessage(getString(R.string.buffering));
            pDialog.setIndeterminate(false);
            // Not cancelable, so back cannot close the dialog while it is showing.
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            Log.e("Progress", "In progress method");
        }

        @Override
        protected void onPostExecute(Void value) {
            try {

                getWindow().setFormat(PixelFormat.TRANSLUCENT);

                MediaController mediacontroller = new MediaController(Ondemand.this);
                mediacontroller.setAnchorView(videoview);
                Uri video = Uri.parse(mp4Href);
                videoview.setMediaController(mediacontroller);
                videoview.setVideoURI(video);
                videoview.requestFocus();

                videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Close the progress bar and play the video
                    public void onPrepared(MediaPlayer mp) {
                       pDialog.dismiss();
                        videoview.start();
                    }
                });

                mediacontroller.show();
            } catch (Exception e) {

                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } finally {
                // Runs whether setup succeeds or throws.
                pDialog.dismiss();
            }

        }


    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }
}
