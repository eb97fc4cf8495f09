/*
 * Feeds a list view of remembered accounts, one built-in single-text row per AccountInfo2 showing
 * its account string.
 */
package com.weldatra.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldatra.paysdk.entity.AccountInfo2;

import java.util.List;

/** One row per remembered account; a null list shows none. */
public class AccountListAdapter extends BaseAdapter {
    private final Context context;
    private final List<AccountInfo2> accounts;

    public AccountListAdapter(Context context, List<AccountInfo2> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no positions.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; a new row inflates
        // android.R.layout.simple_list_item_1, whose root is a TextView, and the cast below
        // depends on that.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(accounts.get(position).getAccount());
        return convertView;
    }
}
