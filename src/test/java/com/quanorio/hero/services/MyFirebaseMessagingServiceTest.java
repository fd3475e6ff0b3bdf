/*
 * Feeds data messages to the messaging service as intent extras and checks the notifications it
 * posts. A Trip message opens ViewJobActivity with its id, Job and broadcast messages open
 * MainActivity, a Message type posts nothing, and a broadcast with no title is still posted. push
 * compares the manager's notification count before and after a message to tell whether one was
 * posted.
 */
package com.quanorio.hero.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.ViewJobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** Hands one data message to the service; returns what its notification opens (null: none posted). */
    private static Intent push(String type, String title, String id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The count before this message is kept, so notifications left by earlier pushes in the
        // same test are not counted as new.
        int before = shadowOf(manager).size();
        Intent message = new Intent().putExtra("from", "/topics/heroes").putExtra("message", "Body of " + type)
                .putExtra("title", title).putExtra("type", type).putExtra("id", id);
        // The message fields go in as intent extras, and startCommand hands them to the service.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        if (all.size() == before) {
            return null;
        }
        // Notifications are matched by content title, so each push within one test uses a
        // different title. getSavedIntent reads the intent held inside the notification's
        // PendingIntent.
        for (Notification posted : all) {
            if (title.equals(shadowOf(posted).getContentTitle().toString())) {
                return shadowOf(posted.contentIntent).getSavedIntent();
            }
        }
        // Reached only when a notification was added but none of them carries the title.
        throw new AssertionError("no notification titled " + title);
    }

    @Test
    public void tripMessageOpensViewJobForItsId() {
        Intent open = push("Trip", "New Pending Task", "T001234");
        assertEquals(ViewJobActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("T001234", open.getStringExtra("ID"));
    }

    @Test
    public void jobAndBroadcastOpenMainActivityAndAChatMessageShowsNone() {
        Intent job = push("Job", "New Pending Job", "J0012345");
        assertEquals(MainActivity.class.getName(), job.getComponent().getClassName());
        // A Job notification passes the message body through to MainActivity.
        assertEquals("Body of Job", job.getStringExtra("message"));
        Intent broadcast = push("broadcast", "Holiday notice", "B1");
        assertEquals(MainActivity.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("B1", broadcast.getStringExtra("ID"));
        // A chat message posts nothing, so push returns null.
        assertEquals(null, push("Message", "Chat", "M1"));
    }

    @Test
    public void aBroadcastWithoutATitleIsStillShown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(manager).size();
        // This message has no title and no from extra.
        Intent message = new Intent().putExtra("message", "Office closed").putExtra("type", "broadcast").putExtra("id", "B2");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Only the count is checked, because the title match that push relies on needs a title.
        assertEquals(before + 1, shadowOf(manager).size());
    }
}
