package kr.co.sysabex;

import static com.drataro.sdk.PmsTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.imageio.ImageIO;

/** The in-app browser (MoaTvActivity), started by name or by an inappview:// link. */
@RunWith(RobolectricTestRunner.class)
public class MoaTvTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static MoaTvActivity open(Intent intent) {
        return Robolectric.buildActivity(MoaTvActivity.class, intent).setup().get();
    }

    private MoaTvActivity open(String url) {
        return open(new Intent(app, MoaTvActivity.class).putExtra("url", url));
    }

    private static WebView web(MoaTvActivity activity) {
        return activity.findViewById(R.id.main_webview);
    }

    private MoaTvActivity link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        assertEquals(MoaTvActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return open(intent.setClassName(app, MoaTvActivity.class.getName()));
    }

    @Test
    public void inAppViewLinkShowsItsDomainAndPlainLinksGoToTheBrowser() {
        MoaTvActivity tv = link("inappview://?url=#www.example.com/page?a=1");
        assertEquals("www.example.com", ((TextView) tv.findViewById(R.id.top_title)).getText().toString());
        assertEquals("http://www.example.com/page?a=1", shadowOf(web(tv)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                link("inappview://?url=#https://www.youtube.com/watch?v=1").getRequestedOrientation());

        MoaTvActivity plain = link("inappview://?url=www.example.com/x");
        assertEquals("http://www.example.com/x", Page.nextStarted().getDataString());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void linksLoadInsideUntilTheAppHomeLinkAndCloseEndsTheBrowser() {
        MoaTvActivity tv = open("https://moatv.example/list");
        assertEquals("https://moatv.example/list", shadowOf(web(tv)).getLastLoadedUrl());
        assertTrue(shadowOf(web(tv)).getWebViewClient().shouldOverrideUrlLoading(web(tv), "https://moatvstream.example/v.m3u8"));
        assertEquals("https://moatvstream.example/v.m3u8", shadowOf(web(tv)).getLastLoadedUrl());
        shadowOf(web(tv)).getWebViewClient().shouldOverrideUrlLoading(web(tv), "sagapp://home");
        assertTrue(tv.isFinishing());

        MoaTvActivity other = open("https://moatv.example/list");
        other.findViewById(R.id.btn_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void backGoesBackThenAsksOnceMoreAndLeavesFullscreenVideoAlone() {
        MoaTvActivity tv = open("https://moatv.example/list");
        WebChromeClient chrome = shadowOf(web(tv)).getWebChromeClient();
        View video = new View(tv);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(tv.getWindow().getDecorView(), video.getParent());
        tv.onBackPressed();
        assertFalse(tv.isFinishing());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(null, video.getParent());

        shadowOf(web(tv)).setCanGoBack(true);
        tv.onBackPressed();
        assertEquals(1, shadowOf(web(tv)).getGoBackInvocations());
        shadowOf(web(tv)).setCanGoBack(false);
        tv.onBackPressed();
        assertEquals("한번 더 누르면 영업지원으로 이동합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(tv.isFinishing());
        tv.onBackPressed();
        assertTrue(tv.isFinishing());
    }

    /** a long press on a picture: save, copy its address, share it (the picture from a local server) */
    @Test
    public void imageMenuSavesCopiesAndSharesThePicture() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        ((Map<?, ?>) AppSetup.getStatic(FileProvider.class, "sCache")).clear(); // as AppSetup.pointAt does
        AppSetup.setStatic(Picasso.class, "singleton", null);
        Robolectric.setupContentProvider(PicassoProvider.class, "kr.co.sysabex.com.squareup.picasso");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png";
        try {
            MoaTvActivity tv = open("https://moatv.example/list");
            shadowOf(web(tv)).setHitTestResult(shadowOf(web(tv)).createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            ContextMenu menu = new Menu(tv);
            tv.onCreateContextMenu(menu, web(tv), null);

            ((RoboMenuItem) menu.getItem(0)).click();
            DownloadManager downloads = app.getSystemService(DownloadManager.class);
            assertEquals(1, shadowOf(downloads).getRequestCount());
            assertEquals("다운로드 했습니다.", ShadowToast.getTextOfLatestToast());
            ((RoboMenuItem) menu.getItem(1)).click();
            assertEquals(url, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
            ((RoboMenuItem) menu.getItem(2)).click();
            Intent[] chooser = {null};
            until(() -> {
                Page.wait(1); // Picasso hands its result on after a delay on its own thread
                return (chooser[0] = Page.nextStarted()) != null;
            });
            Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("kr.co.sysabex.provider", shared.getAuthority());
        } finally {
            server.stop(0);
        }
    }

    /** the menu Android hands to onCreateContextMenu */
    private static class Menu extends RoboMenu implements ContextMenu {
        Menu(android.content.Context context) {
            super(context);
        }

        public ContextMenu setHeaderTitle(int id) {
            return this;
        }

        public ContextMenu setHeaderTitle(CharSequence title) {
            return this;
        }

        public ContextMenu setHeaderIcon(int id) {
            return this;
        }

        public ContextMenu setHeaderIcon(android.graphics.drawable.Drawable icon) {
            return this;
        }

        public ContextMenu setHeaderView(View view) {
            return this;
        }

        public void clearHeader() {
        }
    }
}
