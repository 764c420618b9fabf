/*
 * Drives MainActivity under Robolectric and checks what its screen, WebView clients, dialogs,
 * Firestore user documents, push tags and HTTP requests show after each event. start writes the
 * ANDROID_ID that keys the user's document in the users collection, builds the activity through
 * start-up and runs the main looper once, so tests see the state left by queued start-up work.
 * storeUser and user seed and read those documents. serve queues answers on a MockWebServer that
 * the After hook stops. Each test uses its own ANDROID_ID, so one test's documents are not read by
 * another.
 */
package raldeto.qolor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Same yyyy-MM-dd shape as the stored last_spin_date and lastCheckIn values, for example
     * 2020-01-01, and in the default locale.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    // The site's server at LinkConfig.BASE_URL, answering each request with the next body
    private void serve(String... bodies) throws Exception {
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
        // The port comes from LinkConfig.BASE_URL so the app's own requests reach this server. A
        // server may be started only once, and each test calls serve at most once.
        server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(LinkConfig.BASE_URL).port());
    }

    private static MainActivity start(String androidId) {
        // Written before the activity is built, because start-up reads it to pick the user's
        // document.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // setup() runs create, start and resume. The idle then runs whatever start-up posted to
        // the main thread.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void storeUser(String androidId, Object... fieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        // Even positions are field names and odd positions their values. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            data.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        // set replaces the whole document, so fields from an earlier write under the same id are
        // dropped.
        FirebaseFirestore.getInstance().collection("users").document(androidId).set(data);
    }

    private static DocumentSnapshot user(String androidId) {
        // getResult is read at once, which needs the task to be complete already. An unfinished
        // Task throws IllegalStateException here.
        return FirebaseFirestore.getInstance().collection("users").document(androidId).get().getResult();
    }

    // The showing dialog that holds the view, waiting up to 5 s for an answer from the network
    private static Dialog dialogWith(int viewId, boolean wait) throws InterruptedException {
        // Fifty rounds of 100 ms give the 5 s. Each round first runs the main looper, so results
        // posted from other threads can show their dialog.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // getShownDialogs also lists dialogs dismissed since, so isShowing filters those
                // out.
                if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                    return dialog;
                }
            }
            // Without wait only one pass is made, which tells whether such a dialog shows right
            // now.
            if (!wait) {
                return null;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static WebViewClient client(MainActivity activity) {
        // Tests call this client's callbacks directly, as the WebView would.
        return shadowOf(activity.webView).getWebViewClient();
    }

    @Test
    public void startsOnHomePageBehindLoadingScreen() {
        MainActivity activity = start("start");
        WebSettings settings = activity.webView.getSettings();

        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        assertEquals(View.GONE, activity.mainLayout.getVisibility());
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.getAllowFileAccess());
        assertTrue(client(activity) instanceof MainActivity.myWebViewClient);
        assertTrue(shadowOf(activity.webView).getWebChromeClient() instanceof MainActivity.ChromeClient);
        assertEquals(LinkConfig.HOME_URL, activity.webView.getUrl());

        // A 48 px status bar must become the WebView's top margin, keeping the page below the bar.
        ViewCompat.dispatchApplyWindowInsets(activity.webView, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 48, 0, 0)).build());
        assertEquals(48, ((ViewGroup.MarginLayoutParams) activity.webView.getLayoutParams()).topMargin);

        // Even with no page-finished event, the loading screen gives way within 12 s of simulated
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
    }

    @Test
    public void pageEventsShowMainScreenTagUserAndCancelBadCertificates() {
        MainActivity activity = start("pages");
        // Finishing the home page swaps the loading screen for the main one. The loading layout
        // must still carry the bg colour.
        client(activity).onPageFinished(activity.webView, LinkConfig.HOME_URL);
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(activity.getColor(R.color.bg), ((ColorDrawable) activity.loadingLayout.getBackground()).getColor());

        // The page title is taken as the user id and set as the OneSignal user_id tag.
        shadowOf(activity.webView).getWebChromeClient().onReceivedTitle(activity.webView, "player-42");
        assertEquals("player-42", OneSignal.getUser().getTags().get("user_id"));

        activity.dailyRewardDialog.show();
        // Starting the login page closes a daily reward dialog that is showing.
        client(activity).onPageStarted(activity.webView, LinkConfig.LOGIN_URL, null);
        assertFalse(activity.dailyRewardDialog.isShowing());

        boolean[] cancelled = {false};
        // Only cancel is overridden, so only cancelling sets the flag. The SslError is null, so
        // the client must cancel without reading it.
        client(activity).onReceivedSslError(activity.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void linksRouteToAdReloadSiteOrAnotherApp() {
        MainActivity activity = start("links");
        WebViewClient client = client(activity);
        WebView webView = activity.webView;

        assertTrue(client.shouldOverrideUrlLoading(webView, "my://show_ad"));
        assertTrue(ShadowLog.getLogsForTag("UnityAds").stream().anyMatch(log -> log.msg.contains("Interstitial_Android")));
        assertEquals(LinkConfig.HOME_URL, webView.getUrl());

        client.onPageFinished(webView, LinkConfig.HOME_URL);
        webView.loadUrl(LinkConfig.PROFILE_URL);
        assertTrue(client.shouldOverrideUrlLoading(webView, "my://reload"));
        assertEquals(LinkConfig.HOME_URL, webView.getUrl());
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());

        client.onPageFinished(webView, LinkConfig.HOME_URL);
        // A site page is left to the WebView (false), and the loading screen covers the main one
        // again while it loads.
        assertFalse(client.shouldOverrideUrlLoading(webView, LinkConfig.MATCHES_URL));
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        assertEquals(View.GONE, activity.mainLayout.getVisibility());

        // An outside link is consumed and handed to another app as an ACTION_VIEW intent carrying
        // the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://t.me/qolor"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://t.me/qolor"), intent.getData());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app handles the link
        // When no activity can take the intent, a toast says so and the link is still consumed.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tg://resolve?domain=qolor"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only isForMainFrame differs. Both kinds point at the home page and carry no headers.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(LinkConfig.HOME_URL); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void mainFrameLoadErrorShowsOfflinePage() {
        MainActivity activity = start("offline");
        // An error in a subresource, not the main frame, leaves the page as it is.
        client(activity).onReceivedError(activity.webView, request(false), null);
        assertEquals(LinkConfig.HOME_URL, activity.webView.getUrl());

        // A main-frame error loads the bundled lost.html and shows the main screen so that page
        // can be seen. The error is null, so only the request decides this.
        client(activity).onReceivedError(activity.webView, request(true), null);
        assertEquals("file:///android_asset/lost.html", activity.webView.getUrl());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
    }

    @Test
    public void backOnHomeAsksFirstAndExitsOnSecondPress() throws Exception {
        MainActivity activity = start("back-home");
        // The first back press on the home page opens the exit dialog, the one holding btnExit,
        // instead of leaving.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNotNull(dialogWith(R.id.btnExit, false));
        // After 3.5 s of looper time the dialog is gone again and the activity stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(dialogWith(R.id.btnExit, false));
        assertFalse(activity.isFinishing());

        // Two quick presses finish the activity, so a press while the prompt is up counts as
        // confirming.
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnOtherPageGoesBackInHistoryOrCloses() {
        MainActivity activity = start("back-page");
        // The WebView ends on the profile page with the matches page behind it, so back walks
        // history instead of asking.
        shadowOf(activity.webView).pushEntryToHistory(LinkConfig.MATCHES_URL);
        shadowOf(activity.webView).pushEntryToHistory(LinkConfig.PROFILE_URL);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(LinkConfig.MATCHES_URL, activity.webView.getUrl());
        assertFalse(activity.isFinishing());

        // A second press on the matches page finishes the activity without the exit prompt.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckShowsDialogForNewerReleaseInEachShape() throws Exception {
        // byCode offers a higher version_code with its own URL and is_force 1. byName offers only
        // a higher version_name, with no URL and no is_force.
        String byCode = "{\"version_code\":2,\"update_msg\":\"Get 2.0\",\"update_url\":\"https://example.com/q.apk\",\"is_force\":1}";
        String byName = "{\"version_name\":\"1.1\",\"update_msg\":\"Get 2.0\"}";
        // Served in the order of the start calls below: a bare object, one wrapped in data, a
        // one-element array, an answer with version_code 1 and version_name 1.0, and a body that
        // is not JSON.
        serve(byCode, "{\"data\":" + byName + "}", "[" + byCode + "]", "{\"version_code\":1,\"version_name\":\"1.0\"}", "<html>");
        for (int shape = 0; shape < 3; shape++) {
            MainActivity activity = start("update-" + shape);
            Dialog dialog = dialogWith(R.id.txtUpdateInfo, true);
            assertEquals("Get 2.0", ((TextView) dialog.findViewById(R.id.txtUpdateInfo)).getText().toString());
            // Only the byName answer (shape 1) gives a cancelable dialog. The byCode answers, with
            // is_force 1, must not be cancelable.
            assertEquals(shape == 1, shadowOf(dialog).isCancelable());
            dialog.findViewById(R.id.btnUpdate).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // Without update_url the button opens LinkConfig.WEBSITE_HTTP_URL.
            assertEquals(shape == 1 ? LinkConfig.WEBSITE_HTTP_URL : "https://example.com/q.apk", intent.getDataString());
            // Dismissed so that the next round finds the new activity's dialog and not this one.
            dialog.dismiss();
        }
        for (String answer : new String[] {"own version", "not JSON"}) {
            start(answer);
            // Waits for the app's request to arrive, then 500 ms more for its answer to be
            // handled, before checking that no dialog appeared.
            server.takeRequest(5, TimeUnit.SECONDS);
            Thread.sleep(500);
            assertNull(answer, dialogWith(R.id.txtUpdateInfo, false));
        }
    }

    @Test
    public void startsPushAndAsksForNotificationPermission() {
        MainActivity activity = start("push");
        assertTrue(OneSignal.isInitialized());
        // The latest permission request from start-up must list POST_NOTIFICATIONS first.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void dailySpinsAreGivenResetAndShownByTheDot() {
        MainActivity fresh = start("spins-new");
        // A user with no document gets a new one with 5 spins dated today, and the dot shows that
        // spins are left.
        assertEquals(5L, (long) user("spins-new").getLong("spins_left"));
        assertEquals(TODAY, user("spins-new").getString("last_spin_date"));
        assertEquals(View.VISIBLE, fresh.dot.getVisibility());

        // A date before today resets spins_left to 5 and the date to today, while email survives.
        // So the reset merges into the document rather than replacing it.
        storeUser("spins-old", "spins_left", 0, "last_spin_date", "2020-01-01", "email", "old@example.com");
        assertEquals(View.VISIBLE, start("spins-old").dot.getVisibility());
        assertEquals(5L, (long) user("spins-old").getLong("spins_left"));
        assertEquals(TODAY, user("spins-old").getString("last_spin_date"));
        assertEquals("old@example.com", user("spins-old").getString("email"));

        storeUser("spins-used", "spins_left", 0, "last_spin_date", TODAY);
        // Zero spins already dated today keep the dot hidden.
        assertEquals(View.GONE, start("spins-used").dot.getVisibility());
    }

    @Test
    public void dailyCheckInFillsStoredEmailAndCreditsDiamonds() throws Exception {
        // The server answers in arrival order, so either the update check or the diamonds post may
        // get {}. The second answer echoes the credited balance.
        serve("{}", "{\"email\":\"ann@example.com\",\"diamonds\":0.1}");
        storeUser("checkin", "email", "ann@example.com");
        start("checkin");
        // With an email stored and no lastCheckIn, the check-in dialog shows at once, filled from
        // the document.
        Dialog dialog = dialogWith(R.id.btnClaim, false);
        EditText email = dialog.findViewById(R.id.etEmail);
        assertEquals("ann@example.com", email.getText().toString());

        // A space-only email counts as blank: the field gets an error and no lastCheckIn is
        // written.
        email.setText(" ");
        dialog.findViewById(R.id.btnClaim).performClick();
        assertEquals("Enter email", email.getError().toString());
        assertNull(user("checkin").getString("lastCheckIn"));

        email.setText("ann@example.com");
        dialog.findViewById(R.id.btnClaim).performClick();
        // A valid email closes the dialog, shows a toast and stamps lastCheckIn with today.
        // spins_left 5 shows the start-up spin grant merged into this same document.
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reward Claimed"));
        assertEquals(TODAY, user("checkin").getString("lastCheckIn"));
        assertEquals(5L, (long) user("checkin").getLong("spins_left"));
        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        // The update check may reach the server first, in which case its request is skipped to
        // find the diamonds post.
        if (post.getPath().contains("check_updates")) {
            post = server.takeRequest(5, TimeUnit.SECONDS);
        }
        assertEquals("/update_diamonds.php", post.getPath());
        // Check-in credits 0.1 diamonds to the email from the dialog.
        assertEquals("api_key=YOUR_API_KEY&email=ann%40example.com&increment=0.1", post.getBody().readUtf8());

        // A lastCheckIn of today means start-up shows no check-in dialog.
        storeUser("checked-in", "email", "ann@example.com", "lastCheckIn", TODAY);
        start("checked-in");
        assertNull(dialogWith(R.id.btnClaim, false));
    }

    @Test
    public void bottomNavigationLoadsItsPage() {
        MainActivity activity = start("nav");
        activity.bnw_main.setSelectedItemId(R.id.nav_matches);
        assertEquals(LinkConfig.MATCHES_URL, activity.webView.getUrl());
        activity.bnw_main.setSelectedItemId(R.id.nav_profile);
        assertEquals(LinkConfig.PROFILE_URL, activity.webView.getUrl());
    }
}
