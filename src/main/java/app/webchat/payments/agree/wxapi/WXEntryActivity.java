/*
 * Receives the WeChat SDK's response to the SendAuth request sent by ThirdLoginActivity.wxLogin.
 * The IWXAPI is built from Constants.WXAPPID, and the result goes to the action Constants.gamePack
 * + ".controlresback". Both of those static values must already have been set by
 * ThirdLoginActivity in the same process. onResp passes the auth code on only when errCode is
 * ERR_OK, and it finishes the activity on every response.
 */
package app.webchat.payments.agree.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import app.webchat.payments.agree.utils.Constants;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
        String TAG = "WXEntryActivity";
        private void returnWXCode(String wxcode,String errorcode){
        final Intent intent = new Intent();
        intent.setAction(Constants.gamePack + ".controlresback");
        Log.w(TAG, Constants.gamePack + ".controlresback");
        if (intent.resolveActivity(getPackageManager()) != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("restype", "wxlogin");
            bundle.putString("errorcode",errorcode);
            bundle.putString("wxcode",wxcode);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Log.w(TAG, "lunch controlloginres error");
        }
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.i("WXEntryActivity", "onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window flag and the no-title feature are applied before super.onCreate and before
		// any content is set, which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WXAPPID,false);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("WXEntryActivity", "onNewIntent");
		super.onNewIntent(intent);
		// setIntent replaces the stored intent, so the following getIntent() hands the newly
		// delivered response to handleIntent instead of the one the activity was created with.
		setIntent(intent);
        api.handleIntent(getIntent(), this);
	} 

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("WXEntryActivity", "onResp");
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The cast assumes the response answers a SendAuth request; a success response of any
			// other type would throw ClassCastException here.
			String code = ((SendAuth.Resp)resp).code;
			Log.i("WXEntryActivity", "wx auth success");
			// errorcode is sent as the decimal string of resp.errCode, which on this branch is
			// always the ERR_OK value.
			returnWXCode(code,resp.errCode+"");
			break;
		// Cancel, denial and any other code are only logged, so the receiving activity is never
		// started for them.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.i("WXEntryActivity", "wx auth cacle");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.i("WXEntryActivity", "wx auth fail");
			break;
		default:
			Log.i("WXEntryActivity", "wx auth default");
			break;
		}
		finish();
	}
}
