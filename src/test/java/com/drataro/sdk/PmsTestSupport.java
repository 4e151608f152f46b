package com.drataro.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.db.PMSDB;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.pms.PmsApiServer;

/** Shared steps of the push SDK tests: a fresh SDK per test, pointed at the stand-in server, and waiting on replies. */
public class PmsTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** drops the SDK's singletons of an earlier test (they hold that test's context and database) */
    public static void reset() throws Exception {
        // The names must match the SDK's static fields, or getDeclaredField throws
        // NoSuchFieldException.
        for (Object[] f : new Object[][]{{PMS.class, "instancePms"}, {PMSDB.class, "instance"}, {PMSPopup.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // The target is null because the fields are static.
            field.set(null, null);
        }
    }

    /** the SDK as the app sets it up, pointed at the server */
    public static PMS pms(PmsApiServer server, String custId) {
        PMS pms = PMS.getInstance(app(), "sender-1");
        pms.setServerUrl(server.url());
        pms.setCustId(custId);
        return pms;
    }

    /** runs the main looper until the condition holds (replies are delivered there) */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Waiting gives up and fails the test after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Replies are posted to the main looper and run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
        // One more idle runs the work queued along with the reply that ended the wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a callback keeping the code and reply of its first call */
    public static class Reply implements APIManager.APICallback {
        public final AtomicReference<String> code = new AtomicReference<>();
        public JSONObject json;
        public int calls;

        @Override
        public void response(String code, JSONObject json) {
            this.json = json;
            calls++;
            // Only the first code is kept, while json and calls follow every call. A null code is
            // stored as "null", so await still ends.
            this.code.compareAndSet(null, String.valueOf(code));
        }

        public String await() throws InterruptedException {
            until(() -> code.get() != null);
            return code.get();
        }
    }
}
