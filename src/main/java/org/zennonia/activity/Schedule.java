/*
 * Loads calendar entries between midnight today and three months ahead, groups them by day and
 * shows the days in an expandable list. onCreate starts PopulateItemsTask only when the connection
 * check passes. The task builds the feed URL from resource strings and fills the shared
 * daysCollection on a background thread. onPostExecute then reads that map on the UI thread, so
 * the grouped data reaches the list through the map, not through the task's return value.
 */
package org.zennonia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zennonia.activity.schedule.ExpandableListAdapter;
import org.zennonia.utils.DateFormat;
import org.zennonia.utils.HTTPClient;
import org.zennonia.utils.InternetConnection;
import org.zennonia.utils.JCRTag;
import org.zennonia.utils.JSONUtil;

public class Schedule extends Activity {

    /**
     * Keys are formatted day labels, values the "hour - title" lines for that day; LinkedHashMap
     * keeps days in the order they are first seen in the feed, so group 0 is the first day seen.
     */
    private Map<String, List<String>> daysCollection = new LinkedHashMap<String, List<String>>();

    private ExpandableListView expListView;
    private DateFormat dateFormat;
    private Activity activity;
    private InternetConnection internetConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        //verify internet connection
        if(internetConnection.isActive()){
            // Without a connection no task runs and the list stays empty, with no message shown.
            new PopulateItemsTask().execute();
        }

    }

    /**
     * Init views and configure
     */
    private void initView(){
        setContentView(R.layout.schedule);
        activity = this;
        dateFormat = new DateFormat(this);
        internetConnection = new InternetConnection(this);
    }

    /**
     * Get date now and set its time to midnight
     * @return date with hours, minutes, seconds and milliseconds zeroed
     */
    private String getStartMin(){

        // Uses the default time zone, so the result is the start of today locally; for example
        // 14:35:20.500 becomes 00:00:00.000 of the same day.
        Calendar cNow = Calendar.getInstance();
        cNow.set(Calendar.HOUR_OF_DAY, 0);
        cNow.set(Calendar.MINUTE, 0);
        cNow.set(Calendar.SECOND, 0);
        cNow.set(Calendar.MILLISECOND, 0);
        String startMinStr = dateFormat.getGoogleApiFormat().format(cNow.getTime());

        return startMinStr;
    }

    /**
     * Get date now and add 3 months
     * @return formatted date
     */
    private String getStartMax(){

        Calendar calendarNow = Calendar.getInstance();
        // The time of day is kept, not zeroed, and Calendar clamps the day of month when the
        // target month is shorter, so the 30th of November becomes the last day of February.
        calendarNow.add(Calendar.MONTH, 3);
        String startMaxStr = dateFormat.getGoogleApiFormat().format(calendarNow.getTime());

        return startMaxStr;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

    private class PopulateItemsTask extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {

        /**
         * Shown in onPreExecute and dismissed in both branches of onPostExecute.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Schedule.this);
            pd.setIndeterminate(false);
            pd.setMessage(getString(R.string.loading));
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... url) {

            String email =  getString(R.string.schedule_user_email);
            String startMin = getStartMin();
            String startMax = getStartMax();
            // The resource format string receives three arguments in this order: email, window
            // start, window end.
            String jsonURL = String.format(getString(R.string.schedule_absolute_api_url),email,startMin,startMax);
            ArrayList<HashMap<String,String>>detailList = getDetailList(jsonURL);
            return detailList;
        }

        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> results) {

            // Empty when the fetch or parse failed or every entry was skipped, since getDetailList
            // only adds to the map.
            if(daysCollection.size() == 0){
                Toast.makeText(getApplicationContext(), R.string.error_noitems, Toast.LENGTH_LONG).show();
                pd.dismiss();
            } else {

                List<String> groupList = new ArrayList<String>();
                groupList.addAll(daysCollection.keySet());

                expListView = (ExpandableListView) findViewById(R.id.schedule_list);
                final ExpandableListAdapter expListAdapter = new ExpandableListAdapter(activity,groupList, daysCollection);
                expListView.setAdapter(expListAdapter);

                // At least one group exists here because the empty case was handled above.
                expListView.expandGroup(0);

                expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // The child is one "hour - title" string; returning true marks the click
                        // as handled.
                        final String selected = (String) expListAdapter.getChild(groupPosition, childPosition);
                        Toast.makeText(getBaseContext(), selected, Toast.LENGTH_LONG).show();
                        return true;
                    }
                });
                pd.dismiss();
            }

        }

        /**
         * Load calendar entries and group their hours by day into daysCollection.
         * @param jsonURL
         * @return
         */
        protected ArrayList<HashMap<String, String>> getDetailList(String jsonURL) {

            ArrayList<HashMap<String,String>>detailList = new ArrayList<HashMap<String, String>>();

            try {

                String jsonStr = HTTPClient.getOutput(jsonURL);
                JSONObject jsonObject = JSONUtil.getJSONObject(jsonStr);
                // A missing feed or entry key throws here and is caught by the outer catch,
                // leaving the map empty.
                JSONObject feed = jsonObject.getJSONObject("feed");
                JSONArray entryArr = feed.getJSONArray("entry");
                // Declared outside the loop so one list carries over from entry to entry; it is
                // replaced only when a new day appears.
                List<String> hoursItem = new ArrayList<String>();

                for (int i = 0; i < entryArr.length(); i++) {

                    // Per-entry try: an entry missing its title, content or gd$when start, or with
                    // an unparseable date, is skipped and the loop continues.
                    try {

                        JSONObject c = entryArr.getJSONObject(i);

                        /**
                         * Title
                         */
                        String title = c.getJSONObject(JCRTag.TITLE.toString()).getString("$t");

                        /**
                         * Description (must be present)
                         */
                        c.getJSONObject(JCRTag.CONTENT.toString()).getString("$t");

                        /**
                         * Start
                         */
                        String startTime = ((JSONObject) c.getJSONArray("gd$when").get(0)).getString(JCRTag.START_TIME.toString());
                        Date startTimeDate;

                        // A value of ten characters or fewer is treated as a date with no time and
                        // parsed with the year-month-day format; anything longer goes through the
                        // API format with time.
                        if(startTime.length() < 11) {
                            //date only, without time
                            startTimeDate = DateFormat.dateFormatYearMonthDay.parse(startTime);
                        }
                        else
                            startTimeDate = dateFormat.getGoogleApiFormat().parse(startTime);

                        final String dayItem = dateFormat.getDayMonthOutput().format(startTimeDate);
                        final String hour = dateFormat.getDateFormatHour().format(startTimeDate);
                        // The day text becomes the group key and this line becomes the child text:
                        // the formatted hour, a dash and the entry title.
                        final String hourItem = hour + " - " + title;

                        // When the day is already a key, the line goes into hoursItem as left by
                        // the previous entry, so one day's entries are grouped together only when
                        // they are adjacent in the feed; entries on days A, A, B give A two lines
                        // and B a new list.
                        if(!daysCollection.containsKey(dayItem))
                            hoursItem = new ArrayList<String>();

                        hoursItem.add(hourItem);
                        // Putting the same list again for an existing key does not change its
                        // position in the LinkedHashMap.
                        daysCollection.put(dayItem, hoursItem);

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) { e.printStackTrace(); }

            return detailList;
        }

    }


}
