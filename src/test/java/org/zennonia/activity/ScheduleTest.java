/*
 * Tests the Schedule screen against a calendar-style JSON feed answered at FEED. It checks the
 * request's alt=json and start-min/start-max window, and it checks that entries are grouped into
 * one group per day with only the first group expanded. Child rows read "HH:mm - title", and
 * tapping one toasts its text. The remaining tests cover an empty feed and an entry that cannot be
 * read.
 */
package org.zennonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    static final String FEED = "/calendar/feeds/schedule@zennonia.org/public/full";

    @Rule
    public final LocalServer server = new LocalServer().menu("{\"connectionCounts\":1}", "{\"title\":\"a\"}");

    /**
     * Builds one entry with a title, a content field and a single start time. The content field is
     * required, as malformedEntryIsSkipped shows.
     */
    static String entry(String title, String start) {
        return "{\"title\":{\"$t\":\"" + title + "\"},\"content\":{\"$t\":\"c\"},\"gd$when\":[{\"startTime\":\"" + start + "\"}]}";
    }

    /**
     * Schedule is reached through Main's row 4, after the feed has been answered.
     */
    private Schedule openSchedule(String... entries) throws Exception {
        server.answer(FEED, "{\"feed\":{\"entry\":[" + String.join(",", entries) + "]}}");
        return LibraryTest.open(Schedule.class, MainTest.tap(MainTest.startMain(), 4));
    }

    /** The texts of the rows that the list shows. */
    private List<String> rows(ExpandableListView list) {
        // This reads only the views the list has laid out, so children of collapsed groups are
        // absent.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void entriesAreGroupedByDayAndTapShowsToast() throws Exception {
        // Four entries fall on three days; the last has only a date, with no time.
        Schedule schedule = openSchedule(entry("Meditation", "2026-03-01T09:00:00.000Z"),
                entry("Concert", "2026-03-01T18:30:00.000Z"), entry("Yoga", "2026-03-02T07:05:00.000Z"),
                entry("Open day", "2026-03-03"));
        // The feed read is the last request, since Main's menu reads come before it.
        String request = server.requests.get(server.requests.size() - 1);
        // start-min starts at midnight, and both bounds are sent in UTC with a Z ending.
        assertTrue(request, request.matches(FEED + "\\?alt=json.*&start-min=\\d{4}-\\d\\d-\\d\\dT00:.*Z&start-max=.*Z"));

        ExpandableListView list = (ExpandableListView) schedule.findViewById(R.id.schedule_list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        // Each day header is followed by its children only when that group is expanded.
        assertEquals(List.of("Sunday, 1 Mar", "09:00 - Meditation", "18:30 - Concert", "Monday, 2 Mar", "Tuesday, 3 Mar"),
                rows(list));
        list.expandGroup(2);
        // An entry with only a date is shown at 00:00.
        assertEquals("00:00 - Open day", list.getExpandableListAdapter().getChild(2, 0));

        // Flat position 2 is the Concert row, following the order shown above.
        list.performItemClick(null, 2, 0);
        assertEquals("18:30 - Concert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedShowsNoItems() throws Exception {
        Schedule schedule = openSchedule();
        assertEquals(schedule.getString(R.string.error_noitems), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedEntryIsSkipped() throws Exception {
        // This entry lacks content; it is skipped, while the other entries on the same day stay.
        String noContent = "{\"title\":{\"$t\":\"Bad\"},\"gd$when\":[{\"startTime\":\"2026-03-01T10:00:00.000Z\"}]}";
        Schedule schedule = openSchedule(entry("Meditation", "2026-03-01T09:00:00.000Z"), noContent,
                entry("Concert", "2026-03-01T18:30:00.000Z"));
        ExpandableListView list = (ExpandableListView) schedule.findViewById(R.id.schedule_list);
        assertEquals(List.of("Sunday, 1 Mar", "09:00 - Meditation", "18:30 - Concert"), rows(list));
    }
}
