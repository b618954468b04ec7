/*
 * Robolectric tests of Main that read its WebView through ShadowWebView. No page actually runs, so
 * the tests raise WebViewClient callbacks by hand and check the last loaded URL and the last
 * evaluated script. Together they cover the launch setup, the progress bar and domain logging,
 * pushes and tokens reaching the page only while Main is resumed, and launch intent data being
 * forwarded once.
 */
package com.ldngameapp.magicking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import da.push_notification.FirebaseMessaging;
import da.webview.DAWebClient;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private static ShadowWebView web(Main main) {
        return shadowOf((WebView) main.findViewById(R.id.web_view));
    }

    // Raises the page finish that the WebView would, for the given address.
    private static void finish(Main main, String url) {
        // Calls the installed client directly, standing in for the WebView finishing the page.
        web(main).getWebViewClient().onPageFinished(main.findViewById(R.id.web_view), url);
    }

    @Test
    public void launchCreatesChannelAndLoadsGame() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        NotificationManager manager = main.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(main.getString(R.string.main_notification_channel)));
        assertEquals(main.getString(R.string.main_url), web(main).getLastLoadedUrl());
        assertTrue(web(main).getWebViewClient() instanceof DAWebClient);
    }

    @Test
    public void pageLoadTogglesProgressAndSetsMainDomain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View progress = main.findViewById(R.id.progress);
        WebView view = main.findViewById(R.id.web_view);
        web(main).getWebViewClient().onPageStarted(view, "http://game.example.com/", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        finish(main, "http://game.example.com/");
        assertEquals(View.GONE, progress.getVisibility());
        // The first log under Main's tag comes from onSetupMainDomain, reporting the domain of the
        // finished page.
        assertTrue(ShadowLog.getLogsForTag("[Main]").get(0).msg.contains("game.example.com"));
    }

    @Test
    public void pushAndTokenReachPageOnlyWhileMainIsInFront() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // A real created service, so onNewToken and onMessageReceived run their full paths.
        FirebaseMessaging service = Robolectric.buildService(FirebaseMessaging.class).create().get();
        service.onNewToken("tok");
        // Main is resumed after setup, so the token reaches the page, quoted by JSONObject.quote.
        assertEquals("reportLaunchAndFCM(\"tok\")", web(controller.get()).getLastEvaluatedJavascript());
        service.onMessageReceived(new RemoteMessage.Builder("fcm").addData("title", "t").addData("body", "b").build());
        assertEquals("onPushNotificationReceived({\"body\":\"b\",\"title\":\"t\"})",
                web(controller.get()).getLastEvaluatedJavascript());

        // Once paused, Main is no longer in front: the token "later" and the x/y message must not
        // reach the page, so the last script stays the b/t push.
        controller.pause();
        service.onNewToken("later");
        service.onMessageReceived(new RemoteMessage.Builder("fcm").addData("title", "x").addData("body", "y").build());
        assertEquals("onPushNotificationReceived({\"body\":\"b\",\"title\":\"t\"})",
                web(controller.get()).getLastEvaluatedJavascript());
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // Instead, the x/y message is posted as a system notification, read here under id 1.
        assertEquals("x", shadowOf(manager).getNotification(1).extras.getString("android.title"));
    }

    @Test
    public void tappedNotificationDataReachesPageOnce() {
        // Extras on the launching intent act as the data of a tapped notification.
        Intent intent = new Intent().putExtra("gift", "coins");
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // Nothing is evaluated before a page finishes, so the data waits for the page.
        assertNull(web(main).getLastEvaluatedJavascript());
        finish(main, "http://localhost:8080/");
        assertEquals("onPushNotificationReceived({\"gift\":\"coins\"})", web(main).getLastEvaluatedJavascript());
        main.reportLaunchAndFCM("tok");
        // This second finish must not resend the gift, so the token call stays the last script.
        finish(main, "http://localhost:8080/");
        assertEquals("reportLaunchAndFCM(\"tok\")", web(main).getLastEvaluatedJavascript());
    }
}
