/*
 * Tests the map screen against the local device-cloud server. Each test grants location, logs in,
 * opens a device, captures the map through getMapAsync and advances main-looper time to trigger
 * polls. A valid fix must set my-location, the camera target and one marker. Battery text and
 * image must follow the level. A failing poll is retried every 20 s until the screen is destroyed.
 * Two concurrent device-info requests must each get their own reply.
 */
package test.linksprite.com.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import test.linksprite.com.googlemap.APP.App;

public class MapsActivityTest extends CloudTest {
    private MapsActivity activity;
    private GoogleMap map;

    /** Opens the device as MainActivity does and lets the first poll, 1 s after start, be queued. */
    private ActivityController<MapsActivity> open(String deviceid) throws Exception {
        // Fine location is granted before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent().putExtra("deviceid", deviceid).putExtra("jwt", login().getStringExtra("jwt"));
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        activity = controller.get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map = googleMap);
        // The counter is reset after login and setup, so only polls are counted.
        queued.set(0);
        // Advancing one second of looper time lets the first poll, which is due 1 s after start,
        // be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    private void track(String deviceid) throws Exception {
        open(deviceid);
        // A non-empty battery text marks the first poll reply as handled.
        waitFor(() -> battery().length() > 0);
    }

    /** Lets the next poll, 20 s on, be queued. */
    private static void nextPoll() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The extra real pause lets the request queued by the looper advance go out and its reply
        // arrive.
        pause();
    }

    private String battery() {
        return ((TextView) activity.findViewById(R.id.tv_enery)).getText().toString();
    }

    private int batteryImage() {
        // This gives the resource id the battery image was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.top_text)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void validFixMovesTheMapToTheConvertedPosition() throws Exception {
        track("100001");
        // The same point must reach my-location, the camera target and the single marker.
        // My-location is set only when the location source is activated while my-location is
        // enabled.
        assertEquals(31.1748, map.getMyLocation().getLatitude(), 1e-6);
        assertEquals(121, map.getMyLocation().getLongitude(), 1e-6);
        assertEquals(31.1748, map.getCameraTarget().latitude, 1e-6);
        assertEquals(121, map.getCameraTarget().longitude, 1e-6);
        assertEquals(1, map.getMarkers().size());
        assertEquals(31.1748, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals("76%", battery());
        // The image follows the battery level: 76% gives anim4 here, and 25% gives anim2 below.
        assertEquals(R.drawable.anim4, batteryImage());
    }

    @Test
    public void noValidFixShowsOnlyTheBattery() throws Exception {
        track("100002");
        assertEquals("25%", battery());
        assertEquals(R.drawable.anim2, batteryImage());
        // Without a valid fix there is no my-location and no marker, only the battery display.
        assertNull(map.getMyLocation());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void aFailedPollIsRetriedUntilTheMapCloses() throws Exception {
        ActivityController<MapsActivity> controller = open("100009");
        // The latest dialog no longer showing marks the first failed poll as handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        nextPoll();
        // The count of two is the first poll plus one retry 20 s later.
        assertEquals(2, queued.get());
        controller.pause().stop().destroy();
        nextPoll();
        // After destroy no poll is queued, so the count stays at two.
        assertEquals(2, queued.get());
    }

    @Test
    public void deviceInfoAskedTogetherAnswersEachDevice() throws Exception {
        String jwt = login().getStringExtra("jwt");
        Set<String> answered = new HashSet<>();
        HttpUtils http = ((App) RuntimeEnvironment.getApplication()).getHttpUtils();
        // Both requests are in flight together, with no error listener. Each reply is recorded by
        // its own deviceid.
        http.getHttpDevinfo(reply -> answered.add(reply.optString("deviceid")), null, "100001", jwt);
        http.getHttpDevinfo(reply -> answered.add(reply.optString("deviceid")), null, "100002", jwt);
        // A set of size two shows that each device got its own answer, not one reply delivered
        // twice.
        waitFor(() -> answered.size() == 2);
    }
}
