/*
 * Runs a dialog in which a user recovers a password by proving their identity with a real name and
 * an ID card number. A single button drives two steps. First it checks the name and ID card format
 * locally and queries the account by username. The reply reaches resultHandler, and a match
 * unlocks the hidden password section. A second press checks the new password and posts a reset
 * request that carries the stored user id and identity values. A success message locks the button
 * and dismisses the dialog. Builder passes the caller's listeners to the back link and back key,
 * and onStart sizes the window from the screen.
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
import android.text.TextUtils;
import android.view.Display;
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
import com.weldatra.paysdk.entity.AccountInfo;
import com.weldatra.paysdk.process.UsernameResetRequest;
import com.weldatra.paysdk.process.ForgetPasswordProcess;
import com.weldatra.paysdk.utils.ResourceUtils;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.StringUtils;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.utils.UrlOpener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class PlatformFindPasswordByInfo extends DialogFragment {

    /**
     * 通过用户信息找回密码的视图
     */
    View rootView;
    /**
     * Used for toasts, resource lookups and opening URLs; it is null after the system re-creates
     * the fragment until onCreate fills it from the activity.
     */
    private Context context;

    /**
     * logo图片
     */
    private Bitmap logo;
    private ImageView logoView;

    /**
     * 用户名
     */
    EditText userNameEdit;
    /**
     * 身份证号
     */
    EditText idCardEdit;
    /**
     * 真实姓名
     */
    EditText realNameEdit;
    /**
     * 密码
     */
    EditText newPassEdit;
    /**
     * 错误提示
     */
    TextView errorMsgView;
    /**
     * 返回上一层
     */
    TextView backTypeView;
    /**
     * 重置密码布局
     */
    LinearLayout passwordLayout;
    /**
     * 查询用户信息布局
     */
    LinearLayout userLayout;
    /**
     * 修改密码按钮
     */
    private Button resetButton;
    /**
     * 更新/找回密码布局
     */
    LinearLayout findInfoLayout;
    /**
     * logo地址
     */
    private String logoUrl = GameConfig.getInstance().getLogoUrl();

    /**
     * 身份信息是否已验证
     */
    boolean verified = false;
    String placeholder = "";

    /**
     * Filled from AccountInfo.getUserId() when the server reports any non-zero status, and sent as
     * the user id in the reset request; it stays empty until then.
     */
    String subAccountId = "";
    /**
     * 新密码
     */
    String newPassword = "";

    /**
     * 输入的真实姓名
     */
    String realName = "";

    /**
     * 输入的身份证号
     */
    String idCardNumber = "";

    /**
     * Set by the success message; once true, the reset button ignores every press, so no second
     * reset can be sent while the dialog is dismissing.
     */
    boolean resetDone = false;


    /**
     * The system uses this constructor when it re-creates the fragment, so it leaves context unset
     * and onCreate falls back to getActivity().
     */
    public PlatformFindPasswordByInfo() {

    }

    /**
     * Builder.create uses this constructor, so fragments built through Builder keep the caller's
     * context instead of the activity.
     */
    @SuppressLint("ValidFragment")
    public PlatformFindPasswordByInfo(Context context) {
        this.context = context;
    }

    /**
     * Code 1 puts the logo bitmap on logoView only when both are non-null; -1 only logs, and any
     * other code is ignored.
     */
    Handler logoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case -1:
                    LogUtil.debug("PlatformFindPasswordByPhone", "下载logo失败 ");
                    break;
                case 1:
                    if (logoView != null && logo != null) {
                        logoView.setImageBitmap(logo);
                    }
                    LogUtil.debug("PlatformFindPasswordByPhone", "下载logo成功");
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Opens the agreement URL from GameConfig with the stored context on each click.
     */
    View.OnClickListener serviceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            UrlOpener.open(context, GameConfig.getInstance().getAgreementUrl());
        }
    };
    //设置点击事件
    private View.OnClickListener clickListener;
    //键盘按键监听事件
    private DialogInterface.OnKeyListener keyListener;
    //焦点改变事件
    private View.OnFocusChangeListener focusListener;

    /**
     * 接口返回判断
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Dispatches replies posted by the request classes: 32 means the reset went through,
            // 33 and 38 carry a string in obj that is shown as a toast, and 37 carries the
            // AccountInfo from the username query.
            switch (msg.what) {
                case 32:
                    // Set before showResetSuccess, so the button is already locked when dismiss
                    // runs.
                    resetDone = true;
                    showResetSuccess();
                    break;
                case 33:
                    ToastUtil.show(context, (String) msg.obj);
                    break;
                case 38:
                    String result = (String) msg.obj;
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                    break;
                case 37:
                    AccountInfo info = (AccountInfo) msg.obj;
                    checkAccountInfo(info);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 校验输入的用户名和实名信息
     *
     * @param info
     */
    private void checkAccountInfo(AccountInfo info) {

        // A null reply or an empty account is treated as an unknown username; the dialog stays in
        // the verify step, so the user can correct the input and press again.
        if (null == info || TextUtils.isEmpty(info.getAccount())) {
            if (null == info) {
                LogUtil.error("PlatformFindPasswordByPhone", "fun#subAccToSecVal info is null ");
            }
            // 账号不存在
            ToastUtil.show(context, "账号不存在");
            return;
        }
        // The server compares the entered real name and id card with the account's: 0 none, 1 match, 2 no match.
        int realNameCheck = info.getStatusCode();
        // Status 0 returns before subAccountId is stored, so an account without real-name data can
        // never reach the reset step.
        if (realNameCheck == 0) {
            ToastUtil.show(context, "您的帐号没有实名认证信息");
            return;
        } else {
            LogUtil.error("PlatformFindPasswordByPhone", "fun#subAccToSecVal id = " + info.getUserId());
            // The id is kept for any non-zero status, including a mismatch, but only status 1 sets
            // verified, so a reset is only ever sent after a match.
            subAccountId = info.getUserId();
        }

        // On a match, verified sends the next press to submitNewPassword, and the identity fields
        // are disabled so the screen keeps showing the realName and idCardNumber values that the
        // reset will send.
        if (realNameCheck == 1) {
            verified = true;
            resetButton.setText("重置密码");
            passwordLayout.setVisibility(View.VISIBLE);
            realNameEdit.setEnabled(false);
            idCardEdit.setEnabled(false);
            userNameEdit.setEnabled(false);

        } else {
            // Any other status, for example 2, leaves verified false, so the next press runs
            // validation and the query again.
            errorMsgView.setText("实名认证信息不匹配");
            ToastUtil.show(context, "实名认证信息不匹配");
        }

    }

    /**
     * 校验输入的身份证信息
     */
    private boolean validateIdCard() {
        // Copies both fields into realName and idCardNumber, which queryUserInfo and
        // submitNewPassword send later; the checks run in order and only the first failure shows a
        // toast.
        boolean isValid = false;
        realName = realNameEdit.getText().toString();
        idCardNumber = idCardEdit.getText().toString();

        if (StringUtils.isEmpty(realName)) {
            ToastUtil.show(context, "请输入姓名");
            isValid = false;
        } else if (StringUtils.isEmpty(idCardNumber)) {
            ToastUtil.show(context, "请输入身份证号");
            isValid = false;
        } else if (idCardNumber.length() == 15) {
            String regex = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$"; //身份证规则
            if (idCardNumber.matches(regex)) {
                isValid = true;
            } else {
                ToastUtil.show(context, "请输入正确的身份证号");
            }
        } else if (idCardNumber.length() == 18) {
            // An 18-character number needs a six-digit region starting 1-9, a four-digit year
            // starting 1-9, month, day, three digits and a final digit or X/x; for example,
            // 11010519491231002X passes.
            String regex = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9Xx])$";//身份证规则
            if (idCardNumber.matches(regex)) {
                isValid = true;
            } else {
                ToastUtil.show(context, "请输入正确的身份证号");
            }
        } else {
            // Any length other than 15 or 18 fails without a regex check.
            ToastUtil.show(context, "请输入正确的身份证号");
        }
        return isValid;
    }

    /**
     * 修改密码校验通过重置密码
     */
    protected void submitNewPassword() {
        // The value is trimmed, so leading or trailing spaces never become part of the password.
        newPassword = newPassEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword))
        {
            ToastUtil.show(context, "请输入密码");
            return;
        } else {
            // Accepts 6 to 15 letters, digits or underscores; abc_123 passes, while abc12 (5
            // characters) or any text with a space fails.
            String regex = "^[a-zA-Z0-9_]{6,15}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(newPassword);
            if (!m.matches()) {
                ToastUtil.show(context, "请输入6-15位数字或英文字母");
                return;
            }
        }

        // Phone and code stay blank and the type is idcard, so the reset depends on subAccountId
        // plus the identity values saved by validateIdCard; the outcome is handled by
        // resultHandler.
        ForgetPasswordProcess request = new ForgetPasswordProcess();
        request.setPhone("");
        request.setPassword(newPassword);
        request.setCode("");
        request.setUserId(subAccountId);

        request.setType("idcard");
        request.setIdCard(idCardNumber);
        request.setRealName(realName);

        request.post(resultHandler);

    }

    /**
     * Holds an arguments bundle and listeners, and create copies them into a new fragment built
     * with the caller's context.
     */
    @SuppressLint("NewApi")
    public static class Builder {
        private Bundle arguments;

        private DialogInterface.OnKeyListener keyListener;
        //设置点击事件
        private View.OnClickListener clickListener;

        private View.OnFocusChangeListener focusListener;

        public Builder() {
            arguments = new Bundle();
        }

        private PlatformFindPasswordByInfo create(Context context) {
            PlatformFindPasswordByInfo fragment = new PlatformFindPasswordByInfo(context);
            fragment.setArguments(arguments);
            fragment.setKeyListener(keyListener);
            // 设置点击事件
            fragment.setClickListener(clickListener);
            fragment.setFocusListener(focusListener);
            return fragment;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }


        /**
         * Returns null and shows nothing when fragmentManager is null; otherwise it shows the
         * fragment under the tag PlatformFindPasswordByPhone, so any lookup by tag must use that
         * name.
         */
        public PlatformFindPasswordByInfo show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                LogUtil.error("PlatformFindPasswordByPhone", "show error : fragment manager is null.");
                return null;
            }
            PlatformFindPasswordByInfo fragment = create(context);
            LogUtil.info("PlatformFindPasswordByPhone", "show SelectPTBTypeDialog.");
            fragment.show(fragmentManager, "PlatformFindPasswordByPhone");
            return fragment;
        }

    }

    /**
     * 设置键盘事件
     *
     * @param keyListener
     */
    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {

        this.keyListener = keyListener;
    }

    /**
     * 设置点击事件
     *
     * @param clickListener
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置焦点改变事件
     *
     * @param focusListener
     */
    public void setFocusListener(View.OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * 查询用户信息
     */
    protected void queryUserInfo() {
        // Only reached after validateIdCard succeeds, so realName and idCardNumber hold the values
        // just checked; an empty username stops here and sends no request.
        String username = userNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(context, "请输入用户名");
        } else {
            UsernameResetRequest request = new UsernameResetRequest();
            request.setPlatformId("1");
            request.setAccount(username);
            request.setRealName(realName);
            request.setIdCard(idCardNumber);
            // The reply is handled on resultHandler, where code 37 passes the AccountInfo to
            // checkAccountInfo.
            request.post(resultHandler);
        }
    }

    /**
     * 显示修改密码成功
     */
    public void showResetSuccess() {
        // The text change is visible only briefly, because dismiss follows at once; resetDone,
        // which the caller sets, blocks further presses in the meantime.
        resetButton.setText("密码修改成功!");
        Toast.makeText(context, "密码修改成功!", Toast.LENGTH_LONG).show();
        // 关闭当前页面
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the no-argument constructor: use the host activity.
        if (context == null) {
            context = getActivity();
        }
        // The style is looked up by name at runtime, which needs a non-null context; the fallback
        // above provides one after re-creation.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtils.getResourceId(context, "style", "anfan_dialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 通过用户信息找回密码
        rootView = inflater.inflate(ResourceUtils.getResourceId(context, "layout", "new_activity_find_pwd_info"), container, false);

        //找回密码布局
        findInfoLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "ll_find_pwd_info"));
        //查询用户名布局
        userLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "ll_find_pwd_user"));
        //重置密码布局
        passwordLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "ll_find_pwd"));
        // The password section starts hidden, and checkAccountInfo shows it only after a match.
        passwordLayout.setVisibility(View.GONE);
        // 错误提示
        errorMsgView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "tv_errormsg"));
        backTypeView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "tv_back_type"));
        //设置返回上一层点击事件
        backTypeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back link does nothing unless a click listener was supplied; when one was,
                // the listener runs first and then the dialog closes.
                if (clickListener != null) {
                    clickListener.onClick(v);
                    dismiss();
                }
            }
        });
        userNameEdit = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "et_username"));
        newPassEdit = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "edt_newpass"));
        realNameEdit = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "et_realname"));
        idCardEdit = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "edt_idcard"));
        resetButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(context, "id", "btn_resetpass"));
        // This is the label for the first step; checkAccountInfo changes it when the reset step
        // opens.
        resetButton.setText("验证身份信息");

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier mismatch message on every press, before the step is chosen.
                errorMsgView.setText("");
                if (!resetDone) { //避免点击之后再次操作（修改密码)
                    if (verified) { //身份信息验证过,修改密码
                        submitNewPassword();
                    } else { //验证
                        if (validateIdCard()) {
                            queryUserInfo();
                        }
                    }
                }
            }
        });

        //监听事件
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // The back key is always consumed, so the dialog never closes by itself. The
                // caller's key listener decides what happens, receives both the down and up
                // events, and its return value is ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyListener != null) {
                        keyListener.onKey(dialog, keyCode, event);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width;
        int height;
        // A landscape or square screen bases the size on its height. A 1920x1080 screen gives a
        // height of 864 (80%) and a width of 950 (1.1 times that). A portrait screen bases it on
        // the width: 1080x1920 gives a width of 972 and a height of 923.
        if (size.x >= size.y) {
            width = (int) (size.y * 0.8f * 1.1);
            height = (int) (size.y * 0.8f);
        } else {
            width = (int) (size.x * 0.9f);
            height = (int) (size.x * 0.855f);
        }
        // The attributes are changed in place before super.onStart shows the dialog, so the first
        // display already uses this size.
        window.getAttributes().width = width;
        window.getAttributes().height = height;
        // 设置布局居中显示
        window.setGravity(Gravity.CENTER);

        super.onStart();
    }

}
