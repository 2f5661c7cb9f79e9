package test.linksprite.com.googlemap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;

import devicecloud.DeviceCloudServer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Points the app at the device-cloud stand-in, started once on loopback from its seed file, and
 * counts the requests the app queues.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {
    static final String EMAIL = "user@example.com";
    static final String PASSWD = "secret1";
    static final AtomicInteger queued = new AtomicInteger();

    static {
        try {
            System.setProperty("devicecloud.url", new DeviceCloudServer("stubs/devicecloud/seed.json").start());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void countRequests() {
        queued.set(0);
        HttpUtils.mRequestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.incrementAndGet();
            }
        });
    }

    /** Idles the main looper in short real sleeps until done holds, as replies come on Volley's thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }

    /** Gives a request that should not have been sent the time to be queued. */
    static void pause() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static LoginActivity typeLogin(String email, String passwd) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(passwd);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    /** Logs in from the launcher and returns the intent it opens MainActivity with. */
    static Intent login() throws InterruptedException {
        LoginActivity activity = typeLogin(EMAIL, PASSWD);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
