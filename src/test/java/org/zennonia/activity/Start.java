package org.zennonia.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the host's part under Robolectric. Builds the launcher activity Main, or the one
 * named by -Dactivity, lets its tasks and the main looper finish and prints the texts that the
 * screen shows. Its name keeps it out of the normal test run; the README's run command starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // -Dactivity takes a class name in org.zennonia.activity. Without it, Main is built.
        String name = System.getProperty("activity", "Main");
        Class<? extends Activity> activityClass =
                Class.forName("org.zennonia.activity." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        // Lets the screen's background reads finish, so their results are printed too.
        LocalServer.settle();
        System.out.println("== " + name + " ==");
        print(activity.getWindow().getDecorView());
        // Only the latest toast is printed.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void print(View view) {
        // A view that is not visible is skipped along with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
