/*
 * Shows a drop-down under the account field that lists saved account names, with the last record
 * returned by queryAll first. showHistory reads all records through AccountDbHelper, reverses them
 * and binds them through HistoryAdapter. Picking a row fills both inputs and closes the popup; a
 * row's delete button removes the name from the list and from the database. activity, accountInput
 * and passwordInput are public fields that must be set before showHistory is called.
 */
package com.weldatra.paysdk.core.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldatra.paysdk.storage.AccountDbHelper;
import com.weldatra.paysdk.storage.AccountRecord;
import com.weldatra.paysdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户名历史记录弹窗
 */
public class AccountHistoryPopup implements AdapterView.OnItemClickListener {

    private PopupWindow popup;
    public Activity activity;

    public EditText accountInput;

    public EditText passwordInput;

    /**
     * Shared by showHistory, the adapter and the click handlers; every showHistory call replaces
     * it with a reversed copy.
     */
    private List<String> history = new ArrayList<String>();// 历史记录

    private HistoryAdapter adapter;// list适配器

    /**
     * 显示下拉框内容
     */
    public void showHistory() {
        AccountDbHelper db = new AccountDbHelper(activity);
        db.open();
        List<AccountRecord> accounts = null;
        try {
            // Cleared first so repeated calls don't pile duplicates onto earlier entries.
            history.clear();
            accounts = db.queryAll();// 读取数据库数据
            for (AccountRecord record : accounts)// 将数据封装到集合中
            {
                history.add(record.account);
            }

            // With no saved accounts the popup is not shown at all.
            if (history.size() <= 0) {
                db.close();
                return;
            }
            List<String> temp = new ArrayList<String>();// 倒序列表
            // Builds the reversed list: for a queryAll order of [a, b, c], i=0 takes index 2,
            // which gives [c, b, a].
            for (int i = 0; i < history.size(); i++) {
                temp.add(i, history.get(history.size() - 1 - i));
            }
            history = temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();

        ListView listView = new ListView(activity);
        ResourceUtils.getResourceId(activity, "drawable", "icon_spinner_listview_background");

        listView.setVerticalScrollBarEnabled(false);// 隐藏滚动条
        listView.setDividerHeight(0);

        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);

        // 设置内容，这里的宽高都可以自己定义
        popup = new PopupWindow(listView, accountInput.getWidth() - 4, 200);
        popup.setOutsideTouchable(true);//外部可点击
        popup.setBackgroundDrawable(new BitmapDrawable());//背景为透明
        // Focusable, together with outside touch and a background drawable, lets a tap outside the
        // list close the popup.
        popup.setFocusable(true);//获取焦点
        // Opens below accountInput, shifted 2 pixels right and 5 up. The popup is sized to the
        // field's width minus 4 and a fixed height of 200 pixels.
        popup.showAsDropDown(accountInput, 2, -5);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes the reversed history, which matches the adapter's rows.
        accountInput.setText(history.get(position));// 取出点击位置对应的字符串
        AccountDbHelper db = new AccountDbHelper(activity);
        db.open();
        String password = null;
        try {
            // If the lookup throws, password stays null and passwordInput is set to null, which a
            // TextView shows as empty.
            password = db.queryByAccount(history.get(position)).password;// 根据用户名查询到密码
        } catch (Exception e) {
        }
        db.close();
        passwordInput.setText(password);
        popup.dismiss();
    }

    public class ViewHolder {
        public TextView numberText;
        public ImageButton deleteButton;
    }

    /**
     * list适配器
     */
    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final StringBuffer appended = new StringBuffer("");
            ViewHolder holder;
            // View-holder reuse: the row views are looked up once per inflated row and cached in
            // its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                int layout = ResourceUtils.getResourceId(activity, "layout", "item_spinner_numbers");
                convertView = LayoutInflater.from(activity).inflate(
                        layout, null);
                holder.numberText = (TextView) convertView
                        .findViewById(ResourceUtils.getResourceId(activity, "id", "tv_number"));
                holder.deleteButton = (ImageButton) convertView
                        .findViewById(ResourceUtils.getResourceId(activity, "id", "ib_delete"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.numberText.setText(history.get(position));
            // Captures this row's account name for the delete listener created just below, so each
            // listener deletes the name shown when the row was bound.
            appended.append(holder.numberText.getText().toString().trim());
            // The position is stored on the button and read back on click to choose which list
            // entry to remove.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    history.remove(index);
                    adapter.notifyDataSetChanged();
                    AccountDbHelper db = new AccountDbHelper(activity);
                    db.open();
                    db.deleteByAccount(appended.toString());
                    db.close();

                    // Closes the popup once the last entry is deleted.
                    if (history.size() == 0) {
                        popup.dismiss();
                    }
                }
            });
            return convertView;
        }

    }
}
