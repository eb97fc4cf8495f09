/*
 * Reads and writes saved account and password pairs in the user table of mch_user.db through
 * DatabaseHelper. open must be called before any query, delete or save, since db is set only
 * there. close closes the helper and with it the database. Every query sorts by _id, so lists come
 * back in row order.
 */
package com.weldatra.paysdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Login history over DatabaseHelper's user table, oldest first. */
public class AccountDbHelper {
    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public AccountDbHelper(Context context) {
        helper = new DatabaseHelper(context, "mch_user.db", null, 2);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public List<AccountRecord> queryAll() {
        return query(null, null);
    }

    /** The record of an account, or null. */
    public AccountRecord queryByAccount(String account) {
        List<AccountRecord> list = query("account = ?", new String[]{account});
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteByAccount(String account) {
        // Removes every row with that account name, so repeated saves of one account never pile up
        // rows.
        db.delete("user", "account = ?", new String[]{account});
    }

    /** Stores the account as the newest entry, replacing an older one of the same name. */
    public void save(String account, String password) {
        deleteByAccount(account);
        db.execSQL("insert into user(account, password) values(?, ?)", new Object[]{account, password});
    }

    private List<AccountRecord> query(String where, String[] args) {
        List<AccountRecord> list = new ArrayList<AccountRecord>();
        // Columns are read by position, 0 account and 1 password, matching the column array; the
        // cursor is closed once the loop ends.
        Cursor cursor = db.query("user", new String[]{"account", "password"}, where, args, null, null, "_id");
        while (cursor.moveToNext()) {
            AccountRecord record = new AccountRecord();
            record.account = cursor.getString(0);
            record.password = cursor.getString(1);
            list.add(record);
        }
        cursor.close();
        return list;
    }
}
