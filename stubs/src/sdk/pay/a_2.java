// Stand-in for the JFT pay SDK's pay engine: no pay channel here; a pay request is answered unpaid.
package sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import sdk.pay.c.b;
import sdk.pay.c.d;

public class a_2 {
	private final d listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public a_2(Activity activity, String appId, String callbackUrl, String userId, String payType, d listener, boolean debug) {
		this.listener = listener;
	}

	/** Pay the order through the channel: nothing is paid; the listener hears "not paid" on the main looper. */
	public void a(sdk.pay.d.b order, int channelId) {
		main.post(() -> listener.a("not paid"));
	}

	/** Asks the pay status: always 0 (not paid), on the main looper. */
	public void a(b callback) {
		main.post(() -> callback.a(0));
	}

	/** Releases the engine. */
	public void a() {
	}
}
