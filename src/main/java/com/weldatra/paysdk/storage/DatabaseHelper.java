/*
 * Creates and upgrades an SQLite schema holding a user table of accounts with passwords and a
 * table of common question entries keyed by cqid.
 */
package com.weldatra.paysdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldatra.paysdk.utils.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {


    public DatabaseHelper(Context c,String dbname,SQLiteDatabase.CursorFactory f,int version){
       super(c,dbname,f,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.debug("DBOpenHelper", "onUpgrade onCreate");
        // The split literal joins to a column named _id, which is the autoincrement primary key.
        String createUserSql = "create table user(_" +
                "id integer primary key autoincrement, " +
                "account CHAR not null, " +
                "password CHAR);";
        db.execSQL(createUserSql);


        String createQuestionSql = "create table tb_commonquesstion (" +
                "key_id integer primary key autoincrement," +
                "key_cqid VARCHAR not null," +
                "key_title VARCHAR ," +
                "key_description VARCHAR" +
                ");";
        db.execSQL(createQuestionSql);

    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.debug("DBOpenHelper", "onUpgrade oldversion:"+oldVersion+" newversion:"+newVersion);
        // Only a database at version 1 is rebuilt: both tables are dropped, losing their rows, and
        // then recreated by onCreate. An upgrade from any other version leaves the schema as it
        // is.
        if(oldVersion==1){

            String dropUserSql = "DROP TABLE IF EXISTS user";
            db.execSQL(dropUserSql);

            String dropQuestionSql = "DROP TABLE IF EXISTS tb_commonquesstion";
            db.execSQL(dropQuestionSql);

            onCreate(db);

        }
    }
}
