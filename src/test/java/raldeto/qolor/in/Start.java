/*
 * Runs MainActivity with a fixed ANDROID_ID and reports its state as text instead of asserting
 * anything. It first alternates real sleeps with looper idles so answers from other threads reach
 * the screen. It then prints the layouts, WebView URL and spins dot, advances 12 s of looper time,
 * prints the layouts again and lists the text of each dialog still showing.
 */
package raldeto.qolor.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedHashSet;

// The app's host here: starts MainActivity under Robolectric as a device would and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sleeping lets work on other threads finish in real time, and idle() then runs what that
        // work posted to the main looper. Thirty rounds of 100 ms allow about 3 s.
        for (int i = 0; i < 30; i++) { // let the update check answer
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen at start: loadingLayout " + shown(activity.loadingLayout)
                + ", mainLayout " + shown(activity.mainLayout) + ", WebView at " + activity.webView.getUrl()
                + ", spins dot " + shown(activity.dot));
        // Simulated looper time, not real time: the span after which the loading screen is
        // expected to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        System.out.println("After 12 s: loadingLayout " + shown(activity.loadingLayout) + ", mainLayout " + shown(activity.mainLayout));
        // The LinkedHashSet drops repeated entries and keeps the order in which dialogs were
        // shown.
        for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                System.out.println("Dialog showing:" + texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    private static String shown(View view) {
        // INVISIBLE and GONE both count as hidden.
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static String texts(View view) {
        // EditText and Button are TextViews too, so fields print their hint in parentheses, and a
        // TextView's own children are never searched.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return " [" + text.getText() + (text.getHint() != null ? " (" + text.getHint() + ")" : "") + "]";
        }
        StringBuilder all = new StringBuilder();
        // The loop condition also stops at once for a view that is not a ViewGroup, which then
        // gives an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
