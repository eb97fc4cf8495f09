/*
 * Base activity that ties the floating widget from MCApiFactory.getMCApi() to the activity
 * lifecycle and announces when the user goes offline. onStart, onRestart, onResume and onPause
 * call startFloating. onStop and onDestroy call stopFloating. A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS is registered in onCreate and unregistered in onDestroy.
 * offLineAnnounce is called on a "homekey" reason and in onDestroy, but only while PayStatus
 * reports logged in and online.
 */
package com.weldatra.open;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.weldatra.paysdk.core.PayStatus;
import com.weldatra.paysdk.utils.LogUtil;

public class MCHBaseActivity extends Activity {

  private static final String TAG = "MCHBaseActivity";
  /**
   * Set only by registerBroadCast in onCreate; onDestroy unregisters it, so the two must stay
   * paired.
   */
  HomeKeyReceiver receiver;

  private void registerBroadCast() {
    receiver = new HomeKeyReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    registerReceiver(receiver, intentFilter);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    registerBroadCast();
  }

  @Override
  protected void onDestroy() {
    LogUtil.debug(TAG, "onDestroy stopFloating");
    MCApiFactory.getMCApi().stopFloating(MCHBaseActivity.this);
    // The offline notice is sent before the receiver is unregistered and the activity is torn
    // down.
    if (PayStatus.loggedIn && PayStatus.online) {
      MCApiFactory.getMCApi().offLineAnnounce(MCHBaseActivity.this);
    }
    unregisterReceiver(receiver);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    LogUtil.debug(TAG, "onPause startFloating");
    MCApiFactory.getMCApi().startFloating(MCHBaseActivity.this);
    super.onPause();
  }

  @Override
  protected void onRestart() {
    LogUtil.debug(TAG, "onRestart startFloating");
    MCApiFactory.getMCApi().startFloating(MCHBaseActivity.this);
    super.onRestart();
  }

  @Override
  protected void onResume() {
    LogUtil.debug(TAG, "onResume startFloating");
    MCApiFactory.getMCApi().startFloating(MCHBaseActivity.this);
    if (PayStatus.loggedIn && !PayStatus.online) {
    }
    super.onResume();
  }

  @Override
  protected void onStart() {
    LogUtil.debug(TAG, "onStart startFloating");
    MCApiFactory.getMCApi().startFloating(MCHBaseActivity.this);
    super.onStart();
  }

  @Override
  protected void onStop() {
    LogUtil.debug(TAG, "onStop stopFloating");
    MCApiFactory.getMCApi().stopFloating(MCHBaseActivity.this);
    super.onStop();
  }

  //监听Home键
  class HomeKeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        // Only the reason "homekey" leads to an offline notice. A null reason, "recentapps" or any
        // other value does nothing.
        String reason = intent.getStringExtra("reason");
        if (reason != null) {
          if (reason.equals("homekey")) {
            //按Home键时通知下线
            if (PayStatus.loggedIn && PayStatus.online) {
              MCApiFactory.getMCApi().offLineAnnounce(MCHBaseActivity.this);
            }
          } else if (reason.equals("recentapps")) {
          }

        }

      }
    }
  }

}
