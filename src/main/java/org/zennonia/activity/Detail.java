/*
 * Shows one item's details: onCreate reads the JSON URL from the intent extra and, only when a
 * connection is active, starts PopulateDetailTask and wires the snapshot tap. The task fetches and
 * parses the JSON off the UI thread, then onPostExecute fills the title, author, date, duration,
 * tags, description and snapshot views. The same step stores the MP4 href in hrefMp4, which the
 * snapshot listener later passes to Ondemand.
 */
package org.zennonia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.json.JSONObject;
import org.zennonia.utils.DateFormat;
import org.zennonia.utils.HTTPClient;
import org.zennonia.utils.InternetConnection;
import org.zennonia.utils.JCRTag;
import org.zennonia.utils.JSONUtil;

public class Detail extends android.app.Activity{

	private String detailJsonUrl;
	private InternetConnection internetConnection;
	private DateFormat dateFormat;
	/**
	 * Written only by onPostExecute on the UI thread and read by the snapshot listener when
	 * tapped, so a tap before the fetch finishes sends null.
	 */
	private String hrefMp4;
	private View.OnClickListener snapshotTapListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.detail);
		 
		 dateFormat = new DateFormat(this);

		    
		 Intent myIntent = getIntent();
		 detailJsonUrl = myIntent.getStringExtra(JCRTag.JSON_URL.toString());

		 internetConnection=new InternetConnection(this);
		 
		 // With no active connection, neither the fetch nor the tap listener is set up, so the
		 // inflated layout stays empty and tapping the snapshot does nothing.
		 if (internetConnection.isActive())
		 {
			 new PopulateDetailTask().execute(detailJsonUrl);
			 // Registered right after the task starts; the listener reads hrefMp4 at tap time, not
			 // now.
			 catchOnClickEvent();
		 }
	 }
	 
	 //-------------------------CATCH AND HANDEL ON CLICK EVENT ON SNAPSHOT --------------------------//
		/**
		 * 
	     *<br>
	     *This method will catch tap event on snapshot.
		 */
		private void catchOnClickEvent()
		{
	 		snapshotTapListener = new View.OnClickListener() { 
	            public void onClick(final View view) {
	            	Intent in = new Intent(getApplicationContext(),Ondemand.class);
	            	in.putExtra(JCRTag.MP4.toString(), hrefMp4);
	         		startActivity(in);
	         		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	            } 
	        };
	        
	        ImageView snapshoatView = (ImageView) findViewById(R.id.snapshot);
	        snapshoatView.setOnClickListener(snapshotTapListener); 
		}
	 
	    //------------------------------------------ END CATCH ON CLICK EVENT -----------------------------//
	 
	 /**
	     * <br>
	     * We use our custom template to handle slide left transition when back button is pressed.
	     */
	    public void onBackPressed() 
	    {
	    	finish();
	    	overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);	
		}
	    
	    //----------------------------------AsyncTask inner class------------------------------------------//
	    /**
	     *<br>
	     *This AsyncTask class will perform a background operation and publish results on the UI thread without having to manipulate threads and/or handlers
	     */
	    private class PopulateDetailTask extends AsyncTask<String, Integer, JSONObject>
		{

			protected JSONObject doInBackground(String... url) 
		    {
				// Stays null if the download or parse throws; onPostExecute then fails on the
				// first getString, and its catch leaves every view unchanged.
				JSONObject jsonObject = null;
				
				try 
				{
					String jsonStr = HTTPClient.getOutput(url[0]);
					jsonObject= JSONUtil.getJSONObject(jsonStr);
				}catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				return jsonObject;
		    }
			
			protected void onProgressUpdate(Integer... progress) 
			{        
                Log.e("Progress", "In progress method");
	        }

			/**
			 * 
		     * @param result
			 */
		    protected void onPostExecute(JSONObject result) 
		    {   
		    		try 
					{
						String title = result.getString(JCRTag.TITLE.toString());
	                    String snapshot_path = JSONUtil.getHrefThumbnailLarge(result);   
	                    // If the large thumbnail href is null or shorter than five characters, the
	                    // "snapshotPath" property is used instead; optString keeps the old value
	                    // when that key is missing.
	                    if (snapshot_path ==null || snapshot_path.length()<5) snapshot_path = result.optString("snapshotPath", snapshot_path);
	                    
	                    // Set before the required fields below are read, so a later missing field
	                    // still leaves the tap target stored.
	                    hrefMp4 = JSONUtil.getHrefMp4(result);
	                    
	                    // Each getString here throws if its key is missing, jumping to the outer
	                    // catch before any view is set.
	                    String description = result.getString(JCRTag.DESCRIPTION.toString()); 
	                    String created = result.getString(JCRTag.CREATED.toString());
	                    String author = result.getString(JCRTag.AUTHOR.toString()); 
	                    String duration = result.getString(JCRTag.DURATION.toString());                     
	                    // Tags are optional: a missing key keeps the empty string instead of
	                    // aborting the update.
	                    String tags = ""; try{ tags = result.getString(JCRTag.TAGS.toString()); }catch (Exception e) {}
					
	                    ImageView image = (ImageView) findViewById(R.id.snapshot);
					 	UrlImageViewHelper.setUrlDrawable(image, snapshot_path);

						TextView titleView = (TextView) findViewById(R.id.title);
						titleView.setText(title);
						
						//Title has author | format => By "author"
						String by = getString( R.string.by);
						TextView authorView = (TextView) findViewById(R.id.author);
						authorView.setText(by + " " + author);			
						
						// Title has creation date | format => on "created"
						try
						{
							String on = getString( R.string.on);
							TextView creationView = (TextView) findViewById(R.id.creation);
							// The API-format date is reformatted as day, month and year; a parse
							// failure leaves only the creation view unset.
							String createStr = dateFormat.getDayMonthYearOutput().format(DateFormat.dateFormatApiSling.parse(created));
							creationView.setText(on + " " + createStr);
						}
						catch (Exception e) {}
						
						// Severel checks for null
						 try
						 {
							 // Tite has duration attribut   
						     String minutes= getString(R.string.minutes);
						   	 TextView durationView = (TextView) findViewById(R.id.duration);
						  	 // The duration is taken as milliseconds and cut to whole minutes by
						  	 // integer division, e.g. 125000 gives 125 seconds, then 2 minutes.
						  	 // Non-numeric input leaves the view unset.
						  	 Integer  mili      =  Integer.parseInt(duration);
						 	 Integer  seconds   =  mili / 1000;
					       	 Integer  minute    =  seconds / 60;
					       	 durationView.setText(minute.toString() + " " + minutes);
						 } catch (Exception e) {}

					    String tagsLabel = getString( R.string.tags);
				       	String tagValue = ""; 
				       	// With no tags the view still shows the label followed by a space.
				       	if (tags != null && tags.length()>0) tagValue += tags + " ";
				       	TextView tagsView = (TextView) findViewById(R.id.tags);
					   	tagsView.setText(tagsLabel + " " +  tagValue);
					   	
						 // Title description
					    if (description != null && description.length() > 0)
					    {
					    	TextView descriptionView = (TextView) findViewById(R.id.description);
		        			descriptionView.setText(description);
					    }
						
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
		        }        
		}
	 
}
