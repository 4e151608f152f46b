/*
 * Shows a web page's full-screen view, such as video, inside the host Activity. It wraps the view
 * in a black, touch-swallowing holder on the window's decor view, sets FLAG_FULLSCREEN, and saves
 * the requested orientation. onHideCustomView reverses each step and restores that orientation. A
 * non-null mCustomView marks that a view is showing, so a second show is refused and a hide
 * without a show does nothing.
 */
package kr.co.sysabex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class FullscreenableChromeClient extends WebChromeClient {

    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;
    private FrameLayout mFullscreenContainer;
    private Activity mActivity = null;

    /**
     * One shared MATCH_PARENT params object sizes both the holder inside the decor view and the
     * page's view inside the holder.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Leaves mActivity null, so a later show on SDK 14 or above would throw when it reads the
     * orientation.
     */
    FullscreenableChromeClient() {

    }

    public FullscreenableChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.e("FullscreenableChomeClient","onShowCustomView1");
        if(Build.VERSION.SDK_INT >= 14) {
            if (mCustomView != null) {
                // Only one custom view at a time: a second request is dismissed at once through
                // its own callback.
                callback.onCustomViewHidden();
                return;
            }

            mOriginalOrientation = mActivity.getRequestedOrientation();
            // The cast assumes the decor view is a FrameLayout, which is how the holder can be
            // layered over the whole window.
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            mFullscreenContainer = new FullscreenHolder(mActivity);
            mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
            mCustomView = view;
            setFullscreen(true);
            // Kept so onHideCustomView can tell the WebView the view is gone.
            mCustomViewCallback = callback;
        }

        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        Log.e("FullscreenableChomeClient","onShowCustomView2");
        // The requested orientation is ignored; both overloads take the same path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        Log.e("FullscreenableChomeClient","onHideCustomView");
        if (mCustomView == null)
            return;

        // Runs before mCustomView is cleared, so setFullscreen can still reset the view's system
        // UI visibility.
        setFullscreen(false);
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();
        mActivity.setRequestedOrientation(mOriginalOrientation);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Returns a 50x50 ARGB bitmap, which starts fully transparent, as the poster image.
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }

    private void setFullscreen(boolean enabled) {
        Window win = mActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(0);
            }
        }
        win.setAttributes(winParams);
    }

    private static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Returning true consumes every touch, so nothing reaches the page beneath while full
            // screen is shown.
            return true;
        }

    }
}
