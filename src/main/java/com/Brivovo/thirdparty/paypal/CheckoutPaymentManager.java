package com.Brivovo.thirdparty.paypal;

import android.app.Activity;
import android.content.Intent;

import com.Brivovo.activity.PaymentFormCheckActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.moudle.CheckoutPaymentEntity;
import com.Brivovo.net.IntentCodeManager;

/**
 * Opens the payment step chosen for an order: the card form, or the PayPal page in the bridge web
 * view (whose v2PayPalCheckResult handler reports the outcome).
 */
public class CheckoutPaymentManager {

    /** Card payment: PaymentFormCheckActivity with the /checkout/payment reply as "check_payment". */
    public static void CardPayIntent(Activity activity, CheckoutPaymentEntity entity) {
        Intent intent = new Intent(activity, PaymentFormCheckActivity.class);
        intent.putExtra("check_payment", entity);
        activity.startActivity(intent);
    }

    /** PayPal: the paypalUrl page, titled title, in ProductDeatilActivity. */
    public static void PaypalPayIntent(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, ProductDeatilActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, IntentCodeManager.TO_WEB);
    }
}
