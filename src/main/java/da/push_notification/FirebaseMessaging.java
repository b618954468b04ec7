/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into a posted system
 * notification. onMessageReceived reads keys from the message's data map (image-url, title, body,
 * sound, style, vibration), and falls back to the notification payload for the title and body. It
 * builds a NotificationCompat notification on the channel whose id createNotificationChannel
 * registers; on Android O and later that channel must exist before a notification can show. When
 * the application's current activity is Main, the data map is also handed to it on the UI thread,
 * and onNewToken reports each new token to it.
 */
package da.push_notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ldngameapp.magicking.Main;
import com.ldngameapp.magicking.R;

import da.base.App;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FirebaseMessaging extends FirebaseMessagingService{
    private static final String TAG = "[FirebaseMessaging]";

    /**
     * Registers the channel with high importance, using the same string resource as both its id
     * and its visible name; below API 26 the whole call is skipped, because channels do not exist
     * there.
     */
    public static void createNotificationChannel(Activity activity){
        // Create channel to show notifications.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    activity.getSystemService(NotificationManager.class);

            String channelId  = activity.getString(R.string.main_notification_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, channelId, importance);

            notificationManager.createNotificationChannel(notificationChannel);

            Log.d(TAG, "Notification channel created: " + channelId);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Notify the main activity about a new FCM token
        App app = (App)getApplicationContext();
        Activity activity = app.getCurrentActivity();
        // Only a Main activity currently held by App receives the token; otherwise nothing is
        // forwarded from here.
        if (activity instanceof Main) {
            ((Main) activity).reportLaunchAndFCM(token);
        }
    }

    /**
     * Any exception, such as a malformed URL or a network failure, is printed and yields null, and
     * decodeStream returns null for undecodable data. Try-with-resources closes the stream, and
     * the finally block disconnects the connection.
     */
    public Bitmap getBitmapFromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection =  (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        Bitmap image;
        String imageUrl = data.get("image-url");
        // A missing or empty image-url uses the bundled notification icon; a failed download
        // leaves image null, and that null is then passed to setLargeIcon and bigPicture.
        if(imageUrl != null && !imageUrl.equals("")){
            image = getBitmapFromUrl(imageUrl);
        }
        else{
            image = BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon);
        }

        String title = data.get("title");
        // A data-map value wins; the notification payload is read only when the data key is
        // absent.
        if(title == null && remoteMessage.getNotification() != null)
            title = remoteMessage.getNotification().getTitle();

        String body = data.get("body");
        if(body == null && remoteMessage.getNotification() != null)
            body = remoteMessage.getNotification().getBody();

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.main_notification_channel))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setColor(getResources().getColor(R.color.notification_color))
                        .setLargeIcon(image)
                        .setAutoCancel(true);

        // Zero stays as the marker for no recognised sound name, because resource ids are never
        // zero, so any unlisted name falls through to the default notification sound.
        int soundId = 0;
        String soundIn = data.get("sound");
        if(soundIn != null){
            if (soundIn.equals("coin")){
                soundId = R.raw.coin;
            }
            else if (soundIn.equals("many_coins")){
                soundId = R.raw.many_coins;
            }
            else if (soundIn.equals("ching")){
                soundId = R.raw.ching;
            }
        }

        if(soundId != 0){
            notificationBuilder = notificationBuilder.setSound(Uri.parse("android.resource://"+ getPackageName() + "/" + soundId));
        }
        else{
            notificationBuilder = notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        String style = data.get("style");
        if(style != null){
            // Only the value big-picture selects a style, and it shows the same bitmap used as the
            // large icon.
            if(style.equals("big-picture")){
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(image);
                notificationBuilder = notificationBuilder.setStyle(bigPictureStyle);
            }
        }

        // Vibration pattern is a space-separated list of durations
        String vibrationIn = data.get("vibration");
        if(vibrationIn != null){
            // For example "0 200 100 200" becomes {0, 200, 100, 200}, which Android reads as
            // alternating off and on durations in milliseconds, starting with a delay; a
            // non-numeric entry or a double space makes parseLong throw NumberFormatException.
            String[] strings = vibrationIn.split(" ");
            long[] vibrations = new long[strings.length];
            int i = 0;
            for (String string : strings) {
                vibrations[i++] = Long.parseLong(string);
            }
            notificationBuilder.setVibrate(vibrations);
        }

        // If the app is running, pass the notification data to the main activity.

        App app = (App)getApplicationContext();
        Activity activity = app.getCurrentActivity();
        if (activity instanceof Main) {
            Main main = (Main)activity;
            // The callback is posted to the UI thread because onMessageReceived runs on a
            // background thread of the service.
            main.runOnUiThread(() -> main.onPushNotificationReceived(data));
        }


        Intent intent = new Intent(this, Main.class);

        // Every data entry is copied in as a string extra, so Main can read the payload when the
        // user taps the notification.
        for(Map.Entry<String, String> entry: data.entrySet()){
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        // CLEAR_TOP clears any activities above an existing Main instance in the task instead of
        // stacking a new one on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 is reused for every message, so FLAG_UPDATE_CURRENT replaces the extras
        // of the pending intent with the latest data.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(pendingIntent);

        // Post the notification
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one instead of adding to
        // the list.
        manager.notify(1, notificationBuilder.build());
    }

}
