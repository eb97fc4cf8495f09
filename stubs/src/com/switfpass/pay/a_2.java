// Stand-in for the SwiftPass SDK's constants: i = the trade type of a WeChat app pay.
package com.switfpass.pay;

public class a_2 {
	public static final String i = "wechat_app";
}
