package com.weldatra.paysdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weldatra.paysdk.core.UserInfo;
import com.weldatra.paysdk.entity.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.StringJoiner;

/** The remembered-account list the login dialogs read: add, update, delete, visitor lookup, the saved login. */
@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {

    @Test
    public void accountListAddUpdateDeleteAndVisitorLookup() {
        UserPrefs.init(RuntimeEnvironment.getApplication(), UserPrefs.prefsFileName);
        UserPrefs.preferences.edit().clear().commit();
        assertNull(UserPrefs.getAccountList());
        assertNull(UserPrefs.getVisitorAccount());
        UserPrefs.deleteAccount(true, "nobody");
        assertNull(UserPrefs.getAccountList());

        UserPrefs.saveOrUpdate(UserPrefs.accountListKey, "alice", "p1");
        UserPrefs.saveOrUpdate(UserPrefs.accountListKey, "yk_guest1", "p2");
        UserPrefs.saveOrUpdate(UserPrefs.accountListKey, "bob", "p3");
        UserPrefs.saveOrUpdate(UserPrefs.accountListKey, "alice", "p4");
        assertEquals("yk_guest1,bob,alice", names());
        assertEquals("p4", UserPrefs.getAccountList().get(2).getPassword());
        assertEquals("p2", UserPrefs.getVisitorAccount().getPassword());

        UserPrefs.deleteAccount(true, "yk_guest1");
        UserPrefs.saveOrUpdate(UserPrefs.accountListKey, "yk_", "p5");
        UserPrefs.saveOrUpdate(UserPrefs.accountListKey, "ayk_guest2", "p6");
        assertEquals("bob,alice,yk_,ayk_guest2", names());
        assertNull(UserPrefs.getVisitorAccount());
        for (String name : new String[] {"bob", "alice", "yk_", "ayk_guest2"}) {
            UserPrefs.deleteAccount(true, name);
        }
        assertNull(UserPrefs.getAccountList());

        UserPrefs.saveOrUpdate(UserPrefs.latestUserNameKey, "bob", "p3");
        UserPrefs.saveOrUpdate(UserPrefs.latestPwdKey, "p3", "p3");
        UserPrefs.saveOrUpdate(UserPrefs.autoLoginKey, "1", "p3");
        UserInfo saved = UserPrefs.loadAccountInfo();
        assertEquals("bob", saved.getLatestUserName());
        assertEquals("p3", saved.getLatestPwd());
        assertEquals("1", saved.getAutoLogin());
        assertEquals("0", saved.getLastLoginType());
    }

    private static String names() {
        StringJoiner names = new StringJoiner(",");
        List<AccountInfo2> list = UserPrefs.getAccountList();
        for (AccountInfo2 account : list) {
            names.add(account.getAccount());
        }
        return names.toString();
    }
}
