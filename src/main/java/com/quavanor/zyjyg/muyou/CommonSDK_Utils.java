/*
 * Connects the Cocos2d-x game's Lua side to a platform SDK for init, login, real-name checks, role
 * reporting and payment. init stores the activity and registers the SDK's exit, ID-card and
 * register callbacks. Login then posts the SDK login to the UI thread, and its callback hands
 * results to Lua through LoginCB, which also pushes the ID-card status. The static flags isLogin,
 * isNewRole and submited are shared state: login and Logout clear them, CreateRole sets isNewRole,
 * and UserInformationAllData reads them to track level and VIP gains across calls.
 */
package com.quavanor.zyjyg.muyou;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.weldatra.open.GPExitResult;
import com.weldatra.open.GPRegisterPhoneorUserResult;
import com.weldatra.open.GPUserResult;
import com.weldatra.open.IDCardCallBack;
import com.weldatra.open.IGPExitObsv;
import com.weldatra.open.IGPRegisterPhoneObsv;
import com.weldatra.open.IGPUserObsv;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.OrderInfo;
import com.weldatra.open.PayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSDK_Utils {

	// 平台SDK接口初始化
	public static boolean isInited = false;
	// 平台SDK接口是否登入
	public static boolean isLogin = false;
	// 平台accountno
	public static String accountno;
	// game activity
	public static Activity ACTIVITY;

	// 是否提交过数据
	public static boolean submited = false;
	/**
	 * TAG is used as the log tag and is also prepended to each message, so every log line shows it
	 * twice.
	 */
	private static String TAG = "cocos2d-x ghqnxs----";
	// 标志新角色
	public static boolean isNewRole = false;

	/**
	 * Latest role data from UserInformationAllData, kept as strings; serverIds holds the int
	 * server id converted to text.
	 */
	public static String roleIds = "";
	public static String roleNames = "";
	public static String roleLvs = "";
	public static String serverIds = "";
	public static String serverNames = "";
	public static String vips = "";
	public static String golds = "";
	public static String ext1s = "";
	public static String ext2s = "";
	public static String ext3s = "";
	/**
	 * The before values hold the level and VIP from the last counted report, and the current
	 * values hold the newest ones; comparing the two drives the threshold logs.
	 */
	public static int beforeRoleLV = 0;
	public static int currentRoleLV = 0;
	public static int beforeRoleVip = 0;
	public static int currentRoleVip = 0;
	/**
	 * orderid and currencyAmount are set by RechargeAllData just before the pay call.
	 */
	public static String orderid = "";
	// 支付金额
	public static float currencyAmount = 0f;
	// 实名认证回调
	public static IDCardCallBack idcallback = new IDCardCallBack() {

		@Override
		// code 返回结果，msg 提示信息
		public void onComplete(String code, String msg) {
			Log.d(TAG, TAG + "toIDCard code:" + code + "  msg:" + msg);
			if (code.equals("1")) {
				int isidcard = MCApiFactory.getMCApi().isIDcard();
				if (isidcard == 1 || isidcard == 2)
				{
					String cardstatus = String.valueOf(isidcard);
					Log.d(TAG, TAG + "toIDCard success" + cardstatus);
					AndroidUtils.excuteLuaCode(String.format(
							"local muyou=require'adpat_code.sdk.AndroidSDK_common';muyou:idCardSuccess(\"%s\");",
							cardstatus));
				}

			}
			else if (code.equals("999")) {
				Log.d(TAG, TAG + "游客转正了");
				Logout();
			}
		}
	};

	/**
	 * Must run before any other call: it sets ACTIVITY, which Login, payment and toIDCard post to,
	 * and initCPInfo passes it to the SDK.
	 */
	public static void init(final Activity act) {
		Log.d(TAG, TAG + "init");
		ACTIVITY = act;
		initCPInfo();

	}

	/**
	 * 设置sdk初始化参数
	 */

	public static void initCPInfo() {
		Log.d(TAG, TAG + "initCPInfo");
		MCApiFactory.getMCApi().setParams("0", "自然注册", "7", "怪很强你先上", "YOUR_GAME_APPID",
				"YOUR_ACCESS_KEY", "http://sdk.example/sdk.php/?s=");
		// 渠道初始化
		MCApiFactory.getMCApi().init(ACTIVITY, false);

		//退出回调
		MCApiFactory.getMCApi().initExitFromPersonInfoParams(new IGPExitObsv() {
			@Override
			public void onExitFinish(GPExitResult exitResult) {
				// Only result code -5 logs the player out of the game; -4 is only logged, and
				// other codes are ignored.
				switch (exitResult.mResultCode) {
					case -5: {
						Log.i(TAG, "退出");
						Logout();
						break;
					}
					case -4: {
						Log.i(TAG, "退出回调:执行SDK个人中心退出方法");
						break;
					}
					default:break;
				}
			}
		});
		//设置实名认证回调
		MCApiFactory.getMCApi().setCertifacate(idcallback);
		// 设置注册回调
		MCApiFactory.getMCApi().registerPhoneCallBack(ACTIVITY,
				new IGPRegisterPhoneObsv() {

					@Override
					public void onRegisterOrBind(GPRegisterPhoneorUserResult result) {
						// This callback only logs and does not change login state or call Lua.
						int kind = result.getRegisterType();//注册类型：1是手机注册 2：账号密码注册
						Log.d(TAG, TAG + "注册" + kind);
						//用户编号
						String userid = result.getUserid();
						// A non-empty userid marks a first registration, and an empty one with
						// kind 1 is logged as a phone bind; a null userid skips everything.
						if (userid != null) {
							if (!userid.equals("")) {
								Log.d(TAG, TAG + "首次注册登录 userid"
										+ userid);
								if (kind == 1) {
									Log.d(TAG, TAG + "dev------手机注册");
									Log.d(TAG, TAG + "dev------绑定手机");
								} else if (kind == 2) {
									Log.d(TAG, TAG + "dev------账号密码注册");
								}
							} else {
								//绑定手机
								if (kind == 1) {
									Log.d(TAG, TAG + "dev------绑定手机");
								}
							}
						}
					}
				});

		// Set only after every setup call has returned; if one of them throws, the flag stays
		// false.
		isInited = true;
	}

	public static boolean getIsinit() {
		Log.d(TAG, TAG + "isInited = " + isInited);
		return isInited;
	}

	/**
	 * 登录
	 */
	public static void Login() {
		Log.d(TAG, TAG + "Login1");
		// Login moves the work onto the UI thread; Login2 does the work itself and is also public.
		ACTIVITY.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Login2();
			}
		});
	}

	/**
	 * Clearing both flags before each attempt makes the next UserInformationAllData start a fresh
	 * level and VIP baseline.
	 */
	public static void Login2() {
		// 重置新号
		isNewRole = false;
		// 重置提交标志
		submited = false;
		Log.d(TAG, TAG + "Login2");
		MCApiFactory.getMCApi().startlogin(ACTIVITY, new IGPUserObsv() {

			@Override
			public void onFinish(GPUserResult result) {
				Log.d(TAG, TAG + "onFinish code:" + result.getmErrCode());
				// Code -2 runs into the case 1 branch, so it also ends with isLogin true, the
				// floating button shown and LoginCB possibly called.
				switch (result.getmErrCode()) {
				case -2:
					Log.d(TAG, TAG + "第三方登录回调:登录失败");
					isLogin = false;
					// 继续执行下面的登录处理
				case 1:
					isLogin = true;
					// 显示浮标
					MCApiFactory.getMCApi().startFloating(ACTIVITY);
					String token = result.getToken();
					accountno = result.getAccountNo();
					String isyk = result.getRegisterType();
					String isfirstlogin = result.getIsFirstLogin();
					if (isfirstlogin != null && isfirstlogin.equals("1")) // 首次注册登陆
					{
						Log.d(TAG, TAG + "首次注册登录");
						Log.d(TAG, TAG + "dev------游客或者qq微信注册");
					}

					Log.d(TAG, TAG + "isyk:" + isyk);
					// A missing register type, or one of "-1" or "-2", becomes "999" before it is
					// sent to Lua as the first LoginCB argument.
					if (isyk == null || isyk.equals("-1") || isyk.equals("-2")) {
						isyk = "999";
					}
					// LoginCB runs only when accountno is non-null and either non-empty or paired
					// with a token; for example, accountno "" with a null token sends nothing.
					if (accountno != null && (!accountno.equals("") || token != null)) // 避免lua
																						// 空指针异常
					{
						LoginCB(isyk, token, accountno, "");
					}
					break;
				case -1:
					Log.d(TAG, TAG + "登录回调:登录失败");
					break;
				default:
					Log.d(TAG, TAG + "default code:" + result.getmErrCode());
					break;

				}
			}

		});
	}

	/**
	 * 登录结果通知lua
	 */
	public static void LoginCB(String uid, String uuid, String ucid, String ischageData) {
		Log.d(TAG, TAG + "loginCB");
		// Each value is inserted as a quoted Lua string; the Android release version goes fourth
		// and ischageData fifth, and a null value is formatted as the text null.
		AndroidUtils.excuteLuaCode(
				String.format("local uc=require'adpat_code.sdk.AndroidSDK_common';uc:LoginCB(\"%s\",\"%s\",\"%s\",\"%s\",\"%s\");",
						uid, uuid, ucid, Build.VERSION.RELEASE, ischageData));
		// Runs after every LoginCB, so Lua receives SaveIDCard right after each login.
		isIDCard();
	}

	public static void BtnChannelLogin() {
		Log.d(TAG, TAG + "BtnChannelLogin");
		Login();
	}

	/**
	 * @param uid
	 */

	public static void loginAccountSuc(String uid) {
		Log.d(TAG, TAG + "loginAccountSuc uid：" + uid + " acconno" + accountno);
	}

	/**
	 * token登录
	 */

	public static void LoginToken(String tokenorudid) {
		// this is not need for platform
	}

	/**
	 * 切换账号
	 */

	public static void ChangeUser() {
		Log.d(TAG, TAG + "ChangeUser");
	}

	/**
	 * 注销
	 */

	public static void Logout() {
		// Lua is notified before the flags are cleared; accountno is left unchanged, unlike in
		// loginOutStatusRest.
		AndroidUtils.excuteLuaCode(String.format("local uiqueue=require'uiqueue';uiqueue.setresponsetoui({type=999911});"));// 通知lua退出事件
		isLogin = false;
		isNewRole = false;
		submited = false;
		Log.d(TAG, TAG + "Logout");
	}


	/**
	 * 重置登录状态
	 */

	public static void loginOutStatusRest() {
		Log.d(TAG, TAG + "loginOutStatusRest");
		// Also clears accountno, but leaves isNewRole set and calls no Lua.
		accountno = "";
		isLogin = false;
		submited = false;
	}

	/**
	 * 提交创建角色
	 *
	 * @param receivedJsonString
	 */

	public static void CreateRole(String receivedJsonString) {
		Log.d(TAG, TAG + "CreateRole");
		// Only sets the flag; the next UserInformationAllData call takes the new-role branch once.
		isNewRole = true;
	}

	/**
	 * 提交进入游戏
	 */

	public static void UserInformationAllData(String roleId, String roleName, String roleLv, int serverId,
			String serverName, String vip, String gold, String ext1, String ext2, String ext3) {
		Log.d(TAG, TAG + "UserInformation ext3s：" + ext3);
		// 保存角色信息
		roleNames = roleName;
		roleIds = roleId;
		roleLvs = roleLv;
		serverNames = serverName;
		serverIds = serverId + "";
		vips = vip;
		golds = gold;
		ext1s = ext1;
		ext2s = ext2;
		ext3s = ext3;
		// 检测角色
		currentRoleLV = Integer.parseInt(roleLv);
		currentRoleVip = Integer.parseInt(vip);
		// 提交角色信息
		// 创建新号
		if (isNewRole) {
			isNewRole = false;
			// 有些渠道的游戏统计会用到，请填写真实数据
			try {
				JSONObject uploadPara = new JSONObject();
				uploadPara.put("create_gamerole", roleId);
				uploadPara.put("server_id", serverIds);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// The first report after login only sets the baseline to the current values, so that
			// call logs no thresholds.
			if (!submited) {
				submited = true;
				beforeRoleLV = currentRoleLV;
				beforeRoleVip = currentRoleVip;
			}
			// 检测等级
			if (currentRoleLV > beforeRoleLV) {
				if (beforeRoleLV < 6 && currentRoleLV >= 6) {
					Log.d(TAG, TAG + "dev------ level up 6");
				}
				if (beforeRoleLV < 12 && currentRoleLV >= 12) {
					Log.d(TAG, TAG + "dev------ level up 12");
				}
				beforeRoleLV = currentRoleLV;
			}
			// 检测vip
			if (currentRoleVip > beforeRoleVip) {
				if (beforeRoleVip < 2 && currentRoleVip >= 2) {
					Log.d(TAG, TAG + "dev------ vip level up 2");
				}
				if (beforeRoleVip < 3 && currentRoleVip >= 3) {
					Log.d(TAG, TAG + "dev------ vip level up 3");
				}
				if (beforeRoleVip < 4 && currentRoleVip >= 4) {
					Log.d(TAG, TAG + "dev------ vip level up 4");
				}
				if (beforeRoleVip < 5 && currentRoleVip >= 5) {
					Log.d(TAG, TAG + "dev------ vip level up 5");
				}
				if (beforeRoleVip < 6 && currentRoleVip >= 6) {
					Log.d(TAG, TAG + "dev------ vip level up 6");
				}
				if (beforeRoleVip < 7 && currentRoleVip >= 7) {
					Log.d(TAG, TAG + "dev------ vip level up 7");
				}
				if (beforeRoleVip < 8 && currentRoleVip >= 8) {
					Log.d(TAG, TAG + "dev------ vip level up 8");
				}
				if (beforeRoleVip < 9 && currentRoleVip >= 9) {
					Log.d(TAG, TAG + "dev------ vip level up 9");
				}
				if (beforeRoleVip < 10 && currentRoleVip >= 10) {
					Log.d(TAG, TAG + "dev------ vip level up 10");
				}

				beforeRoleVip = currentRoleVip;
			}
		}
	}

	/**
	 * 发起支付
	 */

	public static void RechargeAllData(String orderId, float payAmount, String goodsName, String goodsDesc,
			String getGold, String goodIds, String parma1, String parma2, String parma3, String parma4, String parma5,
			String parma6) {
		final OrderInfo orderInfo = new OrderInfo();
		// The cast drops the fraction, so 6.9 is sent as 6, while currencyAmount keeps 6.9.
		orderInfo.setAmount((int) payAmount);
		orderInfo.setExtendInfo(orderId);
		orderInfo.setProductDesc(goodsDesc);
		orderInfo.setProductName(goodsName);
		//支付金额
		currencyAmount = payAmount;
		//支付CP订单号
		orderid = orderId;
		// The pay call is made on the UI thread; orderInfo is final so the Runnable can capture
		// it.
		ACTIVITY.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MCApiFactory.getMCApi().pay(ACTIVITY, orderInfo, new PayCallback() {

					@Override
					public void callback(String result) {
						try {
							int index = result.indexOf(".");
							result.substring(index + 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// "0" only logs success, "-1" or "-100" closes the Lua loading view, and
						// any other result does nothing.
						if (result.equals("0")) {
							Log.d(TAG, TAG + "dev------消费上报");
							Log.d(TAG, TAG + "payCallback success");

						} else if (result.equals("-1") || result.equals("-100")) {
							CancelLoading();
						}
					}
				});
			}
		});

	}


	/**
	 * 取消loading界面
	 */

	public static void CancelLoading() {
		Log.d(TAG, TAG + "CancelLoading");
		// Sends the cancel event through Lua's uiqueue module.
		AndroidUtils.excuteLuaCode(String.format("local uiqueue=require'uiqueue';uiqueue.setresponsetoui({type=116,cancel = true});"));
	}

	/**
	 * 实名认证
	 */

	public static void isIDCard() {
		// Both branches send the same SaveIDCard call: -1 is sent as "-1" and any other status as
		// its decimal text, so Lua always receives a status.
		int isidcard = MCApiFactory.getMCApi().isIDcard();
		Log.d(TAG, TAG + "isIDCard:" + isidcard);
		if (isidcard == -1) {
			AndroidUtils.excuteLuaCode(String.format(
					"local muyou=require'adpat_code.sdk.AndroidSDK_common';muyou:SaveIDCard(\"%s\");", "-1"));
		} else {
			String cardstatus = String.valueOf(isidcard);
			AndroidUtils.excuteLuaCode(String.format(
					"local muyou=require'adpat_code.sdk.AndroidSDK_common';muyou:SaveIDCard(\"%s\");", cardstatus));
		}
	}

	/**
	 * 打开实名认证
	 */

	public static void toIDCard() {
		Log.d(TAG, TAG + "toIDCard:");
		//跳转到认证界面
		ACTIVITY.runOnUiThread(new Runnable() {

			@Override
			public void run() {
                MCApiFactory.getMCApi().startCertifacate(ACTIVITY);
           }
		});
	}

	/**
	 * 活跃度信息上报
	 */

	public static void sdkShengDu(String data) {
		Log.d(TAG, TAG + "sdkShengDu:" + data);
		// Checks for null first; only "huoyuedu" and "login" are logged, and any other value is
		// ignored.
		if (data != null && data.equals("huoyuedu")) {
			Log.d(TAG, TAG + " 活跃度提交！");
			Log.d(TAG, TAG + "dev------活跃度");
		} else if (data != null && data.equals("login")) {
			Log.d(TAG, TAG + " 登录按钮提交！");
			Log.d(TAG, TAG + "dev------登录");
		}
	}

	/**
	 * 领取礼包
	 */

	public static void PostGift(String receivedJsonString) {
		// Only logs; the JSON argument is not read.
		Log.d(TAG, TAG + "PostGift");

	}

	/**
	 * sdk activity中周期函数：destory
	 */

	public static void SDKdestory() {
		// This and the lifecycle hooks below only log and make no SDK call.
		Log.d(TAG, TAG + "SDKdestory");
	}

	/**
	 * sdk activity中周期函数：resume
	 */

	public static void SDKonResumw() {
		Log.d(TAG, TAG + "SDKonResumw");
	}

	/**
	 * sdk activity中周期函数：pause
	 */

	public static void SDKonPause() {
		Log.d(TAG, TAG + "SDKonPause");
	}

	/**
	 * sdk activity中周期函数：stop
	 */

	public static void SDKonStop() {
		Log.d(TAG, TAG + "SDKonStop");
	}
}
