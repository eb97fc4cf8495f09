/*
 * Builds and posts signed, form-encoded analytics reports for game start, login, entering a game
 * and errors. Device values are read into static fields once when the class loads, while player
 * values are stored by SendLogin, SendEnterGame and GameErrorData. Those calls then post a message
 * to the NewGameHandler saved by SendGameStart, and the handler calls the matching *2 method to
 * build and post the report. SendGameStart must therefore run before the other public calls, or
 * mainHandler is still null when they post. Every report lists its keys alphabetically and ends
 * with an MD5 sign of the decoded string.
 */
package com.quavanor.zyjyg.muyou;

import android.net.Uri;
import android.os.Message;
import android.util.Log;

/**
 * 数据上报控制类
 */
public class GameSendDataPT {

    //上报数据用的基础网络接口
    public static String STARTNETBASIC="https://p.stats.example/collect/";
    public static final String STARTNETWORK="collect_init";
    public static final String LOGINNETWORK="collect_login_register";
    public static final String ENTERGAMENETWORK="collect_enter_game";
    public static final String RECHANGENETWORK="push_equipment_info.php";
    public static final String LVCHANGENETWORK="push_equipment_info.php";
    public static final String COPYCHANGENETWORK="push_equipment_info.php";
    public static final String SATFFCHANGENETWORK="push_equipment_info.php";
    public static final String POWERCHANGENETWORK="push_equipment_info.php";
    public static final String USERACTIONNETWORK="push_equipment_info.php";
    public static final String QUITNETWORK="push_equipment_info.php";
    public static final String ERRORNETWORK="collect_error_msg";
    public static final String GAMELANGUAGE="CN";

    /**
     * 设备与玩家参数
     */
    public static String udid=SystemUtils.getAndroidID();
    public static String deviceModel=SystemUtils.getPhoneModel();
    public static String deviceCPU=SystemUtils.getDeviceCPU();
    public static String accountNumber=SystemUtils.getNativePhoneNumber();
    public static String androidVersion=SystemUtils.getSystemVersion();
    public static String channelname="muyoutg_baidu25";
    public static String ipaddress=SystemUtils.getIP();
    public static String deviceMemory=SystemUtils.getAvailMemory();
    public static String timestamp=SystemUtils.getTimestamp();
    public static String wifiname=SystemUtils.getWifiName();
    public static String androidid=SystemUtils.getDeviceID();
    /**
     * Empty until SendLogin stores it, so reports built before then carry an empty uid. serverId
     * and playerId likewise stay empty until SendEnterGame.
     */
    public static String playerUid="";
    public static String serverId="";
    public static String playerId="";
    /**
     * Error type and text for the next error report. GameErrorData writes them, and the handler
     * writes them again from the message just before GameErrorData2 reads them.
     */
    public static String errfrm="";
    public static String errstr="";


    /**
     * Set only by SendGameStart, and every public report method posts to it.
     */
    public static NewGameHandler mainHandler=null;

    /**
     * Posts the startup report and stores the handler that later reports go through. The values
     * are URL-encoded in the body; the sign is the MD5 of this string with them decoded, so adding,
     * removing or reordering a field changes the sign.
     */
    public static void SendGameStart(NewGameHandler gamehandler){
        mainHandler = gamehandler;
        //参数排序
        final String url_param=
                "androidid="+Uri.encode(androidid)+
                "&channel="+Uri.encode(channelname)+
                "&cpu="+Uri.encode(deviceCPU)+
                "&device_id="+Uri.encode(udid)+
                "&device_model="+Uri.encode(deviceModel)+
                "&ip="+Uri.encode(ipaddress)+
                "&memory="+Uri.encode(deviceMemory)+
                "&mobile="+Uri.encode(accountNumber)+
                "&platform="+"android"+
                "&sys_version="+Uri.encode(androidVersion)+
                "&timestamp="+Uri.encode(timestamp)+
                "&wifiname="+Uri.encode(wifiname);
        // MD5签名
        final String sign = SystemUtils.md5(Uri.decode(url_param));
        // Example: a device model of "Model X" appears as Model%20X in the body but as Model X in
        // the hashed string. The sign key itself is appended after hashing, so it is not part of
        // what is signed.
        final String body=url_param+"&sign="+sign;
        Log.d("http----","http----    SendGameStart   "+body);
        // The callback only logs the response, so nothing here reacts to a failed or rejected
        // report.
        AsynHttpUtils.post(STARTNETBASIC+STARTNETWORK, body, new AsynHttpUtils.Callback() {
            @Override
            public void onResponse(String response) {
                Log.d("httpresponse","httpresponse----------  "+response);
            }
        });
    }

    //登录成功后
    public static void   SendLogin(String uid){
        // The report is deferred to the handler's thread, and SendLogin2 reads playerUid only
        // then. If SendLogin is called twice before the handler runs, both reports carry the
        // second uid.
        playerUid=uid;
        Message msg=new Message();
        msg.what=NewGameHandler.HANDLER_SENDLOGIN;
        mainHandler.sendMessage(msg);
    }

    /**
     * Runs on the handler's thread. It sends the startup fields plus uid, which sits between
     * timestamp and wifiname to keep the keys alphabetical.
     */
    public static void  SendLogin2(){

        final String url_param=
                "androidid="+Uri.encode(androidid)+
                "&channel="+Uri.encode(channelname)+
                "&cpu="+Uri.encode(deviceCPU)+
                "&device_id="+Uri.encode(udid)+
                "&device_model="+Uri.encode(deviceModel)+
                "&ip="+Uri.encode(ipaddress)+
                "&memory="+Uri.encode(deviceMemory)+
                "&mobile="+Uri.encode(accountNumber)+
                "&platform="+"android"+
                "&sys_version="+Uri.encode(androidVersion)+
                "&timestamp="+Uri.encode(timestamp)+
                "&uid="+Uri.encode(playerUid)+
                "&wifiname="+Uri.encode(wifiname);

        final String sign = SystemUtils.md5(Uri.decode(url_param));
        final String body=url_param+"&sign="+sign;
        Log.d("http----","http----    SendLogin    "+body);
        AsynHttpUtils.post(STARTNETBASIC+LOGINNETWORK, body, new AsynHttpUtils.Callback() {
            @Override
            public void onResponse(String response) {
                Log.d("httpresponse","httpresponse----------   "+response);
            }
        });
    }


    /**
     * Stores the server id and role id, which are later sent as server and rid, then posts
     * HANDLER_SENDENTERGAME so that SendEnterGame2 builds the report. A second call before the
     * handler runs replaces the stored pair, and both reports then carry the second pair.
     */
    public static void   SendEnterGame(String serverid,String gameuserId){
        serverId=serverid;
        playerId=gameuserId;
        Message msg=new Message();
        msg.what=NewGameHandler.HANDLER_SENDENTERGAME;
        mainHandler.sendMessage(msg);
    }
    /**
     * Adds rid, server and uid to the device fields. The uid is whatever SendLogin last stored, or
     * empty if login was never reported.
     */
    public static void  SendEnterGame2(){
        final String url_param=
                "androidid="+Uri.encode(androidid)+
                "&channel="+Uri.encode(channelname)+
                "&cpu="+Uri.encode(deviceCPU)+
                "&device_id="+Uri.encode(udid)+
                "&device_model="+Uri.encode(deviceModel)+
                "&ip="+Uri.encode(ipaddress)+
                "&memory="+Uri.encode(deviceMemory)+
                "&mobile="+Uri.encode(accountNumber)+
                "&platform="+"android"+
                "&rid="+Uri.encode(playerId)+
                "&server="+Uri.encode(serverId)+
                "&sys_version="+Uri.encode(androidVersion)+
                "&timestamp="+Uri.encode(timestamp)+
                "&uid="+Uri.encode(playerUid)+
                "&wifiname="+Uri.encode(wifiname);
        final String sign = SystemUtils.md5(Uri.decode(url_param));
        final String body=url_param+"&sign="+sign;
        Log.d("http----","http----    SendEnterGame     "+body);
        AsynHttpUtils.post(STARTNETBASIC+ENTERGAMENETWORK, body, new AsynHttpUtils.Callback() {
            @Override
            public void onResponse(String response) {
                Log.d("httpresponse","httpresponse----------   "+response);
            }
        });
    }

    //用户等级变化接口
    public static void   SenduserLevelChange(String levelbf,String levelaf,String type){
    }
    //副本变化接口
    public static void   SendcopyLevelChange(String curlevel,String currentpage){
    }
    //充值接口
    public static void   SendRecharge(String gameOrderId,String agentOrderId,String price){
    }
    //玩家体力变化
    public static void   SendPowerChange(String before,String after){
    }
    //玩家行为
    public static void   SendUserAction(String userActionJson,String currency,String encrypt){
    }
    //员工变化
    public static void   SendSatffChange(String curStaffInfo,String original,String current,String siteId){
    }
    //游戏退出接口
    public static void   SendQuit(){
    }
    //游戏报错接口
    public static void   GameErrorData(String errorform,String errstring){
        // The message carries both values, and the handler puts them back before GameErrorData2,
        // so a second call before then does not overwrite the first error.
        errfrm=errorform;
        errstr=errstring;
        Message msg=new Message();
        msg.what=NewGameHandler.HANDLER_SendErrorData;
        msg.obj=new String[]{errorform,errstring};
        mainHandler.sendMessage(msg);
    }

    /**
     * Sends the device fields plus msg (the error text) and type (the error form). The rid, server
     * and uid are whatever the login and enter-game calls last stored, so they may be empty.
     */
    public static void  GameErrorData2(){
        final String url_param=
                "androidid="+Uri.encode(androidid)+
                "&channel="+Uri.encode(channelname)+
                "&cpu="+Uri.encode(deviceCPU)+
                "&device_id="+Uri.encode(udid)+
                "&device_model="+Uri.encode(deviceModel)+
                "&ip="+Uri.encode(ipaddress)+
                "&memory="+Uri.encode(deviceMemory)+
                "&mobile="+Uri.encode(accountNumber)+
                "&msg="+Uri.encode(errstr)+
                "&platform="+"android"+
                "&rid="+Uri.encode(playerId)+
                "&server="+Uri.encode(serverId)+
                "&sys_version="+Uri.encode(androidVersion)+
                "&timestamp="+Uri.encode(timestamp)+
                "&type="+Uri.encode(errfrm)+
                "&uid="+Uri.encode(playerUid)+
                "&wifiname="+Uri.encode(wifiname);

        final String sign = SystemUtils.md5(Uri.decode(url_param));
        final  String body=url_param+"&sign="+sign;
        Log.d("http----","http----    HANDLER_SendErrorData     "+body);
        AsynHttpUtils.post(STARTNETBASIC+ERRORNETWORK, body, new AsynHttpUtils.Callback() {
            @Override
            public void onResponse(String response) {
                Log.d("httpresponse","httpresponse----------   "+response);
            }
        });
    }
}
