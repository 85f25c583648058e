/*
 * These tests check the boot receiver and the push-message receiver against the Robolectric
 * application. The push test serves a small PNG from a local HTTP server and sends a push naming
 * it. Because the notification appears only after a delay, it polls for the notification, then
 * checks the "Cloud" preferences, the cached image file and where the notification leads. It then
 * resends the same id to show that the push is not shown twice. The server is created only by the
 * test that needs it and is stopped in tearDown when set.
 */
package com.selvalix.android.flapps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.selvalix.android.flapps.Host;
import com.selvalix.android.flapps.common.Prefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Host host = Host.withOverlay();
    /**
     * This stays null unless a test starts the image server, which is why tearDown checks it.
     */
    private HttpServer server = null;

    @After
    public void tearDown() {
        host.shutdown();
        if (server != null) server.stop(0);
    }

    @Test
    public void bootStartsTheService() {
        new ReceiverBoot().onReceive(host.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot must start the service with APPID "start", and no other extra is checked.
        assertEquals("start", shadowOf(host.app).getNextStartedService().getStringExtra("APPID"));
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The helper polls up to 200 times at 20 ms, about 4 s, until at least count notifications
     * exist. It then waits 100 ms more so that a late extra notification still fails the
     * exact-count check. With count 0 the loop exits at once and only the 100 ms wait applies.
     */
    private void waitForNotifications(int count) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(notifications()).size() < count; i++) Thread.sleep(20);
        Thread.sleep(100);
        assertEquals(count, shadowOf(notifications()).size());
    }

    private Intent push(String id, String title) {
        // Every push carries the subtitle "Short", and the title is added only when given. A
        // missing title is what separates a push that is only marked seen from one that is shown.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", id).putExtra("subtitle", "Short");
        return title == null ? intent : intent.putExtra("title", title);
    }

    @Test
    public void aPushIsStoredOnceWithItsImageAndItsNotificationOpensTheMainScreen() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 ARGB bitmap compressed to PNG gives real image bytes to serve.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            // The length is the exact byte count, so the client receives the whole body.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";

        new ReceiverGcmBroadcast().onReceive(host.app, push("p1", "News").putExtra("url_image", image));
        waitForNotifications(1);

        SharedPreferences cloud = Prefs.getPreferences(host.app, "Cloud");
        assertTrue(cloud.getBoolean("pushDialogShow", false));
        assertEquals("Short", cloud.getString("pushDialogSubtitleLong", null));
        // The push gives no URL, and the stored dialog URL is then "-".
        assertEquals("-", cloud.getString("pushDialogUrl", null));
        // The image is stored in the external cache under the push id plus "_lg.png", for example
        // "p1_lg.png".
        assertTrue(new File(host.app.getExternalCacheDir(), "p1_lg.png").length() > 0);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), opens.getComponent().getClassName());

        // Resending id "p1" without an image must still leave exactly one notification.
        new ReceiverGcmBroadcast().onReceive(host.app, push("p1", "News"));
        waitForNotifications(1);
    }

    @Test
    public void aPushWithoutTitleIsOnlyMarkedSeen() throws Exception {
        // Without a title, no notification appears, the id is kept as pushLastId and
        // pushDialogShow stays false.
        new ReceiverGcmBroadcast().onReceive(host.app, push("p2", null));
        waitForNotifications(0);
        SharedPreferences cloud = Prefs.getPreferences(host.app, "Cloud");
        assertEquals("p2", cloud.getString("pushLastId", null));
        assertFalse(cloud.getBoolean("pushDialogShow", false));
    }
}
