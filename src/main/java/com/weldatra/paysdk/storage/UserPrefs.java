/*
 * Stores login state and a list of saved accounts in one private SharedPreferences file, reached
 * through static methods. init must run first: it builds the single instance whose constructor
 * sets the static preferences field that every other method reads, and a second init call keeps
 * the first file. Single values are plain strings. The account list is kept under accountListKey
 * as a Gson JSON array of AccountInfo2, decoded by getAccountList and loadAccountInfo and
 * rewritten in full by the save, update and delete methods. Every write ends in commit, so the
 * data is stored when the method returns.
 */
package com.weldatra.paysdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldatra.paysdk.core.UserInfo;
import com.weldatra.paysdk.entity.AccountInfo2;
import com.weldatra.paysdk.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserPrefs {
	public static SharedPreferences preferences;
	private static UserPrefs instance;
	public static String TAG = "muyouSharedPrefrencesControls";
	public Context context;
	public static String prefsFileName = "MUYOUSHAREPREFRENCES";
	public static String lastLoginTypeKey = "lastLoginType";
	public static String autoLoginKey = "isAutoLogin";
	public static String lastLoginIndexKey = "lastLoginAccountIndex";
	public static String accountListKey = "accountList";
	public static String latestUserNameKey = "latestUserName";
	public static String latestPwdKey = "latestPwd";
    public static String lastPhoneLoginTypeKey = "lastPhoneCOdeLoginType";

	private UserPrefs(Context ctx,String prefsname){
		this.context = ctx;
		preferences = ctx.getSharedPreferences(prefsname,
				Context.MODE_PRIVATE);
	}

	public static void init(Context cont, String prefsname){
		if(instance==null){
			instance = new UserPrefs(cont,prefsname);
		}
	}

    //读取方法
	public static UserInfo loadAccountInfo(){
        // Returns null when init has not run. Otherwise a missing key reads as "0" for login type,
        // auto-login and index, and as an empty string for the other fields. The channel list is
        // set only when the stored JSON is non-empty.
        UserInfo account = null;
		if(preferences!=null){
            account = new UserInfo();

			account.setLastLoginType(preferences.getString(
					lastLoginTypeKey,"0"));

			account.setAutoLogin(preferences.getString(
					autoLoginKey,"0"));

			account.setLastLoginIndex(preferences.getString(
					lastLoginIndexKey,"0"));

			account.setLatestUserName(preferences.getString(
					latestUserNameKey,""));

			account.setLatestPwd(preferences.getString(
					latestPwdKey,""));

			account.setLastPhoneLoginType(preferences.getString(
					lastPhoneLoginTypeKey,""));

			String jsonlist = preferences.getString(accountListKey,
					"");
			if(!jsonlist.equals("")){
				Gson gson = new Gson();
				Type listType = new TypeToken<List<AccountInfo2>>() {}.getType();
				List<AccountInfo2> list = new ArrayList<AccountInfo2>();
				list = gson.fromJson(jsonlist, listType);
				for(int i=0;i<list.size();i++){
					AccountInfo2 o = list.get(i);
					LogUtil.debug(TAG, TAG+" "+o.getAccount()+o.getGrade());
				}
				account.setChannels(list);
			}
		}

		return account;
	}

	//保存账号
	public static void saveAccount(UserInfo account) {
		LogUtil.debug(TAG, TAG+"saveMuyouAccount");
		// A field holding an empty string is skipped, so the stored value survives; the phone
		// login type is written whenever it is not null, even when it is empty.
		if(account!=null){
			SharedPreferences.Editor editor = preferences.edit();
			if(!account.getAutoLogin().equals("")){
				editor.putString(autoLoginKey, account.getAutoLogin());
			}

			if(!account.getLastLoginType().equals("")){
				editor.putString(lastLoginTypeKey, account.getLastLoginType());
			}

			if(!account.getLastLoginIndex().equals("")){
				editor.putString(lastLoginIndexKey, account.getLastLoginIndex());
			}

			if(!account.getLatestUserName().equals("")){
				editor.putString(latestUserNameKey, account.getLatestUserName());
			}

			if(!account.getLatestPwd().equals("")){
				editor.putString(latestPwdKey, account.getLatestPwd());
			}

            if(account.getLastPhoneLoginType()!=null){
                editor.putString(lastPhoneLoginTypeKey, account.getLastPhoneLoginType());
            }

			// The stored account list is replaced only by a non-empty list, so an empty list
			// leaves the old JSON in place; getChannels must not return null here.
			List<AccountInfo2> list = account.getChannels();
			if(list.size()>0){
				LogUtil.debug(TAG, TAG+"save list");
				Gson gson = new Gson();
				String jsonlist = gson.toJson(list);
				editor.putString(accountListKey, jsonlist);
			}

			editor.commit();
		}
	}

	//保存或者更新用户信息
	public static void saveOrUpdate(String sharePreName,String accname,String accpwd){
		SharedPreferences.Editor editor = preferences.edit();

		// The branch is chosen by reference comparison, so it is taken only when the caller passes
		// the UserPrefs.accountListKey constant itself. Any other key, including an equal string
		// built at run time, stores accname under that key and ignores accpwd.
		if(sharePreName==UserPrefs.accountListKey){
			List<AccountInfo2> myacclist = getAccountList();
			// When no list is stored yet, a one-entry list with an empty grade is written.
			if (null == myacclist) {
				LogUtil.debug(TAG, TAG+"myacclist null");
				myacclist = new ArrayList<>();
				AccountInfo2 m = new AccountInfo2();
				m.setAccount(accname);
				m.setPassword(accpwd);
				m.setGrade("");
				myacclist.add(m);
				Gson gson = new Gson();
				String jsonlist = gson.toJson(myacclist);
				LogUtil.debug(TAG, TAG+" save myacclist size:"+myacclist.size());
				editor.putString(UserPrefs.accountListKey, jsonlist);
				editor.commit();
			}else{
				boolean isAccExsit = false;
				// A matching account gets the new password and is moved to the end, so the most
				// recent save is last. Example: saving A into [A, B, C] gives [B, C, A]. The size
				// stays the same, and the moved entry matches again at the last index, which only
				// re-appends it.
				for (int i = 0; i < myacclist.size(); i++) {
					AccountInfo2 m = myacclist.get(i);
					if(m.getAccount().equals(accname)){
						m.setPassword(accpwd);
						myacclist.remove(i);
						myacclist.add(m);
						isAccExsit = true;
						LogUtil.debug(TAG, TAG+" myacclist update");
					}
				}
				if(!isAccExsit){
					LogUtil.debug(TAG, TAG+" myacclist add");
					AccountInfo2 account = new AccountInfo2();
					account.setAccount(accname);
					account.setPassword(accpwd);
					account.setGrade("");
					myacclist.add(account);
				}
				if(myacclist.size()>0){
					Gson gson = new Gson();
					String jsonlist = gson.toJson(myacclist);
					editor.putString(UserPrefs.accountListKey, jsonlist);
					LogUtil.debug(TAG, TAG+" update success myacclist size:"+myacclist.size());
					editor.commit();
				}
			}
		}else{
			LogUtil.debug(TAG, TAG+" sharePreName:"+sharePreName+" value:"+accname);
            editor.putString(sharePreName, accname);
			editor.commit();
		}
	}

	//保存或者更新用户信息
	public static void saveOrUpdateWithExtra(String sharePreName,String accname,String accpwd,String grade){
		SharedPreferences.Editor editor = preferences.edit();

		// Follows the same flow as saveOrUpdate, but grade is applied only to a newly added entry;
		// an existing account keeps its old grade and gets just the new password.
		if(sharePreName==UserPrefs.accountListKey){
			List<AccountInfo2> myacclist = getAccountList();
			if (null == myacclist) {
				LogUtil.debug(TAG, TAG+"myacclist null");
				myacclist = new ArrayList<>();
				AccountInfo2 m = new AccountInfo2();
				m.setAccount(accname);
				m.setPassword(accpwd);
				m.setGrade(grade);
				myacclist.add(m);
				Gson gson = new Gson();
				String jsonlist = gson.toJson(myacclist);
				LogUtil.debug(TAG, TAG+" save myacclist size:"+myacclist.size());
				editor.putString(UserPrefs.accountListKey, jsonlist);
				editor.commit();
			}else{
				boolean isAccExsit = false;
				for (int i = 0; i < myacclist.size(); i++) {
					AccountInfo2 m = myacclist.get(i);
					if(m.getAccount().equals(accname)){
						m.setPassword(accpwd);
						myacclist.remove(i);
						myacclist.add(m);
						isAccExsit = true;
						LogUtil.debug(TAG, TAG+" myacclist update");
					}
				}
				if(!isAccExsit){
					LogUtil.debug(TAG, TAG+" myacclist add");
					AccountInfo2 account = new AccountInfo2();
					account.setAccount(accname);
					account.setPassword(accpwd);
					account.setGrade(grade);
					myacclist.add(account);
				}
				if(myacclist.size()>0){
					Gson gson = new Gson();
					String jsonlist = gson.toJson(myacclist);
					editor.putString(UserPrefs.accountListKey, jsonlist);
					LogUtil.debug(TAG, TAG+" update success myacclist size:"+myacclist.size());
					editor.commit();
				}
			}
		}else{
			LogUtil.debug(TAG, TAG+" sharePreName:"+sharePreName+" value:"+accname);
			editor.putString(sharePreName, accname);
			editor.commit();
		}
	}

	//删除用户
	public static void deleteAccount(boolean clearRcd,String username) {
		// Every entry whose account equals username is dropped. If none remain, the key is set to
		// an empty string, which getAccountList then reports as null rather than as an empty list.
		List<AccountInfo2> list = loadAccountInfo().getChannels();
		if(list!=null){
			LogUtil.debug(TAG, TAG+" deleteUserInfo beforesize:"+list.size());
			SharedPreferences.Editor editor = preferences.edit();
			List<AccountInfo2> newlist = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				AccountInfo2 m = list.get(i);
				if(!m.getAccount().equals(username)){
					newlist.add(m);
				}
			}
			if(newlist.size()>0){
				Gson gson = new Gson();
				String jsonlist = gson.toJson(newlist);
				editor.putString(UserPrefs.accountListKey, jsonlist);
			}else{
				editor.putString(UserPrefs.accountListKey, "");
			}
			editor.commit();
			LogUtil.debug(TAG, TAG+" deleteUserInfo newsize:"+newlist.size());
		}
	}

	//获取或者设置用户信息
	public static String getOrSetValue(String operator,String preName,String value) {
		String rtnvalue = "";
		if(preferences!=null){
			SharedPreferences.Editor editor = preferences.edit();
			// operator selects the action. "save" writes value under preName and returns an empty
			// string, "get" returns the stored value with value as the default, and any other
			// operator returns an empty string without touching storage.
			if(operator.equals("save")){
				LogUtil.debug(TAG, TAG+" getOrSetValueByKey:"+preName);
				editor.putString(preName, value);
				editor.commit();
			}else if(operator.equals("get")){
				rtnvalue = preferences.getString(preName,value);
			}
		}
		return rtnvalue;
	}

	//获取用户列表
	public static List<AccountInfo2> getAccountList() {
		// Returns null, not an empty list, when the key is missing or empty; saveOrUpdate relies
		// on that to start a new list.
		String jsonlist = preferences.getString(UserPrefs.accountListKey, "");
		List<AccountInfo2> list = null;
		if(!jsonlist.equals("")){
			Gson gson = new Gson();
			Type listType = new TypeToken<List<AccountInfo2>>() {}.getType();
			list = new ArrayList<AccountInfo2>();
			list = gson.fromJson(jsonlist, listType);
			for(int i=0;i<list.size();i++){
				AccountInfo2 o = list.get(i);
				LogUtil.debug(TAG, TAG+" "+o.getAccount()+o.getGrade());
			}
		}

		return list;
	}

	//获取试玩账号信息
	public static AccountInfo2 getVisitorAccount(){
		AccountInfo2 vi = null;
		List<AccountInfo2> myacclist = getAccountList();
		if (null != myacclist) {
			for (int i = 0; i < myacclist.size(); i++) {
				AccountInfo2 m = myacclist.get(i);
				String visitor = m.getAccount();
				LogUtil.debug(TAG, TAG+"getMuyouVisitor accname:"+visitor);
				// Picks the first account whose name is longer than three characters and starts
				// with yk_. For example, yk_42 matches while yk_ alone does not. Returns null when
				// nothing matches or no list is stored.
				if(visitor.length()>3){
					String startpre = visitor.substring(0, 3);
					if(startpre.contains("yk_")){
						vi = m;
						break;
					}
				}
			}
		}
		return vi;
	}
}
