/*
 * The game talks to the SDK through this class. setParams stores the game identity, access key and
 * server paths, init sets up the preferences, and login, pay, real-name, exit and the floating
 * ball then work against shared singletons such as GameInfo, GameConfig, UserManager, PayManager
 * and PayStatus. Observers given here sit in fields until dialogs or other classes call them
 * later, so setting one again replaces the earlier one. Because requests read the base URL and
 * game fields set by setParams, it must run before login or pay, and all the UI calls expect the
 * main thread.
 */
package com.weldatra.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.activity.MCH5AddPtbMoneyActivity;
import com.weldatra.paysdk.activity.MCshequActivity;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.core.PayManager;
import com.weldatra.paysdk.core.PayStatus;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.dialog.PlatformBindPhoneDialog;
import com.weldatra.paysdk.dialog.ToCertificateDialog2;
import com.weldatra.paysdk.entity.AccountInfo;
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.storage.UserPrefs;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SignUtils;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/** The SDK's public face; one instance from MCApiFactory.getMCApi(). */
public class MCApi {
    private static final String TAG = "MCApi";
    /**
     * Open key-value store handed out whole by getMap; setParams puts the access key here under
     * paysdk_signkey.
     */
    private final Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Set by setCertifacate and read only by certifacateBack, so a result reported before a
     * callback is set is lost.
     */
    private IDCardCallBack idCardCallBack;
    private IGPRegisterPhoneObsv registerPhoneObsv;
    private IGPExitObsv personInfoExitObsv;
    /**
     * The ball currently attached, or null; lets startFloating skip a duplicate and stopFloating
     * find what to remove.
     */
    private View floatView;

    /**
     * Game identity goes into the GameInfo singleton and the access key into map; the base URL is
     * set before initApiPath runs, and a second call overwrites all of them.
     */
    public void setParams(String promoteId, String promoteAccount, String gameId, String gameName,
                          String gameAppId, String accessKey, String baseUrl) {
        GameInfo info = GameInfo.getInstance();
        info.setPromoteId(promoteId);
        info.setPromoteAccount(promoteAccount);
        info.setGameId(gameId);
        info.setGameName(gameName);
        info.setGameAppId(gameAppId);
        map.put("paysdk_signkey", accessKey);
        GameConfig.getInstance().setBaseUrl(baseUrl);
        GameConfig.getInstance().initApiPath();
    }

    /**
     * Returns the live field itself, so entries the caller adds or changes are seen here too.
     */
    public Map<String, Object> getMap() {
        return map;
    }

    public void init(Context context, boolean flag) {
        // Only sets up UserPrefs with its prefsFileName; the login later reads saved accounts
        // through UserPrefs.
        UserPrefs.init(context, UserPrefs.prefsFileName);
    }

    /** Shows the login; the login result reaches the observer as a GPUserResult. */
    public void startlogin(Context context, final IGPUserObsv observer) {
        // Built on the main looper, so observer.onFinish runs on the UI thread whichever thread
        // sends; msg.what becomes the code as is, e.g. what 1 from
        // FindTypeCallbacks.onLoginSuccess gives code 1 with the token filled.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                GPUserResult result = new GPUserResult();
                result.setmErrCode(msg.what);
                // instanceof also rejects null, so a message without an AccountInfo leaves token,
                // account and flags null.
                if (msg.obj instanceof AccountInfo) {
                    AccountInfo info = (AccountInfo) msg.obj;
                    result.setToken(info.getAccessToken());
                    result.setAccountNo(info.getUserId());
                    result.setRegisterType(info.getRegisterType());
                    result.setIsFirstLogin(info.getIsFirstLogin());
                }
                // A null observer is allowed; the result is then built and dropped.
                if (observer != null) {
                    observer.onFinish(result);
                }
            }
        };
        // The handler goes to Transparency, so whatever sends messages to it decides the codes the
        // observer sees.
        Transparency.getTrans().startlogin(context, handler);
    }

    public void pay(Context context, OrderInfo orderInfo, PayCallback callback) {
        // ApiCallback.mJBYPayCallback forwards to whatever PayManager.getCallback returns, so the
        // pay result reaches this callback through PayManager.
        PayManager.getInstance().startPay(context, orderInfo, callback);
    }

    /** The logged-in user's real-name status, -1 with no user. */
    public int isIDcard() {
        // TextUtils.isEmpty covers both a null and an empty token.
        if (TextUtils.isEmpty(UserManager.getInstance().getAccessToken())) {
            return -1;
        }
        // The status is read from the vip level of the stored AccountInfo; a value that is not a
        // decimal integer throws NumberFormatException, while "1" gives 1.
        return Integer.parseInt(UserManager.getInstance().dataStore.getVipLevel());
    }

    public void startCertifacate(Activity activity) {
        // DialogFragment.show commits a transaction, so the activity must not be past
        // onSaveInstanceState or it throws IllegalStateException.
        new ToCertificateDialog2(activity).show(activity.getFragmentManager(), "ToCertificateDialog2");
    }

    public void setCertifacate(IDCardCallBack callBack) {
        // Replaces any earlier callback; null makes certifacateBack report nothing.
        this.idCardCallBack = callBack;
    }

    /** Hands the real-name check result (code "1" success, "0" failure) to the IDCardCallBack. */
    public void certifacateBack(String code, String msg) {
        // Nothing is queued: without a callback the result is discarded.
        if (idCardCallBack != null) {
            idCardCallBack.onComplete(code, msg);
        }
    }

    public void registerPhoneCallBack(Context context, IGPRegisterPhoneObsv obsv) {
        // Keeps only the observer, replacing any earlier one; FindTypeCallbacks.onRegisterSuccess
        // reads it through getRegisterPhoneCallBack.
        this.registerPhoneObsv = obsv;
    }

    /** The observer that register (type 2 account, 1 phone) and bind phone report to. */
    public IGPRegisterPhoneObsv getRegisterPhoneCallBack() {
        return registerPhoneObsv;
    }

    public void initExitFromPersonInfoParams(IGPExitObsv obsv) {
        // The observer that the personal centre's logout (-5) and close (-4) report to; with none
        // set those results are dropped.
        this.personInfoExitObsv = obsv;
    }

    /** Confirm gives -2, cancel -1. */
    public void exitDialog(Activity activity, final IGPExitObsv obsv) {
        // Only the two buttons report; dismissing with back or an outside tap closes the dialog
        // without calling obsv.
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        obsv.onExitFinish(new GPExitResult(-2));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        obsv.onExitFinish(new GPExitResult(-1));
                    }
                })
                .show();
    }

    /** Adds the floating ball to the activity's content while a user is logged in. */
    public void startFloating(final Activity activity) {
        // No ball before login; calling again once a token exists adds it.
        if (TextUtils.isEmpty(UserManager.getInstance().getAccessToken())) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Already on this activity's content: nothing to do. A ball left on another activity fails
        // this test and is removed by stopFloating below.
        if (floatView != null && floatView.getParent() == content) {
            return;
        }
        stopFloating(activity);
        // 48 dp in pixels, e.g. density 3.0 gives 144 px; the cast drops any fraction.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        TextView ball = new TextView(activity);
        ball.setText("我");
        ball.setTextColor(Color.WHITE);
        ball.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        // ARGB with alpha 0xCC, so the blue ball is about 80 percent opaque.
        bg.setColor(0xCC1E88E5);
        ball.setBackground(bg);
        // The listener keeps this activity, so each tap opens the personal centre over it.
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPersonalCentre(activity);
            }
        });
        // TOP | START pins the ball to the top-left corner of the content, top-right in a
        // right-to-left layout.
        content.addView(ball, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
        floatView = ball;
    }

    public void stopFloating(Context context) {
        // Removal goes through the ball's current parent, so it works whichever activity holds it;
        // with no ball it only clears the field, letting the next startFloating build a new one.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    /**
     * Dialog item positions map to the switch cases below, so reordering the items needs the same
     * change there.
     */
    private void showPersonalCentre(final Activity activity) {
        String[] items = {"绑定手机", "实名认证", "平台币充值", "社区", "退出登录", "关闭"};
        new AlertDialog.Builder(activity)
                .setTitle("个人中心")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any position past 4, the close item included, falls to the default and
                        // reports -4.
                        switch (which) {
                            case 0:
                                new PlatformBindPhoneDialog(activity).show(activity.getFragmentManager(), "PlatformBindPhoneDialog");
                                break;
                            case 1:
                                startCertifacate(activity);
                                break;
                            case 2:
                                activity.startActivity(new Intent(activity, MCH5AddPtbMoneyActivity.class));
                                break;
                            case 3:
                                activity.startActivity(new Intent(activity, MCshequActivity.class));
                                break;
                            case 4:
                                // After logout the ball is removed, since startFloating only shows
                                // it for a logged-in user, and the game then hears -5.
                                UserManager.getInstance().logout(activity);
                                stopFloating(activity);
                                exitFromPersonInfo(-5);
                                break;
                            default:
                                exitFromPersonInfo(-4);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Drops the code when initExitFromPersonInfoParams has set no observer.
     */
    private void exitFromPersonInfo(int code) {
        if (personInfoExitObsv != null) {
            personInfoExitObsv.onExitFinish(new GPExitResult(code));
        }
    }

    /** Tells the server the user went offline (update-play URL, type 0) and clears PayStatus.online. */
    public void offLineAnnounce(Context context) {
        // Cleared before the request, so the flag is off even if signing or the request fails.
        PayStatus.online = false;
        Map<String, String> params = new HashMap<String, String>();
        // user_id carries the access token.
        params.put("user_id", UserManager.getInstance().getAccessToken());
        params.put("game_id", GameInfo.getInstance().getGameId());
        params.put("type", "0");
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException e) {
            // When the body cannot be encoded the announce is skipped with only a warning.
            LogUtil.warn(TAG, "offLineAnnounce " + e);
            return;
        }
        // Asynchronous; success or failure is only logged, so callers never learn whether the
        // server heard.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, GameConfig.getInstance().getUpdatePlayUrl(), requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.debug(TAG, "offLineAnnounce " + ResponseDecoder.decode(responseInfo));
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtil.debug(TAG, "offLineAnnounce onFailure " + msg);
                    }
                });
    }
}
