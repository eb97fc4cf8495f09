/*
 * Plain static fields rather than constants: any class may reassign them, and every reader in the
 * process sees the last value written, so they must be set before the screens that read them
 * start.
 */
package app.webchat.payments.agree.utils;

/**
 * Values handed over by the intent extras: ThirdLoginActivity and WxPayHelper set them, the WeChat entry activities read them.
 */
public class Constants {
    public static String WXAPPID = "";
    /** Package of the game; results go back with the action gamePack + ".controlresback". */
    public static String gamePack = "";
    public static String goodsType = "";
    public static String wxPayType = "";
}
