/*
 * Signs a user in, either with an email and password or with a Facebook access token, and returns
 * to the caller through setResult and finish. Email login encrypts the password with AESUtil and
 * posts it with the space-stripped email. Facebook login first gets a token from the SDK, stores
 * it in mFaceBookToken and posts it. The server may then ask for extra account details, which
 * SaveFacebookAccountActivity gathers; its result comes back through onActivityResult, which posts
 * again with the same token. Both paths handle success the same way: they save the user and login
 * state, set the fragments' change flags, log an analytics event, and open currency selection when
 * the server asks for it.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.FirebaseAnalyticUtils;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.HomeFragment;
import com.Brivovo.fragment.MeFragment;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.MyStatisticalUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 邮箱密码登录
 */
public class LoginActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.image_back)
	private ImageView mBackImage;//返回
	@ViewInject(R.id.edit_login_email)
	private EditText mEmailEdit;//邮箱
	@ViewInject(R.id.edit_login_password)
	private EditText mPasswordEdit;//密码
	@ViewInject(R.id.btn_login)
	private Button mLoginBtn;//登录

	//文本
	@ViewInject(R.id.text_login_email) private TextView mEmailText;
	@ViewInject(R.id.text_login_password) private TextView mPasswordText;
	@ViewInject(R.id.text_login_forgot) private TextView mForgetText;
	@ViewInject(R.id.text_login_signup) private TextView mSignUpText;

	//checkbox
	@ViewInject(R.id.check_pass) private CheckBox mPassCheck;

	//Facebook
	@ViewInject(R.id.layout_facebook_login) private RelativeLayout mFacebookLayout;
	/**
	 * Created in initView and fed every activity result, so the Facebook SDK can deliver its
	 * outcome to the registered FacebookCallback.
	 */
	CallbackManager callbackManager;
	/**
	 * Kept after the first Facebook success so the follow-up request after the account-details
	 * screen can reuse the same token.
	 */
	private String mFaceBookToken="";
	/**
	 * 当前登录用户
	 */
	private UserEntity user;
	public static String loginAuto="";

	@Override
	public void initView(Bundle savedInstanceState) {
		editText=mEmailEdit;
		editText=mPasswordEdit;
		mTracker= ((MyApplication)getApplication()).getDefaultTracker();
		try{
			// Pre-fills the email from the stored user. If nothing is stored and the getter
			// throws, the empty catch leaves the field blank.
			user=SharePerfaceUtils.getUser(Tag);
			mEmailEdit.setText(user.getEmail());
		}catch (Exception e){

		}

		mBackImage.setOnClickListener(this);
		mFacebookLayout.setOnClickListener(this);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				        initLogin(mEmailEdit.getText().toString(),mPasswordEdit.getText().toString());



			}
		});

		mSignUpText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Tag, SignUpActivity.class);
				intent.putExtra("type","back");
				// Request code 101 is matched in onActivityResult; a sign-up that returns result
				// code 11 closes this screen as a successful login.
				startActivityForResult(intent, 101);

			}
		});

		mForgetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent=new Intent(Tag,ForgotPasswordActivity.class);
				startActivity(intent);
			}
		});

		// Starting checked keeps the password masked, which matches the transformation set on the
		// next line; the checkbox listener below switches between masked and plain text.
		mPassCheck.setChecked(true);
		mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

		// The labels begin hidden and are only made visible the first time their field's focus
		// changes.
		mEmailText.setVisibility(View.INVISIBLE);
		mPasswordText.setVisibility(View.INVISIBLE);

		callbackManager= CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {

				AccessToken accessToken= loginResult.getAccessToken();
				mFaceBookToken=accessToken.getToken();
				// Empty email and password mean only the token is sent on this first request.
				initFacebookLogin(mFaceBookToken,"","");
				Log.e("loginResult***********", loginResult.toString());
			}

			@Override
			public void onCancel() {
				Log.e("cancle***********", "**");
				Toast.makeText(Tag,
						getResources().getString(R.string.connect_facebook_cancle),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException e) {
				Log.e("exception***********", e.toString());
				Toast.makeText(Tag,
						getResources().getString(R.string.connect_facebook_cancle)+"\n"+e.toString(),Toast.LENGTH_LONG).show();
			}
		});

		mEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Visibility is set before either animation runs, so the fade is what actually
				// shows or hides the label from then on.
				mEmailText.setVisibility(View.VISIBLE);
				if(hasFocus){
					startEmilaAlphaAnimation();
				}else{
					closeEmilaAlphaAnimation();
				}
			}
		});

		mPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mPasswordText.setVisibility(View.VISIBLE);
				if(hasFocus){
					startPasswordAlphaAnimation();
				}else{
					closePasswordAlphaAnimation();
				}
			}
		});

		mPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("***********",""+isChecked);
				if(isChecked){
					mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else{
					mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
	}

	private void startEmilaAlphaAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		// setFillAfter keeps the final alpha after the one-second fade, so the label stays at full
		// opacity here and transparent after the closing fade, even though it remains VISIBLE.
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(1000);
		mEmailText.startAnimation(alphaAnimation);
	}

	private void closeEmilaAlphaAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(1000);
		mEmailText.startAnimation(alphaAnimation);
	}

	private void startPasswordAlphaAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(1000);
		mPasswordText.startAnimation(alphaAnimation);
	}

	private void closePasswordAlphaAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(1000);
		mPasswordText.startAnimation(alphaAnimation);
	}




	public void initLogin(
			final String email,
			final String password
			){

		// Reports the same email-login analytics event as the Facebook path below.
		GAUtils.reportClickEvent(mTracker,GAUtils.GA_Action,GAUtils.GA_Action_Login_email,GAUtils.GA_Action_Login_email,0);

		String aesPassword="";
		//AES加密
		try{
			// If encryption throws, aesPassword stays "" and the request is still sent with an
			// empty password.
			aesPassword =AESUtil.aesEncrypt(password,"YOUR_AES_KEY_16B","0000000000000000");
		}catch (Exception e){
			e.printStackTrace();
		}
		//参数
		HashMap<String, String> params = new HashMap<>();
		params.put("email",email.replaceAll(" ",""));
		params.put("password",aesPassword);
		showClickLoading(getResources().getString(R.string.loading));
		HeaderEntity headerEntity=new HeaderEntity();
		headerEntity.setCid("");
		headerEntity.setCurrency("");

		//获取当前okhttpmangger
		OkHttpManager manager = OkHttpManager.getInstance(Tag);
		//获取数据
		manager.requestAsyn(UrlManager.URL_Login,headerEntity, 1, params, new OkHttpManager.ReqCallBack<String>() {

			@Override
			public void onReqSuccess(String result) {
				Log.i("----result-----",result);

				try{
					//数据解析
					JSONObject object=new JSONObject(result.toString()).getJSONObject("response");
					ResponseHeader header= JsonUtils.fromJsonObject(object.getJSONObject("header").toString(),ResponseHeader.class);
					if(header.getRspCode().equals("0")){
						// The BagFragment refresh runs only when its refresh layout exists.
						if(BagFragment.getInstance().mRefreshLayout!=null){
							BagFragment.getInstance().mRefreshLayout.autoRefresh();
						}
						BagFragment.CartChange="yes";
						//登录成功
						JSONObject userInfo=object.getJSONObject("userInfo");
						user=JsonUtils.fromJsonObject(userInfo.toString(),UserEntity.class);
						// A currency chosen locally (non-null and non-empty) overrides the one the
						// server returned before the user is saved.
						if(SharePerfaceUtils.getCurrencyChoose(Tag)!=null&&!SharePerfaceUtils.getCurrencyChoose(Tag).equals("")){
							user.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
						}
						SharePerfaceUtils.saveUser(user,Tag);
						SharePerfaceUtils.saveLoginState("login",Tag);
						BagFragment.CartChange="yes";
						HomeFragment.HomeChangeCurrency="yes";
						MeFragment.MeChangeCurrency="yes";

						//statistical
						Bundle bundle=new Bundle();
						bundle.putString("method", "Common");
						bundle.putString(FirebaseAnalyticUtils.FA_Param_Email,email.replaceAll(" ",""));
						MyStatisticalUtils.LoginEvent(bundle);

						// When isSelectCurrency is "1", ChangeCurrencyActivity is launched before
						// this screen finishes with LOGIN_BACK; otherwise it only finishes with
						// LOGIN_BACK.
						if(user.getIsSelectCurrency().equals("1")){
							Intent intent=new Intent(Tag,ChangeCurrencyActivity.class);
							startActivity(intent);
							Intent intent1=new Intent();
							setResult(IntentCodeManager.LOGIN_BACK,intent1);
							LoginActivity.this.finish();
						}else{
							Intent intent=new Intent();
							setResult(IntentCodeManager.LOGIN_BACK,intent);
							LoginActivity.this.finish();
						}


					}else{
						Toast.makeText(Tag, header.getRspDesc(),Toast.LENGTH_SHORT).show();
					}
					// Runs after either branch, including after finish() on success, so the
					// overlay is always dismissed.
					hideClickLoading();
				}catch (JSONException e){
					e.printStackTrace();
					hideClickLoading();
					Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
				}

			}
			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("=-=-=-=-", errorMsg);
				hideClickLoading();
				Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
			}
		});
	}




	public void initFacebookLogin(
			final String facebookToken,
			final String email,
			final String password
	){

		GAUtils.reportClickEvent(mTracker,GAUtils.GA_Action,GAUtils.GA_Action_Login_email,GAUtils.GA_Action_Login_email,0);

		//参数
		HashMap<String, String> params = new HashMap<>();
		params.put("facebookToken",facebookToken);
		// Email and password are added only when non-empty, which happens on the repeat call from
		// onActivityResult with the values entered on the account-details screen.
		if(!email.equals("")){
			params.put("email",email.replaceAll(" ",""));
		}

		if(!password.equals("")){
			String aesPassword;
			//AES加密
			try{
				// Unlike initLogin, a failed encryption here is caught and an empty password is
				// still put into the params.
				aesPassword =AESUtil.aesEncrypt(password,"YOUR_AES_KEY_16B","0000000000000000");
			}catch (Exception e){
				e.printStackTrace();
				aesPassword="";
			}
			params.put("password",aesPassword);
		}

		showClickLoading(getResources().getString(R.string.loading));
		HeaderEntity headerEntity=new HeaderEntity();
		headerEntity.setCid("");
		headerEntity.setCurrency("");

		//获取当前okhttpmangger
		OkHttpManager manager = OkHttpManager.getInstance(Tag);
		//获取数据
		manager.requestAsyn(UrlManager.URL_Facebook_Login,headerEntity, 1, params, new OkHttpManager.ReqCallBack<String>() {

			@Override
			public void onReqSuccess(String result) {
				Log.e("----face result-----",result);

				try{
					//数据解析
					JSONObject object=new JSONObject(result.toString()).getJSONObject("response");
					ResponseHeader header= JsonUtils.fromJsonObject(object.getJSONObject("header").toString(),ResponseHeader.class);
					if(header.getRspCode().equals("0")){
						// Both flags must be present in a successful reply; if either is missing,
						// getString throws and the network-error toast is shown.
						String  isNeedSupplement= object.getString("isNeedSupplement");
						String  isEmailOccupied= object.getString("isEmailOccupied");

						if(isNeedSupplement.equals("1")||isEmailOccupied.equals("1")){
							// isNeedSupplement takes priority. Type "0" opens the details screen
							// with no email. Type "1" passes facebookEmail, which is used only
							// when the email is already taken.
							if(isNeedSupplement.equals("1")){
								Intent intent=new Intent(Tag,SaveFacebookAccountActivity.class);
								intent.putExtra("type","0");
								startActivityForResult(intent, IntentCodeManager.TO_FACEBOOK_ACCOUNT);
							}else if(isEmailOccupied.equals("1")){
								String facebookEmail=object.getString("facebookEmail");
								Intent intent=new Intent(Tag,SaveFacebookAccountActivity.class);
								intent.putExtra("type","1");
								intent.putExtra("email",facebookEmail);
								startActivityForResult(intent, IntentCodeManager.TO_FACEBOOK_ACCOUNT);
							}

						}else{
							// The success handling below matches initLogin's, except that the
							// analytics email is whatever was passed in, which is "" on the first
							// token-only call.
							if(BagFragment.getInstance().mRefreshLayout!=null){
								BagFragment.getInstance().mRefreshLayout.autoRefresh();
							}
							BagFragment.CartChange="yes";

							//登录成功
							JSONObject userInfo=object.getJSONObject("userInfo");
							user=JsonUtils.fromJsonObject(userInfo.toString(),UserEntity.class);
							if(SharePerfaceUtils.getCurrencyChoose(Tag)!=null&&!SharePerfaceUtils.getCurrencyChoose(Tag).equals("")){
								user.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
							}
							SharePerfaceUtils.saveUser(user,Tag);
							SharePerfaceUtils.saveLoginState("login",Tag);
							BagFragment.CartChange="yes";
							HomeFragment.HomeChangeCurrency="yes";
							MeFragment.MeChangeCurrency="yes";

							//statistical
							Bundle bundle=new Bundle();
							bundle.putString("method", "Common");
							bundle.putString(FirebaseAnalyticUtils.FA_Param_Email,email.replaceAll(" ",""));
							MyStatisticalUtils.LoginEvent(bundle);


							if(user.getIsSelectCurrency().equals("1")){
								Intent intent=new Intent(Tag,ChangeCurrencyActivity.class);
								startActivity(intent);
								Intent intent1=new Intent();
								setResult(IntentCodeManager.LOGIN_BACK,intent1);
								LoginActivity.this.finish();
							}else{
								Intent intent=new Intent();
								setResult(IntentCodeManager.LOGIN_BACK,intent);
								LoginActivity.this.finish();
							}



						}



					}else{
						Toast.makeText(Tag, header.getRspDesc(),Toast.LENGTH_SHORT).show();
					}
					hideClickLoading();
				}catch (JSONException e){
					e.printStackTrace();
					hideClickLoading();
					Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
				}

			}
			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("=-=-=-=-", errorMsg);
				hideClickLoading();
				Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * facebook登录
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must run first so the Facebook SDK can handle results from its own login screen before
		// the codes of this activity are checked.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("requestCode-------",""+requestCode);
		Log.i("resultCode-------",""+resultCode);
		// Result code 11 from the sign-up screen started with request code 101 means that account
		// is ready, so this screen finishes as a successful login.
		if (resultCode == 11&&requestCode==101) {

			Intent intent1=new Intent();
			setResult(IntentCodeManager.LOGIN_BACK,intent1);
			this.finish();

		}

		if(resultCode==IntentCodeManager.BACK_FACEBOOK_ACCOUNT&&requestCode==IntentCodeManager.TO_FACEBOOK_ACCOUNT){
			// If data is null or lacks the expected extras, the exception is swallowed and no
			// second Facebook request is made.
			try{

				String email=data.getStringExtra("email");
				String password=data.getStringExtra("password");
				Log.e("data-------",email);
				// Reuses the token stored from the first Facebook success together with the email
				// and password entered on the details screen.
				initFacebookLogin(mFaceBookToken,email,password);

			}catch (Exception e){

			}

		}

	}


	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the stop report in onStop so that analytics sees each start and stop of this
		// screen.
		GAUtils.reportActivityStart(Tag);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GAUtils.reportActivityStop(Tag);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()){
			case R.id.image_back:
				Intent intent1=new Intent();
				// Back returns LOGIN_CANCLE_BACK, so the caller can tell a cancelled login apart
				// from the LOGIN_BACK sent after success.
				setResult(IntentCodeManager.LOGIN_CANCLE_BACK,intent1);
				this.finish();
				break;
			case R.id.layout_facebook_login:
				// NATIVE_WITH_FALLBACK uses the installed Facebook app when available and
				// otherwise a web login; the outcome arrives in the callback registered in
				// initView.
				LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
				LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
				break;
		}

	}


	@Override
	protected int LayoutResources() {

		return R.layout.activity_login;
	}
}
