/*
 * SQLite store of remembered accounts, kept in one table keyed by username. Recency comes from
 * rowid order: saving deletes any existing row and inserts it again, so queries sorted by rowid
 * descending list the latest save first.
 */
package com.melvilia.gamesdk.pro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melvilia.gamesdk.pro.bean.AccountRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地记住的账号（SQLite）
 */
public class AccountStore extends SQLiteOpenHelper {
    /**
     * Created lazily under the class lock and built from the application context, so the helper
     * does not keep an Activity alive.
     */
    private static AccountStore instance;

    private AccountStore(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this number would leave the existing
        // table as it is.
        super(context, "dy_accounts.db", null, 1);
    }

    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key allows one row per username; saveAccount relies on deleting the old row
        // before inserting.
        db.execSQL("CREATE TABLE account (username TEXT PRIMARY KEY, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * username 为 null 时返回全部账号，最近登录的在前
     */
    public List<AccountRecord> queryAccounts(String username) {
        List<AccountRecord> accounts = new ArrayList<>();
        // Without a username there is no WHERE clause and every row is returned. With one, at most
        // one row matches because of the primary key.
        Cursor cursor = getReadableDatabase().query("account", new String[]{"username", "password"},
                username == null ? null : "username = ?", username == null ? null : new String[]{username},
                null, null, "rowid DESC");
        while (cursor.moveToNext()) {
            accounts.add(new AccountRecord(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return accounts;
    }

    /**
     * 重新插入以记为最近登录；密码为空时保留之前保存的密码
     */
    public void saveAccount(AccountRecord account) {
        String password = account.getPassword();
        if (TextUtils.isEmpty(password)) {
            List<AccountRecord> saved = queryAccounts(account.getUsername());
            // An empty or null password falls back to the stored one, or to "" if the account is
            // new. Example: b was saved with "x" and is saved again with ""; the new row keeps
            // "x".
            password = saved.isEmpty() ? "" : saved.get(0).getPassword();
        }
        // The old row must go first; otherwise the insert would collide with the username primary
        // key.
        deleteAccount(account);
        ContentValues values = new ContentValues();
        values.put("username", account.getUsername());
        values.put("password", password);
        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, and that
        // value is ignored here.
        getWritableDatabase().insert("account", null, values);
    }

    public void deleteAccount(AccountRecord account) {
        getWritableDatabase().delete("account", "username = ?", new String[]{account.getUsername()});
    }
}
