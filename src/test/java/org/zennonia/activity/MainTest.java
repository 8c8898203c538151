package org.zennonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stop() {
        server.close();
    }

    private Main startMain() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        LocalServer.settle();
        return main;
    }

    @Test
    public void mainShowsItsRows() throws Exception {
        server.answer(LocalServer.BASE + "/live/zennonia.player.json", "{\"mediaPaths\":[{\"connectionCounts\":0},{\"connectionCounts\":2}]}")
              .answer(LocalServer.BASE + ".albums.json", "{\"items\":[{\"title\":\"a\"}]}");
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
}
