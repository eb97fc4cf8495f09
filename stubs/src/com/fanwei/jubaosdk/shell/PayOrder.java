// Stand-in for the Jubao pay SDK's PayOrder: the order, with chained setters.
package com.fanwei.jubaosdk.shell;

public class PayOrder {
	String amount;
	String goodsName;
	String payId;
	String playerId;

	public PayOrder setAmount(String amount) {
		this.amount = amount;
		return this;
	}

	public PayOrder setGoodsName(String goodsName) {
		this.goodsName = goodsName;
		return this;
	}

	public PayOrder setPayId(String payId) {
		this.payId = payId;
		return this;
	}

	public PayOrder setPlayerId(String playerId) {
		this.playerId = playerId;
		return this;
	}
}
