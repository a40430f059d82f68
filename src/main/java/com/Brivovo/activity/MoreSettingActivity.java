/*
 * Shows a settings screen whose single switch mirrors the saved user's agreement flag, read from
 * shared preferences when the screen is built. Turning the switch on opens PrivacyPolicyActivity
 * and closes this screen. Turning it off posts isagreePromoEmail=0 to the promo-email endpoint
 * behind a loading dialog. When the server answers with code "0", the flag is saved as "0", so the
 * next build shows the switch off. The back image closes the screen.
 */
package com.Brivovo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.SettingUrlEntity;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.MyLoadingDialog;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.kayako.sdk.android.k5.core.Kayako;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class MoreSettingActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.image_back)
    private ImageView mBackImg;
    @ViewInject(R.id.switch_setting)
    private Switch mSwitch;
    @ViewInject(R.id.text_title)
    private TextView mTitleText;
    @ViewInject(R.id.text_notice_bigtitle)
    private TextView mBigTitleText;

    private SettingUrlEntity settingUrlEntity;
    private String isagreePromoEmail;
    @Override
    protected void initView(Bundle savedInstanceState) {
         // Both values are loaded from shared preferences each time the screen is built, so the
         // switch starts from the last saved user record.
         settingUrlEntity= SharePerfaceUtils.getSettingURL(Tag);
        mUser=SharePerfaceUtils.getUser(Tag);
        isagreePromoEmail=mUser.getIsAgreePrivacyPolicy();
        mBackImg.setOnClickListener(this);
        try {
            // Only the exact string "0" leaves the switch off; any other value turns it on. A null
            // flag makes equals throw, and the catch then saves "0" so that later reads find a
            // value.
            if(mUser.getIsAgreePrivacyPolicy().equals("0")){
                mSwitch.setChecked(false);
            }else {
                mSwitch.setChecked(true);
            }
        }catch (Exception e){
            mUser.setIsAgreePrivacyPolicy("0");
            SharePerfaceUtils.saveUser(mUser,Tag);
            mSwitch.setChecked(false);
        }
        // The listener is attached only after the starting state is set above, so that setChecked
        // call neither opens the policy screen nor sends a request.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                if(isChecked){
                    // Turning the switch on does not change the saved flag here. This screen
                    // closes, and its switch is read again from storage the next time it is built.
                    Intent intent=new Intent(Tag,PrivacyPolicyActivity.class);
                    startActivity(intent);
                    MoreSettingActivity.this.finish();
                }else {
                    // Turning the switch off sends the opt-out request. The saved flag becomes "0"
                    // only on a "0" response code, so after a failure it stays as it was.
                    intiSoap();
                }
            }
        });
    }
    private void AlertDialog(String info){
        View view = LayoutInflater.from(Tag).inflate(R.layout.exit_dialog, null); //自定义视图
        final Dialog dialog = new android.app.AlertDialog.Builder(Tag).setView(view).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);  //可设置显示的位置

        Button buttonCancel = dialog.findViewById(R.id.btn_cancel);
        Button buttonSure = dialog.findViewById(R.id.btn_sure);
        TextView textView=dialog.findViewById(R.id.textView6);
        textView.setText(info);
        LinearLayout linearLayout=dialog.findViewById(R.id.linear_edpass);
        EditText editText=dialog.findViewById(R.id.edit_pass);

            textView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);



        buttonSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog.dismiss();
                Toast.makeText(Tag, "Sign Out OK", Toast.LENGTH_SHORT).show();
                SharePerfaceUtils.clearUser(Tag);
                //清楚登录信息
                SharePerfaceUtils.saveLoginState("nologin", Tag);
                Kayako.clearCache();
                Tag.finish();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog.dismiss();
            }
        });
    }

    /**
     * Shows a loading dialog, posts the opt-out and, on success, copies the new flag into the
     * saved user record.
     */
    private void intiSoap(){
        myLoadingDialog = new MyLoadingDialog(Tag, getResources().getString(R.string.loading));
        myLoadingDialog.show();
        HashMap<String,String> mp=new HashMap<String, String>();
        mp.put("isagreePromoEmail","0");
        HeaderEntity headerEntity=new HeaderEntity();
        // If reading the user's member id or currency throws, the header is sent with an empty cid
        // and the currency from the chosen-currency preference.
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Agree_Promoemail, headerEntity,1, mp, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The body is expected to nest the status under response.header. A missing key
                    // throws JSONException, which the catch below answers by only closing the
                    // dialog.
                    ResponseHeader rhead= JsonUtils.fromJsonObject(jsonObject.getJSONObject("response").getJSONObject("header").toString(), ResponseHeader.class);
                    if (rhead.getRspCode().equals("0")) {
                        Toast.makeText(Tag, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        mUser.setIsAgreePrivacyPolicy("0");
                        SharePerfaceUtils.saveUser(mUser,Tag);
                    } else {
                        Toast.makeText(Tag, rhead.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    // Every outcome (success code, other code, JSON error or request failure)
                    // dismisses the dialog, so the screen is never left blocked by it.
                    myLoadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    myLoadingDialog.dismiss();
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------",errorMsg);
                myLoadingDialog.dismiss();
            }
        });
    }




    @Override
    public void onClick(View view) {
        // Only the back image is registered with this listener, so it is the one case handled.
        switch (view.getId()){
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected int LayoutResources() {
        return R.layout.activity_more_setting;
    }
}
