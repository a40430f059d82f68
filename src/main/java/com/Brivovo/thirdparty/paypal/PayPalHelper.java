package com.Brivovo.thirdparty.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONException;

/**
 * Reads the result of the PayPal SDK's payment screen and reports it through DoResult; the caller
 * then sends the payment id to UrlManager.URL_Payment_Paypal (/checkout/payment/paypal).
 */
public class PayPalHelper {
    private static final String TAG = "PayPalHelper";
    private static PayPalHelper payPalHelper;

    public static PayPalHelper getInstance() {
        if (payPalHelper == null) {
            synchronized (PayPalHelper.class) {
                if (payPalHelper == null) {
                    payPalHelper = new PayPalHelper();
                }
            }
        }
        return payPalHelper;
    }

    public interface DoResult {
        /** The payment was approved; id is PayPal's payment id. */
        void confirmSuccess(String id);

        /** The result carried a confirmation that could not be read. */
        void confirmNetWorkError();

        void customerCanceled();

        void confirmFuturePayment();

        void invalidPaymentConfiguration();
    }

    /**
     * RESULT_OK with a payment confirmation gives confirmSuccess(response.id) (confirmNetWorkError
     * when it can't be read), with a future-payment authorization confirmFuturePayment; other
     * RESULT_OK results are ignored. RESULT_CANCELED gives customerCanceled and
     * PaymentActivity.RESULT_EXTRAS_INVALID gives invalidPaymentConfiguration. requestCode is not
     * looked at: callers pass every result they get.
     */
    public void confirmPayResult(Context context, int requestCode, int resultCode, Intent data, DoResult doResult) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                try {
                    String id = confirm.toJSONObject().getJSONObject("response").getString("id");
                    doResult.confirmSuccess(id);
                } catch (JSONException e) {
                    Log.e(TAG, "unreadable payment confirmation", e);
                    doResult.confirmNetWorkError();
                }
            } else if (data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION) != null) {
                doResult.confirmFuturePayment();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            doResult.customerCanceled();
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            doResult.invalidPaymentConfiguration();
        }
    }

    /** Stops the SDK's PayPalService (nothing happens when it is not running). */
    public void stopPayPalService(Context context) {
        context.stopService(new Intent(context, PayPalService.class));
    }
}
