/*
 * Handles incoming push messages by first reading the version node under others once from the
 * Realtime Database. It then either posts a fixed update prompt or builds a notification from the
 * message's data map. The data keys intentType, title, message and picLink choose the target
 * screen, the text and an optional picture, and <name> in the title or message is replaced with
 * the stored tutorName. Both paths return early when the notificationOn preference is false,
 * create the channel on Android O and later before posting, and post under the same id, so each
 * new notification replaces the one before it.
 */
package com.dratelin.tutor.notification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dratelin.tutor.Dashboard;
import com.dratelin.tutor.FAQ;
import com.dratelin.tutor.R;
import com.dratelin.tutor.RatingActivity;
import com.dratelin.tutor.ShowList;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebaseService extends FirebaseMessagingService {
    /**
     * Channel id shared by both builders and by createNotificationChannel; on Android O and later
     * a notification posted to a channel that does not exist is not shown, so all three must use
     * the same value.
     */
    private final String CHANNEL_ID = "class_era_channel_id";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        // A version node without tutor or a cancelled read still shows the message unchanged, so a
        // database outage does not block notifications. A missing tutorOptional reads as false.
        // One read per message: a live listener would post again on every later version change.
        FirebaseDatabase.getInstance().getReference().child("others").child("version").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.child("tutor").exists()) {
                    // Example: tutor 12 with tutorOptional false gives the update prompt, while
                    // tutor 12 with tutorOptional true, or tutor 11, shows the received message.
                    int latest = snapshot.child("tutor").getValue(Integer.class);
                    boolean isOptional = Boolean.TRUE.equals(snapshot.child("tutorOptional").getValue(Boolean.class));
                    if (latest != 0) {
                        // A newer mandatory version replaces the message with an update prompt
                        if (latest > 11 && !isOptional) {
                            updateNotification();
                        } else {
                            proceed(message);
                        }
                    }
                } else {
                    proceed(message);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                proceed(message);
            }
        });
    }

    /**
     * Posts the fixed update prompt in place of the received message; tapping it opens the app's
     * store listing through an ACTION_VIEW intent.
     */
    private void updateNotification() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so notifications stay on until the notificationOn preference is stored
        // as false.
        if (!pref.getBoolean("notificationOn", true))
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dratelin.tutor"));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel(notificationManager);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_IMMUTABLE);

        // Falls back to the word tutor when no name has been stored.
        String tutorName = pref.getString("tutorName", "tutor");
        String messageText = "Dear " + tutorName + ", new version of the DrateLin application is available, update it for seamless experience! DrateLin";


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("New update available.")
                .setContentText(messageText)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText));


        // Uses the same id 6 as the message notifications, so the prompt replaces any message
        // notification still shown, and the reverse.
        notificationManager.notify(6, builder.build());
    }

    @SuppressLint("MissingPermission")
    private void proceed(@NonNull RemoteMessage message) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (!pref.getBoolean("notificationOn", true))
            return;

        Intent intent;
        // An unknown or missing intentType opens Dashboard; studentList and paymentList both open
        // ShowList and differ only in the choice extra, 1 or 2.
        String intentType = message.getData().get("intentType");
        if (intentType != null && intentType.equals("studentList")) {
            intent = new Intent(this, ShowList.class);
            intent.putExtra("choice", 1);
        } else if (intentType != null && intentType.equals("paymentList")) {
            intent = new Intent(this, ShowList.class);
            intent.putExtra("choice", 2);
        } else if (intentType != null && intentType.equals("ratingList")) {
            intent = new Intent(this, RatingActivity.class);

        } else if (intentType != null && intentType.equals("faqActivity")) {
            intent = new Intent(this, FAQ.class);
        } else {
            intent = new Intent(this, Dashboard.class);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel(notificationManager);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT: intents that differ only in extras share one PendingIntent, which
        // must take this message's extras.
        PendingIntent contentIntent = PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        String tutorName = pref.getString("tutorName", "tutor");


        String title = message.getData().get("title");
        if (title != null && title.contains("<name>")) {
            // Every occurrence is replaced, so "Hi <name>, <name>!" with the default tutorName
            // gives "Hi tutor, tutor!"; a null title or message is passed on to the builder as
            // null.
            title = title.replaceAll("<name>", tutorName);
        }
        // These copies exist for the picture thread's lambda, which can capture only effectively
        // final locals; title and messageText are reassigned above.
        String finalTitle = title;

        String messageText = message.getData().get("message");
        if (messageText != null && messageText.contains("<name>")) {
            messageText = messageText.replaceAll("<name>", tutorName);
        }

        String picLink = message.getData().get("picLink");

        String finalMessageText = messageText;
        if (picLink != null && !picLink.isEmpty()) {
            // The picture is fetched on a new thread because Android refuses network access on the
            // main thread; the notification is posted from that thread once the download ends or
            // fails.
            new Thread(() -> {
                try {
                    // A picture that fails to load leaves the message without it, text only.
                    Bitmap myBitmap = null;
                    try (InputStream stream = new URL(picLink).openStream()) {
                        myBitmap = BitmapFactory.decodeStream(stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setContentTitle(finalTitle)
                            .setContentText(finalMessageText)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(contentIntent)
                            .setOnlyAlertOnce(true)
                            .setAutoCancel(true);

                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(finalMessageText));
                    // setStyle keeps only the last style set, so a decoded picture replaces the
                    // long-text view; decodeStream returns null for data it cannot decode, which
                    // also keeps the text style.
                    if (myBitmap != null)
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(myBitmap));
                    notificationManager.notify(6, builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }).start();

        } else {
            // With no picLink, or an empty one, the notification is built and posted directly on
            // the calling thread.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(messageText)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText));

            notificationManager.notify(6, builder.build());
        }
    }

    /**
     * Called only on Android O and later, where NotificationChannel exists; repeating the call
     * with the same id does not create a second channel, so it is safe to run before every post.
     */
    private void createNotificationChannel(NotificationManager notificationManager) {
        CharSequence name = "Important Updates";
        String description = "DrateLin";
        // High importance lets the notification appear as a heads-up alert.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.WHITE);
        notificationManager.createNotificationChannel(channel);
    }
}
