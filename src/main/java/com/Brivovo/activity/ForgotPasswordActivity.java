/*
 * Lets a user ask for a password-reset email. Tapping the button posts the typed email and a
 * privacy-policy flag of "1" through OkHttpManager, with a request header built from the stored
 * user. The async callback parses the JSON reply. On success it hides the email field, shows the
 * hint text and relabels the button as resend; otherwise it shows a toast.
 */
package com.Brivovo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 忘记密码，发送重置邮件
 */
public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.image_back)
	private ImageView mBackImage;//返回

	//eidt
	@ViewInject(R.id.edit_forgot_email) private TextView mEmailEdit;


	@ViewInject(R.id.btn_forgot)
	private Button mLoginBtn;

	//文本
	@ViewInject(R.id.text_forgot_noget) private TextView mForgetText;

	@Override
	public void initView(Bundle savedInstanceState) {
		// Read here so that initSoap can fill the request header; initSoap's fallback covers the
		// case where no usable user is stored.
		mUser=SharePerfaceUtils.getUser(Tag);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSoap();



			}
		});
		mForgetText.setOnClickListener(this);

		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});




	}


	private void initSoap(){
		// This loading overlay must be hidden on every callback path, so each branch below calls
		// hideClickLoading.
		showClickLoading(getResources().getString(R.string.loading));
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("email",mEmailEdit.getText().toString());
		params.put("isAgreePrivacyPolicy","1");
		HeaderEntity headerEntity=new HeaderEntity();

		// If mUser is null or its getters throw, the catch sends an empty cid and the locally
		// chosen currency instead.
		try{
			headerEntity.setCid(mUser.getMemberId());
			headerEntity.setCurrency(mUser.getCurrency());
		}catch (Exception e){
			headerEntity.setCid("");
			headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
		}

		//获取当前okhttpmangger
		OkHttpManager manager = OkHttpManager.getInstance(Tag);
		//获取数据
		manager.requestAsyn(UrlManager.URL_Password_Forget,headerEntity, 1, params, new OkHttpManager.ReqCallBack<String>() {

			@Override
			public void onReqSuccess(String result) {
				Log.i("----forget result----",result);

				try{
					//数据解析
					JSONObject object=new JSONObject(result.toString()).getJSONObject("response");
					ResponseHeader header= JsonUtils.fromJsonObject(object.getJSONObject("header").toString(),ResponseHeader.class);
					// Only rspCode "0" counts as success. The button still calls initSoap
					// afterwards, so pressing resend posts the hidden field's retained text again.
					if(header.getRspCode().equals("0")){
						mEmailEdit.setVisibility(View.GONE);
						mForgetText.setVisibility(View.VISIBLE);
						mLoginBtn.setText(R.string.resend);
						Toast.makeText(Tag,R.string.email_successfully_send,Toast.LENGTH_SHORT).show();
						hideClickLoading();
					}else{
						Toast.makeText(Tag, header.getRspDesc(),Toast.LENGTH_SHORT).show();
						hideClickLoading();
					}
				}catch (JSONException e){
					e.printStackTrace();
					hideClickLoading();
					Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
				}

			}
			@Override
			public void onReqFailed(String errorMsg) {
				// Transport failure: hide the overlay and show the generic network error.
				Log.e("result--------", errorMsg);
				hideClickLoading();
				Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
			}
		});


	}






	@Override
	protected int LayoutResources() {

		return R.layout.activity_forgot_password;
	}

	@Override
	public void onClick(View v) {


	}
}
