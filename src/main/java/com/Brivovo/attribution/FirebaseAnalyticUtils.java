/*
 * Holds public static string names for two screens, two event parameters and two events used in
 * analytics logging.
 */
package com.Brivovo.attribution;

/**
 * @Des Des     Firebase的使用总管
 */

public class FirebaseAnalyticUtils {





    //埋点活动
    public static String FA_Activity_Me = "NewMe";
    public static String FA_Activity_Cart = "NewCart";




    //用于埋点参数
    public static String FA_Param_OrderID = "order_id";
    public static String FA_Param_Email = "email";



    //用于埋点事件
    public static String FA_Event_AddPayment = "add_payment_info";
    public static String FA_Event_AddCart = "add_to_cart";
}
