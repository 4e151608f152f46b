package kr.co.sysabex.util;

import android.webkit.WebViewClient;

/** The app's WebViewClient; MainActivity overrides what it handles. */
public class MeritzWebViewClient extends WebViewClient {
}
