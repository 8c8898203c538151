package org.zennonia.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zennonia.activity.library.CustomViewBinder;
import org.zennonia.utils.DateFormat;
import org.zennonia.utils.HTTPClient;
import org.zennonia.utils.IntentParams;
import org.zennonia.utils.InternetConnection;
import org.zennonia.utils.JCRTag;
import org.zennonia.utils.JSONUtil;
import org.zennonia.utils.Path;

/**
 * Paged list of library items, from the intent link or the default library URL; scrolling to the
 * end loads the page at hrefNext and appends it.
 */
public class Library extends ListActivity{

	private InternetConnection internetConnection;
	private ArrayList<HashMap<String,String>> detailList = new ArrayList<HashMap<String,String>>();
	private android.widget.SimpleAdapter sa;
	private Path path;
	private DateFormat dateFormat;
	private String hrefNext;
	private String queryString = "";
	private boolean firstTimeRenderedView = true;
	private boolean flag_loading = false;
	private boolean isSearchIntent = false;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.library);
		dateFormat = new DateFormat(this);
		path= new Path(this);
		internetConnection=new InternetConnection(this);
		  
		if (internetConnection.isActive())
		{
			// Must run before getLibraryURL, which reads the queryString set here.
			handleIntent(getIntent());
		
			
			new PopulateItemsTask().execute(getLibraryURL());
			
			ListView listView = getListView();
			onClick(listView);
			onScroll(listView);
		}
		 
     }
	
	/**
	 * 
	 * @return retVal
	 */
	private String getLibraryURL ()
	{
		String retVal = "";
		Intent myIntent = getIntent();
		String jsonURL = myIntent.getStringExtra(JCRTag.JSON_URL.toString());
		// With no link in the intent, the default URL is built from the search query, which is
		// empty unless this is a search intent.
		if (jsonURL == null) retVal = path.getLibraryURL(queryString);  //if jsonURL == null this means that home link has been clicked => means switch view to defaul view.
		else retVal = jsonURL;
		
		return retVal;
	}
	
	
	//-------------------------CATCH AND HANDEL ON CLICK EVENT ON LIBRARY LIST ROW --------------------------//
	/**
	 * 
     *<br>
     *This method will catch tap event on list item.
     * @param listView
	 */
	private void onClick(ListView listView)
	{
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() { 
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	//Get selected jcr path from library list.
         		TextView textView = (TextView)view.findViewById(R.id.jsonUrl); 
         		String jcrPath = textView.getText().toString();
         		
         		Intent in = new Intent(getApplicationContext(),Detail.class);
         		in.putExtra(JCRTag.JSON_URL.toString(), jcrPath);

         		//Intent for jumping to the Detail Activity
         		startActivity(in);		
         		 
         		//handel activity transition
         		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } 
        };

		// Add an event handler to react to taps on the items in the ListView 
	     listView.setOnItemClickListener(itemClickListener);
	}
	//------------------------------------------ END CATCH ON CLICK EVENT ------------------------------//
	
	//------------------------------------ RETRIEVE ITEM LIST WHEN LIST IS SCROLLED -------------------//
			/**
			 * <br>
			 * This method will retrieve items from server when Scroll event occurs and we are at the end of the list
			 * 
			 * @param listView
			 */
			private void onScroll(ListView listView)
			{
				// Add scroll listener to detect scrolling
				listView.setOnScrollListener(new AbsListView.OnScrollListener() { 
					
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
                    {
						// Paging is only triggered once at least 20 rows are present, so a short
						// first page never requests more.
						int rows = Path.rows;
						
                        // Fires when the last row is visible; onScroll is called repeatedly, so
                        // flag_loading keeps a load from starting again until the previous one
                        // appends rows.
                        if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= rows) {
                            if(flag_loading == false) 
                            {
                            	flag_loading =true; 
                            	// Cleared here so the next onPostExecute reuses the existing
                            	// adapter instead of replacing it.
                            	firstTimeRenderedView=false; 
                            	// If the last response had no next link, hrefNext may be null; the
                            	// fetch then fails and returns an empty list.
                            	new PopulateItemsTask().execute(hrefNext);
                            }
                        }
                    }
                });
		
			}
		//------------------------------------ END SCROLL EVENT ------------------------------------^^//
		 
	 //------------------------- RETRIEVE DATA AND POPULATE THE LIBRARY LIST ------------//
    /**
     *<br>
     *This method will retrieve and parse all library items
     *
     */
	protected ArrayList<HashMap<String, String>> getDetailList(String jsonURL) 
	{
		ArrayList<HashMap<String, String>> defailList = new ArrayList<HashMap<String, String>>();
		
		try {
				// return JSON String
				String jsonStr = HTTPClient.getOutput(jsonURL);
				
				JSONObject jsonParrentObject = JSONUtil.getJSONObject(jsonStr);
				                 // Set on the background thread before the items are parsed, so it
				                 // holds the next link even when every item fails.
				                 setHrefNext(JSONUtil.getHrefNext(jsonParrentObject));
				JSONArray jsonItemsArray = jsonParrentObject.getJSONArray(JCRTag.ITEMS.toString());

	        	for(int i=0; i< jsonItemsArray.length(); i++)
	        	{
	        		try {
	        			JSONObject element = jsonItemsArray.getJSONObject(i);
	            	
	        			// JCR Properties
	        			String title=  element.getString(JCRTag.TITLE.toString());
	            	
	        			// Links within
	        			String thumbnailSmallHref =  JSONUtil.getHrefThumbnailSmall(element);
	        			// Falls back to "snapshotUrl" when the small thumbnail link is missing or
	        			// shorter than five characters.
	        			if (thumbnailSmallHref == null || thumbnailSmallHref.length() < 5) thumbnailSmallHref = element.getString("snapshotUrl");
	        			String json_url = element.getString(JCRTag.JSON_URL.toString());
             
	        			// Entity props
	        			String created = element.getString(JCRTag.CREATED.toString());
	        			
	        			HashMap<String, String> map = new HashMap<String, String> ();
	        			map.put(JCRTag.TITLE.toString(), title);
	        			map.put(JCRTag.THUMBNAIL_SMALL.toString(), thumbnailSmallHref);
	        			map.put(JCRTag.JSON_URL.toString(), json_url);
 
	        			// Dates are converted from the API format to the display format here; an
	        			// unparsable date drops the whole item.
	        			Date apiDate = DateFormat.dateFormatApiSling.parse(created);
	        			created = dateFormat.getDayMonthYearOutput().format(apiDate);
	        			map.put(JCRTag.CREATED.toString(), created);

             
	        			defailList.add(map);
                 
	        		}catch (Exception ex) 
	        		{
	        			Log.d("JSON element", "Error parsing json element: " + ex.getLocalizedMessage(), ex);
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
	 * This method will handle search intent
	 * 
	 * @param intent
	 */
	private void  handleIntent(Intent intent) {

		// Checks the activity's own intent action, while the query is read from the intent passed
		// in; both are the same intent in onCreate.
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) 
		{
			queryString = intent.getStringExtra(SearchManager.QUERY);
		}
		
		boolean isSearchIntentVal = intent.getBooleanExtra( IntentParams.SEARCH_INTENT_PARAM_NAME, false );
		// Only ever switches the flag on; it is read in onCreateOptionsMenu to open and focus the
		// search view.
		if (isSearchIntentVal) isSearchIntent = true;
		
	}
	
	/**
	 * <br>
	 *  Search button click setup
     * 
     * @param menu
     * @return
     */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu); 
        
	    SearchManager searchManager = 
	           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    SearchView searchView =
	            (SearchView) menu.findItem(R.id.action_search).getActionView();
	    
	    if (isSearchIntent) 
        { 
	    	searchView.setFocusable(true); 
	        searchView.setIconified(false); 
	        searchView.requestFocusFromTouch(); 
        }
	    
	    searchView.setSearchableInfo(
	            searchManager.getSearchableInfo(getComponentName()));
	        
	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
     *<br>
     * We use our custom template to handle slide left transition when back button is pressed.
     */
    public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);	
		
		// Only after a search does going back start Main, because a search result screen has no
		// Library beneath it.
		if (queryString.length()>0)
		{
			Intent i = new Intent(this, Main.class);
			startActivity(i);
		}
	}
    
    
    /**
	 * 
	 * @param hrefNext
	 */
   	public void setHrefNext(String hrefNext) {
   		this.hrefNext = hrefNext;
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
  		ProgressDialog pd;
  		
  		@Override
  	    protected void onPreExecute() 
  	    {
  			pd = new ProgressDialog(Library.this);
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
		    // On an empty page flag_loading stays true, so no further paging requests are made.
		    if (result.size()<1)
		    {
		    	pd.dismiss();
		    }
		    else 
		    {
		    	detailList.addAll(result);
		    	
		    	// The adapter is created once over detailList; later pages are appended to that
		    	// same list and shown through notifyDataSetChanged.
		    	if(firstTimeRenderedView==true)
	    		{
	    			sa = new android.widget.SimpleAdapter(Library.this, detailList, 
	    					R.layout.library_list,
	    					new String[] { JCRTag.THUMBNAIL_SMALL.toString(), JCRTag.TITLE.toString(), JCRTag.CREATED.toString(), JCRTag.JSON_URL.toString()}, 
	    					new int[] {R.id.snapshotUrl,R.id.title,R.id.created, R.id.jsonUrl});
			    	
		    		sa.setViewBinder(new CustomViewBinder()); 
			 		setListAdapter(sa);
	    		}
		    
		 		if (firstTimeRenderedView==false) 
		 		{
		 			sa.notifyDataSetChanged();
		 			flag_loading = false; //got some extra rows so this means that this view is not for first time rendered when data is loaded
		 		}
		 			super.onPostExecute(result);	
	    			pd.dismiss();
		    }
	    }        
	}
}
