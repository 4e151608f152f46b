package kr.co.sysabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drataro.sdk.PMS;
import com.eltenor.appiron.android.AppIronServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.sysabex.appiron.AppIronHelper;
import stubs.pms.PmsApiServer;

/**
 * The start (see README): runs the app in Robolectric as Android would from the launcher, with the stand-in servers
 * from stubs/, and prints what the screen shows. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        PmsApiServer pushApi = PmsApiServer.start();
        // The AppIron server is closed by the try; the push server is not one of its resources, so
        // finally stops it.
        try (AppIronServer appIron = new AppIronServer().register("kr.co.sysabex", "5.0-44")) {
            AppSetup.pointAt(appIron);
            PMS.getInstance(RuntimeEnvironment.getApplication()).setServerUrl(pushApi.url());
            System.out.println("AppIron stand-in server: " + appIron.checkUrl());
            System.out.println("Push API stand-in server: " + pushApi.url());

            MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppSetup.launcherIntent()).setup().get();
            // Runs the work posted to the main thread so the AppIron result is in place before it
            // is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("AppIron check: " + AppIronHelper.getAppironResult()
                    + " session " + AppIronHelper.getAppironSessionId());

            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only when the permission screen was started: permissions are granted first, then
            // RESULT_OK is fed back as if the user allowed them.
            if (next != null && PermissionCheckActivity.class.getName().equals(next.getComponent().getClassName())) {
                System.out.println("Permission screen asked for: " + String.join(", ", AppSetup.PERMISSIONS));
                AppSetup.grantPermissions();
                System.out.println("(the user allows them)");
                shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
            }
            System.out.print(AppSetup.screen(activity));
        } finally {
            pushApi.stop();
        }
    }
}
