/*
 * Shows a two-level chooser for account and password recovery and reports the user's pick as an
 * integer to an OnTypeSelectListener. The first level offers two rows; tapping one records mode 1
 * or 2, sets showingBack and calls updateLayout(false) for the second level. The two second-level
 * rows report 1 and 2 in mode 1, or 3 and 4 otherwise. The back text either returns to the first
 * level or, at the first level, hands the click to clickListener. All resource lookups go through
 * the static appContext, which the constructor, onCreate or Builder.show fill in.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatra.paysdk.activity.FindTypeCallbacks;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ResourceUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlatformFindTypeDialog extends DialogFragment implements
		View.OnFocusChangeListener, View.OnLongClickListener, TextWatcher {
	/**
	 * Static, so the last constructor call or Builder.show overwrites it for every instance. All
	 * resource lookups here read it. It holds the application context, so no activity is kept.
	 */
	public static Context appContext;
	private FindTypeCallbacks.OnFindTypeListener findTypeListener;
	private FindTypeCallbacks.OnTypeSelectListener selectListener;
	private View.OnClickListener clickListener;
	private LinearLayout findAccountLayout, findPasswordLayout,
			selectPhoneLayout, unbindPhoneLayout;
	private View.OnFocusChangeListener focusListener;
	private TextView backText, unbindPhoneText;

	/**
	 * 0 at the first level and 1 or 2 after a first-level pick; it picks the values the
	 * second-level rows report and the label of the unbind row.
	 */
	private int mode = 0;
	/**
	 * True while the second level is shown; it makes the back text return to the first level
	 * instead of calling clickListener.
	 */
	private boolean showingBack = false;

	public PlatformFindTypeDialog() {
	}

	@SuppressLint("ValidFragment")
	public PlatformFindTypeDialog(Context context) {
		super();
		appContext = context.getApplicationContext();
	}

	public void setClickListener(final View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public void setFindTypeListener(FindTypeCallbacks.OnFindTypeListener listener) {
		this.findTypeListener = listener;
	}

	public void setSelectListener(FindTypeCallbacks.OnTypeSelectListener listener) {
		this.selectListener = listener;
	}

	/**
	 * Passing true shows the first level and resets mode to 0. Passing false shows the second
	 * level and keeps mode, so the caller sets mode first. The views must already be bound by
	 * onCreateView.
	 */
	public void updateLayout(boolean findType) {
		if (findType) {
			mode = 0;
			findAccountLayout.setVisibility(View.VISIBLE);
			findPasswordLayout.setVisibility(View.VISIBLE);
			selectPhoneLayout.setVisibility(View.GONE);
			unbindPhoneLayout.setVisibility(View.GONE);
		} else {
			findAccountLayout.setVisibility(View.GONE);
			findPasswordLayout.setVisibility(View.GONE);
			selectPhoneLayout.setVisibility(View.VISIBLE);
			unbindPhoneLayout.setVisibility(View.VISIBLE);
			// Only mode 2 gets the real-name label; any other mode gets the customer-service
			// label.
			if (mode == 2) {
				unbindPhoneText
						.setText("实名认证信息找回");
			} else {
				unbindPhoneText.setText("客服信息");
			}
		}
		if (showingBack) {
			backText.setText("返回");
		} else {
			backText.setText("登录");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the system through the no-argument constructor: use the host's application.
		if (appContext == null) {
			appContext = getActivity().getApplicationContext();
		}
		// setStyle must run before the dialog is created, so it stays in onCreate.
		setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtils.getResourceId(
				appContext, "style", "anfan_dialog"));
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle("选择缓存账号");

		View rootView = inflater.inflate(ResourceUtils.getResourceId(
				appContext, "layout", "new_activity_choice_find_type"),
				container, false);

		backText = (TextView) rootView.findViewById(ResourceUtils
				.getResourceId(appContext, "id", "tv_back"));
		// At the second level this only steps back; clickListener is reached only from the first
		// level.
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showingBack) {
					showingBack = false;
					updateLayout(true);
				} else {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}

			}
		});

		findPasswordLayout = (LinearLayout) rootView.findViewById(ResourceUtils
				.getResourceId(appContext, "id", "ll_find_pwd"));
		findAccountLayout = (LinearLayout) rootView.findViewById(ResourceUtils
				.getResourceId(appContext, "id", "ll_find_account"));
		selectPhoneLayout = (LinearLayout) rootView.findViewById(ResourceUtils
				.getResourceId(appContext, "id", "ll_select_phone"));
		unbindPhoneLayout = (LinearLayout) rootView.findViewById(ResourceUtils
				.getResourceId(appContext, "id", "ll_select_unbindphone"));
		unbindPhoneText = (TextView) rootView.findViewById(ResourceUtils
				.getResourceId(appContext, "id", "select_unbindphone_text"));
		// With selectListener set, reports 1 in mode 1 and 3 in any other mode, then dismisses.
		// With no listener the tap does nothing and the dialog stays open.
		selectPhoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectListener != null) {
					if (mode == 1) {
						selectListener.onSelect(1);
					} else {
						selectListener.onSelect(3);
					}
					dismiss();
				}
			}
		});
		// Same scheme as the row above, reporting 2 in mode 1 and 4 otherwise.
		unbindPhoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectListener != null) {
					if (mode == 1) {
						selectListener.onSelect(2);
					} else {
						selectListener.onSelect(4);
					}
					dismiss();
				}
			}
		});

		// Mode is set before updateLayout(false), which reads it to choose the label.
		findAccountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 1;
				showingBack = true;
				updateLayout(false);
			}
		});
		findPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 2;
				showingBack = true;
				updateLayout(false);
			}
		});

		return rootView;
	}

	// focus change listeners
	@Override
	public void onFocusChange(View view, boolean focused) {
		// Forwards only the focus-lost event of the view whose id matches the looked-up login
		// account id. The cast needs an EditText and throws for any other view.
		EditText editText = (EditText) view;
		int viewId = view.getId();

		int idResult = ResourceUtils.getResourceId(appContext, "id",
				"edt_mc_platform_login_account");

		if (viewId == idResult) {
			if (!focused) {
				if (null != focusListener) {
					focusListener.onFocusChange(view, focused);
				}
			}
		}
	}

	// long click listeners

	@Override
	public boolean onLongClick(View v) {
		// Returns false, so the long click is not consumed and normal handling continues.
		System.out.print("长按事件");
		return false;
	}

	// text change listener
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		super.onStart();
	}

	// 支持链式调用

	public static class Builder {

		private FindTypeCallbacks.OnFindTypeListener findTypeListener;
		private FindTypeCallbacks.OnTypeSelectListener selectListener;
		private View.OnClickListener clickListener;

		private Bundle arguments = new Bundle();

		/**
		 * Only the arguments are set here; show attaches the listeners afterwards.
		 */
		private PlatformFindTypeDialog buildDialog(Context context) {
			PlatformFindTypeDialog dialog = new PlatformFindTypeDialog(context);
			dialog.setArguments(this.arguments);
			return dialog;
		}

		public Builder setClickListener(View.OnClickListener listener) {
			this.clickListener = listener;
			return this;
		}

		public Builder setFindTypeListener(FindTypeCallbacks.OnFindTypeListener listener) {
			this.findTypeListener = listener;
			return this;
		}

		public Builder setSelectListener(FindTypeCallbacks.OnTypeSelectListener listener) {
			this.selectListener = listener;
			return this;
		}

		/**
		 * 开始一个常规的弹出模式；
		 */
		public PlatformFindTypeDialog show(Context context,
				FragmentManager fragmentManager) {

			// Returns null, with a log line, when fragmentManager is null; callers must check for
			// it.
			PlatformFindTypeDialog dialog = null;

			if (fragmentManager == null) {
				LogUtil.debug("PlatformFindTypeDialog",
						"show error : fragment manager is null.");
			} else {
				// Refreshes the shared static context before building; the constructor then sets
				// it again from the same context.
				appContext =context.getApplicationContext();
				dialog = buildDialog(context);
				LogUtil.info("PlatformFindTypeDialog",
						"show SelectPTBTypeDialog.");

				dialog.setFindTypeListener(this.findTypeListener);
				dialog.setSelectListener(this.selectListener);
				dialog.setClickListener(this.clickListener);

				// Adds the fragment by hand and commits allowing state loss. Showing after the
				// host has saved its state therefore does not throw, but the dialog can be lost if
				// the host is later restored.
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(dialog, "PlatformFindTypeDialog");
				ft.show(dialog);
				ft.commitAllowingStateLoss();
			}

			return dialog;
		}
	}
}
