/*
 * Routes analytics events from product, cart, checkout, payment, sign-in and product-list screens
 * to three sinks, chosen by each overload's parameter types: Firebase events and screens through
 * MyApplication.mFirebaseAnalytics, Facebook app events through MyApplication.mFacebookLogger, and
 * Map payloads that only reach the log. Every method is static and passes its arguments straight
 * on, so both MyApplication fields must be set before any call. Overloads that share a name reach
 * different sinks.
 */
package com.Brivovo.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.facebook.appevents.AppEventsConstants;

import java.util.Map;

/**
 * 统计事件汇总：
 * Bundle + 事件名 -> Firebase Analytics（MyApplication.mFirebaseAnalytics）；
 * 带金额 double 的，和 fb_ 参数的 -> Facebook（MyApplication.mFacebookLogger）；
 * Activity -> Firebase 当前页面；
 * Map（af_ 参数，AppsFlyer 格式）-> 本工程没有 AppsFlyer SDK，只写日志。
 */
public class MyStatisticalUtils {

    private static final String AF_TAG = "AppsFlyerEvent";

    private static void firebaseEvent(String name, Bundle bundle) {
        MyApplication.mFirebaseAnalytics.logEvent(name, bundle);
    }

    /**
     * screenClass may be null, as the payment-result and product-list screens pass it.
     */
    private static void firebaseScreen(Activity activity, String screenName, String screenClass) {
        MyApplication.mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenClass);
    }

    /**
     * Only writes one info line under the tag AppsFlyerEvent, such as "x {a=1}" for name "x" and a
     * map holding a=1.
     */
    private static void afEvent(String name, Map<String, ?> values) {
        Log.i(AF_TAG, name + " " + values);
    }

    /*------------------------ 商品详情 ------------------------*/

    /** 进入页面：screenName 为页面名，screenClass 为页面归类（如 WEB_PageName） */
    public static void ProdectDetailEvent(Activity activity, String screenClass, String screenName) {
        // screenName is passed before screenClass, the reverse of this method's parameter order.
        firebaseScreen(activity, screenName, screenClass);
    }

    public static void ProdectDetailEvent(String afEventName, Map<String, Object> values) {
        afEvent(afEventName, values);
    }

    /** Facebook 事件 */
    public static void ProdectDetailEvent(String name, Bundle params) {
        // This (String, Bundle) overload goes to Facebook, while ProdectDetailFBEvent with the
        // same parameters goes to Firebase.
        MyApplication.mFacebookLogger.logEvent(name, params);
    }

    /** Facebook 带金额的事件 */
    public static void ProdectDetailEvent(String name, double valueToSum, Bundle params) {
        MyApplication.mFacebookLogger.logEvent(name, valueToSum, params);
    }

    /** Firebase 事件（add_to_cart、add_to_wishlist、share） */
    public static void ProdectDetailFBEvent(String name, Bundle bundle) {
        firebaseEvent(name, bundle);
    }

    /*------------------------ 购物车 ------------------------*/

    public static void CarEvent(String name, Bundle bundle) {
        // Firebase, unlike the three-argument CarEvent, which goes to Facebook with an amount.
        firebaseEvent(name, bundle);
    }

    public static void CarEvent(String name, double valueToSum, Bundle params) {
        MyApplication.mFacebookLogger.logEvent(name, valueToSum, params);
    }

    public static void CarEvent(Map<String, Object> values) {
        afEvent(GAUtils.GA_AF_AddCart, values);
    }

    /*------------------------ 结算 ------------------------*/

    public static void CheckOutEvent(String name, Bundle bundle) {
        firebaseEvent(name, bundle);
    }

    public static void CheckOutEvent(double valueToSum, Bundle params) {
        // The event name is fixed to Facebook's initiated-checkout event; only the amount and
        // parameters vary.
        MyApplication.mFacebookLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, valueToSum, params);
    }

    public static void CheckOutEvent(Map<String, Object> values) {
        afEvent(GAUtils.GA_AF_Checkout, values);
    }

    /*------------------------ 支付结果 ------------------------*/

    /** Firebase purchase（transaction_id、value、currency） */
    public static void PaymentResultEvent(Bundle bundle) {
        firebaseEvent("purchase", bundle);
    }

    public static void PaymentResultEvent(Map<String, Object> values) {
        afEvent(GAUtils.GA_AF_Purchase, values);
    }

    public static void PaymentResultEvent(double valueToSum, Bundle params) {
        // Fixed to Facebook's purchase event, with valueToSum as the amount.
        MyApplication.mFacebookLogger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, valueToSum, params);
    }

    /** 支付成功或失败页面 */
    public static void PaymentResultEvent(Activity activity, boolean success) {
        // The screen name is picked from success, and no screen class is given.
        firebaseScreen(activity, success ? GAUtils.GA_Activity_PaySuccess : GAUtils.GA_Activity_PayFailure, null);
    }

    /*------------------------ 登录注册 ------------------------*/

    public static void LoginEvent(Bundle bundle) {
        firebaseEvent("login", bundle);
    }

    public static void SignUpEvent(String name, Bundle bundle) {
        firebaseEvent(name, bundle);
    }

    /** Facebook 完成注册 */
    public static void SignUpEvent() {
        // Facebook's completed-registration event, with no parameters.
        MyApplication.mFacebookLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    public static void SignUpEvent(Map<String, String> values) {
        afEvent(GAUtils.GA_AF_Regist, values);
    }

    /*------------------------ 商品列表 ------------------------*/

    public static void ProductListEvent(Activity activity) {
        firebaseScreen(activity, GAUtils.GA_Activity_ProductList, null);
    }

    /** Firebase search（search_term） */
    public static void ProductListEvent(Bundle bundle) {
        firebaseEvent("search", bundle);
    }

    public static void ProductListEvent(Map<String, String> values) {
        afEvent(GAUtils.GA_AF_ProductList, values);
    }
}
