/*
 * Tests Main's menu of five rows. Live is shown only when the live feed's connectionCounts sum to
 * at least 1, and Albums is hidden when the album list is empty or unreadable. A read album answer
 * is kept and reused by later Main instances, while a failed read is not kept. The tests also
 * check that each row starts its screen, that no network means a toast instead of a start, and
 * which stream Live plays. startMain and tap are shared with LibraryTest and ScheduleTest.
 */
package org.zennonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zennonia.utils.IntentParams;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * Settling here makes sure Main's live and album reads have finished before anything checks
     * its rows.
     */
    static Main startMain() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        LocalServer.settle();
        return main;
    }

    /** Taps the menu row at index (Live, Library, Search, Albums, Schedule) and returns what it started. */
    static Intent tap(Main main, int index) {
        // The rows are the siblings of rl_live, in the order Live, Library, Search, Albums,
        // Schedule.
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.rl_live).getParent();
        rows.getChildAt(index).performClick();
        // When the tap starts nothing, this returns null.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainShowsItsRows() throws Exception {
        // Counts 0 and 2 sum to 2, so Live is visible.
        server.menu("{\"connectionCounts\":0},{\"connectionCounts\":2}", "{\"title\":\"a\"}");
        Main main = startMain();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.rl_live).getParent();
        assertEquals(5, rows.getChildCount());
        String[] labels = {"Live", "Library", "Search", "Albums", "Schedule"};
        for (int i = 0; i < labels.length; i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            assertEquals(labels[i], ((TextView) row.getChildAt(0)).getText().toString());
            assertEquals(View.VISIBLE, row.getVisibility());
        }
    }

    @Test
    public void liveHiddenWhenCountsSumBelowOneOrCannotBeRead() throws Exception {
        // Counts 0 and 0 sum to 0, which is below 1, so Live is hidden while Albums stays visible.
        server.menu("{\"connectionCounts\":0},{\"connectionCounts\":0}", "{\"title\":\"a\"}");
        Main main = startMain();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_live).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_albums).getVisibility());

        // An answer that cannot be parsed also hides Live.
        server.answer(LocalServer.LIVE, "not json");
        assertEquals(View.INVISIBLE, startMain().findViewById(R.id.rl_live).getVisibility());
    }

    @Test
    public void noAlbumsHidesAlbumsAndTheKeptAnswerIsReusedButAFailedReadIsNot() throws Exception {
        // The albums answer is replaced by unparseable text, so the first Main hides Albums and
        // keeps nothing. The second Main reads the list again, finds it empty and keeps that,
        // which makes 2 requests.
        server.menu("{\"connectionCounts\":1}", "").answer(LocalServer.ALBUMS, "not json");
        assertEquals(View.INVISIBLE, startMain().findViewById(R.id.rl_albums).getVisibility());
        server.menu("{\"connectionCounts\":1}", "");
        assertEquals(View.INVISIBLE, startMain().findViewById(R.id.rl_albums).getVisibility());
        assertEquals(2, server.count(LocalServer.ALBUMS));

        // The third Main reuses the kept empty list: the request count stays 2 and Albums stays
        // hidden.
        Main again = startMain();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.rl_albums).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_live).getVisibility());
        assertEquals(2, server.count(LocalServer.ALBUMS));
    }

    @Test
    public void eachRowStartsItsScreen() throws Exception {
        server.menu("{\"connectionCounts\":1}", "{\"title\":\"a\"}");
        Main main = startMain();
        // Rows 1 and 2 both start Library; only row 2 sets the search extra to true.
        Class<?>[] screens = {Live.class, Library.class, Library.class, Album.class, Schedule.class};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = tap(main, i);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(i == 2, intent.getBooleanExtra(IntentParams.SEARCH_INTENT_PARAM_NAME, false));
        }
    }

    @Test
    public void tapWithoutConnectionShowsToastAndStartsNothing() throws Exception {
        // No menu answers are registered here, so Main's reads get 404.
        Main main = startMain();
        // With no active network, the tap starts no activity and shows error_internet.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(tap(main, 1));
        assertEquals(main.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void livePlaysTheChannelStream() throws Exception {
        server.menu("{\"connectionCounts\":1}", "{\"title\":\"a\"}");
        Live live = Robolectric.buildActivity(Live.class, tap(startMain(), 0)).setup().get();
        LocalServer.settle();
        VideoView video = (VideoView) live.findViewById(R.id.playersurface);
        // The stream URL has the LIVE path with the .m3u8 ending in place of .json.
        assertEquals("http://localhost:8765" + LocalServer.BASE + "/live/zennonia.player.m3u8",
                shadowOf(video).getVideoURIString());
    }
}
