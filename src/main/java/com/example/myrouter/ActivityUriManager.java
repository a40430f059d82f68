/*
 * Holds route path constants, one per screen, each of the form /app/ followed by an Activity class
 * name, so callers can name a screen by a shared constant instead of a literal.
 */
package com.example.myrouter;

/**
 * Every field is a compile-time constant String, so Java inlines the values into callers; changing
 * a path needs those callers recompiled.
 */
public final class ActivityUriManager {
    public static final String ACTIVITY_URL_MAIN ="/app/MainActivity";//主界面
    /**
     * The welcome and main screens share the /app group like every other path here.
     */
    public static final String ACTIVITY_URL_WELCOME ="/app/WelcomeActivity";//欢迎界面

    public static final String ACTIVITY_URL_ADDRESSLIST ="/app/AddressListActivity";//地址列表
    public static final String ACTIVITY_URL_NEWADDRESS ="/app/NewAddressActivity";//添加新的地址
    public static final String ACTIVITY_URL_CHANGECURRENCY ="/app/ChangeCurrencyActivity";
    public static final String ACTIVITY_URL_CHANGEPASSWORD ="/app/ChangePasswordActivity";
    public static final String ACTIVITY_URL_COUNTRYLIST ="/app/CountryListActivity";//国家列表

    public static final String ACTIVITY_URL_FEEDBACK="/app/FeedbackActivity";//反馈
    public static final String ACTIVITY_URL_FORGOTPASSWORD="/app/ForgotPasswordActivity";//忘记密码
    public static final String ACTIVITY_URL_LOGIN="/app/LoginActivity";//登录
    public static final String ACTIVITY_URL_MORESETTING="/app/MoreSettingActivity";//设置更多
    public static final String ACTIVITY_URL_NOTICELIST="/app/NoticeListActivity";//消息列表
    public static final String ACTIVITY_URL_ORDERDETAIL="/app/OrderDetailActivity";
    public static final String ACTIVITY_URL_ORDERLIST="/app/OrderListActivity";
    public static final String ACTIVITY_URL_PAYMENTCHECK="/app/PaymentFormCheckActivity";//支付确认
    public static final String ACTIVITY_URL_USERINFO="/app/UserInfoActivity";
    public static final String ACTIVITY_URL_SIGNUP="/app/SignUpActivity";
    public static final String ACTIVITY_URL_PRODUCTLIST="/app/ProductListActivity";//商品列表
    /**
     * The path string, not the constant name, is the value callers pass on, so its spelling
     * ProductDeatilActivity is what any lookup sees.
     */
    public static final String ACTIVITY_URL_PRODUCTDETAIL="/app/ProductDeatilActivity";//商品列详情
    public static final String ACTIVITY_URL_PAYMENTRESULT="/app/PaymentResultActivity";//支付成功
    public static final String ACTIVITY_URL_ORDER="/app/OrderActivity";
    public static final String ACTIVITY_URL_SEARCH="/app/SearchActivity";
    public static final String ACTIVITY_URL_PRIVACYPOLICY="/app/PrivacyPolicyActivity";
    public static final String ACTIVITY_URL_CHECKOUT="/app/CheckOutActivity";//结算
    public static final String ACTIVITY_URL_WISHLIST="/app/WishListActivity";//wish列表
    public static final String ACTIVITY_URL_SETTING="/app/SettingActivity";//设置列表
    public static final String ACTIVITY_URL_EXPLORELIST="/app/ExploreListActivity";
    /**
     * Here the constant name carries the DEATIL spelling while the path reads
     * ExploreTagDetailActivity; callers get the path text.
     */
    public static final String ACTIVITY_URL_EXPLORETAGDEATIL="/app/ExploreTagDetailActivity";
}
