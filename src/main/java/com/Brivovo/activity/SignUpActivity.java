/*
 * Registers a new account by email. initView sets up the screen, and the sign-up button calls
 * initSignUp, which AES-encrypts the password, takes a first name from the part of the email
 * before '@', and posts the form to /passport/register. On success it stores the returned user and
 * the "login" state in SharePerfaceUtils, sends analytics events, sets the fragments' refresh
 * flags and finishes with result code 11, carrying the email and password as typed. Field labels
 * fade in and out with focus, and the checkbox switches password masking. Error responses and
 * parse failures show a toast and hide the loading indicator.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.AttributionManager;
import com.Brivovo.attribution.FirebaseAnalyticUtils;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.HomeFragment;
import com.Brivovo.fragment.MeFragment;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.SettingUrlEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.MyStatisticalUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class SignUpActivity extends BaseActivity{

    @ViewInject(R.id.image_back)
    private ImageView mBackImage;

    @ViewInject(R.id.text_login_email)
    private TextView mEmailText;

    @ViewInject(R.id.edit_login_email)
    private TextView mEmailEdit;

    @ViewInject(R.id.text_login_password)
    private TextView mPasswordText;

    @ViewInject(R.id.edit_login_password)
    private TextView mPasswordEdit;

    @ViewInject(R.id.text_login_forgot)
    private TextView mForgetText;

    @ViewInject(R.id.check_pass)
    private CheckBox mPassCheck;

    @ViewInject(R.id.btn_login)
    private Button mLoginBtn;

    @ViewInject(R.id.text_login_signup)
    private TextView mSignInText;

    //优惠信息
    @ViewInject(R.id.text_sale)
    private TextView mSaleInfoText;

    @Override
    protected int LayoutResources() {
        return R.layout.activity_signup;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        editText = (EditText)mEmailEdit;
        editText = (EditText)mPasswordEdit;

        // The settings entity may be null. The discount tip replaces the layout's sale text only
        // when both the entity and its tip are present; otherwise the layout text stays.
        SettingUrlEntity settingUrlEntity = SharePerfaceUtils.getSettingURL(Tag);
        if(settingUrlEntity != null){
            if(SharePerfaceUtils.getSettingURL(Tag).getRegisterDiscountTip() != null){
                mSaleInfoText.setText(settingUrlEntity.getRegisterDiscountTip());
            }

        }

        // A "type" extra of "back" shows the back arrow, and any other value shows the close icon.
        // The caller must supply this extra, because equals is called on it directly.
        String type = getIntent().getStringExtra("type");
        if(type.equals("back")){
            mBackImage.setImageResource(R.mipmap.back);
        }else{
            mBackImage.setImageResource(R.mipmap.close);
        }
        // Stores the tracker in the inherited mTracker field, which initSignUp passes to
        // GAUtils.reportClickEvent.
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSignUp();
            }
        });
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The sign-in link only finishes this screen, which returns to whichever activity started
        // it.
        mSignInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mForgetText.getText().toString());
        // Colours the last 22 characters of the layout text blue. For example, a 60-character text
        // gets a span from 38 to 60. The text must be at least 22 characters long, or setSpan gets
        // a negative start.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue)), spannableStringBuilder.length() - 22, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mForgetText.setText(spannableStringBuilder);
        mForgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without stored settings there is no policy URL, so the click does nothing.
                // Otherwise it opens SettingDeatilActivity with that URL and the privacy title.
                if(SharePerfaceUtils.getSettingURL(Tag) == null){
                    return;
                }
                Intent intent = new Intent(Tag, SettingDeatilActivity.class);
                intent.putExtra("url",SharePerfaceUtils.getSettingURL(Tag).getPolicyUrl());
                intent.putExtra("title",getResources().getString(R.string.setting_privacy));
                startActivity(intent);
            }
        });

        // Checked means masked. This must agree with the transformation set on the next line,
        // because the listener below reacts only to later changes.
        mPassCheck.setChecked(true);
        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Both labels start hidden. The first focus change on a field makes its label VISIBLE, and
        // from then on only the alpha animations decide whether it shows.
        mEmailText.setVisibility(View.INVISIBLE);
        mPasswordText.setVisibility(View.INVISIBLE);



        // Gaining focus fades the email label from 0 to 1, and losing focus fades it from 1 to 0,
        // over 1000 ms. Because fill-after holds the final alpha, the label stays invisible after
        // a fade-out even though its visibility is still VISIBLE.
        mEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
        // Checked applies PasswordTransformationMethod, so the password shows as dots. Unchecked
        // applies HideReturnsTransformationMethod, so it shows as plain text.
        mPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("***********",isChecked +"");
                if (isChecked){
                    mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

    }
    /**
     * Fades the email label in over one second; fill-after keeps it at alpha 1 once the animation
     * ends.
     */
    private void startEmilaAlphaAnimation(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(1000);
        mEmailText.startAnimation(alphaAnimation);
    }

    /**
     * Reverse of the fade-in; fill-after leaves the label at alpha 0.
     */
    private void closeEmilaAlphaAnimation(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0 );
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(1000);
        mEmailText.startAnimation(alphaAnimation);
    }


    /**
     * Same fade-in as for email, applied to the password label.
     */
    private void startPasswordAlphaAnimation(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(1000);
        mPasswordText.startAnimation(alphaAnimation);
    }

    /**
     * Fade-out counterpart for the password label.
     */
    private void closePasswordAlphaAnimation(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0 );
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(1000);
        mPasswordText.startAnimation(alphaAnimation);
    }

    /**
     * The register click is reported before anything else, so the event is recorded even when
     * encryption or the request fails.
     */
    private void initSignUp(){
        GAUtils.reportClickEvent(mTracker,GAUtils.GA_Action,GAUtils.GA_Action_Register_email,GAUtils.GA_Action_Register_email,0);
        String pass = "";
        try {
            // If encryption throws, pass stays "" and the request still goes out with an empty
            // password.
            pass = AESUtil.aesEncrypt(mPasswordEdit.getText().toString(),"AES_KEY_16_CHARS","0000000000000000");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String name = "";
        try {
            String[] names = mEmailEdit.getText().toString().split("@");
            name = names[0];
        }catch (Exception e){

        }


        HashMap<String, String> params = new HashMap<>();
        params.put("email", mEmailEdit.getText().toString().replaceAll(" ", ""));
        params.put("password", pass);
        params.put("firstName", name);
        params.put("lastName", "");
        params.put("gender", "3");
        params.put("isAgreePrivacyPolicy", "1");

        // The loading indicator shown here is hidden on every callback path below: success, error
        // code, JSON exception and request failure.
        showClickLoading(getResources().getString(R.string.loading));
        HeaderEntity headerEntity = new HeaderEntity();
        headerEntity.setCid("");
        headerEntity.setCurrency("");
        // The request carries an empty cid and an empty currency in its header. The callback
        // parses the body and decides what happens to this screen.
        OkHttpManager.getInstance(Tag).requestAsyn("/passport/register", headerEntity, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {

                Log.i("----result-----",""+result);
                try {
                    // The expected body is {"response":{"header":{...},"userInfo":{...}}};
                    // "userInfo" is read only on success.
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("response");
                    JSONObject header = jsonObject.getJSONObject("header");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(header.toString(), ResponseHeader.class);
                    // A rspCode of "0" means the account was created. Any other code shows the
                    // server's rspDesc as a toast.
                    if (responseHeader.getRspCode().equals("0")) {
                        Bundle bundle = new Bundle();
                        GAUtils.reportClickEvent(mTracker,GAUtils.GA_Action,GAUtils.GA_Action_Login_email,GAUtils.GA_Action_Login_email,0);
                        JSONObject infoJson = jsonObject.getJSONObject("userInfo");
                        // The parsed user goes into the inherited mUser field and is saved
                        // together with the "login" state, so the app treats the new account as
                        // signed in.
                        mUser = JsonUtils.fromJsonObject(infoJson.toString(),UserEntity.class);
                        SharePerfaceUtils.saveUser(mUser,Tag);
                        SharePerfaceUtils.saveLoginState("login", Tag);

                        Bundle bundle1 = new Bundle();
                        bundle1.putString("method", "Common");
                        bundle1.putString(FirebaseAnalyticUtils.FA_Param_Email, mEmailEdit.getText().toString().replaceAll(" ", ""));

                        MyStatisticalUtils.SignUpEvent("sign_up", bundle1);
                        MyStatisticalUtils.SignUpEvent(new HashMap<String,String>());

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("method", "Common");
                        bundle2.putString(FirebaseAnalyticUtils.FA_Param_Email, mEmailEdit.getText().toString().replaceAll(" ", ""));

                        MyStatisticalUtils.SignUpEvent("login", bundle1);
                        // Sets shared static flags on the cart, home and me fragments to "yes";
                        // how those flags are read is left to the fragments.
                        BagFragment.CartChange = "yes";
                        HomeFragment.HomeChangeCurrency = "yes";
                        MeFragment.MeChangeCurrency = "yes";

                        // When isSelectCurrency is "1", ChangeCurrencyActivity is started before
                        // this screen closes. Both branches then return the same result.
                        if(mUser.getIsSelectCurrency().equals("1")){
                            Intent intent = new Intent(Tag,ChangeCurrencyActivity.class);
                            startActivity(intent);
                            Intent intent2 = new Intent();
                            intent2.putExtra("email",mEmailEdit.getText().toString());
                            intent2.putExtra("password",mPasswordEdit.getText().toString());
                            // Result code 11 returns the email as typed, not stripped of spaces,
                            // and the plain password from the field, for the caller's
                            // onActivityResult.
                            setResult(11,intent2);
                            finish();
                        }else{
                            Intent intent2 = new Intent();
                            intent2.putExtra("email",mEmailEdit.getText().toString());
                            intent2.putExtra("password",mPasswordEdit.getText().toString());
                            setResult(11,intent2);
                            finish();
                        }

                        // finish() only schedules closing, so the loading indicator is hidden and
                        // the remaining events are still sent after it.
                        hideClickLoading();

                        AttributionManager.getInstance().initAnalyticsEvent(Tag, "registerEvent","","0");


                        MyStatisticalUtils.SignUpEvent();

                    } else {
                        // Server-side rejection: the toast text comes from the response header.
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    // Covers a malformed body or a missing "response", "header" or "userInfo" key;
                    // a generic network error toast is shown.
                    e.printStackTrace();
                    hideClickLoading();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("=-=-=-=-",errorMsg);
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    /**
     * Screen-view reporting is paired: the start is reported here and the stop in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GAUtils.reportActivityStart(Tag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GAUtils.reportActivityStop(Tag);
    }
}
