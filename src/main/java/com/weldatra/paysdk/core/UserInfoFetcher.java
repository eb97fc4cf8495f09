/*
 * Refreshes the logged-in user's account, nickname and balance from the server. fetchUserInfo
 * reads the saved nickname and server id from UserPrefs and posts a request with them. The handler
 * copies the result into UserManager's dataStore, then tells the callback whether it worked.
 */
package com.weldatra.paysdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.bean.UserInfoResult;
import com.weldatra.paysdk.http.process.UserInfoRequest;
import com.weldatra.paysdk.storage.UserPrefs;

public class UserInfoFetcher {
    private Context context;
    private Callback callback;

    public interface Callback {
        void onResult(boolean isSuccess);
    }

    public UserInfoFetcher(Context context) {
        this.context = context;
    }

    public void fetchUserInfo(Callback callback) {
        // Kept in a field, so a second fetch before the first one answers replaces the callback,
        // and both replies go to the newer one.
        this.callback = callback;
        UserInfoRequest request = new UserInfoRequest();
        UserInfo userInfo = UserPrefs.loadAccountInfo();
        request.setNickname(userInfo.getNickname());
        request.setServerId(userInfo.getServerId());
        request.post(handler);
    }
    Handler handler = new Handler() {//接受子线程消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    {
                        // Code 1 carries a UserInfoResult in msg.obj. dataStore must already
                        // exist, because it is written without a null check.
                        UserInfoResult bean = (UserInfoResult) msg.obj;
                        UserManager.getInstance().dataStore.setAccount(bean.getAccount());
                        UserManager.getInstance().dataStore.setNickname(bean.getNickname());
                        UserManager.getInstance().dataStore.setBalance(bean.getBalance());
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                    break;
                case 2:
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    break;
            }
        }
    };
}
