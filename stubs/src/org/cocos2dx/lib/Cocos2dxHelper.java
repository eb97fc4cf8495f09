// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: Lua code sent to the engine is logged under the tag "Cocos2dxHelper".
package org.cocos2dx.lib;

import android.os.Build;
import android.util.Log;

public class Cocos2dxHelper {
	private static final String TAG = "Cocos2dxHelper";

	public static void excuteLuaCode(String luaCode) {
		Log.i(TAG, luaCode);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
