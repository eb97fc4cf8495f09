/*
 * The game's Cocos2d-x activity. onCreate publishes the activity as a static Context, creates the
 * NewGameHandler, locks portrait and keeps the screen on, initializes the SDK through
 * CommonSDK_Utils, and sends the startup report with that handler. The back key opens the SDK's
 * exit dialog, and only one result code leads to going home, finishing and killing the process.
 * The SDK's floating view starts in onStart when CommonSDK_Utils.isLogin is set and stops in
 * onStop. Helpers set up crash reporting that uploads only from the main process, push
 * registration limited to the main process, and a first-launch flag.
 */
package com.quavanor.zyjyg.muyou;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.weldatra.open.GPExitResult;
import com.weldatra.open.IGPExitObsv;
import com.weldatra.open.MCApiFactory;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

 public class ZuoYaoJi extends Cocos2dxActivity {

    /**
     * Set in onCreate and never cleared. getContext returns null before that, and the MobileUtils
     * helpers depend on it.
     */
    public static Context context;
	public static String TAG = "  GameLog --->  ";

//	小米推送相关

   public  static String APP_ID = "YOUR_MIPUSH_APP_ID";
   public static String APP_KEY = "YOUR_MIPUSH_APP_KEY";

//    数据上报

      public static NewGameHandler mainHandler=null;

    public static Context getContext() {
        return context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		context = this;
        // Must be created before SendGameStart, which stores it for all later reports.
        mainHandler = new NewGameHandler(this);
        Log.d(TAG, TAG + "devuser------初始化");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        //初始化游戏
        AndroidUtils.gActivity = this;
        CommonSDK_Utils.init(this);
        //游戏启动
        GameSendDataPT.SendGameStart(mainHandler);
        Log.d(TAG, TAG + "devuser------启动游戏");
    }


    /**
     * 激活
     */
    public void jihuo() {
        // Cocos2dxPrefsFile is the file the Cocos2d-x engine uses for its
        // own preferences, so this flag is stored next to game settings.
        SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile",
                Context.MODE_PRIVATE);
        // The default is true, so the flag reads true only until the first call writes false;
        // later calls do nothing.
        Boolean isfirstopen = settings.getBoolean("isfirstOpenApp", true);
        //  激活
        if (isfirstopen) {
            Log.d(TAG, TAG + "devuser------激活");
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isfirstOpenApp", false);
            editor.commit();
        }
    }

    //bugly配置

    public void buglyReportSetting(Context con) {

        String packageName = con.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否上报进程名
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Example: in the main process the name equals the package name, giving true. In a
        // separately named process it differs, so that process does not upload. A null name,
        // returned when /proc could not be read, also gives true.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(this, strategy);
    }

    private String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL bytes and no newline, so readLine
            // returns all of it. trim then strips the NULs because they are below the space
            // character.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

//    小米推送
    private void xiaoMIPushSetting() {
        // 注册push服务
        if (shouldInit()) {
            // Only the main process registers, and the app's other processes skip registration.
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
        // 注册自定义日志类
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        // Routes the push library's log output to logcat under TAG.
        Logger.setLogger(this, newLogger);
    }

    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // Finds this process by pid and checks that its name equals the package name, which is the
        // main process name unless the manifest sets another.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void setDataEye() {

    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key opens the dialog. Key repeats and the
		// matching ACTION_UP do not open another.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			MCApiFactory.getMCApi().exitDialog(this, new IGPExitObsv() {
				@Override
				public void onExitFinish(GPExitResult exitResult) {
					switch (exitResult.mResultCode) {
						// Only result code -2 exits, and any other code leaves the game running.
						case -2:
							Log.d(TAG, TAG + "onExitFinish");
							MCApiFactory.getMCApi().stopFloating(context);
							Intent homeIntent = new Intent(Intent.ACTION_MAIN);  //显示手机主界面
							homeIntent.addCategory(Intent.CATEGORY_HOME);
							startActivity(homeIntent);
							finish();
							// Killing the process after finish ends it at once, so no static state
							// here survives into a later launch.
							android.os.Process.killProcess (android.os.Process.myPid ());
							break;
						default:
							break;
					}
				}
			});
		}
		// The event is passed on to the default dispatch in every case, including when the dialog
		// was opened.
		return super.dispatchKeyEvent(event);
	}
    @Override
    protected void onStart() {
        super.onStart();
		// The floating view appears only after the SDK has logged in, while onStop stops it
		// whatever the login state.
		if(CommonSDK_Utils.isLogin){
			MCApiFactory.getMCApi().startFloating(this);
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
		MCApiFactory.getMCApi().stopFloating(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
