/*
 * Shows a frameless dialog that collects a real name and an ID card number, checks them locally,
 * and sends them for real-name verification. Text edits restyle the submit button and hide the
 * error row. A submit click runs validateInput, which copies both fields into realName and idCard
 * before submit hands them to a CertificateProcess. The outcome comes back as a Message on
 * resultHandler: code 88 stores the returned VIP level, reports success and closes the dialog,
 * while code 89 shows the error text and reports failure, leaving the dialog open for another try.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.process.CertificateProcess;
import com.weldatra.paysdk.utils.ResourceUtils;
import com.weldatra.paysdk.utils.StringUtils;
import com.weldatra.paysdk.utils.ToastUtil;

//页面2
public class ToCertificateDialog2 extends DialogFragment implements
        TextWatcher, OnFocusChangeListener, OnLongClickListener {

    private View rootView;

    private String tag = "ToCertificateDialog2";

    private EditText nameEdit, cardEdit;

    private Button submitButton, cancelButton;

    private LinearLayout errorLayout;

    private TextView errorText;

    /**
     * Filled by validateInput from the two fields on each submit click and read by submit right
     * after; they are not updated while the user types.
     */
    private String idCard, realName;

    private int status = 0;

    /**
     * Used for resource lookups and toasts, and cast to Activity on the success path, so it must
     * be an Activity there; it comes from the one-argument constructor or, when null, from
     * onCreate.
     */
    private Context context;

    public ToCertificateDialog2() {

    }

    @SuppressLint("ValidFragment")
    public ToCertificateDialog2(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the no-argument constructor: use the host activity.
        if (context == null) {
            context = getActivity();
        }
        // The style resource is looked up by name at runtime, so context must already be set
        // before this line; the no-frame style leaves all framing to the inflated layout.
        setStyle(DialogFragment.STYLE_NO_FRAME,
                ResourceUtils.getResourceId(context, "style", "anfan_dialog"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        // All views are resolved by resource name through ResourceUtils rather than R constants;
        // each id must exist in this layout, or the casts and listener calls below fail on a null
        // view.
        rootView = inflater.inflate(ResourceUtils.getResourceId(context, "layout",
                "dialog_realname_authentication"), container, false);

        nameEdit = (EditText) rootView.findViewById(ResourceUtils.getViewId(context,
                "mch_et_toCertificate_name"));
        errorLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(
                context, "ll_certificate_wrong"));
        errorText = (TextView) rootView.findViewById(ResourceUtils.getViewId(context,
                "text_certificate_wrong"));
        // The fragment itself is the TextWatcher for both fields, so onTextChanged runs on edits
        // in either one.
        nameEdit.addTextChangedListener(this);

        cardEdit = (EditText) rootView.findViewById(ResourceUtils.getViewId(context,
                "mch_et_toCertificate_card"));
        cardEdit.addTextChangedListener(this);

        submitButton = (Button) rootView.findViewById(ResourceUtils.getViewId(context,
                "mch_attestation_button"));
        submitButton.setOnClickListener(submitClickListener);

        cancelButton = (Button) rootView.findViewById(ResourceUtils.getViewId(context,
                "btn_cancel"));
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToCertificateDialog2.this.dismiss();
            }
        });
        return rootView;
    }

    private void submit() {
        // A new processor is built for each submit; its result is delivered to resultHandler
        // rather than returned here.
        CertificateProcess certificateProcessor = new CertificateProcess();

        certificateProcessor.setIdCard(idCard);

        certificateProcessor.setRealName(realName);

        certificateProcessor.post(resultHandler);
    }

    OnClickListener submitClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Nothing is sent when validation fails; validateInput has already shown a toast
            // giving the reason.
            if (validateInput()) {
                submit();
            }
        }
    };

    /**
     * Returns true only when both fields are non-empty and the ID matches the pattern for its
     * length; each failing case shows one toast and returns false. Checks run in order (name
     * present, ID present, ID format), so only the first problem is reported.
     */
    private boolean validateInput() {
        boolean valid = false;

        realName = nameEdit.getText().toString();

        idCard = cardEdit.getText().toString();

        if (StringUtils.isEmpty(realName)) {
            ToastUtil.show(context, "请输入姓名");
        } else if (StringUtils.isEmpty(idCard)) {
            ToastUtil.show(context, "请输入身份证号");
        } else {
            // Length picks the pattern: 15 characters must all be digits, and 18 characters must
            // be 17 digits plus a final digit, X or x. Any other length is rejected at once, so a
            // 16-character entry never reaches a regex.
            if (idCard.length() == 15) {

                if (!idCard
                        .matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$")) {
                    ToastUtil.show(context, "请输入正确的身份证号");
                } else {
                    valid = true;
                }
            } else if (idCard.length() == 18) {
                if (!idCard
                        .matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9Xx])$")) {
                    ToastUtil.show(context, "请输入正确的身份证号");
                } else {
                    valid = true;
                }
            } else {
                ToastUtil.show(context, "请输入正确的身份证号");
            }
        }
        return valid;
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that creates the fragment. Message.obj is cast to String in both handled cases, so
     * the sender must put a String there.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 成功
                case 88: {
                    String vipLevel = (String) msg.obj;
                    Log.e(tag, vipLevel);

                    // The VIP level from the reply is written into the shared user data before the
                    // host is told of success through certifacateBack with code "1".
                    UserManager.getInstance().dataStore
                            .setVipLevel(vipLevel);
                    Toast.makeText((Activity) context, "实名认证成功",
                            Toast.LENGTH_LONG).show();
                    MCApiFactory.getMCApi().certifacateBack("1","实名认证成功");
                    ToCertificateDialog2.this.dismiss();
                }
                break;
                // 失败
                case 89: {
                    // On failure the dialog stays open with the error row shown; the next edit in
                    // either field hides the row again in onTextChanged.
                    errorLayout.setVisibility(View.VISIBLE);
                    String errorMsg = (String) msg.obj;
                    errorText.setText(errorMsg);
                    MCApiFactory.getMCApi().certifacateBack("0", errorMsg);
                }
                break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke in either field. The button look only signals readiness: grey
        // when either field is empty, green when both have text. The button stays clickable either
        // way, and validateInput still guards the submit.
        errorLayout.setVisibility(View.GONE);

        if (cardEdit.getText().length() == 0 || nameEdit.getText().length() == 0) {
            submitButton.setBackgroundResource(ResourceUtils.getDrawableId(context,
                    "mch_tocerticate_btn_bg2"));
            submitButton.setTextColor(Color.parseColor("#BEBEBE"));
        } else {
            submitButton.setBackgroundResource(ResourceUtils.getDrawableId(context, "mch_button_selector_green"));
            submitButton.setTextColor(Color.parseColor("#F0F0F0"));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }


}
