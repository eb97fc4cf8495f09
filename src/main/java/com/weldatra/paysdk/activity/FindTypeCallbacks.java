/*
 * Runs the platform login UI on one Activity. show either waits two seconds and logs in with the
 * remembered account, or builds the login dialog whose buttons lead to register, recovery,
 * saved-account choice and QQ or WeChat login. Every network answer comes back as a Message to the
 * one main-looper handler, which routes it by msg.what to success, an error toast or a fresh login
 * dialog. A successful login writes UserManager, PayStatus, UserPrefs and AccountDbHelper, closes
 * all dialogs and only then notifies HandlerHolder. The login dialog is built once per instance
 * and re-shown after that.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.GPRegisterPhoneorUserResult;
import com.weldatra.open.IGPRegisterPhoneObsv;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.callback.RegisterCallback;
import com.weldatra.paysdk.callback.ResetCallback;
import com.weldatra.paysdk.capture.ScreenShotUtil;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.core.HandlerHolder;
import com.weldatra.paysdk.bean.RegisterInfo;
import com.weldatra.paysdk.core.PayStatus;
import com.weldatra.paysdk.core.UserInfo;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.core.ui.AccountHistoryPopup;
import com.weldatra.paysdk.dialog.PlatformAutoLoginDialog;
import com.weldatra.paysdk.dialog.PlatformFindAccountByKefu;
import com.weldatra.paysdk.dialog.PlatformFindAccountByPhone;
import com.weldatra.paysdk.dialog.PlatformFindPasswordByInfo;
import com.weldatra.paysdk.dialog.PlatformFindPasswordByPhone;
import com.weldatra.paysdk.dialog.PlatformFindTypeDialog;
import com.weldatra.paysdk.dialog.PlatformOneKeyRegisterDialog;
import com.weldatra.paysdk.dialog.PlatformSelectAccountDialog;
import com.weldatra.paysdk.dialog.PlatformVisitorTipsDialog;
import com.weldatra.paysdk.entity.AccountInfo;
import com.weldatra.paysdk.entity.AccountInfo2;
import com.weldatra.paysdk.process.PhoneCodeRequest;
import com.weldatra.paysdk.request.LoginRequest;
import com.weldatra.paysdk.request.RegisterPhoneRequest;
import com.weldatra.paysdk.request.RegisterRequest;
import com.weldatra.paysdk.storage.AccountDbHelper;
import com.weldatra.paysdk.storage.UserPrefs;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ResourceUtils;
import com.weldatra.paysdk.utils.SignUtils;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.view.AccountListView;
import com.weldatra.paysdk.view.util.DialogManager;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login that Transparency.startlogin shows: the auto-login dialog for a remembered account, else the
 * account / password dialog with register, recovery, remembered accounts and QQ / WeChat. A login sends
 * what 1 with the AccountInfo to HandlerHolder's handler.
 */
public class FindTypeCallbacks {
    private static final String TAG = "FindTypeCallbacks";

    /** An account chosen with its password. */
    public interface OnFindTypeListener {
        void onTypeSelected(String account, String password);
    }

    /** A recovery way: 1 find account by phone, 2 by customer service, 3 reset password by phone, 4 by real-name info. */
    public interface OnTypeSelectListener {
        void onSelect(int type);
    }

    private final Activity activity;
    /**
     * Built on the first showLogin and only re-shown afterwards, so the listeners and fields set
     * there survive later calls.
     */
    private Dialog loginDialog;
    private EditText accountEdit;
    private EditText passwordEdit;
    private PlatformAutoLoginDialog autoLoginDialog;
    /**
     * Kept so both the auto-login dialog's click and close can cancel the pending login before it
     * fires.
     */
    private Runnable autoLoginTask;
    /**
     * Points at the newest register dialog; case 50 and onRegisterSuccess use it.
     */
    private PlatformOneKeyRegisterDialog registerDialog;
    private PlatformFindTypeDialog findTypeDialog;
    private PlatformVisitorTipsDialog visitorTipsDialog;

    /** Answers of LoginRequest (1, 2), the register requests (3, 4) and the register code (49, 50). */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The cast relies on what 1 always carrying an AccountInfo.
                    onLoginSuccess((AccountInfo) msg.obj);
                    break;
                case 2:
                    // Login failure: the message text is shown, the waiting dialogs close and the
                    // login dialog comes back, which also covers a failed auto-login.
                    ToastUtil.show(activity, String.valueOf(msg.obj));
                    dismissWaiting();
                    showLogin();
                    break;
                case 3:
                    onRegisterSuccess((RegisterInfo) msg.obj);
                    break;
                // 49 and 50 answer the phone code request from showRegister.
                case 49:
                    ToastUtil.show(activity, "验证码发送成功　请注意查收");
                    // Starts the resend countdown on the dialog held by DialogManager 1.
                    DialogManager.getManager(1).startCountdown();
                    break;
                case 50:
                    // Null until showRegister has run once.
                    if (registerDialog != null) {
                        registerDialog.resetGetCodeButton();
                    }
                    ToastUtil.show(activity, String.valueOf(msg.obj));
                    break;
                // Register failure only toasts; the register dialog stays open for another try.
                case 4:
                    ToastUtil.show(activity, String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    public FindTypeCallbacks(Context context) {
        // The cast throws ClassCastException unless the context is an Activity, which the dialogs
        // need.
        this.activity = (Activity) context;
    }

    /** Auto-login after two seconds when the last account was remembered, else the login dialog. */
    public void show() {
        // Any missing piece, such as no saved info, auto-login not "1", or an empty name or
        // password, falls back to the manual dialog.
        UserInfo saved = UserPrefs.loadAccountInfo();
        if (saved == null || !"1".equals(saved.getAutoLogin()) || TextUtils.isEmpty(saved.getLatestUserName())
                || TextUtils.isEmpty(saved.getLatestPwd())) {
            showLogin();
            return;
        }
        final String account = saved.getLatestUserName();
        final String password = saved.getLatestPwd();
        // Posted to the same handler, so removeCallbacks with this task can still cancel it until
        // it runs.
        autoLoginTask = new Runnable() {
            @Override
            public void run() {
                login(account, password);
            }
        };
        autoLoginDialog = new PlatformAutoLoginDialog.Builder().setUserName(account)
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the auto-login dialog cancels the pending login and switches to
                        // the manual dialog.
                        handler.removeCallbacks(autoLoginTask);
                        dismissWaiting();
                        showLogin();
                    }
                }).show(activity, fm());
        // The 2000 ms delay leaves the user time to tap before the login starts.
        handler.postDelayed(autoLoginTask, 2000);
    }

    public void close() {
        // Also runs on login success and before third-party login, so it has to work when some
        // dialogs were never shown.
        handler.removeCallbacks(autoLoginTask);
        dismissWaiting();
        DialogManager.getManager(1).dismiss();
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    private void showLogin() {
        if (loginDialog == null) {
            // Style, layout and view ids are found by name through ResourceUtils, so renaming a
            // resource breaks this dialog at run time rather than at compile time.
            loginDialog = new Dialog(activity, id("style", "anfan_dialog"));
            loginDialog.setContentView(id("layout", "dialog_mch_platform_login"));
            // Back cannot close it; the user leaves only by logging in or through one of its
            // buttons.
            loginDialog.setCancelable(false);
            accountEdit = (EditText) loginDialog.findViewById(id("id", "edt_mc_platform_login_account"));
            passwordEdit = (EditText) loginDialog.findViewById(id("id", "edt_mc_platform_login_password"));
            // Fills the last account and password even when auto-login is off.
            UserInfo saved = UserPrefs.loadAccountInfo();
            if (saved != null) {
                fill(saved.getLatestUserName(), saved.getLatestPwd());
            }
            onClick("btn_mc_platform_login", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // trim drops spaces around both values before the empty checks and the login.
                    String account = accountEdit.getText().toString().trim();
                    String password = passwordEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(account)) {
                        ToastUtil.show(activity, "请输入账号");
                    } else if (TextUtils.isEmpty(password)) {
                        ToastUtil.show(activity, "请输入密码");
                    } else {
                        login(account, password);
                    }
                }
            });
            onClick("tv_mc_platform_register", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRegister();
                }
            });
            onClick("tv_mc_platform_forget", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFindType();
                }
            });
            onClick("tv_mc_platform_select_account", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectAccount();
                }
            });
            onClick("iv_mc_platform_login_history", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup gets the two inputs so a picked history entry can fill them.
                    AccountHistoryPopup popup = new AccountHistoryPopup();
                    popup.activity = activity;
                    popup.accountInput = accountEdit;
                    popup.passwordInput = passwordEdit;
                    popup.showHistory();
                }
            });
            onClick("btn_mc_platform_qq", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thirdLogin("qq");
                }
            });
            onClick("btn_mc_platform_wx", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thirdLogin("wx");
                }
            });
            // The list is made visible only when saved accounts exist; with null it keeps the
            // layout's own visibility.
            List<AccountInfo2> accounts = UserPrefs.getAccountList();
            AccountListView accountList = (AccountListView) loginDialog.findViewById(id("id", "lv_mc_platform_login_accounts"));
            if (accounts != null) {
                accountList.setCurrentUsername(accountEdit.getText().toString());
                accountList.setAccounts(accounts, 0);
                accountList.setVisibility(View.VISIBLE);
            }
            // Picking a listed account only fills the fields; the user still taps login.
            accountList.setOnItemClickListener(new AccountListView.OnItemClickListener() {
                @Override
                public void onItemClick(AccountInfo2 account) {
                    fill(account.getAccount(), account.getPassword());
                }
            });
        }
        loginDialog.show();
    }

    private void login(String account, String password) {
        LogUtil.info(TAG, "login " + account);
        // Each call starts one request; its answer comes back later on handler, not here.
        new LoginRequest(handler).login(account, password);
    }

    private void onLoginSuccess(AccountInfo info) {
        // State and storage are written before close and the HandlerHolder message, so the game's
        // handler already sees a logged-in user.
        UserManager.getInstance().dataStore = info;
        PayStatus.loggedIn = true;
        PayStatus.online = true;
        String password = info.getPassword();
        // The password is passed as the third argument in each save; latestPwdKey stores the
        // password itself as the value.
        UserPrefs.saveOrUpdate(UserPrefs.accountListKey, info.getAccount(), password);
        UserPrefs.saveOrUpdate(UserPrefs.latestUserNameKey, info.getAccount(), password);
        UserPrefs.saveOrUpdate(UserPrefs.latestPwdKey, password, password);
        // Storing "1" here is what makes the next show auto-login.
        UserPrefs.saveOrUpdate(UserPrefs.autoLoginKey, "1", password);
        // The pair is also kept in the AccountDbHelper store; open and close bracket the single
        // save.
        AccountDbHelper db = new AccountDbHelper(activity);
        db.open();
        db.save(info.getAccount(), password);
        db.close();
        // Closes the waiting dialogs, countdown dialog and login dialog before the game is told.
        close();
        Handler loginHandler = HandlerHolder.getInstance().getHandler();
        if (loginHandler != null) {
            // Without a handler in HandlerHolder no message is sent and the login ends silently.
            Message.obtain(loginHandler, 1, info).sendToTarget();
        }
    }

    private void showRegister() {
        // A new dialog on every call; its back click returns to the login dialog.
        registerDialog = new PlatformOneKeyRegisterDialog.Builder()
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLogin();
                    }
                })
                .setQuickRegisterCallback(new RegisterCallback() {
                    @Override
                    public void requestCode(View view, String phone, ResetCallback callback) {
                    }

                    @Override
                    public void submit(String account, String password, String confirmPassword, String code, String extra) {
                        // Quick register signs account and password with the game fields; on
                        // success onRegisterSuccess logs in with the same pair.
                        new RegisterRequest(handler, account, password).post(GameConfig.getInstance().getRegisterUrl(),
                                signed("account", account, "password", password));
                    }
                })
                .setGetCodeCallback(new RegisterCallback() {
                    @Override
                    public void requestCode(View view, String phone, ResetCallback callback) {
                        // The code answer arrives on handler as 49 or 50.
                        PhoneCodeRequest request = new PhoneCodeRequest();
                        request.setPhone(phone);
                        request.setType("1");
                        request.post(handler);
                    }

                    @Override
                    public void submit(String phone, String password, String confirmPassword, String code, String extra) {
                        // Phone register signs phone, code and password with the game fields and
                        // posts to the phone register URL.
                        new RegisterPhoneRequest(handler, phone, password).post(GameConfig.getInstance().getPhoneRegisterUrl(),
                                signed("phone", phone, "code", code, "password", password));
                    }
                })
                .show(activity, fm());
    }

    /** Quick register saves the account picture and shows the visitor tips; both tell the register observer, then log in. */
    private void onRegisterSuccess(RegisterInfo info) {
        // Only an account register (type 2) captures the dialog view and shows the tips; a phone
        // register skips both.
        if (info.getType() == 2 && registerDialog != null && registerDialog.getView() != null) {
            ScreenShotUtil.captureView(registerDialog.getView(), activity);
            // The static context is set before the tips dialog is created and shown.
            PlatformVisitorTipsDialog.context = activity;
            visitorTipsDialog = new PlatformVisitorTipsDialog();
            visitorTipsDialog.show(fm(), "PlatformVisitorTipsDialog");
        }
        IGPRegisterPhoneObsv observer = MCApiFactory.getMCApi().getRegisterPhoneCallBack();
        if (observer != null) {
            GPRegisterPhoneorUserResult result = new GPRegisterPhoneorUserResult();
            result.setRegisterType(info.getType());
            result.setUserid(info.getUserId());
            observer.onRegisterOrBind(result);
        }
        // After the dialog held by DialogManager 1 closes, the new account is filled in and logged
        // in, so a successful register ends logged in with no further tap.
        DialogManager.getManager(1).dismiss();
        fill(info.getAccount(), info.getPassword());
        login(info.getAccount(), info.getPassword());
    }

    private void showFindType() {
        // Rebuilt on each call; a chosen type opens its recovery dialog.
        findTypeDialog = new PlatformFindTypeDialog.Builder()
                .setSelectListener(new OnTypeSelectListener() {
                    @Override
                    public void onSelect(int type) {
                        showFind(type);
                    }
                })
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismissAllowingStateLoss closes the chooser even after the activity has
                        // saved its state.
                        findTypeDialog.dismissAllowingStateLoss();
                        showLogin();
                    }
                })
                .show(activity, fm());
    }

    /** Each recovery dialog's back text returns to the chooser. */
    private void showFind(int type) {
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFindType();
            }
        };
        switch (type) {
            case 1:
                new PlatformFindAccountByPhone.Builder().setClickListener(back).show(activity, fm());
                break;
            case 2:
                new PlatformFindAccountByKefu.Builder().setClickListener(back).show(activity, fm());
                break;
            case 3:
                new PlatformFindPasswordByPhone.Builder().setClickListener(back).show(activity, fm());
                break;
            case 4:
                new PlatformFindPasswordByInfo.Builder().setClickListener(back).show(activity, fm());
                break;
            // Unknown types show nothing.
            default:
                break;
        }
    }

    private void showSelectAccount() {
        new PlatformSelectAccountDialog.Builder().setAccountSelectListener(new OnFindTypeListener() {
            @Override
            public void onTypeSelected(String account, String password) {
                // A picked account logs in at once, with no confirm step.
                fill(account, password);
                login(account, password);
            }
        }).show(activity, fm());
    }

    private void thirdLogin(String type) {
        // All login dialogs and the pending auto-login are closed before handing over to
        // TransparencyActivity with logintype qq or wx.
        close();
        Intent intent = new Intent(activity, TransparencyActivity.class);
        intent.putExtra("logintype", type);
        activity.startActivity(intent);
    }

    /** Closes the auto-login dialog and the visitor tips that wait for a login answer. */
    private void dismissWaiting() {
        if (autoLoginDialog != null) {
            autoLoginDialog.dismissAllowingStateLoss();
            // Nulled so a later call does not dismiss the same dialog again.
            autoLoginDialog = null;
        }
        if (visitorTipsDialog != null) {
            visitorTipsDialog.dismissAllowingStateLoss();
            visitorTipsDialog = null;
        }
    }

    private void fill(String account, String password) {
        // Does nothing before the login dialog exists; passwordEdit is set together with
        // accountEdit in showLogin.
        if (accountEdit != null) {
            accountEdit.setText(account);
            passwordEdit.setText(password);
        }
    }

    /** The pairs plus the game fields, signed as the request body. */
    private RequestParams signed(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        // i + 1 < length drops an unpaired last key, e.g. three strings give one pair.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        GameInfo game = GameInfo.getInstance();
        // Game fields are put after the pairs, so a pair with the same key is overwritten.
        map.put("game_id", game.getGameId());
        map.put("game_name", game.getGameName());
        map.put("game_appid", game.getGameAppId());
        map.put("promote_id", game.getPromoteId());
        map.put("promote_account", game.getPromoteAccount());
        RequestParams params = new RequestParams();
        try {
            params.setBodyEntity(new StringEntity(SignUtils.sign(map)));
        } catch (UnsupportedEncodingException e) {
            LogUtil.warn(TAG, "signed " + e);
            // Returns null when the body cannot be encoded.
            return null;
        }
        return params;
    }

    private void onClick(String name, View.OnClickListener listener) {
        // Only valid once loginDialog exists; a name with no matching view makes findViewById
        // return null and this call throw.
        loginDialog.findViewById(id("id", name)).setOnClickListener(listener);
    }

    private int id(String type, String name) {
        return ResourceUtils.getResourceId(activity, type, name);
    }

    private FragmentManager fm() {
        return activity.getFragmentManager();
    }
}
