/*
 * Opens a web payment page with a fixed order name and reports the page's outcome back to the
 * game. onCreate reads session, game and user values from UserManager and GameInfo, and checks
 * whether WeChat is installed through AppInstallChecker. It builds a query string from these
 * values, configures the WebView, exposes AddPtbJsBridge to the page and then loads the page. From
 * there the page drives the flow: it calls PayResult through the bridge, which maps the code to a
 * string and closes the activity through finishWithResult. Links whose address starts with weixin
 * are handed to the system as view intents.
 */
package com.weldatra.paysdk.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.core.PayManager;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.core.check.AppInstallChecker;
import com.weldatra.paysdk.utils.ResourceUtils;

import java.net.URLEncoder;

public class MCH5AddPtbMoneyActivity extends MCBaseActivity {

    /**
     * Holds the activity itself, set first in onCreate, and used for the resource and install
     * lookups.
     */
    private Context context;
    private WebView webView;
    private String logTag = "MCH5AddPtbMoneyActivity---";

    /**
     * Passes result to the callback registered in PayManager, if there is one, and then always
     * finishes the activity. With no callback the result is dropped, but the activity still
     * closes.
     */
    public void finishWithResult(String result) {
        if (PayManager.getInstance().getCallback() != null) {
            PayManager.getInstance().getCallback().callback(result);
        }
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(logTag, "dispatchKeyEvent");
        if (event.getAction() == KeyEvent.ACTION_UP) {
            webView.loadUrl("javascript:javaCallJsBack('" + "点击了返回按钮" + "'" + ")");
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout and view are looked up by name at runtime, so the layout activity_mch_h5pay
        // must contain a view named h5webview.
        int pageId = ResourceUtils.getLayoutId(this, "activity_mch_h5pay");
        View view = LayoutInflater.from(this).inflate(pageId, null);
        boolean isAppInstalled = AppInstallChecker.isWeixinInstalled(context);
        // The page receives haveWeixin as 1 when WeChat is installed and 0 otherwise.
        int isHaveWx = isAppInstalled ? 1 : 0;
        setContentView(view);
        final String sessionId = UserManager.getInstance().getSessionId();
        final String gamePtId = GameInfo.getInstance().getGameId();
        final String gameAppId = GameInfo.getInstance().getGameAppId();
        final String userId = UserManager.getInstance().dataStore.getUserId();//用户id
        String gameName = GameInfo.getInstance().getGameName();
        String promote_account = GameInfo.getInstance().getPromoteAccount();
        webView = view.findViewById(ResourceUtils.getViewId(context, "h5webview"));
        // Only account, game_name and promote_account are URL-encoded; game_id, game_appid and
        // user_id are appended as they are, and order_name is a fixed literal. String.valueOf
        // turns null into the text "null" before encoding, so a missing session gives
        // account=null.
        String data = "account=" + URLEncoder.encode(String.valueOf(sessionId)) + "&order_name=" + "平台币充值" + "&game_id=" + gamePtId + "&game_appid=" + gameAppId + "&game_name=" + URLEncoder.encode(String.valueOf(gameName)) + "&user_id=" + userId + "&haveWeixin=" + isHaveWx + "&promote_account=" + URLEncoder.encode(String.valueOf(promote_account));
        String encodedata = URLEncoder.encode(data);
        Log.i(logTag, "Urls------data:  " + data + " encodedata:" + encodedata);
        // The query string is appended to the fixed page address without further encoding.
        String url = "https://sdk11.paysdk.example/Public/H5/sdk_pay.html?" + data;
        Log.i(logTag, "Urls------:  " + url);

        WebSettings webSetting = webView.getSettings();
        // JavaScript must be enabled, or neither the page nor the Android bridge works.
        // LOAD_NO_CACHE makes each load fetch from the network instead of using cached copies.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setAppCacheEnabled(true); // HTML5 cache
        webSetting.setAppCacheMaxSize(100000000);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(true);//展示缩放控件
        webSetting.setDomStorageEnabled(true);//web storage
        webSetting.supportMultipleWindows();
        webSetting.setAllowContentAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);//缩放至屏幕大小
        webSetting.setSavePassword(true);
        webSetting.setSaveFormData(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        webView.requestFocus(View.FOCUS_DOWN);

        // Page script sees this object as window.Android. On API 17 and later only the
        // @JavascriptInterface methods can be called from the page.
        webView.addJavascriptInterface(new AddPtbJsBridge(), "Android");//在java中注入类的实例
        // Remote debugging of web content is switched on only for debuggable builds on KitKat or
        // later, where this method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.i(logTag, "web view debug------:  ");
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                Log.i(logTag, "onPageFinished");
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                Log.i(logTag, "onPageStarted");
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                Log.i(logTag, "onReceivedError");
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                Log.i(logTag, "onReceivedSslError");
                // Any certificate error cancels the request, so a page with an SSL error never
                // loads.
                sslErrorHandler.cancel();
            }

            // weixin: links are handed to the WeChat app
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Used on API 24 and later. When the scheme starts with weixin, the URL is
                // launched as ACTION_VIEW and true is returned, so the WebView does not load it.
                // Any other URL returns false and loads inside the WebView.
                Log.i(logTag, "shouldOverrideUrlLoading  2 ");
                Uri uri = request.getUrl();
                boolean overrided = false;
                Log.i(logTag, "shouldOverrideUrlLoading  2 scheme:" + uri.getScheme());
                if (uri.getScheme().startsWith("weixin")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    overrided = true;
                }
                return overrided;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Used on older API levels. It checks the prefix of the whole URL string instead
                // of a parsed scheme.
                Log.i(logTag, "shouldOverrideUrlLoading  1");
                boolean overrided = false;
                if (url.startsWith("weixin")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    overrided = true;
                }
                return overrided;
            }
        });
        //在web控件中打开网页地址
        webView.loadUrl(url);
    }

    /**
     * These lifecycle overrides only log and then delegate to the superclass.
     */
    @Override
    protected void onPause() {
        Log.i(logTag, "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }


    @Override
    protected void onResume() {
        Log.i(logTag, "onResume");
        super.onResume();

    }


    @Override
    protected void onStop() {
        Log.i(logTag, "onStop");
        super.onStop();

    }

    /**
     * An inner class, so its calls reach the activity's finishWithResult. The page's script calls
     * these methods on a WebView background thread, not on the UI thread.
     */
    class AddPtbJsBridge {
        @JavascriptInterface
        public void PayResult(int result, String data) {
            Log.i(logTag, "PayResult code:" + result + " msg:" + data);
            if (result == -1) {
                finishWithResult("-1");
            } else if (result == 0) {
                finishWithResult("0");
            } else if (result == 1) {
                finishWithResult("1");
            } else {
                finishWithResult("2");
            }
        }

        @JavascriptInterface
        public void showToast(String data) {
            Toast.makeText(MCH5AddPtbMoneyActivity.this, data, Toast.LENGTH_LONG).show();
        }
    }
}
