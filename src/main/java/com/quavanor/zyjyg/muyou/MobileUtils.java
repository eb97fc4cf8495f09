/*
 * Static helpers that return device details as strings: an id and the system version delegated to
 * SystemUtils, SIM state and phone type from TelephonyManager, total memory parsed from
 * /proc/meminfo, and the cache directory path. One more helper puts text on the clipboard. The
 * helpers that need a Context take it from ZuoYaoJi.getContext(), so they depend on the activity's
 * onCreate having run.
 */
package com.quavanor.zyjyg.muyou;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MobileUtils {
    /*
     * 	获取OpenUDID
     */
    public static String getOpenUDID(){
        return SystemUtils.getAndroidID();
    }

    /*
     * 	获取SIM卡状态
     */
    public static String SimState(){
        TelephonyManager mTelephonyManager = (TelephonyManager) ZuoYaoJi.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mTelephonyManager.getSimState();
        String stateName = "";
        switch (simState)
        {
            case TelephonyManager.SIM_STATE_ABSENT :		stateName = "noSIM";	break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED :stateName = "lock_by_NETWORK";			break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:	stateName = "lock_by_PIN";				break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:	stateName = "lock_by_PUK";				break;
            case TelephonyManager.SIM_STATE_READY:			stateName = "ready";						break;
            case TelephonyManager.SIM_STATE_UNKNOWN:		stateName = "unknown";					break;
            // Any state code without a case above returns "default".
            default: 										stateName = "default";	break;
        }
        return stateName;
    }

    /*
     * 	获取Phone类型
     */
    public static String PhoneType(){
        TelephonyManager mTelephonyManager = (TelephonyManager) ZuoYaoJi.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = mTelephonyManager.getPhoneType();
        String tmPhoneType = "";
        switch(phoneType)
        {
            case TelephonyManager.PHONE_TYPE_GSM:	tmPhoneType = "GSM";	break;
            case TelephonyManager.PHONE_TYPE_CDMA:	tmPhoneType = "CDMA";	break;
            case TelephonyManager.PHONE_TYPE_NONE:	tmPhoneType = "NONE";	break;
            case TelephonyManager.PHONE_TYPE_SIP:	tmPhoneType = "SIP";	break;
            // Any phone type code without a case above returns "default".
            default:								tmPhoneType = "default";break;
        }
        return tmPhoneType;
    }

    /*
     * 	获取总内存
     */
    public static String getTotalMemory(){
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        long totalMemory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            // The first line has the form "MemTotal:  3857200 kB". Splitting on whitespace gives
            // ["MemTotal:", "3857200", "kB"], so fields[1] is the size.
            String[] fields = firstLine.split("\\s+");
            for (String field : fields) {
                // Logs each field, using the whole first line as the tag.
                Log.i(firstLine, field + "\t");
            }

            totalMemory = Integer.valueOf(fields[1]).intValue() ;// 获得系统总内存，单位是KB
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return  totalMemory + "";
    }

    /*
     * 	获取应用沙箱路径
     */
    public static final String getWritablePath(){
        Context context = ZuoYaoJi.getContext();
        Cocos2dxHelper.getDeviceModel();
        // Returns the app's cache directory, whose contents the system may delete when storage
        // runs low.
        return context.getCacheDir().getPath();

    }


    /*
     *	复制内容到剪贴板
     */
    public static  void setStringToPasteBoard(String luastring){
        Log.d("setStringToPasteBoard","= "+luastring );
        Context context = ZuoYaoJi.getContext();
        // 每个线程只能创建一个Looper
        if (Looper.myLooper() == null) {
            // Looper.prepare throws if the thread already has a Looper, so it runs only on threads
            // that have none, such as a game thread.
            Looper.prepare();
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard contents with the given plain text.
        cmb.setText(luastring);
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return SystemUtils.getSystemVersion();
    }


}
