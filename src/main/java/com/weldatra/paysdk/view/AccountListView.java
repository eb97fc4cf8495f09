/*
 * A ListView that shows saved accounts, one row per account, with the account name, a fixed
 * login-time text, a check mark on the account equal to currentUsername and a delete icon.
 * setAccounts attaches a new adapter over the view's own accounts list and fills it. Row taps go
 * to the listener given to setOnItemClickListener. Delete taps ask for confirmation, remove the
 * account through UserPrefs, and point the adapter at the list reloaded from storage.
 * currentUsername is read each time a row is drawn, so it must be set before the rows are drawn or
 * refreshed.
 */
package com.weldatra.paysdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatra.paysdk.storage.UserPrefs;
import com.weldatra.paysdk.entity.AccountInfo2;
import com.weldatra.paysdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountListView extends ListView {
    OnItemClickListener itemClickListener;
    /**
     * The adapter gets this same list object, so changes here show in the rows until a delete
     * swaps the adapter onto another list.
     */
    List<AccountInfo2> accounts = new ArrayList<>();
    AccountAdapter adapter;
    String currentUsername;
    int selectedIndex;
    /**
     * Kept for resource-name lookups and for building the delete dialog.
     */
    Context context;

    public AccountListView(Context context) {
        super(context);
        this.context = context;
    }

    public AccountListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each call replaces the adapter, dropping any list a delete had swapped in, so the rows go
     * back to reading this view's own accounts field.
     */
    private void createAdapter() {
        adapter = new AccountAdapter(accounts, context);
        this.setAdapter(adapter);
    }

    /**
     * Wraps the view's own list in a new adapter, then replaces that list's contents with the given
     * accounts, so rows show exactly the accounts given.
     */
    public void setAccounts(List<AccountInfo2> accounts, int selectedIndex) {
        createAdapter();
        this.selectedIndex = selectedIndex;
        // Clearing before addAll means the argument must be a list other than this field, or it is
        // emptied first and the rows come out empty.
        this.accounts.clear();
        this.accounts.addAll(accounts);
        adapter.notifyDataSetChanged();
    }

    private class AccountAdapter extends BaseAdapter {

        private List<AccountInfo2> accounts;

        private LayoutInflater inflater;

        public AccountAdapter(List<AccountInfo2> accounts, Context context) {
            this.accounts = accounts;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids shift down by one for rows below a deleted
            // account.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so no check
            // mark or tag from an earlier row carries over.
            View itemView = View.inflate(AccountListView.this.getContext(),
                    ResourceUtils.getLayoutId(context, "new_item_account_clear"),null);
            final AccountInfo2 item = (AccountInfo2) getItem(position);
            ImageView iv_check = (ImageView) itemView
                    .findViewById(ResourceUtils.getResourceId(context, "id", "iv_check"));

            LinearLayout ll_account = (LinearLayout) itemView
                    .findViewById(ResourceUtils.getResourceId(context, "id", "ll_click_account"));
            TextView tv_account_name = (TextView) itemView
                    .findViewById(ResourceUtils.getResourceId(context, "id", "tv_account_name"));

            TextView tv_account_logintime = (TextView) itemView
                    .findViewById(ResourceUtils.getResourceId(context, "id", "tv_account_logintime"));

            ImageView iv_close_item = (ImageView) itemView.findViewById(ResourceUtils.getResourceId(context, "id", "iv_close_item"));
            tv_account_name.setText(item.getAccount());
            // Every row shows the same no-record text; no per-account login time is read.
            tv_account_logintime.setText("最后登录：无记录");
            // Mark the account that is currently logged in
            if (currentUsername != null && currentUsername.equals(item.getAccount())) {
                // There is no else branch; non-matching rows rely on the freshly inflated layout's
                // default icon.
                iv_check.setImageResource(ResourceUtils.getResourceId(context, "drawable", "sign_icon_checksel"));
            }

            // The tag carries the row's account, so the shared click code reads it back from the
            // view instead of the loop position.
            ll_account.setTag(item);
            ll_account.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no listener set, a tap on the row does nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick((AccountInfo2) v
                                .getTag());
                    }
                }
            });


            iv_close_item.setTag(item);
            iv_close_item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);//定义AlertDialog.Builder对象，当单击按钮时，弹出确认框
                    builder.setTitle("温馨提示");
                    // The message names the account taken from the icon's tag, so it matches the
                    // row that was tapped.
                    builder.setMessage("您确定要删除账号"+((AccountInfo2)v.getTag()).getAccount()+"吗？");
                    builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Remove the stored account and reload the adapter from storage
                            UserPrefs.deleteAccount(true, ( (AccountInfo2)v.getTag()).getAccount());
                            List<AccountInfo2> accounts = UserPrefs.getAccountList();
                            // After a delete, the adapter shows the list reloaded from UserPrefs,
                            // which is a separate list from the view's accounts field; UserPrefs
                            // gives null once the last account is gone.
                            adapter.accounts = accounts == null ? new ArrayList<AccountInfo2>() : accounts;
                            // getCount now reads the reloaded list, so the deleted row disappears
                            // while the view's accounts field still holds it.
                            adapter.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
                    builder.show();
                }
            });
            return itemView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Receives the AccountInfo2 of the tapped row, taken from the row's tag.
     */
    public interface OnItemClickListener {
        void onItemClick(AccountInfo2 account);
    }

    public interface OnDeleteListener {
    }

    public AccountSelectListener getListener() {
        return listener;
    }

    public void setCurrentUsername(String currentUsername) {
        this.currentUsername = currentUsername;
    }

    public interface AccountSelectListener {
    }

    private AccountSelectListener listener;
    private OnDeleteListener deleteListener;


    public void setListener(AccountSelectListener listener) {
        this.listener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * This takes the nested interface rather than AdapterView's, so it adds an overload and does
     * not hook ListView's own item-click handling.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
