/*
 * Robolectric tests of push handling. deliver starts AppGcmListenerService with a message,
 * notifications reads what the shadow NotificationManager holds, and omniataLogs reads the
 * OmniataSDK log lines. The tests check four things: a notification is posted only when both title
 * and body are present; it opens GameActivity with its id, title and body as extras; registration
 * logs the sender's token to Omniata; and opening the game from a notification logs a push event.
 */
package com.bradero.d12gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.bradero.util.OmniataInit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void messageWithTitleAndBodyPostsNotificationThatOpensTheGame() {
        // A title alone and a body alone each post nothing, so the count is still 0 after both.
        deliver("Hi", null);
        deliver(null, "There");
        assertEquals(0, notifications().size());

        deliver("Hi", "There");
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Hi", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("There", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), opens.getComponent().getClassName());
        // The id extra defaults to 0 when absent, so finding 1 shows it was set.
        assertEquals(1, opens.getIntExtra("com.bradero.d12gp.notification.id", 0));
        assertEquals("Hi", opens.getStringExtra("com.bradero.d12gp.notification.title"));
        assertEquals("There", opens.getStringExtra("com.bradero.d12gp.notification.body"));

        // After a later message, the first listed notification carries the new title.
        deliver("Again", "Later");
        opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("Again", opens.getStringExtra("com.bradero.d12gp.notification.title"));
    }

    @Test
    public void registrationHandsTheSendersTokenToOmniata() {
        // onHandleIntent is called directly with an empty intent, so the token is obtained for the
        // "from" sender used in these tests.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().get().onHandleIntent(new Intent());

        // The logged token line must end with the GCM sender suffix.
        assertTrue(omniataLogs().stream().anyMatch(line ->
                line.startsWith("om_push_token ") && line.endsWith(":GCM:sender-id")));
    }

    // The only GameActivity start in this class: Omniata.Init runs once a JVM.
    @Test
    public void gameOpenedFromTheNotificationTracksThePush() throws Exception {
        deliver("Hi", "There");
        Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(GameActivity.class, opens).setup();
        // The test waits for Omniata's start-up to finish before it reads the logs.
        OmniataInit.await();
        assertTrue(omniataLogs().toString(), omniataLogs().stream().anyMatch(line ->
                line.startsWith("om_push_notification ") && line.contains("title=Hi") && line.contains("body=There")));
    }

    private static void deliver(String title, String body) {
        Intent message = new Intent().putExtra("from", "sender-id");
        if (title != null)
            message.putExtra("title", title);
        if (body != null)
            message.putExtra("body", body);
        // startCommand passes flags 0 and start id 1; each call builds a new service instance.
        Robolectric.buildService(AppGcmListenerService.class, message).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static List<String> omniataLogs() {
        return ShadowLog.getLogsForTag("OmniataSDK").stream().map(log -> log.msg).toList();
    }
}
