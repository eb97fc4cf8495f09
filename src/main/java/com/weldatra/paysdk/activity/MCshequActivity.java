/*
 * Shows a community page in a WebView whose address arrives later: onCreate sets the layout,
 * starts ShequLoader with handler, records the context, then sets up the header and WebView. When
 * handler receives message 257 with a non-empty String, that string is loaded as the page URL. The
 * WebView keeps all navigation inside itself and stops loading on certificate errors; the header
 * back arrow finishes the activity.
 */
package com.weldatra.paysdk.activity;

import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatra.paysdk.process.ShequLoader;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ResourceUtils;

/**
 * 社区
 *
 */
public class MCshequActivity extends ActivityGroup {

    /**
     * Assigned in onCreate before initWebView, which needs it for every ResourceUtils lookup.
     */
    Context context;

    private ListView listView = null;
    private WebView webView;
    private final String tag = "MCshequActivity";

    public MCshequActivity() {
    }

    /**
     * Created during construction on the activity's thread, so handleMessage runs there; the
     * webView check covers a message handled before initWebView has assigned the view.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 257:
                    LogUtil.info(tag, "SHEQU_URL_SUCCESS--------");
                    String shequUrl = (String) msg.obj;
                    // A null or empty URL is ignored, so nothing is loaded for it.
                    if (!TextUtils.isEmpty(shequUrl)) {
                        if (webView != null) {
                            webView.loadUrl(shequUrl);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private void initWebView() {

        TextView title = (TextView) findViewById(ResourceUtils.getViewId(context,
                "tv_mch_header_title"));
        title.setText("社区");
        ImageView iv_back = (ImageView) findViewById(ResourceUtils.getViewId(context,
                "iv_mch_header_back"));
        iv_back.setVisibility(View.VISIBLE);
        // backClickListener is a field initialised during construction, so it already exists here
        // although it is declared further down.
        iv_back.setOnClickListener(backClickListener);

        webView = (WebView) findViewById(ResourceUtils.getViewId(context,
                "shequwebview"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(100000000);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.supportMultipleWindows();
        webSettings.setAllowContentAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        webView.requestFocus(View.FOCUS_DOWN);
        // Remote debugging of page content is switched on only on KitKat or later and only for
        // debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.i(tag, "web view debug------:  ");
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(new WebViewClient() {

            // Returning false from both overloads lets the WebView load every link itself instead
            // of the host app taking it; the second overload is the one used from Lollipop on.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(tag, "shouldOverrideUrlLoading  1");
                return false;
            }
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                Log.i(tag,
                        "shouldOverrideUrlLoading  2 scheme:"
                                + request.getUrl().getScheme());
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(tag, "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(tag, "onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request, WebResourceError error) {
                // Load errors are only logged before the default handling runs.
                Log.i(tag, "onReceivedError");
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                Log.i(tag, "onReceivedSslError");
                // 证书校验失败时不再继续加载
                handler.cancel();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils
                .getLayoutId(this, "activity_mch_shequ"));
        // The loader gets handler before the WebView is set up; the URL it delivers is applied
        // only when handler processes the message.
        ShequLoader loader = new ShequLoader();
        loader.load(handler);
        context = this;
        LogUtil.info(tag, "fun#onCreate--------");
        initWebView();

    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back only finishes this activity; no other state is touched.
            MCshequActivity.this.finish();
        }
    };


}
