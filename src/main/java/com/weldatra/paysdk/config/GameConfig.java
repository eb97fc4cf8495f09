/*
 * Holds the SDK's server addresses in one lazily created instance. A caller sets the base address
 * with setBaseUrl and then calls initApiPath, which settles the apiPath suffix and calls
 * buildUrls. buildUrls derives the endpoint addresses by appending fixed routes to the base, or to
 * the part of the base before apiPath for web pages and the logo. The getters only return stored
 * strings, so a getter read before buildUrls returns the field's initial value, null or empty
 * depending on the field. The platform address is stored separately through setPlatformUrl.
 */
package com.weldatra.paysdk.config;

public class GameConfig {
    /**
     * Created by the first getInstance call and shared by every later caller.
     */
    private static GameConfig instance = null;

    private String wxLoginUrl;
    private String userDiscountUrl;
    private String thirdPartyUrl;
    private String updatePlayUrl;
    private String logoUrl;
    private String platformUrl;
    private String baseUrl;
    private String idCardChangeUrl;
    private String jubaobarPayUrl;
    private String jftPayUrl;
    private String heepayPayUrl;
    private String oauthParamUrl;
    private String oauthLoginUrl;
    private String agreementUrl;
    private String returnAgeUrl;
    private String downTimeUrl;
    private String rebateUrl;
    private String webwellInfoUrl;
    private String sendSmsUrl;
    private String giftListUrl;
    private String receiveGiftUrl;
    private String userInfoUrl;
    private String updateDataUrl;
    private String phoneUnbindUrl;
    private String verifySmsUrl;
    private String forgetPasswordUrl;
    /**
     * Fields from here on start as empty strings rather than null until buildUrls assigns them.
     */
    private String loginUrl = "";
    private String registerUrl = "";
    private String phoneRegisterUrl = "";
    private String reservedUrl = "";
    private String alipayPayUrl = "";
    private String platformCoinPayUrl = "";
    private String payValidationUrl = "";
    private String gamePayNotifyUrl = "";
    private String spareUrl = "";
    private String depositRecordUrl = "";
    private String problemUrl = "";
    private String questionUrl = "";
    private String platformCoinUrl = "";
    private String otherPayUrl = "";
    private String wxPayUrl = "";
    private String spendRecordUrl = "";
    private String bindSpendRecordUrl = "";
    private String payServerUrl = "";
    private String putAppIdUrl = "";
    private String codeUrl = "";

    private String savePlayInfoUrl = "";

    /**
     * 随机生产用户信息地址
     */
    private String randomUserUrl = "";
    /**
     * h5sdk地址
     */
    private String h5SdkUrl = "";
    /**
     * h5sdk校验地址
     */
    private String h5CheckUrl="";
    /**
     * h5sdk支付地址
     */
    private String h5PayinUrl="";
    /**
     * 忘记账号地址
     */
    private String forgetAccountUrl="";
    /**
     * 在线客服接口
     */
    private String kefuUrl="";


    /**
     * 基地址后缀配置
     */
    private String apiPath = "sdk.php/";

    // 对外提供唯一的获取实例的接口
    public static GameConfig getInstance() {
        // 单例模式
        if (instance == null) {
            instance = new GameConfig();
        }
        // The same object on every call after the first.
        return instance;
    }

    // 私有构造器
    private GameConfig() {

    }

    /**
     * 设置基本请求地址
     *
     * @param baseUrl
     */
    public void setBaseUrl(String baseUrl) {
        // Stored as given and nothing is derived yet; initApiPath needs this to be non-null
        // because it calls contains on it.
        this.baseUrl = baseUrl;
    }

    /**
     * 初始化API后缀配置
     */
    public void initApiPath() {
        // apiPath starts as 'sdk.php/'. For a base of 'host/sdk.php/' it stays; for
        // 'host/sdk.php?x' there is no 'sdk.php/', so it drops to 'sdk.php'. buildUrls later cuts
        // the base at indexOf(apiPath), so the base must contain 'sdk.php' or that substring
        // throws StringIndexOutOfBoundsException.
        if (!baseUrl.contains(apiPath)) {
            apiPath = "sdk.php";
        }
        // Must come after the apiPath choice, since several derived addresses are cut at apiPath.
        buildUrls();
    }

    /**
     * 设置平台地址
     *
     * @param platformUrl
     */
    public void setPlatformUrl(String platformUrl) {
        this.platformUrl = platformUrl;
    }

    /**
     * 根据请求基本地址，拼凑其它子地址
     */
    public void buildUrls() {
        // Routes are appended with no separator, so the base supplies the trailing slash:
        // 'host/sdk.php/' plus 'User/user_login' gives 'host/sdk.php/User/user_login'. The case of
        // each route (User or user) is sent exactly as written.
        loginUrl = baseUrl + "User/user_login";
        registerUrl = baseUrl + "User/user_register";
        phoneRegisterUrl = baseUrl + "User/user_phone_register";
        alipayPayUrl = baseUrl + "Pay/alipay_pay";
        platformCoinPayUrl = baseUrl + "Pay/platform_coin_pay";
        platformCoinUrl = baseUrl + "User/user_platform_coin";
        giftListUrl = baseUrl + "GameGift/gift_list";
        receiveGiftUrl = baseUrl + "GameGift/receive_gift";
        userInfoUrl = baseUrl + "User/user_info";
        sendSmsUrl = baseUrl + "User/send_sms";
        updateDataUrl = baseUrl + "User/user_update_data";
        verifySmsUrl = baseUrl + "User/verify_sms";
        forgetPasswordUrl = baseUrl + "User/forget_password";
        jubaobarPayUrl = baseUrl + "Pay/jubaobar_pay"; //聚宝（bar）支付
        // Replaces the value set on the line above, so getJubaobarPayUrl returns this lowercase
        // 'pay' route.
        jubaobarPayUrl = baseUrl + "pay/jubaobar_pay";
        heepayPayUrl = baseUrl + "pay/heepay_pay";
        jftPayUrl = baseUrl + "pay/jft_pay";
        depositRecordUrl = baseUrl + "User/user_deposit_record";
        phoneUnbindUrl = baseUrl + "User/user_phone_unbind";
        otherPayUrl = baseUrl + "Pay/outher_pay";
        wxPayUrl = baseUrl + "pay/wx_pay";
        payValidationUrl = baseUrl + "Pay/pay_validation";
        gamePayNotifyUrl = baseUrl + "GameNotify/game_pay_notify";
        spendRecordUrl = baseUrl + "Spend/spend_recond_list";
        bindSpendRecordUrl = baseUrl + "Spend/bind_spend_recond_list";
        problemUrl = baseUrl + "user/get_problem";
        questionUrl = baseUrl + "user/get_question";
        payServerUrl = baseUrl + "user/get_pay_server";
        codeUrl = baseUrl + "user/get_code";
        wxLoginUrl = baseUrl + "user/wx_login";
        putAppIdUrl = baseUrl + "user/put_appid";
        oauthParamUrl = baseUrl + "user/oauth_param";
        oauthLoginUrl = baseUrl + "user/oauth_login";
        userDiscountUrl = baseUrl + "user/get_user_discount";//获取用户优惠信息
        thirdPartyUrl = baseUrl + "User/thirdparty";
        // Keeps only the part of the base before apiPath: 'host/sdk.php/' becomes 'host/', giving
        // 'host/media.php?s=/Article/agreement.html'.
        agreementUrl = baseUrl.substring(0,baseUrl.indexOf(apiPath)) + "media.php?s=/Article/agreement.html";
        updatePlayUrl = baseUrl + "user/update_user_play";//修改用户游玩时间
        // Uses the same root as the agreement page, so the logo address lies outside the sdk.php
        // entry.
        logoUrl = baseUrl.substring(0,baseUrl.indexOf(apiPath)) + "Public/Sdk/logo.png"; // 平台logo 下载
        idCardChangeUrl = baseUrl + "user/idcard_change";
        returnAgeUrl = baseUrl + "user/return_age"; //实名认证接口

        downTimeUrl = baseUrl + "user/get_down_time"; //获取下线倒计时

        savePlayInfoUrl = baseUrl + "User/save_user_play_info";

        rebateUrl = baseUrl + "user/rebate"; //获取返利接口

        webwellInfoUrl = baseUrl + "Webwell/info";

        randomUserUrl = baseUrl + "User/random_user"; //随机生成用户信息
        // The H5 page addresses end in '?' so callers can append a query string directly; like the
        // logo, they use the root before apiPath.
        h5SdkUrl = baseUrl.substring(0,baseUrl.indexOf(apiPath)) + "Public/H5/sdk_pt1.html?";
        h5CheckUrl = baseUrl.substring(0,baseUrl.indexOf(apiPath)) + "Public/H5/sdk_check.html?";
        h5PayinUrl = baseUrl.substring(0,baseUrl.indexOf(apiPath)) + "Public/H5/sdk_payin1.html?";
        // The last two endpoints go back to routes relative to the full base.
        forgetAccountUrl = baseUrl + "user/forget_account";
        kefuUrl = baseUrl+"user/kefu";
    }

    /**
     * 获取随机生成用户信息地址url
     * @return
     */
    public String getRandomUserUrl() {
        // Empty string until buildUrls has run.
        return randomUserUrl;
    }

    public String getWebwellInfoUrl() {
        // Null rather than empty until buildUrls has run, since this field has no initializer.
        return webwellInfoUrl;
    }

    /**
     * 获取返利接口
     * @return
     */
    public String getRebateUrl(){
        return rebateUrl;
    }
    public String getUserDiscountUrl() {
        return userDiscountUrl;
    }

    /**
     * 获取jft支付地址
     *
     * @return
     */
    public String getJftPayUrl() {
        return jftPayUrl;
    }

    /**
     * 获取问题地址
     *
     * @return
     */
    public String getQuestionUrl() {
        return questionUrl;
    }

    /**
     * 获取支付服务器地址
     *
     * @return
     */
    public String getPayServerUrl() {
        return payServerUrl;
    }

    /**
     * 获取第三方授权链接信息
     *
     * @return
     */
    public String getOauthParamUrl() {
        return oauthParamUrl;
    }

    /**
     * 获取第三方登录url
     *
     * @return
     */
    public String getOauthLoginUrl() {
        return oauthLoginUrl;
    }

    /**
     * 获取第三方渠道地址
     *
     * @return
     */
    public String getThirdPartyUrl() {
        return thirdPartyUrl;
    }

    /**
     * 获取平台用户协议地址
     *
     * @return
     */
    public String getAgreementUrl() {
        // Depends on the apiPath cut made in buildUrls, not on the full base.
        return agreementUrl;
    }

    /**
     * 获取更新用户游玩时间
     *
     * @return
     */
    public String getUpdatePlayUrl() {
        return updatePlayUrl;
    }

    /**
     * 获取平台logo 下载地址
     *
     * @return
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    public String getIdCardChangeUrl() {
        return idCardChangeUrl;
    }

    /**
     * 获取实名认证地址
     *
     * @return
     */
    public String getReturnAgeUrl() {
        return returnAgeUrl;
    }

    /**
     * 获取下线倒计时
     *
     * @return
     */
    public String getDownTimeUrl() {
        return downTimeUrl;
    }

    /**
     * 获取保存用户游玩时间接口
     *
     * @return
     */
    public String getSavePlayInfoUrl() {
        return savePlayInfoUrl;
    }

    public String getH5SdkUrl(){
        // Ends in '?'; append query parameters without adding another separator.
        return h5SdkUrl;
    }

    public String getH5PayinUrl(){
        return h5PayinUrl;
    }

    public String getForgetAccountUrl(){
        return forgetAccountUrl;
    }

    public String getKefuUrl(){return kefuUrl;}

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public String getJubaobarPayUrl() {
        // Returns the lowercase route, the later of the two assignments in buildUrls.
        return jubaobarPayUrl;
    }

    public String getAlipayPayUrl() {
        return alipayPayUrl;
    }

    public String getPlatformCoinPayUrl() {
        return platformCoinPayUrl;
    }

    public String getGiftListUrl() {
        return giftListUrl;
    }

    public String getUserInfoUrl() {
        return userInfoUrl;
    }

    public String getSendSmsUrl() {
        return sendSmsUrl;
    }

    public String getUpdateDataUrl() {
        return updateDataUrl;
    }

    public String getForgetPasswordUrl() {
        return forgetPasswordUrl;
    }

    public String getDepositRecordUrl() {
        return depositRecordUrl;
    }

    public String getPlatformUrl() {
        // Only setPlatformUrl sets this; buildUrls leaves it alone, so it is null until set.
        return platformUrl;
    }

    public String getPlatformCoinUrl() {
        return platformCoinUrl;
    }

    public String getPhoneRegisterUrl() {
        return phoneRegisterUrl;
    }

    public String getOtherPayUrl() {
        return otherPayUrl;
    }

    public String getReceiveGiftUrl() {
        return receiveGiftUrl;
    }

    public String getBaseUrl() {
        // The value passed to setBaseUrl, unchanged by initApiPath or buildUrls.
        return baseUrl;
    }

    public String getPhoneUnbindUrl() {
        return phoneUnbindUrl;
    }

    /**
     * 消费记录接口
     *
     * @return
     */
    public String getSpendRecordUrl() {
        // Built from the Spend route in buildUrls; empty before that call.
        return spendRecordUrl;
    }
}
