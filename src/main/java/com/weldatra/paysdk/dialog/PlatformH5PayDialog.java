/*
 * Drives an in-app purchase dialog: it shows the order, lets the player pick platform coins,
 * weixin or alipay, and then runs the chosen payment inside a WebView loaded from the configured
 * H5 SDK URL. The page calls back through the JsBridge object exposed as "Android", and payment
 * app URLs are caught in the WebViewClient and sent to external apps. When the player returns,
 * onResume either shows the weixin confirmation panel or starts a short polling countdown. Every
 * outcome funnels through reportPayResult and finishPay. The flag fields plus the static ptbNum,
 * payStage and ptbNumView are shared state read by these callbacks.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.app.b;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.OrderInfo;
import com.weldatra.paysdk.core.PayManager;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.core.UserInfoFetcher;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.core.PayStatus;
import com.weldatra.paysdk.core.check.AppInstallChecker;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.storage.UserPrefs;
import com.weldatra.paysdk.entity.PtbResult;
import com.weldatra.paysdk.process.PtbMoneyQuery;
import com.weldatra.paysdk.utils.ResourceUtils;
import com.weldatra.paysdk.utils.LogUtil;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The static fields below are shared by every instance, so a second dialog sees the coin balance,
 * the stage and the balance view left by the first.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlatformH5PayDialog
        extends DialogFragment
{
    /**
     * Also used as the fragment tag in showDialog.
     */
    private String logTag = "PlatformH5PayDialog--";
    private Context context;

    /**
     * Back-key presses are forwarded here only when it is non-null; the dialog consumes them
     * either way.
     */
    private DialogInterface.OnKeyListener keyListener;
    private RelativeLayout couponLayout,balanceLayout,ptbLayout;
    private ImageView closeImage,backImage,loadingImage;
    private LinearLayout loadingLayout, mainPayLayout,selectPayLayout,zfbLoadingLayout,wxResultLayout;
    private Button wxResultOkButton, wxResultCancelButton, affirmButton;
    private WebView webView;
    private RelativeLayout payTypeLayout;
    private ProgressBar loadingProgressBar;
    private TextView goodsNameText;
    public TextView amountText,currentPayText,loadingText;
    /**
     * Static so that handlePtbResult can update whichever balance view was inflated last; it is
     * null until onCreateView runs, hence the null check there.
     */
    public static TextView ptbNumView;

    boolean alipayStatusFlag = false;
    int countdownLimit = 5;

    /**
     * Platform coin balance, written by handlePtbResult and by the stored value read when the
     * pay-type panel opens; compared against the order amount before coins can be chosen.
     */
    public static float ptbNum = 0F;
    /**
     * 0 after the confirm button loads the page, 1 when the String overload of
     * shouldOverrideUrlLoading ran, 2 when the request overload ran; onResume polls only at stage
     * 1.
     */
    public static int payStage = 0;//支付阶段
    /**
     * 0 means platform coins, 1 weixin, 2 alipay; it indexes payIconNames and is sent as
     * payMoneyType, so it must stay within 0 to 2.
     */
    private int payType = 1;
    /**
     * Set once the payment page is loaded, and read by onResume to decide whether the player is
     * coming back from a payment app.
     */
    private boolean inPay = false;
    /**
     * Set when the alipay interceptor reports a non-9000 code, so that a later onResume also runs
     * finishPay.
     */
    private boolean payCancelRespose = false;
    /**
     * True only between a tap on the weixin result OK button and the page's PayResult; it blocks
     * repeated queries and gates which results are acted on.
     */
    private boolean waitingResult = false;
    /**
     * Drawable names looked up by name, in payType order: coins, weixin, alipay.
     */
    String[] payIconNames = new String[]{"mch_ico_80_ptb_icon","recharge_icon_wechatpay","recharge_icon_alipay"};
    /**
     * Filled by the page through WXOrderCache; an empty value makes the OK button refuse to query.
     */
    public String wxOrderNo = "";
    public String wxOrderCode = "";
    /**
     * The countdown handler sends a queryOrder call only while this is non-empty.
     */
    public String zfbOrderNo = "";

    int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * The system re-creates the fragment through this constructor, leaving context null until
     * onCreate fills it from the host activity.
     */
    public PlatformH5PayDialog() {}

    @SuppressLint("ValidFragment")
    public PlatformH5PayDialog(Context context){
        this.context = context;
    }

    /**
     * Points this launcher at the context and returns a fresh dialog bound to the same context;
     * the fresh instance is the one that is shown.
     */
    private PlatformH5PayDialog withContext(Context context) {
        this.context = context;
        return new PlatformH5PayDialog(context);
    }


    /*
     * 以下为平台币逻辑
     */
    public Handler ptbHandler = new Handler()
    {
        // Messages come from PtbMoneyQuery; what 24 carries a PtbResult in obj, and what 25 only
        // marks that a result arrived.
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 24:
                    Log.i(logTag,"cpHandler PTB_MONEY_SUCCESS:");
                    handlePtbResult(msg.obj);
                    return;
                case 25:
                    Log.i(logTag,"cpHandler PTB_MONEY_FAIL:");
                    // The flag is raised on failure too, so anything waiting on it stops waiting
                    // whether or not a balance came back.
                    PayStatus.ptbResultFlag = true;
                    return;
            }


        }
    };


    /**
     * Stores the balance first, then updates the text on the UI thread, because the shared view
     * may only be touched there.
     */
    private void handlePtbResult(Object o) {
        PayStatus.ptbResultFlag = true;
        ptbNum = ((PtbResult)o).getPtbNum();
        Log.i(logTag, "ptbNum code:" +ptbNum);
        ((Activity) context).runOnUiThread(new Runnable()
        {
            public void run()
            {
                try{
                    // The view is static and null before any dialog has been inflated, so a late
                    // query result does not crash.
                    if (PlatformH5PayDialog.ptbNumView != null) {
                        PlatformH5PayDialog.ptbNumView.setText("当前平台币："+ptbNum);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries the coin balance directly when an access token is present; otherwise it fetches user
     * info first and queries only if that succeeds, and on failure it only logs.
     */
    private void ensureLogin() {
        if (!TextUtils.isEmpty(UserManager.getInstance().getAccessToken())) {
            queryPtbMoney();
        } else {
            new UserInfoFetcher(context).fetchUserInfo(new UserInfoFetcher.Callback() {
                @Override
                public void onResult(boolean success) {
                    LogUtil.debug(logTag, "reLogin res = " + success);
                    if (success) {
                        queryPtbMoney();
                    } else {
                        LogUtil.debug(logTag, " 请登录 = ");
                    }
                }
            });
        }
    }

    /**
     * The result comes back asynchronously through ptbHandler.
     */
    private void queryPtbMoney() {
        Log.i(logTag,"queryUserPtbMoney code:" +ptbNum);
        new PtbMoneyQuery().query(ptbHandler);
    }


    /**
     * 显示支付弹出框
     */

    public PlatformH5PayDialog showDialog(Context context, FragmentManager fragmentManager) {

        // Returns null without showing anything when fragmentManager is null; otherwise the newly
        // created dialog.
        PlatformH5PayDialog dialog;

        if (fragmentManager == null) {
            LogUtil.debug(logTag, "show error : fragment manager is null.");
            dialog = null;
        } else {
            this.context = context;
            // The shown dialog is a separate instance, kept so that dismissDialog on this launcher
            // can close it.
            payDialog = withContext(context);
            LogUtil.info(logTag, "show SelectPTBTypeDialog.");
            transaction = fragmentManager.beginTransaction();

            transaction.add(payDialog, logTag);
            transaction.show(payDialog);
            // Allowing state loss lets the dialog be shown even after the host has saved its
            // state, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
            dialog = payDialog;
        }
        return dialog;
    }
    /**
     * Only set by showDialog, so dismissDialog must follow a showDialog call on the same object.
     */
    PlatformH5PayDialog payDialog;
    FragmentTransaction transaction;
    public void dismissDialog() {
        payDialog.dismiss();
    }

    /**
     * Result codes used in this class are "0" success, "1" verification timeout, "-1" cancel and
     * "-2" failure; the alipay and coin paths pass the page's code through unchanged.
     */
    public void reportPayResult(String result) {
        if (PayManager.getInstance().getCallback() != null) {
            PayManager.getInstance().getCallback().callback(result);
        }
    }

    /**
     * Flags are reset at once on the calling thread, but closing through the H5 pay holder is
     * posted to the UI thread, so this can be called from the JavaScript bridge thread.
     */
    public void finishPay() {
        inPay = false;
        payCancelRespose = false;
        payType = 1;
        waitingResult = false;
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {
                // Any exception from the holder is caught and printed so that a failed close does
                // not crash the UI thread.
                try {
                    if ((PayManager.getInstance() != null) && (PayManager.getInstance().getH5Pay() != null)) {
                        PayManager.getInstance().getH5Pay().finishPay();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One timer at a time; startCountdown cancels any earlier one before scheduling a new one.
     */
    public Timer countdownTimer;
    public int countdownTick =0;
    /**
     * Uses the looper of the thread that constructs the dialog, so timer ticks arrive there rather
     * than on the timer thread.
     */
    public Handler timerHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Ticks 0 to 5 poll the order and show the seconds. At tick 5, about five seconds
            // after the start, the payment is closed and reported as "-1". The next tick, 6,
            // cancels the timer and resets the counter.
            if (msg.what<=5){
                try {
                    if (!zfbOrderNo.equals("")) {
                        LogUtil.debug(logTag, " ZFBTimer =javascript:queryOrder :" + zfbOrderNo);
                        webView.loadUrl("javascript:queryOrder('" + escapeJsString(zfbOrderNo) + "','')");
                    }
                    int seconds = msg.what;
                    loadingText.setText("支付结果验证中 "+seconds+"s");
                    // Timeout closes the flow before reporting, so flags are already reset when
                    // the callback fires.
                    if (seconds ==5){
                        finishPay();
                        reportPayResult("-1");
                        Toast.makeText(context, "支付超时或取消", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                // Cancelling here and nulling the field lets a later startCountdown begin cleanly.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                countdownTick = 0;
            }
        }
    };


    /** A query value, URL-encoded; a missing value is sent as "null", as before. */
    private static String encodeParam(String value) {
        return URLEncoder.encode(String.valueOf(value));
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Backslash and both quotes are escaped first, so a value cannot end the literal it
            // sits in.
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '%' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Ticks start at once and then every second, each posting the current countdownTick to
     * timerHandler and then incrementing it; the counter itself is reset only by timerHandler's
     * stop branch.
     */
    public void startCountdown(){
        LogUtil.debug(logTag, " ZFBTimer = ");
        try {
            if (countdownTimer!=null){
                countdownTimer.cancel();
                countdownTimer = null;
            }
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = countdownTick;
                    countdownTick++;
                    timerHandler.sendMessage(msg);
                }
            },0, 1000);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the no-argument constructor: use the host activity.
        if (context == null) {
            context = getActivity();
        }
        // The style is looked up by name at run time, like every other resource in this class.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtils.getResourceId(context, "style", "MCCustomDialog"));
    }

    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Layouts and views are found by name through ResourceUtils, so renaming a resource breaks
        // the lookup at run time, not at build time.
        View target = inflater.inflate(ResourceUtils.getResourceId(context, "layout", "af_activity_recharge"), container, false);

        inPay = false;
        payCancelRespose = false;

        // Order data is read once here and captured by the click listeners, so later changes in
        // PayManager do not reach an open dialog.
        final OrderInfo info = PayManager.getInstance().getOrderInfo();
        final String roleName = info.getRoleName();
        final String productName = info.getProductName();
        final String gameId= GameInfo.getInstance().getGameId();
        final String gameAppId= GameInfo.getInstance().getGameAppId();
        final String userId= UserManager.getInstance().dataStore.getUserId();
        final int amount = info.getAmount();
        // Kept as a double for display and for the coin balance check; the integer amount itself
        // is what goes into the price parameter.
        final double amountValue = amount;
        final String serverName = info.getServerName();
        final String playerName = info.getRoleName();
        final String extendInfo = info.getExtendInfo();
        final String signKey = (String) MCApiFactory.getMCApi().getMap().get("paysdk_signkey");
        // Checked once per view creation; if weixin is missing, alipay becomes the default and
        // weixin links are refused later.
        int haveWeixin = 1;
        if(!AppInstallChecker.isWeixinInstalled(context)) {
            haveWeixin = 0;
        }
        final int weixinInstallCheckFlag = haveWeixin;

        webView = (WebView) target.findViewById(ResourceUtils.getViewId(context, "h5loginwebview"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Pages are always fetched fresh, so each confirm tap loads the current state of the
        // order.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(100000000L);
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
        //添加js调用Android
        webView.addJavascriptInterface(new JsBridge(), "Android");
        // Remote debugging of web contents is turned on only for debuggable app builds on KitKat
        // and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.i(logTag, "web view debug------:  ");
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.i(logTag, "onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                Log.i(logTag, "onPageStarted");
            }

            // Older WebViews call this String overload; newer ones call the request overload below
            // instead, so stage 1 is only reached there.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.i(logTag, "shouldOverrideUrlLoading  11");
                // Marks that a payment URL decision happened through this path, which onResume
                // uses to start alipay polling.
                payStage = 1;
                if (url.contains("weixin://wap/pay?"))
                {
                    if (weixinInstallCheckFlag == 1)
                    {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        // On success it hands the link to the weixin app and clears waitingResult,
                        // so the OK button can query again after the player returns.
                        startActivity(intent);
                        waitingResult = false;
                    }
                    else
                    {
                        // Without weixin the attempt is reported as cancelled and closed, and the
                        // WebView still does not load the link.
                        reportPayResult("-1");
                        finishPay();
                        Toast.makeText(context, "您未安装微信~ 请安装微信并支付，祝您生活愉快", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Alipay links open the alipay app when installed; a failure to start is only
                // printed, and true is returned in both cases so the WebView never loads the
                // scheme itself.
                if (url.startsWith("alipays://platformapi/startApp?"))
                {
                    if (AppInstallChecker.isAlipayInstalled(context))
                    {
                        try
                        {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri uri = Uri.parse(url);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        reportPayResult("-1");
                        finishPay();
                        Toast.makeText(context, "您未安装支付宝~ 请安装支付宝并支付，祝您生活愉快", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }

            // This overload handles every navigation, so the loading text and spinner switch to
            // the launching state even for ordinary page loads.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request)
            {

                Log.i(logTag, "shouldOverrideUrlLoading  2 ");
                Uri orgUrl = request.getUrl();

                Log.i(logTag, "shouldOverrideUrlLoading  2 scheme:" + orgUrl.getScheme());
                // Stage 2 means onResume will not start the alipay countdown.
                payStage = 2;

                loadingProgressBar.setVisibility(View.VISIBLE);
                loadingText.setText("支付拉起中");
                loadingImage.setVisibility(View.GONE);

                String urls = request.getUrl().toString();

                Log.i(logTag, "shouldOverrideUrlLoading  2 urls:" + urls);
                // Any URL containing weixin is opened in an external app, or refused when weixin
                // is missing.
                if (urls.contains("weixin"))
                {
                    if (weixinInstallCheckFlag == 1)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, orgUrl);

                        startActivity(intent);
                    }
                    else
                    {
                        reportPayResult("-1");
                        finishPay();
                        Toast.makeText(context, "您未安装微信~ 请安装微信并支付，祝您生活愉快", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                else if (urls.contains("alipay"))
                {
                    // The context is cast to Activity because PayTask needs one; it decides
                    // whether it can take over the URL itself.
                    PayTask alipay = new PayTask((Activity)context);
                    boolean isIntercepted = alipay.payInterceptorWithUrl(request.getUrl().toString(), true, new b()
                    {
                        public void a(com.alipay.sdk.j.a result)
                        {
                            String url = result.a();
                            String code = result.b();
                            Log.i(logTag, "shouldOverrideUrlLoading  PayTask 支付宝code:" + code);
                            // When the returned code contains 9000 and a url is supplied, that url
                            // is loaded back into the page on the UI thread. Any other code is
                            // treated as a cancel: a toast, a close and a "-1" report.
                            if (code.contains("9000"))
                            {
                                Log.i(logTag, "shouldOverrideUrlLoading  支付宝支付成功:");

                                if (!TextUtils.isEmpty(url))
                                {
                                    Log.i(logTag, "shouldOverrideUrlLoading  url:" + url);
                                    ((Activity) context).runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            view.loadUrl(url);
                                        }
                                    });
                                }
                            }
                            else
                            {
                                // Set before the UI-thread close, so if the close throws, onResume
                                // will still run finishPay later.
                                payCancelRespose = true;
                                Log.i(logTag, "shouldOverrideUrlLoading  支付宝支付取消:");
                                ((Activity) context).runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        Toast.makeText(context, "支付取消", Toast.LENGTH_LONG).show();
                                        try {
                                            if ((PayManager.getInstance() != null) && (PayManager.getInstance().getH5Pay() != null)) {
                                                PayManager.getInstance().getH5Pay().finishPay();
                                                payCancelRespose = false;
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Reported from the callback's thread, without waiting for the
                                // posted close to run.
                                reportPayResult("-1");
                            }
                        }
                    });
                    // When the interceptor declines, the WebView loads the URL itself.
                    if (!isIntercepted)
                    {
                        // URL未被拦截
                        view.loadUrl(request.getUrl().toString());
                    }
                    // True in both branches, so the WebView never navigates on its own to a URL
                    // that contains alipay.
                    return true;
                }
                return false;
            }
            @Override
            @SuppressLint("NewApi")
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                Log.i(logTag, "onReceivedError");
                super.onReceivedError(view, request, error);
            }

            // Cancels the load on any certificate error rather than proceeding.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                Log.i(logTag, "onReceivedSslError");
                // 证书无效时不继续加载
                handler.cancel();
            }
        });

        // 商品名称
        goodsNameText = (TextView) target.findViewById(ResourceUtils.getViewId(context, "tv_goods_name"));
        goodsNameText.setText(productName);

        // 支付金额
        amountText = (TextView) target.findViewById(ResourceUtils.getViewId(context, "tv_amount"));
        // The amount is shown from the double, so an amount of 6 is displayed as ¥6.0元.
        amountText.setText("\u00a5" + amountValue + "元");

        // 关闭按钮
        closeImage = (ImageView) target.findViewById(ResourceUtils.getViewId(context, "iv_close"));
        closeImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closes first, then reports "-1", so the callback sees the flags already reset.
                finishPay();
                reportPayResult("-1");
            }
        });


        backImage = (ImageView) target.findViewById(ResourceUtils.getViewId(context, "iv_back"));
        backImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Returns from the pay-type list to the main panel and swaps the back icon for the
                // close icon.
                mainPayLayout.setVisibility(View.VISIBLE);
                selectPayLayout.setVisibility(View.GONE);
                closeImage.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.GONE);
            }
        });

        // loading布局
        loadingLayout = (LinearLayout) target.findViewById(ResourceUtils.getViewId(context, "ll_loading"));
        // These panels are swapped by the listeners: main order panel, loading panel with the
        // WebView, alipay loading panel, and the weixin result panel.
        mainPayLayout = (LinearLayout) target.findViewById(ResourceUtils.getViewId(context, "ll_main_pay"));
        zfbLoadingLayout = (LinearLayout) target.findViewById(ResourceUtils.getViewId(context, "ll_loading_zfbView"));
        wxResultLayout = (LinearLayout) target.findViewById(ResourceUtils.getViewId(context, "ll_main_wx_result"));
        loadingProgressBar = (ProgressBar) target.findViewById(ResourceUtils.getViewId(context, "ll_loading_pb"));
        loadingImage = (ImageView) target.findViewById(ResourceUtils.getViewId(context, "ll_loading_view"));

         // 微信支付结果按钮
        wxResultOkButton = (Button) target.findViewById(ResourceUtils.getViewId(context, "btn_wx_resultok"));
        wxResultCancelButton = (Button) target.findViewById(ResourceUtils.getViewId(context, "btn_wx_resultcancel"));

        currentPayText = (TextView) target.findViewById(ResourceUtils.getViewId(context, "current_pay"));



        // The default method follows weixin availability, so the first icon and label match
        // payType before the player changes anything.
        if (weixinInstallCheckFlag == 1) {
            currentPayText.setText("微信");
            payType = 1;
        } else {
            currentPayText.setText("支付宝");
            payType = 2;
        }


        wxResultOkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (payType == 1) {
                    // A query runs only when the page has cached a weixin order and no query is
                    // pending; otherwise the player is told to retry in two seconds.
                    if ((!wxOrderNo.equals(""))&&(!waitingResult)) {
                        waitingResult = true;
                        // queryOrder is a function on the loaded page; its answer comes back
                        // through JsBridge.PayResult.
                        webView.loadUrl("javascript:queryOrder('" + escapeJsString(wxOrderNo) + "','" + escapeJsString(wxOrderCode) + "')");
                    } else {
                        Toast.makeText(context, "2秒后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    }
            }
        });
        wxResultCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reports the cancel before closing, the reverse of the close button's order.
                reportPayResult("-1");
                finishPay();
            }

        });

        // 确定按钮
        affirmButton = (Button) target.findViewById(ResourceUtils.getViewId(context, "btn_affirm"));
        affirmButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Resets the stage so that onResume only polls if a later URL decision sets stage
                // 1 again.
                payStage = 0;
                selectPayLayout.setVisibility(View.GONE);
                mainPayLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Every string value is URL-encoded; price, payMoneyType and haveWeixin are
                // numbers added as they are. For example, with weixin chosen and amount 6 this
                // contains payMoneyType=1, price=6 and haveWeixin=1.
                String params = "account=" + encodeParam(roleName) + "&extend=" + encodeParam(extendInfo)
                        + "&order_name=" + encodeParam(productName) + "&game_id=" + encodeParam(gameId)
                        + "&game_appid=" + encodeParam(gameAppId) + "&payMoneyType=" + payType
                        + "&paysdk_signkey=" + encodeParam(signKey) + "&title=购买&user_id=" + encodeParam(userId)
                        + "&price=" + amount + "&server_name=" + encodeParam(serverName)
                        + "&gameplayername=" + encodeParam(playerName) + "&haveWeixin=" + weixinInstallCheckFlag;
                // The parameters are appended directly, so the configured base URL must already
                // end where a query string can begin.
                String urls = GameConfig.getInstance().getH5SdkUrl() + params;
                webView.loadUrl(urls);
                // Set after loadUrl, and read by onResume when the player comes back from a
                // payment app.
                inPay = true;

            }
        });

        // ---------------支付------------------------
        payTypeLayout = (RelativeLayout) target.findViewById(ResourceUtils.getViewId(context, "rl_pay_type"));
        payTypeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the pay-type list and starts a balance refresh; the refreshed value later
                // overwrites the text set below.
                mainPayLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                ensureLogin();
                selectPayLayout.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.GONE);
                // A stored non-empty value replaces ptbNum before display; text that is not a
                // number makes parseFloat throw here.
                String storedPtbNum = UserPrefs.getOrSetValue("get", "ptbNum", "0");
                if (storedPtbNum == null || storedPtbNum.equals("")) {
                } else {
                    ptbNum = Float.parseFloat(storedPtbNum);
                }

                ptbNumView.setText("当前平台币："+ptbNum);
            }
        });


        loadingText = (TextView) target.findViewById(ResourceUtils.getViewId(context, "h5loadingText"));

        ptbNumView = (TextView) target.findViewById(ResourceUtils.getViewId(context, "tv_ptbnum"));

        Drawable drawable = null;

        // Lollipop and later use the newer Context.getDrawable; older versions fall back to
        // Resources.getDrawable.
        if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
            drawable = context.getDrawable(ResourceUtils.getDrawableId(context, payIconNames[payType]));
        }else {
            drawable = context.getResources().getDrawable(ResourceUtils.getDrawableId(context, payIconNames[payType]));
        }

        currentPayText.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        currentPayText.setCompoundDrawablePadding(4);

        // Found after the listeners that use them were created, which works because those
        // listeners only run after this method returns.
        selectPayLayout = (LinearLayout) target.findViewById(ResourceUtils.getViewId(context, "ll_selectPay"));
        couponLayout = (RelativeLayout) target.findViewById(ResourceUtils.getViewId(context, "rl_coupon"));
        balanceLayout = (RelativeLayout) target.findViewById(ResourceUtils.getViewId(context, "rl_balance"));
        ptbLayout = (RelativeLayout) target.findViewById(ResourceUtils.getViewId(context, "rl_ptb"));



        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayLayout.setVisibility(View.GONE);
                mainPayLayout.setVisibility(View.VISIBLE);
                // This row selects weixin (payType 1) and its icon, then returns to the main
                // panel.
                payType = 1;
                Log.i(logTag, "payMoneyType------:  " + payType);
                Drawable dr = null;

                if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
                    dr = context.getDrawable(ResourceUtils.getDrawableId(context, payIconNames[payType]));
                }else {
                    dr = context.getResources().getDrawable(ResourceUtils.getDrawableId(context, payIconNames[payType]));
                }
                currentPayText.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                currentPayText.setCompoundDrawablePadding(4);

                currentPayText.setText("微信");
                backImage.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.GONE);
            }
        });
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayLayout.setVisibility(View.GONE);
                mainPayLayout.setVisibility(View.VISIBLE);
                // This row selects alipay (payType 2).
                payType = 2;
                Log.i(logTag, "payMoneyType------:  " + payType);
                Drawable dr = null;
                if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
                    dr = context.getDrawable(ResourceUtils.getDrawableId(context, payIconNames[payType]));
                }else {
                    dr = context.getResources().getDrawable(ResourceUtils.getDrawableId(context, payIconNames[payType]));
                }
                currentPayText.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                currentPayText.setCompoundDrawablePadding(4);

                currentPayText.setText("支付宝");
                backImage.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.GONE);

            }
        });

        ptbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coins can be chosen only when the balance covers the order; with a balance of
                // 5.0 and an amount of 6 the player gets the top-up toast and the selection stays
                // unchanged.
                if (ptbNum < amountValue) {
                    Toast.makeText(context, "当前平台币不足，大大～请前往个人中心充值！", Toast.LENGTH_LONG).show();
                } else {
                    selectPayLayout.setVisibility(View.GONE);
                    mainPayLayout.setVisibility(View.VISIBLE);
                    // Coins are payType 0, which also picks the first icon name.
                    payType = 0;
                    Log.i(logTag, "payMoneyType------:  " + payType);
                    Drawable dr = null;
                    if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
                        dr = context.getDrawable(ResourceUtils.getDrawableId(context, payIconNames[payType]));
                    }else {
                        dr = context.getResources().getDrawable(ResourceUtils.getDrawableId(context, payIconNames[payType]));
                    }
                    currentPayText.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                    currentPayText.setCompoundDrawablePadding(4);

                    currentPayText.setText("平台币");
                    backImage.setVisibility(View.VISIBLE);
                    closeImage.setVisibility(View.GONE);
                }
            }
        });


        // Not cancelable, so touches outside and the default back handling do not close the
        // dialog; leaving goes through the close or cancel paths, which report a result.
        this.setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back presses are always consumed, so the dialog stays open unless the forwarded
                // listener acts.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (keyListener != null) {
                        keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });
        // Fetches the coin balance as soon as the view is built, before the player opens the
        // pay-type list.
        ensureLogin();
        return target;
    }


    public void onDestroy()
    {
        LogUtil.info(logTag, "onDestroy");
        // Clears the same flags as finishPay, so a destroyed dialog leaves no pending state for
        // the next one.
        inPay = false;
        payCancelRespose = false;
        payType = 1;
        waitingResult = false;

        super.onDestroy();
    }

    public void onResume()
    {
        super.onResume();
        LogUtil.info(logTag, "onResume");
        // Runs on return from the external payment app: weixin shows the confirm panel, and alipay
        // polls only when the legacy URL path set stage 1.
        if (inPay)
        {
            LogUtil.info(logTag, "onResume isInPay");
            loadingText.setText("支付结果验证中");
            // For weixin the product name line is reused to ask whether payment finished, and the
            // loading panel is swapped for the OK and cancel buttons.
            if (payType == 1){
                goodsNameText.setText("请确认微信支付是否已完成");

                wxResultLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }else if (payType == 2){
                // Other stages resume with no polling and wait for the page's own callback.
                if (payStage == 1){
                    startCountdown();
                }

            }
        }
        // Completes a cancel that the alipay interceptor started but could not close.
        if (payCancelRespose)
        {
            payCancelRespose = true;
            finishPay();
        }
    }

    /**
     * Exposed to the page as "Android"; its methods run on the WebView's bridge thread, which is
     * why finishPay posts its UI work.
     */
    class JsBridge
    {
        @JavascriptInterface
        public void PayResult(int code, String msg)
        {
            // Codes follow reportPayResult's meanings: 0 success, 1 verification timeout, -1
            // cancel, anything else failure.
            Log.i(logTag, "PayResult code:" + code + " msg:" + msg);
            // For weixin, only success is acted on unconditionally; cancel, timeout and failure
            // are reported only after the player asked for a check with the OK button.
            if (payType == 1) {
                if (code == -1)
                {
                    if (waitingResult) {
                        reportPayResult("-1");
                        Toast.makeText(context, "支付取消", Toast.LENGTH_LONG).show();
                        finishPay();
                    }
                }
                else if (code == 0)
                {
                    reportPayResult("0");
                    Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
                    finishPay();
                }
                else if (code == 1)
                {
                    if (waitingResult) {
                        reportPayResult("1");
                        Toast.makeText(context, "支付结果验证超时", Toast.LENGTH_LONG).show();
                        finishPay();
                    }
                }
                else
                {
                    if (waitingResult) {
                        reportPayResult("-2");
                        Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
                        finishPay();
                    }
                }
                if (waitingResult) {
                    waitingResult = !waitingResult;
                    inPay = false;
                }
            } else {
                // For coins and alipay, every code shows a toast and is reported as it came.
                if (code == -1) {
                    Toast.makeText(context, "支付取消", Toast.LENGTH_LONG).show();
                } else if (code == 0) {
                    Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
                } else if (code == 1) {
                    Toast.makeText(context, "支付结果验证超时", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
                }
                // The code is turned into a string unchanged, so an unexpected value such as 3
                // reaches the callback as "3".
                reportPayResult("" + code);
                finishPay();
            }


        }//end Method
        @JavascriptInterface
        public void showToast(String text)
        {
            // Lets the page show its own short messages.
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void alipayStatus(int code)
        {
            // Only sets alipayStatusFlag; the code argument is ignored.
            alipayStatusFlag =true;
        }

        @JavascriptInterface
        public void WXOrderCache(String orderNo, String code)
        {
            Log.i(logTag, "WXOrderCache code:" + code + " order:" + orderNo);
            // Cached for the weixin OK button, which passes both values back to the page's
            // queryOrder.
            wxOrderNo = orderNo;
            wxOrderCode = code;
        }

        @JavascriptInterface
        public void ZFBOrderCache(String order)
        {
            // Only logs the order; zfbOrderNo is not updated here.
            Log.i(logTag, "ZFBOrderCache  order:" + order);
        }//end Method
    }

}
