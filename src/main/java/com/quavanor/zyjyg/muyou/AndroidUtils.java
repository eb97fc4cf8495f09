/*
 * Static bridge from the game's native side to Android. It runs Lua through the Cocos2d-x helper,
 * ends or restarts the process, and forwards push alias and topic calls, all through the shared
 * gActivity.
 */
package com.quavanor.zyjyg.muyou;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AndroidUtils {

	/**
	 * Must be set before MiPush_setAlias, MiPush_subscribe or RestartGame run, because all three
	 * use it directly.
	 */
	public static Activity gActivity = null;
    public static int networkSt = 0;

	//===========================调用lua============================
	public static void excuteLuaCode(String luacode){
		Cocos2dxHelper.excuteLuaCode(luacode);
	}
	//==============================end=================================
	
	public static void SystemExit(){
		// Kills the current process at once, so no activity finish or lifecycle callback runs
		// first.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	//MiPush
	public static void MiPush_setAlias(String psn){
		Log.d("mipush", "MiPushClient.setAlias "+psn);
		MiPushClient.setAlias(gActivity, psn, null);
	}
	public static void MiPush_subscribe(String topic){
		Log.d("mipush", "MiPushClient.subscribe "+topic);
		MiPushClient.subscribe(gActivity, topic, null);
	}

    public static int NetworkSt(){
        return SystemUtils.getNetworkSt();
    }

    public static void RestartGame(){
        Intent intent = gActivity.getPackageManager().getLaunchIntentForPackage(gActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The relaunch is requested before the process is killed on the next line; with the two
        // steps swapped, startActivity would never run.
        gActivity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
