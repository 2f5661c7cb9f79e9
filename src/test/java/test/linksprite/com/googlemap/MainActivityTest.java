/*
 * Tests MainActivity after a real login. The device list must fill from the server, a tapped row
 * must open MapsActivity with that row's deviceid and the jwt, and the add button must open
 * AddDevActivity with the jwt. With no active network, the screen must toast and queue nothing.
 */
package test.linksprite.com.googlemap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends CloudTest {

    @Test
    public void listsTheDevicesAndOpensOneOnTheMapOrTheScanner() throws Exception {
        Intent intent = login();
        String jwt = intent.getStringExtra("jwt");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.device_list);
        // The wait continues until at least the two seeded devices are listed, because the list
        // fills asynchronously.
        waitFor(() -> list.getCount() >= 2);
        assertEquals("Car", list.getItemAtPosition(0));
        assertEquals("Bike", list.getItemAtPosition(1));

        // Row 1 is Bike, so through the parallel list it must yield deviceid "100002".
        shadowOf(list).performItemClick(1);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("100002", map.getStringExtra("deviceid"));
        assertEquals(jwt, map.getStringExtra("jwt"));

        activity.findViewById(R.id.add_device).performClick();
        // getNextStartedActivity removes each intent it returns, so this call yields the intent
        // started by the add button, not the earlier map intent.
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddDevActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(jwt, add.getStringExtra("jwt"));
    }

    @Test
    public void offlineToastsAndQueuesNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The jwt value does not matter here, because no request is expected to go out.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("jwt", "none")).setup();
        pause();
        // The toast text is checked exactly as the app produces it.
        assertEquals("无网", ShadowToast.getTextOfLatestToast());
        assertEquals(0, queued.get());
    }
}
