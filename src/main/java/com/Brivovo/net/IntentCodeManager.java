package com.Brivovo.net;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 页面跳转的请求码（TO_*）与返回码（*_BACK）。
 * 页面间直接写死的码：地址选择返回 3003，国家选择返回 1001（请求码 1000），注册返回 11（请求码 101），
 * 结算页选地址用请求码 1；这里的值与它们都不相同。
 * TO_WEB 为 101：MainActivity 收到 WEB_BACK 时按请求码 101 切换底部标签。
 */
public class IntentCodeManager {

    //请求码
    public static final int TO_WEB = 101;                 //打开网页（ProductDeatilActivity）
    public static final int TO_LOGIN = 2001;              //打开登录页
    public static final int TO_WISH = 2002;               //打开 WishList
    public static final int TO_FACEBOOK_ACCOUNT = 2003;   //Facebook 登录补充账号

    //返回码
    public static final int LOGIN_BACK = 2101;            //登录成功返回
    public static final int LOGIN_CANCLE_BACK = 2102;     //登录页点返回
    public static final int WEB_BACK = 2103;              //网页返回，带 jumpUrl
    public static final int BACK_MAIN = 2104;             //WishList 返回首页，带 jumpUrl
    public static final int BACK_FACEBOOK_ACCOUNT = 2105; //补充账号返回，带 email、password

    /**
     * 用系统浏览器打开链接
     */
    public static void openBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
