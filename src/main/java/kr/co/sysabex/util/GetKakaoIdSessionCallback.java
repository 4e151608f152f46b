/*
 * Kakao session callback for the login that getKakaoId starts. When the session opens, it asks the
 * interface to fetch the user profile. When opening fails, it logs the error and shows a short
 * toast that includes it.
 */
package kr.co.sysabex.util;

import android.util.Log;
import android.widget.Toast;

import com.kakao.auth.ISessionCallback;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;

class GetKakaoIdSessionCallback implements ISessionCallback {
    final WebViewInterface webViewInterface;

    GetKakaoIdSessionCallback(WebViewInterface webViewInterface) {
        this.webViewInterface = webViewInterface;
    }

    @Override
    public void onSessionOpened() {
        Log.d("sysabex", "kakaosession: getKakaoId() onSessionOpened ");

        // requestMe is posted to the web view's queue 500 ms later and is not run inside the
        // callback itself.
        webViewInterface.mAppView.postDelayed(() -> webViewInterface.requestMe(), 500);
    }

    @Override
    public void onSessionOpenFailed(final KakaoException exception) {
        Log.d("sysabex", "kakaosession: getKakaoId() onSessionOpenFailed   exception:" + exception);

        Logger.d("failed to get user info. msg=" + exception);
        Toast.makeText(webViewInterface.mContext, "오류가 발생하였습니다.(" + exception + ")", Toast.LENGTH_SHORT).show();
    }
}
