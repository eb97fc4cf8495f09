// Stand-in for the SwiftPass SDK's pay request: e(token id), b(trade type), g(app id).
package com.switfpass.pay.a;

public class b {
	String tokenId, tradeType, appId;

	public void e(String tokenId) { this.tokenId = tokenId; }

	public void b(String tradeType) { this.tradeType = tradeType; }

	public void g(String appId) { this.appId = appId; }
}
