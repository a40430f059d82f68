/*
 * Fetches a product's pop-up coupon details from the server and, when the reply names a jump
 * target, opens it through JumpUrlManager. The sku and coupon code must be set through the setters
 * first; intiCouponInfoSoap then sends them asynchronously. On a success code, the coupon text is
 * copied into static fields of ProductDeatilActivity before the jump is started, so those fields
 * are already set when the next screen starts.
 */
package com.Brivovo.moudle.JumpBeans;

import android.app.Activity;
import android.util.Log;

import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PopCouponInfo  implements  Serializable {

    private String sku;
    private String couponCode;


    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }



    /**
     * Needs sku and couponCode set beforehand; a null value goes into the request map as is.
     */
    public void intiCouponInfoSoap(final Activity context) {


        UserEntity user = SharePerfaceUtils.getUser(context);
        HashMap<String, String> mapParam = new HashMap<>();
        mapParam.put("sku", sku);
        mapParam.put("popCouponCode",couponCode);
        HeaderEntity entity = new HeaderEntity();
        // If reading the stored user throws, the header falls back to an empty member id and the
        // separately chosen currency, so the request still goes out.
        try {
            entity.setCid(user.getMemberId());
            entity.setCurrency(user.getCurrency());
        } catch (Exception e) {
            entity.setCid("");
            entity.setCurrency(SharePerfaceUtils.getCurrencyChoose(context));
        }

        OkHttpManager.getInstance(context).requestAsyn(UrlManager.URL_Product_PopInfo, entity, 0, mapParam, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                try {

                    JSONObject jb = new JSONObject(result);

                    // A missing key here or in the getString calls below raises JSONException,
                    // which the catch at the end swallows, so nothing is stored or opened.
                    JSONObject response = jb.getJSONObject("response");

                    JSONObject header = response.getJSONObject("header");

                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(header.toString(), ResponseHeader.class);


                    // Only a response code of "0" continues; any other code ends the callback
                    // silently.
                    if (responseHeader
                            .getRspCode().equals("0")) {

                        String discountInfo=response.getString("discountInfo");

                        String code=response.getString("code");

                        String description=response.getString("description");

                        String jumpUrl=response.getString("jumpUrl");


                        if(jumpUrl!=null&&!jumpUrl.equals("")){

                            // The coupon fields are copied only when all three are non-empty;
                            // otherwise earlier static values stay as they were, yet the jump
                            // below still runs.
                            if(discountInfo!=null&&code!=null&description!=null&&!discountInfo.equals("")&&!code.equals("")&&!description.equals("")){

                                ProductDeatilActivity.CouponCode=code;

                               ProductDeatilActivity.CouponSale=discountInfo;

                                ProductDeatilActivity.CouponInfo=description;

                            }



                         JumpUrlManager.JumpToActivity(context,jumpUrl,"");

                        }





                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Failures are only logged; the caller gets no signal.
                Log.e("result--------", errorMsg);
            }
        });


    }


}
