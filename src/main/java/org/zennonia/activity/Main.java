package org.zennonia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zennonia.utils.HTTPClient;
import org.zennonia.utils.IntentParams;
import org.zennonia.utils.InternetConnection;
import org.zennonia.utils.JCRTag;
import org.zennonia.utils.JSONUtil;
import org.zennonia.utils.Path;

public class Main extends Activity {

    /**
     * Name of the private preferences file that caches whether the channel has albums across
     * launches.
     */
    private static final String PREFS_NAME = "ZennoniaPrefsFile";
    /**
     * Key of the cached albums flag; once stored it is never refetched, so a channel gaining
     * albums later stays hidden until app data is cleared.
     */
    private static final String PREF_HAS_ALBUMS_NAME = "hasAlbums";

    private InternetConnection internetConnection;
    private RelativeLayout relativeLayoutMenuAlbums;
    private RelativeLayout relativeLayoutMenuLive;
    private Path path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        new ReadValues().execute();
    }

    /**
     * Init views references and configure
     */
    private void initView(){
        setContentView(R.layout.main);
        internetConnection = new InternetConnection(this);
        path = new Path(this);
        relativeLayoutMenuLive = (RelativeLayout) findViewById(R.id.rl_live);
        relativeLayoutMenuAlbums = (RelativeLayout) findViewById(R.id.rl_albums);
    }

    /**
     * Runs both visibility checks off the main thread because each may do a network request; the
     * rows themselves are changed on the UI thread.
     */
    private class ReadValues extends AsyncTask<Void , Void , Void> {
        @Override
        protected Void doInBackground(Void... params) {
            visibilityLiveMenuItem();
            visibilityAlbumsMenuItem();
            return null;
        }
    }

    /**
     * Verify if streams counts num is < 1. If true hide the live menu item
     */
    private void visibilityLiveMenuItem() {
        // A count of 0 covers both a stream with no viewers and any failure to fetch or parse the
        // feed, so errors also hide the item.
        if (channelLiveConnectionCounts() < 1) runOnUiThread(new Runnable() { public void run() {
            relativeLayoutMenuLive.setVisibility(View.INVISIBLE);
            // Zeroing the height as well as hiding collapses the row so the items below move up
            // instead of leaving a gap.
            relativeLayoutMenuLive.getLayoutParams().height = 0;
        }});
    }

    /**
     * Verify if channel has albums. If false hide the albums menu item
     */
    private void visibilityAlbumsMenuItem() {

        if(!hasAlbums()) runOnUiThread(new Runnable() { public void run() {
            relativeLayoutMenuAlbums.setVisibility(View.INVISIBLE);
            relativeLayoutMenuAlbums.getLayoutParams().height = 0;
        }});
    }

    /**
     * Get connection counts of all items avaliable for ON AIR
     * @return
     */
    private int channelLiveConnectionCounts(){

        // Stays 0 if the request or parsing fails, which the caller reads as nothing live.
        int connectionCountsTotal = 0;

        try {

            //Get json array from default live items
            String jsonURL = path.getLiveJsonURL();
            String jsonStr = HTTPClient.getOutput(jsonURL);
            JSONObject jsonParrentObject = JSONUtil.getJSONObject(jsonStr);
            JSONArray jsonItemsArray = jsonParrentObject.getJSONArray(JCRTag.MEDIA_PATHS.toString());

            //Iterate json object for get properties.
            for (int i = 0; i < jsonItemsArray.length(); i++) {
                // An entry without a numeric connection count is skipped without adding anything,
                // so one bad item does not drop the whole total.
                try{
                    JSONObject elementFind = jsonItemsArray.getJSONObject(i);
                    int connectionCounts = elementFind.getInt(JCRTag.CONNECTION_COUNTS.toString());
                    connectionCountsTotal += connectionCounts;
                }catch(Exception e){}
            }

        } catch (Exception e){
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        return connectionCountsTotal;
    }


    /**
     * Returns the cached flag when present; otherwise asks the server and stores the answer it gets.
     */
    private boolean hasAlbums(){

        boolean hasAlbums;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        Map<String,?> keys = settings.getAll();

        // Tests for the key, not the value, so a stored false is reused rather than treated as
        // missing.
        if(keys.containsKey(PREF_HAS_ALBUMS_NAME)){
            hasAlbums = settings.getBoolean(PREF_HAS_ALBUMS_NAME, false);
        }else{

            // Reached on first use, after the preference file is cleared or after a failed check.
            Boolean fetched = this.channelHasAlbums();
            hasAlbums = Boolean.TRUE.equals(fetched);

            if (fetched != null) {
                SharedPreferences.Editor editor = settings.edit();

                editor.putBoolean(PREF_HAS_ALBUMS_NAME, hasAlbums);
                // Commit the edits!
                editor.apply();
            }
        }

        return hasAlbums;
    }

    /**
     * check if has albums
     */
    private Boolean channelHasAlbums(){

        // Any failure (network, missing items array) ends in null, which hasAlbums does not cache.
        try {

            String jsonURL = path.getAlbumsURL();
            String jsonStr = HTTPClient.getOutput(jsonURL);
            JSONObject jsonParrentObject = JSONUtil.getJSONObject(jsonStr);
            JSONArray jsonItemsArray = jsonParrentObject.getJSONArray(JCRTag.ITEMS.toString());

            if(jsonItemsArray.length() > 0)
                return true;

        } catch (Exception ex){
            Log.e(Main.class.getName(),String.valueOf(ex.getMessage()));
            return null;
        }

        return false;

    }



    /**
     * Show live activity
     * @param v
     */
    public void liveOnClick(View v) {
        pushIntent(Live.class);
    }

    /**
     * Show Library
     * @param v
     */
    public void libraryOnClick(View v) {
        // The boolean extra tells Library whether to open in search mode; false here gives the
        // plain listing.
        pushIntent(Library.class,IntentParams.SEARCH_INTENT_PARAM_NAME,false);
    }

    /**
     * Show search interface
     * @param v
     */
    public void searchOnClick(View v) {
        pushIntent(Library.class ,IntentParams.SEARCH_INTENT_PARAM_NAME, true);
    }

    /**
     * Show albums activity
     * @param v
     */
    public void albumsOnClick(View v) {
        pushIntent(Album.class);
    }

    /**
     * Show schedule activity
     * @param v
     */
    public void scheduleOnClick(View v) {
        pushIntent(Schedule.class);
    }

    /**
     * Push new intent without params
     * @param activityClass
     */
    private void pushIntent(Class activityClass) {
        pushIntentImpl(activityClass, null, null);
    }

    /**
     * Push new intent with params
     * @param activityClass
     * @param paramIntentName
     * @param paramIntentValue
     */
    private void pushIntent(Class activityClass, Object paramIntentName, Object paramIntentValue) {
        pushIntentImpl(activityClass, paramIntentName, paramIntentValue);
    }

    /**
     * Push new intent
     * @param activityClass
     * @param paramIntentName
     * @param paramIntentValue
     */
    private void pushIntentImpl(Class activityClass, Object paramIntentName, Object paramIntentValue) {

        // Without an active connection the tap does nothing and no message is shown.
        if (internetConnection.isActive()) {
            Intent intent = new Intent(this, activityClass);
            // The value is cast to Boolean, so callers passing a name must pass a Boolean value.
            if(paramIntentName != null)
                intent.putExtra((String)paramIntentName, (Boolean) paramIntentValue);
            startActivity(intent);
            // Slides the new screen in from the right; the other screens' back handlers use the
            // left-slide pair.
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Applies the exit animation after finish so the transition is visible while leaving.
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }
}
