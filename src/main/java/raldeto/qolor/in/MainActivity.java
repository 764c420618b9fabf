package raldeto.qolor.in;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    private static final String homeURl =  LinkConfig.HOME_URL;
    private static final String loginURl =  LinkConfig.LOGIN_URL;
    private static final String matchesURl =  LinkConfig.MATCHES_URL;
    private static final String premiumURl =  LinkConfig.PREMIUM_URL;
    private static final String profileURl =  LinkConfig.PROFILE_URL;
    private static final String websiteHttpURl =  LinkConfig.WEBSITE_HTTP_URL;
    private static final String websiteHttpsURl =  LinkConfig.WEBSITE_HTTPS_URL;
    private static final String placementID = "Interstitial_Android";

    ConstraintLayout mainLayout,loadingLayout;
    WebView webView;

    /**
     * Cleared by the first onPageFinished, so the overlay background is swapped only once.
     */
    private boolean isFirstLoad = true;


    /**
     * Created in onCreate so that onPageStarted can call isShowing before any reward dialog has
     * been built; showDailyRewardDialog replaces it with a new instance.
     */
    Dialog dailyRewardDialog;
    BottomNavigationView bnw_main;

    private String uid; // ANDROID_ID
    /**
     * Filled asynchronously by checkEmail, so it stays null until that Firestore read succeeds.
     */
    String email;
    /**
     * Badge that is visible while spins remain for today; checkDailySpins sets it after each read.
     */
    View dot;
    String localVersion;
    /**
     * Compared with the server's version_code; on API 28+ the long code is cast down to int.
     */
    int localVersionCode;
    // exit function variable

    private boolean doubleBackToExitPressedOnce = false;
    private Dialog exitDialog = null;

    // --- Handler and Runnable for resetting the exit state ---
    private final Handler exitHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 3.5 s after the first back press, so a later press shows the dialog again instead of
     * exiting.
     */
    private final Runnable dismissExitDialogRunnable = () -> {
        // This runs if the dialog times out.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        doubleBackToExitPressedOnce = false;
    };

    /**
     * Load results are ignored; UnityAds.show is called later whether or not this load succeeded.
     */
    private IUnityAdsLoadListener interstitialLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        }
    };

//Firebase
    private FirebaseAuth auth;



    private FirebaseFirestore db;

    @SuppressLint("SetJavaScriptEnabled")

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // loading layout

        mainLayout = findViewById(R.id.mainLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        webView = findViewById(R.id.webView);


        dot = findViewById(R.id.dot);
        dot.setVisibility(View.GONE);

        // firebase
        FirebaseApp.initializeApp(this);
        // auth and db must be set here, before checkEmail, checkDailySpins and checkDailyReward
        // use them at the end of onCreate.
        auth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        // Get current app version
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = pInfo.versionName;
            // getLongVersionCode exists only from API 28; older releases expose only the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                localVersionCode = (int) pInfo.getLongVersionCode();
            } else {
                localVersionCode = pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // With these fallbacks, any remote code above 1 or any non-empty name other than 1.0.0
            // triggers the update dialog.
            localVersion = "1.0.0";
            localVersionCode = 1;
        }

        // The request is asynchronous, so the update dialog may appear after the page has started
        // loading.
        checkAppVersion();

        // The overlay stays up until onPageFinished, an error callback or the 12-second fallback
        // reveals the content.
        mainLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        bnw_main = findViewById(R.id.bnw_main);
        // Any item not matched below, including home, loads the home page.
        bnw_main.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_matches) {
                webView.loadUrl(matchesURl);
            } else if (id == R.id.nav_premium) {
                webView.loadUrl(premiumURl);
            } else if (id == R.id.nav_profile) {
                webView.loadUrl(profileURl);
            } else {
                webView.loadUrl(homeURl);
            }
            return true;
        });
        dailyRewardDialog = new Dialog(this);



        //Onesignal
        // Verbose logging for OneSignal
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);
        UnityAds.load(placementID, interstitialLoadListener);

        // Ask for notification permission
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
        // Asked only on Android 13+, where posting notifications needs a runtime grant.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
    }
}




        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // myWebViewClient routes links and manages the overlay; ChromeClient copies each page
        // title into a OneSignal tag.
        webView.setWebViewClient(new myWebViewClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Load the Website
        webView.loadUrl(homeURl);
        // Set a failsafe timeout to hide the loading screen if the page fails to load for some reason.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Acts only if nothing has hidden the overlay yet, so a normal load is unaffected.
            if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        }, 12000); // 12-second timeout




        // Set a listener to apply insets to the root view of your layout
        ViewCompat.setOnApplyWindowInsetsListener(webView, (v, insets) -> {
            // Get the status bar insets
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());

            // Apply the top margin to the view to push it down
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // The top margin equals the status bar height, so page content starts below the bar.
            mlp.topMargin = statusBarInsets.top;
            v.setLayoutParams(mlp);

            // Return the insets unchanged
            return insets;
        });

        // exit function in login page HOME button
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {


                // Retrieve the current link right when needed.
                String currentUrl = webView.getUrl();
                // Check if the WebView is on the home or login page
                if (currentUrl != null && (currentUrl.equals(homeURl) || currentUrl.equals(loginURl))) { // If the double press is within the time window
                    // This branch is reached only when the URL equals home or login exactly; for
                    // example, home.php?x=1 takes the history branch instead.
                    if (doubleBackToExitPressedOnce) {
                        // If dismiss timer already scheduled, cancel it to exit immediately
                        exitHandler.removeCallbacks(dismissExitDialogRunnable);
                        // Dismiss the dialog if it's still on screen
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                        // finishAffinity closes this activity and any activities below it in the
                        // same task.
                        finishAffinity();
                    } else {
                        // First back press on the home page: show the exit dialog
                        doubleBackToExitPressedOnce = true;
                        showExitConfirmationDialog();

                        // A second press within 3500 ms exits; after that, the runnable dismisses
                        // the dialog and resets the flag.
                        exitHandler.postDelayed(dismissExitDialogRunnable, 3500);
                    }
                } else {
                    // For all other pages, handle WebView history
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // With no history left on any other page, only this activity is closed.
                        finish();
                    }
                }
            }
        });

        //check email
        uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Because uid is the ANDROID_ID, the Firestore record belongs to the device rather than to
        // a signed-in account.
        checkEmail(uid);
        checkDailySpins(uid);
        // checkDailyReward reads the uid field, so it must run after uid is assigned above.
        checkDailyReward();
    }



    // --- App Update Check from Server ---
    private void checkAppVersion() {
        // Fetches the update manifest off the main thread and accepts three shapes: an object
        // holding a data object, a top-level array whose first element is used, or a flat object.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(LinkConfig.CHECK_UPDATES_URL)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.e("VersionCheck", "Version check failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // Read raw data
                    String rawResponse = response.body().string();
                    Log.e("VersionCheck", "Raw Response: " + rawResponse);

                    try {
                        // For an array body, root is an empty object, so the data check fails and
                        // the array branch parses it; for example, [{"version_code":3}] gives data
                        // with code 3, and [] leaves data null.
                        JSONObject data = null;

                        // Check if it's a simple JSON Object or an Array
                        JSONObject root = rawResponse.trim().startsWith("[") ? new JSONObject() : new JSONObject(rawResponse);

                        // Case A: JSON has "data" key
                        if (root.has("data") && root.get("data") instanceof JSONObject) {
                            data = root.getJSONObject("data");
                        }
                        // Case B: the response is an array
                        else if (rawResponse.trim().startsWith("[")) {
                            JSONArray array = new JSONArray(rawResponse);
                            if (array.length() > 0) data = array.getJSONObject(0);
                        } else {
                            // It IS the data directly
                            data = root;
                        }

                        if (data != null) {
                            // Handle different naming styles
                            int remoteCode = data.optInt("version_code", 0);
                            // Each optString chain tries the first key, then the alternatives,
                            // then the default, so version_name takes priority over version.
                            String remoteName = data.optString("version_name", data.optString("version", ""));

                            String updateInfo = data.optString("update_msg", data.optString("updateInfo", data.optString("update_info", "New update available!")));
                            // Without an update URL, the button opens the site's base address.
                            String updateUrl = data.optString("update_url", data.optString("updateUrl", websiteHttpURl));
                            int isForce = data.optInt("is_force", 0); // Default 0 (No)

                            // Compare Versions
                            // Logic: Show update if Remote Code is higher OR Remote Name is different
                            Log.e("VersionCheck", "Remote Code: " + remoteCode + " | Local Code: " + localVersionCode + " | Remote Name: " + remoteName + " | Local Name: " + localVersion);

                            // Either a higher code or any differing non-empty name shows the
                            // dialog; for example, local 5/1.2.0 against remote 4/1.1.9 still
                            // prompts because the names differ.
                            if (remoteCode > localVersionCode || (!remoteName.isEmpty() && !remoteName.equals(localVersion))) {
                                // Show Dialog on UI Thread
                                runOnUiThread(() -> showUpdateDialog(updateInfo, updateUrl, isForce));
                            }
                        }

                    } catch (Exception e) {
                        Log.e("VersionCheck", "JSON parse error: ", e);
                    }
                }
                // Runs after every response, including non-2xx replies and parse failures.
                response.close();
            }
        });
    }

    private void showUpdateDialog(String info, String link, int isForce) {
        Dialog dialog = new Dialog(this);
        // When isForce is 1 the dialog cannot be cancelled by back or an outside tap, leaving only
        // the update button; any other value lets the user dismiss it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);

        // Set cancelable based on force flag
        dialog.setCancelable(isForce != 1);

        TextView txtInfo = dialog.findViewById(R.id.txtUpdateInfo);
        Button btnUpdate = dialog.findViewById(R.id.btnUpdate);

        txtInfo.setText(info);
        btnUpdate.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // The dialog is not dismissed here, so a forced dialog is still showing when the
                // user returns from the link.
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "Update link error", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

// Load the stored email for this device
    private void checkEmail(String uid) {
        // Reads users/{uid} once and registers no failure listener, so on failure email keeps its
        // previous value.
        DocumentReference docRef = db.collection("users").document(uid);
        docRef.get().addOnSuccessListener(documentSnapshot -> {
            if (documentSnapshot.exists() && documentSnapshot.contains("email")) {
                email = documentSnapshot.getString("email");
            }
        });
    }
    // Exit confirmation dialog
    private void showExitConfirmationDialog() {
        // The check for null or already showing is still crucial.
        if (exitDialog == null || !exitDialog.isShowing()) {
            // Subclassed so that releasing back while the dialog has focus exits the app, rather
            // than only cancelling the dialog as the default back handling would.
            exitDialog = new Dialog(this) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // Check if the keycode is the 'Back' button and the action is 'UP'
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        // Remove any scheduled timeout so it doesn't dismiss itself later.
                        exitHandler.removeCallbacks(dismissExitDialogRunnable);
                        // Dismiss the dialog
                        dismiss();
                        // Exit the activity
                        finishAffinity();
                        return true; // The event has been handled
                    }
                    // For all other keys, let the default behavior happen
                    // by calling the superclass method.
                    return super.dispatchKeyEvent(event);
                }
            };

            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.dialog_exit);
            // Cancelling or tapping outside dismisses the dialog; the dismiss listener then clears
            // the flag, so the next back press starts over.
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(true);
            Button btnExit = exitDialog.findViewById(R.id.btnExit);
            if (btnExit != null) {
                btnExit.setOnClickListener(v -> {
                    // The pending timeout is removed so the reset runnable does not run after exit
                    // begins.
                    exitHandler.removeCallbacks(dismissExitDialogRunnable);
                    exitDialog.dismiss();
                    finishAffinity();
                });
            }

            exitDialog.setOnDismissListener(dialog -> {
                doubleBackToExitPressedOnce = false;
            });

            exitDialog.show();

            if (exitDialog.getWindow() != null) {
                exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    public class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {

            // --- INTERSTITIAL AD SCHEME LOGIC ---
            // Intercept the special URL and show the ad
            if (url != null && url.startsWith("my://show_ad")) {
                // The WebView does not navigate; show is attempted with whatever the earlier load
                // prepared.
                UnityAds.show(MainActivity.this, placementID, new UnityAdsShowOptions());
                return true; // We've handled this URL, so don't load it in the WebView.
            }
            // --- END INTERSTITIAL AD LOGIC ---


            // Handle local reload URL
            if (url != null && url.equals("my://reload")) {
                // The overlay is shown again and hidden by onPageFinished once home has loaded.
                loadingLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                view.loadUrl(homeURl);
                return true;
            }

            // Allow your website
            if (url.startsWith(websiteHttpsURl) ||
                    url.startsWith(websiteHttpURl) ||
                    url.contains("pay.payments-host.example")) {
                // Site links and the listed payment host stay in the WebView, with the overlay up
                // until the load finishes; both prefixes equal BASE_URL, so any URL starting with
                // it matches.
                loadingLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                return false;
            }
            // Any other link, such as tel: or mailto:, goes to an external app; returning true
            // keeps the WebView on its current page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(MainActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Moving to the login page closes an open reward dialog; the field is never null here
            // because onCreate creates it.
            if (url.equals(loginURl) && dailyRewardDialog.isShowing()) {
                dailyRewardDialog.dismiss();
            }
            Log.e("LINK",url);
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            mainLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            // After the first load the overlay takes the bg color, so later reloads show it on
            // that background.
            if (isFirstLoad) {
                isFirstLoad = false;
                loadingLayout.setBackgroundResource(R.color.bg);
            }

            // Sync page title to OneSignal tag
            String title = view.getTitle();
            // The page title becomes the user_id tag; the old tag is removed before the new one is
            // added.
            if (title != null && !title.isEmpty()) {
                try {
                    OneSignal.getUser().removeTag("user_id");
                    OneSignal.getUser().addTag("user_id", title);
                } catch (Exception e) {
                    Log.e("OneSignalTag", "Error updating tag", e);
                }
            }

            super.onPageFinished(view, url);
        }



        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older overload replaces the page with the bundled lost.html for every error it
            // receives.
            mainLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            webView.loadUrl("file:///android_asset/lost.html");

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures swap in lost.html; failed images or scripts leave the page
            // as it is.
            if (request != null && request.isForMainFrame()) {
                mainLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                webView.loadUrl("file:///android_asset/lost.html");
            }
        }

        /**
         * Any certificate error cancels the request, and the user has no way to continue.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Reject pages with invalid certificates
            handler.cancel();
        }
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Often fires before onPageFinished, which then sets the same tag again.
            if (title != null && !title.isEmpty()) {
                try {
                    // Store the title in OneSignal user tag
                    OneSignal.getUser().removeTag("user_id");
                    OneSignal.getUser().addTag("user_id", title);
                } catch (Exception e) {
                    Log.e("OneSignalTag", "Error updating tag", e);
                }
            }
        }
    }
    // checkdaily Spins
    private void checkDailySpins(String uid) {
        // Resets spins to 5 when the stored date differs from today and toggles the badge; if the
        // document is missing, it is created with 5 spins.
        DocumentReference docRef = db.collection("users").document(uid);
        docRef.get().addOnSuccessListener(documentSnapshot -> {
            // The date uses the default time zone, so "today" changes at local midnight.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

            if (documentSnapshot.exists()) {
                long spinsLeft = 0;

                // Get spins_left if exists
                if (documentSnapshot.contains("spins_left")) {
                    // spins_left stays 0 if absent, but a missing or different date overrides it
                    // with 5 below.
                    spinsLeft = documentSnapshot.getLong("spins_left");
                }

                // Missing last_spin_date is treated as a new user
                String lastSpinDate = documentSnapshot.getString("last_spin_date");

                // If new day, reset spins
                if (lastSpinDate == null || !lastSpinDate.equals(today)) {
                    // For example, yesterday's date with spins_left 0 becomes 5 and the badge
                    // shows.
                    spinsLeft = 5; // daily reset
                    // update touches only these two fields, so email and lastCheckIn are kept.
                    docRef.update("spins_left", spinsLeft, "last_spin_date", today);
                }

                // Show/hide dot
                if (spinsLeft > 0) {
                    dot.setVisibility(View.VISIBLE);
                } else {
                    dot.setVisibility(View.GONE);
                }

            } else {
                // New user, create doc
                Map<String, Object> newUser = new HashMap<>();
                newUser.put("spins_left", 5);
                newUser.put("last_spin_date", today);
                // set writes the whole document; it runs only when no document exists yet.
                docRef.set(newUser);
                dot.setVisibility(View.VISIBLE);
            }
        });
    }




    private void checkDailyReward() {
        // The auth uid only gates this check; the read below still uses the device uid field.
        if (auth.getUid() == null) {
            Toast.makeText(this, "User not logged in", Toast.LENGTH_SHORT).show();
            return;
        }

        DocumentReference userRef = db.collection("users").document(uid);

        userRef.get().addOnSuccessListener(document -> {

            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(new Date());

            if (document.exists()) {
                String lastCheckIn = document.getString("lastCheckIn");

                // Compares the yyyy-MM-dd strings; a null lastCheckIn or a missing document falls
                // through to the dialog.
                if (today.equals(lastCheckIn)) {
                    Log.d("DailyReward", "Already claimed today's reward");
                    return;
                }
            }

            // Show reward dialog only once per day
            showDailyRewardDialog(userRef, today);
        });
    }

    private void showDailyRewardDialog(DocumentReference userRef, String today) {

        // A new dialog on each call; reassigning the field lets onPageStarted see the current one.
        dailyRewardDialog = new Dialog(this);
        dailyRewardDialog.setContentView(R.layout.dialog_daily_checkin);
        dailyRewardDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.dialog_bg));
        dailyRewardDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dailyRewardDialog.setCancelable(true);
        dailyRewardDialog.show();

        Button btnClaim = dailyRewardDialog.findViewById(R.id.btnClaim);
        TextView tvReward = dailyRewardDialog.findViewById(R.id.tvReward);
        EditText etEmail = dailyRewardDialog.findViewById(R.id.etEmail);
        // email may still be null if checkEmail has not returned yet, in which case the user types
        // one.
        etEmail.setText(email);

        btnClaim.setOnClickListener(v -> {

            String emailValue = etEmail.getText().toString().trim();

            if (emailValue.isEmpty()) {
                etEmail.setError("Enter email");
                return;
            }

            // Reward value
            float reward = 0.1f;
            // The label is only briefly visible, because the dialog is dismissed right after.
            tvReward.setText("+ " + reward + " \ud83d\udc8e");

            // Save email + date
            Map<String, Object> data = new HashMap<>();
            data.put("email", emailValue);
            data.put("lastCheckIn", today);

            // merge keeps spins_left and last_spin_date while writing email and lastCheckIn.
            userRef.set(data, SetOptions.merge());

            dailyRewardDialog.dismiss();

            Toast.makeText(this, "Reward Claimed \u2705", Toast.LENGTH_SHORT).show();
            // The server credit is sent without waiting for the Firestore write, and its result is
            // ignored; the toast above appears regardless.
            ApiHelper.updateDiamonds(emailValue, reward, new ApiHelper.DiamondsCallback() {
                @Override
                public void onSuccess(String message) {

                }

                @Override
                public void onError(String error) {
                }
            });
        });
    }
    @Override
    protected void onResume() {
        // Re-checks on each resume so the badge follows a date change while the app was away; on
        // first launch this repeats the check made in onCreate.
        if (uid != null) {
            checkDailySpins(uid);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The Firestore listener may complete after the activity is hidden, updating the badge in
        // the background.
        if (uid != null) {
            checkDailySpins(uid);
        }
        super.onPause();
    }
}
