/*
 * Shows a frameless registration dialog and hands every submission to RegisterCallback objects
 * supplied through the Builder; the dialog itself performs no registration. When its view is
 * created it starts a background logo download, starts ThirdLoginParamProcess to prefill the
 * quick-mode fields through thirdPartyHandler, and registers itself as a countdown listener.
 * Handlers bound to the looper of the thread that constructed the dialog carry each of these
 * results back into the views. Callbacks and listeners exist only on instances made by the
 * Builder, because an instance the system re-creates through the no-argument constructor gets none
 * of its setters called. onDestroy takes the dialog off DialogManager.getManager(1)'s stack and
 * countdown notifier.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.weldatra.paysdk.callback.RegisterCallback;
import com.weldatra.paysdk.callback.ResetCallback;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.entity.RegisterAccountInfo;
import com.weldatra.paysdk.http.process.ThirdLoginParamProcess;
import com.weldatra.paysdk.listener.CountdownListener;
import com.weldatra.paysdk.utils.ResourceUtils;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.UrlOpener;
import com.weldatra.paysdk.view.util.DialogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Registration dialog with two modes switched by registerChoiceView. Quick mode submits the
 * prefilled account and password. The other mode submits an account plus a requested verification
 * code. The Builder pushes shown instances onto DialogManager.getManager(1).getStack(), and they are removed
 * on the login switch or on destroy.
 */
@SuppressLint("NewApi")
public class PlatformOneKeyRegisterDialog extends DialogFragment implements CountdownListener {
    private Context context;
    /**
     * Receives back-key events, which the dialog's own key listener always consumes and then
     * forwards here.
     */
    private DialogInterface.OnKeyListener keyListener;
    /**
     * Runs on the login-switch click, after this dialog has left the stack and been dismissed;
     * while it is null, that click does nothing at all.
     */
    private View.OnClickListener loginClickListener;
    private View.OnFocusChangeListener focusListener;
    /**
     * Receives quick-mode submissions from the registration button.
     */
    private RegisterCallback quickRegisterCallback;
    /**
     * Used only in code mode, both to request a verification code and to submit the account with
     * the entered code.
     */
    private RegisterCallback getCodeCallback;

    private ImageView logoView;
    private Bitmap logoBitmap;
    private HttpURLConnection connection;
    /**
     * Read once when the instance is constructed, so a later change in GameConfig does not reach a
     * dialog that already exists.
     */
    private String logoUrl = GameConfig.getInstance().getLogoUrl();

    /**
     * Visible in quick mode; the registration-choice toggle swaps its visibility with codeLayout
     * on every click.
     */
    private LinearLayout normalLoginLayout;
    private LinearLayout codeLayout;

    public PlatformOneKeyRegisterDialog() {}

    /**
     * context is set here. The no-arg constructor leaves it null until onCreate takes the host
     * activity, and every resource lookup in this class passes it.
     */
    @SuppressLint("ValidFragment")
    public PlatformOneKeyRegisterDialog(Context context) {
        PlatformOneKeyRegisterDialog.this.context = context;
    }

    /**
     * Finds the logo view on the calling thread, then downloads on a new thread so the network
     * call stays off it; the image is applied later through logoHandler.
     */
    private void loadLogo(View rootView) {
        logoView = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "mch_iv_log"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadLogo();
            }
        }).start();
    }

    /**
     * Only a 200 response decodes the body and posts message 1, and a malformed URL posts -1.
     * Other I/O errors and non-200 codes post nothing, leaving logoView unchanged.
     */
    private void downloadLogo() {
        InputStream inputStream = null;
        try {
            URL url = new URL(logoUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
                // decodeStream yields null for data it cannot decode; the handler's null check
                // covers that case.
                logoBitmap = BitmapFactory.decodeStream(inputStream);
                logoHandler.sendEmptyMessage(1);
            }
        } catch (MalformedURLException e) {
            logoHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream whenever it was opened, whichever branch ran.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 1: logo downloaded, -1: invalid logo URL
    Handler logoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that constructed the dialog, so the bitmap decoded
            // on the download thread is applied to the view from that looper's thread.
            switch (msg.what) {
                case 1:
                    // Skips the view update when the view lookup or the decode produced null, but
                    // still logs message 1.
                    if (logoView != null && logoBitmap != null) {
                        logoView.setImageBitmap(logoBitmap);
                    }
                    LogUtil.w("PlatformOneKeyRegisterDialog", "\u4e0b\u8f7dlogo\u6210\u529f");
                    break;
                case -1:
                    LogUtil.w("PlatformOneKeyRegisterDialog", "\u4e0b\u8f7dlogo\u5931\u8d25 ");
                    break;
            }
        }
    };

    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setLoginClickListener(View.OnClickListener loginClickListener) {
        this.loginClickListener = loginClickListener;
    }

    public void setFocusListener(View.OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setQuickRegisterCallback(RegisterCallback quickRegisterCallback) {
        this.quickRegisterCallback = quickRegisterCallback;
    }

    /**
     * Receives ThirdLoginParamProcess's reply, which is started at the end of onCreateView. What
     * 261 carries fills the quick-mode fields, and 262's payload is only logged.
     */
    private Handler thirdPartyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 261:
                    fillAccountFields(msg.obj);
                    break;
                case 262:
                    LogUtil.e("PlatformOneKeyRegisterDialog", "\u83b7\u5f97\u7b2c\u4e09\u65b9\u767b\u5f55\u53c2\u6570\u5f02\u5e38\uff01" + msg.obj);
                    break;
            }
        }
    };

    /**
     * obj must be a RegisterAccountInfo, because the cast throws otherwise. Both quick-mode fields
     * must already have been found, which onCreateView does before it starts the process that
     * posts 261.
     */
    public void fillAccountFields(Object obj) {
        RegisterAccountInfo accountInfo = (RegisterAccountInfo) obj;
        quickAccountEdit.setText(accountInfo.getAccount());
        quickPasswordEdit.setText(accountInfo.getPassword());
    }

    /**
     * Passed with every code request; the anonymous body overrides nothing.
     */
    ResetCallback verifyCallback = new ResetCallback() {};

    /**
     * Applies each countdown value. "0" re-enables the code button and restores its label; any
     * other value disables the button and shows the value with an s suffix, so "42" shows as 42s.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getCodeButton != null) {
                if ("0".equals(msg.obj)) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                } else {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(msg.obj + "s");
                }
            }
        }
    };

    /**
     * Restores the same state as a "0" countdown value, but runs directly on the caller's thread,
     * which must therefore be the thread that owns the views.
     */
    public void resetGetCodeButton() {
        if (getCodeButton != null) {
            getCodeButton.setEnabled(true);
            getCodeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
        }
    }

    /**
     * Shared by the read text and the agreement text; it reads the agreement URL from GameConfig
     * at click time, not at construction.
     */
    View.OnClickListener agreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UrlOpener.open(context, GameConfig.getInstance().getAgreementUrl());
        }
    };

    public void setGetCodeCallback(RegisterCallback callback) {
        this.getCodeCallback = callback;
    }

    /**
     * Called by the countdown notifier this dialog joins in onCreateView. Posting through
     * countdownHandler moves the view update onto that handler's thread, whatever thread calls
     * this; the handler never reads msg.what.
     */
    @Override
    public void updateCountdown(String num) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = num;
        countdownHandler.sendMessage(msg);
    }

    /**
     * Assigned in onCreateView; each of these is null before it runs.
     */
    View rootView;
    EditText quickAccountEdit;
    EditText quickPasswordEdit;
    ImageView readIcon;
    TextView registerChoiceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the no-argument constructor: use the host activity.
        if (context == null) {
            context = getActivity();
        }
        // Frameless, with the style resource looked up by name through context, which is why the
        // fallback above must come first.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtils.getResourceId(context, "style", "anfan_dialog"));
    }

    private EditText accountEdit;
    private EditText msgEdit;
    private Button getCodeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; DialogFragment places the returned view in its
        // dialog.
        rootView = inflater.inflate(ResourceUtils.getResourceId(context, "layout", "new_activity_register"), container, false);

        // Started before the remaining views are found; the download thread's result only touches
        // logoView, which loadLogo assigns before starting the thread.
        loadLogo(rootView);

        normalLoginLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "ll_normal_login"));
        codeLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "include_get_code"));

        getCodeButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "anfan_btn_getcode"));
        accountEdit = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "edt_mc_platform_register_account"));
        msgEdit = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "edt_mc_platform_register_msg"));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot send several requests. It
                // stays disabled, even when no callback is set, until a "0" countdown value or
                // resetGetCodeButton re-enables it.
                getCodeButton.setEnabled(false);
                if (getCodeCallback != null) {
                    // The account is sent trimmed, so surrounding spaces never reach the callback.
                    getCodeCallback.requestCode(v, accountEdit.getText().toString().trim(), verifyCallback);
                }
            }
        });

        quickAccountEdit = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "txt_mc_platform_quickregister_account"));
        quickPasswordEdit = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "txt_mc_platform_quickregister_password"));

        readIcon = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "btn_mc_read"));
        // Both texts open the same agreement URL; readIcon is only looked up here.
        rootView.findViewById(ResourceUtils.getResourceId(context, "id", "txt_mc_read")).setOnClickListener(agreementClickListener);
        rootView.findViewById(ResourceUtils.getResourceId(context, "id", "txt_mc_agreement")).setOnClickListener(agreementClickListener);

        TextView btn = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "touserLoginBtn"));
        // Trimming and writing the label back removes any surrounding whitespace the layout text
        // carries.
        String text = btn.getText().toString().trim();
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginClickListener != null) {
                    // Leaves the stack before dismissing and before the listener runs, so whatever
                    // the listener opens sees a stack without this dialog.
                    // dismissAllowingStateLoss lets this happen even after the host has saved its
                    // state.
                    DialogManager.getManager(1).getStack().remove(PlatformOneKeyRegisterDialog.this);
                    dismissAllowingStateLoss();
                    loginClickListener.onClick(v);
                }
            }
        });
        // Set here instead of relying on the false field default, so every newly created view
        // starts in quick mode.
        quickMode = true;
        registerChoiceView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "tv_register_choice"));
        registerChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving quick mode hides the quick layout and shows the code layout. The flag
                // flips only after the views change, so quickMode names the mode now on screen:
                // true, then click, then code layout with false.
                if (quickMode) {
                    registerChoiceView.setText("快速注册");
                    normalLoginLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                } else {
                    registerChoiceView.setText("手机注册");
                    normalLoginLayout.setVisibility(View.VISIBLE);
                    codeLayout.setVisibility(View.GONE);
                }
                quickMode = !quickMode;
            }
        });

        Button registerButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "btn_mc_platform_quickregister"));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits for the mode on screen. Quick mode passes the untrimmed account, the
                // trimmed password twice and two empty strings. Code mode passes the trimmed
                // account, the trimmed code in the second and fourth places, and empty strings
                // elsewhere.
                if (quickMode) {
                    if (quickRegisterCallback != null) {
                        quickRegisterCallback.submit(quickAccountEdit.getText().toString(), quickPasswordEdit.getText().toString().trim(), quickPasswordEdit.getText().toString().trim(), "", "");
                    }
                } else {
                    if (getCodeCallback != null) {
                        final String code = msgEdit.getText().toString().trim();
                        getCodeCallback.submit(accountEdit.getText().toString().trim(), code, "", code, "");
                    }
                }
            }
        });
        // Stops back presses and outside touches from dismissing the dialog; back is handled only
        // by the key listener below.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed whether or not keyListener is set, so the dialog stays up
                // unless that listener closes it; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyListener != null) {
                        keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });
        // Started after the quick-mode fields exist, so its 261 reply can fill them.
        ThirdLoginParamProcess process = new ThirdLoginParamProcess();
        process.start(thirdPartyHandler);
        // Registered last; onDestroy removes this listener.
        DialogManager.getManager(1).getCountdownNotifier().addListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs however the dialog was closed; on the login-switch path the stack entry has already
        // been removed once.
        DialogManager.getManager(1).getStack().remove(PlatformOneKeyRegisterDialog.this);
        DialogManager.getManager(1).getCountdownNotifier().removeListener(this);
    }

    /**
     * True while the quick layout is shown; onCreateView sets it to true before any click can read
     * it.
     */
    private boolean quickMode = false;

    @Override
    public void onStart() {
        final Window win = getDialog().getWindow();
        WindowManager wm = win.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // Sizes the window from the display before super.onStart() shows the dialog. Landscape
        // bases both sides on the height, so 1920x1080 gives 950 by 864. Portrait bases both on
        // the width, so 1080x1920 gives 972 by 923.
        if (point.x >= point.y) {
            win.getAttributes().width = (int) (point.y * 0.8F * 1.1);
            win.getAttributes().height = (int) (0.8F * point.y);
        } else {
            win.getAttributes().width = (int) (0.9F * point.x);
            win.getAttributes().height = (int) (0.855F * point.x);
        }
        win.setGravity(Gravity.CENTER);
        super.onStart();
    }

    /**
     * Collects listeners and callbacks for a new dialog.
     */
    public static class Builder {
        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener clickListener;
        private View.OnFocusChangeListener focusListener;
        private RegisterCallback quickRegisterCallback;
        private RegisterCallback getCodeCallback;
        /**
         * Given unchanged to every dialog this Builder builds; nothing in the Builder puts values
         * into it.
         */
        private Bundle args = new Bundle();

        /**
         * Copies the stored listeners and callbacks onto a fresh dialog; each call makes a new
         * instance.
         */
        private PlatformOneKeyRegisterDialog buildDialog(Context context) {
            PlatformOneKeyRegisterDialog dialog = new PlatformOneKeyRegisterDialog(context);
            dialog.setArguments(args);
            dialog.setKeyListener(keyListener);
            dialog.setQuickRegisterCallback(quickRegisterCallback);
            dialog.setGetCodeCallback(getCodeCallback);
            dialog.setLoginClickListener(clickListener);
            dialog.setFocusListener(focusListener);
            return dialog;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder setFocusListener(View.OnFocusChangeListener listener) {
            this.focusListener = listener;
            return this;
        }

        public Builder setQuickRegisterCallback(RegisterCallback quickRegisterCallback) {
            this.quickRegisterCallback = quickRegisterCallback;
            return this;
        }

        private View.OnClickListener extraClickListener;

        public Builder setExtraClickListener(View.OnClickListener extraClickListener) {
            this.extraClickListener = extraClickListener;
            return this;
        }

        /**
         * Returns null and shows nothing when fm is null. On success the dialog is pushed onto
         * DialogManager.getManager(1).getStack() after show().
         */
        public PlatformOneKeyRegisterDialog show(Context context, FragmentManager fm) {
            PlatformOneKeyRegisterDialog dialog = null;
            if (fm == null) {
                LogUtil.e("PlatformOneKeyRegisterDialog", "show error : fragment manager is null.");
                return dialog;
            }
            dialog = buildDialog(context);
            LogUtil.d("PlatformOneKeyRegisterDialog", "show SelectPTBTypeDialog.");
            // show() commits the fragment transaction under this tag; the fragment manager creates
            // the dialog's views afterwards.
            dialog.show(fm, "PlatformOneKeyRegisterDialog");
            DialogManager.getManager(1).getStack().push(dialog);
            return dialog;
        }

        public Builder setGetCodeCallback(RegisterCallback callback) {
            this.getCodeCallback = callback;
            return this;
        }
    }
}
