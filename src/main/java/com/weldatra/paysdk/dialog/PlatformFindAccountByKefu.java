/*
 * Shows a frameless dialog whose text body is filled from a customer-service request that starts
 * when the view is built. onCreate picks the context and the dialog style. onCreateView inflates
 * the layout by resource name, wires the back-type link and the back key, then calls loadKefuInfo.
 * The request reports back through handler, which either writes the text or shows a toast. onStart
 * sizes the window from the screen before the base class shows it, and Builder creates an instance
 * with a caller's context and click listener and shows it through a FragmentManager.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.process.KefuInfoRequest;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ResourceUtils;

/**
 * Dialog that shows customer-service text fetched from the server as soon as its view is built.
 * The Context constructor is used (hence "ValidFragment"). An instance re-created through the
 * no-argument constructor takes its activity in onCreate.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class PlatformFindAccountByKefu extends DialogFragment {

    TextView backTypeText;
    View rootView;

    TextView contentText;

    // Set by the Context constructor or, when still null, from the host activity in onCreate;
    // every resource lookup and toast uses it, so it must be set before onCreateView.
    private Context context;

    private DialogInterface.OnKeyListener keyListener;
    private View.OnClickListener clickListener;
    private View.OnFocusChangeListener focusListener;

    private String logoUrl = GameConfig.getInstance().getLogoUrl();

    boolean tipShown = false;

    public PlatformFindAccountByKefu() {
    }

    public PlatformFindAccountByKefu(Context context) {
        this.context = context;
    }

    /**
     * 加载客服信息
     */
    public void loadKefuInfo() {
        // A new request object is made per call, so each time the view is created another fetch
        // starts.
        KefuInfoRequest kefuInfoRequest = new KefuInfoRequest();
        kefuInfoRequest.post(handler);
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

    public void showContent(String content) {

        LogUtil.d("PlatformFindAccountByPhone", "showContent:" + content);
        // A null or empty result is ignored and the previous text stays; this must run only after
        // onCreateView has assigned contentText.
        if (null == content || content.equals("")) {
            return;
        }

        contentText.setText(content);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the no-argument constructor: use the host activity.
        if (context == null) {
            context = getActivity();
        }
        // Called in onCreate because setStyle has to run before the dialog itself is built, so the
        // no-frame style and named theme take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtils.getResourceId(context, "style", "anfan_dialog"));
    }

    // The no-argument Handler binds to the looper of the thread that constructs the fragment. Code
    // 265 carries text for showContent and 272 a tip shown as a short toast; other codes are
    // ignored, and both cases expect msg.obj to be a String.
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 265: //展示内容消息
                    final String content = (String) msg.obj;

                    showContent(content);
                    break;
                case 272: //提示消息，客户端处理
                    String tip = (String) msg.obj;
                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtils.getResourceId(context, "layout", "new_activity_find_account_kefu"), container, false);
        contentText = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "kefu_text"));
        backTypeText = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "tv_back_type"));
        backTypeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The supplied listener runs before dismissal; with no listener the tap neither
                // calls anything nor closes the dialog.
                if (clickListener != null) {
                    clickListener.onClick(v);
                    dismiss();
                }
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed for both key-down and key-up, so it never cancels the dialog
                // and the supplied listener sees each event, usually twice per press; other keys
                // return false and keep default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyListener != null) {
                        keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });
        // Called last so contentText is already assigned when a reply reaches showContent.
        loadKefuInfo();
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
        // Landscape (width at least height, so a square screen too) sizes from the short side:
        // height is 80% of it and width 1.1 times that, e.g. 1920x1080 gives 950x864 after the int
        // cast truncates. Portrait sizes from the width: 1080x1920 gives 972x923.
        if (size.x >= size.y) { //横屏
            window.getAttributes().width = (int) (size.y * 0.8f * 1.1);
            window.getAttributes().height = (int) (size.y * 0.8f);
        } else {
            window.getAttributes().width = (int) (size.x * 0.9f);
            window.getAttributes().height = (int) (size.x * 0.855f);
        }
        window.setGravity(Gravity.CENTER);
        // The attributes are changed before super.onStart shows the dialog, so the size applies on
        // first display.
        super.onStart();
    }

    // Only the click listener can be set here, so dialogs from this builder get null key and focus
    // listeners and the back key is swallowed with no callback; args is an empty Bundle passed as
    // the fragment arguments.
    public static class Builder {
        private Bundle args = new Bundle();
        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener clickListener;
        private View.OnFocusChangeListener focusListener;

        private PlatformFindAccountByKefu create(Context context) {
            PlatformFindAccountByKefu platformFindAccountByKefu = new PlatformFindAccountByKefu(context);
            platformFindAccountByKefu.setArguments(args);
            platformFindAccountByKefu.setKeyListener(keyListener);
            platformFindAccountByKefu.setClickListener(clickListener);
            platformFindAccountByKefu.setFocusChangeListener(focusListener);
            return platformFindAccountByKefu;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public PlatformFindAccountByKefu show(Context context, FragmentManager manager) {
            PlatformFindAccountByKefu dialog = null;
            // With a null manager nothing is created and null is returned, so callers must check
            // the result before using it.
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
