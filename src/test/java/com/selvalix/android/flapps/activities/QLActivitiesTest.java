/*
 * Tests the small activities that pass work to the floating service or to other apps: the QL
 * shortcut, the file viewers, the docs and pdf handlers, the URL opener, file share and view,
 * contact sharing and the shortcut makers. Those aimed at the service are checked by the service
 * intent they start or, after host.deliver, by the window that opens. Those aimed at other apps
 * are checked by the next activity start Robolectric recorded. Test files are written into the
 * app's files directory, and two subclasses record URI grants in a static list.
 */
package com.selvalix.android.flapps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.VideoView;

import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flapps.Host;
import com.selvalix.android.flapps.QuickLaunchCreateShortcut;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QLActivitiesTest {

    private final Host host = Host.withOverlay();

    @After
    public void tearDown() {
        host.shutdown();
    }

    private File file(String name, byte[] content) throws Exception {
        // Files.write creates the file or overwrites it under the app's files directory.
        File f = new File(host.app.getFilesDir(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    private Activity view(Class<? extends Activity> type, Uri data, String mime) {
        // An ACTION_VIEW intent with data and type, addressed to the given activity class, run
        // through the full setup.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(data, mime).setClass(host.app, type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void shortcutOpensItsAppWithItsData() {
        // The APPDATA path does not have to exist. The test only checks that it reaches the
        // window's settings unchanged.
        host.launch(new Intent(host.app, QLShortcut.class).putExtra("APPID", "textviewer").putExtra("APPDATA", "/nowhere.txt"));
        host.deliver();
        FloatingWindow window = Host.window("textviewer");
        assertEquals("/nowhere.txt", window.info.app.getWindowSettings().appData);
        // QLShortcut is the first launched activity, and it finishes once it has passed the
        // request on.
        assertTrue(host.activities.get(0).isFinishing());
    }

    @Test
    public void viewersOpenImageVideoAndTextFilesInTheirWindows() throws Exception {
        // A real 4x3 PNG, so a width of 4 later shows that the image was decoded at its own size.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        File png = new File(host.app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File txt = file("notes.txt", "first line\nsecond".getBytes(StandardCharsets.UTF_8));
        // These bytes are not a playable video. Only the URI reaching the VideoView is checked.
        File mp4 = file("clip.mp4", new byte[]{0, 0, 0, 24});

        // The image viewer is already finishing after setup.
        assertTrue(view(QLViewImage.class, Uri.fromFile(png), "image/png").isFinishing());
        view(QLViewTxt.class, Uri.fromFile(txt), "text/plain");
        view(QLViewVideo.class, Uri.fromFile(mp4), "video/mp4");
        host.deliver();

        ImageView image = Host.find(Host.window("image_viewer").getRootView(), ImageView.class, 1);
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("photo.png", Host.window("image_viewer").info.app.getCurrentDescription());
        assertTrue(Host.texts(Host.window("textviewer").getRootView()).contains("first line\nsecond"));
        VideoView video = Host.find(Host.window("video_player").getRootView(), VideoView.class, 0);
        // The player is given the file's own URI string.
        assertEquals(Uri.fromFile(mp4).toString(), shadowOf(video).getVideoURIString());
    }

    @Test
    public void handlersPassTheDataWithTheirPrefixAndNothingWithoutData() {
        view(QLViewDocs.class, Uri.parse("content://docs/report.odt"), "application/vnd.oasis.opendocument.text");
        Intent sent = shadowOf(host.app).getNextStartedService();
        assertEquals(FloatingService.class.getName(), sent.getComponent().getClassName());
        assertEquals("pdfviewer", sent.getStringExtra("APPID"));
        // The docs handler sends its data to the pdfviewer app, prefixed with "docs::".
        assertEquals("docs::content://docs/report.odt", sent.getStringExtra("APPDATA"));

        // Without data, no service start is recorded at all.
        Robolectric.buildActivity(QLViewPdf.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void openUrlViewsTheUrlIgnoresFilesAndFallsBackToAChooser() {
        // A file: URL is ignored, so nothing is started.
        Robolectric.buildActivity(QLOpenURL.class, new Intent().putExtra("URL", "file:///sdcard/a.txt")).setup();
        assertNull(shadowOf(host.app).getNextStartedActivity());

        Robolectric.buildActivity(QLOpenURL.class, new Intent().putExtra("URL", "http://127.0.0.1/page")).setup();
        assertEquals("http://127.0.0.1/page", shadowOf(host.app).getNextStartedActivity().getDataString());

        // the system's chooser is there; nothing handles the URL itself
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        android.content.IntentFilter chooserFilter = new android.content.IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(chooserActivity, chooserFilter);
        shadowOf(host.app).checkActivities(true);
        Robolectric.buildActivity(QLOpenURL.class, new Intent().putExtra("URL", "nohandler://x")).setup();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the original view intent as EXTRA_INTENT.
        assertEquals("nohandler://x", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    /**
     * Static, so the subclasses that Robolectric builds can write to it. It is cleared at the
     * start of the test that reads it.
     */
    private static final List<Integer> grants = new ArrayList<>();

    /** Share and view as they are, noting the URI grants they give the apps that handle them. */
    public static class NotedShare extends QLShareFile {
        /**
         * Overriding replaces the real grant and only records its mode flags.
         */
        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            grants.add(modeFlags);
        }
    }

    public static class NotedView extends QLViewFile {
        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            grants.add(modeFlags);
        }
    }

    @Test
    public void filesGoOutAsContentUrisOfTheAppsProviderReadOnly() throws Exception {
        // Reader accepts SEND and VIEW for any type, so both intents below resolve to it.
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(reader);
        android.content.IntentFilter files = new android.content.IntentFilter(Intent.ACTION_SEND);
        files.addAction(Intent.ACTION_VIEW);
        files.addCategory(Intent.CATEGORY_DEFAULT);
        files.addDataType("*/*");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(reader, files);
        grants.clear();

        File txt = file("out.txt", "x".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(NotedShare.class, new Intent().putExtra("file", txt.getPath())).setup();
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is sent as a content URI with this authority, not as a file path.
        assertEquals("com.selvalix.android.flappsfull.files", uri.getAuthority());

        // The mime extra sets the view intent's type to text/x-note.
        Robolectric.buildActivity(NotedView.class, new Intent().putExtra("file", txt.getPath()).putExtra("mime", "text/x-note")).setup();
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Both activities produce the same URI for the same file.
        assertEquals(uri, view.getData());
        assertEquals("text/x-note", view.getType());
        // Reading through the content resolver returns "x", so the URI opens the file that was
        // written.
        assertEquals("x", new String(org.apache.commons.io.IOUtils.toByteArray(host.app.getContentResolver().openInputStream(uri))));
        // Comparing as a set checks that every grant, however many there were, used only the read
        // flag.
        assertEquals(Collections.singleton(Intent.FLAG_GRANT_READ_URI_PERMISSION), new HashSet<>(grants));
    }

    @Test
    public void shareVcfSendsTheContactsText() {
        Robolectric.buildActivity(QLShareVCF.class, new Intent().putExtra("VCF", "Ann\nPhone: 1").putExtra("NAME", "Ann")).setup();
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals("Ann\nPhone: 1", share.getStringExtra(Intent.EXTRA_TEXT));
        // The subject is "Contact details: " followed by NAME.
        assertEquals("Contact details: Ann", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Asserts that the activity finished during setup and returns its result intent, which is null
     * when no result was set.
     */
    private Intent shortcutResult(Intent intent) {
        Activity activity = Robolectric.buildActivity(QLAddShortcut.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void addShortcutReturnsAnAppOrTheMenuOrOpensTheGivenApp() {
        String pkg = host.app.getPackageName();
        // The component's class name ends in "_clock", and the result is the clock's shortcut.
        Intent clock = shortcutResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(new ComponentName(pkg, QLAddShortcut.class.getName() + "_clock")));
        assertEquals("Clock", clock.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = clock.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(QLShortcut.class.getName(), open.getComponent().getClassName());
        assertEquals("clock", open.getStringExtra("APPID"));
        Intent.ShortcutIconResource icon = clock.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is given as a resource reference whose name ends in dico_clock.
        assertTrue(icon.resourceName.endsWith("dico_clock"));

        Intent menu = shortcutResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(new ComponentName(pkg, QLAddShortcut.class.getName() + "_fmenu")));
        assertEquals("Floating menu", menu.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // An explicit start with an APPID extra sets no result. After deliver, that app's window
        // is open instead.
        assertNull(shortcutResult(new Intent(host.app, QLAddShortcut.class).putExtra("APPID", "taskkiller")));
        host.deliver();
        assertNotNull(Host.window("taskkiller"));
    }

    @Test
    public void quickLaunchShortcutOpensItsAppThroughQLShortcut() {
        Activity activity = Robolectric.buildActivity(QuickLaunchCreateShortcut.class).setup().get();
        Intent result = shadowOf(activity).getResultIntent();
        Intent open = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(QLShortcut.class.getName(), open.getComponent().getClassName());
        assertEquals("flashlight", open.getStringExtra("APPID"));
        // This shortcut carries a bitmap icon in EXTRA_SHORTCUT_ICON rather than an icon resource.
        assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }
}
