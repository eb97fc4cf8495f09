// Stand-in for the JFT pay SDK's order: a() order id, b() amount, c() price text, d() goods name, e() goods text, f() extra data, g() sign.
package sdk.pay.d;

public class b {
	String orderId, amount, price, goodsName, goodsDesc, extraData, sign;

	public void a(String orderId) { this.orderId = orderId; }

	public void b(String amount) { this.amount = amount; }

	public void c(String price) { this.price = price; }

	public void d(String goodsName) { this.goodsName = goodsName; }

	public void e(String goodsDesc) { this.goodsDesc = goodsDesc; }

	public void f(String extraData) { this.extraData = extraData; }

	public void g(String sign) { this.sign = sign; }
}
