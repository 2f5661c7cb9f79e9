/*
 * Tests the add-device screen against the local device-cloud server after a real login. The tests
 * feed QR codes to the scanner's camera, fill the form and press next, then check the fields, the
 * dialogs and the MainActivity intent that follows, including the jwt it carries. The tests cover
 * a good code, a wrong key, an empty name, a missing network and malformed codes.
 */
package test.linksprite.com.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class AddDevActivityTest extends CloudTest {
    /**
     * This holds the jwt from login, so nextScreen can check that the same token is passed on to
     * MainActivity.
     */
    private String jwt;

    private ActivityController<AddDevActivity> open() throws Exception {
        jwt = login().getStringExtra("jwt");
        // setup runs create, start and resume, so the scanner has opened its camera by the time
        // the test scans.
        return Robolectric.buildActivity(AddDevActivity.class, new Intent().putExtra("jwt", jwt)).setup();
    }

    /** Shows the QR code of text to the camera once auto-scan has started, 500 ms after resume. */
    private static void scan(AddDevActivity activity, String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The frame must reach the camera the scanner registered its callback on, so that camera
        // is read from the scanner's private fields by reflection.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mQRCodeScanSupport"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn as a square whose side equals the preview height, placed at the
        // top-left of the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // The frame size of width*height*3/2 fits a luminance plane followed by half as many
        // chroma bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes. Filling with
        // 255 makes the background white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                // Luminance is row-major, at index y*width+x. A dark module becomes 0 (black) and
                // a light one stays 255.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // This hands the frame to the one-shot callback set by the scan task. The decoded text is
        // posted to the main looper, which the following idle runs.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AddDevActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void fill(AddDevActivity activity, String deviceid, String key, String name) {
        ((EditText) activity.findViewById(R.id.macField)).setText(deviceid);
        ((EditText) activity.findViewById(R.id.keyField)).setText(key);
        ((EditText) activity.findViewById(R.id.nameField)).setText(name);
        activity.findViewById(R.id.qr_next_button).performClick();
    }

    private Intent nextScreen(AddDevActivity activity) throws Exception {
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(jwt, next[0].getStringExtra("jwt"));
        return next[0];
    }

    @Test
    public void scannedCodeAddsTheDeviceUnderTheTypedName() throws Exception {
        AddDevActivity activity = open().get();
        // A code of the form "ID=<deviceid>,KY=<key>" is expected to fill the deviceid and key
        // fields separately.
        scan(activity, "ID=100003,KY=k5c6");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.afterScanContainer).getVisibility());
        assertEquals("100003", text(activity, R.id.macField));
        assertEquals("k5c6", text(activity, R.id.keyField));

        fill(activity, "100003", "k5c6", "Dog");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextScreen(activity)).setup().get();
        ListView list = (ListView) main.findViewById(R.id.device_list);
        // The list is expected to grow to three entries, with the newly added device last.
        waitFor(() -> list.getCount() == 3);
        assertEquals("Dog", list.getItemAtPosition(2));
    }

    @Test
    public void wrongKeyShowsTheCloudsErrorAndConfirmingMovesOn() throws Exception {
        AddDevActivity activity = open().get();
        fill(activity, "100003", "zzzz", "Dog");
        // The wait checks for the error type rather than for any dialog, because an earlier dialog
        // of another type can be the latest one before the reply arrives.
        waitFor(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == SweetAlertDialog.ERROR_TYPE);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("wrong apikey", dialog.getTitleText());
        // Confirming the error still moves on to MainActivity with the jwt.
        dialog.findViewById(R.id.confirm_button).performClick();
        nextScreen(activity);
    }

    @Test
    public void emptyNameOrNoNetworkSendsNothingAndLeavesNoLoadingDialog() throws Exception {
        AddDevActivity activity = open().get();
        // The counter is reset after open, so the login request is not counted.
        queued.set(0);
        // A name made only of spaces is expected to count as empty, so nothing is queued and no
        // dialog appears.
        fill(activity, "100003", "k5c6", " ");
        pause();
        assertEquals(0, queued.get());
        assertNull(ShadowDialog.getLatestDialog());

        // Without an active network, NetWorkConnectionsUtils reports unavailable.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(activity, "100003", "k5c6", "Dog");
        // The first dialog shown must no longer be showing, and the latest one must be an error.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(SweetAlertDialog.ERROR_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType());
    }

    @Test
    public void codeWithoutCommaOrWithShortPartLeavesTheFields() throws Exception {
        ActivityController<AddDevActivity> controller = open();
        AddDevActivity activity = controller.get();
        scan(activity, "ID=100003");
        // Pause releases the camera and resume opens a new one, so the second code goes to a
        // freshly opened camera.
        controller.pause().resume();
        scan(activity, "ID=,KY=k5c6");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.afterScanContainer).getVisibility());
        // Neither a code without a comma nor one with an empty part fills the fields, although the
        // after-scan container is shown.
        assertEquals("", text(activity, R.id.macField));
        assertEquals("", text(activity, R.id.keyField));
    }
}
