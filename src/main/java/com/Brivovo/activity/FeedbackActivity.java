/*
 * Sends a user's feedback text and contact email to the feedback endpoint, and offers a support
 * entry point. initView routes the back, submit and support views to one click handler and
 * prefills the email from the stored user. onResume reloads that user, so a login made from the
 * sign-in dialog is seen afterwards. Submitting shows a loading dialog and posts both fields;
 * success shows a toast and closes the screen, and any error shows a toast and hides the loading.
 * Support goes straight to IntentKayaKoUtil.IntentKayako for a logged-in user, and otherwise opens
 * a dialog that accepts an email or leads to LoginActivity.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.chat.IntentKayaKoUtil;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.EmailUtils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.NoSignInDialog;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener
{

    @ViewInject(R.id.image_back)
    private ImageView mBackImg;

    @ViewInject(R.id.text_title)
    private TextView mTitleText;

    @ViewInject(R.id.text_notice_bigtitle)
    private TextView mBigTitleText;

    @ViewInject(R.id.edit_email)
    private EditText mEmailEdit;

    @ViewInject(R.id.edit_feedback)
    private EditText mFeedbackEdit;

    @ViewInject(R.id.image_sure)
    private ImageView mSureImg;

    @ViewInject(R.id.layout_support)
    private LinearLayout mSupportLayout;

    @ViewInject(R.id.text_email)
    private TextView mEmailText;

    @Override
    protected int LayoutResources()
    {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        mBackImg.setOnClickListener(this);
        mSureImg.setOnClickListener(this);
        mSupportLayout.setOnClickListener(this);
        // The stored user can be null, so the email is only prefilled when a user exists.
        mUser = SharePerfaceUtils.getUser(Tag);
        if (mUser != null)
        {
            mEmailEdit.setText(mUser.getEmail() + "");
        }
    }

    private void intiSoap()
    {
        // The loading dialog is hidden again in every callback branch.
        showClickLoading(getResources().getString(R.string.loading));
        Map<String, String> paramsMap = new HashMap<>();
        // Both fields are sent exactly as typed.
        paramsMap.put("remark", mFeedbackEdit.getText().toString());
        paramsMap.put("email", mEmailEdit.getText().toString());
        HeaderEntity headerEntity = new HeaderEntity();
        // With no stored user, getMemberId throws and the request falls back to an empty cid and
        // the stored currency choice.
        try
        {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }
        catch (Exception e)
        {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_FeedBack, headerEntity, 1, paramsMap, new OkHttpManager.ReqCallBack<String>()
        {
            @Override
            public void onReqSuccess(String result)
            {

                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject datas = jsonObject.getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(datas.getJSONObject("header").toString(), ResponseHeader.class);
                    // On success a toast is shown and the screen finishes. hideClickLoading still
                    // runs after finish.
                    if (responseHeader.getRspCode().equals("0"))
                    {
                        Toast.makeText(Tag, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else
                    {
                        Toast.makeText(Tag,responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    hideClickLoading();
                }
                catch (JSONException e)
                {
                    // A malformed response gets the same generic network error toast as a failed
                    // request.
                    e.printStackTrace();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(final String errorMsg)
            {
                {
                    // Logs the failure text, shows the generic toast and hides the loading dialog.
                    Log.e("result--------", errorMsg);
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    hideClickLoading();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the view id of the back, submit or support view.
        int i = v.getId();
        if (i == R.id.image_back)
        {
            finish();

        }
        else if (i == R.id.image_sure)
        {
            intiSoap();

        }
        else if (i == R.id.layout_support)
        {
            // A missing login state and "nologin" are both treated as signed out.
            if (SharePerfaceUtils.getLoginState(Tag) == null || SharePerfaceUtils.getLoginState(Tag).equals("nologin"))
            {
                showSignInDialog();
            }
            else
            {
                // The name is passed as the first and last names joined by one space.
                IntentKayaKoUtil.IntentKayako(mUser.getEmail(), mUser.getFirstName() + " " + mUser.getLastName(), Tag);
            }
        }

    }

    private void showSignInDialog()
    {
        // The listener below branches on exactly these three ids.
        List<Integer> views = new ArrayList<>();
        views.add(R.id.image_close);
        views.add(R.id.image_nologin_dialog);
        views.add(R.id.text_dialog_signin);
        mNoSignInDialog = new NoSignInDialog(Tag, R.layout.dialog_nologin, views);
        mNoSignInDialog.show();
        final ImageView mCloseImg = mNoSignInDialog.findViewById(R.id.image_nologin_dialog);
        // This local shadows the email field of the activity and reads the dialog's own email
        // input.
        final EditText mEmailEdit = mNoSignInDialog.findViewById(R.id.edit_dialog_nologin);
        TextView mLoginTwxt = mNoSignInDialog.findViewById(R.id.text_dialog_signin);
        // Underlines the sign-in text and smooths its edges.
        mLoginTwxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLoginTwxt.getPaint().setAntiAlias(true);
        mNoSignInDialog.setOnBottomItemClickListener(new NoSignInDialog.OnBottomItemClickListener()
        {
            @Override
            public void onBottomItemClick(NoSignInDialog dialog, View v)
            {
                int i1 = v.getId();
                if (i1 == R.id.image_close)
                {
                    dialog.cancel();
                }
                else if (i1 == R.id.image_nologin_dialog)
                {
                    // A valid email opens support with that email and an empty name, then closes
                    // the dialog. An invalid one shows a toast and leaves the dialog open.
                    if (EmailUtils.EmailVerify(mEmailEdit.getText()))
                    {
                        IntentKayaKoUtil.IntentKayako(mEmailEdit.getText().toString(), "", Tag);
                        dialog.cancel();
                    }
                    else
                    {
                        Toast.makeText(Tag, getResources().getString(R.string.email_error_info), Toast.LENGTH_SHORT).show();
                    }

                }
                else if (i1 == R.id.text_dialog_signin)
                {
                    Intent intent = new Intent(Tag, LoginActivity.class);
                    // After LoginActivity returns, onResume reloads the stored user.
                    startActivityForResult(intent, IntentCodeManager.TO_LOGIN);
                    dialog.cancel();
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloaded on every resume so mUser reflects a login made elsewhere while this screen was
        // hidden.
        mUser=SharePerfaceUtils.getUser(Tag);
    }
}
