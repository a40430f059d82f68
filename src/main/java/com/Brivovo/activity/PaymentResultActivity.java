/*
 * Shows the result of a payment, using the intent extras "orderID", "result", "rspDesc" and
 * "revenue". When the result is "success", it reports the purchase to several statistics calls and
 * shows the first-purchase dialog, but only when no first-buy marker is stored. When the result is
 * "failed", it shows the failure look and, if present, the server's description. The buttons lead
 * to the order list, the order detail, the main screen or support, and support needs a stored
 * login state or else the sign-in dialog opens. The status field holds the current stage of the
 * first-purchase dialog.
 */
package com.Brivovo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.AttributionManager;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.chat.IntentKayaKoUtil;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.utils.Base64Utils;
import com.Brivovo.utils.EmailUtils;
import com.Brivovo.utils.MyStatisticalUtils;
import com.Brivovo.utils.PackageUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.NoSignInDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class PaymentResultActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.image_back)
	private ImageView mBackImg;

	@ViewInject(R.id.text_title)
	private TextView mTitleText;

	@ViewInject(R.id.image_success_user)
	private ImageView mUserImg;

	@ViewInject(R.id.layout_success)
	private RelativeLayout mBgLayout;

	@ViewInject(R.id.image_success_sender)
	private ImageView mSenderImg;

	@ViewInject(R.id.text_pay_success)
	private TextView mSuccessText;

	@ViewInject(R.id.failed_info)
	private TextView mFailedInfo;//失败信息

	@ViewInject(R.id.text_goshop)
	private TextView mGoShopText;


	@ViewInject(R.id.text_vieworder)
	private TextView mViewOrderText;

	@ViewInject(R.id.image_support)
	private ImageView mSupportImg;

	/**
	 * Order id from the "orderID" extra; it is passed as "orderId" to the order list, as "id" to
	 * the order detail, and as the transaction id in every purchase event.
	 */
	private String orderID;//order id

	/**
	 * Expected to be "success" or "failed"; any other value leaves the layout's default look, and
	 * the shop button then acts as on success because only "failed" is tested there.
	 */
	String result = "";//订单结果

	private String failed_info_text;

    //首单成功对话框
    int status = 1;//1.第一个信息对话框；2.Go Google Play对话框；3.反馈信息对话框
	/**
	 * Runs at setup; the "result" extra must be present, since equals is called on it without a
	 * null check.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		mBackImg.setOnClickListener(this);
		mSupportImg.setOnClickListener(this);
		mViewOrderText.setOnClickListener(this);
		mGoShopText.setOnClickListener(this);
		mUser = SharePerfaceUtils.getUser(Tag);

		orderID = getIntent().getStringExtra("orderID");//订单ID

        failed_info_text = getIntent().getStringExtra("rspDesc");

        mTracker = ((MyApplication) getApplication()).getDefaultTracker();

        result = getIntent().getStringExtra("result");
		if (result.equals("success")) {//支付成功

            String sfirstBuy = SharePerfaceUtils.getFristBuy(Tag);
            String revenue = getIntent().getStringExtra("revenue");
            // The dialog appears only when the first-buy marker is null or empty; saving "no"
            // right after makes the marker non-empty on later successful payments.
            if (sfirstBuy == null || sfirstBuy.equals("")) {
                showUpdateDialog();
                SharePerfaceUtils.saveFristBuy("no", Tag);
            }

            // Revenue stays 0 when the extra is missing or not a number: null or "abc" throws
            // inside parseDouble and is swallowed, while "12.50" gives 12.5.
            double revenue_double = 0;
            try {
                revenue_double = Double.parseDouble(revenue);
            } catch (Exception e) {

            }
            Bundle params1 = new Bundle();
            params1.putString("transaction_id", orderID);
            params1.putDouble("value", revenue_double);
            params1.putString("currency", SharePerfaceUtils.getCurrencyChoose(Tag));
            MyStatisticalUtils.PaymentResultEvent(params1);

            // The attribution payload is JSON with orderId and sumPrice, then Base64-encoded;
            // sumPrice is the double's string form, so 12.5 becomes "12.5", and HTML escaping is
            // off so characters such as '=' or '<' in the id stay literal.
            Map<String, String> map = new HashMap<String, String>();
            map.put("orderId", orderID);
            map.put("sumPrice", revenue_double + "");
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(map);
            String mParamStr = Base64Utils.encodeToString(json.getBytes(), "UTF-8");
            AttributionManager.getInstance().initAnalyticsEvent(Tag, "payEvent", mParamStr, revenue_double + "");

            // This event always uses "USD", unlike the two Bundle events, which take the currency
            // stored as the user's choice.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", revenue_double);
            eventValue.put("af_content_id", orderID);
            eventValue.put("af_currency", "USD");
            MyStatisticalUtils.PaymentResultEvent(eventValue);

            Bundle params = new Bundle();
            params.putString("fb_order_id", orderID);
            params.putString("fb_currency", SharePerfaceUtils.getCurrencyChoose(Tag));
            MyStatisticalUtils.PaymentResultEvent(revenue_double, params);

			mUserImg.setImageResource(R.mipmap.success_user);
			mSenderImg.setVisibility(View.VISIBLE);
			mBgLayout.setBackgroundResource(R.drawable.shape_mainpink_round_5dp);
			mTitleText.setText(R.string.payment_success);
			mSuccessText.setText(R.string.payment_success_end);
			mGoShopText.setText(R.string.go_shopping);

            MyStatisticalUtils.PaymentResultEvent(this, true);

            GAUtils.reportFragmentActive(mTracker, GAUtils.GA_Activity_PaySuccess);

			mFailedInfo.setVisibility(View.GONE);

		}else if(result.equals("failed")){//支付失败
			mUserImg.setImageResource(R.mipmap.failed_user);
			mSenderImg.setVisibility(View.GONE);
			mBgLayout.setBackgroundResource(R.drawable.shape_gray_dark_5dp);
			mTitleText.setText(R.string.payment_failed);
			mSuccessText.setText(R.string.payment_failed_end);
			mGoShopText.setText(R.string.support);
			// The failure line is shown only when "rspDesc" is non-empty, so a missing description
			// leaves no blank space.
			mFailedInfo.setVisibility(TextUtils.isEmpty(failed_info_text) ? View.GONE : View.VISIBLE);
			mFailedInfo.setText(failed_info_text);

            MyStatisticalUtils.PaymentResultEvent(this, false);

            GAUtils.reportFragmentActive(mTracker, GAUtils.GA_Activity_PayFailure);

		}
	}

    //显示首单信息对话框
    private void showUpdateDialog(){
        // The dialog has three stages, driven by status. In stage 1, the sure button moves to a
        // rating prompt (stage 2) and the cancel button moves to a feedback prompt (stage 3). In
        // stage 2, sure opens the store page; in stage 3, sure opens FeedbackActivity and closes
        // this screen. In either later stage, cancel just dismisses the dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_frist, null, false);

        final AlertDialog dalog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        final TextView titleText = (TextView) view.findViewById(R.id.text_dialog_title);
        final TextView cancleText = (TextView) view.findViewById(R.id.text_dialog_cancle);
        final TextView sureText = (TextView) view.findViewById(R.id.text_dialog_sure);

        final ImageView topImage = (ImageView) view.findViewById(R.id.image_dialog_top);

        titleText.setText(getResources().getString(R.string.first_buy_like_info));
        cancleText.setText(getResources().getString(R.string.just_soso));
        sureText.setText(getResources().getString(R.string.i_love_it));

        Glide.with(Tag).load(R.mipmap.pay_frist).dontAnimate().into(topImage);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(status == 1){//第一次点击
                    titleText.setText(getResources().getString(R.string.first_buy_rating_info));
                    cancleText.setText(getResources().getString(R.string.not_today));
                    sureText.setText(getResources().getString(R.string.ok));

                    Glide.with(Tag).load(R.mipmap.go_googleplay).dontAnimate().into(topImage);

                    status = 2;
                }else if(status == 2){//第二次

                    // Errors while opening the store page are swallowed and the dialog stays open;
                    // in this stage only the cancel button closes it.
                    try{
                        String packageName = PackageUtils.getPackageName(Tag);
                        PackageUtils.GoGooglePlay(Tag, packageName);
                    }catch (Exception e){

                    }

                }else if(status == 3){//反馈

                    Intent intent = new Intent(Tag, FeedbackActivity.class);
                    startActivity(intent);
                    dalog.dismiss();
                    finish();
                }
            }
        });

        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(status == 1){
                    titleText.setText(getResources().getString(R.string.first_buy_feedfack_info));
                    cancleText.setText(getResources().getString(R.string.not_today));
                    sureText.setText(getResources().getString(R.string.ok));

                    Glide.with(Tag).load(R.mipmap.pay_feedback).dontAnimate().into(topImage);

                    status = 3;
                }else{
                    dalog.dismiss();
                }
            }
        });


        // Not cancelable, so back presses and outside taps cannot close it; only the cancel button
        // in stage 2 or 3, or the feedback path, ends it.
        dalog.setCancelable(false);
        dalog.show();

    }
	//================================signin=============================================

	private void showSignInDialog() {
		// Each id handled in the switch below is registered here as a button of the dialog.
		List<Integer> buttonIds = new ArrayList<>();
		buttonIds.add(R.id.image_close);
		buttonIds.add(R.id.image_nologin_dialog);
		buttonIds.add(R.id.text_dialog_signin);
		mNoSignInDialog = new NoSignInDialog(Tag, R.layout.dialog_nologin, buttonIds);
		mNoSignInDialog.show();
		final ImageView nologinImage = (ImageView) mNoSignInDialog.findViewById(R.id.image_nologin_dialog);
		final EditText editText = (EditText) mNoSignInDialog.findViewById(R.id.edit_dialog_nologin);
		TextView mLoginText = (TextView) mNoSignInDialog.findViewById(R.id.text_dialog_signin);
		mLoginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mLoginText.getPaint().setAntiAlias(true);

		mNoSignInDialog.setOnBottomItemClickListener(new NoSignInDialog.OnBottomItemClickListener() {
			@Override
			public void onBottomItemClick(NoSignInDialog dialog, View view) {
				switch (view.getId()) {
					case R.id.image_close:
						dialog.cancel();
						break;
					case R.id.image_nologin_dialog:
						// A valid email opens support with that address and an empty name; an
						// invalid one keeps the dialog open and shows a toast.
						if (EmailUtils.EmailVerify(editText.getText())) {
							IntentKayaKoUtil.IntentKayako(editText.getText().toString(), "",Tag);
							dialog.cancel();
						} else {
							Toast.makeText(Tag, getResources().getString(R.string.email_error_info), Toast.LENGTH_SHORT).show();
						}
						break;
					case R.id.text_dialog_signin:
						Intent intent = new Intent(Tag, LoginActivity.class);
						// Login starts under TO_LOGIN and the dialog closes at once, so nothing
						// here waits for the login outcome.
						startActivityForResult(intent, IntentCodeManager.TO_LOGIN);
						dialog.cancel();
						break;
				}
			}
		});
	}

	@Override
	protected int LayoutResources() {
		return R.layout.activity_pay_success;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads to the order list, like the back image; true is returned for every key code,
		// so no key event reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(Tag, OrderListActivity.class);
			intent.putExtra("goDetail", "yes");
			intent.putExtra("orderId", orderID);
			startActivity(intent);
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.image_back://返回
				Intent intent_orderID = new Intent(Tag, OrderListActivity.class);
				intent_orderID.putExtra("goDetail", "yes");
				intent_orderID.putExtra("orderId", orderID);
				startActivity(intent_orderID);
				finish();
				break;
			case R.id.image_support://Contact Support

				// A stored login state that is neither null nor "nologin" counts as signed in, and
				// support then opens with the stored user's email and full name.
				if (SharePerfaceUtils.getLoginState(Tag) != null && !SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
					IntentKayaKoUtil.IntentKayako(mUser.getEmail(), mUser.getFirstName() + " " + mUser.getLastName(), Tag);
				} else {
					showSignInDialog();
				}
				break;
			case R.id.text_goshop://返回购物 or Contact us
				// The same button means contact support on failure and go shopping otherwise,
				// matching the label set in initView.
				if(result.equals("failed")){//失败 Contact us
					if (SharePerfaceUtils.getLoginState(Tag) != null && !SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
						IntentKayaKoUtil.IntentKayako(mUser.getEmail(), mUser.getFirstName() + " " + mUser.getLastName(), Tag);
					} else {
						showSignInDialog();
					}
				}else{//成功
					Intent intent = new Intent(Tag, MainActivity.class);
					// The static ChooseTab is set to 0 before MainActivity starts.
					MainActivity.ChooseTab = 0;
					startActivity(intent);
					finish();
				}
				break;
			case R.id.text_vieworder://View Order
				// Order detail takes the id under the key "id", while the order list takes
				// "orderId".
				Intent intent1 = new Intent(Tag, OrderDetailActivity.class);
				intent1.putExtra("id", orderID);
				startActivity(intent1);
				finish();
				break;
		}
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Start and stop are reported in pairs around the period when the screen is visible.
        GAUtils.reportActivityStart(Tag);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GAUtils.reportActivityStop(Tag);
    }
}
