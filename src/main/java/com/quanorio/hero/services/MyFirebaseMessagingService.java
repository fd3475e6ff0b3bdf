/*
 * Turns incoming Firebase messages into system notifications. onMessageReceived passes only
 * messages with a non-empty data payload to handleNow, which reads the "message", "title", "type"
 * and "id" entries and uses empty strings for missing ones. sendNotification vibrates, then picks
 * a branch by type, title and id length. That choice decides whether a tap opens ViewJobActivity
 * with the id, or MainActivity with either the title and body or the id. Messages of type
 * "Message" produce no notification, and a notification-only payload is only logged.
 */
package com.quanorio.hero.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.ViewJobActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Same tag text as the token service, so lines from both services appear under one log tag.
     */
    private static final String TAG = "MatDespatch.Hero.FirebaseIIDService";

    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        // A raw Map, so handleNow reads its values with toString.
        Map data = remoteMessage.getData();

        Log.d(TAG, "fcm From: " + remoteMessage.getFrom());

        //Checking if the message received contains data payload
        if(remoteMessage.getData().size() > 0){
            Log.d(TAG, "fcm Message data payload: " + remoteMessage.getData());

            handleNow(from, data);
        }

        //check if message contains a notification payload
        if(remoteMessage.getNotification() != null){
            Log.d(TAG, "fcm Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void handleNow(String from, Map data) {
        Log.d(TAG, "fcm handleNow.");

        //extract the notification parameters from the data payload; a missing one is read as empty
        String notiBody = data.get("message") == null ? "" : data.get("message").toString();
        String notiTitle = data.get("title") == null ? "" : data.get("title").toString();
        String notiType = data.get("type") == null ? "" : data.get("type").toString();
        String notiExtra = data.get("id") == null ? "" : data.get("id").toString();

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Data: " + data);

        // Any of these may be empty strings; an empty type matches none of the named types in
        // sendNotification and falls to the last branch.
        sendNotification(notiTitle, notiBody, notiType, notiExtra);
    }

    /**
     * Creates and displays a notification containing the FCM message.
     *
     * @param title FCM message title received.
     * @param body  FCM message body received.
     */
    private void sendNotification(String title, String body, String objectType, String objectID) {
        Random rand = new Random();
        // nextInt(8999) gives 0 to 8998, so the id ranges from 1000 to 9998. It serves as both the
        // notification id and the PendingIntent request code, so two notifications usually get
        // separate entries and intents, while a repeated draw replaces the earlier notification.
        final int MY_NOTI_ID = rand.nextInt(8999) + 1000;
        Log.i("fcm title", title);
        Log.i("fcm message", body);
        Log.i("fcm objectType", objectType);
        Log.i("fcm objectID", objectID);

        // Read as wait 3000 ms, vibrate 1000 ms, pause 3000 ms, vibrate 5000 ms; the -1 index
        // plays it once without repeating. This vibration runs for every message reaching here,
        // including type "Message", which gets no notification.
        long[] pattern = {3000, 1000, 3000, 5000};
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(pattern,-1);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // To open Job InfoActivity
        if (objectType.equals("Trip") && title.contains("Divert") && objectID.length()>5){
                Intent intent = new Intent(this, ViewJobActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // ViewJobActivity receives the id under the "ID" extra.
                intent.putExtra("ID", objectID);
                // FLAG_ONE_SHOT lets the intent fire once; the random request code keeps it from
                // matching another notification's intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, MY_NOTI_ID, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.matdespatch_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setVibrate(pattern)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(MY_NOTI_ID, notificationBuilder.build());
            // Numeric log markers show which branch ran; the broadcast and fallback branches both
            // log "12", so the log alone does not tell them apart.
            Log.d(TAG, "7");
        }
        // To open Job InfoActivity
        else if(objectType.equals("Trip") && title.contains("Pending Task") && objectID.length()>5){
                Intent intent = new Intent(this, ViewJobActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ID", objectID);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, MY_NOTI_ID, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.matdespatch_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setVibrate(pattern)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(MY_NOTI_ID, notificationBuilder.build());
            Log.d(TAG, "8");
        }
        // To open Main activity with the job title and message
        else if( objectType.equals("Job") && (title.equalsIgnoreCase("Job Divert to Another Despatch") || objectID.length()>5))
        {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", title);
                // MainActivity gets "title" and "message" extras in the Job branches, but only
                // "ID" in the broadcast and fallback branches.
                intent.putExtra("message", body);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, MY_NOTI_ID, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.matdespatch_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setVibrate(pattern)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(MY_NOTI_ID, notificationBuilder.build());
            Log.d(TAG, "9");
        }
        //To Open Main activity, where dialog to approve job will be presented
        else if( objectType.equals("Job") && (title.equalsIgnoreCase("New Pending Job") || objectID.length()>5)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", title);
                intent.putExtra("message", body);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, MY_NOTI_ID, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.matdespatch_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setVibrate(pattern)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(MY_NOTI_ID, notificationBuilder.build());
            Log.d(TAG, "10");
        }
        //Chat messages are only logged, no notification is shown
        else if( objectType.equals("Message") ) {
            Log.d(TAG, "11");
        }
        //To Open Main activity with the broadcast ID
        else if( objectType.equals("broadcast") ) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ID", objectID);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, MY_NOTI_ID, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.matdespatch_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setVibrate(pattern)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(MY_NOTI_ID, notificationBuilder.build());
            Log.d(TAG, "12");
        }
        //To Open Main activity for any other notification type
        else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ID", objectID);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, MY_NOTI_ID, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.matdespatch_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setVibrate(pattern)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(MY_NOTI_ID, notificationBuilder.build());
            Log.d(TAG, "12");
        }
    }

    private void scheduleJob() {
    }
}
