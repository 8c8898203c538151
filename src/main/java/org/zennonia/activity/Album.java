package org.zennonia.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zennonia.activity.library.CustomViewBinder;
import org.zennonia.utils.HTTPClient;
import org.zennonia.utils.InternetConnection;
import org.zennonia.utils.JCRTag;
import org.zennonia.utils.JSONUtil;
import org.zennonia.utils.Path;

/**
 * Shows the list of albums; tapping a row opens Library with that row's hidden JSON link as an
 * extra.
 */
public class Album extends ListActivity{
	private Path path;
	private InternetConnection internetConnection;
	private ArrayList<HashMap<String,String>> detailList = new ArrayList<HashMap<String,String>>();
	private android.widget.SimpleAdapter sa;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Set the user interface layout for this Activity
	    setContentView(R.layout.album);
	    path= new Path(this);
	    internetConnection=new InternetConnection(this);
	    
	    if (internetConnection.isActive())
	    {
	    	 // The list is loaded and the tap listener attached only when a connection is active;
	    	 // otherwise the layout stays empty and no message is shown.
	    	 new PopulateItemsTask().execute(path.getAlbumsURL());
	    	 
	    	  ListView listView = getListView();
		      // The listener is attached before the task finishes; taps can only come once the
		      // adapter is set in onPostExecute.
		      onClick(listView);
	    }
	   
	}
	
	//-------------------------CATCH AND HANDEL ON CLICK EVENT ON LIST ROW --------------------------//
	/**
	 * 
     *<br>
     *This method will catch and handel on click event on list of albums.
     * @param listView
	 */
	private void onClick(ListView listView)
	{
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() { 
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	//Get selected jcr path from album list.
         		TextView textView = (TextView)view.findViewById(R.id.jsonUrl); 
         		// The link is read back from the hidden jsonUrl view of the row, so the album_list
         		// layout must keep that view filled by the adapter.
         		String jcrPath = textView.getText().toString();
         		
         		Intent in = new Intent(getApplicationContext(),Library.class);
         		in.putExtra(JCRTag.JSON_URL.toString(), jcrPath);

         		//Intent for jumping to the Library Activity
         		startActivity(in);		
         		 
         		//handel activity transition
         		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } 
        };

		// Add an event handler to react to taps on the items in the ListView 
	     listView.setOnItemClickListener(itemClickListener);
	}
	
	
	 //------------------------- RETRIEVE DATA AND POPULATE THE ALBUM LIST ------------//
    /**
     *<br>
     *This method will retrieve and parse all albums items
     *
     */
	/**
	 * 
	 * @param jsonURL
	 * @return detailList
	 */
    protected ArrayList<HashMap<String, String>> getDetailList(String jsonURL) 
	{
		// Always returns a list, possibly empty; a network or parse failure of the whole response
		// is printed and yields an empty list.
		ArrayList<HashMap<String, String>> defailList = new ArrayList<HashMap<String, String>>();
		
		try {
				// return JSON String
				String jsonStr = HTTPClient.getOutput(jsonURL);
				
				JSONObject jsonParrentObject = JSONUtil.getJSONObject(jsonStr);
				JSONArray jsonItemsArray = jsonParrentObject.getJSONArray(JCRTag.ITEMS.toString());

	        	for(int i=0; i< jsonItemsArray.length(); i++)
	        	{
	        		// A bad item is dropped silently so one malformed entry does not lose the rest
	        		// of the page.
	        		try {
	        			HashMap<String, String> map = new HashMap<String, String> ();

	        			JSONObject element = jsonItemsArray.getJSONObject(i);
	            	
	        			// JCR Properties
	        			String title=  element.getString(JCRTag.TITLE.toString());
	        			String formatedTitle = getFormatedTitle(title);
	        			
	        			// Links within
	        			String libraryJsonURL = JSONUtil.getHrefList(element);
	        			
	        			map.put(JCRTag.TITLE.toString(), formatedTitle);
	        			map.put(JCRTag.JSON_URL.toString(), libraryJsonURL);
	        			defailList.add(map);
	        		}catch (Exception e) {

					}
	        	}
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
			
		return defailList;
	}

    /**
     * <br>
     * This method will change the title format: replace "_" with " "e.g Best_Library = Best Library. Also it will change capital the first letter.
     * @param title
     * @return formatedTitle
     */
	private String getFormatedTitle(String title) {
		// Throws on an empty title (charAt(0)), which drops that item in the caller's per-item
		// catch. Example: "best_library" becomes "Best library".
		String s= title.replace("_", " ");
		String formatedTitle = Character.toUpperCase(s.charAt(0)) + s.substring(1);
		return formatedTitle;
	}
	
    /**
     *<br>
     * We use our custom template to handle slide left transition when back button is pressed.
     */
    public void onBackPressed() {
    	// Finishes first, then starts Main, so going back always lands on a fresh Main rather than
    	// the previous screen.
    	finish();
    	overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    	
    	Intent i = new Intent(this, Main.class);
		startActivity(i);  
	}

    
    //----------------------------------AsyncTask inner class------------------------------------------//
    /**
     *<br>
     *This AsyncTask class will perform a background operation and publish results on the UI thread without having to manipulate threads and/or handlers
     *
     *
     */
    private class PopulateItemsTask extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>>
	{
		/**
		 * Created in onPreExecute and dismissed on both branches of onPostExecute.
		 */
		ProgressDialog pd;
		
		@Override
	    protected void onPreExecute() 
	    {
			pd = new ProgressDialog(Album.this);
			pd.setIndeterminate(false);
			pd.setMessage(getString(R.string.loading));
			pd.show();

			super.onPreExecute();
	    }
		
		/**
		 * <br>
		 * This is will be run on a background thread and where we do our long-running task
	     * @param url
	     * @return detailList
		 */
		protected ArrayList<HashMap<String, String>> doInBackground(String... url) 
	    {
			return getDetailList(url[0]);
	    }

	    protected void onPostExecute(ArrayList<HashMap<String, String>> result) 
	    {
	    	 //check for internet connection error. message is shown by toast
		    if (detailList.size()==0 && result.size()<1)
		    {
		    	Toast.makeText(getApplicationContext(), R.string.error_noitems, Toast.LENGTH_LONG).show();
		    }
		    if (result.size()<1)
		    {
		    	pd.dismiss();
		    }
		    else 
		    {
		    	// Results are appended to detailList, the list the adapter is built over.
		    	detailList.addAll(result);
		    	
		    	sa = new android.widget.SimpleAdapter(Album.this, detailList, 
	    					R.layout.album_list,
	    					new String[] { JCRTag.TITLE.toString(), JCRTag.JSON_URL.toString()}, 
	    					new int[] {R.id.title,R.id.jsonUrl});
		    	
		    	sa.setViewBinder(new CustomViewBinder()); 
		 		setListAdapter(sa);
	 		
		    	super.onPostExecute(result);	
		    	pd.dismiss();
		    }
	    }        
	}
}
