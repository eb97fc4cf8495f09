// Stand-in for Alipay's string helper: a(text) = blank test, f(text) = the text trimmed ("" for null).
package com.alipay.e.a.a.a;

public class a_2 {
	public static boolean a(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static String f(String text) {
		return text == null ? "" : text.trim();
	}
}
