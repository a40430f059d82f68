/*
 * Routes in-app jump strings to screens. JumpToActivity sends router-style strings to
 * JumpUrlManager2, matches the rest against the myclient constants, and builds and starts an
 * Intent carrying the extras each target reads; plain web addresses open in ProductDeatilActivity.
 * DeepLink URL-decodes an incoming link, pulls out and Base64-decodes its JumpUrl part when
 * present, and hands the result to JumpToActivity. State is static: each jump overwrites
 * JumpIntent, and tab targets also set MainActivity.ChooseTab.
 */
package com.Brivovo.net;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.Brivovo.activity.CurrencyListActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.OrderDetailActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.activity.ProductListActivity;
import com.Brivovo.utils.Base64Utils;
import com.Brivovo.utils.DeepLinkDecodeUtil;
import com.Brivovo.utils.UrlUtils;
import com.example.myrouter.IntentRouter;
import com.example.network.okhttp.okhttp.PhoneUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class JumpUrlManager {

    /**
     * 前端页面跳转逻辑
     */

    public static Intent JumpIntent;


    /**
     * In JumpToActivity, Home, Category, Cart and Me must equal the jump string exactly, while the
     * other constants it checks only need to appear in it, so query text may follow them.
     */
    public static String myclient_newHybridPage = "myclient://hybrid/newHybridPage?";

    public static String myclient_SearchResult = "myclient://Home/SearchResult?";

    public static String myclient_ShippingAddress = "myclient://Me/ShippingAddress";

    public static String myclient_SettingChangeCurrency = "myclient://Me/SettingChangeCurrency";

    public static String myclient_Home = "myclient://Home";

    public static String myclient_Category = "myclient://Category";

    public static String myclient_Cart = "myclient://Cart";

    public static String myclient_Me = "myclient://Me";

    public static String myclient_ProfileView="myclient://Me/ProfileView";

    public static String myclient_OrderDetail = "myclient://Me/OrderDetail";

    public static String myclient_Coupons = "myclient://Me/Coupons";

    public static String myclient_OrderList = "myclient://Me/OrderList";

    public static String myclient_Support = "myclient://Support";

    public static String myclient_BargainOrderList="myclient://Me/OrderList/BargainOrderList";

    public static String myclient_PayNow="myclient://PayNow";

    public static String myclient_Setting = "myclient://Me/Setting";

    public static String myclient_Explorer_ClassifyList = "myclient://Explorer/ClassifyList";


    public static String myclient_ProdcutDetail="myclient://Explorer/ProductDetail?";

    /**
     * This string contains "Next", so the router branch at the top of JumpToActivity takes it.
     */
    public static String myclient_ProdcutDetail2="myclient://Next/ProductDetail?";

    public static String myclient_hybrid_isLogin="myclient://hybrid/isLogin";




    /**
     * 处理所有页面间跳转
     */
    public static void JumpToActivity(Activity activity, String jumpurl, String searchKey) {


        // A null jumpurl is logged as "null--" and then skipped by the check below.
        Log.e("----jumpurl---",jumpurl+"--");



        if (jumpurl != null) {

            // Checked first and by substring anywhere, so any string containing one of these
            // words, a web address included, goes to JumpUrlManager2 and never reaches the
            // branches below.
            if(jumpurl.contains("Next")
                    ||jumpurl.contains("Present")
                    ||jumpurl.contains("goback")||jumpurl.contains("GoHome")){

                IntentRouter intentRouter= JumpUrlManager2.getIntentRouter(jumpurl,searchKey);

                // An activity name in the parsed router wins over a method name; if both are empty
                // nothing runs, yet the return still skips the remaining branches.
                if(intentRouter.getActivity()!=null&&!intentRouter.getActivity().equals("")){

                 JumpUrlManager2.startJump2Intent(intentRouter,activity);

                }else if(intentRouter.getMethod()!=null&&!intentRouter.getMethod().equals("")){

                 JumpUrlManager2.intentMethodRun(intentRouter,activity);
                }

                return;

            }



            // Because the match is exact, a tab string with extra query text falls through to
            // later branches. ChooseTab is set before startActivity.
            if  (jumpurl.equals(myclient_Home)) {

                //首页
                JumpIntent = new Intent(activity, MainActivity.class);

                MainActivity.ChooseTab = 0;

                activity.startActivity(JumpIntent);

            } else if (jumpurl.equals(myclient_Category)) {

                //分类
                JumpIntent = new Intent(activity, MainActivity.class);
                MainActivity.ChooseTab = 1;
                activity.startActivity(JumpIntent);

            } else if (jumpurl.equals(myclient_Cart)) {

                //购物车
                JumpIntent = new Intent(activity, MainActivity.class);
                MainActivity.ChooseTab = 3;
                activity.startActivity(JumpIntent);

            } else if (jumpurl.equals(myclient_Me)) {

                //account
                JumpIntent = new Intent(activity, MainActivity.class);
                MainActivity.ChooseTab = 4;
                activity.startActivity(JumpIntent);


            } else if (jumpurl.contains(myclient_Explorer_ClassifyList)) {


                //分类列表跳转
                JumpIntent = new Intent(activity, ProductListActivity.class);


                // Both values come from the query of the jump string; the title arrives
                // URL-encoded, so "New%20In" is decoded to "New In".
                String paramStr=UrlUtils.getValueByName(jumpurl,"classifyId");

                String navigationTitle=UrlUtils.getValueByName(jumpurl,"navigationTitle");

                String decodeTitle="";

                try {
                    decodeTitle= URLDecoder.decode(navigationTitle,"utf-8");


                    Log.e("/*/*/*/**/",decodeTitle);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                    decodeTitle=navigationTitle;

                    Log.e("/*/*/*/**/2222222",decodeTitle);

                }

                // An empty navigationTitle falls back to the caller's searchKey argument.
                if(!navigationTitle.equals("")){

                    JumpIntent.putExtra("searchKey",decodeTitle);

                }else{

                    JumpIntent.putExtra("searchKey",searchKey);

                }


                 JumpIntent.putExtra("param",paramStr);

                // Category lists get the fixed jumpurl extra /explore/category_link, while the
                // search branch sends /search.
                JumpIntent.putExtra("jumpurl","/explore/category_link");

                activity.startActivity(JumpIntent);


            } else if (jumpurl.contains(myclient_OrderDetail)) {


                //订单详情情

                JumpIntent = new Intent(activity, OrderDetailActivity.class);

                String id= UrlUtils.getValueByName(jumpurl,"orderId");

                JumpIntent.putExtra("id",id);

                activity.startActivity(JumpIntent);


            } else if (jumpurl.contains(myclient_SettingChangeCurrency)) {


                //货币切换

                JumpIntent = new Intent(activity, CurrencyListActivity.class);

                activity.startActivity(JumpIntent);


            }else if (jumpurl.contains(myclient_SearchResult)) {

                //搜索列表跳转
                JumpIntent = new Intent(activity, ProductListActivity.class);

                // The searchKey value is passed on without URL decoding, unlike the titles in the
                // other branches.
                String key= UrlUtils.getValueByName(jumpurl,"searchKey");

                JumpIntent.putExtra("searchKey", key);

                JumpIntent.putExtra("jumpurl", "/search");

                activity.startActivity(JumpIntent);

            }


            else if(jumpurl.contains(myclient_ProdcutDetail)){

                //商品详情页
                JumpIntent = new Intent(activity, ProductDeatilActivity.class);


                // replaceAll reads the prefix as a regular expression in which '?' only makes the
                // last 'l' optional, so the query's '?' remains:
                // "...ProductDetail?sku=123&navigationTitle=Hat" splits into "?sku=123" and
                // "navigationTitle=Hat", and the loop takes 123 from the first.
                String proStr=jumpurl.replaceAll(myclient_ProdcutDetail, "");

                String[] proArrays=proStr.split("&");

                String detailUrl="";


                // Substring tests in order: "en-GB" gives en-US, "ar-EG" gives ar, text containing
                // "-ar" skips ar, "fr-CA" gives fr, "de-AT" gives de, and anything else, such as
                // "es-ES", gives en-US.
                String language= PhoneUtils.getSystemLanguage().contains("en")?"en-US":
                        PhoneUtils.getSystemLanguage().contains("ar")&&!PhoneUtils.getSystemLanguage().contains("-ar")?"ar":
                                PhoneUtils.getSystemLanguage().contains("fr")?"fr":
                                        PhoneUtils.getSystemLanguage().contains("de")?"de":"en-US";


                // With several sku pieces the last one sets detailUrl; with none it stays empty
                // and the page receives an empty url.
                for(int i=0;i<proArrays.length;i++){

                    if(proArrays[i].contains("sku=")){

                        String[] proArrays2=proArrays[i].split("=");

                        detailUrl="https://wap-v2.shop.example/#/"+language+"/product/"+proArrays2[1];


                        Log.e("—----ping url----",detailUrl+"");


                    }

                }





                String detailTitle=UrlUtils.getValueByName(jumpurl,"navigationTitle");

                String proDeatilTitle="";

                try {
                    proDeatilTitle= URLDecoder.decode(detailTitle,"utf-8");

                    Log.e("/*/*/*/**/",proDeatilTitle);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                    proDeatilTitle=detailTitle;

                    Log.e("/*/*/*/**/2222222",proDeatilTitle);

                }


                JumpIntent.putExtra("url",detailUrl);

                JumpIntent.putExtra("title", proDeatilTitle);

                // Started for result, so the calling activity gets the outcome under request code
                // IntentCodeManager.TO_WEB.
                activity.startActivityForResult(JumpIntent, IntentCodeManager.TO_WEB);


            }




            else if (jumpurl.contains("http")||jumpurl.contains("https")) {


                // Reached only when no myclient branch matched; "http" also covers https, and any
                // other string falls through with no jump.
                Log.e("-----ERROR Activity----",activity.getClass().getSimpleName()+"");


                String detailTitle=UrlUtils.getValueByName(jumpurl,"navigationTitle");


                String proDeatilTitle="";

                try {
                    proDeatilTitle = URLDecoder.decode(detailTitle, "utf-8");

                    Log.e("/*/*/*/**/", proDeatilTitle);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                    proDeatilTitle = detailTitle;

                    Log.e("/*/*/*/**/2222222", proDeatilTitle);

                }


                Log.e("—----normal url----",jumpurl+"");


                // The whole address, query included, becomes the url extra, with the decoded
                // navigationTitle as the title.
                JumpIntent = new Intent(activity, ProductDeatilActivity.class);

                JumpIntent.putExtra("url", jumpurl);

                JumpIntent.putExtra("title", proDeatilTitle);



                activity.startActivityForResult(JumpIntent, IntentCodeManager.TO_WEB);

            }



        }

    }




    /**
     * 解析深度链接并跳转到对应页面
     */
    public  static  void DeepLink(String url,Activity activity){


        try {
            // If decoding throws, url keeps its encoded form and processing goes on.
            url = URLDecoder.decode(url,"utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(url!=null&&!url.equals("")){


            // The app scheme is tested before https and http, so a link with that prefix is never
            // handled as a web link.
            if(url.contains("soufeelapp://")){



                String newUrl=url.replaceAll("soufeelapp://","");

                String params="";

                // Without '?', the first '&' piece containing JumpUrl is taken, so
                // "JumpUrl=abc&x=1" gives "JumpUrl=abc"; with '?', everything before it is taken.
                // If no piece matches, params stays empty.
                if(!newUrl.contains("?")){

                    String[] items = newUrl.split("&");

                    for (String id : items)
                    {


                        if(id.contains("JumpUrl")){

                            params = id;

                            break;

                        }



                    }


                }else{


                   params= newUrl.substring(0,newUrl.indexOf("?"));


                }



                // Removing the key leaves only the Base64 payload; a decode error or a failure
                // inside JumpToActivity is caught and only logged.
                params =params.replaceAll("JumpUrl=","");

                try {

                    String detailUrl= Base64Utils.decodeToString(params);

                    Log.e("jummmmmmmmmmmmp",detailUrl);


                    JumpToActivity(activity,detailUrl, "");

                }catch (Exception e){
                    Log.e("jumpactivity ", "deep link error");
                }



            }else if(url.contains("https://")){



                // Web links carrying JumpUrl are unwrapped by DeepLinkDecodeUtil and
                // Base64-decoded; others go to JumpToActivity unchanged.
                if(url.contains("JumpUrl")){


                String encodedUrl=DeepLinkDecodeUtil.getJumpurl(url);

                try {

                    String detailUrl= Base64Utils.decodeToString(encodedUrl);

                    Log.e("jummmmmmmmm2222",detailUrl);


                    JumpToActivity(activity,detailUrl, "");

                }catch (Exception e){
                    Log.e("jumpactivity ", "deep link error");
                }


                }else{



                    JumpToActivity(activity,url,"");

                }



            }else if(url.contains("http://")){

                if(url.contains("JumpUrl")) {

                    String encodedUrl = DeepLinkDecodeUtil.getJumpurl(url);

                    try {

                        String detailUrl = Base64Utils.decodeToString(encodedUrl);

                        Log.e("jummmmmmmmm333",detailUrl);


                        JumpToActivity(activity, detailUrl, "");

                    } catch (Exception e) {
                        Log.e("jumpactivity ", "deep link error");
                    }

                }else{

                    JumpToActivity(activity,url,"");

                }

            }


        }




    }

}
