/*
 * Lets the user look up an account by phone number in a frameless dialog. onCreateView inflates
 * the layout by resource name, hides the result area, and wires the back-type link, the query
 * button and the back key. The button validates the number and calls queryAccount, which posts a
 * ForgetAccountProcess with accountHandler as its reply channel. accountHandler then either
 * reveals the account in the result area or writes the message to the error text and a toast.
 * onStart sizes the window from the screen, and Builder creates and shows the dialog with a
 * caller's click listener.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.process.ForgetAccountProcess;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ResourceUtils;
import com.weldatra.paysdk.utils.ToastUtil;

/**
 * Dialog where the user enters a phone number and the matching account is requested from the
 * server. An instance re-created through the no-argument constructor takes its activity in onCreate.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class PlatformFindAccountByPhone extends DialogFragment {

    TextView backTypeText;
    View rootView;
    private ImageView logoView;
    private Bitmap logoBitmap;
    // Set by the Context constructor or, when still null, from the host activity in onCreate; all
    // resource lookups, toasts and the validation message depend on it.
    private Context context;

    EditText phoneInput;
    private Button queryButton;
    TextView accountText;

    TextView errorText;

    private DialogInterface.OnKeyListener keyListener;
    private View.OnClickListener clickListener;
    private View.OnFocusChangeListener focusListener;

    private String configLogoUrl = GameConfig.getInstance().getLogoUrl();

    // Hidden on every view creation and made visible by the first non-empty account; no code in
    // this class hides it again.
    LinearLayout resultLayout;
    boolean loading = false;
    String logoUrl = "";
    String serviceName = "";
    String serviceCode = "";
    String appId = "";
    String gameName = "";

    boolean logoFetched = false;

    public PlatformFindAccountByPhone() {
    }


    public PlatformFindAccountByPhone(Context context) {
        this.context = context;
    }

    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setFocusChangeListener(View.OnFocusChangeListener listener) {
        this.focusListener = listener;
    }

    public void showAccount(String account) {

        LogUtil.d("PlatformFindAccountByPhone", "showAccount:" + account);
        // A null or empty account leaves the result area as it was, still hidden if no account has
        // been shown yet.
        if (null == account || account.equals("")) {
            return;
        }

        resultLayout.setVisibility(View.VISIBLE);
        accountText.setText(account);
    }

    /**
     * 请求服务器账号
     */
    public void queryAccount(String phone) {
        // The phone is set before post so the request carries it; a fresh process object is used
        // for each query.
        ForgetAccountProcess forgetAccountProcess = new ForgetAccountProcess();
        forgetAccountProcess.setPhone(phone);
        forgetAccountProcess.post(accountHandler);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the no-argument constructor: use the host activity.
        if (context == null) {
            context = getActivity();
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtils.getResourceId(context, "style", "anfan_dialog"));
    }


    // The no-argument Handler binds to the looper of the constructing thread. Code 263 passes the
    // account to showAccount; 264 puts the message in errorText and a short toast; other codes are
    // ignored, and msg.obj must be a String.
    public Handler accountHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 263: //展示用户列表
                    final String account = (String) msg.obj;
                    showAccount(account);
                    break;
                case 264: //提示消息
                    String msgInfo = (String) msg.obj;
                    errorText.setText(msgInfo);
                    Toast.makeText(context, msgInfo, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 刷新logo
     */
    Handler logoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The bitmap is applied only when both the view and a bitmap exist; the result
                    // is logged in either case.
                    if (logoView != null && logoBitmap != null) {
                        logoView.setImageBitmap(logoBitmap);
                    }
                    LogUtil.verbose("PlatformFindAccountByPhone", "下载logo成功");
                    break;
                case -1:
                    LogUtil.verbose("PlatformFindAccountByPhone", "下载logo失败 ");
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtils.getResourceId(context, "layout", "new_activity_find_account_phone"), container, false);

        resultLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "ll_find_account_result"));
        // Starts hidden so the area appears only once showAccount receives a non-empty account.
        resultLayout.setVisibility(View.GONE);
        errorText = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "tv_errormsg"));
        backTypeText = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "tv_back_type"));
        backTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                    dismiss();
                }
            }
        });

        phoneInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "et_phonenum"));
        accountText = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "show_userAccout"));
        queryButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "btn_resetpass"));
        queryButton.setText("查询账号");
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous error first, so a rejected number or a new query shows no
                // stale server message.
                errorText.setText("");
                String phone = phoneInput.getText().toString().trim();

                // After trim the input must be exactly 11 digits starting with 1: " 10000000000 "
                // passes, while a 10-digit number or one starting with 0 fails with a toast and
                // sends no request.
                if (!phone.matches("^1[0-9]{10}$")) {
                    ToastUtil.show(context, "请输入正确的手机号");
                    return;
                }


                // Old account text is cleared so a failed lookup does not show the previous
                // result, though the result area stays visible if it was shown before.
                accountText.setText("");
                queryAccount(phone);
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed for both key-down and key-up, so it never cancels the dialog
                // and the supplied listener sees each event, usually twice per press; other keys
                // return false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyListener != null) {
                        keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Landscape (a square screen too) takes height as 80% of the short side and width as 1.1
        // times that, e.g. 1920x1080 gives 950x864 after truncation; portrait uses the width, so
        // 1080x1920 gives 972x923.
        if (size.x >= size.y) { //横屏
            window.getAttributes().width = (int) (size.y * 0.8f * 1.1);
            window.getAttributes().height = (int) (size.y * 0.8f);
        } else {
            window.getAttributes().width = (int) (size.x * 0.9f);
            window.getAttributes().height = (int) (size.x * 0.855f);
        }
        window.setGravity(Gravity.CENTER);
        // The size is set before super.onStart shows the dialog, so it applies on first display.
        super.onStart();
    }

    // Only the click listener can be set here, so dialogs from this builder get null key and focus
    // listeners and the back key is swallowed with no callback; args is an empty Bundle.
    public static class Builder {
        private Bundle args = new Bundle();
        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener clickListener;
        private View.OnFocusChangeListener focusListener;

        private PlatformFindAccountByPhone create(Context context) {
            PlatformFindAccountByPhone platformFindAccountByPhone = new PlatformFindAccountByPhone(context);
            platformFindAccountByPhone.setArguments(args);
            platformFindAccountByPhone.setKeyListener(keyListener);
            platformFindAccountByPhone.setClickListener(clickListener);
            platformFindAccountByPhone.setFocusChangeListener(focusListener);
            return platformFindAccountByPhone;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public PlatformFindAccountByPhone show(Context context, FragmentManager manager) {
            PlatformFindAccountByPhone dialog = null;
            // With a null manager nothing is created and null is returned, so callers must check
            // the result.
            if (manager == null) {
                LogUtil.d("PlatformFindAccountByPhone", "show error : fragment manager is null.");
            } else {
                dialog = create(context);
                LogUtil.info("PlatformFindAccountByPhone", "show SelectPTBTypeDialog.");
                dialog.show(manager, "PlatformFindAccountByPhone");
            }
            return dialog;
        }
    }
}
