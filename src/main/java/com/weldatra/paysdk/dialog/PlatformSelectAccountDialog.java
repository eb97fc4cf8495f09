/*
 * Lists the accounts stored by UserPrefs in a dialog, returns the chosen account's name and
 * password through a FindTypeCallbacks listener, and then dismisses itself. The Builder stores
 * that listener, sets the static context, builds the dialog and adds it through a fragment
 * transaction committed with state loss allowed. Every resource lookup goes through the static
 * context, which all instances share and each Builder.show call replaces. onCreate falls back to
 * the host activity only while that context is still null.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.weldatra.paysdk.activity.FindTypeCallbacks;
import com.weldatra.paysdk.adapter.AccountListAdapter;
import com.weldatra.paysdk.storage.UserPrefs;
import com.weldatra.paysdk.entity.AccountInfo2;
import com.weldatra.paysdk.utils.ResourceUtils;
import com.weldatra.paysdk.utils.LogUtil;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlatformSelectAccountDialog extends DialogFragment implements
        View.OnLongClickListener, View.OnFocusChangeListener,
        TextWatcher {
    private FindTypeCallbacks.OnFindTypeListener accountSelectListener;
    /**
     * Static, so the latest Builder.show or constructor call decides the context for every
     * instance, including ones already open.
     */
    public static Context context;
    private View.OnFocusChangeListener focusListener;

    public PlatformSelectAccountDialog() {
    }

    @SuppressLint("ValidFragment")
    public PlatformSelectAccountDialog(Context context) {
        PlatformSelectAccountDialog.context = context;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // v must be an EditText, because the cast throws otherwise. Only loss of focus on the view
        // whose id matches the account-field resource reaches focusListener.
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
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setTitle("选择缓存账号");
        View view = inflater.inflate(ResourceUtils.getResourceId(context,
                        "layout", "dialog_mch_platform_selectaccount"),
                container, false);

        getArguments();
        // Read once per view creation. The same list feeds the adapter and the click handler, so a
        // clicked position indexes the row it displays.
        final List<AccountInfo2> accounts = UserPrefs.getAccountList();

        ListView listView = (ListView) view
                .findViewById(ResourceUtils
                        .getResourceId(context, "id",
                                "dialog_mch_platform_selectacc_listview"));
        listView.setAdapter(new AccountListAdapter(context, accounts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AccountInfo2 accountInfo = accounts.get(position);
                // Needs accountSelectListener to be set, which Builder.show does with whatever
                // value it was given.
                accountSelectListener.onTypeSelected(
                        accountInfo.getAccountName(), accountInfo.getPassword());
                // Dismissed only after the listener returns, so the listener runs while this
                // dialog is still shown.
                getDialog().dismiss();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back closes the dialog and is consumed; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().dismiss();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    @SuppressLint("NewApi")
    public void onStart() {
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

    public void setAccountSelectListener(FindTypeCallbacks.OnFindTypeListener accountSelectListener) {
        this.accountSelectListener = accountSelectListener;
    }

    public static class Builder {

        private Bundle args = new Bundle();
        private FindTypeCallbacks.OnFindTypeListener accountSelectListener;

        private PlatformSelectAccountDialog buildDialog(Context context) {
            PlatformSelectAccountDialog dialog = new PlatformSelectAccountDialog(
                    context);
            dialog.setArguments(args);
            return dialog;
        }

        public Builder setAccountSelectListener(FindTypeCallbacks.OnFindTypeListener accountSelectListener) {
            this.accountSelectListener = accountSelectListener;
            return this;
        }


        public PlatformSelectAccountDialog show(
                Context context, FragmentManager fm) {
            PlatformSelectAccountDialog dialog = null;
            if (fm == null) {
                LogUtil.e("PlatformSelectAccountDialog",
                        "show error : fragment manager is null.");
                return dialog;
            }
            // Replaces the shared context before building, so from here on every instance uses
            // this one.
            PlatformSelectAccountDialog.context = context;
            dialog = buildDialog(context);
            LogUtil.d("PlatformSelectAccountDialog",
                    "show SelectPTBTypeDialog.");
            dialog.setAccountSelectListener(accountSelectListener);
            // commitAllowingStateLoss lets the add happen after the host has saved its state,
            // though the add can then be lost on restore. Unlike the register dialog, nothing is
            // pushed onto a DialogManager stack.
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(dialog, "PlatformSelectAccountDialog");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Prints without consuming the event, so the view's default long-click handling still
        // runs.
        System.out.print("长按事件");
        return false;
    }

}
