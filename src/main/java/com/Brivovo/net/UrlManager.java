/*
 * Holds, as static strings, the server endpoints and local file locations the app's network code
 * uses. The request paths begin with '/' and carry no host, unlike MainURL and AnalyticsBaseURL,
 * which carry one. The analytics endpoints are full URLs built by prefixing AnalyticsBaseURL.
 */
package com.Brivovo.net;

import android.os.Environment;

/**
 * Desc : 接口管理类
 *
 */
public class UrlManager {

    /**
     * Computed once, when the class loads, from the external storage root, so FILE_NAME is that
     * directory followed by 'ShopApp/ShopApp.apk'. Both constants are final.
     */
    final public static String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShopApp/";
    final public static String FILE_NAME = FILE_PATH + "ShopApp.apk";
    /**
     * MainURL and the paths below are not final, so any code can reassign them at runtime.
     */
    public static String MainURL = "https://app-p1.shop.example";
    public static String  URL_AD_Welcome = "/other/launchScreen";
    public static String URL_Home = "/home";
    public static String URL_Address_List = "/customer/address";

    public static  String URL_Address_Del = "/customer/address/delete";
    public static String  URL_Address_Edit = "/customer/address/edit";
    public static String URL_Currency_List = "/other/currency";
    public static String URL_Currency_Save = "/customer/currency";
    public static String URL_Password_Save = "/customer/reset";
    public static String URL_Password_Forget = "/passport/forget";
    public static String URL_Login = "/passport/login";
    public static String URL_Facebook_Login = "/passport/loginwithfacebook";
    public static String URL_Explore_List = "/explore/celebrity/videoexplore";
    public static String URL_Explore_Common_List = "/explore/celebrity/commentlist";
    public static String URL_Explore_Common_ADD = "/explore/celebrity/comment";
    public static String URL_Explore_Common_Like = "/explore/celebrity/like";
    public static String URL_UserInfo = "/customer/info";
    public static String URL_Cart_List = "/cart";
    public static String URL_Cart_Recommend ="/cart/recommend";
    public static String URL_Add_Cart ="/cart/add";
    public static String Wap_Versions = "/wap/versions";
    public static String URL_SomeTotal = "/other/sometotal";
    public static String URL_Version = "/other/version";
    public static String URL_PushMessage = "/other/fcm";
    public static String URL_Change_Billing = "/order/billing";

    // checkout页面
    public static String URL_CheckOut = "/checkout";
    public static String URL_CheckOut_Shpping = "/checkout/shipping";
    public static String URL_CheckOut_Payment = "/checkout/payment";
    public static String URL_CheckOut_Payment_Card = "/checkout/payment/card";
    public static String URL_CheckOut_SaveOrder = "/checkout/saveorder";
    public static String URL_Payment_Paypal = "/checkout/payment/paypal";
    public static String URL_Country = "/other/country";
    public static String URL_FeedBack = "/customer/feedback";
    public static String URL_Facebook_Coupons = "/activity/getChannelCoupon";
    public static String URL_Facebook_GetCoupons = "/activity/setChannelCoupon";
    public static String URL_Product_PopInfo = "/product/popCouponInfo";
    public static String URL_Coupons_Cart = "/cart/coupon/list";
    public static String URL_Agree_Promoemail = "/customer/promotionemail";

    //统计接口
    public static String AnalyticsBaseURL = "https://app-analytics.shop.example";
    /**
     * Each analytics URL is concatenated during class initialization, so reassigning
     * AnalyticsBaseURL later leaves these five values unchanged.
     */
    public static String URL_Analytics_First = AnalyticsBaseURL + "/theInstallationRecords";	//首次启动上传
    public static String URL_Analytics_Linkparam = AnalyticsBaseURL + "/attributionOfRecord";	//跟踪参数文件上传
    public static String URL_Analytics_Event = AnalyticsBaseURL + "/incidentRecord";	//行为数据上传
    public static String URL_Analytics_FBCampaign = AnalyticsBaseURL + "/fbAttributionOfRecord";	//Facebook跟踪参数文件上传
    public static String URL_Analytics_Time_Differ = AnalyticsBaseURL + "/timeSynchronization";	//app与服务器时间差
}
