/*
 * Shows a frameless, non-cancellable welcome-back dialog during automatic login, with one button
 * whose click handler the caller supplies. Builder gathers the user name and listener; its show
 * method stores the context in the static appContext, creates the fragment and adds it in a
 * transaction. The layout, style and view ids are all resolved by name through ResourceUtils
 * against appContext. That field therefore has to be set before onCreate runs, which falls back to
 * the host activity when it is null.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ResourceUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlatformAutoLoginDialog extends DialogFragment {
    /**
     * Defaults to empty, so an unset name shows only the greeting text.
     */
    String userName = "";
    private View.OnClickListener clickListener;
    /**
     * Static, so every instance shares it and it still holds the last context after the system
     * recreates the fragment through the no-argument constructor; onCreate sets it when it is null.
     */
    public static Context appContext;

    public PlatformAutoLoginDialog() {

    }

    @SuppressLint("ValidFragment")
    public PlatformAutoLoginDialog(Context context) {
        // Writes the static field, so creating any instance replaces the context for all of them.
        this.appContext = context;
    }
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
    private DialogInterface.OnKeyListener keyListener;
    public void setUserName(String userName) {
        this.userName = userName;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the no-argument constructor: use the host activity.
        if (appContext == null) {
            appContext = getActivity();
        }
        //          加载动画主题配置
        setStyle(STYLE_NO_FRAME, ResourceUtils.getResourceId(appContext, "style",
                "anfan_dialog"));
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载弹出进度条布局
        View v = inflater.inflate(ResourceUtils.getResourceId(appContext, "layout", "new_dialog_login_progress"), container, false);

        Bundle bundle = getArguments();
        View btnChangeAccount = v.findViewById(ResourceUtils.getResourceId(appContext, "id","autologin_changecount"));
        // A null listener leaves the button without a click action.
        btnChangeAccount.setOnClickListener(clickListener);

        TextView autoTxt=(TextView)v.findViewById(ResourceUtils.getResourceId(appContext, "id","autologin_txt"));
        autoTxt.setText(userName + " 欢迎回来！");
//       设置显示进度条不可取消
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean processed = false;
                // Back is always consumed, so it never closes this dialog, and
                // keyListener is only notified. Other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyListener != null)
                        keyListener.onKey(dialog, keyCode, event);
                    processed = true;
                }
                return processed;
            }
        });
        return v;
    }


    /**
     * 自动登录对话框 建造者
     */
    public static class Builder {

        private String userName;
        private View.OnClickListener clickListener;
        /**
         * Builder has no method that adds to this, so the fragment receives an empty argument
         * bundle.
         */
        private Bundle arguments = new Bundle();

        /**
         * Private, so fragments come only through show, which sets appContext first.
         */
        private PlatformAutoLoginDialog build(Context appContext) {
            PlatformAutoLoginDialog dialog = new PlatformAutoLoginDialog(appContext);
            dialog.setClickListener(clickListener);
            dialog.setUserName(userName);
            dialog.setArguments(arguments);
            return dialog;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }
        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * Returns null and shows nothing when fragmentManager is null; otherwise returns the
         * dialog just added.
         */
        public PlatformAutoLoginDialog show(Context appContext, FragmentManager fragmentManager) {
            PlatformAutoLoginDialog dialog = null;

            if (fragmentManager == null) {
                LogUtil.error("PlatformLogin", "show error : fragment manager is null.");
            } else {
                // Set before build so that onCreate and onCreateView resolve resources against
                // this context.
                PlatformAutoLoginDialog.appContext = appContext;
                dialog = build(appContext);
                dialog.setUserName(userName);

                LogUtil.info("PlatformLogin", "show SelectPTBTypeDialog.");
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Added without a container and tagged PlatformLogin; as a DialogFragment it
                // appears as its own window.
                ft.add(dialog, "PlatformLogin");
                ft.show(dialog);
                // Allows the commit after the host has saved its state, at the cost that the add
                // may be lost if the activity is restored.
                ft.commitAllowingStateLoss();

            }
            return dialog;
        }

    }



}
