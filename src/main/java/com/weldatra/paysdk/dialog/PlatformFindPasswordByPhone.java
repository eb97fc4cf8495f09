/*
 * Runs a two-stage password recovery dialog. The user first submits a username, and an AccountInfo
 * reply supplies the bound phone number; the same reset button then submits a verification code
 * and a new password. Every request posts its reply to resultHandler, which switches on msg.what
 * and updates the UI on the handler's thread. The code countdown comes from the shared
 * DialogManager(0) countdown notifier, which this fragment joins in onCreateView and leaves in
 * onDestroy. The hasPhone and resetDone flags, together with phone and accountId, carry state from
 * the lookup stage to the reset stage.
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

import com.weldatra.paysdk.callback.ResetCallback;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.PhoneCodeResult;
import com.weldatra.paysdk.entity.AccountInfo;
import com.weldatra.paysdk.process.ForgetPasswordProcess;
import com.weldatra.paysdk.process.PhoneCodeRequest;
import com.weldatra.paysdk.process.UsernameResetRequest;
import com.weldatra.paysdk.listener.CountdownListener;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ResourceUtils;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.utils.UrlOpener;
import com.weldatra.paysdk.view.util.DialogManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")

public class PlatformFindPasswordByPhone extends DialogFragment implements CountdownListener {
	private DialogInterface.OnKeyListener keyListener;
	private View.OnClickListener clickListener;
	private View.OnFocusChangeListener focusListener;

	/**
	 * Switches the reset button from the username request to the phone reset. Only
	 * applyAccountInfo sets it, once a well-formed bound number arrives.
	 */
	boolean hasPhone = false;

	private Context context;
	private ImageView logoView;
	private Bitmap logoBitmap;
	private String logoUrl = GameConfig.getInstance().getLogoUrl();
	View rootView;
	private Button getCodeButton;
	TextView backTypeText;
	TextView phoneText;
	EditText codeEdit, newPasswordEdit;
	TextView passwordShowText;
	EditText usernameEdit;
	LinearLayout phoneLayout;
	LinearLayout userLayout;
	LinearLayout passwordLayout;
	private Button resetButton;
	/**
	 * Full unmasked number, used by both requestCode and resetPasswordByPhone; phoneText only ever
	 * shows the masked form.
	 */
	String phone = "";
	/**
	 * Account id taken from AccountInfo and sent as the user id of the reset request.
	 */
	String accountId = "";
	/**
	 * Kept so showResetSuccess can display the submitted password. It is stored before the format
	 * check, so it may hold a rejected value until the next attempt.
	 */
	String newPassword = "";
	/**
	 * Set when a success reply arrives; after that the reset button ignores clicks.
	 */
	boolean resetDone = false;

	public PlatformFindPasswordByPhone() {
	}

	/**
	 * Stores the context used for every resource lookup, toast and URL open in this fragment.
	 */
	@SuppressLint("ValidFragment")
	public PlatformFindPasswordByPhone(Context context) {
		super();
		this.context = context;

	}

	Handler logoHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				LogUtil.warn("PlatformFindPasswordByPhone", "下载logo失败 ");
				break;
			case 1:
				if (logoView != null) {
					if (logoBitmap != null) {
						logoView.setImageBitmap(logoBitmap);
					}
				}

				LogUtil.warn("PlatformFindPasswordByPhone", "下载logo成功");
				break;
			default:
				break;
			}
		}
	};
	ResetCallback emptyCallback = new ResetCallback() {
	};
	/**
	 * Opens the agreement URL from GameConfig using this fragment's context.
	 */
	View.OnClickListener serviceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UrlOpener.open(context, GameConfig.getInstance()
					.getAgreementUrl());
		}

	};
	/**
	 * Receives the replies of all three requests posted below. Each case casts msg.obj to the type
	 * that case expects, so a payload of another type throws ClassCastException.
	 */
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A code was sent: confirm it and start the shared countdown, which then drives the
			// get-code button.
			case 49: {
				final PhoneCodeResult data = (PhoneCodeResult) msg.obj;
				showPhoneCodeSuccess(data);
			}
				break;
			// The code request failed: show the error and re-enable the get-code button that
			// requestCode disabled.
			case 50: {
				final String error = (String) msg.obj;
				ToastUtil.show(context, error);
				resetGetCodeButton();
			}
				break;
			// resetDone is set before the UI change, so a later click cannot post another reset.
			case 32: {
				resetDone = true;
				showResetSuccess();
			}
				break;

			case 33: {
				final String error = (String) msg.obj;
				ToastUtil.show(context, error);
				break;
			}
			// AccountInfo reply; applyAccountInfo decides whether the phone stage can start.
			case 37: {
				AccountInfo info = (AccountInfo) msg.obj;
				applyAccountInfo(info);
				break;
			}

			case 38: {
				String error = (String) msg.obj;
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Logs the result and starts the countdown on DialogManager(0); its ticks reach this fragment
	 * through updateCountdown.
	 */
	private void showPhoneCodeSuccess(PhoneCodeResult verifyCode) {
		LogUtil.debug("PlatformFindPasswordByPhone",
				"#getPhoneCodeSuccess  verifyCode= " + verifyCode.toString());
		ToastUtil.show(context, "验证码发送成功　请注意查收");
		DialogManager.getManager(0).startCountdown();

	}

	/**
	 * Moves to the phone stage only when the account has a name and a bound number that is a 1
	 * followed by ten digits. Each failed check just shows a toast and leaves hasPhone false, so
	 * the next click repeats the username request.
	 */
	private void applyAccountInfo(AccountInfo info) {
		if (info == null || TextUtils.isEmpty(info.getAccountName())) {
			if (info == null) {
				LogUtil.debug("PlatformFindPasswordByPhone",
						"fun#subAccToSecVal info is null ");
			}
			ToastUtil.show(context, "账号不存在");
		} else {
			// 如果phone格式不正确 无法请求

			if (TextUtils.isEmpty(info.getPhone())) {
				ToastUtil.show(context, "您的帐号暂无绑定的手机号");
			} else {
				LogUtil.debug("PlatformFindPasswordByPhone",
						"fun#subAccToSecVal id = " + info.getId());
				accountId = info.getId();
				String account = info.getAccountName();
				String p = info.getPhone();

				if (TextUtils.isEmpty(p)) {
					ToastUtil.show(context, "该账号没有绑定手机号码");
				} else {
					if (!p.matches("^1[0-9]{10}$")) {
						ToastUtil.show(context, "该账号绑定的手机号码格式不正确" + p);
					} else {
						phone = p;
						// The regex guarantees 11 characters, so both substrings are in range:
						// 13812345678 becomes 1381 + **** + 678, that is 1381****678.
						p = p.substring(0, 4)
								+ "****"
								+ p.substring(8, 11);
						phoneLayout.setVisibility(View.VISIBLE);
						userLayout.setVisibility(View.VISIBLE);
						// Locks the username once a phone is tied to it, so the field cannot drift
						// from the number shown.
						usernameEdit.setEnabled(false);

						phoneText.setText(p);
						resetButton.setText("重置密码");
						hasPhone = true;
					}
				}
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
		// setStyle must run before the dialog is created, which is why it sits in onCreate.
		setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtils.getResourceId(
				this.context, "style", "anfan_dialog"));
	}

	/**
	 * Disables the button until a reply arrives: a failure re-enables it via resetGetCodeButton,
	 * and a success hands it to the countdown. It sends the phone field, which stays empty until
	 * applyAccountInfo fills it.
	 */
	protected void requestCode() {
		getCodeButton.setEnabled(false);
		PhoneCodeRequest phoneRequest = new PhoneCodeRequest();
		phoneRequest.setPhone(phone);
		phoneRequest.post(resultHandler);
	}

	public void setKeyListener(final DialogInterface.OnKeyListener listener) {
		this.keyListener = listener;
	}

	public void setClickListener(final View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public void setFocusListener(View.OnFocusChangeListener listener) {
		this.focusListener = listener;
	}

	/**
	 * May be called from whatever thread drives the notifier, so the value goes to
	 * countdownHandler instead of touching the button here.
	 */
	@Override
	public void updateCountdown(String sec) {
		Message message = new Message();
		message.what = 0;
		message.obj = sec;
		countdownHandler.sendMessage(message);
	}

	/**
	 * Runs on the thread that created the fragment. A value of "0" ends the countdown and restores
	 * the button; any other value keeps it disabled and shows, for example, 59s.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getCodeButton != null) {

				if ("0".equals(msg.obj)) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText("获取验证码");
				} else {
					getCodeButton.setEnabled(false);
					getCodeButton.setText(msg.obj + "s");
				}
			}
		}
	};

	/**
	 * Checks the code first, then the password; each failed check shows a toast and stops. Both
	 * inputs are trimmed, so " abc_12 " passes the rule of 6 to 15 letters, digits or underscores,
	 * while abc12 (5 characters) and abc-12 (hyphen) are rejected.
	 */
	protected void resetPasswordByPhone() {

		String code = codeEdit.getText().toString().trim();

		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(context, "请输入验证码");
		} else {
			newPassword = newPasswordEdit.getText().toString().trim();

			if (TextUtils.isEmpty(newPassword)) {
				ToastUtil.show(context, "请输入密码");
			} else {
				String regex = "^[a-zA-Z0-9_]{6,15}$";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(newPassword);
				if (!matcher.matches()) {
					ToastUtil.show(context, "请输入6-15位数字或英文字母");
				} else {
					ForgetPasswordProcess r = new ForgetPasswordProcess();
					r.setPhone(phone);
					r.setPassword(newPassword);
					r.setCode(code);
					r.setUserId(accountId);
					r.post(resultHandler);
				}
			}
		}

	}

	/**
	 * Sends the trimmed username; an empty value stops with a toast before any request is made.
	 */
	protected void resetPasswordByUsername() {
		String username = usernameEdit.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			ToastUtil.show(context, "请输入用户名");
		} else {
			UsernameResetRequest r = new UsernameResetRequest();
			r.setType("1");
			r.setUsername(username);

			r.post(resultHandler);
		}

	}

	/**
	 * Hides the phone section, shows the username and password sections with the new password,
	 * then dismisses the dialog at once, leaving the long toast as the visible confirmation.
	 */
	public void showResetSuccess() {
		phoneLayout.setVisibility(View.GONE);
		userLayout.setVisibility(View.VISIBLE);
		passwordLayout.setVisibility(View.VISIBLE);
		passwordShowText.setText(newPassword);
		resetButton.setText("密码修改成功!");
		Toast.makeText(context, "密码修改成功!", Toast.LENGTH_LONG).show();
		dismiss();
	}

	public void resetGetCodeButton() {
		if (getCodeButton != null) {
			getCodeButton.setEnabled(true);
			getCodeButton.setText("获取验证码");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Every view id is looked up by name at runtime. findViewById returns null for an id the
		// layout lacks, and the calls right after it assume a view.
		rootView = inflater.inflate(ResourceUtils.getResourceId(context,
				"layout", "new_activity_find_pwd_choice"), container, false);
		phoneLayout = (LinearLayout) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "ll_find_pwd_phone"));
		userLayout = (LinearLayout) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "ll_find_pwd_user"));
		passwordLayout = (LinearLayout) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "ll_find_pwd_pwd"));
		// Starts in the username stage; the phone section stays hidden until applyAccountInfo
		// reveals it.
		phoneLayout.setVisibility(View.GONE);
		userLayout.setVisibility(View.VISIBLE);

		backTypeText = (TextView) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "tv_back_type"));

		// The dialog closes here only when a click listener is set; without one the tap does
		// nothing.
		backTypeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
					dismiss();
				}
			}
		});
		getCodeButton = (Button) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "btn_getcode"));
		phoneText = (TextView) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "et_phone"));
		codeEdit = (EditText) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "et_code"));
		newPasswordEdit = (EditText) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "edt_newpass"));
		passwordShowText = (TextView) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "et_password_show"));
		usernameEdit = (EditText) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "et_username"));
		resetButton = (Button) rootView.findViewById(ResourceUtils
				.getResourceId(context, "id", "btn_resetpass"));
		// Label for the first stage; applyAccountInfo relabels the button when the phone stage
		// begins.
		resetButton.setText("查询手机号");
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One button serves both stages: hasPhone picks the request, and resetDone blocks
				// both after success.
				if (!resetDone) {
					if (hasPhone) {
						resetPasswordByPhone();
					} else {
						resetPasswordByUsername();
					}
				}
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCode();
			}
		});

		// Consumes every back-key event, so the dialog never closes on back by itself. The key
		// action is not checked, so keyListener sees both the down and the up event of one press.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (keyListener != null) {
						keyListener.onKey(dialog, keyCode, event);
					}
					flag = true;
				}
				return flag;
			}
		});

		// Joins the shared countdown so ticks reach updateCountdown; onDestroy removes the
		// fragment again.
		DialogManager.getManager(0).getCountdownNotifier().addListener(this);
		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the push onto this stack done in show.
		DialogManager.getManager(0).getStack().remove(this);
		DialogManager.getManager(0).getCountdownNotifier().removeListener(this);
	}

	@Override
	public void onStart() {

		// Sizes the window from the display before super.onStart shows it. Landscape 1920x1080
		// gives width 1080*0.8*1.1 = 950 and height 864. Portrait 1080x1920 gives width 972 and
		// height 1080*0.855 = 923, both cast down to int.
		Window window = getDialog().getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		if (outSize.x >= outSize.y) {
			window.getAttributes().width = (int) (outSize.y * 0.8F * 1.1);
			window.getAttributes().height = (int) (0.8F * outSize.y);
		} else {
			window.getAttributes().width = (int) (0.9F * outSize.x);
			window.getAttributes().height = (int) (outSize.x * 0.855F);
		}
		window.setGravity(Gravity.CENTER);
		super.onStart();

	}

	// 支持链式调用

	public static class Builder {

		private DialogInterface.OnKeyListener keyListener;
		private View.OnClickListener clickListener;
		private View.OnFocusChangeListener focusListener;

		private Bundle arguments = new Bundle();

		/**
		 * Copies the builder's listeners and argument bundle into a new dialog; the context goes
		 * through the constructor.
		 */
		private PlatformFindPasswordByPhone buildDialog(Context context) {
			PlatformFindPasswordByPhone dialog = new PlatformFindPasswordByPhone(
					context);
			dialog.setArguments(this.arguments);

			dialog.setKeyListener(this.keyListener);
			dialog.setClickListener(this.clickListener);
			dialog.setFocusListener(this.focusListener);

			return dialog;
		}

		public Builder setClickListener(View.OnClickListener listener) {
			this.clickListener = listener;
			return this;
		}

		/**
		 * 开始一个常规的弹出模式；
		 */
		public PlatformFindPasswordByPhone show(Context context,
			FragmentManager fragmentManager) {

			// Returns null, after logging, when there is no fragment manager; callers must check
			// for it.
			PlatformFindPasswordByPhone dialog = null;

			if (fragmentManager == null) {
				LogUtil.debug("PlatformFindPasswordByPhone",
						"show error : fragment manager is null.");
			} else {
				dialog = buildDialog(context);
				LogUtil.info("PlatformFindPasswordByPhone",
						"show SelectPTBTypeDialog.");

				dialog.show(fragmentManager, "PlatformFindPasswordByPhone");
				// The push happens only on the non-null path, so a null return leaves the stack
				// untouched.
				DialogManager.getManager(0).getStack().add(dialog);
			}

			return dialog;
		}
	}
}
