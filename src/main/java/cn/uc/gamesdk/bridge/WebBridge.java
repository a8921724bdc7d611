package cn.uc.gamesdk.bridge;

import android.webkit.WebView;

/** Every SDK UI page loads through here. */
public class WebBridge {
    private static boolean clearRamCache;

    /** The next page load clears the WebView's RAM cache, once. */
    public static void toClearWebviewRAMCacheOnce() {
        clearRamCache = true;
    }

    public static void loadUrl(WebView webView, String url) {
        if (clearRamCache) {
            clearRamCache = false;
            webView.clearCache(false);
        }
        webView.loadUrl(url);
    }
}
