/*
 * Screen where the stored user changes their password using three masked fields (old, new,
 * confirmation), each with a floating label and a show/hide checkbox, plus a submit button.
 * initView wires every listener. Focus changes fade the labels in and out and re-run the same
 * comparisons the submit button uses, so warnings appear before submitting. Submitting goes ahead
 * only when the new password differs from the old one and matches the confirmation. initSoap then
 * encrypts both passwords with AESUtil, sends them with member-id and currency headers through
 * OkHttpManager, and handles the reply in the callback, hiding the loading indicator on each
 * handled outcome.
 */
package com.Brivovo.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int LayoutResources() {
        return R.layout.activity_change_password;
    }

    /**
     * Each ...Text/...Edit pair is a floating label and its password field; the label is also
     * reused to show validation warnings for that field.
     */
    @ViewInject(R.id.text_change_oldpassword)
    private TextView mOldPassText;

    @ViewInject(R.id.edit_change_oldpassword)
    private TextView mOldPassEdit;

    @ViewInject(R.id.text_change_newpassword)
    private TextView mNewPassText;

    @ViewInject(R.id.edit_change_newpassword)
    private TextView mNewPassEdit;

    @ViewInject(R.id.btn_change)
    private Button mChangeBtn;

    @ViewInject(R.id.image_back)
    private ImageView mBackImage;

    @ViewInject(R.id.text_change_samepassword)
    private TextView mSamePassText;

    @ViewInject(R.id.edit_change_samepassword)
    private TextView mSamePassEdit;

    /**
     * Checked means masked: each box switches its field between PasswordTransformationMethod and
     * plain text.
     */
    @ViewInject(R.id.check_oldpass)
    private CheckBox mOldPassCheck;

    @ViewInject(R.id.check_newpass)
    private CheckBox mNewPassCheck;

    @ViewInject(R.id.check_samepass)
    private CheckBox mSamePassCheck;

    /**
     * Encrypted forms of the old and new passwords, overwritten by each initSoap call and then
     * sent as the request parameters.
     */
    private String oldPassAES = "";
    private String newPassAES = "";

    @Override
    public void initView(Bundle savedInstanceState) {
        // Loads the stored user whose member id and currency become request headers in initSoap.
        mUser = SharePerfaceUtils.getUser(Tag);
        //修改密码
        mChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. Old "abc1" with new "abc1"
                // shows pass_same and sends nothing. Old "a", new "b", confirm "c" shows
                // pass_not_same. Only old "a", new "b", confirm "b" reaches initSoap; two empty
                // fields also compare equal.
                if (mOldPassEdit.getText().toString().equals(mNewPassEdit.getText().toString())) {
                    mNewPassText.setTextColor(getResources().getColor(R.color.color_login_pink));
                    mNewPassText.setText(R.string.pass_same);
                } else if (!mNewPassEdit.getText().toString().equals(mSamePassEdit.getText().toString())) {
                    mSamePassText.setTextColor(getResources().getColor(R.color.color_login_pink));
                    mSamePassText.setText(R.string.pass_not_same);
                } else {
                    initSoap();
                }

            }
        });
        //返回
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //密码输入框是否显示密码明文
        mOldPassCheck.setChecked(true);
        mNewPassCheck.setChecked(true);
        mSamePassCheck.setChecked(true);
        mOldPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mNewPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mSamePassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Labels start hidden and become visible only on the first focus change of their field.
        mOldPassText.setVisibility(View.INVISIBLE);
        mNewPassText.setVisibility(View.INVISIBLE);
        mSamePassText.setVisibility(View.INVISIBLE);
        //输入框焦点变化时显示提示
        mOldPassEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // From here on the label stays VISIBLE; whether it can be seen depends on the
                // alpha animations, whose fillAfter keeps their final opacity.
                mOldPassText.setVisibility(View.VISIBLE);
                if (hasFocus) {
                    startAlphaAnimation(mOldPassText);
                } else {
                    // Fades the label out only when the field was left empty, so a filled field
                    // keeps its label.
                    if (mOldPassEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mOldPassText);
                    }
                }
            }
        });

        mSamePassEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mSamePassText.setVisibility(View.VISIBLE);
                if (hasFocus) {
                    startAlphaAnimation(mSamePassText);
                } else {
                    if (mSamePassEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mSamePassText);
                    }
                    // On leaving the confirmation field, shows the pink mismatch warning or
                    // restores the blue confirm_password label.
                    if (!mNewPassEdit.getText().toString().equals(mSamePassEdit.getText().toString())) {
                        mSamePassText.setTextColor(getResources().getColor(R.color.color_login_pink));
                        mSamePassText.setText(R.string.pass_not_same);
                    } else {
                        mSamePassText.setTextColor(getResources().getColor(R.color.text_blue));
                        mSamePassText.setText(R.string.confirm_password);
                    }
                }
            }
        });

        mNewPassEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mNewPassText.setVisibility(View.VISIBLE);
                if (hasFocus) {
                    startAlphaAnimation(mNewPassText);
                } else {
                    if (mNewPassEdit.getText().toString().equals("")) {
                        closeAlphaAnimation(mNewPassText);
                    }
                    // Same comparison as the submit button's first check: a match, including both
                    // fields empty, turns the label into the pink pass_same warning; otherwise the
                    // normal label returns.
                    if (mOldPassEdit.getText().toString().equals(mNewPassEdit.getText().toString())) {
                        mNewPassText.setTextColor(getResources().getColor(R.color.color_login_pink));
                        mNewPassText.setText(R.string.pass_same);
                    } else {
                        mNewPassText.setTextColor(getResources().getColor(R.color.text_blue));
                        mNewPassText.setText(R.string.new_password);
                    }
                }
            }
        });
        //密码是否显示
        mOldPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("***********", isChecked + "");
                if (isChecked) {
                    mOldPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mOldPassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        mNewPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("***********", isChecked + "");
                if (isChecked) {
                    mNewPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mNewPassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        mSamePassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("***********", isChecked + "");
                if (isChecked) {
                    mSamePassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mSamePassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
    }

    private void initSoap() {
        // Shown before any work; each handled outcome of the request below hides it again.
        showClickLoading(getResources().getString(R.string.loading));
        try {
            // Only the AESUtil output is placed in the request parameters, never the typed text.
            oldPassAES = AESUtil.aesEncrypt(mOldPassEdit.getText().toString(), "YOUR_AES_KEY_16B", "0000000000000000");
            newPassAES = AESUtil.aesEncrypt(mNewPassEdit.getText().toString(), "YOUR_AES_KEY_16B", "0000000000000000");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        // setPassword carries the new password and oldPassword the current one.
        params.put("setPassword", newPassAES);
        params.put("oldPassword", oldPassAES);
        HeaderEntity headers = new HeaderEntity();
        // Reading the user can throw, for instance when no user was stored and mUser is null; the
        // catch then sends an empty member id with the currency chosen in preferences.
        try {
            headers.setCid(mUser.getMemberId());
            headers.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            headers.setCid("");
            headers.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        // Sends the request asynchronously to URL_Password_Save; the outcome arrives in the
        // callback below.
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Password_Save, headers, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----payment result----", result);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Only response.header is read. A rspCode of "0" counts as success; any other
                    // code shows the server's rspDesc and keeps the screen open for another try.
                    ResponseHeader header = JsonUtils.fromJsonObject(jsonObject.getJSONObject("response").getJSONObject("header").toString(), ResponseHeader.class);
                    if (header.getRspCode().equals("0")) {
                        Toast.makeText(Tag, R.string.setpass_success, Toast.LENGTH_SHORT).show();
                        // finish() only schedules closing the activity, so hideClickLoading after
                        // it still runs.
                        finish();
                        hideClickLoading();
                    } else {
                        Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(String result) {
                Log.e("result--------", result);
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    private void startAlphaAnimation(TextView textview) {
        // Fades from fully transparent to opaque over 1000 ms; setFillAfter(true) keeps the label
        // opaque after the animation ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(1000);
        textview.startAnimation(alphaAnimation);
    }

    private void closeAlphaAnimation(TextView textview) {
        // Reverse fade over 1000 ms that leaves the label transparent, although its visibility is
        // still VISIBLE.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(1000);
        textview.startAnimation(alphaAnimation);
    }
}
