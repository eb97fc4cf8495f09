/*
 * Binds a phone number to the account through an SMS code. The get-code button disables itself,
 * checks the number and posts a PhoneCodeRequest; the confirm button checks number and code and
 * posts a BindPhoneRequest. Both requests are given messageHandler. It toasts, restores the button
 * after a failed code request, starts the shared countdown once a code is sent and, after a bind,
 * closes the dialogs and tells the register callback. The countdown belongs to
 * DialogManager.getManager(2): this dialog listens to it from onCreateView until onDestroy, and
 * each tick passes through countdownHandler to set the button text.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldatra.open.GPRegisterPhoneorUserResult;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.PhoneCodeResult;
import com.weldatra.paysdk.process.BindPhoneRequest;
import com.weldatra.paysdk.process.PhoneCodeRequest;
import com.weldatra.paysdk.listener.CountdownListener;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ResourceUtils;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.view.util.DialogManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlatformBindPhoneDialog extends DialogFragment implements TextWatcher, View.OnFocusChangeListener, View.OnLongClickListener,CountdownListener {
    String logTag = "PlatformBindPhoneDialog";
    /**
     * Read once when the object is built, so it is null if buildUrls has not run by then.
     */
    private String logoUrl = GameConfig.getInstance().getLogoUrl();
    public Context context;

    private Button getCodeButton;
    private EditText phoneInput;
    private EditText codeInput;
    private Button mConfirm;
    private Button mCancel;

    /**
     * Created with no explicit looper, so it handles messages on the thread that built the dialog.
     * Message 49 carries a PhoneCodeResult, 50 an error text for the code request, 51 reads no
     * payload, and 52 carries a text shown as is.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 49:
                    LogUtil.debug(logTag, "VERIFYCODE_REQUEST_SUCCESS");
                    PhoneCodeResult codeResult = (PhoneCodeResult) msg.obj;
                    onPhoneCodeSuccess(codeResult);
                    break;
                case 50:
                    String errorText = (String) msg.obj;
                    LogUtil.debug(logTag, "VERIFYCODE_REQUEST_FAIL");
                    ToastUtil.show(context,errorText);
                    resetGetCodeButton();
                    break;
                case 51:
                    ToastUtil.show(context, "绑定成功");
                    // Closes the dialog held by DialogManager.getManager(2) before onBindSuccess
                    // toasts, notifies and dismisses this fragment.
                    DialogManager.getManager(2).dismiss();
                    onBindSuccess();
                    break;
                case 52:
                    String bindText = (String) msg.obj;
                    ToastUtil.show(context, bindText);
                    break;
            }
        }
    };
    /**
     * Receives the countdown ticks posted by updateCountdown; only msg.obj is read.
     */
    Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(getCodeButton != null){
                // '0' ends the countdown and re-enables the button; any other value, e.g. '59',
                // shows as '59s' with the button disabled.
                if("0".equals(msg.obj)){
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("获取验证码");
                }else{
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(msg.obj + "s");
                }
            }
        }
    };

    private void onPhoneCodeSuccess(PhoneCodeResult codeResult) {
        LogUtil.error(logTag,"#getPhoneCodeSuccess");
        ToastUtil.show(context,"验证码发送成功　请注意查收");
        //开始倒计时
        DialogManager.getManager(2).startCountdown();
    }

    /**
     * 提交绑定手机
     */
    private void submitBindPhone() {
        String userPhone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(userPhone)) {
            ToastUtil.show(context, "请先输入手机号码");
            return;
        }
        // Accepts eleven digits starting with 1, e.g. '12345678901'; inner spaces or a leading '+'
        // fail this check.
        if (!userPhone.matches("^1[0-9]{10}$")) {
            ToastUtil.show(context, "请输入正确的手机号码");
            return;
        }
        if(TextUtils.isEmpty(code)){
            ToastUtil.show(context, "请输入验证码");
            return;
        }
        try {
            BindPhoneRequest request = new BindPhoneRequest();
            request.setPhone(userPhone);
            // The bind request uses type 'phone', while requestPhoneCode sends '2'.
            request.setType("phone");
            request.setCode(code);
            // The outcome arrives later as a message on messageHandler.
            request.post(messageHandler);
        } catch (Exception e) {
            ToastUtil.show(context, "程序异常");
            e.printStackTrace();
        }
    }

    /**
     * 手机绑定成功
     */
    public void onBindSuccess() {
        // Also reached from message 51 after that case's own toast, so a successful bind shows two
        // toasts.
        ToastUtil.show(context, "手机绑定成功！");
        // The register observer hears of a bind as a phone result (type 1) with no new user id.
        if (MCApiFactory.getMCApi().getRegisterPhoneCallBack() != null) {
            GPRegisterPhoneorUserResult result = new GPRegisterPhoneorUserResult();
            result.setRegisterType(1);
            result.setUserid("");
            MCApiFactory.getMCApi().getRegisterPhoneCallBack().onRegisterOrBind(result);
        }
        // Dismisses this fragment; onDestroy then removes it from the countdown listeners.
        dismiss();
    }

    @Override
    public void updateCountdown(String second) {
        Message message = new Message();
        // what is left at 0; countdownHandler ignores it and uses only obj.
        message.what = 0;
        message.obj = second;//可以是基本类型，可以是对象，可以是List、map等；
        countdownHandler.sendMessage(message);
    }

    /**
     * The text watcher hooks are empty, so typing has no effect on the dialog.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 当前发送按钮的文本
     */
    public void resetGetCodeButton() {
        // Null before onCreateView has built the view, in which case nothing is reset.
        if(getCodeButton != null){
            getCodeButton.setEnabled(true);
            getCodeButton.setText("获取验证码");
        }
    }

    /**
     * 请求手机验证码
     * @param phone
     */
    public void requestPhoneCode(String phone) {
        // The click handler has already disabled the button, so each rejected input re-enables it.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, "请先输入手机号码");
            resetGetCodeButton();
            return;
        }
        if (!phone.matches("^1[0-9]{10}$")) {
            ToastUtil.show(context, "请输入正确的手机号码");
            resetGetCodeButton();
            return;
        }
        PhoneCodeRequest request = new PhoneCodeRequest();
        request.setPhone(phone);
        request.setType("2");
        request.post(messageHandler);
    }

    /**
     * Used when the system recreates the fragment; onCreate then takes the host activity as
     * context.
     */
    public PlatformBindPhoneDialog(){

    }

    @SuppressLint("ValidFragment")
    public PlatformBindPhoneDialog(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the no-argument constructor: use the host activity.
        if (context == null) {
            context = getActivity();
        }
        //          加载动画主题配置
        setStyle(STYLE_NO_FRAME, ResourceUtils.getResourceId(context, "style",
                "anfan_dialog"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceId(context, "layout", "dialog_bound_phone"), container, false);
        LinearLayout include_getcode = (LinearLayout) v.findViewById(ResourceUtils.getResourceId(context, "id", "include_get_code"));

        getCodeButton = (Button) v.findViewById(ResourceUtils.getResourceId(context, "id", "anfan_btn_getcode"));
        phoneInput = (EditText) v.findViewById(ResourceUtils.getResourceId(context, "id", "edt_mc_platform_register_account"));
        codeInput = (EditText) v.findViewById(ResourceUtils.getResourceId(context, "id", "edt_mc_platform_register_msg"));
        getCodeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Disabled at once to stop repeat taps while the request is pending. It is
                // re-enabled by a validation failure, by message 50 or by the countdown reaching
                // '0'.
                getCodeButton.setEnabled(false);
                String phone = phoneInput.getText().toString().trim();
                requestPhoneCode(phone);
            }
        });
        mConfirm = (Button) v.findViewById(ResourceUtils.getResourceId(context, "id", "btn_conform"));
        mCancel = (Button) v.findViewById(ResourceUtils.getResourceId(context, "id", "btn_cancel"));
        mCancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                PlatformBindPhoneDialog.this.dismiss();
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                submitBindPhone();
            }
        });
        // Joins the shared countdown so that ticks reach updateCountdown; paired with the removal
        // in onDestroy.
        DialogManager.getManager(2).getCountdownNotifier().addListener(this);
        return v;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false, so long clicks are not consumed.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this dialog so the countdown stops calling a destroyed fragment.
        DialogManager.getManager(2).getCountdownNotifier().removeListener(this);
    }
}
