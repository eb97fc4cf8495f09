/*
 * Shows a frameless, non-cancelable tips dialog, inflated from a layout resource looked up by name
 * and sized in onStart to a fixed fraction of the display. Back presses never dismiss it: they are
 * consumed and forwarded to keyListener when one is set. Resource lookups use the static context,
 * which onCreate fills from the host activity only while it is still null.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.utils.ResourceUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlatformVisitorTipsDialog extends DialogFragment implements
        View.OnLongClickListener, View.OnFocusChangeListener,
        TextWatcher {
    private DialogInterface.OnKeyListener keyListener;
    private View.OnFocusChangeListener focusListener;
    /**
     * Static and shared by every instance. No constructor sets it, so it comes from onCreate's
     * activity fallback or from an outside assignment.
     */
    public static Context context;
    private String url = GameConfig.getInstance().getLogoUrl();

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // v must be an EditText for the cast to succeed. Only loss of focus on the view whose id
        // matches the account-field resource is forwarded.
        EditText text = (EditText) v;
        int accountId = ResourceUtils.getResourceId(context, "id",
                "edt_mc_platform_login_account");
        if (v.getId() == accountId) {
            if (!hasFocus) {
                if (focusListener != null)
                    focusListener.onFocusChange(v, hasFocus);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the no-argument constructor: use the host activity.
        if (context == null) {
            context = getActivity();
        }
        // The style is looked up by name, which needs the context resolved just above.
        setStyle(STYLE_NO_FRAME,
                ResourceUtils.getResourceId(context, "style", "MCCustomDialog"));

    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(context,
                "layout", "dialog_mch_platform_visitor_tips"), container, false);
        // Together with the key listener below, keeps back presses and outside touches from
        // closing the dialog.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyListener != null) {
                        keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        final Window win = getDialog().getWindow();
        WindowManager wm = win.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // Uses the register dialog's proportions shrunk further, width by 0.9 and height by 0.8.
        // That gives 855 by 691 on 1920x1080 and 874 by 738 on 1080x1920.
        if (point.x >= point.y) {
            win.getAttributes().width = (int) (point.y * 0.8F * 1.1 * 0.9);
            win.getAttributes().height = (int) (0.8F * point.y * 0.8);
        } else {
            win.getAttributes().width = (int) (0.9F * point.x * 0.9);
            win.getAttributes().height = (int) (0.855F * point.x * 0.8);
        }
        win.setGravity(Gravity.CENTER);
        // Called after sizing, so super.onStart() shows the dialog with the new attributes.
        super.onStart();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Prints without consuming the event.
        System.out.print("长按事件");
        return false;
    }
}
