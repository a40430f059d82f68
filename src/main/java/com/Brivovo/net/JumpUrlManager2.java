/*
 * Turns jump URLs into IntentRouter descriptions and then acts on them. getIntentRouter puts a
 * fresh router in the shared static field, marks http and https links as web links, and hands
 * myclient links to getIntent. getIntent splits the text into path segments, a '#' anchor list and
 * a '?' parameter list, and fills that same field. startJump2Intent opens a screen with explicit
 * Android intents, after running any parsed method such as a coupon pop-up, while routerIntent
 * navigates by ARouter path or finishes the activity. Parsing writes to the static router, so
 * getIntentRouter must run before any jump method that reads it.
 */
package com.Brivovo.net;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.Brivovo.activity.AddressListActivity;
import com.Brivovo.activity.ChangeCurrencyActivity;
import com.Brivovo.activity.ExploreListActivity;
import com.Brivovo.activity.LoginActivity;
import com.Brivovo.activity.MoreSettingActivity;
import com.Brivovo.activity.OrderDetailActivity;
import com.Brivovo.activity.OrderListActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.activity.ProductListActivity;
import com.Brivovo.activity.SignUpActivity;
import com.Brivovo.activity.UserInfoActivity;
import com.Brivovo.moudle.JumpBeans.PopCouponInfo;
import com.Brivovo.utils.UrlUtils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.example.myrouter.AnchorBean;
import com.example.myrouter.IntentRouter;
import com.example.myrouter.ParamBean;
import com.example.network.okhttp.okhttp.PhoneUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class JumpUrlManager2 {

    /**
     * A path segment equal to one of these four host constants becomes the router's intent type;
     * the match is case-sensitive. routerIntent acts only on Next and goback.
     */
    public static String JUMPURL_HOST_NEXT = "Next"; // 下一个页面url

    public static String JUMPURL_HOST_HOME = "Home"; // 首页

    public static String JUMPURL_HOST_GOBACK = "goback"; // 返回

    public static String JUMPURL_HOST_PRESENT = "Present"; // 当前页

    public static String JUMPURL_SCHEME_CLIENT = "myclient"; // 客户端

    public static String JUMPURL_SCHEME_WEB = "https"; // 网页

    /**
     * Shared parse target: getIntentRouter replaces it on every call and getIntent writes into it,
     * so only one parsed route is current at a time.
     */
    private static IntentRouter intentRouter = new IntentRouter();

    /**
     * Title passed to the last getIntentRouter call; the product list uses it as its search key
     * when the URL carries no navigationTitle parameter.
     */
    private static String mTitle = "";

    /**
     * Both http and https links get the web scheme and keep the whole URL as the jump URL. A URL
     * with any other prefix returns a router whose scheme and jump URL are never set.
     */
    public static IntentRouter getIntentRouter(String url, String title){
        intentRouter = new IntentRouter();
        mTitle = title;
        if (url.startsWith("https://")){
            intentRouter.setScheme(JUMPURL_SCHEME_WEB);
            intentRouter.setJumpUrl(url);
        }else if(url.startsWith("http://")){
            intentRouter.setScheme(JUMPURL_SCHEME_WEB);
            intentRouter.setJumpUrl(url);
        }else if (url.startsWith("myclient://")){
            intentRouter.setScheme(JUMPURL_SCHEME_CLIENT);
            // getIntent takes no router argument and fills the static field that was just replaced
            // above, so this call must come after that reset.
            getIntent(url);
        }

        return intentRouter;
    }

    public static void getIntent(String url){
        String ret = url.substring(url.indexOf("://"));
        if (ret.contains("?")){
            // An anchor is only seen here when its '#' comes before the first '?', because only
            // the text before '?' is searched.
            String retContainsParam = ret.substring(0, ret.indexOf("?")); // 含参数的链接

            if (retContainsParam.contains("#")){  // 含锚点值的链接
                String anchor = retContainsParam.split("#")[1]; // 锚点，若需要，可自行取出使用
                List<AnchorBean> pointbeans = new ArrayList<>();

                retContainsParam = retContainsParam.split("#")[0]; // 去除锚点，保留前面部分

                // Anchor pairs split on '&' and then on '='. A pair without '=' gets an empty
                // value, and for 'a=b=c' only 'b' is kept.
                if (anchor.contains("&")){
                    String[] anchorsplit = anchor.split("&");
                    for (int i = 0; i < anchorsplit.length; i++) {
                        String[] anchors = anchorsplit[i].split("=");
                        AnchorBean anchorBean = new AnchorBean();
                        anchorBean.setKey(anchors[0]);
                        anchorBean.setValue(anchors.length > 1 ? anchors[1] : "");
                        pointbeans.add(anchorBean);
                    }

                }else {
                    String[] anchors = anchor.split("=");
                    AnchorBean anchorBean = new AnchorBean();
                    anchorBean.setKey(anchors[0]);
                    anchorBean.setValue(anchors.length > 1 ? anchors[1] : "");
                    pointbeans.add(anchorBean);
                }

                intentRouter.setPointlist(pointbeans);

            }

            if (retContainsParam.contains("/")) {

                // Splitting '://Next/ProductDetail' on '/' yields ':', '', 'Next' and
                // 'ProductDetail'. The first two match no table and are skipped, 'Next' sets the
                // intent type, and 'ProductDetail' sets the activity '/app/ProductDeatilActivity'.
                String[] activitySplit = retContainsParam.split("/");
                for (int i = 0; i < activitySplit.length; i++) {

                    String activities = intentActivity(activitySplit[i]);
                    String types = intentType(activitySplit[i]);
                    String methods = intentMethod(activitySplit[i]);

                    // Each segment is tried as an activity, then as a type, then as a method, and
                    // the first hit wins. A later segment of the same kind overwrites an earlier
                    // one.
                    if (!activities.equals("")) {
                        intentRouter.setActivity(activities);
                    } else if (!types.equals("")) {
                        intentRouter.setIntenttype(types);
                    } else if (!methods.equals("")) {
                        intentRouter.setMethod(methods);
                    }

                }
            } else {
                String activities = intentActivity(retContainsParam);
                String types = intentType(retContainsParam);
                String methods = intentMethod(retContainsParam);

                if (!activities.equals("")) {
                    intentRouter.setActivity(activities);
                } else if (!types.equals("")) {
                    intentRouter.setIntenttype(types);
                } else if (!methods.equals("")) {
                    intentRouter.setMethod(methods);
                }
            }

            // 参数处理 （@param 为参数，可根据实时情况进行修改）
            String paramURL = ret.substring(ret.indexOf("?") + 1);
            // Values are stored exactly as they appear in the URL, still URL-encoded, and the same
            // split rules as the anchors apply. A URL ending in '?' still yields one entry with an
            // empty key and value, because splitting an empty string returns one empty element.
            List<ParamBean> paramBeans = new ArrayList<>();
            if (paramURL.contains("&")) {
                String[] params = paramURL.split("&");
                for (int j = 0; j < params.length; j++) {
                    String[] values = params[j].split("=");

                    ParamBean param = new ParamBean();
                    param.setKey(values[0]);
                    param.setValue(values.length > 1 ? values[1] : "");
                    paramBeans.add(param);
                }

            } else {
                String[] values = paramURL.split("=");

                ParamBean param = new ParamBean();
                param.setKey(values[0]);
                param.setValue(values.length > 1 ? values[1] : "");
                paramBeans.add(param);
            }

            intentRouter.setParamlist(paramBeans);

        }else {
            // This branch never calls setParamlist, so a URL without '?' leaves the router's
            // parameter list as the new IntentRouter created it.
            if (ret.contains("#")) {  // 含锚点值的链接
                String anchor = ret.split("#")[1]; // 锚点，若需要，可自行取出使用
                List<AnchorBean> pointbeans = new ArrayList<>();

                ret = ret.split("#")[0]; // 去除锚点，保留前面部分

                if (anchor.contains("&")) {
                    String[] anchorsplit = anchor.split("&");
                    for (int i = 0; i < anchorsplit.length; i++) {
                        String[] anchors = anchorsplit[i].split("=");
                        AnchorBean anchorBean = new AnchorBean();
                        anchorBean.setKey(anchors[0]);
                        anchorBean.setValue(anchors.length > 1 ? anchors[1] : "");
                        pointbeans.add(anchorBean);
                    }

                } else {
                    String[] anchors = anchor.split("=");
                    AnchorBean anchorBean = new AnchorBean();
                    anchorBean.setKey(anchors[0]);
                    anchorBean.setValue(anchors.length > 1 ? anchors[1] : "");
                    pointbeans.add(anchorBean);
                }

                intentRouter.setPointlist(pointbeans);

            }

            if (ret.contains("/")) {

                String[] activitySplit = ret.split("/");

                for (int i = 0; i < activitySplit.length; i++) {

                    String activities = intentActivity(activitySplit[i]);
                    String types = intentType(activitySplit[i]);
                    String methods = intentMethod(activitySplit[i]);

                    if (!activities.equals("")) {
                        intentRouter.setActivity(activities);
                    } else if (!types.equals("")) {
                        intentRouter.setIntenttype(types);
                    } else if (!methods.equals("")) {
                        intentRouter.setMethod(methods);
                    }


                }
            }
        }

    }

    /**
     * 获取acitity
     */
    private static String intentActivity(String str){
        // Exact, case-sensitive lookup from a path segment to an ARouter path. Unknown names and
        // the names mapped to '' return '', so getIntent then tries the segment as a type or
        // method. OrderDetail and OrderConfirmation share one path, as do TrendsDetails and
        // ExplorerDetail.
        if (str.equals("ProductDetail")){
            return "/app/ProductDeatilActivity";
        }else if (str.equals("ClassifyList")){
            return "/app/ProductListActivity";
        }else if (str.equals("TrendsDetails")){
            return "/app/ExploreListActivity";
        }else if (str.equals("TrendsRelatedItem")){
            return "";
        }else if (str.equals("Category")){
            return "";
        }else if (str.equals("TrendsLabels")){
            return "/app/ExploreTagDetailActivity";
        }else if (str.equals("Explorer")){
            return "";
        }else if (str.equals("WishList")){
            return "/app/WishListActivity";
        }else if (str.equals("Coupons")){
            return "";
        }else if (str.equals("OrderList")){
            return "/app/OrderListActivity";
        }else if (str.equals("AddressList")){
            return "/app/AddressListActivity";
        }else if (str.equals("Setting")){
            return "/app/SettingActivity";
        }else if (str.equals("Profile")){
            return "/app/UserInfoActivity";
        }else if (str.equals("OrderDetail")){
            return "/app/OrderDetailActivity";
        }else if (str.equals("ChangeCurrency")){
            return "/app/ChangeCurrencyActivity";
        }else if (str.equals("DirectCheckout")){
            return "/app/CheckOutActivity";
        }else if (str.equals("OrderConfirmation")){
            return "/app/OrderDetailActivity";
        }else  if (str.equals("ExplorerDetail")){
            return "/app/ExploreListActivity";
        }
        return "";
    }

    //获取option
    private static String intentType(String str){
        // Returns the segment itself only when it equals one of the four host constants. 'goback'
        // is lowercase while the others are capitalized.
        if (str.equals(JUMPURL_HOST_NEXT)) {
            return JUMPURL_HOST_NEXT;
        }else if(str.equals(JUMPURL_HOST_HOME)){
            return JUMPURL_HOST_HOME;
        }else if(str.equals(JUMPURL_HOST_GOBACK)){
            return JUMPURL_HOST_GOBACK;
        }else if(str.equals(JUMPURL_HOST_PRESENT)){
            return JUMPURL_HOST_PRESENT;
        }
        return "";
    }

    //获取method
    private static String intentMethod(String str){
        // Only these two exact strings are recognized; intentMethodRun switches on the same
        // values.
        if (str.equals("needlogin")){
            return "needlogin";
        }else if (str.equals("PopCouponInfo")){
            return "PopCouponInfo";
        }
        return "";
    }

    /**
     * Opens the screen a parsed router describes. The method step reads the static router, while
     * the scheme and activity checks below read the intentRouter argument.
     */
    public static void startJump2Intent(IntentRouter intentRouter, Activity mContext){

        // 方法取自最近一次解析的路由
        if (JumpUrlManager2.intentRouter.getMethod()!=null&&!JumpUrlManager2.intentRouter.getMethod().equals("")){
            intentMethodRun(JumpUrlManager2.intentRouter, mContext);
        }

        // This runs after any method step, so one URL can both trigger a method and open a page.
        if (intentRouter.getScheme().equals(JUMPURL_SCHEME_WEB)) {
            Log.e("-----ERROR Activity----", mContext.getClass().getSimpleName());
            // Web links open in ProductDeatilActivity with request code TO_WEB, so the calling
            // activity receives the result in onActivityResult.
            Intent intent = new Intent(mContext, ProductDeatilActivity.class);
            String title = UrlUtils.getValueByName(intentRouter.getJumpUrl(), "navigationTitle");
            try {
                // Every Java platform must support UTF-8, so this catch only satisfies the checked
                // exception; if it were reached, the raw title would be kept.
                title = URLDecoder.decode(title,"utf-8");
                Log.e("/*/*/*/**/",title
                );
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("/*/*/*/**/2222222",title
                );
            }
            Log.e("—----normal url----", "" + intentRouter.getJumpUrl());
            intent.putExtra("url", intentRouter.getJumpUrl());
            intent.putExtra("title", title);
            mContext.startActivityForResult(intent, IntentCodeManager.TO_WEB);
        }else if(intentRouter.getScheme().equals(JUMPURL_SCHEME_CLIENT)){
            if (intentRouter.getActivity().equals("/app/ProductDeatilActivity")){
                Intent intent = new Intent(mContext, ProductDeatilActivity.class);

                // Stays 'en-US' when the system language contains 'en'. Otherwise 'ar-SA' gives
                // 'ar', 'fr-FR' gives 'fr', 'de-DE' gives 'de', and anything else, such as
                // 'es-ES', stays 'en-US'. The value only feeds the product URL built below.
                String language = "en-US";
                if (!PhoneUtils.getSystemLanguage().contains("en")){
                    if (PhoneUtils.getSystemLanguage().contains("ar")&&!PhoneUtils.getSystemLanguage().contains("-ar")){
                        language = "ar";
                    }else if (PhoneUtils.getSystemLanguage().contains("fr")){
                        language = "fr";
                    }else if (PhoneUtils.getSystemLanguage().contains("de")){
                        language = "de";
                    }
                }

                String utmParam = "";
                String url = "";
                // Keys match by substring, so 'sku' or 'skuId' both build the product URL and any
                // 'utm_...' key fills utmParam. With several matches the last one wins, and with
                // no sku key the url extra stays empty.
                if (intentRouter.getParamlist() != null) {
                    for (int j = 0; j < intentRouter.getParamlist().size(); j++) {
                        if (intentRouter.getParamlist().get(j).getKey().contains("sku")){
                            url = "https://wap-v2.shop.example/#/" + language + "/product/" + intentRouter.getParamlist().get(j).getValue();
                            Log.e("—----ping url----", "" + url);
                        }
                        if(intentRouter.getParamlist().get(j).getKey().contains("utm")){
                            utmParam = intentRouter.getParamlist().get(j).getValue(); // 获取utm_param跟踪参数
                        }
                    }
                }

                String title = getRouterValueByName(intentRouter, "navigationTitle");
                try {
                    title = URLDecoder.decode(title,"utf-8");
                    Log.e("/*/*/*/**/",title
                    );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.e("/*/*/*/**/2222222",title
                    );

                }

                intent.putExtra("url", url);
                intent.putExtra("title",title);
                intent.putExtra("utm",utmParam); // utm跟踪参数保存
                mContext.startActivityForResult(intent, IntentCodeManager.TO_WEB);
            }else if (intentRouter.getActivity().equals("/app/ProductListActivity")){
                Intent intent = new Intent(mContext, ProductListActivity.class);
                // The classifyId value is passed on undecoded, exactly as parsed from the query.
                String param = getRouterValueByName(intentRouter, "classifyId");

                String title = getRouterValueByName(intentRouter, "navigationTitle");
                try {
                    title = URLDecoder.decode(title,"utf-8");
                    Log.e("/*/*/*/**/",title
                    );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.e("/*/*/*/**/2222222",title
                    );
                }
                // An empty decoded title falls back to mTitle, so the search key comes from the
                // URL when present and from the getIntentRouter caller otherwise.
                if (!title.equals("")) {
                    intent.putExtra("searchKey", title);
                }else {
                    intent.putExtra("searchKey", mTitle);
                }
                intent.putExtra("param", param);
                intent.putExtra("jumpurl","/explore/category_link");
                mContext.startActivity(intent);
            }else if(intentRouter.getActivity().equals("/app/OrderDetailActivity")){
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                // The orderId value goes under the extra name 'id', which is the name
                // OrderDetailActivity reads here.
                String param = getRouterValueByName(intentRouter, "orderId");

                intent.putExtra("id",param);
                mContext.startActivity(intent);
            }else if(intentRouter.getActivity().equals("/app/ExploreListActivity")){
                Intent intent = new Intent(mContext, ExploreListActivity.class);
                String param = getRouterValueByName(intentRouter, "includeId");

                intent.putExtra("includeId",param);
                mContext.startActivity(intent);
            }else if(intentRouter.getActivity().equals("/app/AddressListActivity")){
                Intent intent = new Intent(mContext, AddressListActivity.class);
                // Opens the list in plain browsing mode: choose is 'no' and no address is
                // preselected.
                intent.putExtra("choose", "no");
                intent.putExtra("address", "");
                mContext.startActivity(intent);
            }else if(intentRouter.getActivity().equals("/app/ChangeCurrencyActivity")){
                Intent intent = new Intent(mContext, ChangeCurrencyActivity.class);
                mContext.startActivity(intent);
            }else if(intentRouter.getActivity().equals("/app/OrderListActivity")){
                Intent intent = new Intent(mContext, OrderListActivity.class);
                mContext.startActivity(intent);
            }else if(intentRouter.getActivity().equals("/app/UserInfoActivity")){
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                mContext.startActivity(intent);
            }else if(intentRouter.getActivity().equals("/app/MoreSettingActivity")){
                Intent intent = new Intent(mContext, MoreSettingActivity.class);
                mContext.startActivity(intent);
            }else if(intentRouter.getActivity().equals("/app/SignUpActivity")){
                Intent intent = new Intent(mContext, SignUpActivity.class);
                mContext.startActivity(intent);
            }else if(intentRouter.getActivity().equals("/app/LoginActivity")){
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }


        }
    }

    /**
     * ARouter路由跳转
     */
    public static void routerIntent(IntentRouter intentRouter, Activity mContext){
        // The web scheme and the Home and Present types do nothing here; only Next navigates, and
        // goback finishes mContext.
        if (intentRouter.getScheme().equals(JUMPURL_SCHEME_WEB)) {

        }else if(intentRouter.getScheme().equals(JUMPURL_SCHEME_CLIENT)) {
            if (intentRouter.getIntenttype().equals(JUMPURL_HOST_NEXT)) {

                // Parameters reach the target as a single 'params' string extra holding the list
                // serialized by Gson as a JSON array. An empty list opens the route with no
                // extras.
                if (intentRouter.getParamlist().size() != 0) {
                    Gson gson = new Gson();
                    //转化成json,
                    String paramlist = gson.toJson(intentRouter.getParamlist());
                    ARouter.getInstance().build(intentRouter.getActivity()).withString("params",paramlist).navigation();
                }else {
                    ARouter.getInstance().build(intentRouter.getActivity()).navigation();
                }
            }else if (intentRouter.getIntenttype().equals(JUMPURL_HOST_HOME)){

            }else if (intentRouter.getIntenttype().equals(JUMPURL_HOST_PRESENT)){

            }else if (intentRouter.getIntenttype().equals(JUMPURL_HOST_GOBACK)){
                mContext.finish();
            }
        }
    }

    /**
     * 跳转方法
     */
    public static void intentMethodRun(IntentRouter intentRouter, Activity mContext){


        // A switch on a null String throws NullPointerException, which is why startJump2Intent
        // checks that the method is non-null and non-empty before calling this.
        switch (intentRouter.getMethod()){
            // Nothing is done for needlogin here, so a URL carrying it only performs its
            // navigation.
            case "needlogin":

                break;

            case "PopCouponInfo":
                PopCouponInfo popCouponInfo = new PopCouponInfo();
                // Keys must match exactly here, unlike the substring matching elsewhere. If a key
                // repeats, its last entry wins.
                for (int i = 0; i < intentRouter.getParamlist().size(); i++) {

                    Log.e("key----",intentRouter.getParamlist().get(i).getKey());
                    Log.e("value----",intentRouter.getParamlist().get(i).getValue());
                    if (intentRouter.getParamlist().get(i).getKey().equals("sku")){
                        popCouponInfo.setSku(intentRouter.getParamlist().get(i).getValue());
                    }else if (intentRouter.getParamlist().get(i).getKey().equals("couponCode")){
                        popCouponInfo.setCouponCode(intentRouter.getParamlist().get(i).getValue());
                    }
                }
                // The coupon request is made only when both sku and couponCode are present and
                // non-empty; otherwise nothing happens.
                if (popCouponInfo.getSku() != null && popCouponInfo.getCouponCode() != null &&
                        !popCouponInfo.getSku().equals("") && !popCouponInfo.getCouponCode().equals("")) {
                    popCouponInfo.intiCouponInfoSoap(mContext);
                }
                break;
        }
    }

    /**
     * Returns the value of the last parameter whose key contains key as a substring. It returns ''
     * when the list is null, nothing matches, or the value is null. For example, key
     * 'navigationTitle' with params [navigationTitle=Sale] returns 'Sale'.
     */
    private static String getRouterValueByName(IntentRouter intentRouter, String key) {

        String param = "";
        if (intentRouter.getParamlist() != null) {
            for (int i = 0; i < intentRouter.getParamlist().size(); i++) {
                if (intentRouter.getParamlist().get(i).getKey().contains(key)){
                    param = intentRouter.getParamlist().get(i).getValue();
                }
            }
        }
        return param ==null ? "" : param;
    }
}
