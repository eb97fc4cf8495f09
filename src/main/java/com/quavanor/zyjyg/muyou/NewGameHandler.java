/*
 * A Handler that receives messages from the SDK and reporting code and runs the matching work on
 * the thread whose Looper it was created on. Codes 101, 102 and 108 call SendLogin2,
 * SendEnterGame2 and GameErrorData2; code 1 calls CommonSDK_Utils.Login2; code 10 shows a toast
 * built from a DialogMessage. The other codes only log, apart from casting their payload. The
 * nested payload classes are the objects callers put in msg.obj for the pay, user-info and dialog
 * codes.
 */
package com.quavanor.zyjyg.muyou;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class NewGameHandler extends Handler {
    public static final int HANDLER_LOGIN = 1;
    public static final int HANDLER_PAY = 2;
    public static final int HANDLER_USERINFO = 3;
    public static final int HANDLER_CHANGEUSER = 4;
    public static final int HANDLER_DIALOG = 10;
    //数据上报
    public static final int HANDLER_SENDLOGIN=101;
    public static final int HANDLER_SENDENTERGAME=102;
    public static final int HANDLER_SenduserLevelChange=103;
    public static final int HANDLER_SendcopyLevelChange=104;
    public static final int HANDLER_SendPowerChange=105;
    public static final int HANDLER_SendUserAction=106;
    public static final int HANDLER_SendSatffChange=107;
    public static final int HANDLER_SendErrorData=108;
    /**
     * Held weakly so that a message still in the queue does not keep a finished activity from
     * being collected.
     */
    private WeakReference<ZuoYaoJi> mActivity;

    /**
     * No Looper is passed, so the handler binds to the calling thread's Looper. ZuoYaoJi creates
     * it in onCreate, which puts every report build on the main thread.
     */
    public NewGameHandler(ZuoYaoJi activity) {

        mActivity = new WeakReference<ZuoYaoJi>(activity);

    }

    @Override
    public void handleMessage(Message msg) {
        // Codes without a case are ignored.
        switch (msg.what) {
            case HANDLER_LOGIN: {
                Log.d("handleMessage","handleMessage--------------login");
                CommonSDK_Utils.Login2();
                break;
            }
            case HANDLER_PAY: {
                Log.d("handleMessage","handleMessage--------------pay");
                // msg.obj must be a PayMessage, or this cast throws ClassCastException.
                PayMessage payMessage = (PayMessage) msg.obj;
                break;
            }
            case HANDLER_USERINFO: {
                Log.d("handleMessage","handleMessage--------------userinfo");
                // msg.obj must be a UserInfoMessage, or this cast throws ClassCastException.
                UserInfoMessage userInfo = (UserInfoMessage) msg.obj;
                break;
            }
            case HANDLER_CHANGEUSER: {
                Log.d("handleMessage","handleMessage--------------change");
                break;
            }
            case HANDLER_DIALOG: {
                Log.d("handleMessage","handleMessage--------------dialog");
                showDialog(msg);
                break;
            }
        //data report
            case HANDLER_SENDLOGIN: {
                Log.d("handleMessage","handleMessage--------------SendLogin");
                // SendLogin stored playerUid before posting this message, so the report picks it
                // up now.
                GameSendDataPT.SendLogin2();
                break;
            }
            case HANDLER_SENDENTERGAME: {
                Log.d("handleMessage","handleMessage--------------SendEnterGame");
                GameSendDataPT.SendEnterGame2();
                break;
            }
            case HANDLER_SenduserLevelChange: {
                // Codes 103 to 107 only log, matching the GameSendDataPT methods that post
                // nothing.
                Log.d("handleMessage","handleMessage--------------SenduserLevelChange");
                break;
            }
            case HANDLER_SendcopyLevelChange: {
                Log.d("handleMessage","handleMessage--------------SendcopyLevelChange");
                break;
            }
            case HANDLER_SendPowerChange: {
                Log.d("handleMessage","handleMessage--------------SendPowerChange");
                break;
            }
            case HANDLER_SendUserAction: {
                Log.d("handleMessage","handleMessage--------------SendUserAction");
                break;
            }
            case HANDLER_SendSatffChange: {
                Log.d("handleMessage","handleMessage--------------SendSatffChange");
                break;
            }
            case HANDLER_SendErrorData: {
                Log.d("handleMessage","handleMessage--------------GameErrorData");
                // msg.obj holds the error's type and text, as GameErrorData was called.
                String[] error = (String[]) msg.obj;
                GameSendDataPT.errfrm = error[0];
                GameSendDataPT.errstr = error[1];
                GameSendDataPT.GameErrorData2();
                break;
            }

        }
    }

    private void showDialog(Message msg) {
        // theActivity is null once the activity has been collected; the toast is then dropped.
        ZuoYaoJi theActivity = mActivity.get();
        if (theActivity == null) {
            return;
        }
        // msg.obj must be a DialogMessage. The toast uses the application context, so it is not
        // tied to the activity window.
        DialogMessage dialogMs = (DialogMessage) msg.obj;
        Toast.makeText(theActivity.getApplicationContext(), dialogMs.message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sent as msg.obj with HANDLER_DIALOG; message becomes the toast text.
     */
    public static class DialogMessage {
        public String message;

        public DialogMessage(String msg) {
            message = msg;
        }
    }

    /**
     * Payload expected in msg.obj for HANDLER_PAY.
     */
    public static class PayMessage {
        public String orderId; //订单号
        public float payAmount;
        public String goodsName; //商品名称
        public String goodsDesc; //商品描述
        public String goodsId;   //计费点的id

        public PayMessage(String ordersno, float payMoney, String goodsname, String goodsdescription, String goodsid) {
            orderId = ordersno;
            payAmount = payMoney;
            goodsName = goodsname;
            goodsDesc = goodsdescription;
            goodsId = goodsid;
        }
    }

    /**
     * Payload expected in msg.obj for HANDLER_USERINFO. Here serverId is an int, while
     * GameSendDataPT keeps the server id as a String.
     */
    public static class UserInfoMessage {
        public String roleId;//角色的user id
        public String roleName;//角色名称
        public String roleLv;//角色级别
        public int serverId;//服务器ID
        public String serverName;//服务器名称
        public String vip;//VIP级别
        public String gold;//角色余额
        public String serverTime;//时间戳

        public UserInfoMessage(String userid, String name, String lv, int serverid, String servername, String vipLv, String balance, String time) {
            roleId = userid;
            roleName = name;
            roleLv = lv;
            serverId = serverid;
            serverName = servername;
            vip = vipLv;
            gold = balance;
            serverTime = time;
        }
    }
}
