/*
 * Tests the login screen against the local device-cloud server. A wrong password shows the
 * server's error text and keeps the screen open. A successful login opens MainActivity with a
 * non-empty jwt and prefills both fields on the next start. An empty password queues no request.
 */
package test.linksprite.com.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends CloudTest {

    @Test
    public void wrongPasswordShowsTheCloudsErrorAndStays() throws Exception {
        LoginActivity activity = typeLogin(EMAIL, "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlertType());
        assertEquals("wrong email or password", dialog.getTitleText());
        // The error path returns before storing or navigating, so no intent is started and the
        // activity is not finishing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginOpensMainWithJwtAndIsRememberedAtNextStart() throws Exception {
        Intent next = login();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getStringExtra("jwt").isEmpty());

        // A new instance reads back the preferences that the successful login above stored.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(EMAIL, ((EditText) again.findViewById(R.id.email)).getText().toString());
        assertEquals(PASSWD, ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        typeLogin(EMAIL, "");
        // The pause gives any wrongly sent request time to be queued before the count is checked.
        pause();
        assertEquals(0, queued.get());
    }
}
