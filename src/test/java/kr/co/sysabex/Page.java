package kr.co.sysabex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.eltenor.appiron.android.AppIronServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import kr.co.sysabex.util.WebViewInterface;

/** The app started as from the launcher, seen from its web page: what the page calls on the bridge and gets back. */
final class Page implements AutoCloseable {
    final AppIronServer appIron;
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;
    final WebViewInterface bridge;

    Page() throws Exception {
        this(AppSetup.launcherIntent());
    }

    Page(Intent start) throws Exception {
        appIron = new AppIronServer().register("kr.co.sysabex", "5.0-44");
        AppSetup.pointAt(appIron);
        AppSetup.grantPermissions();
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        activity = controller.get();
        webView = AppSetup.webView(activity);
        bridge = (WebViewInterface) shadowOf(webView).getJavascriptInterface("android_send_message_to_native");
        idle();
    }

    /** the page's postMessage(JSON.stringify({promiseId, param:{sid, ...}})) */
    void post(String promiseId, String sid, String... keyValues) throws Exception {
        JSONObject param = new JSONObject().put("sid", sid);
        for (int i = 0; i < keyValues.length; i += 2) {
            param.put(keyValues[i], keyValues[i + 1]);
        }
        bridge.postMessage(new JSONObject().put("promiseId", promiseId).put("param", param).toString());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** the argument of the last page function called through loadUrl("javascript:fn('...')"), checking fn */
    JSONObject loaded(String function) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:" + function + "('";
        if (!url.startsWith(prefix)) {
            throw new AssertionError("last loaded: " + url);
        }
        return new JSONObject(url.substring(prefix.length(), url.length() - 3).replace("\\'", "'").replace("\\\\", "\\"));
    }

    /** the argument of the last page function called through evaluateJavascript("fn(\"...\");"), checking fn */
    JSONObject evaluated(String function) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null || !js.startsWith(function + "(")) {
            throw new AssertionError("last evaluated: " + js);
        }
        return new JSONObject(new JSONArray("[" + js.substring(function.length() + 1, js.length() - 2) + "]").getString(0));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Override
    public void close() {
        appIron.close();
    }
}
