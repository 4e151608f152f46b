package kr.co.sysabex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;
import com.eltenor.appiron.android.AppIronServer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import kr.co.sysabex.appiron.AppIronHelper;
import kr.co.sysabex.util.CommonCode;
import stubs.pms.PmsApiServer;

/** Shared by AppLauncher and the tests: points the app's settings at the stand-ins, as a device would have them. */
final class AppSetup {

    /**
     * The permissions the permission screen is expected to ask for; grantPermissions grants
     * exactly these.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Kept across calls so repeated pointAt calls reuse one server; it is never stopped here.
     */
    private static PmsApiServer pushApi;

    private AppSetup() {
    }

    /**
     * The AppIron check goes to the stand-in server; the push SDK's API server is a stand-in (unless the test has
     * pointed it at its own), never its built-in address; the main page is a local stand-in page; Wi-Fi is up.
     */
    static void pointAt(AppIronServer appIron) throws Exception {
        System.setProperty(AppIronHelper.CHECK_URL_SETTING, appIron.checkUrl());
        // Only when no URL is set, so a server a test set up itself stays in place.
        if (StringUtil.isEmpty(PMSUtil.getServerUrl(RuntimeEnvironment.getApplication()))) {
            if (pushApi == null) {
                pushApi = PmsApiServer.start();
            }
            PMSUtil.setServerUrl(RuntimeEnvironment.getApplication(), pushApi.url());
        }
        // A new temporary folder on each call, so each run writes its own index.html.
        File dir = Files.createTempDirectory("mainpage").toFile();
        Files.writeString(new File(dir, "index.html").toPath(), "<html><body>main page stand-in</body></html>");
        // setStatic cannot change a final field, so PROD_SERVER_IP and LOGIN_URL must stay
        // non-final and keep these names.
        setStatic(CommonCode.class, "PROD_SERVER_IP", "file://" + dir.getAbsolutePath());
        setStatic(CommonCode.class, "LOGIN_URL", "index.html");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Marks the active network as Wi-Fi.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear(); // its paths are those of an earlier test's app
        setStatic(Picasso.class, "singleton", null); // built on an earlier test's app
        // Runs Picasso's provider again so Picasso is built on this test's app after the reset
        // above.
        Robolectric.setupContentProvider(PicassoProvider.class, "kr.co.sysabex.com.squareup.picasso");
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("kr.co.sysabex", MainActivity.class.getName());
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.main_webview);
    }

    /** What the screen shows: the loaded page, the latest dialog and toast. */
    static String screen(MainActivity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("WebView loaded: ").append(shadowOf(webView(activity)).getLastLoadedUrl()).append('\n');
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed; only one still showing is reported.
        if (dialog != null && dialog.isShowing()) {
            sb.append("Dialog: ").append(shadowOf(dialog).getTitle()).append(" / ")
                    .append(shadowOf(dialog).getMessage()).append('\n');
        }
        // Only the most recent toast is shown; earlier ones are left out.
        if (ShadowToast.getLatestToast() != null) {
            sb.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones; a wrong
     * name throws NoSuchFieldException.
     */
    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Setting a static final field this way throws IllegalAccessException; value must fit the
     * field's type.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
