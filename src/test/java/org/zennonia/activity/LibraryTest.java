/*
 * Robolectric tests of the library, search, album and detail screens against LocalServer. Each
 * test first registers JSON answers by path. It starts Main and taps a menu row to get the intent
 * for the screen, then opens that screen and lets settle finish its background loads. It then
 * checks the rows shown, the request URIs the server logged and the next started intent. The item
 * and page helpers build the JSON bodies, and their hrefs point back at the same server.
 */
package org.zennonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zennonia.utils.JCRTag;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Must name the host and port that LocalServer listens on, because every href in the answers
     * is fetched from there.
     */
    static final String HOST = "http://localhost:8765";
    static final String SEARCH = LocalServer.BASE + ".search.json";

    /**
     * Main's two menu reads are answered before any test runs, so that Main can build its rows.
     */
    @Rule
    public final LocalServer server = new LocalServer().menu("{\"connectionCounts\":1}", "{\"title\":\"a\"}");

    /** A list item as the search and album lists answer it. */
    static String item(int n) {
        // The day is n % 9 + 1, which always gives a single digit after the "0" prefix. For
        // example, item(1) is created 2026-01-02 and item(20) is created 2026-01-03.
        return "{\"title\":\"Item " + n + "\",\"created\":\"2026-01-0" + (n % 9 + 1) + "T08:30:00.000\","
                + "\"jsonUrl\":\"" + HOST + "/items/" + n + ".json\","
                + "\"links\":[{\"rel\":\"thumbnail_small\",\"href\":\"" + HOST + "/thumbs/" + n + ".png\"}]}";
    }

    /**
     * With a null next the links array is empty, which ends paging; otherwise it holds one "next"
     * link to HOST plus next. With no items the array is empty.
     */
    static String page(String next, String... items) {
        return "{\"items\":[" + String.join(",", items) + "],\"links\":["
                + (next == null ? "" : "{\"rel\":\"next\",\"href\":\"" + HOST + next + "\"}") + "]}";
    }

    /**
     * setup runs the activity through create, start and resume; settle then completes its
     * AsyncTasks and runs what they post to the main looper.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        LocalServer.settle();
        return activity;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Row 1 of Main is Library.
     */
    @Test
    public void libraryListsItemsAndTapOpensDetail() throws Exception {
        server.answer(SEARCH, page(null, item(1), item(2)));
        Library library = open(Library.class, MainTest.tap(MainTest.startMain(), 1));
        ListView list = list(library);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Item 1", text(list.getChildAt(0), R.id.title));
        // item(1) carries 2026-01-02T08:30:00.000, which the row shows as "2 Jan 2026, 08:30".
        assertEquals("2 Jan 2026, 08:30", text(list.getChildAt(0), R.id.created));
        // The first search request asks for 20 rows and no query.
        assertTrue(server.requests.contains(SEARCH + "?rows=20"));
        // Thumbnails load on their own threads, so the test waits for the request instead of
        // settling.
        server.await("/thumbs/2.png");

        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(library).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tapped item's jsonUrl: position 1 is item(2), so
        // /items/2.json.
        assertEquals(HOST + "/items/2.json", detail.getStringExtra(JCRTag.JSON_URL.toString()));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        // Twenty items fill a page of rows=20, and this page carries a next link to /page2.json.
        String[] items = new String[20];
        for (int i = 0; i < 20; i++) {
            items[i] = item(i);
        }
        server.answer(SEARCH, page("/page2.json", items)).answer("/page2.json", page(null, item(20), item(21)));
        Library library = open(Library.class, MainTest.tap(MainTest.startMain(), 1));
        ListView list = list(library);
        assertEquals(20, list.getAdapter().getCount());
        // Selecting the last row, 19, is what makes the list load the next page, which adds 2 rows
        // for 22 in all.
        list.setSelection(19);
        LocalServer.settle();
        assertEquals(22, list.getAdapter().getCount());
        // The next page is fetched exactly once, not once for each scroll event.
        assertEquals(1, server.count("/page2.json"));
    }

    @Test
    public void searchSendsTheQueryAndBackGoesToMain() throws Exception {
        server.answer(SEARCH, page(null, item(3)));
        // Row 2 of Main is Search, which opens Library with its search view expanded.
        Intent fromMain = MainTest.tap(MainTest.startMain(), 2);
        Library searching = open(Library.class, fromMain);
        SearchView searchView = (SearchView) shadowOf(searching).getOptionsMenu().findItem(R.id.action_search).getActionView();
        assertFalse(searchView.isIconified());

        Intent query = new Intent(Intent.ACTION_SEARCH).setClass(searching, Library.class)
                .putExtra(SearchManager.QUERY, "two words");
        Library results = open(Library.class, query);
        // The query's space is sent encoded as %20, ahead of rows=20.
        assertTrue(server.requests.contains(SEARCH + "?q=two%20words&rows=20"));
        assertEquals(1, list(results).getAdapter().getCount());

        results.onBackPressed();
        // Back from the results screen starts Main rather than returning to the earlier Library.
        assertEquals(Main.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumsShowFormattedTitlesAndOpenTheirList() throws Exception {
        // The first album has a list link; the second has an empty title and no links, and the
        // single row that remains shows that only the first is kept.
        server.answer(LocalServer.ALBUMS, "{\"items\":[{\"title\":\"best_library\",\"links\":[{\"rel\":\"list\",\"href\":\""
                + HOST + "/albums/best.json\"}]},{\"title\":\"\"}]}")
              .answer("/albums/best.json", page(null, item(4)));
        Album album = open(Album.class, MainTest.tap(MainTest.startMain(), 3));
        ListView list = list(album);
        assertEquals(1, list.getAdapter().getCount());
        // The raw title best_library is shown with its underscore turned into a space and its
        // first letter upper-cased.
        assertEquals("Best library", text(list.getChildAt(0), R.id.title));

        shadowOf(list).performItemClick(0);
        Library library = open(Library.class, shadowOf(album).getNextStartedActivity());
        // The album's list URL is read with the same rows=20 paging as search.
        assertTrue(server.requests.contains("/albums/best.json?rows=20"));
        assertEquals("Item 4", text(list(library).getChildAt(0), R.id.title));

        album.onBackPressed();
        assertEquals(Main.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailShowsTheItemAndSnapshotOpensOndemand() throws Exception {
        // The duration is in milliseconds: 359999 ms is 5.99 minutes, and it shows as "5 minutes",
        // so the value is cut down, not rounded.
        server.answer("/items/1.json", "{\"title\":\"Talk\",\"description\":\"About tea\",\"created\":\"2026-03-04T10:15:00.000\","
                + "\"author\":\"Anna\",\"duration\":\"359999\",\"tags\":\"tea, talk\",\"links\":["
                + "{\"rel\":\"thumbnail_large\",\"href\":\"" + HOST + "/large/1.png\"},"
                + "{\"rel\":\"mp4\",\"href\":\"" + HOST + "/media/1.mp4\"}]}");
        Detail detail = open(Detail.class, new Intent().putExtra(JCRTag.JSON_URL.toString(), HOST + "/items/1.json"));
        assertEquals("Talk", text(detail.getWindow().getDecorView(), R.id.title));
        assertEquals("By Anna", text(detail.getWindow().getDecorView(), R.id.author));
        assertEquals("On 4 Mar 2026, 10:15", text(detail.getWindow().getDecorView(), R.id.creation));
        assertEquals("5 minutes", text(detail.getWindow().getDecorView(), R.id.duration));
        // The tags line ends with a trailing space after the tag text.
        assertEquals("Tags: tea, talk ", text(detail.getWindow().getDecorView(), R.id.tags));
        assertEquals("About tea", text(detail.getWindow().getDecorView(), R.id.description));
        // The large thumbnail comes from the thumbnail_large link.
        server.await("/large/1.png");

        detail.findViewById(R.id.snapshot).performClick();
        // Tapping the snapshot starts Ondemand, which plays the item's mp4 link.
        Ondemand ondemand = open(Ondemand.class, shadowOf(detail).getNextStartedActivity());
        assertEquals(HOST + "/media/1.mp4", shadowOf((VideoView) ondemand.findViewById(R.id.playersurface)).getVideoURIString());
    }

    @Test
    public void detailWithoutTagsOrLargeThumbnail() throws Exception {
        // With no thumbnail_large link the image comes from snapshotPath, and with no tags field
        // the tags line keeps only its label. 60000 ms shows as "1 minutes".
        server.answer("/items/2.json", "{\"title\":\"Walk\",\"description\":\"\",\"created\":\"2026-03-04T10:15:00.000\","
                + "\"author\":\"Ben\",\"duration\":\"60000\",\"snapshotPath\":\"" + HOST + "/snap/2.png\",\"links\":[]}");
        Detail detail = open(Detail.class, new Intent().putExtra(JCRTag.JSON_URL.toString(), HOST + "/items/2.json"));
        assertEquals("Tags: ", text(detail.getWindow().getDecorView(), R.id.tags));
        assertEquals("1 minutes", text(detail.getWindow().getDecorView(), R.id.duration));
        server.await("/snap/2.png");
    }

    @Test
    public void emptyAnswerShowsNoItems() throws Exception {
        // A page with no items leaves the list empty and shows error_noitems as a toast.
        server.answer(SEARCH, page(null));
        Library library = open(Library.class, MainTest.tap(MainTest.startMain(), 1));
        assertEquals(library.getString(R.string.error_noitems), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedItemIsDroppedAndItemWithoutThumbnailUsesSnapshotUrl() throws Exception {
        // This item has no links, so it has no thumbnail; it is kept, and its image is fetched
        // from snapshotUrl instead.
        String noThumbnail = "{\"title\":\"Item 9\",\"created\":\"2026-01-01T08:30:00.000\",\"jsonUrl\":\"" + HOST
                + "/items/9.json\",\"snapshotUrl\":\"" + HOST + "/snap/9.png\"}";
        // The middle item has no created date and no links; it is dropped, which leaves 2 rows,
        // with Item 9 at row 1.
        server.answer(SEARCH, page(null, item(1), "{\"title\":\"no date\",\"jsonUrl\":\"x\"}", noThumbnail));
        ListView list = list(open(Library.class, MainTest.tap(MainTest.startMain(), 1)));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Item 9", text(list.getChildAt(1), R.id.title));
        server.await("/snap/9.png");
    }
}
