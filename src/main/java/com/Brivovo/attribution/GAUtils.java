/*
 * Wraps Google Analytics tracker calls and holds the string names passed to them and to other
 * loggers. Each report method builds one hit with a HitBuilders class and sends it through the
 * Tracker the caller supplies, so the class keeps no tracker or other state of its own. The
 * activity start and stop methods go to the GoogleAnalytics instance for the given activity. The
 * offline names append MyApplication.getVersion() when the class is initialized, so those event
 * names differ per app version.
 */
package com.Brivovo.attribution;

import android.app.Activity;

import com.Brivovo.application.MyApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * @Des Des     Google Analytics的使用总管
 */

public class GAUtils {


    //界面
    public static String GA_Activity_Home = "Home";
    public static String GA_Activity_Category = "Category";
    public static String GA_Activity_Cart = "NewCart";
    public static String GA_Activity_Me = "NewMe";
    public static String GA_Activity_ProductList = "ProductList";
    public static String GA_Activity_Search = "Search";
    public static String GA_Activity_WEB_PageName = "WEB_PageName";
    public static String GA_Activity_AddShippingAddress = "NewAddShippingAddress";
    public static String GA_Activity_CardPayment = "NewCardPayment";


    public static String GA_Activity_PaySuccess = "MYPaySuccess";
    public static String GA_Activity_PayFailure = "MYPayFailure";
    public static String GA_Activity_OrderConfirmation = "NewOrderConfirmation";
    public static String GA_Activity_ProductDetails = "NewProductDetails";


    //Action标签
    public static String GA_Action = "Action";

    //Action事件
    public static String GA_Action_AddCart = "AddCart";//加入购物车
    public static String GA_Action_AddWishlist = "AddWishlist";  // 加入wishlist
    public static String GA_Action_Login_email = "Login_email";// 邮箱登录
    public static String GA_Action_Login_faceBook = "Login_faceBook";// facebook登录
    public static String GA_Action_Register_email = "Register_email";// 邮箱注册
    public static String GA_Action_Register_faceBook = "Register_faceBook";// facebook 注册
    public static String GA_Action_Checkout = "Checkout";// 进入checkout
    public static String GA_Action_Purchase = "Purchase";//支付购买
    public static String GA_Action_OrderDetailReorder = "OrderDetailReorder"; //订单详情Reorder
    public static String GA_Action_CartAddWishlist = "CartAddWishlist"; //cart 加入WishList
    public static String GA_Action_PayAction = "PayAction";    //购物车支付按键
    public static String GA_Action_PayCancel = "PayCancel";   //购物车支付页面取消


    // AppsFlyer 动作
    public static String GA_AF_Login = "af_login";// 普通登录
    public static String GA_AF_Regist = "af_complete_registration";// 普通登录注册
    public static String GA_AF_ProductList = "af_list_view";
    public static String GA_AF_ProductDetails = "af_content_view";
    public static String GA_AF_AddCart = "af_add_to_cart";
    public static String GA_AF_AddWishlist = "af_add_to_wishlist";
    public static String GA_AF_Checkout = "af_initiated_checkout";
    public static String GA_AF_Purchase = "af_purchase";





    /**
     * Evaluated once when the class is initialized, so getVersion must work by then; a version
     * string of 2.1 would make this start_update2.1.
     */
    public static String GA_OFFLINE_START_UPDATE = "start_update" + MyApplication.getVersion();
    public static String GA_OFFLINE_CHECK_HOST = "check_host" + MyApplication.getVersion();
    public static String GA_OFFLINE_UPDATE = "update_host"  + MyApplication.getVersion();
    public static String GA_OFFLINE_UPDATE_FILE = "update_file"  + MyApplication.getVersion();
    public static String GA_OFFLINE_ZIP_HOST = "zip_host"  + MyApplication.getVersion();
    public static String GA_OFFLINE_ZIP_HOST_FAILED = "zip_host_failed"  + MyApplication.getVersion();


    public static String GA_Offline_Zip_Download_Failed ="zip_download_failed"  + MyApplication.getVersion();
    public static String GA_Offline_Zip_Download_Success ="zip_download_success"  + MyApplication.getVersion();
    public static String GA_Offline_Add_File ="add_file"  + MyApplication.getVersion();
    public static String GA_Offline_Add_File_Failed ="add_file_failed"  + MyApplication.getVersion();

    public static String GA_Offline_Change_File ="add_change_file"  + MyApplication.getVersion();
    public static String GA_Offline_Change_File_Failed ="change_file_failed"  + MyApplication.getVersion();

    public static String GA_Offline_Web_Un_File_Url = "not_intercepted_web" + MyApplication.getVersion();
    public static String GA_Offline_Web_Fallback_Url = "fallback_routing_web" + MyApplication.getVersion();

    /**
     * These names are used as they are, with no version suffix, unlike the offline names above.
     */
    public static String FB_FCM = "open_Notification";
    public static String FB_COUPONS_DIALOG = "show_channel_activity";
    public static String FB_COUPONS_GET = "received_channel_activity";
    public static String FB_FIRST_GET = "fb_";


    //普通的事件跟踪
    public static void reportClickEvent(Tracker mTracker, String category, String action, String label, long value) {
        // Builds and sends one event hit from the four given fields.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Sends a transaction hit whose revenue, tax and shipping are in the currency named by
     * CurrencyCode; items of the same transaction go through reportItemEvent with the same
     * TransactionId.
     */
    public static void reportTransactionEvent(Tracker mTracker, String TransactionId, String Affiliation, double Revenue, double Tax, double Shipping, String CurrencyCode) {
        mTracker.send(new HitBuilders.TransactionBuilder()
                .setTransactionId(TransactionId)
                .setAffiliation(Affiliation)
                .setRevenue(Revenue)
                .setTax(Tax)
                .setShipping(Shipping)
                .setCurrencyCode(CurrencyCode) // Base country currency
                .build());
    }

    public static void reportHitEvent(Tracker mTracker, String Action, Map<String, String> map) {
        // setAll copies the map entries first, so the category, action and label set afterwards
        // replace any matching keys from map; the category is always GA_Action and the label
        // repeats Action.
        mTracker.send(new HitBuilders.EventBuilder()
                .setAll(map)
                .setCategory(GA_Action)
                .setAction(Action)
                .setLabel(Action)
                .build());

    }


    public static void reportItemEvent(Tracker mTracker, String TransactionId, String Name, String Sku, String Category, double Price, long Quantity, String CurrencyCode) {
        // Sends one item hit, tied to its transaction by TransactionId.
        mTracker.send(new HitBuilders.ItemBuilder().setTransactionId(TransactionId).setName(Name).setSku(Sku)
                .setCategory(Category).setPrice(Price).setQuantity(Quantity).setCurrencyCode(CurrencyCode).build());
    }

    public static void reportFragmentActive(Tracker mTracker, String pageName) {
        // The screen name is set on the tracker itself, so it also stays on later hits from this
        // Tracker until changed.
        mTracker.setScreenName(pageName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void reportActivityStart(Activity mActivity) {
        // Pairs with reportActivityStop for the same activity, so that automatic activity tracking
        // sees both ends.
        GoogleAnalytics.getInstance(mActivity).reportActivityStart(mActivity);
    }

    public static void reportActivityStop(Activity mActivity) {
        // Counterpart of reportActivityStart for the same activity.
        GoogleAnalytics.getInstance(mActivity).reportActivityStop(mActivity);
    }



}
