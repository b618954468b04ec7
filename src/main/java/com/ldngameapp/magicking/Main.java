/*
 * Shows the game in a WebView with JavaScript on and passes itself to DAWebClient as observer, so
 * the client's page start and finish events drive the progress bar. Push data and FCM tokens reach
 * the page as calls to its global onPushNotificationReceived and reportLaunchAndFCM functions,
 * with JSON arguments. Extras from the launching intent are held until the first page finish,
 * forwarded once, then dropped.
 */
package com.ldngameapp.magicking;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.json.JSONObject;

import java.util.Map;

import da.push_notification.FirebaseMessaging;
import da.util.Util;
import da.webview.DAWebClient;
import da.webview.DAWebClientObserver;

/**
 * The launcher activity: shows the game's web page and hands it pushes and FCM tokens.
 */
public class Main extends Activity implements DAWebClientObserver {
    private static final String TAG = "[Main]";

    private WebView webView;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        webView = findViewById(R.id.web_view);
        progress = findViewById(R.id.progress);

        // Created at launch; the launch test looks the channel up by the name in
        // R.string.main_notification_channel.
        FirebaseMessaging.createNotificationChannel(this);

        webView.getSettings().setJavaScriptEnabled(true);
        DAWebClient client = new DAWebClient(this);
        webView.setWebViewClient(client);
        // Started before loadUrl is issued, so the first page's finish is already observed.
        client.startObservingForMainDomain();
        webView.loadUrl(getString(R.string.main_url));
    }

    @Override
    public void onSetupMainDomain(String mainDomain, String url) {
        Log.d(TAG, "Main domain: " + mainDomain + " from " + url);
    }

    @Override
    public void onPageStarted() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished() {
        progress.setVisibility(View.GONE);

        // Data of a tapped notification that started this activity, handed on once.
        Map<String, String> data = Util.bundleToMap(getIntent().getExtras());
        if (data != null) {
            // Clearing the extras makes every later finish find no data, so a tapped notification
            // is sent to the page once, as the tap test checks.
            getIntent().replaceExtras((Bundle) null);
            onPushNotificationReceived(data);
        }
    }

    public void onPushNotificationReceived(Map<String, String> data) {
        // JSONObject turns the map into an object literal, so extra gift=coins becomes
        // onPushNotificationReceived({"gift":"coins"}).
        webView.evaluateJavascript("onPushNotificationReceived(" + new JSONObject(data) + ")", null);
    }

    // FCM calls this from its own thread.
    public void reportLaunchAndFCM(String token) {
        // JSONObject.quote wraps and escapes the token, so tok becomes reportLaunchAndFCM("tok").
        // The WebView must be touched on the UI thread, hence runOnUiThread.
        runOnUiThread(() -> webView.evaluateJavascript("reportLaunchAndFCM(" + JSONObject.quote(token) + ")", null));
    }
}
