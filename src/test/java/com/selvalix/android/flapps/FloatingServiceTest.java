/*
 * Drives FloatingService under Robolectric through Host, which feeds it start intents and relays
 * the activities it starts. Each test then checks the windows that WindowRegistry holds. The tests
 * cover the permission routes through QLPermission, unknown and unoffered app ids, the default
 * menu items, and how ContextMenu passes checkable items to an app. tearDown closes all windows
 * and destroys the service between tests.
 */
package com.selvalix.android.flapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.selvalix.android.flapps.activities.QLPermission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {

    private final Host host = Host.withOverlay();

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void withoutOverlayPermissionTheAppWaitsInQLPermission() {
        // The overlay permission granted by Host.withOverlay is withdrawn here, so the service has
        // to forward the request instead of opening a window.
        ShadowSettings.setCanDrawOverlays(false);
        host.startService(new Intent(host.app, FloatingService.class).putExtra("APPID", "clock").putExtra("APPDATA", "x"));

        assertTrue(Host.windows().isEmpty());
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(QLPermission.class.getName(), next.getComponent().getClassName());
        // The requested APPID and APPDATA travel with the permission request, so the app can be
        // opened afterwards.
        assertEquals("PermissionOverlay", next.getStringExtra("PERMISSION"));
        assertEquals("clock", next.getStringExtra("APPID"));
        assertEquals("x", next.getStringExtra("APPDATA"));
    }

    @Test
    public void missingRuntimePermissionsAreAskedForThenTheAppOpens() {
        host.startService(new Intent(host.app, FloatingService.class).putExtra("APPID", "compass"));

        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals("PermissionDangerous", next.getStringExtra("PERMISSION"));
        // Both location permissions are asked for in this order, and nothing opens until they are
        // granted. After that, a second start with the same id opens the window.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(next.getStringArrayExtra("PERMISSIONS")));
        assertTrue(Host.windows().isEmpty());

        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.send("compass", null);
        assertNotNull(Host.window("compass"));
    }

    @Test
    public void anUnknownNameOpensNothingAndTheServiceGoesOn() {
        host.send("nosuchapp", null);

        assertTrue(Host.windows().isEmpty());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // An unknown id must not stop the service. The clock start after it shows that requests
        // are still handled.
        assertFalse(shadowOf(host.service()).isStoppedBySelf());
        host.send("clock", null);
        assertNotNull(Host.window("clock"));
    }

    @Test
    public void disabledAppsAreNotOfferedButOpenByName() {
        List<String> offered = new ArrayList<>();
        // The offered list holds clock but neither actives nor compass, yet sending actives by
        // name still opens it.
        for (AppDescriptor app : AppList.getApps(host.app, false, false)) offered.add(app.getInternalName());
        assertTrue(offered.contains("clock"));
        assertFalse(offered.contains("actives"));
        assertFalse(offered.contains("compass"));

        host.send("actives", null);
        assertNotNull(Host.window("actives"));
    }

    @Test
    public void defaultMenuItemsMinimizeAndClose() {
        host.send("taskkiller", null);
        FloatingWindow window = Host.window("taskkiller");
        // The task killer's menu has only the two default items. The first minimizes, which takes
        // the root view off the overlays until bringToFront. The second closes the window and
        // removes it from the registry.
        ContextMenu menu = window.info.app.getContextMenu();
        List<MenuItem> items = menu.getItems();
        assertEquals(2, items.size());

        menu.select(items.get(0));
        assertFalse(host.shown(window));
        window.bringToFront();
        assertTrue(host.shown(window));

        menu.select(items.get(1));
        assertNull(Host.window("taskkiller"));
    }

    @Test
    public void checkableItemsToggleBeforeTheAppGetsThem() {
        List<MenuItem> got = new ArrayList<>();
        List<Boolean> states = new ArrayList<>();
        FloatingApp app = new FloatingApp() {
            @Override
            public View getView() {
                return new View(getContext());
            }

            @Override
            public boolean getIsMinimize() {
                return false;
            }

            @Override
            public void processContextMenu(MenuItem item) {
                got.add(item);
                states.add(item.isChecked());
            }
        };
        // openApp gives null at this point, with no service running. Sending "start" creates the
        // service, so the window can be built by hand around the anonymous app.
        FloatingWindow window = FloatingService.openApp(AppList.get(host.app, "clock"), new android.os.Bundle());
        assertNull(window);
        host.send("start", null);
        window = new FloatingWindow(host.service(), AppList.get(host.app, "clock"), app, new WindowSettings(null));
        window.show();

        ContextMenu menu = new ContextMenu(host.app, app);
        MenuItem check = new MenuItem(7, "keep");
        check.setChecked(false);
        MenuItem hidden = new MenuItem(5, "hidden");
        hidden.setHidden(true);
        MenuItem disabled = new MenuItem(6, "off");
        disabled.setDisabled(true);
        menu.addItem(check);
        menu.addItem(hidden);
        menu.addItem(disabled);
        List<MenuItem> items = menu.getItems();
        // All three items are listed in the order they were added, the hidden one included.
        assertEquals(3, items.size());
        assertEquals("keep", items.get(0).getText());

        // Selecting the disabled item delivers nothing. Each select of the checkable item flips
        // its check before processContextMenu sees it, so the app records true and then false.
        menu.select(disabled);
        menu.select(check);
        menu.select(check);
        assertEquals(Arrays.asList(check, check), got);
        assertEquals(Arrays.asList(true, false), states);
    }
}
